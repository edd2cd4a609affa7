/*
 * Keeps an MD5 hash of a file in a sibling file named after it with a ".hash" suffix. The hash
 * file is written by save, checked by compare and removed by delete. All three skip directories
 * and any file whose content type is not in the supported set, which holds only "html". They also
 * skip every file once disableFileHashCheck has run. For a supported file, save must run before
 * compare, or compare returns false.
 */
package com.ec.zizera.util;

import com.ec.zizera.exceptions.ZFileCorruptedException;
import com.ec.zizera.internal.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public final class FileHash {

	/**
	 * This flag is static and nothing here sets it back to false. Once disabled, hashing stays off
	 * for the rest of the process.
	 */
	private static boolean disableHash = false;

	public static final String FILE_HASH_EXT = "hash";
	private static final String TAG = "HASH:";
	
	// IMPORTANT : Evaluate the security risks of adding/removing hash checking for any values. 
	private static Set<String> _FILE_EXTENSION_SUPPORT_HASHING = new HashSet<String>() {{
		add("html");
	}};
	
	public static void save(File file){
		try{
			if (!hashDisabled(file)) {

				Logger.log(TAG +  "coming here in saving hash of file " + file + " "+ FileUtils.readFile(file.toString()));
				
				// The hash path is the absolute path plus ".hash", so "/x/page.html" gets
				// "/x/page.html.hash". compare and delete build the same path.
				File hashPath = new File(file.getAbsolutePath() + "." + FILE_HASH_EXT);
				String hashValue = de.greenrobot.common.io.FileUtils.getMd5(file);
				FileUtils.writeFile(hashValue, hashPath.getAbsolutePath());
				Logger.log(TAG + "hash of file is saved AS " + hashValue);
			}
		} catch(IOException e) {
			Logger.error(e);
		} catch (ZFileCorruptedException e) {
			Logger.error(e);
		}
	}
	
	/**
	 * Returns true when hashing does not apply to the file. Otherwise it returns true only if the
	 * stored hash equals a freshly computed MD5.
	 */
	public static boolean compare(File file) {
		boolean result = true;
		if (!hashDisabled(file)) {

			Logger.log(TAG + "comparing hash for 2" + file.getAbsolutePath());
			String hashContent;
			File hashPath = new File(file.getAbsolutePath() + "." + FILE_HASH_EXT);
			try {
				hashContent = FileUtils.readFile(hashPath.getAbsolutePath());
				String fileHash = de.greenrobot.common.io.FileUtils.getMd5(file);

				Logger.log(TAG + "hash of  file " + file.getAbsolutePath() + " is " + hashContent +" ,  fileHash " + fileHash);
				// Any null hash or mismatch returns false at once. Read or hashing exceptions
				// below also lead to false.
				if (hashContent == null || fileHash == null || !hashContent.equals(fileHash)) {
					return false;
				}
			} catch (IOException e) {
				Logger.error(e);
		        result = false;
			} catch (ZFileCorruptedException e) {
				Logger.error(e);
		        result = false;
			}
		}
		return result;
	}
	
	public static void delete(String filePath) {
		// Uses the same check as save, so only hash files that save could have written are
		// deleted.
		if (!hashDisabled(new File(filePath))) {
			File hashPath = new File(filePath + "." + FILE_HASH_EXT);
			try {
				hashPath.delete();
			} catch(Exception e) {
				Logger.error(e);
			}
		}
	}
	
	public static void disableFileHashCheck() {
		disableHash = true;
	}
	
	private static boolean hashDisabled(File file) {
		// Returns true, meaning skip, for a directory, when hashing is disabled globally, or when
		// the content type from URLUtils is not in the supported set.
		return file.isDirectory() || disableHash || !_FILE_EXTENSION_SUPPORT_HASHING.contains(URLUtils.getContentType(file.getAbsolutePath()));
	}
	
}
