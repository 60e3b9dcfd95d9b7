/*
 * Tells whether MetaApp is installed or hosts this process, and launches MetaApp or its download
 * page. It keeps no state, and isInstalled needs ResourceHelper.init to have run.
 */
package com.meta.android.mpg.mix.metaapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.meta.android.mpg.foundation.internal.ResourceHelper;

/**
 * Finds, starts and offers the MetaApp app through Android's own APIs. The address of its download
 * page is the system property mpg.metaapp.download.
 */
public class MetaAppManager {

    public static final String METAAPP_PACKAGE = "com.metaapp.android";
    public static final String DOWNLOAD_PROPERTY = "mpg.metaapp.download";
    private static final MetaAppManager INSTANCE = new MetaAppManager();

    public static MetaAppManager getInstance() {
        return INSTANCE;
    }

    public boolean isInstalled() {
        try {
            ResourceHelper.getContext().getPackageManager().getPackageInfo(METAAPP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // Inside MetaApp the game runs in one of MetaApp's processes.
    public boolean isInsideMetaApp() {
        String processName = Application.getProcessName();
        // startsWith also matches processes whose names add a suffix to the package name.
        // Application.getProcessName needs API level 28 or later.
        return processName != null && processName.startsWith(METAAPP_PACKAGE);
    }

    public boolean startMetaApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(METAAPP_PACKAGE);
        // Null when MetaApp isn't installed or has no launcher activity; the caller then gets
        // false and nothing is started.
        if (intent == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }

    public void downloadMetaApp(Activity activity) {
        // Without the property the default page opens. If no app handles ACTION_VIEW for the URL,
        // startActivity throws ActivityNotFoundException.
        String url = System.getProperty(DOWNLOAD_PROPERTY, "https://metaapp.example/download");
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

}
