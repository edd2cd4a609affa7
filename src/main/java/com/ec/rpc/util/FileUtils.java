/*
 * Collects the framework's file helpers: copying asset trees and a packaged repository zip onto
 * storage, reading and writing text files, and deleting or moving them. Writes pass through an
 * encrypting stream when RPCCryptoFactory supports the destination's content type, and reads
 * decrypt by the same test. A file must therefore be read under a path of the same type it was
 * written with. After each write FileHash.save records a digest, isExits checks it, and deleteFile
 * removes it together with the file.
 */
package com.ec.rpc.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.ec.rpc.core.exceptions.RPCFileCorruptedException;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.io.FileManager;
import com.ec.rpc.core.io.ZipManager;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.security.RPCCryptoFactory;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * A set of useful methods dealing with :
 * <ul>
 * <li>file manipulation,</li>
 * <li>readers and writers,</li>
 * <li>json source extraction.</li>
 * </ul>
 */
public class FileUtils {
    public static final int IO_BUFFER_SIZE = 4 * 1024;

	/**
	 * Walks an asset path recursively. AssetManager.list returns nothing for a plain file, so an
	 * empty listing is copied as a file; otherwise a matching directory is made under destDirPath
	 * and each child is handled in turn. Returns false if listing fails or a copied file is
	 * missing afterwards. For example, srcDirPath "web/index.html" with destDirPath "/d" must end
	 * up at "/d/web/index.html".
	 */
	public static boolean copyAssetsDir(Context mContext, String srcDirPath,
			String destDirPath) {
		boolean returnVal = true;
		AssetManager assetManager = mContext.getAssets();
		String[] files = null;
		try {
			files = assetManager.list(srcDirPath);
			String destFilePath;
			Logger.log("Copy File " + srcDirPath);
			if (files.length == 0) {
				copyAssetsFileWithDir(mContext, srcDirPath, destDirPath);
				returnVal = new File(destDirPath + "/" + srcDirPath).exists();
			} else {
				destFilePath = destDirPath + "/" + srcDirPath;
				File destDir = new File(destFilePath);
				Logger.log("Creating DIr " + destDir);
				if (!destDir.exists()) {
					destDir.mkdirs();
				}
				// A failed child marks the result false, but the remaining children are still
				// copied.
				for (int i = 0; i < files.length; i++)
					if (!copyAssetsDir(mContext, srcDirPath + "/" + files[i],	destDirPath))
						returnVal = false;
			}
		} catch (IOException ex) {
			Logger.error("Error while Copy File Folder", ex);
			returnVal = false;
		}
		return returnVal;
	}

	/**
	 * A name without a dot counts as a file with no extension. For "web/LICENSE" under "/d" the
	 * target shrinks to the folder "/d/web", and copyAssetsFile adds the name back to give
	 * "/d/web/LICENSE".
	 */
	private static void copyAssetsFileWithDir(Context mContext,	String srcFileNPath, String destDirPath) {
		String destFilePath = destDirPath + "/" + srcFileNPath;
		if (!new File(srcFileNPath).getName().contains(".")) {
			destFilePath = new File(destFilePath).getParent();
		}
		copyAssetsFile(mContext, srcFileNPath, destFilePath);
	}

