/*
 * Unpacks, packs and checks ZIP archives and file digests. unZipNDelete hands extraction to
 * ZipUtil and always removes the archive afterward. The older unZip walks the entries itself: it
 * skips those that resolve outside the target, encrypts supported content types as it writes, and
 * records a hash for each file. When the instance was built with canCheckMD5 true, it also
 * validates the result against a manifest.js that lists each file's name, size and MD5. zip and
 * zipFolder write archives from a file list or a folder tree, while calculateMD5 and checkMD5
 * compare a file's digest with an expected hex string.
 */
package com.ec.zizera.internal.io;

import android.text.TextUtils;

import com.ec.zizera.exceptions.ZRepositoryException;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.security.ZizeraCryptoFactory;
import com.ec.zizera.util.FileHash;
import com.ec.zizera.util.FileUtils;
import com.ec.zizera.util.URLUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.zeroturnaround.zip.ZipUtil;

public class ZipManager {
	/**
	 * Read and stream buffer size, used only by zip.
	 */
	private static final int BUFFER = 80000;
	/**
	 * Decides whether unZip validates extracted files against manifest.js; it stays false with the
	 * no-argument constructor.
	 */
	private boolean canCheckMD5 = false;

	public ZipManager() {
	}

	public ZipManager(boolean canCheckMD5) {
		this.canCheckMD5 = canCheckMD5;
		Logger.log("MD5 result " + canCheckMD5);
	}

	/**
	 * Copies until read returns a negative count, then flushes and closes both streams, so callers
	 * must not use either stream afterwards.
	 */
	private static void writeFile(InputStream fileReader, OutputStream fileWriter)
			throws IOException {
		byte buffer[] = new byte[1024];
		int len;

        while ((len = fileReader.read(buffer)) >= 0)
            fileWriter.write(buffer, 0, len);

        fileReader.close();
		fileWriter.flush();
		fileWriter.close();
	}

	public static String getMD5EncryptedString(String encTarget) {
		MessageDigest mdEnc = null;
		try {
			Logger.log("getMD5EncryptedString : ");
			mdEnc = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			System.out.println("Exception while encrypting to md5");
			e.printStackTrace();
		}
		// getBytes uses the platform default charset, so the digest of non-ASCII text can differ
		// between platforms.
		mdEnc.update(encTarget.getBytes());
		// The BigInteger hex form drops leading zeros; for example, a digest starting with byte
		// 0x0A gives 31 characters, so the loop below prepends 0 until the string is 32 long.
		String md5 = new BigInteger(1, mdEnc.digest()).toString(16);
		while (md5.length() < 32) {
			md5 = "0" + md5;
			Logger.log("getMD5EncryptedString : 32" + md5);
		}
		return md5;
	}

	public boolean unZipNDelete(String zipName, String targetPath) {
		boolean unzipSucess = false;
		try {
			Logger.showBreakupLoadingTime("unZipNDelete start:" + zipName);
			ZipUtil.unpack(new File(zipName), new File(targetPath));
			Logger.showBreakupLoadingTime("unZipNDelete End:" + zipName);
			unzipSucess = true;
		} catch (Exception e) {
			unzipSucess = false;

		} finally {
			// Runs whether or not unpacking succeeded, so a failed archive is removed too and
			// cannot be retried from the same file.
			deleteZip(zipName);
		}
		return unzipSucess;

	}

