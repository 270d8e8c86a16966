/*
 * Stores the application statically, applies any pending restore request at once, then registers
 * LifeHandler for activity lifecycle events.
 */
package com.example.localuploadarchive;

import android.app.Application;

public class ApplicationInit {
    public static Application myApplication;
    public static boolean openSetting = false;
    public static boolean hasConfig = false;

    public void init(Application application) {
        myApplication = application;
        new ArchvieUse(application);
        application.registerActivityLifecycleCallbacks(new LifeHandler());
    }
}
