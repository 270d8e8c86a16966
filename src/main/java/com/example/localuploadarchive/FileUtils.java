/*
 * Restores the app's backups. The private unZipArchiveFile unpacks the downloaded archive into a
 * scratch folder under the cache dir, then unpacks each inner zip named in a name-to-folder map
 * into its folder, and answers the callback with 200 or 500. The two public overloads only build
 * that map: one for the data dir and external folder, one from a config's archivePath.
 * RestoreListener carries the first error across every unzip call and logs progress only after the
 * outer unpack.
 */
package com.example.localuploadarchive;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileUtils {
    /**
     * The whole file as UTF-8 text, or null when it can't be read.
     */
    public static String readTxt(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isFileExists(String path) {
        return path != null && isFileExists(new File(path));
    }

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static boolean delete(String path) {
        File file = new File(path);
        // listFiles gives null for a plain file or a path that doesn't exist, which ends the
        // recursion; children go first because File.delete can't remove a folder that still holds
        // anything.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child.getAbsolutePath());
            }
        }
        // False when the path didn't exist or something inside was left behind.
        return file.delete();
    }

    /**
     * Names left out of the backup of the app's data dir, at every depth.
     */
    public static List<String> getInternalIgnorelist() {
        return Arrays.asList("cache", "code_cache");
    }

    /**
     * Names left out of the backup of the app's external folder, at every depth.
     */
    public static List<String> getIgnoreList() {
        return Arrays.asList("cache");
    }

    /**
     * Restores a backup of the app's own data made by ArchvieUpload: the data dir and the external
     * folder are unpacked over the ones in place.
     */
    public static void unZipArchiveFile(Context context, String downloadPath, ResultCallback callback) {
        Map<String, String> targets = new LinkedHashMap<>();
        // Entries in this inner zip begin with the data dir's own name, so it is unpacked into the
        // data dir's parent; the key must match the inner zip name the backup writes.
        targets.put(context.getPackageName() + "_data.zip", context.getDataDir().getParent());
        // The parent of the external cache dir is the app's external folder, and that folder's
        // parent receives the entries.
        targets.put(context.getPackageName() + "_external_data.zip", context.getExternalCacheDir().getParentFile().getParent());
        unZipArchiveFile(context, downloadPath, targets, callback);
    }

    /**
     * Restores each path of the config's archivePath from the backup at its downloadPath; a path
     * the backup doesn't hold is left as it is.
     */
    public static void unZipArchiveFile(Context context, LocalArchiveConfigBean config, ResultCallback callback) {
        Map<String, String> targets = new LinkedHashMap<>();
        for (String path : config.getArchivePath().split("\\|")) {
            // Slashes become # so a whole absolute path fits in one zip name: /a/b gives
            // pkg_#a#b.zip, unpacked into /a because its entries begin with b/. A path listed
            // twice keeps one map entry.
            targets.put(context.getPackageName() + "_" + path.replace("/", "#") + ".zip", new File(path).getParent());
        }
        unZipArchiveFile(context, config.getDownloadPath(), targets, callback);
    }

    /**
     * Unpacks the archive into a temporary folder, then each inner zip named in targets into its
     * folder there, with progress over all of them. The callback gets 200 once all is done, or 500
     * and the error's message.
     */
    private static void unZipArchiveFile(Context context, String downloadPath, Map<String, String> targets, ResultCallback callback) {
        // Emptied first so files left by an earlier run aren't taken for this archive's inner
        // zips.
        String tempPath = new File(context.getCacheDir(), "localarchive_use").getAbsolutePath();
        delete(tempPath);
        try {
            RestoreListener listener = new RestoreListener();
            // Failures here go to listener.error instead of being thrown; the loop below then
            // unpacks nothing and 500 is reported.
            ArchiveZipUtils.unZip(downloadPath, tempPath, listener);
            long total = 0;
            for (String name : targets.keySet()) {
                // The summed size of all inner zips is the 100% mark. An inner zip the archive
                // lacks counts 0, since getZipSize gives 0 for a missing file.
                total += ArchiveZipUtils.getZipSize(tempPath + File.separator + name);
            }
            listener.reportProgress = true;
            long count = 0;
            for (Map.Entry<String, String> target : targets.entrySet()) {
                String innerZip = tempPath + File.separator + target.getKey();
                if (listener.error == null && isFileExists(innerZip)) {
                    // count is the bytes done so far. With inner zips of 30 and 70 bytes, the
                    // second starts at 30 of 100, so at 30%.
                    ArchiveZipUtils.unArchiveZip(innerZip, target.getValue(), total, count, listener);
                    count += ArchiveZipUtils.getZipSize(innerZip);
                }
            }
            if (listener.error == null) {
                callback.onResult(downloadPath, 200);
            } else {
                callback.onResult(listener.error, 500);
            }
        } finally {
            delete(tempPath);
        }
    }

    private static class RestoreListener implements UnzipProgressListener {
        boolean reportProgress = false;
        String error;

        @Override
        public void onProgress(int progress) {
            if (reportProgress) {
                Log.i("usearchive", "progress " + progress);
            }
        }

        @Override
        public void onDone() {
        }

        @Override
        public void onError(String message) {
            // Only the first message is kept. String.valueOf turns a null message into "null", so
            // even a null message marks the restore as failed.
            if (error == null) {
                error = String.valueOf(message);
            }
        }
    }
}