	/**
	 * Unzip the specified ZIP File into the target directory
	 * 
	 * @param zipName
	 *            Name of the ZIP File to be unzipped.
	 * @param targetPath
	 *            Directory the files are extracted into.
	 * @return true if every entry was extracted (and checked)
	 */
	@Deprecated
	public boolean unZip(String zipName, String targetPath) {

		// Starts true and is cleared by any failing entry; the loop keeps going, so the remaining
		// entries are still extracted.
		boolean unzipSucess = true;
		ZipFile zipFile;
		Logger.log("unZipping-" + zipName);
		Logger.log("unZipping-" + targetPath);
		try {
			zipFile = new ZipFile(zipName);
			try {
				String rootPath = targetPath;
				String baseDir = targetPath;
				Enumeration<? extends ZipEntry> entries = zipFile.entries();
				ZipEntry unzipEntry;
				File file = null;
				String path = "";

				File folder = new File(targetPath);
				if (!folder.exists()) {
					folder.mkdirs();
					baseDir = folder.getAbsolutePath();
					baseDir = baseDir + "/";
					Logger.log("Directory Created -" + baseDir);
				}

				File rootDir = new File(rootPath);

				while (entries.hasMoreElements()) {
					try {
						unzipEntry = (ZipEntry) entries.nextElement();
						// Entry names are appended to rootPath as given, so rootPath must end with
						// a separator for entries to land inside it; an entry whose canonical path
						// escapes the root is logged and skipped.
						if (!isInsideDirectory(rootDir, new File(rootPath + unzipEntry.getName()))) {
							Logger.error("Skipping entry outside target directory: " + unzipEntry.getName());
							continue;
						}
						if (unzipEntry.isDirectory()) {

							file = new File(rootPath + unzipEntry.getName());
							if (!file.exists()) {
								file.mkdir();
								baseDir = file.getAbsolutePath();
								baseDir = baseDir + "/";
							}
							continue;
						}

						String name = unzipEntry.getName();
						String backSlash = "/";
						// Splits the entry into folder and file name; for example, a/b/c.txt gives
						// name c.txt and path a/b/, which is created under rootPath, while a
						// top-level c.txt gives an empty path.
						int folderLevel = unzipEntry.getName().lastIndexOf(backSlash);
						if (folderLevel > 0 && folderLevel != name.length()) {

							name = unzipEntry.getName().substring(folderLevel + 1);

						}

						int folderEnd = name.length();

						int lastIndex = unzipEntry.toString().length() - folderEnd;
						path = unzipEntry.toString().substring(0, lastIndex);
						baseDir = path;
						baseDir = rootPath + baseDir;
						File f = new File(baseDir);
						if (!f.exists()) {
							f.mkdirs();
						}
						Logger.log("Extracting file : " + baseDir + name);

						// Nested zip files are skipped.
						if (!name.contains(".zip")) {
							OutputStream fileWriter = new BufferedOutputStream(new FileOutputStream(baseDir + name));
							OutputStream outputStream = fileWriter;
							InputStream entryStream = null;
							try {
		                        // Content types that the crypto factory supports are written
		                        // through its encrypting stream; all others are written as plain
		                        // bytes.
		                        if(ZizeraCryptoFactory.supportEncryption(URLUtils.getContentType(name)))
								    outputStream = ZizeraCryptoFactory.getCrypto().getCryptoOutputStream(fileWriter);

								entryStream = zipFile.getInputStream(unzipEntry);
								writeFile(entryStream, outputStream);
							} catch (Exception e) {
								// On failure both streams are closed here and the error is
								// rethrown to the per-entry catch, which marks the unzip as
								// failed.
								FileUtils.closeStream(entryStream);
								FileUtils.closeStream(outputStream);
								throw e;
							}
							// Records a hash of the written file only after a successful write.
							FileHash.save(new File(baseDir + name));
						}
					} catch (Exception e) {
						Logger.error("Error while Extracting the web files"
								+ e.getMessage());
						unzipSucess = false;
					}
				}
				zipFile.close();
				File md5OriginElement = new File(rootPath, "manifest.js");
				Logger.log("MD5 Checksum readText " + md5OriginElement);
				// A missing manifest.js counts as a failure here, although validateFile on its own
				// would pass a folder without one.
				if (canCheckMD5) {
					boolean md5Result = md5OriginElement.exists() && validateFile(rootPath);
					Logger.log("MD5 result " + md5Result);
					if (!md5Result) {

						Logger.log("MD5 invalid " + md5OriginElement);
						String errorMessage = "";
						if (!md5OriginElement.exists()) {
							errorMessage = "MD5 Checksum File is not available.";
						} else {
							errorMessage = "MD5 Checksum value is not valid.";
						}
						// The message tells which of the two checks failed.
						throw new ZRepositoryException(errorMessage, -1);
					} else {
						Logger.log("MD5 Checksum value is valid.");

					}

				}

			} catch (IOException ioe) {
				Logger.error("Error while unzip the web files" + ioe.getMessage());
				unzipSucess = false;
			} finally {

				zipFile.close();
			}
		} catch (Exception e) {
			Logger.error("Error while unzip" + e.getMessage());
			unzipSucess = false;
		}
		return unzipSucess;
	}

