/*
 * A runnable harness plus helpers shared by the tests. prepareHost sets the static request folder
 * path on ArchvieUpload and ArchvieUse and adds the external volume; it must run before the lazily
 * created application is first touched. shownDialogTip walks the latest dialog's view tree for its
 * DialogTipView. run checks the folder property, prepares the host, starts one activity, then
 * prints the files in the request folder and the data dir with their sizes, and the dialog's text
 * and button.
 */
package com.example.localuploadarchive;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * The run example, not a test (mvn test leaves it out): starts the app under Robolectric on the
 * request folder given as -Darchive.dir=DIR. It does the host's part only: the device's external
 * volume, the request folder, one activity. Robolectric creates MyApplication from the manifest,
 * and the program does the rest.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LocalArchiveRun {

    /**
     * The host's part, before the app is created: points both request folders at dir and gives
     * the device its primary external volume.
     */
    static void prepareHost(File dir) {
        String path = dir.getAbsolutePath() + File.separator;
        ArchvieUpload.appArchivePath_local = path;
        ArchvieUse.appArchivePath_local = path;
        ShadowEnvironment.addExternalDir("sdcard");
    }

    /**
     * The panel of the dialog shown last, or null.
     */
    static DialogTipView shownDialogTip() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // null when no dialog was shown in this run.
        return dialog == null ? null : findTip(dialog.getWindow().getDecorView());
    }

    /**
     * Depth first in child order, returning the first DialogTipView found, or null when the tree
     * has none.
     */
    private static DialogTipView findTip(View view) {
        if (view instanceof DialogTipView) {
            return (DialogTipView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DialogTipView tip = findTip(((ViewGroup) view).getChildAt(i));
                if (tip != null) {
                    return tip;
                }
            }
        }
        return null;
    }

    @Test
    public void run() throws Exception {
        String dir = System.getProperty("archive.dir");
        // An absent or empty property stops the run before anything is set up.
        if (dir == null || dir.isEmpty()) {
            throw new IllegalArgumentException("Give the request folder: -Darchive.dir=DIR");
        }
        // Must come before getApplication, because that call creates the app and its request
        // handling starts.
        prepareHost(new File(dir));
        Application app = RuntimeEnvironment.getApplication();
        // One activity reaching resumed is what starts the backup, as in the tests.
        Robolectric.buildActivity(Activity.class).setup();

        print("Request folder " + new File(dir).getAbsolutePath(), new File(dir));
        print("App data dir " + app.getDataDir(), app.getDataDir());
        DialogTipView tip = shownDialogTip();
        // The button text is added in brackets only while the button is visible.
        System.out.println("Dialog: " + (tip == null ? "none" : tip.tvTip.getText()
                + (tip.sureButton.getVisibility() == View.VISIBLE ? " [" + tip.sureButton.getText() + "]" : "")));
    }

    private static void print(String title, File dir) throws Exception {
        System.out.println(title + ":");
        // The stream from Files.walk must be closed, hence the try; only regular files are
        // printed, sorted, and relative to dir.
        try (Stream<Path> files = Files.walk(dir.toPath())) {
            files.filter(Files::isRegularFile).sorted()
                    .forEach(f -> System.out.println("  " + dir.toPath().relativize(f) + " (" + f.toFile().length() + " bytes)"));
        }
    }
}
