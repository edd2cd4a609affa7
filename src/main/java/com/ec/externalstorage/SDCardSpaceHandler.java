package com.ec.externalstorage;

import android.os.Environment;
import android.os.StatFs;

import com.ec.rpc.core.IO.ExternalStorage;
import com.ec.rpc.core.log.Logger;

/**
 * 
 * <p>
 * The returned values from this class are based on sdcards partitions
 * available and not on the total capacity of the sdcard.
 * 
 */
public class SDCardSpaceHandler {

	static public final long SIZE_KB = 1024l;
	static public final long SIZE_MB = SIZE_KB * SIZE_KB;
	static public final long SIZE_GB = SIZE_KB * SIZE_KB * SIZE_KB;

	/**
	 * 
	 * @return long
	 */
	public static long getExternalAvailableSpaceInBytes() {
		// -1 is returned when StatFs cannot read the path.
		long availableSpace = -1L;

		try {
			StatFs stat = new StatFs(ExternalStorage.externalSDCardBasepath);
			// Both factors are widened to long before multiplying, because an int product
			// overflows, e.g. 2,000,000 blocks of 4096 bytes.
			availableSpace = (long) stat.getAvailableBlocks()
					* (long) stat.getBlockSize();
		} catch (Exception e) {
			Logger.error("Error", e);
		}
		return availableSpace;
	}
	
	/**
	 * 
	 * @return long
	 */
	public static long getInternalAvailableSpaceInBytes() {
		long availableSpace = -1L;

		try {
			// Reads the primary external storage directory from Environment, not
			// ExternalStorage.externalSDCardBasepath.
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
					.getPath());
			availableSpace = (long) stat.getAvailableBlocks()
					* (long) stat.getBlockSize();
		} catch (Exception e) {
			Logger.error("Error", e);
		}
		return availableSpace;
	}

	public static long getExternalAvailableSpaceInKB() {
		// The -1 failure value divides to 0 here, so a failed read looks the same as a full card.
		return getExternalAvailableSpaceInBytes() / SIZE_KB;
	}

	public static long getExternalAvailableSpaceInMB() {
		return getExternalAvailableSpaceInBytes() / SIZE_MB;
	}

	public static long getExternalAvailableSpaceInMB(boolean externalAvailble) {
		return ((externalAvailble) ? getExternalAvailableSpaceInBytes()
				: getInternalAvailableSpaceInBytes())
				/ SIZE_MB;
	}

	public static long getExternalAvailableSpaceInGB() {
		return getExternalAvailableSpaceInBytes() / SIZE_GB;
	}

	/**
	 * Returns the number of available blocks on external storage.
	 * 
	 * @return
	 */
	public static long getExternalStorageAvailableBlocks() {
		long availableBlocks = -1L;
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
					.getPath());
			availableBlocks = stat.getAvailableBlocks();
		} catch (Exception e) {
			Logger.error("Error", e);
		}
		return availableBlocks;
	}

	/**
	 * 
	 * This method will check whether sdcard is there and if the available space
	 * in sdcard is greater than 15 percent of the catalogue content size.
	 * 
	 * @param size
	 *            of catalogue content
	 * @return boolean
	 */
	public static boolean isSdCardSpaceAvailabe(int size) {
		boolean isSdcard = false;
		// Only the mounted state counts as present, so a read-only card fails the check.
		boolean isSDPresent = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (isSDPresent) {
			long sdAvailableSpaceMB = getExternalAvailableSpaceInMB();
			// Multiplies before dividing to keep small sizes, e.g. 200 gives 30 and 10 gives 1.
			// The result is compared with free megabytes, so size is taken in MB.
			size = (size * 15) / 100;
			if (sdAvailableSpaceMB > size) {
				isSdcard = true;
			}
		}
		return isSdcard;
	}
}
