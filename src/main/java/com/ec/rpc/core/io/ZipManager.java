/*
 * Extracts zip archives into a directory and builds zip archives from a list of files or from a
 * folder tree. unZip walks every entry and rejects any entry that resolves outside the target. It
 * writes each file, through a crypto stream when RPCCryptoFactory supports the file's content
 * type, and then records it with FileHash.save. When the instance was built with canCheckMD5 set,
 * it then checks the result against manifest.js through validateFile, readManifest, checkMD5 and
 * calculateMD5. zipFolder recurses through addFolderToZip and addFileToZip. The only instance
 * state is canCheckMD5, fixed at construction.
 */
package com.ec.rpc.core.io;

import android.text.TextUtils;

import com.ec.rpc.core.exceptions.RPCRepositoryException;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.security.RPCCryptoFactory;
import com.ec.rpc.util.FileHash;
import com.ec.rpc.util.FileUtils;
import com.ec.rpc.util.URLUtils;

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

public class ZipManager {
    /*
     Function to unzip the downloaded zip file
     */
    private static final int BUFFER = 80000;
    /**
     * Stays false for the no-argument constructor, so unZip then skips the manifest check
     * entirely.
     */
    private boolean canCheckMD5=false;

    public ZipManager() {
    }

    public ZipManager(boolean canCheckMD5){
        this.canCheckMD5=canCheckMD5;
        Logger.log("MD5 result "+canCheckMD5);
    }