	/**
	 * Each entry is named by the part of the file's absolute path after the last slash, so two
	 * files with the same name collide; ZipOutputStream then throws, and the error is only logged.
	 */
	public void zip(File[] files, String zipFileName) {
		BufferedInputStream origin = null;
		FileOutputStream dest = null;
		ZipOutputStream out = null;
		try {
			dest = new FileOutputStream(zipFileName);
			out = new ZipOutputStream(
					new BufferedOutputStream(dest));
			byte data[] = new byte[BUFFER];

			for (int i = 0; i < files.length; i++) {
				Logger.log("Adding: " + files[i]);
				FileInputStream fi = new FileInputStream(files[i]);
				origin = new BufferedInputStream(fi, BUFFER);

				ZipEntry entry = new ZipEntry(files[i].getAbsolutePath()
						.substring(
								files[i].getAbsolutePath().lastIndexOf("/") + 1));
				out.putNextEntry(entry);
				int count;

				while ((count = origin.read(data, 0, BUFFER)) != -1) {
					out.write(data, 0, count);
				}
				origin.close();
			}

			out.close();
		} catch (Exception e) {
			Logger.error("Error while zip : ", e);
		} finally {
			FileUtils.closeStream(origin);
			FileUtils.closeStream(out);
			FileUtils.closeStream(dest);
		}
	}

	/**
	 * Failures are swallowed, and a path that does not exist is left alone.
	 */
	public void deleteZip(String zipName) {
		File deleteTempZipFile;
		try {
			deleteTempZipFile = new File(zipName);
			if (deleteTempZipFile.exists())
				deleteTempZipFile.delete();
		} catch (Exception e) {
		}
	}

	/**
	 * Creates the directories needed for the given ZIP entry.
	 */
	private void unzipEntry(ZipFile zipfile, ZipEntry entry, String outputDir)
			throws IOException {

		// Only prepares directories for the entry and writes no file content; an entry that
		// resolves outside outputDir is rejected with an IOException.
		File outputFile = new File(outputDir, entry.getName());
		if (!isInsideDirectory(new File(outputDir), outputFile)) {
			throw new IOException("Entry is outside of the target dir: " + entry.getName());
		}

		if (entry.isDirectory()) {
			createDir(outputFile);
			return;
		}
		if (!outputFile.getParentFile().exists()) {
			createDir(outputFile.getParentFile());
		}
	}

	private static boolean isInsideDirectory(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// Compares canonical paths, which resolve .. and symbolic links; appending the separator
		// keeps a sibling such as /data/app2 from matching the base /data/app.
		return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
	}

	private void createDir(File dir) {
		if (dir.exists()) {
			return;
		}
		// A failed mkdirs is only logged, so callers find out when they next write into the
		// directory.
		if (!dir.mkdirs()) {
			Logger.error("Can not create dir " + dir);
		}
	}

	private JSONArray readManifest(File file) {

		JSONArray root = new JSONArray();
		BufferedReader reader = null;
		try {

			reader = new BufferedReader(new FileReader(file));
			// Lines are joined without newlines, which JSON parsing tolerates between tokens.
			StringBuilder jsonText = new StringBuilder("");
			String line;
			while ((line = reader.readLine()) != null) {
				jsonText.append(line);
			}

			reader.close();
			String json = new String(jsonText);
			root = new JSONArray(json);

			Logger.log("ZipManager : Manifest : " + json);
			return root;

		} catch (Exception e) {
			Logger.error("Error : ", e);
			// Any read or parse error yields null, which validateFile treats as a failure.
			root = null;
		} finally {
			FileUtils.closeStream(reader);
		}

		return root;
	}

	public boolean validateFile(String target) {
		boolean validateStatus = true;

		try {

			// With no manifest.js present, the method returns true without checking anything.
			File file = new File(target + File.separator + "manifest.js");

			if (file.exists()) {
				JSONArray manifest = readManifest(file);
				if (manifest == null) throw new IOException("Manifest could not be read: " + file);
				// Every entry is checked even after one fails, so the log shows each file's
				// outcome; a missing name, size or md5 key throws and makes the whole result
				// false.
				for (int i = 0; i < manifest.length(); i++) {
					JSONObject o = manifest.getJSONObject(i);
					if (o != null) {
						// Entry names are appended to target directly, so either target ends with
						// a separator or each name begins with one.
						String fileLocation = target + o.getString("name");
						long fileSize = o.getLong("size");
						String path = o.getString("md5");

						File f = new File(fileLocation);

						/**
						 * check presence of file , size and md5 if not valid
						 * return false in validateStatus
						 */

						if (!f.exists())
							validateStatus = false;

						else if (f.length() != fileSize)
							validateStatus = false;

						else if ((!TextUtils.isEmpty(path)) && (!checkMD5(path, f)))
							validateStatus = false;

						Logger.log("ZipManager : Validate size : " +
								f.length()
								+ " - " + validateStatus + f.getPath());
					}
				}
			}

		} catch (Exception e) {
			Logger.error("Error ", e);
			validateStatus = false;
		}
		return validateStatus;
	}

