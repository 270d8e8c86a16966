/*
 * Starts the backup check from the activity lifecycle: onActivityResumed creates an ArchvieUpload
 * on the first resume and again on any resume while ApplicationInit.openSetting is set; the other
 * callbacks do nothing.
 */
package com.example.localuploadarchive;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Hands the first resumed activity of the process to ArchvieUpload, and each one resumed after
 * the all-files-access settings screen was opened.
 */
public class LifeHandler implements Application.ActivityLifecycleCallbacks {
    private boolean uploadChecked = false;

    @Override
    public void onActivityResumed(Activity activity) {
        if (!uploadChecked || ApplicationInit.openSetting) {
            uploadChecked = true;
            // Cleared before the new ArchvieUpload runs. That upload sets the flag again if it
            // opens the settings screen, as BackupTest shows, so each return from settings retries
            // once.
            ApplicationInit.openSetting = false;
            new ArchvieUpload(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
