package com.selravik.catalogue.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ec.rpc.core.IO.FileManager;
import com.selravik.catalogue.android.extend.HTML5CordovaVideoView;

import java.io.File;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;

/** A video hotspot in the reader opens the video screen, whose page is the downloaded video component's. */
public class VideoHotspotTest extends CatalogueProgram {

	@Test
	public void videoHotspotOpensTheVideoPage() {
		openCatalogue();
		// Page 3, the right half of the first spread, holds video hotspot 6 after the two products
		turnTo(2);
		tapHotspot(2);
		// Through VideoAndLinkActivity to the video screen
		await("the video page", () -> screen instanceof HTML5CordovaVideoView
				&& new File(FileManager.getHTMLDirPath() + "Video.HTMLWidget/js/video.js").exists());
		CordovaWebView view = (CordovaWebView) screen.findViewById(R.id.cordovaView);
		String page = shadowOf(view).getLastLoadedUrl();
		assertTrue(page, page.startsWith(FileManager.getHTMLLocalUrlPath() + "Video.HTMLWidget/index.html?"));
		// The page's script asks the app for its video
		view.exec("RPCVideoPlugin", "videoParams", "RPCVideoPlugin1", "[]");
		await("the video's address", () -> shadowOf(view).getLastLoadedUrl().replace("\\", "").contains("/1.1/media/catalogues/1/video/6/clip"));
	}
}
