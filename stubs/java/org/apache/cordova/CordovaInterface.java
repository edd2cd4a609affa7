// Stand-in for the Cordova 3.x CordovaInterface (the served framework 10.1.1 asks for an androidx AppCompatActivity
// and permission methods the screens don't have): what a Cordova screen offers its web view and plugins.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {

	void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

	void setActivityResultCallback(CordovaPlugin plugin);

	Activity getActivity();

	Object onMessage(String id, Object data);

	ExecutorService getThreadPool();
}
