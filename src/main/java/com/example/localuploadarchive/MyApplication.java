/*
 * Hands this Application to ApplicationInit.init when the application object is created.
 */
package com.example.localuploadarchive;

import android.app.Application;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        new ApplicationInit().init(this);
    }
}
