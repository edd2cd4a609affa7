/*
 * Runs the inherited Unity player setup first, then locks the screen to portrait and logs the
 * start; PIYRMainActivity launches it.
 */
package com.ec.demo;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.ec.rpc.core.log.Logger;

/**
 * UnityPlayer activity shown in portrait orientation.
 */
public class PIYR_UnityViewActivity extends UnityPlayerActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Logger.log("Unity", "Unity started");

    }
}
