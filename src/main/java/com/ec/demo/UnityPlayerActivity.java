package com.ec.demo;

/**
 * Shows the Unity player full screen and passes the activity's life cycle on to it: the current app's Unity screen,
 * whose static player the plugin's static calls (StartUnityClass.quitPlugin) reach.
 */
public class UnityPlayerActivity extends com.selravik.catalogue.android.UnityPlayerActivity
{
}
