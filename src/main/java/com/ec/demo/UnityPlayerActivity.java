package com.ec.demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.unity3d.player.UnityPlayer;

/**
 * Shows the Unity player full screen and passes the activity's life cycle on to it.
 */
public class UnityPlayerActivity extends Activity
{
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    protected void onDestroy()
    {
        mUnityPlayer.quit();
        super.onDestroy();
    }
}
