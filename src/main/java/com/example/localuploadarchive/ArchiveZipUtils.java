/*
 * Builds zip archives from a file or directory tree and extracts archives while reporting
 * progress. The public zipFile overloads open the output stream and hand off to private recursive
 * walkers. The walkers write one entry per file and one trailing-slash entry per empty directory,
 * skipping names given either as a single case-insensitive name or as an exact-match list.
 * getZipSize sums uncompressed entry sizes so that unZip can turn bytes written into a percentage;
 * unArchiveZip takes that total and a starting byte count from the caller instead. Both extractors
 * report through UnzipProgressListener and skip file entries that would resolve outside the
 * destination.
 */
package com.example.localuploadarchive;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ArchiveZipUtils {
    /**
     * 压缩文件
     *
     * @param srcFile 压缩源文件或目录
     * @param dstFile 目的地压缩路径
     * @return 压缩成功返回true，压缩失败返回false
     */
    public static boolean zipFile(File srcFile, File dstFile, String ignoreFile, String comment) throws IOException {
        // A null source or target returns false before anything is created; otherwise the stream
        // is closed in finally even when the walk throws, and any IOException reaches the caller.
        if (srcFile == null || dstFile == null) return false;
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(dstFile));
            // Starts with an empty prefix, so the top entry is named after srcFile itself.
            return zipFile(srcFile, "", zos, ignoreFile, comment);
        } finally {
            if (zos != null) {
                zos.close();
            }
        }
    }

    /**
     * 压缩文件
     *
     * @param srcFile 压缩源文件或目录
     * @param dstFile 目的地压缩路径
     * @return 压缩成功返回true，压缩失败返回false
     */
    public static boolean zipFile(File srcFile, File dstFile, List<String> ignoreFile, String comment) throws IOException {
        // Unlike the single-name overload, this one creates the target first and catches
        // exceptions from the walk, printing them and returning false; only errors from creating
        // the file or closing the stream propagate.
        if (srcFile == null || dstFile == null) return false;
        if (!dstFile.exists()) {
            dstFile.createNewFile();
        }
        ZipOutputStream zos = null;
        try {
            try {
                zos = new ZipOutputStream(new FileOutputStream(dstFile));
                return zipFile(srcFile, "", zos, ignoreFile, comment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (zos != null) {
                zos.close();
            }
        }
        return false;
    }

    private static boolean zipFile(File srcFile, String rootPath, ZipOutputStream zos, String ignoreFile, String comment) throws IOException {
        // Builds the entry path: a blank prefix yields just the name, otherwise prefix, separator
        // and name, so a.txt under /data/app/files, zipped from /data/app, is stored as
        // app/files/a.txt.
        rootPath = rootPath + (StringUtils.isSpace(rootPath) ? "" : File.separator) + srcFile.getName();
        if (srcFile.isDirectory()) {
            File[] fileList = srcFile.listFiles();
            // A null listing, as for an unreadable directory, is handled like an empty one and
            // still gets a directory entry.
            if (fileList != null && fileList.length > 0) {
                for (File file : fileList) {
                    // Matches by name, ignoring case, at any depth; after the first hit the name
                    // is cleared, so later siblings and their subtrees are walked without it.
                    if (file.getName().equalsIgnoreCase(ignoreFile)) {
                        ignoreFile = "";
                        continue;
                    }
                    // A false from any child stops the walk and is passed up unchanged.
                    if (!zipFile(file, rootPath, zos, ignoreFile, comment)) {
                        return false;
                    }
                }
            } else {
                // The trailing slash marks a directory entry, which keeps empty folders in the
                // archive.
                ZipEntry entry = new ZipEntry(rootPath + "/");
                entry.setComment(comment);
                zos.putNextEntry(entry);
                zos.closeEntry();
            }
        } else {
            BufferedInputStream is = null;
            try {
                is = new BufferedInputStream(new FileInputStream(srcFile));
                ZipEntry entry = new ZipEntry(rootPath);
                entry.setComment(comment);
                zos.putNextEntry(entry);
                // Copies the file in 8192-byte chunks into the entry that was just opened.
                byte buffer[] = new byte[8192];
                int len;
                while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                    zos.write(buffer, 0, len);
                }
                zos.closeEntry();
            } finally {
                // Only the input file is closed here; the zip stream belongs to the public caller.
                if (is != null) {
                    is.close();
                }
            }
        }
        return true;
    }

    private static boolean zipFile(File srcFile, String rootPath, ZipOutputStream zos, List<String> ignoreFile, String comment) throws IOException {
        // Same path building as the single-name walker.
        rootPath = rootPath + (StringUtils.isSpace(rootPath) ? "" : File.separator) + srcFile.getName();
        if (srcFile.isDirectory()) {
            File[] fileList = srcFile.listFiles();
            if (fileList != null && fileList.length > 0) {
                for (File file : fileList) {
                    // Uses List.contains, so matching is exact and case-sensitive, applies at
                    // every depth, and the list is never changed.
                    if (ignoreFile.contains(file.getName())) {
                        continue;
                    }
                    if (!zipFile(file, rootPath, zos, ignoreFile, comment)) {
                        return false;
                    }
                }
            } else {
                ZipEntry entry = new ZipEntry(rootPath + "/");
                entry.setComment(comment);
                zos.putNextEntry(entry);
                zos.closeEntry();
            }
        } else {
            BufferedInputStream is = null;
            try {
                is = new BufferedInputStream(new FileInputStream(srcFile));
                ZipEntry entry = new ZipEntry(rootPath);
                entry.setComment(comment);
                zos.putNextEntry(entry);
                byte buffer[] = new byte[8192];
                int len;
                while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                    zos.write(buffer, 0, len);
                }
                zos.closeEntry();
            } finally {
                if (is != null) {
                    is.close();
                }
            }
        }
        return true;
    }

    /**
     * 获取压缩包内所有文件解压后的总大小
     *
     * @param filePath 文件路径
     * @return 总大小，读取失败返回0
     */
    public static long getZipSize(String filePath) {
        // Adds the uncompressed size of every entry, so entries of 1000 and 3000 bytes give 4000;
        // any IOException, including a missing file, yields 0.
        long length = 0;
        try {
            ZipFile f = new ZipFile(filePath);
            Enumeration <? extends ZipEntry> en = f.entries();
            while (en.hasMoreElements()) {
                ZipEntry zipEn = en.nextElement();
                length += zipEn.getSize();
            }
            f.close();
        } catch (IOException e) {
            length = 0;
        }
        return length;
    }

    /**
     * Extracts filePath into desPath and reports percent complete from bytes written against
     * getZipSize; it ends in onDone or onError, and a failure while closing in finally adds
     * another onError.
     */
    public static void unZip(String filePath, String desPath, UnzipProgressListener iProgress) {
        if (!FileUtils.isFileExists(filePath)) {
            iProgress.onError("zip不存在 " + filePath);
            return;
        }
        // If this total is 0, the percentage division below throws ArithmeticException on the
        // first chunk, and that exception lands in onError.
        long zipLength = getZipSize(filePath);
        ZipInputStream zipInputStream = null;
        FileOutputStream out = null;
        try {
            //获得ZipInputStream对象
            zipInputStream = new ZipInputStream(new FileInputStream(filePath));
            // A stream that reports nothing available is treated as a broken archive before any
            // entry is read.
            if (zipInputStream.available() == 0) {
                iProgress.onError("zip错误");
                return;
            }
            long count = 0;
            //定义ZipEntry对象
            ZipEntry zipEntry;
            String szName = "";
            //循环读取文件
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                szName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    //获取部件的文件夹名
                    szName = szName.substring(0, szName.length() - 1);
                    String currentParentFile = desPath + File.separator + szName;
                    File folder = new File(currentParentFile);
                    folder.mkdirs();
                } else {
                    File file = new File(desPath + "/" + szName);
                    // 跳过会写到输出目录之外的条目
                    if (!file.getCanonicalPath().startsWith(new File(desPath).getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    if (!file.exists()) {
                        // Parent folders are created here because file entries may arrive without
                        // matching directory entries.
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    //获取文件的输出流
                    out = new FileOutputStream(file);
                    int len;
                    byte[] buffer = new byte[2048];
                    //读取（字节）字节到缓冲区
                    while ((len = zipInputStream.read(buffer)) != -1) {
                        count += len;
                        // After 512000 of 2048000 bytes, progress is 25; the product is computed
                        // in long before the cast to int.
                        int progress = (int) (count * 100 / zipLength);
                        iProgress.onProgress(progress);
                        //从缓冲区（0）位置写入（字节）字节
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                    out.close();
                }
            }
            iProgress.onDone();
        } catch (Exception e) {
            iProgress.onError(e.getMessage());
        } finally {
            try {
                if (out != null) out.close();
                if (zipInputStream != null) zipInputStream.close();
            } catch (IOException e) {
                iProgress.onError(e.getMessage());
            }
        }
    }

    /**
     * Same extraction as unZip, but the caller supplies zipLength and a starting count so progress
     * can span several archives. For parts of 300 and 700 bytes, calling this for the second part
     * with total 1000 and count 300 starts at 30. The count is a local copy and the advanced value
     * is not returned.
     */
    public static void unArchiveZip(String filePath, String desPath, long zipLength, long count, UnzipProgressListener iProgress) {
        if (!FileUtils.isFileExists(filePath)) {
            iProgress.onError("zip不存在 " + filePath);
            return;
        }
        ZipInputStream zipInputStream = null;
        FileOutputStream out = null;
        try {
            //获得ZipInputStream对象
            zipInputStream = new ZipInputStream(new FileInputStream(filePath));
            if (zipInputStream.available() == 0) {
                iProgress.onError("zip错误");
                return;
            }
            //定义ZipEntry对象
            ZipEntry zipEntry;
            String szName = "";
            //循环读取文件
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                szName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    //获取部件的文件夹名
                    szName = szName.substring(0, szName.length() - 1);
                    String currentParentFile = desPath + File.separator + szName;
                    File folder = new File(currentParentFile);
                    folder.mkdirs();
                } else {
                    File file = new File(desPath + "/" + szName);
                    // 跳过会写到输出目录之外的条目
                    if (!file.getCanonicalPath().startsWith(new File(desPath).getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    //获取文件的输出流
                    out = new FileOutputStream(file);
                    int len;
                    byte[] buffer = new byte[2048];
                    //读取（字节）字节到缓冲区
                    while ((len = zipInputStream.read(buffer)) != -1) {
                        count += len;
                        // With zipLength 0 this division throws, and the error goes to onError.
                        int progress = (int) (count * 100 / zipLength);
                        iProgress.onProgress(progress);
                        //从缓冲区（0）位置写入（字节）字节
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                    out.close();
                }
            }
            iProgress.onDone();
        } catch (Exception e) {
            iProgress.onError(e.getMessage());
        } finally {
            try {
                if (out != null) out.close();
                if (zipInputStream != null) zipInputStream.close();
            } catch (IOException e) {
                iProgress.onError(e.getMessage());
            }
        }
    }
}
