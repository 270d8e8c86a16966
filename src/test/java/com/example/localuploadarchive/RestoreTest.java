/*
 * Drives restore end to end. Each test first backs up through the program itself and moves the
 * archive aside as the download. It then changes or deletes the originals, writes a use request
 * naming the download and calls app.onCreate, where the restore runs. The tests check that the
 * files come back, that the request file and scratch folder are gone and that logged progress only
 * rises to 100. The last test covers requests that cannot run.
 */
package com.example.localuploadarchive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RestoreTest {
    private static final String PKG = "com.garrozo.wdjbt.meta";
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private File dir;
    private File useTxt;
    private Application app;

    @Before
    public void setUp() throws Exception {
        dir = temp.newFolder("localarchive");
        // The restore request file; its removal is how these tests tell that a restore finished.
        useTxt = new File(dir, PKG + "_use.txt");
        LocalArchiveRun.prepareHost(dir);
        ApplicationInit.openSetting = false;
        // Creating the app here, after prepareHost, is possible because its creation is lazy.
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Backs up through the program, as the managing app asks, and moves the archive to a download.
     */
    private File backUp(String request) throws Exception {
        TestFiles.write(new File(dir, PKG + "_upload.txt"), request);
        // The activity's resume runs the backup, as in BackupTest.
        Robolectric.buildActivity(Activity.class).setup();
        File download = new File(temp.getRoot(), "download.zip");
        // renameTo returns false if the backup wrote no archive, which fails the test here.
        assertTrue(new File(dir, PKG + "_archive.zip").renameTo(download));
        return download;
    }

    @Test
    public void restoresOwnDataAtStart() throws Exception {
        File data = app.getDataDir();
        File external = app.getExternalCacheDir().getParentFile();
        File prefs = TestFiles.write(new File(data, "shared_prefs/save.xml"), "<map>level 9</map>");
        File slot = TestFiles.write(new File(data, "files/saves/slot1.dat"), "slot one");
        File extra = TestFiles.write(new File(external, "files/extra/e.txt"), "external");
        File download = backUp("");
        // Each saved file is deleted or changed, so a restored copy can be told apart from what
        // was on disk.
        FileUtils.delete(data.getAbsolutePath() + "/shared_prefs");
        TestFiles.write(slot, "changed");
        FileUtils.delete(external.getAbsolutePath() + "/files");
        TestFiles.write(useTxt, "{\"downloadPath\":\"" + download + "\"}");
        // Clears earlier logs, so only the progress lines of this restore are read.
        ShadowLog.clear();

        // onCreate is called again by hand to stand for a fresh start with the request in place.
        app.onCreate();

        assertEquals("<map>level 9</map>", TestFiles.read(prefs));
        assertEquals("slot one", TestFiles.read(slot));
        assertEquals("external", TestFiles.read(extra));
        assertFalse(useTxt.exists());
        // The scratch folder is removed in FileUtils' finally block.
        assertFalse(new File(app.getCacheDir(), "localarchive_use").exists());
        List<Integer> progress = ShadowLog.getLogsForTag("usearchive").stream().filter(log -> log.msg.startsWith("progress "))
                .map(log -> Integer.valueOf(log.msg.substring(9))).collect(Collectors.toList());
        // Sorting leaves the list unchanged, so progress never drops between inner zips; the outer
        // unpack logs nothing.
        assertEquals(progress.stream().sorted().collect(Collectors.toList()), progress);
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void restoresListedPathsAtStart() throws Exception {
        File first = TestFiles.write(new File(temp.getRoot(), "one/a.txt"), "a").getParentFile();
        File second = TestFiles.write(new File(temp.getRoot(), "two/sub/b.txt"), "b").getParentFile().getParentFile();
        String paths = first + "|" + second;
        File download = backUp("{\"archivePath\":\"" + paths + "\"}");
        FileUtils.delete(first.getAbsolutePath());
        // Only sub is removed from the second path, so its inner zip is unpacked over a folder
        // that still exists.
        FileUtils.delete(second.getAbsolutePath() + "/sub");
        // The request names the same paths, so the inner zip names match those the backup wrote.
        TestFiles.write(useTxt, "{\"archivePath\":\"" + paths + "\",\"downloadPath\":\"" + download + "\"}");

        app.onCreate();

        assertEquals("a", TestFiles.read(new File(first, "a.txt")));
        assertEquals("b", TestFiles.read(new File(second, "sub/b.txt")));
        assertFalse(useTxt.exists());
    }

    @Test
    public void keepsRequestUnlessRestoreCanRun() throws Exception {
        // A blank request isn't acted on, and the file stays.
        TestFiles.write(useTxt, "");
        app.onCreate();
        assertTrue(useTxt.exists());

        // Cut-off JSON cannot be parsed, so the file stays.
        TestFiles.write(useTxt, "{\"downloadPath\":\"/sdcard/arch");
        app.onCreate();
        assertTrue(useTxt.exists());

        String missing = new File(temp.getRoot(), "missing.zip").getAbsolutePath();
        // With archivePath set, a failed restore keeps the request; the missing download makes
        // unZip report an error, so the result is 500.
        TestFiles.write(useTxt, "{\"archivePath\":\"" + temp.getRoot() + "\",\"downloadPath\":\"" + missing + "\"}");
        app.onCreate();
        assertTrue(useTxt.exists());

        // Without archivePath the request is removed whatever the result.
        TestFiles.write(useTxt, "{\"downloadPath\":\"" + missing + "\"}");
        app.onCreate();
        assertFalse(useTxt.exists());
    }
}