    /**
     * subFunction to extract the zip file
     * @param in byte stream to read extracted data
     * @param out byte stream to write zip Files
     * @throws IOException
     */
    private static void writeFile(InputStream in, OutputStream out)
            throws IOException {
        // Copies until read returns -1 and then closes both streams, so callers must not reuse
        // either one; closing out also closes any stream it wraps.
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) >= 0) {
            out.write(buffer, 0, len);
        }
        in.close();
        out.flush();
        out.close();
    }

    /**
     * Hashes encTarget.getBytes(), which uses the platform default charset, and renders the digest
     * as lowercase hex.
     */
    public static String getMD5EncryptedString(String encTarget) {
        MessageDigest mdEnc = null;
        try {
            Logger.log("getMD5EncryptedString : " );
            mdEnc = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Exception while encrypting to md5");
            e.printStackTrace();
        }
        mdEnc.update(encTarget.getBytes());
        String md5 = new BigInteger(1, mdEnc.digest()).toString(16);
        // BigInteger.toString drops leading zero nibbles. For example, a digest whose first byte
        // is 0x0a gives 31 hex characters, and one "0" is prepended to restore 32.
        while ( md5.length() < 32 ) {
            md5 = "0"+md5;
            Logger.log("getMD5EncryptedString : 32"+md5);
        }
        return md5;
    }

    /**
     *
     * @param zipFile zip file to unzip
     * @param targetLocation path where its gonna be extracted
     * @return true if every entry was extracted (and checked)
     */
    public boolean unZipNDelete(String zipFile, String targetLocation){
        // The zip is deleted whatever the extraction result, so a failed extraction cannot be
        // retried from the same file.
        boolean unzipped = unZip(zipFile, targetLocation);
        deleteZip(zipFile);
        return unzipped;
    }


    /**
     *
     * @param zipFile zip file to unzip without deleting
     * @param targetLocation path where its gonna be extracted
     * @return true if every entry was extracted (and checked)
     */
    public boolean unZip(String zipFile, String targetLocation) {
        // Starts true and is cleared by any per-entry failure; the remaining entries are still
        // extracted.
        boolean unzipped = true;
        Logger.log( "unZipping-"+zipFile);
        Logger.log( "unZipping-"+targetLocation);
        try {
            // Create a ZipFile to read the data
            ZipFile zip = new ZipFile(zipFile);
            try {
                // Output paths are built by plain concatenation with baseDir, so targetLocation
                // must end with a separator. For example, "/r/repo/" + "data/a.json" gives
                // "/r/repo/data/a.json".
                String baseDir = targetLocation;
                Enumeration<? extends ZipEntry> entriesEnum = zip.entries();
                File directory =  new File(targetLocation);
                // Create the files target directory
                if (!directory.exists()) {
                    directory.mkdirs();
                    targetLocation = directory.getAbsolutePath() + "/";
                    Logger.log("Directory Created -"+targetLocation);
                }

                // Goes over the entry list
                int i=1;
                while (entriesEnum.hasMoreElements()) {
                    try {
                        ZipEntry entry = entriesEnum.nextElement();
                        // Canonical resolution catches names such as "../x". The IOException is
                        // caught by the per-entry handler, which marks the result false and skips
                        // only that entry.
                        if (!isInsideDirectory(new File(baseDir), new File(baseDir + entry.getName()))) {
                            throw new IOException("Entry is outside of the target dir: " + entry.getName());
                        }
                        // mkdir creates only the last level; file entries later create any missing
                        // parents themselves with mkdirs.
                        if (entry.isDirectory()) {
                            File unZipFile=new File(baseDir + entry.getName());
                            if(!unZipFile.exists()){
                                unZipFile.mkdir();
                                targetLocation=unZipFile.getAbsolutePath()+"/";
                            }
                            i++;
                            continue;
                        }

                        // Keeps the last path segment. For "data/a/b.json", index is 6 and name
                        // becomes "b.json"; a name with no slash gives index -1 and stays whole.
                        String name= entry.getName();
                        int index=entry.getName().lastIndexOf("/");
                        if(index>0 && index != name.length())
                            name=entry.getName().substring(index + 1);

                        // ZipEntry.toString returns the entry name, so stripping the file name
                        // leaves "data/a/", and the file is written under baseDir + "data/a/".
                        String dirStructure=entry.toString().substring(0,entry.toString().length()-name.length());
                        targetLocation=baseDir+dirStructure;

                        File checkFile=new File(targetLocation);
                        if(!checkFile.exists())
                            checkFile.mkdirs();

                        Logger.log("Extracting file : " + targetLocation + name);
                        // Any entry whose name contains ".zip", such as "x.zip.bak", is not
                        // written, although its parent directories were already created above.
                        if (!name.contains(".zip")) {
                            OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(targetLocation + name));
                            InputStream entryStream = null;
                            try {
                                // The content type comes from the file name. When encryption is
                                // supported, the bytes stored on disk are the crypto stream's
                                // output rather than the raw entry.
                                if (RPCCryptoFactory.supportEncryption(URLUtils.getContentType(name))) {
                                    outputStream = RPCCryptoFactory.getCrypto().getCryptoOutputStream(outputStream);
                                }
                                entryStream = zip.getInputStream(entry);
                                writeFile(entryStream, outputStream);
                            } catch (Exception e) {
                                FileUtils.closeStream(entryStream);
                                FileUtils.closeStream(outputStream);
                                throw e;
                            }
                            // Reached only after a successful write, so failed entries get no
                            // recorded hash.
                            FileHash.save(new File(targetLocation + name));
                        }
                    } catch (Exception ex) {
                        Logger.error("Error while Extracting the web files" + ex.getMessage());
                        unzipped = false;
                    }
                }
                zip.close();

                // Looked up at the root of baseDir, which is the same place validateFile reads it
                // from.
                File md5Origin = new File(baseDir, "manifest.js");
                Logger.log("MD5 Checksum readText "+md5Origin);

                if(canCheckMD5) {

                    // Under canCheckMD5 a missing manifest counts as a failure, even though
                    // validateFile on its own returns true when there is no manifest.
                    boolean result = md5Origin.exists() && validateFile(baseDir);
                    Logger.log("MD5 result "+result);

                    if (!result) {
                        Logger.log("MD5 invalid "+md5Origin);
                        String errorMsg;
                        if (!md5Origin.exists()) {
                            errorMsg = "MD5 Checksum File is not available.";
                        } else {
                            errorMsg = "MD5 Checksum value is not valid.";
                        }
                        // Caught by the handlers below, which turn it into a false result instead
                        // of letting it reach the caller.
                        throw new RPCRepositoryException(errorMsg, -1);
                    }
                    else {
                        Logger.log("MD5 Checksum value is valid.");
                    }
                }

            } catch (IOException ioe) {
                Logger.error("Error while unzip the web files" + ioe.getMessage());
                unzipped = false;
            } finally {
                zip.close();
            }
        } catch (Exception ex) {
            Logger.error("Error while unzip" + ex.getMessage());
            unzipped = false;
        }
        return unzipped;
    }

    /**
     *
     * @param files files to zip
     * @param zipFileName target zip file name
     */
    public void zip(File[] files, String zipFileName) {
        // Entries are flat: each one is named after the last "/" of the absolute path. Two files
        // with the same name therefore collide, ZipOutputStream rejects the duplicate, the error
        // is only logged, and the archive is left incomplete.
        BufferedInputStream origin = null;
        FileOutputStream dest = null;
        ZipOutputStream out = null;
        try {
            dest = new FileOutputStream(zipFileName);
            out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            byte data[] = new byte[BUFFER];

            for (int i = 0; i < files.length; i++) {
                Logger.log( "Adding: " + files[i]);
                FileInputStream fi = new FileInputStream(files[i]);
                origin = new BufferedInputStream(fi, BUFFER);

                ZipEntry entry = new ZipEntry(files[i].getAbsolutePath().substring(files[i].getAbsolutePath().lastIndexOf("/")+1));
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                // Closed per file; the finally block closes the last origin again when the loop
                // fails partway.
                origin.close();
            }

            // Closing writes the zip's central directory; the finally block repeats the close on
            // the error path.
            out.close();
        } catch (Exception e) {
            Logger.error( "Error while zip : ", e);
        } finally {
            FileUtils.closeStream(origin);
            FileUtils.closeStream(out);
            FileUtils.closeStream(dest);
        }
    }


    /**
     *
     * @param zipFile delete the zipfile
     */
    public void deleteZip(String zipFile){
        // The result of delete is ignored, so a file that could not be deleted goes unreported.
        File deleteTempZipFile = new File(zipFile);
        if (deleteTempZipFile.exists())
            deleteTempZipFile.delete();
    }

    /**
     * handles the files or directories
     * @param zipfile zipfile
     * @param entry entry to be extracted
     * @param outputDir target destination to extract
     * @throws IOException
     */
    private void unzipEntry(ZipFile zipfile, ZipEntry entry, String outputDir)
            throws IOException {

        // Uses the two-argument File constructor, so outputDir does not need a trailing separator,
        // unlike baseDir in unZip.
        if (!isInsideDirectory(new File(outputDir), new File(outputDir, entry.getName()))) {
            throw new IOException("Entry is outside of the target dir: " + entry.getName());
        }

        if (entry.isDirectory()) {
            createDir(new File(outputDir, entry.getName()));
            return;
        }

        File outputFile = new File(outputDir, entry.getName());
        if (!outputFile.getParentFile().exists()) {
            createDir(outputFile.getParentFile());
        }

    }

    /**
     * checks whether the target lies within the base directory
     * @param baseDir base directory
     * @param target file or directory to check
     * @return true if target is the base directory or below it
     * @throws IOException
     */
    private static boolean isInsideDirectory(File baseDir, File target) throws IOException {
        // Canonical paths resolve ".." and symbolic links before the comparison.
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The separator suffix stops "/a/repo2/x" from matching the base "/a/repo", while the base
        // directory itself still matches through equals.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    /**
     * creates directory in target location
     * @param dir directory to be created
     */
    private void createDir(File dir) {
        // A directory that cannot be created is only logged and never thrown, so callers find out
        // later when a write fails.
        if (dir.exists() || dir.mkdirs()) return;
        Logger.error("Can not create dir " + dir);
    }

    /**
     * function reads manifest.js from root folder of web content
     * @param file manifest.js file
     * @return json array
     */
    private JSONArray readManifest(File file){
        // Lines are joined with no separator, and the whole file must parse as one JSON array. Any
        // read or parse error returns null, which validateFile treats as a failure.
        JSONArray root= new JSONArray();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            StringBuilder builder=new StringBuilder("");
            String read;
            while((read = bufferedReader.readLine()) != null){builder.append(read);}
            bufferedReader.close();
            String jsontext = new String(builder);
            root = new JSONArray(jsontext);
            Logger.log("ZipManager : Manifest : "+jsontext);
        } catch (Exception e) {
            Logger.error("Error : ", e);
            return null;
        } finally {
            FileUtils.closeStream(bufferedReader);
        }
        return root;
    }

    /**
     * function to validate file after save
     * @param targetLocation download location
     * @return boolean true / false
     */
    public boolean validateFile(String targetLocation) {
        // Returns true when there is no manifest. Otherwise each element must be an object with
        // name, size and md5 keys; a missing key throws a JSONException, which the catch turns
        // into false.
        boolean result = true;
        try {
            File manifestFile=new File(targetLocation+File.separator+"manifest.js");
            if(manifestFile.exists()) {
                JSONArray manifest = readManifest(manifestFile);
                if (manifest == null) throw new IOException("Manifest could not be read: " + manifestFile);
                JSONObject o;
                for (int i = 0; i < manifest.length(); i++) {
                    o = manifest.getJSONObject(i);
                    if (o != null) {
                        // name is appended without a separator, so it must be relative and
                        // targetLocation must end with one. The manifest file path above, by
                        // contrast, inserts File.separator itself.
                        String path = targetLocation + o.getString("name");
                        long size = o.getLong("size");
                        String md5 = o.getString("md5");
                        File f = new File(path);
                        // Size is always compared, but the hash is compared only when md5 is
                        // non-empty. For example, size 1024 against a 1000-byte file fails. The
                        // loop keeps going after a failure, so every entry is logged.
                        if (!f.exists() || (f.exists() && (f.length() != size)) || (!TextUtils.isEmpty(md5) && !checkMD5(md5, f))) {
                            result = false;
                        }
                        Logger.log("ZipManager : Validate size : " + f.length() +" - "+result+ f.getPath());
                    }
                }
            }
        } catch (Exception e) {
            result = false;
            Logger.error("Error " , e);
        }
        return result;
    }

    /**
     * Validates a given MD5 against a file
     *
     * @param md5        the MD5 to validate
     * @param updateFile the file we need to validate it against
     * @return true if MD5 is valid
     */
    public boolean checkMD5(String md5, File updateFile) {
        // Empty md5 or a null file yields false without reading anything.
        boolean result = false;
        if (TextUtils.isEmpty(md5) || updateFile == null) {
            Logger.log("ZipManager : MD5 string empty or updateFile null");
            result =  false;
        } else {
            String calculatedDigest = calculateMD5(updateFile);
            if (calculatedDigest == null) {
                Logger.log("ZipManager : calculatedDigest null");
                result =  false;
            } else {
                Logger.log("ZipManager : Calculated digest: " + calculatedDigest);
                Logger.log("ZipManager : Provided digest: " + md5);
                // Case-insensitive, so an uppercase hex digest in the manifest still matches. A
                // "break" result from calculateMD5 never equals a 32-character hex digest.
                result = calculatedDigest.equalsIgnoreCase(md5);
            }
        }
        return result;
    }

    /**
     * Calculates the MD5 of a file
     *
     * @param updateFile
     * @return Hex String of the MD5. "break" if the digest or the file is not available
     */
    public String calculateMD5(File updateFile)
    {
        // Returns "break" when MD5 is unavailable or the file cannot be opened. A read error after
        // opening throws a RuntimeException instead.
        MessageDigest digest = null;
        String output = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Logger.error(e);
            output = "break";
        }
        if(output == null) {
            InputStream is = null;
            try {
                is = new FileInputStream(updateFile);
            } catch (FileNotFoundException e) {
                Logger.error(e.getMessage());
                output = "break";
            }
            if(output == null) {

                byte[] buffer = new byte[8192];
                int read = 0;
                try {
                    // FileInputStream.read returns 0 only for an empty buffer, so this loop stops
                    // at end of file (-1).
                    while ((read = is.read(buffer)) > 0) {
                        digest.update(buffer, 0, read);
                    }
                    byte[] md5sum = digest.digest();
                    BigInteger bigInt = new BigInteger(1, md5sum);
                    output = bigInt.toString(16);

                    // create full hex string
                    output = String.format("%32s", output).replace(' ', '0');

                } catch (IOException e) {
                    throw new RuntimeException("Unable to process file for MD5", e);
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

    /**
     * srcFolder must be an existing directory, because File.list returns null otherwise. Entry
     * names include the folder's own name: "/s/web" holding "a.txt" and "img/b.png" yields
     * "web/a.txt" and "web/img/b.png". Empty subdirectories produce no entries.
     */
    public void zipFolder(String srcFolder, String destZipFile) throws IOException {
        FileOutputStream fileWriter = new FileOutputStream(destZipFile);
        ZipOutputStream zip = new ZipOutputStream(fileWriter);
        try {
            addFolderToZip("", srcFolder, zip);

            // The finally block closes both streams again, which covers the case where
            // addFolderToZip throws before this point.
            zip.flush();
            zip.close();
        } finally {
            FileUtils.closeStream(zip);
            FileUtils.closeStream(fileWriter);
        }
    }

    private void addFolderToZip(String path, String srcFolder, ZipOutputStream zip) throws IOException {
        File folder = new File(srcFolder);

        // Each child is passed on with the prefix that already includes this folder's name, so
        // recursion through addFileToZip extends the prefix one level per directory.
        for (String fileName : folder.list()) {

            if (path.equals("")) {
                addFileToZip(folder.getName(), srcFolder + "/" + fileName, zip);
            } else {
                addFileToZip(path + "/" + folder.getName(), srcFolder + "/" + fileName, zip);
            }
        }
    }

    private void addFileToZip(String path, String srcFile, ZipOutputStream zip) throws IOException {

        File folder = new File(srcFile);
        if (folder.isDirectory()) {
            Logger.log( "GOING TO SUB FOLDER " + folder);
            addFolderToZip(path, srcFile, zip);
        } else {
            Logger.log( "CREATING ZIP FILE");

            byte[] buf = new byte[1024];
            int len;
            FileInputStream in = new FileInputStream(srcFile);
            try {
                // putNextEntry closes the previous entry itself, so no explicit closeEntry is
                // needed between files.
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
