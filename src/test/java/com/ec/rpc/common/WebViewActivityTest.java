/*
 * Starts WebViewActivity with a url extra and checks, through Robolectric's WebView shadow, that
 * the activity's web view loaded exactly that address.
 */
package com.ec.rpc.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.selravik.catalogue.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class WebViewActivityTest {

	@Test
	public void loadsTheUrlItIsGiven() {
		String url = "http://127.0.0.1:8765/extended/offer.html";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", url);
		// setup() runs create, start and resume, so the activity has built its views and issued
		// the load before the assertion.
		ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
		WebView web = (WebView) controller.get().findViewById(R.id.webExtended);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
	}
}
