/*
 * Holds the details of one installed app for the list adapters: display name, icon, package name,
 * size shown in MB, version, package info and a system-app flag. The constructor fills the public
 * fields, which the adapters read directly or through the three getters.
 */
package com.quarenia.apktools;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

/**
 * Class for each application item
 */
public class EachAppItem {

    public float size;
    public String name, packages, version;
    public Drawable icon;
    public PackageInfo packageInfo;
    public boolean isSystemApp;

    public EachAppItem(String name, Drawable icon, String packages, float size, PackageInfo packageInfo,String version, boolean isSystemApp) {
        this.name = name;
        this.icon = icon;
        this.packages = packages;
        this.size = size;
        this.packageInfo = packageInfo;
        this.version = version;
        this.isSystemApp = isSystemApp;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackages() {
        return packages;
    }

}