	public static void copyAssetsFile(Context mContext, String srcFilePath, String destDirPath) {

		AssetManager assetManager = mContext.getAssets();
		InputStream in = null;
		OutputStream out = null;
        try {
			Logger.log("Copy file " + srcFilePath + " to " + destDirPath);
			in = assetManager.open(srcFilePath);
			
			File f = new File(destDirPath);
			// A destination whose last segment has no dot is taken as a folder, and the source
			// file's name is appended to it.
			if(f  !=null && !f.getName().contains(".")){
				File srcFile = new File(srcFilePath);
				destDirPath = destDirPath + "/" + srcFile.getName();
			}
			File destFile = new File(destDirPath);
			// Existing files are left untouched, so copying again never overwrites earlier content
			// or its hash.
			if (!destFile.exists()) {
				Logger.log("Copy file " + srcFilePath + " to " + destDirPath);
                final OutputStream fileStream = new BufferedOutputStream( new FileOutputStream(destDirPath));
                // Encryption is chosen from the destination's content type, the same test readFile
                // uses later to decide whether to decrypt.
                if (RPCCryptoFactory.supportEncryption(URLUtils.getContentType(destDirPath))) {
                    out = RPCCryptoFactory.getCrypto().getCryptoOutputStream(fileStream);
                } else {
                    out = fileStream;
                }
				copyStream(in, out);
				// Flushed before hashing so the buffered bytes reach the file before FileHash.save
				// reads it.
				out.flush();
				FileHash.save(destFile);
			}
        } catch (Exception e) {
			// Failures are only logged; a caller notices them only as a missing file.
			Logger.error("Error while Copy File", e);
		} finally {
			closeStream(in);
			closeStream(out);
		}
    }

	/**
	 * True only when the file exists and its hash check passes. Files outside the hashed types
	 * pass on existence alone.
	 */
	public static boolean isExits(String filePath) {
		File output = new File(filePath);
		return output.exists() && FileHash.compare(output);
	}

	/**
	 * Counts the direct entries of dirPath, or returns 0 if the path does not exist.
	 */
	public static int getFileCount(String dirPath) {
		int count = 0;
		File file = new File(dirPath);
		if (file.exists()) {
			File[] fileList = file.listFiles();
			count = fileList.length;
		}
		return count;
	}

