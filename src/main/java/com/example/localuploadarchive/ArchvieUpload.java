/*
 * Packs an app's save data into a shared external folder when a request file is present, showing a
 * blocking dialog while it works. All the work runs in the constructor, which first secures
 * storage access; on Android 11 and later that can mean sending the user to the all-files settings
 * screen and giving up for this launch. A request whose JSON has no archive path triggers a full
 * backup of the internal data directory and the external app directory, while a request with an
 * archive path zips each listed path instead. In both cases the parts are bundled into one
 * archive, a config file records the package name and archive size, and the temporary zips are
 * deleted.
 */
package com.example.localuploadarchive;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class ArchvieUpload {
    private Activity activity;
    private Dialog dialog = null;
    /**
     * Shared folder holding per-package files such as <pkg>_upload.txt, <pkg>_archive.zip and
     * <pkg>_config.txt.
     */
    public static String appArchivePath_local = "/storage/emulated/0/7723/localarchive/";
    /**
     * Permission codes passed to PermissionUtils; all of them must be granted on Android 7 to 10.
     */
    private int[] permissions = {1, 7};
    /**
     * Holds the result of the last check made in checkStoragePermission.
     */
    private boolean checkSelfPermission = false;
    /**
     * Set only by initDialog and used for copySuccess once a copy finishes.
     */
    private DialogTipView dialogTipView;

    public ArchvieUpload(Activity activity) {
        this.activity = activity;
        boolean hasPermission = false;
        // Below Android 7 storage access is assumed; Android 7 to 10 use runtime permissions;
        // later versions need all-files access.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            hasPermission = true;
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            hasPermission = checkStoragePermission();
        } else {
            if (!Environment.isExternalStorageManager()) {
                try {
                    // Tries the per-app settings page first; the catch falls back to the general
                    // all-files list when that page cannot be opened.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("package:" + ApplicationInit.myApplication.getPackageName()));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
                // Records that the user was sent to settings; this launch then ends with
                // hasPermission still false.
                ApplicationInit.openSetting = true;
            } else {
                hasPermission = true;
            }
        }
        if (hasPermission) {
            // The request file is the trigger; without it nothing is copied.
            File uploadTxt = new File(ArchvieUpload.appArchivePath_local + activity.getPackageName() + "_upload.txt");
            if (uploadTxt.exists()) {
                // hasConfig is set and the dialog opened before the request is parsed.
                ApplicationInit.hasConfig = true;
                initDialog();
                String localArchivePath = null;
                Gson gson = new Gson();
                final LocalArchiveConfigBean localArchiveConfigBean;
                try {
                    localArchiveConfigBean = gson.fromJson(FileUtils.readTxt(uploadTxt.getAbsolutePath()), LocalArchiveConfigBean.class);
                } catch (JsonSyntaxException e) {
                    // A malformed or partly written request is left for the next start.
                    e.printStackTrace();
                    return;
                }
                // An empty request, or one without archivePath, selects the full backup of the
                // app's own data directories.
                if (localArchiveConfigBean == null || TextUtils.isEmpty(localArchiveConfigBean.getArchivePath())) {

                    File appDataDir = null;
                    // The parent of the external cache dir is the app's external data root, which
                    // is zipped whole apart from the names in FileUtils.getIgnoreList.
                    String externalDirPath = activity.getExternalCacheDir().getParent();
                    // getDataDir exists only from Android 7, so below that appDataDir stays null
                    // and the toast path is taken.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        appDataDir = activity.getDataDir();
                    }
                    File externalDir = new File(externalDirPath);
                    if (null == appDataDir || !appDataDir.exists() || !appDataDir.isDirectory()) {
                        Toast.makeText(activity, "没有找到存档文件", Toast.LENGTH_LONG).show();
                        return;
                    }
                    String appDataPath = appArchivePath_local + activity.getPackageName() + "_data.zip";
                    String appDataExternalPath = appArchivePath_local + activity.getPackageName() + "_external_data.zip";
                    String appArchivePath = appArchivePath_local + activity.getPackageName() + "_archive.zip";
                    File appDataZip = new File(appDataPath);
                    File appDataExternalZip = new File(appDataExternalPath);
                    // Old outputs with the same names are removed first, so the files below all
                    // come from this run.
                    File file = new File(appArchivePath);
                    if (appDataZip.exists()) {
                        appDataZip.delete();
                    }
                    if (appDataExternalZip.exists()) {
                        appDataExternalZip.delete();
                    }
                    if (file.exists()) {
                        file.delete();
                    }
                    try {
                        // A false from the zipper is turned into an IOException, so both kinds of
                        // failure share the cleanup below.
                        if (!ArchiveZipUtils.zipFile(appDataDir, new File(appDataPath), FileUtils.getInternalIgnorelist(), "")) {
                            throw new IOException("zip failed: " + appDataPath);
                        }
                        List<String> zipFiles = new ArrayList<>();
                        zipFiles.add(appDataPath);
                        // The external part is optional; only zips actually produced are bundled.
                        if (FileUtils.isFileExists(externalDir)) {
                            if (!ArchiveZipUtils.zipFile(externalDir, new File(appDataExternalPath), FileUtils.getIgnoreList(), "")) {
                                throw new IOException("zip failed: " + appDataExternalPath);
                            }
                            zipFiles.add(appDataExternalPath);
                        }
                        // Bundles the one or two part zips into <pkg>_archive.zip.
                        ZipUtils.zipFiles(zipFiles, appArchivePath);
                        File appArchiveConfigFile = new File(ArchvieUpload.appArchivePath_local + activity.getPackageName() + "_config.txt");
                        if (appArchiveConfigFile.exists()) {
                            appArchiveConfigFile.delete();
                        }
                        try {
                            appArchiveConfigFile.createNewFile();
                            // Append mode writes into the file that was just recreated above, so
                            // the file holds only this JSON.
                            try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(ArchvieUpload.appArchivePath_local + activity.getPackageName() + "_config.txt", true), "utf-8")) {
                                LocalArchiveConfigBean archiveConfigBean = new LocalArchiveConfigBean();
                                archiveConfigBean.setPkgName(activity.getPackageName());
                                File archiveFile = new File(appArchivePath);
                                // The size is read after bundling, so it is the final archive's
                                // length in bytes.
                                archiveConfigBean.setSize(archiveFile.length());
                                osw.write(gson.toJson(archiveConfigBean));
                            }
                        } catch (IOException e) {
                            // A failure to write the config is only printed; the request is still
                            // removed and success is shown.
                            e.printStackTrace();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // On failure the partial archive is removed and the method returns,
                        // leaving the request file for the next start.
                        FileUtils.delete(appArchivePath);
                        return;
                    } finally {
                        // The part zips are deleted on success and on failure alike, so only the
                        // bundled archive remains.
                        FileUtils.delete(appDataPath);
                        FileUtils.delete(appDataExternalPath);

                    }
                    // Deleting the request marks it done, so the next start does not repeat the
                    // backup.
                    uploadTxt.delete();
                    dialogTipView.copySuccess();
                } else {
                    // Only this branch sets localArchivePath, which the block below splits.
                    localArchivePath = localArchiveConfigBean.getArchivePath();
                }
                // This condition is the exact complement of the one above, so exactly one of the
                // two copies runs.
                if (localArchiveConfigBean != null && !TextUtils.isEmpty(localArchiveConfigBean.getArchivePath())) {
                    String appArchivePath = appArchivePath_local + activity.getPackageName() + "_archive.zip";
                    File file = new File(appArchivePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    // archivePath holds several paths joined by |, for example /a/b|/c.
                    String[] split = localArchivePath.split("\\|");
                    List<String> zipFiles = new ArrayList<>();
                    for (int i = 0; i < split.length; i++) {
                        // Each path gets its own temp zip named from the path with / turned into
                        // #, so /c/save becomes <pkg>_#c#save.zip.
                        File tempFile = new File(appArchivePath_local + activity.getPackageName() + "_" + split[i].replace("/", "#") + ".zip");
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                        // Paths that do not exist are skipped silently; a zip that fails is
                        // deleted and left out of the bundle.
                        if (FileUtils.isFileExists(new File(split[i]))) {
                            try {
                                if (ArchiveZipUtils.zipFile(new File(split[i]), tempFile, new ArrayList<String>(), "")) {
                                    zipFiles.add(tempFile.getAbsolutePath());
                                } else {
                                    tempFile.delete();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    try {
                        // Bundles only the part zips that succeeded.
                        ZipUtils.zipFiles(zipFiles, appArchivePath);
                        File appArchiveConfigFile = new File(ArchvieUpload.appArchivePath_local + activity.getPackageName() + "_config.txt");
                        if (appArchiveConfigFile.exists()) {
                            appArchiveConfigFile.delete();
                        }
                        appArchiveConfigFile.createNewFile();
                        try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(ArchvieUpload.appArchivePath_local + activity.getPackageName() + "_config.txt", true), "utf-8")) {
                            LocalArchiveConfigBean archiveConfigBean = new LocalArchiveConfigBean();
                            archiveConfigBean.setPkgName(activity.getPackageName());
                            File archiveFile = new File(appArchivePath);
                            archiveConfigBean.setSize(archiveFile.length());
                            osw.write(gson.toJson(archiveConfigBean));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // The part zips are removed whether bundling succeeded or not.
                        for (String s : zipFiles) {
                            FileUtils.delete(s);
                        }
                    }
                    // Unlike the full backup, this branch deletes the request even when bundling
                    // threw.
                    uploadTxt.delete();
                    dialogTipView.copySuccess();
                }
            }
        }

    }

    /**
     * Stops at the first missing permission; if any is missing it asks for all of them with no-op
     * callbacks and returns false, so this launch copies nothing whatever the user answers.
     */
    private boolean checkStoragePermission() {
        for (int permissionsCode : permissions) {
            checkSelfPermission = PermissionUtils.checkSelfPermission(activity, permissionsCode);
            if (!checkSelfPermission) break;
        }
        if (!checkSelfPermission) {
            PermissionUtils.requestMultiPermissions(activity, permissions,
                    new PermissionUtils.PermissionGrant() {
                        @Override
                        public void onPermissionSuccessed(int requestCode) {

                        }

                        @Override
                        public void onPermissionFailed(int requestCode) {

                        }
                    }, true);
            return false;
        }
        return true;
    }


    public void initDialog() {
        // The dialog is built once per instance; a second call does nothing.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(activity).create();

            // A transparent background means only DialogTipView's own drawing shows.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
            // Sets the window to 300 dp square, converted to pixels, after the first show.
            dialog.getWindow().setLayout(ScreenUtil.dip2px(300), ScreenUtil.dip2px(300));

            Window window = dialog.getWindow();
            // Clearing these flags lets the dialog take focus and the input method; the soft input
            // mode asks for the keyboard to show, with the window resizing around it.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            dialogTipView = new DialogTipView(activity);
            dialog.setContentView(dialogTipView);
            // The dialog is not cancellable, so back presses and outside touches cannot dismiss it
            // during the copy.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

}
