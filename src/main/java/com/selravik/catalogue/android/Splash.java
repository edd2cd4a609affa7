package com.selravik.catalogue.android;

import android.os.Bundle;

import com.ec.zizera.ZizeraActivity;

/**
 * Splash activity; shows the splash layout, then starts the bootstrap page after a short delay.
 */
public class Splash extends ZizeraActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCurrentPageId("splash");

        setContentView(R.layout.splash);

        // The splash layout stays shown until the bootstrap page starts after the 500 delay.
        startActivityWithDelay("bootstrap", 500);
    }
}
