/*
 * Drives the backup under Robolectric. Each test drops a request file named after the package into
 * the request folder and starts an activity; by the time setup returns, the backup has run. The
 * tests check the archive of inner zips, the config file, which files stay in the folder, and the
 * dialog. Other tests cover a bad request, the all-files-access settings round trip, the storage
 * permission request below Android R, and the dialog panel's own states.
 */
package com.example.localuploadarchive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BackupTest {
    /**
     * The test app's package; the request, archive and config file names all begin with it.
     */
    private static final String PKG = "com.garrozo.wdjbt.meta";
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private File dir;
    /**
     * Saved so tearDown can put SDK_INT back after a test overrides it.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @Before
    public void setUp() throws Exception {
        dir = temp.newFolder("localarchive");
        // Must run before the application exists; lazy loading delays its creation until first
        // use, so the static folder paths are set in time.
        LocalArchiveRun.prepareHost(dir);
        // Static flag; without this reset it would carry over from an earlier test.
        ApplicationInit.openSetting = false;
    }

    @After
    public void tearDown() {
        // SDK_INT is static, so the override in requestsStoragePermissionsBelowR would otherwise
        // leak into later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    @Test
    public void backsUpOwnDataLessIgnoredFolders() throws Exception {
        // An empty request means backing up the app's own data dir and external folder.
        TestFiles.write(new File(dir, PKG + "_upload.txt"), "");
        Application app = RuntimeEnvironment.getApplication();
        File data = app.getDataDir();
        File external = app.getExternalCacheDir().getParentFile();
        TestFiles.write(new File(data, "files/save/a.txt"), "A");
        // Placed inside cache folders to check the ignore lists.
        TestFiles.write(new File(data, "cache/tmp.txt"), "x");
        TestFiles.write(new File(external, "files/b.txt"), "B");
        TestFiles.write(new File(external, "cache/tmp.txt"), "x");

        // setup() brings the activity to resumed, which is when the backup runs.
        Robolectric.buildActivity(Activity.class).setup();

        File archive = new File(dir, PKG + "_archive.zip");
        // The outer archive holds just these two inner zips, under the exact names that
        // FileUtils.unZipArchiveFile looks up on restore.
        assertEquals(Set.of(PKG + "_data.zip", PKG + "_external_data.zip"), TestFiles.entries(archive).keySet());
        Map<String, String> dataEntries = TestFiles.entries(archive, PKG + "_data.zip");
        // Inner entries begin with the data dir's own name, which is why restore unpacks into its
        // parent.
        assertEquals("A", dataEntries.get(data.getName() + "/files/save/a.txt"));
        assertFalse(dataEntries.keySet().toString().contains("/cache/"));
        Map<String, String> externalEntries = TestFiles.entries(archive, PKG + "_external_data.zip");
        assertEquals("B", externalEntries.get(external.getName() + "/files/b.txt"));
        assertFalse(externalEntries.keySet().toString().contains("/cache/"));
        // Unset archivePath and downloadPath are missing from the JSON, and size equals the
        // archive's length in bytes.
        assertEquals("{\"pkgName\":\"" + PKG + "\",\"size\":" + archive.length() + "}", TestFiles.read(new File(dir, PKG + "_config.txt")));
        // After success the request file is gone and nothing but the archive and config is left.
        assertEquals(Set.of(PKG + "_archive.zip", PKG + "_config.txt"), Set.of(dir.list()));
        DialogTipView tip = LocalArchiveRun.shownDialogTip();
        assertEquals("存档备份完成，请返回盒子", tip.tvTip.getText().toString());
        assertEquals(View.VISIBLE, tip.sureButton.getVisibility());
        assertEquals("返回", tip.sureButton.getText().toString());
    }

    @Test
    public void backsUpListedPathsThatExist() throws Exception {
        // first is saves/one, holding slot.txt directly; second is two, with its file two levels
        // down.
        File first = TestFiles.write(new File(temp.getRoot(), "saves/one/slot.txt"), "1").getParentFile();
        File second = TestFiles.write(new File(temp.getRoot(), "two/deep/slot.txt"), "2").getParentFile().getParentFile();
        String missing = new File(temp.getRoot(), "missing").getAbsolutePath();
        File unreadable = temp.newFolder("unreadable");
        // A folder holding only a link to nothing. Like the missing path, it gets no inner zip,
        // while the other paths still do.
        Files.createSymbolicLink(new File(unreadable, "gone").toPath(), new File(temp.getRoot(), "gone").toPath());
        TestFiles.write(new File(dir, PKG + "_upload.txt"),
                "{\"archivePath\":\"" + first + "|" + second + "|" + missing + "|" + unreadable + "\"}");

        Robolectric.buildActivity(Activity.class).setup();

        File archive = new File(dir, PKG + "_archive.zip");
        // Package, underscore, then the absolute path with / turned into #, the same name
        // FileUtils builds on restore.
        String firstZip = PKG + "_" + first.getAbsolutePath().replace("/", "#") + ".zip";
        String secondZip = PKG + "_" + second.getAbsolutePath().replace("/", "#") + ".zip";
        assertEquals(Set.of(firstZip, secondZip), TestFiles.entries(archive).keySet());
        // Entries begin with the listed folder's own name, giving one/slot.txt and
        // two/deep/slot.txt.
        assertEquals("1", TestFiles.entries(archive, firstZip).get("one/slot.txt"));
        assertEquals("2", TestFiles.entries(archive, secondZip).get("two/deep/slot.txt"));
        assertEquals(Set.of(PKG + "_archive.zip", PKG + "_config.txt"), Set.of(dir.list()));
    }

    @Test
    public void keepsRequestWhenBackupFails() throws Exception {
        // Cut-off JSON cannot be parsed, so no backup happens and the request stays.
        File uploadTxt = TestFiles.write(new File(dir, PKG + "_upload.txt"), "{\"archivePath\":\"/sdcard/sa");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(uploadTxt.exists());

        TestFiles.write(uploadTxt, "");
        // An empty request again, but now the data dir holds a dangling link, and backing up the
        // app's own data fails.
        Files.createSymbolicLink(new File(activity.getFilesDir(), "gone").toPath(), new File(temp.getRoot(), "gone").toPath());
        new ArchvieUpload(activity);
        // On failure only the request remains: no archive and no config.
        assertEquals(Set.of(uploadTxt.getName()), Set.of(dir.list()));
        // The dialog is left on the working message instead of the done text.
        assertEquals("备份存档中，请稍等", LocalArchiveRun.shownDialogTip().tvTip.getText().toString());
    }

    @Test
    public void opensAllFilesAccessSettingsThenBacksUpOnReturn() throws Exception {
        TestFiles.write(new File(dir, PKG + "_upload.txt"), "");
        Application app = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // Denies the all-files-access app-op so the backup must send the user to settings first.
        shadowOf(appOps).setMode("android:manage_external_storage", app.getApplicationInfo().uid, PKG, AppOpsManager.MODE_ERRORED);

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();

        // The settings screen was opened for this package, openSetting is set and no archive is
        // written yet.
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, intent.getAction());
        assertEquals("package:" + PKG, intent.getDataString());
        assertTrue(ApplicationInit.openSetting);
        assertFalse(new File(dir, PKG + "_archive.zip").exists());

        shadowOf(appOps).setMode("android:manage_external_storage", app.getApplicationInfo().uid, PKG, AppOpsManager.MODE_ALLOWED);
        // Granting the op and resuming stands for the user's return; that resume, with openSetting
        // set, runs the backup again.
        controller.pause().resume();
        assertFalse(ApplicationInit.openSetting);
        assertTrue(new File(dir, PKG + "_archive.zip").exists());
    }

    @Test
    public void requestsStoragePermissionsBelowR() throws Exception {
        // Reports Android Q so the runtime storage permissions are asked for instead of all-files
        // access.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        TestFiles.write(new File(dir, PKG + "_upload.txt"), "");
        // A restore request as well; the assertions show that neither request is consumed while
        // the permission answer is pending.
        TestFiles.write(new File(dir, PKG + "_use.txt"), "{\"downloadPath\":\"" + dir + "/none.zip\"}");

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Read and write are asked for in one dialog, in that order.
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertFalse(new File(dir, PKG + "_archive.zip").exists());
        assertTrue(new File(dir, PKG + "_upload.txt").exists());
        assertTrue(new File(dir, PKG + "_use.txt").exists());
        // No dialog is shown while the permission answer is awaited.
        assertNull(LocalArchiveRun.shownDialogTip());
    }

    @Test
    public void dialogPanelShowsEachStage() {
        // Built directly on an activity that is created but not set up.
        DialogTipView tip = new DialogTipView(Robolectric.buildActivity(Activity.class).get());
        assertEquals("备份存档中，请稍等", tip.tvTip.getText().toString());
        assertEquals(View.GONE, tip.sureButton.getVisibility());
        // Starts in the working state: working text, indeterminate bar, hidden button.
        assertTrue(tip.getProgressBar().isIndeterminate());
        // unZipSuccess switches the panel to the done text and shows the button.
        tip.unZipSuccess();
        assertEquals("存档解压完成", tip.tvTip.getText().toString());
        assertEquals(View.VISIBLE, tip.sureButton.getVisibility());
    }
}
