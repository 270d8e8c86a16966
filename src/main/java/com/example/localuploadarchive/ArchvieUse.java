/*
 * Restores an app's save data at process start when a <pkg>_use.txt request sits in the shared
 * folder. Storage access is only checked, never requested, so without it nothing happens. The
 * request's JSON picks the restore path. With an archive path, the config bean goes to
 * FileUtils.unZipArchiveFile and the request is deleted only on result code 200. Otherwise the
 * download path is used and the request is deleted on any result.
 */
package com.example.localuploadarchive;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;

public class ArchvieUse {
    private Context context;
    public static String appArchivePath_local = "/storage/emulated/0/7723/localarchive/";
    /**
     * Same permission codes as ArchvieUpload; here they are only checked.
     */
    private int[] permissions = {1, 7};
    private boolean checkSelfPermission = false;

    public ArchvieUse(Context context) {
        this.context = context;
        boolean hasPermission = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            hasPermission = true;
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            hasPermission = checkStoragePermission();
        } else {
            if (!Environment.isExternalStorageManager()) {
                // Without all-files access on Android 11 and later the restore is skipped, with no
                // prompt.
                hasPermission = false;
            } else {
                hasPermission = true;
            }
        }
        if (hasPermission) {
            File useTxt = new File(appArchivePath_local + context.getPackageName() + "_use.txt");
            if (useTxt.exists()) {
                // Set as soon as a request exists, even if it turns out to be malformed.
                ApplicationInit.hasConfig = true;
                Gson gson = new Gson();
                final LocalArchiveConfigBean localArchiveConfigBean;
                try {
                    localArchiveConfigBean = gson.fromJson(FileUtils.readTxt(useTxt.getAbsolutePath()), LocalArchiveConfigBean.class);
                } catch (JsonSyntaxException e) {
                    // A malformed or partly written request is left for the next start.
                    e.printStackTrace();
                    return;
                }
                if (localArchiveConfigBean != null && !TextUtils.isEmpty(localArchiveConfigBean.getArchivePath())) {
                    FileUtils.unZipArchiveFile(context, localArchiveConfigBean, new ResultCallback() {
                        @Override
                        public void onResult(Object obj, int code) {
                            if (code == 200) {
                                Log.e("usearchive", "200");
                                useTxt.delete();
                            }
                        }
                    });
                } else if (localArchiveConfigBean != null) {
                    FileUtils.unZipArchiveFile(context, localArchiveConfigBean.getDownloadPath(), new ResultCallback() {
                        @Override
                        public void onResult(Object obj, int code) {
                            Log.e("usearchive", "200");
                            useTxt.delete();
                        }
                    });
                }
            }
        }

    }

    /**
     * Returns false at the first code that is not granted.
     */
    private boolean checkStoragePermission() {
        for (int permissionsCode : permissions) {
            checkSelfPermission = PermissionUtils.checkSelfPermission(context, permissionsCode);
            if (!checkSelfPermission) break;
        }
        if (!checkSelfPermission) {
            return false;
        }
        return true;
    }

}