	public boolean checkMD5(String md5, File updateFile) {
		boolean returnVal = false;

		// An empty expected digest or a null file always yields false.
		if ((TextUtils.isEmpty(md5)) || (updateFile == null)) {
			Logger.log("ZipManager : MD5 string empty or updateFile null");
			return returnVal;
		}

		String calculatedDigest = calculateMD5(updateFile);

		if (calculatedDigest == null) {
			Logger.log("ZipManager : calculatedDigest null");
			return returnVal;
		}

		Logger.log("ZipManager : Calculated digest: " + calculatedDigest);
		Logger.log("ZipManager : Provided digest: " + md5);

		// The comparison ignores case, so uppercase and lowercase hex digests both match.
		returnVal = calculatedDigest.equalsIgnoreCase(md5);

		return returnVal;
	}

	public String calculateMD5(File updateFile) {
		MessageDigest digest = null;
		String output = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			Logger.error(e);
			// Setting output to break skips the later steps, and that string is what the method
			// returns in this case.
			output = "break";
		}
		if (output == null) {
			InputStream is = null;
			try {
				is = new FileInputStream(updateFile);
			} catch (FileNotFoundException e) {
				Logger.error(e.getMessage());
				output = "break";
			}
			if (output == null) {
				byte[] buffer = new byte[8192];
				int read = 0;
				try {
					while ((read = is.read(buffer)) > 0) {
						digest.update(buffer, 0, read);
					}
					byte[] md5sum = digest.digest();
					BigInteger bigInt = new BigInteger(1, md5sum);
					output = bigInt.toString(16);
					// Left-pads the hex to 32 characters; for example, a 30-character value gains
					// two leading zeros.
					output = String.format("%32s", output).replace(' ', '0');
				} catch (IOException e) {
					// A read error is rethrown unchecked, unlike the earlier failures.
					throw new RuntimeException("Unable to process file for MD5",
							e);
				} finally {
					try {
						is.close();
					} catch (IOException e) {
						Logger.error(e.getMessage());
					}
				}
			}
		}
		return output;
	}


	public void zipFolder(String srcFolder, String destZipFile)
			throws IOException {
		ZipOutputStream zip;
		FileOutputStream fileWriter;

		fileWriter = new FileOutputStream(destZipFile);
		zip = new ZipOutputStream(fileWriter);

		try {
			// Starting with an empty path makes every entry begin with the source folder's own
			// name.
			addFolderToZip("", srcFolder, zip);

			zip.flush();
			zip.close();
		} finally {
			FileUtils.closeStream(zip);
			FileUtils.closeStream(fileWriter);
		}
	}

	private void addFolderToZip(String path, String srcFolder,
			ZipOutputStream zip) throws IOException {
		File folder = new File(srcFolder);

		// Example: srcFolder /x/site holding a.txt and css/b.css yields the entries site/a.txt and
		// site/css/b.css; empty folders add no entries.
		for (String fileName : folder.list()) {
			if (path.equals("")) {
				addFileToZip(folder.getName(), srcFolder + "/" + fileName, zip);
			} else {
				addFileToZip(path + "/" + folder.getName(), srcFolder + "/"
						+ fileName, zip);
			}
		}
	}

	private void addFileToZip(String path, String srcFile, ZipOutputStream zip)
			throws IOException {

		File folder = new File(srcFile);
		// Directories recurse with the same path prefix, and addFolderToZip then appends the
		// subfolder's name.
		if (folder.isDirectory()) {
			Logger.log("GOING TO SUB FOLDER " + folder);
			addFolderToZip(path, srcFile, zip);
		} else {
			Logger.log("CREATING ZIP FILE");
			byte[] buf = new byte[1024];
			int len;
			FileInputStream in = new FileInputStream(srcFile);
			try {
				zip.putNextEntry(new ZipEntry(path + "/" + folder.getName()));
				while ((len = in.read(buf)) > 0) {
					zip.write(buf, 0, len);
				}
			} finally {
				in.close();
			}
		}
	}
}
