/*
 * Gives the tests a package manager holding sample apps and background work they can finish on
 * demand. runBackgroundWorkInline and idle work as a pair: the first makes AsyncTask work run at
 * once, and the second delivers its posted results. install backs every PackageInfo with a real
 * temp file, so copies can be compared byte for byte.
 */
package com.quarenia.apktools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * Installs apps as a phone has them: an APK file of a chosen size and, unless told otherwise, a
 * launcher activity. Also runs the app's AsyncTasks as the phone would, finished on demand.
 */
class SampleApps {

    static void runBackgroundWorkInline() {
        // Background work runs on the calling thread at execute. Its results still pass through
        // the main looper, so idle() is needed before they show.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // These static lists outlive a single test, so they are cleared and each test loads its
        // own apps.
        QuareNia_SplashActivity.allInstalledApps = null;
        QuareNia_SplashActivity.allInstalledAppsSavedCopy = null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the splash screen to its end, as at the app's start, and takes the screen it opens. */
    static void loadThroughSplash() {
        QuareNia_SplashActivity splash = Robolectric.buildActivity(QuareNia_SplashActivity.class).setup().get();
        idle();
        // The splash's started intent is taken and dropped, and callers build the next screen
        // themselves.
        shadowOf(splash).getNextStartedActivity();
    }

    /** Measures and lays out the screen as a 1080x1920 phone, which makes RecyclerView rows. */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    static PackageInfo install(String name, String packageName, int apkBytes) throws IOException {
        return install(name, packageName, apkBytes, 0, true);
    }

    static PackageInfo install(String name, String packageName, int apkBytes, int flags, boolean launcher) throws IOException {
        File apk = File.createTempFile(packageName, ".apk");
        apk.deleteOnExit();
        byte[] bytes = new byte[apkBytes];
        // Seeding with the size makes the contents repeatable, and apps of different sizes get
        // different bytes.
        new Random(apkBytes).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(bytes);
        }
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = packageName;
        ai.nonLocalizedLabel = name;
        ai.flags = flags;
        // Both paths point to the temp file, so code reading either one finds the APK.
        ai.sourceDir = ai.publicSourceDir = apk.getPath();
        PackageInfo pi = new PackageInfo();
        pi.packageName = packageName;
        // The version is "1." plus the label's length, for example "1.5" for Notes.
        pi.versionName = "1." + name.length();
        pi.applicationInfo = ai;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(pi);
        if (launcher) {
            // The launcher is named the package plus ".Main", which is how tests find it to clear
            // its filter.
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            // The MAIN and LAUNCHER filter is what lets a launch intent resolve for the package.
            pm.addIntentFilterForActivity(main, filter);
        }
        return pi;
    }
}
