/*
 * Small file helpers: gzip-compressing a string in memory, deleting a directory tree, finding a
 * file name under one of several extensions, reading a text file into one string, and extracting a
 * zip archive into a destination directory. Extraction starts in unzip, which walks each archive
 * entry and passes it to unZip. unZip first checks through isInsideDirectory that the entry's
 * canonical path stays under the destination, then creates the parent folders, buffers the entry
 * and writes it. Every method except compress and isInsideDirectory is static synchronized, so
 * those calls share one class lock and run one at a time.
 */
package com.samsung.android.sdk.smp.common.util;

import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@SuppressWarnings({"WeakerAccess","unused"})
public class FileIOUtil {
    private static final String TAG = "FileIOUtil";

    // Encodes with the platform default charset. finish and close flush the gzip trailer through
    // the buffered stream into the byte array, so reading the array before them would give
    // truncated data.
    public static byte[] compress(String str) throws IOException {
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(new BufferedOutputStream(arrayOutputStream));

        gzipOutputStream.write(str.getBytes());
        gzipOutputStream.finish();
        gzipOutputStream.close();

        return arrayOutputStream.toByteArray();
    }

    // Deletes a file or directory tree depth-first and returns true only if everything was
    // removed. A missing path counts as success, and null counts as failure.
    public static synchronized boolean deleteFiles(String directoryPath) {
        if (directoryPath == null)
            return false;

        boolean result = true;
        File file = new File(directoryPath);

        if (!file.exists()) {
            return true;
        }

        // listFiles returns null for a plain file or an unreadable directory, so a single file
        // skips the loop and is deleted directly below.
        File[] filesInDirectory = file.listFiles();
        if (filesInDirectory != null) {
            for (File f : filesInDirectory) {
                if (f.isDirectory()) {
                    // The recursive call takes the same class lock again, which Java allows. A
                    // failure is recorded but the loop goes on, so as much as possible is still
                    // removed.
                    if (!deleteFiles(f.getAbsolutePath())) {
                        result = false;
                    }
                } else {
                    if (!f.delete()) {
                        result = false;
                    }
                }
            }
        }

        // The directory itself is deleted last because it must be empty first; if any child
        // survived, this delete fails too.
        return file.delete() && result;
    }

    // Tries each extension in array order and returns the first path that exists. For dir "/a",
    // name "b" and {"png","jpg"} it checks "/a/b.png" and then "/a/b.jpg". It returns null if
    // neither exists.
    public static synchronized String findCertainExtension(String dir, String fileName, String[] extensions) {
        for (String extension : extensions) {
            File file = new File(dir + "/" + fileName + "." + extension);
            if (file.exists()) {
                return dir + "/" + fileName + "." + extension;
            }
        }
        return null;
    }

    private static synchronized String readFile(File file) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(file);
        StringBuilder stringBuilder = new StringBuilder();
        String line;

        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));

            // readLine strips line terminators and nothing is appended between lines, so "a\nb"
            // reads back as "ab".
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } finally {
            // The stream is closed even when reading throws.
            fileInputStream.close();
        }
        return stringBuilder.toString();
    }

    public static synchronized String readFile(String path) throws IOException {
        File file = (path != null) ? new File(path) : null;
        return readFile(file);
    }

    // Extracts the single entry called name into basePath. It returns false when the name is
    // rejected, when directory creation fails or when any exception occurs.
    private static synchronized boolean unZip(ZipFile zipFile, String name, String basePath) {
        InputStream is = null;
        ByteArrayOutputStream os = null;
        FileOutputStream fos = null;

        try {
            // A name such as "../x", whose canonical target leaves basePath, is rejected before
            // anything is created.
            if (!isInsideDirectory(basePath, name)) {
                SmpLog.w(TAG, "unzip fail. invalid entry name:" + name);
                return false;
            }

            // For "img/a.png" pos is 3, so basePath/img is created and then basePath/img/a.png is
            // written. A name without a slash has pos -1 and needs no folder.
            int pos = name.lastIndexOf('/');

            if (pos != -1) {
                String path = name.substring(0, pos);
                File file = new File(basePath + "/" + path);
                if (!file.exists()) {
                    if (!file.mkdirs()) {
                        SmpLog.w(TAG, "unzip fail. cannot make directory:" + basePath + "/" + path);
                        return false;
                    }
                }
            }

            // entries ending with '/' are directories and have no content to write
            if (pos + 1 != name.length()) {
                ZipEntry zipEntry = zipFile.getEntry(name);
                if (zipEntry != null) {
                    is = zipFile.getInputStream(zipEntry);
                    // The whole entry is held in memory before the output file is opened, so the
                    // entry's size bounds memory use.
                    os = new ByteArrayOutputStream();

                    int readLen = 0;
                    byte buf[] = new byte[1024];
                    while ((readLen = is.read(buf)) > 0) {
                        os.write(buf, 0, readLen);
                    }

                    byte[] data = os.toByteArray();
                    fos = new FileOutputStream(basePath + "/" + name);
                    fos.write(data);
                }
            }
        } catch (Exception e) {
            SmpLog.e(TAG, "unzip fail. " + e.toString());
            return false;
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                }
            if (os != null)
                try {
                    os.close();
                } catch (IOException e) {
                }
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                }
        }

        return true;
    }

    // Canonical paths resolve ".." and symbolic links. Adding the separator stops a sibling from
    // matching as a prefix: for base "/d", the target "/d2/f" does not match.
    private static boolean isInsideDirectory(String basePath, String name) throws IOException {
        String base = new File(basePath).getCanonicalPath();
        String target = new File(basePath + "/" + name).getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    // Opens srcPath/zipFileName and extracts its entries, in archive order, into destPath. Any
    // empty parameter fails at once.
    public static synchronized boolean unzip(String srcPath, String zipFileName, String destPath) {
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(zipFileName) || TextUtils.isEmpty(destPath)) {
            SmpLog.e(TAG, "unzip fail. invalid params");
            return false;
        }

        ZipFile zipFile = null;
        try {
            File file = new File(srcPath + "/" + zipFileName);
            zipFile = new ZipFile(file);
            Enumeration<? extends ZipEntry> entryEnum = zipFile.entries();

            while (entryEnum.hasMoreElements()) {
                ZipEntry zipEntry = entryEnum.nextElement();
                String name = zipEntry.getName();

                // Stops at the first failed entry; files already written for earlier entries stay
                // on disk.
                if (!unZip(zipFile, name, destPath)) {
                    return false;
                }
            }
        } catch (Exception e) {
            SmpLog.e(TAG, "unzip fail. " + e.toString());
            return false;
        } finally {
            // The archive is closed on every path, including the early return inside the loop.
            if (zipFile != null)
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
        }

        SmpLog.i(TAG, "unzip success (" + srcPath + "/" + zipFileName + ")");

        return true;
    }
}