	/**
	 * Returns null when the file does not exist or reading fails. Lines are joined without their
	 * line breaks, so "a\nb" comes back as "ab", and the text is decoded with the platform default
	 * charset.
	 */
	public static String readFile(String file ) throws RPCFileCorruptedException {
		Logger.log("Reading file:" + file );
		String data = null;
		
		File fl = new File(file);
		if (fl != null && fl.exists()) {
            InputStream rawIn = null;
            InputStream in = null;

			try {
                rawIn = new FileInputStream(fl);
                // Decryption is chosen from the path's content type, the same test the writers
                // use.
                if ( RPCCryptoFactory.supportEncryption(URLUtils.getContentType(file))) {
                    in = RPCCryptoFactory.getCrypto().getCryptoInputStream(rawIn);
                } else {
                    in = rawIn;
                }
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in));
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();
				data = sb.toString();
				
			}catch(FileNotFoundException e){
				e.printStackTrace();
				Logger.error(e.getMessage());
			}catch (IOException ioe) {
				ioe.printStackTrace();
				Logger.error(ioe.getMessage());
			} finally {
				// the raw stream still needs closing if wrapping it failed
				if (in == null) {
					in = rawIn;
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
				
			}
		}
		return data;
	}

    /**
     * Like readFile, this drops line breaks. The stream is left open for the caller to close.
     */
    public static String readStream(InputStream in) throws IOException {
        StringBuilder response = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String inputStr;
        while ((inputStr = reader.readLine()) != null)
            response.append(inputStr);

        return response.toString();
    }

	/**
	 * Creates dir if needed and writes data into dir/fileName, replacing any old content. Returns
	 * the absolute path, or null if the file could not be created or any exception occurred.
	 */
	public static String writeFile(String data, String dir, String fileName) {
		String returnVal = null;
		OutputStream out = null;
		try {
            final File newFolder = new File(dir);
			if (!newFolder.exists()) {
				newFolder.mkdirs();
			}
            Logger.log("writeFile dir: "+dir);
            Logger.log("writeFile fileName: "+fileName);

			File file = new File(newFolder, fileName);
            boolean successfullyCreated = file.exists();
            if (!successfullyCreated) {
                successfullyCreated = file.createNewFile();
            }
			if (successfullyCreated) {
                final OutputStream fileStream = new BufferedOutputStream(new FileOutputStream(file));
                if (RPCCryptoFactory.supportEncryption(URLUtils.getContentType(fileName))) {
                    out = RPCCryptoFactory.getCrypto().getCryptoOutputStream(fileStream);
                } else {
                    out = fileStream;
                }
				// getBytes uses the platform default charset, which readFile also uses to decode.
				out.write(data.getBytes());
                out.flush();
				FileHash.save(file);
				returnVal = file.getAbsolutePath();
			} else {
				Logger.error("File " + fileName + "  could not be created ");
			}
        } catch (Exception e) {
            Logger.error("Error while writing data to file: " + e);
        } finally {
			closeStream(out);
		}
		return returnVal;
	}

	/**
	 * Writes data to the full path outPut, creating parent directories first. Errors are logged
	 * and not reported to the caller.
	 */
	public static void writeFile(String data, String outPut) {
		File file = new File(outPut);
		OutputStream out = null;
		try {
			boolean success = false;
			// check file and create parent directories for a file
			// name if not exit.
			success = checkNCreateParentDir(outPut);
			// checkNCreateParentDir is true only if the file already exists. Otherwise the file is
			// created here, and the method gives up if that fails.
			if (!success && !file.createNewFile()) {
				return;
			}
            final OutputStream fileStream = new BufferedOutputStream(new FileOutputStream(file));
            if (RPCCryptoFactory.supportEncryption(URLUtils.getContentType(outPut))) {
                Logger.log("HASH: ready to encrypt file " + file);

                out = RPCCryptoFactory.getCrypto().getCryptoOutputStream(fileStream);
            } else {
                out = fileStream;
            }

			out.write(data.getBytes());
            out.flush();
			// Hashing comes after the flush so the digest covers the newly written bytes.
			FileHash.save(file);
		} catch (IOException e) {
			Logger.error(e);
		} finally {
			closeStream(out);
		}
	}

	/**
	 * Removes the hash sidecar along with the file, so a later file at the same path is not
	 * checked against an old digest.
	 */
	public static void deleteFile(String path) {
		File file = new File(path);
		if (file != null && file.exists()) {
			file.delete();
			FileHash.delete(path);
		}
	}

	/**
	 * Works depth first: children are deleted before their folder, because File.delete removes
	 * only empty directories.
	 */
	public static void deleteDir(File file) {
		File[] contents = file.listFiles();
		if (contents != null) {
			for (File f : contents) {
				deleteDir(f);
			}
		}
		deleteFile(file.getAbsolutePath());
	}

	/**
	 * Reads a raw resource byte by byte and decodes it with the platform default charset. Returns
	 * an empty string when context is null or reading fails.
	 */
	public static String readResourceFile(Context context, int resourceId) {
		String text = "";
		if (context != null) {
			InputStream inputStream = context.getResources().openRawResource(
					resourceId);
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			int cnt;
			try {
				cnt = inputStream.read();
				while (cnt != -1) {
					byteArrayOutputStream.write(cnt);
					cnt = inputStream.read();
				}
				inputStream.close();
				text = byteArrayOutputStream.toString();
			} catch (IOException e) {
				Logger.error("Error", e);
			}
		}
		return text;
	}

	/**
	 * Reads the stream in one read sized by available(), decodes it as UTF-8 and closes the
	 * stream. Returns "" when context is null and null on an IOException.
	 */
	public static String readAssetFile(Context context, InputStream in) {
		String text = "";
		if (context != null) {
			try {

				// get the size of the file
				int size = in.available();
				// create a buffer having the size of the file
				byte[] buffer = new byte[size];
				// read the file into the buffer
				in.read(buffer);
				// close the file
				in.close();
				// return the output as a Java string
				text = new String(buffer, "UTF-8");
			} catch (IOException ex) {
				ex.printStackTrace();
				text = null;
			}

		}
		return text;
	}
    /**
     * Copies in IO_BUFFER_SIZE chunks until end of stream. Neither stream is flushed or closed
     * here.
     */
    public static void copyStream(InputStream in, OutputStream out)
            throws IOException {
        byte[] b = new byte[IO_BUFFER_SIZE];
        while (true) {
            int read = in.read(b);
            if (read == -1) {
                return;
            }
            out.write(b,0,read);
        }
    }
	/**
	 * Creates any missing parent directories of filePath. Returns whether the file itself already
	 * exists, not whether the directories were made.
	 */
	public static boolean checkNCreateParentDir(String filePath){
		File output = new File(filePath);
		File f = output.getParentFile();
		if (!f.exists()) {
			f.mkdirs();
		}
		return output.exists();
	}
	/**
	 *  copy repository zip file from asset to destFolder and extract it
	 */
	public static void copyRepositoryZipAndExtract(Context mContext,String folderName, String destFolder) {
		InputStream in = null;
		OutputStream out = null;
		try {
			String path ="";
			// With an empty folderName the zip is looked up in the asset root.
			if(folderName.length() >0){
				path = folderName+"/";
			}
			AssetManager assetManager = mContext.getAssets();
			String[] files = assetManager.list(path);
			Logger.log("Asset files:"+Arrays.asList(files));
				    	try {
							in = assetManager.open(path+FileManager.getAppPackageName());
							File f  = new File(destFolder);
							if(!f.exists()){
								f.mkdirs();
								Logger.log("Directory Created -"+ destFolder);
							}
								out = new FileOutputStream(destFolder+"/"+FileManager.getAppPackageName());
								copyStream(in, out);
								ZipManager zip = new ZipManager();
								zip.unZipNDelete(destFolder+"/"+FileManager.getAppPackageName(),destFolder+"/");
								// Move the internal data and assets folders to their configured base paths
								if(!FileManager.isDisableInternalMemory()) {
									// Each tree is moved only if unpacking produced it.
									File internalDataFile = new File(FileManager.getInternalRepositoryPath()+"/data");
									if(internalDataFile.exists()) {
										FileUtils.moveDir(internalDataFile, new File(Settings.getDataBasePath()));
										// moveDir removes emptied source directories; this also
										// removes the top folder if it is still present and empty.
										internalDataFile.delete();
									}

									File internalAssetFile = new File(FileManager.getInternalRepositoryPath()+"/assets");
									if(internalAssetFile.exists()) {
										FileUtils.moveDir(internalAssetFile, new File(Settings.getAssetBasePath()));
										internalAssetFile.delete();
									}
								}
								
						} catch (IOException e) {
							Logger.error(e);
						} catch (Exception e) {
							Logger.error(e);
						} finally {
							// The streams are closed in finally so they are released even when
							// copying or unzipping fails. An IOException from close falls through
							// to the outer catch.
							if(in  != null){
								in.close();	
							}
							if(out  != null){
								out.close();	
							}
						}
		} catch (FileNotFoundException e) {
			Logger.error(e);
		
		} catch (NullPointerException e) {
			Logger.error(e);

		} catch (Exception e) {
			Logger.error(e);

		}
	}
	public static boolean isAssetFileExist(final Context ctx, final String filename) {
	    // Checks the asset root.
	    return isAssetFileExist(ctx, "", filename);
	}
	
	public static boolean isAssetFileExist(final Context ctx, final String subDirectory, final String filename) {
	    boolean isExist = false;
	    try {
	        String[] list = ctx.getResources().getAssets().list(subDirectory);
	        // Needs an exact match on the entry name within subDirectory's listing; a listing
	        // error counts as not found.
	        isExist = (Arrays.asList(list).contains(filename)) ? true : false;
	    } catch (IOException e) {
	       
	    }
	    return isExist;
	}
	/**
	 * Returns whether the listing of folderName contains one fixed zip file name. Any exception is
	 * printed and yields false.
	 */
	public static boolean getAssetFileName(Context mContext, String folderName) {
		 boolean file =false;
		try {
			AssetManager assetManager = mContext.getAssets();
			String[] files = assetManager.list(folderName);
			Logger.log("getAssetFileCount Zip File--"+files.length);
			for(int i=0; i<files.length; i++) {
			    Logger.log("getAssetFileCount Zip name--"+files[i].toString());
			        if(files[i].toString().equals("zizera-mobile-app.zip")) {
			           file= true;
			                  
			        }
			    	
			    }
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			
			} catch (NullPointerException e) {
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();

			}
		return file;
	}

    /**
     * Loads an asset in one read sized by available() and decodes it with the default charset. On
     * an IOException it returns the empty string.
     */
    public static String readText(Context ctx, String fileName) {
		String mLine = "";
        BufferedReader reader = null;
        try {
        	AssetManager assetManager = ctx.getAssets();
    		InputStream input = null;
            // get the size of the file
            input = assetManager.open(fileName);
            int size = input.available();
            // create a buffer having the size of the file
            byte[] buffer = new byte[size];
            // read the file into the buffer
            input.read(buffer);
            // close the file
            input.close();
            // return the output as a Java string
            mLine = new String(buffer);
            Logger.log("readText()"+mLine);

        } catch (IOException e) {
            Logger.log("readText() "+e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return mLine;
    }

    /**
     * Accepts null and only logs a close failure, so it can be called from finally blocks.
     */
    public static void closeStream(Closeable stream) {
	      if (stream != null) {
	          try {
	              stream.close();
	          } catch (IOException e) {
	              Log.e("hana", "Could not close stream", e);
	          }
	      }
	  }
    /**
     * Moves a file or a tree by copying and then deleting, merging into destinations that already
     * exist. Moving a path onto itself does nothing, which keeps the method from deleting its own
     * source.
     */
    private static void moveDir(File rootDir, File destinationRootDir) { 
    	if(rootDir.getAbsolutePath().equals(destinationRootDir.getAbsolutePath())) {
    		return;
    	}
        if (rootDir.isDirectory()) { 
        	if(!destinationRootDir.exists()) {
        		destinationRootDir.mkdirs();
        	}
            File[] files = rootDir.listFiles(); 
            for (File file : files) { 
                File newDestination = new File(destinationRootDir.getAbsolutePath() + "/" + file.getName());
                moveDir(file, newDestination);
            } 
            // Only succeeds once empty, so folders of files that failed to move are kept.
            rootDir.delete();
        } else { 
            try {
				if(!destinationRootDir.exists()) {
					destinationRootDir.createNewFile();
				}
				Logger.log("Copy file from " + rootDir.getAbsolutePath() + " to " + destinationRootDir.getAbsolutePath());
				// If the copy throws, the deleteFile below is skipped and the source stays in
				// place. On success deleteFile also drops the source's hash sidecar.
				de.greenrobot.common.io.FileUtils.copyFile(rootDir, destinationRootDir);
				deleteFile(rootDir.getAbsolutePath());
			} catch (IOException e) {
 				Logger.error(e);
			}
        }
    }
    public static void copyFile(final String sourceFilePath, final String destFilePath) {
		try {
			// Copy errors are swallowed, so the caller cannot tell whether the copy happened.
			de.greenrobot.common.io.FileUtils.copyFile(sourceFilePath, destFilePath);
		} catch (Exception e) {
		}
    }
    /**
     * Reads a JS file and returns the text between the first '(' and the last ');'.
     * @param filePath path of the JS file
     * @return the extracted text, or the whole file content if it could not be extracted
     */
    public static String readJSFile(String filePath)   {
        String readJsonData =null;
        JSONObject jsonObject = null;
        try{
            Logger.error("readJSFile filePath:"+filePath);
            // Returns null if the file is missing.
            readJsonData = FileUtils.readFile(filePath);
            if(readJsonData!=null && readJsonData.contains("(")){
                Logger.error("readJSFile filePath:"+filePath+";startindex::"+(readJsonData.indexOf("(")+1)+";endINdex:"+readJsonData.lastIndexOf(");"));
                // For the content cb({"a":1}); this keeps {"a":1}. Without ");" lastIndexOf gives
                // -1, so substring throws and the catch returns the content as read.
                readJsonData =readJsonData.substring(readJsonData.indexOf("(")+1, readJsonData.lastIndexOf(");"));
                Logger.error("readJSFile filePath::::"+filePath+";jsonObject:"+jsonObject.length());
            }
        }
        catch(Exception e){
        }
        return readJsonData;
    }
}
