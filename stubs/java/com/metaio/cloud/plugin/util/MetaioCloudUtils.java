// Stand-in for the Metaio AR cloud plugin (engine not rebuilt): its toast and file helpers.
package com.metaio.cloud.plugin.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MetaioCloudUtils {

	public static void showToast(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Writes the bitmap to dir/name; an existing file is kept unless overwrite. True when the file
	 * was written.
	 */
	public static boolean writeToFile(Bitmap bitmap, Bitmap.CompressFormat format, int quality,
			File dir, String name, boolean overwrite) {
		if (bitmap == null || dir == null || name == null) {
			return false;
		}
		File file = new File(dir, name);
		if (file.exists() && !overwrite) {
			return false;
		}
		dir.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(format, quality, out);
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing more to do
				}
			}
		}
	}

	/** Saves the bitmap to the device's picture gallery. */
	public static void saveScreenshot(Bitmap bitmap, Context context, String description) {
		MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
				"junaio-" + System.currentTimeMillis(), description);
	}
}
