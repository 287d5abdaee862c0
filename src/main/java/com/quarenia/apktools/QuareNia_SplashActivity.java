/*
 * Shows a non-cancelable loading dialog at the bottom right while a background task scans
 * installed packages, then opens WebStudio_ContinueActivity and finishes itself. The scan keeps
 * apps that have a launch intent and whose APK size shows as at least 0.1 MB. For each it records
 * name, icon, package, size, version and a system-app flag, then sorts the list by the first two
 * letters of the names. The result is published through two static fields that later screens can
 * read.
 */
package com.quarenia.apktools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QuareNia_SplashActivity extends Activity {
    static boolean showBackButtonToExitText;
    /**
     * allInstalledApps gets a new list when the scan starts; allInstalledAppsSavedCopy is set only
     * after that list has been sorted.
     */
    public static List<EachAppItem> allInstalledApps;
    public static List<EachAppItem> allInstalledAppsSavedCopy;
    List<PackageInfo> packs;
    ProgressDialog progressDoalog;
    TextView textViewPressBackToExit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quarenia_spalsh_screen);
        this.textViewPressBackToExit = findViewById(R.id.textViewPressBackToExit);
        this.progressDoalog = new ProgressDialog(this);
        this.progressDoalog.setMessage("Loading....");
        this.progressDoalog.getWindow().setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        this.progressDoalog.setCancelable(false);
        this.progressDoalog.show();
        // The scan starts once per creation, right after the dialog is shown.
        new BackgroundOperationGetAppsList().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    class BackgroundOperationGetAppsList extends AsyncTask<String, Void, Void> {
        BackgroundOperationGetAppsList() {
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(String... params) {
            // Exceptions are swallowed so the app still moves on to the next screen. In that case
            // the list holds whatever was added, and the saved copy may still be unset.
            try {
                QuareNia_SplashActivity.this.getAllInstalledAppsInPhone();
                return null;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void onPostExecute(Void unused) {
            try {
                if (QuareNia_SplashActivity.this.progressDoalog.isShowing()) {
                    QuareNia_SplashActivity.this.progressDoalog.dismiss();
                }
                // finish removes the splash from the back stack, so back from the next screen does
                // not return here; any failure in this block is ignored.
                QuareNia_SplashActivity.this.startActivity(new Intent(QuareNia_SplashActivity.this, WebStudio_ContinueActivity.class));
                QuareNia_SplashActivity.this.finish();
            } catch (Exception e) {
            }
        }
    }

    private void getAllInstalledAppsInPhone() {
        allInstalledApps = new ArrayList<>();
        this.packs = getPackageManager().getInstalledPackages(0);
        int size = this.packs.size();
        for (int i = 0; i < size; i++) {
            PackageInfo p = this.packs.get(i);
            if (isAppLaunchable(p)) {
                String appName = p.applicationInfo.loadLabel(getPackageManager()).toString();
                Drawable icon = p.applicationInfo.loadIcon(getPackageManager());
                String packageName = p.applicationInfo.packageName;
                File apkFile = new File(p.applicationInfo.publicSourceDir);
                String ver = p.versionName;
                long len = apkFile.length() / 1024;
                long lenMB = len / 1024;
                // For a small APK of 51,200 bytes: 50 KB formats as 0.048828, giving "0.0", so the
                // app is skipped.
                String appSize = String.format(java.util.Locale.US, "%f", len / 1024.0f);
                int pointPos = appSize.indexOf('.');
                if (pointPos > 0) {
                    appSize = lenMB + "." + appSize.charAt(pointPos + 1);
                }
                if (!appSize.equals("0.0")) {
                    boolean isSystemApp = (p.applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) > 0;
                    allInstalledApps.add(new EachAppItem(appName, icon, packageName, Float.parseFloat(appSize), p, ver, isSystemApp));
                }
            }
        }
        Collections.sort(allInstalledApps, new SortbyAZ());
        // This is a reference assignment, so both statics point at the same list object.
        allInstalledAppsSavedCopy = allInstalledApps;
    }

    private boolean isAppLaunchable(PackageInfo packageInfo) {
        return getPackageManager().getLaunchIntentForPackage(packageInfo.applicationInfo.packageName) != null;
    }

    // Orders apps by the first two characters of their names.
    class SortbyAZ implements Comparator<EachAppItem> {
        SortbyAZ() {
        }

        @Override
        public int compare(EachAppItem a, EachAppItem b) {
            String item1Name = a.name;
            String item2Name = b.name;
            // Names that share their first two characters, such as "Maps" and "Mail", compare
            // equal. Their relative order then comes from the stable sort keeping scan order.
            if (item1Name.charAt(0) == item2Name.charAt(0)) {
                return item1Name.substring(0, Math.min(2, item1Name.length())).compareTo(item2Name.substring(0, Math.min(2, item2Name.length())));
            } else if (a.name.charAt(0) - b.name.charAt(0) <= 0) {
                return -1;
            } else {
                return 1;
            }
        }
    }
}
