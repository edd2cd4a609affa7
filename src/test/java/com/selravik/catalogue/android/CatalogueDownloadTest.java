package com.selravik.catalogue.android;

import static org.junit.Assert.assertArrayEquals;

import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.core.IO.FileManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

/** The catalogue's download goes through the download service's queue: every file arrives as the server has it. */
public class CatalogueDownloadTest extends CatalogueProgram {

	@Test
	public void everyFileIsDownloaded() throws Exception {
		openCatalogue();
		for (int page = 0; page < 5; page++) {
			for (String size : new String[] { ClientSettings.SETTINGS_IMAGE_HIGH, ClientSettings.SETTINGS_IMAGE_THUMB }) {
				assertServed(FileManager.getCatalogueImagePath(1, page, size), FileManager.getCatalogueImagePath(1, page, size));
			}
		}
		assertServed(ClientSettings.download_extra_files[0], FileManager.getSearchDBFilePath(1));
	}

	/** The file stored here is the server's file of the catalogue. */
	private static void assertServed(String file, String stored) throws Exception {
		File served = File.createTempFile("served", null);
		try (InputStream in = new URL(FileManager.getServerPath(1, file)).openStream()) {
			Files.copy(in, served.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		assertArrayEquals(file, Files.readAllBytes(served.toPath()), Files.readAllBytes(new File(stored).toPath()));
	}
}
