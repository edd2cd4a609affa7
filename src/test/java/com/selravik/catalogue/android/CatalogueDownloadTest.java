package com.selravik.catalogue.android;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ec.rpc.common.BaseApp;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.controller.CatalogueDownload;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.data.JsonToDB;
import com.ec.rpc.core.view.ECMatrix;
import com.ec.rpc.net.DownloadServiceMessenger;

import contentserver.ContentServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A catalogue's download goes through the download service's queue: both images of each of its pages arrive. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class CatalogueDownloadTest {

	@Test
	public void everyPageImageIsDownloaded() throws Exception {
		// The host binds a declared service as Android does: it creates it and hands its binder to the caller.
		System.setProperty("robolectric.bindRealServices", "true");
		ContentServer server = ContentServer.start(0);
		try {
			ScreensOpenTest.openCatalogue();
			Settings.sBasePath = "http://127.0.0.1:" + server.port() + "/";
			// Each of the catalogue's two pages has its images in one folder.
			for (int cell = 1; cell <= 2; cell++) {
				JSONObject source = new JSONObject("{frame:'0,0,100,100',h_align:'center'}").put("id", cell)
						.put("cell_id", cell).put("url", "images/" + cell);
				JsonToDB sources = new JsonToDB("CellSource", "id");
				sources.createTable(source);
				sources.save(source);
			}
			Application app = RuntimeEnvironment.getApplication();
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			// A screen of the app starts the download service and binds it; Android then runs the start.
			Robolectric.buildActivity(TermsActivity.class).setup();
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
				Robolectric.buildService(DownloadServiceMessenger.class, started).create().startCommand(0, 1);
			}
			FreeScrollView screen = Robolectric.buildActivity(FreeScrollView.class,
					new Intent(app, FreeScrollView.class).putExtra("id", 1).putExtra("startCellId", 0)).setup().get();
			new CatalogueDownload(screen, 1, new ECMatrix()).start();

			String[] files = {"images/1/" + ClientSettings.SETTINGS_IMAGE_HIGH, "images/1/" + ClientSettings.SETTINGS_IMAGE_THUMB,
					"images/2/" + ClientSettings.SETTINGS_IMAGE_HIGH, "images/2/" + ClientSettings.SETTINGS_IMAGE_THUMB};
			for (int i = 0; i < 300 && !new File(FileManager.getImagePath(1, files[3])).isFile(); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			for (String file : files) {
				File served = File.createTempFile("served", ".jpg");
				try (InputStream in = new URL(FileManager.getServerPath(1, file)).openStream()) {
					Files.copy(in, served.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				assertArrayEquals(file, Files.readAllBytes(served.toPath()),
						Files.readAllBytes(new File(FileManager.getImagePath(1, file)).toPath()));
			}
		} finally {
			server.stop();
			System.clearProperty("robolectric.bindRealServices");
		}
	}
}
