package com.ec.rpc.core.IO;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;

import com.ec.rpc.common.BaseApp;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.data.JsonUtil;
import com.ec.rpc.core.log.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Files of the catalogue screens: where catalogues, their images, hotspots, HTML widgets and
 * client data are kept, and the reading, writing, downloading and unpacking of them.
 *
 * Everything lives under the storage root chosen by
 * {@link com.ec.rpc.configuration.SettingsInitializer#initStorageSettings()}
 * ({@link Settings#externalStorageFilesPath}); a catalogue may be kept elsewhere, as recorded by
 * {@link #setStoragePath}. Server paths are built on {@link Settings#sBasePath}.
 */
public class FileManager {

	private static final String MEDIA = "media";
	private static final String CATALOGUES = "catalogues";
	private static final int BUFFER = 8192;

	/** Bitmaps already decoded, by file path; emptied by {@link #clearBitmapBucket()}. */
	private static final Map<String, Bitmap> bitmapBucket = new HashMap<String, Bitmap>();

	// ---------------------------------------------------------------- roots

	/** The storage root of the catalogue files. */
	public static String getStorageRoot() {
		String root = Settings.externalStorageFilesPath;
		if (root == null || root.length() == 0)
			root = ExternalStorage.getAppPath();
		return root;
	}

	private static String getInternalRoot() {
		String root = Settings.internalStorageFilesPath;
		if (root == null || root.length() == 0)
			root = BaseApp.getContext().getFilesDir().getPath();
		return root;
	}

	/** Where the configuration downloaded at start is kept. */
	public static String getConfigPath() {
		String path = Settings.internalStorageAppPath;
		if (path == null || path.length() == 0)
			path = BaseApp.getContext().getFilesDir().getPath();
		return path;
	}

	private static String serverBase() {
		String base = Settings.sBasePath == null ? "" : Settings.sBasePath;
		return base.endsWith("/") ? base : base + "/";
	}

	// ---------------------------------------------------------------- catalogues

	/** The folder of a catalogue on the storage the app chose for it: ends with '/'. */
	public static String getCatalogueDirPath(int catalogueId, boolean isInternal) {
		return String.format("%s/%s/%s/%d/", isInternal ? getInternalRoot() : getStorageRoot(), MEDIA, CATALOGUES,
				catalogueId);
	}

	public static String getCatalogueInternalDirPath(int catalogueId) {
		return getCatalogueDirPath(catalogueId, true);
	}

	/** Records where a catalogue's files are kept (see {@link #getCataloguePath(int)}). */
	public static void setStoragePath(int catalogueId, int contentType, String path, boolean isExternal) throws JSONException {
		DbUtil.setStoragePath(catalogueId, contentType, path, isExternal);
	}

	/** The folder of a catalogue: the recorded storage path, else the one on the storage root. */
	public static String getCataloguePath(int catalogueId) {
		try {
			JSONObject mapping = DbUtil.getStorageMapping(catalogueId);
			if (mapping != null && mapping.has("storage_path")) {
				String path = mapping.getString("storage_path");
				return path.endsWith("/") ? path : path + "/";
			}
		} catch (Exception e) {
			Logger.error("No storage mapping for catalogue " + catalogueId, e);
		}
		return getCatalogueDirPath(catalogueId, false);
	}

	/**
	 * The images of a page of a catalogue, given by its place in the catalogue (0 the first page): the folder of
	 * the page's cell; ends with '/'.
	 */
	public static String getCatalogueImageDirPath(int catalogueId, int page) {
		return getCellImageDirPath(catalogueId, getCellIdAt(catalogueId, page));
	}

	public static String getCatalogueImagePath(int catalogueId, int page, String fileName) {
		return getCatalogueImageDirPath(catalogueId, page) + fileName;
	}

	/** The images of one page (cell) of a catalogue, by the cell's id: ends with '/'. */
	private static String getCellImageDirPath(int catalogueId, int cellId) {
		return String.format("%simages/%d/", getCataloguePath(catalogueId), cellId);
	}

	/** The id of the cell at that place in the catalogue's grid; -1 when there is none. */
	private static int getCellIdAt(int catalogueId, int page) {
		JSONArray cells = DbUtil.getCellArray(catalogueId);
		JSONObject cell = cells == null ? null : cells.optJSONObject(page);
		return cell == null ? -1 : cell.optInt("id", -1);
	}

	/** The path of a page image relative to a catalogue's folder on the server and on storage. */
	public static String getImageReletivePath(int catalogueId, int cellId, String fileName) {
		return String.format("/%s/%s/%d/images/%d/%s", MEDIA, CATALOGUES, catalogueId, cellId, fileName);
	}

	/** A file of a catalogue given by its path relative to the catalogue folder. */
	public static String getImagePath(int catalogueId, String relativePath) {
		return getCataloguePath(catalogueId) + trimLeadingSlash(relativePath);
	}

	/** A stored image given by a relative folder (as getImageReletivePath gives) and a size name. */
	public static String getImageStoragePath(int catalogueId, String relativePath, String fileName) {
		String relative = relativePath == null ? "" : relativePath;
		String prefix = String.format("/%s/%s/%d/", MEDIA, CATALOGUES, catalogueId);
		if (relative.replace("//", "/").startsWith(prefix))
			relative = relative.replace("//", "/").substring(prefix.length());
		relative = trimLeadingSlash(relative);
		if (relative.length() > 0 && !relative.endsWith("/"))
			relative += "/";
		return getCataloguePath(catalogueId) + relative + fileName;
	}

	public static String getImageStoragePath(int catalogueId, int page, String fileName) {
		return getCatalogueImagePath(catalogueId, page, fileName);
	}

	/** Base URL of a catalogue's files on the server. */
	public static String getImageBasePath(int catalogueId) {
		return String.format("%s%s/%s/%d/", serverBase(), MEDIA, CATALOGUES, catalogueId);
	}

	/** A file of a catalogue on the server, given relative to the catalogue's folder here or there. */
	public static String getServerPath(int catalogueId, String relativePath) {
		String path = relativePath == null ? "" : relativePath;
		if (path.startsWith(getCataloguePath(catalogueId)))
			path = path.substring(getCataloguePath(catalogueId).length());
		return getImageBasePath(catalogueId) + trimLeadingSlash(path);
	}

	/** URL of the images of one page on the server. */
	public static String getServerPath(int catalogueId, int cellId) {
		return String.format("%simages/%d/", getImageBasePath(catalogueId), cellId);
	}

	/** URL of a catalogue's shared assets (ends with '/'). */
	public static String getAssertPath(int catalogueId) {
		return getImageBasePath(catalogueId) + "assets/";
	}

	public static String getAssertStoragePath(int catalogueId) {
		return getCataloguePath(catalogueId) + "assets/";
	}

	public static String getHotspotDirPath(int catalogueId) {
		return getCataloguePath(catalogueId) + "hotspots/";
	}

	public static String getProductHotspotDirPath(int catalogueId) {
		return getCataloguePath(catalogueId) + "products/";
	}

	public static String getExtendedHotspotDirPath(int catalogueId) {
		return getCataloguePath(catalogueId) + "extended/";
	}

	public static String getExtendedHotspotImagePath(int catalogueId) {
		return getExtendedHotspotDirPath(catalogueId) + "images/";
	}

	public static String getExtendedHotspotImagePath(int catalogueId, String hotspotId) {
		return getExtendedHotspotImagePath(catalogueId) + hotspotId + "/";
	}

	public static String getExtendedHotspotImagePath(int catalogueId, int hotspotId, String path) {
		return getExtendedHotspotImagePath(catalogueId, String.valueOf(hotspotId)) + trimLeadingSlash(path);
	}

	public static String getTOCDirPath(int catalogueId) {
		return getCataloguePath(catalogueId) + "toc/";
	}

	/** The catalogue's search database, where the download service stores it beside the app's database. */
	public static String getSearchDBFilePath(int catalogueId) {
		return new File(getCatalogueDBPath()).getParent() + "/search" + catalogueId + ".sqlite";
	}

	public static String getCatalogueDashboardImagesPath(int catalogueId) {
		return getCataloguePath(catalogueId) + "dashboard/";
	}

	/** The cover of a catalogue as shown on the dashboard (its first page's thumbnail). */
	public static BitmapDrawable getCatalogueDashboardImages(int catalogueId) {
		String cover = getCatalogueDashboardImagesPath(catalogueId) + Settings.sImageThumb;
		if (!new File(cover).exists())
			cover = getCatalogueImagePath(catalogueId, 0, Settings.sImageThumb);
		return readDrawable(cover);
	}

	public static BitmapDrawable getCellThumbImage(int catalogueId, int cellId, Context context) {
		return readDrawable(getCellImageDirPath(catalogueId, cellId) + Settings.sImageThumb);
	}

	public static BitmapDrawable getCellZoomImage(int catalogueId, int cellId, Context context) {
		return readDrawable(getCellImageDirPath(catalogueId, cellId) + Settings.sImageHigh);
	}

	/** The database file of the catalogue data. */
	public static String getCatalogueDBPath() {
		String dir = Settings.internalDbPath;
		if (dir == null || dir.length() == 0)
			return BaseApp.getContext().getDatabasePath(ClientSettings.db_name).getPath();
		return dir + "/" + ClientSettings.db_name;
	}

	// ---------------------------------------------------------------- client and market data

	public static String getClientDirPath() {
		return String.format("%s/%s/client/", getStorageRoot(), MEDIA);
	}

	public static String getClientDirJsonPath(JsonUtil.Client client) {
		return getClientDirPath() + jsonFileName(client);
	}

	public static String getMarketCatalogueDirPath(int marketId, int languageId) {
		return String.format("%s/%s/markets/%d/%d/", getStorageRoot(), MEDIA, marketId, languageId);
	}

	public static String getCatalogueDirJsonPath(int marketId, int languageId, JsonUtil.Catalogue catalogue) {
		return getMarketCatalogueDirPath(marketId, languageId) + jsonFileName(catalogue);
	}

	/** The file of a client or market list: named by the JsonUtil constant of the list's name ("countrychannel.js"). */
	private static String jsonFileName(Enum<?> list) {
		try {
			return JsonUtil.class.getField(list.name()).get(null) + ".js";
		} catch (Exception e) {
			throw new IllegalArgumentException(list.name(), e);
		}
	}

	public static String getDictionaryPath(String languageCode) {
		return String.format("%s/dictionary/%s/", getStorageRoot(), languageCode);
	}

	public static String getDictionaryFilePath(String languageCode) {
		return getDictionaryPath(languageCode) + "translation.js";
	}

	public static String getGalleryConfigPath(String marketCode, String languageCode) {
		return String.format("%s/gallery/%s/%s/", getStorageRoot(), marketCode, languageCode);
	}

	public static String getGalleryConfigFilePath(String marketCode, String languageCode) {
		return getGalleryConfigPath(marketCode, languageCode) + "config.js";
	}

	// ---------------------------------------------------------------- HTML widgets

	/** The unpacked HTML widgets: ends with '/'. */
	public static String getHTMLDirPath() {
		return getStorageRoot() + "/html/";
	}

	public static String getHTMLLocalUrlPath() {
		return "file://" + getHTMLDirPath();
	}

	public static String getDashboardHTMLBasePath() {
		return getHTMLDirPath();
	}

	public static String getDashBoardFilesPath() {
		return getHTMLDirPath() + "dashboard/";
	}

	public static String getDashboardBannerFilePath() {
		return getDashBoardFilesPath() + "banner/";
	}

	public static String getDashboardGalleryAssetpath(String marketCode, String languageCode) {
		return String.format("%sgallery/%s/%s", getHTMLDirPath(), marketCode, languageCode);
	}

	/** A folder of the dashboard assets given relative to the HTML folder. */
	public static String getAssetpath(String path) {
		return trimLeadingSlash(path).toLowerCase();
	}

	/** The app package bundled in the assets. */
	public static String getAppPackageName() {
		return "rpc-mobile-app.zip";
	}

	// ---------------------------------------------------------------- favourites and products

	public static String favPagePath() {
		return getStorageRoot() + "/favourites/pages";
	}

	public static String favProductPath() {
		return getStorageRoot() + "/favourites/products";
	}

	public static String getProductImageLocalPath(String productInfoId) {
		return favProductPath() + "/" + productInfoId + ".jpg";
	}

	/** The stored image of a favourite page. */
	public static Bitmap getPageImages(String cellId) {
		return readBitmap(favPagePath() + "/" + cellId + ".jpg");
	}

	/** The stored image of a favourite product, or its thumbnail in the catalogue's products. */
	public static Bitmap getProductImages(String productInfoId, Context context, int catalogueId) {
		Bitmap bitmap = readBitmap(getProductImageLocalPath(productInfoId));
		if (bitmap == null)
			bitmap = readBitmap(getProductHotspotDirPath(catalogueId) + productInfoId + ".jpg");
		return bitmap;
	}

	// ---------------------------------------------------------------- device

	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
		String model = Build.MODEL == null ? "" : Build.MODEL;
		return model.startsWith(manufacturer) ? model : manufacturer + " " + model;
	}

	public static String getImageStatsParam() {
		return Settings.getImageStatsParam();
	}

	// ---------------------------------------------------------------- files

	public static boolean checkFilePath(String path) {
		return path != null && new File(path).exists();
	}

	public static void checkAndCreateDirectory(String path) {
		File dir = new File(path);
		if (!dir.exists() && !dir.mkdirs())
			Logger.error("Could not create " + path);
	}

	public static String getFileName(String path) {
		if (path == null)
			return "";
		int slash = path.lastIndexOf('/');
		return slash < 0 ? path : path.substring(slash + 1);
	}

	/** The folder part of a relative path, with its trailing '/', or "". */
	public static String getFolderPath(String path) {
		if (path == null)
			return "";
		int slash = path.lastIndexOf('/');
		return slash < 0 ? "" : path.substring(0, slash + 1);
	}

	/** The number of files in a folder (0 when it does not exist). */
	public static int getFileCount(String path) {
		File[] files = new File(path).listFiles();
		int count = 0;
		if (files != null) {
			for (File file : files) {
				if (file.isFile())
					count++;
			}
		}
		return count;
	}

	public static boolean deleteFile(String path) {
		File file = new File(path);
		return file.exists() && file.delete();
	}

	public static boolean deleteDirectory(String path) {
		return deleteDirectory(new File(path));
	}

	public static boolean deleteDirectory(File dir) {
		if (dir == null || !dir.exists())
			return false;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory())
					deleteDirectory(file);
				else if (!file.delete())
					Logger.error("Could not delete " + file);
			}
		}
		return dir.delete();
	}

	public static String readFileAsString(String path) {
		File file = new File(path);
		if (!file.exists())
			return null;
		try {
			InputStream in = new FileInputStream(file);
			try {
				return readStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Logger.error("Could not read " + path, e);
			return null;
		}
	}

	/** A stored JSON object, or null when the file is missing or not JSON. */
	public static JSONObject readJsonFile(String path) {
		String text = readFileAsString(path);
		if (text == null)
			return null;
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			Logger.error("Not JSON: " + path, e);
			return null;
		}
	}

	public static void saveJson(String json, String dirPath, String fileName) {
		saveJson(json, dirPath, fileName, false);
	}

	/**
	 * Writes the JSON text to dirPath/fileName. Without overwrite an existing file is kept.
	 */
	public static void saveJson(String json, String dirPath, String fileName, boolean overwrite) {
		File file = new File(dirPath, fileName);
		if (file.exists() && !overwrite)
			return;
		writeFile(file.getPath(), json == null ? new byte[0] : json.getBytes());
	}

	public static void writeFile(String path, byte[] data) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Logger.error("Could not write " + path, e);
		}
	}

	/**
	 * Unpacks a zip into destPath and deletes it. With isLanguagePack the entries are put in the
	 * folder languageCode (when they are not in one already).
	 */
	public static boolean unZipFileFromPath(String zipPath, String destPath, boolean isLanguagePack, String languageCode) {
		File zip = new File(zipPath);
		if (!zip.exists())
			return false;
		String dest = destPath.endsWith("/") ? destPath : destPath + "/";
		try {
			ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)));
			try {
				ZipEntry entry;
				byte[] buffer = new byte[BUFFER];
				while ((entry = in.getNextEntry()) != null) {
					String name = entry.getName();
					if (isLanguagePack && !name.startsWith(languageCode + "/"))
						name = languageCode + "/" + name;
					File target = new File(dest + name);
					if (!(target.getCanonicalPath() + File.separator).startsWith(new File(dest).getCanonicalPath() + File.separator))
						throw new IOException("Entry outside the destination: " + entry.getName());
					if (entry.isDirectory()) {
						target.mkdirs();
						continue;
					}
					target.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(target);
					try {
						int len;
						while ((len = in.read(buffer)) > 0)
							out.write(buffer, 0, len);
					} finally {
						out.close();
					}
				}
			} finally {
				in.close();
			}
			zip.delete();
			return true;
		} catch (IOException e) {
			Logger.error("Could not unpack " + zipPath, e);
			return false;
		}
	}

	/**
	 * Copies an asset folder (recursively) into destPath/folder, then calls the callback with
	 * the destination folder (when there is a callback).
	 */
	public static void copyAssetsToSdcard(Context context, String assetFolder, String destPath,
			com.ec.rpc.core.data.service.CallbackProxy callback) {
		File dest = new File(destPath, assetFolder);
		try {
			copyAssetFolder(context.getAssets(), assetFolder, dest);
		} catch (IOException e) {
			Logger.error("Could not copy the assets " + assetFolder, e);
		}
		if (callback != null)
			callback.call(dest.getPath());
	}

	private static void copyAssetFolder(android.content.res.AssetManager assets, String assetPath, File dest)
			throws IOException {
		String[] children = assets.list(assetPath);
		if (children == null || children.length == 0) {
			InputStream in = assets.open(assetPath);
			try {
				dest.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(dest);
				try {
					byte[] buffer = new byte[BUFFER];
					int len;
					while ((len = in.read(buffer)) > 0)
						out.write(buffer, 0, len);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return;
		}
		dest.mkdirs();
		for (String child : children)
			copyAssetFolder(assets, assetPath + "/" + child, new File(dest, child));
	}

	// ---------------------------------------------------------------- images

	public static void clearBitmapBucket() {
		synchronized (bitmapBucket) {
			bitmapBucket.clear();
		}
	}

	private static Bitmap readBitmap(String path) {
		if (path == null || !new File(path).exists())
			return null;
		synchronized (bitmapBucket) {
			Bitmap cached = bitmapBucket.get(path);
			if (cached != null)
				return cached;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null) {
			synchronized (bitmapBucket) {
				bitmapBucket.put(path, bitmap);
			}
		}
		return bitmap;
	}

	private static BitmapDrawable readDrawable(String path) {
		Bitmap bitmap = readBitmap(path);
		return bitmap == null ? null : new BitmapDrawable(BaseApp.getContext().getResources(), bitmap);
	}

	public static BitmapDrawable checkAndDownloadImage(String url, String localPath) {
		return checkAndDownloadImage(url, localPath, false);
	}

	/**
	 * The image stored at localPath; it is downloaded from url first when missing (or always with
	 * forceDownload). Null when neither works.
	 */
	public static BitmapDrawable checkAndDownloadImage(String url, String localPath, boolean forceDownload) {
		if (forceDownload || !new File(localPath).exists()) {
			if (!downloadAndSaveImages(url, localPath))
				return null;
			synchronized (bitmapBucket) {
				bitmapBucket.remove(localPath);
			}
		}
		return readDrawable(localPath);
	}

	/** Downloads url to localPath; false when the server or the storage failed. */
	public static boolean downloadAndSaveImages(String url, String localPath) {
		if (url == null || localPath == null || !url.startsWith("http"))
			return false;
		HttpURLConnection connection = null;
		File tmp = new File(localPath + ".part");
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.error("Image download failed (" + connection.getResponseCode() + "): " + url);
				return false;
			}
			tmp.getParentFile().mkdirs();
			InputStream in = new BufferedInputStream(connection.getInputStream());
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[BUFFER];
				int len;
				while ((len = in.read(buffer)) > 0)
					out.write(buffer, 0, len);
			} finally {
				out.close();
				in.close();
			}
			File target = new File(localPath);
			target.delete();
			return tmp.renameTo(target);
		} catch (IOException e) {
			Logger.error("Image download failed: " + url, e);
			tmp.delete();
			return false;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * Fetches the large image of one page of a catalogue (by its place in the catalogue) now (the reader zoomed
	 * into it before it was downloaded).
	 */
	public static void immediateDownload(Context context, int catalogueId, int page) {
		String localPath = getCatalogueImagePath(catalogueId, page, Settings.sImageHigh);
		if (!new File(localPath).exists())
			downloadAndSaveImages(getServerPath(catalogueId, getCellIdAt(catalogueId, page)) + Settings.sImageHigh + "?"
					+ getImageStatsParam(), localPath);
	}

	/** Stores a bitmap as dirPath/name.jpg. */
	public static String storeImage(Bitmap bitmap, String dirPath, String name) {
		File dir = new File(dirPath);
		dir.mkdirs();
		File file = new File(dir, name + ".jpg");
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			return file.getPath();
		} catch (IOException e) {
			Logger.error("Could not store " + file, e);
			return null;
		}
	}

	/** Stores a bitmap in the pictures of the storage root (shared from there). */
	public static String saveToSDCard(Activity activity, Bitmap bitmap, String fileName) {
		String name = fileName.endsWith(".jpg") ? fileName.substring(0, fileName.length() - 4) : fileName;
		return storeImage(bitmap, getStorageRoot() + "/pictures", name);
	}

	// ---------------------------------------------------------------- helpers

	private static String readStream(InputStream in) throws IOException {
		StringBuilder text = new StringBuilder();
		byte[] buffer = new byte[BUFFER];
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		int len;
		while ((len = in.read(buffer)) > 0)
			bytes.write(buffer, 0, len);
		text.append(bytes.toString("UTF-8"));
		return text.toString();
	}

	private static String trimLeadingSlash(String path) {
		String p = path == null ? "" : path;
		while (p.startsWith("/"))
			p = p.substring(1);
		return p;
	}

}
