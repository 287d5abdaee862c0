/*
 * Unity Ads startup flags: test mode off, load on.
 */
package com.quarenia.apktools;

public class custom {
    public static final boolean testMode = false;
    public static final boolean enableLoad = true;
}
