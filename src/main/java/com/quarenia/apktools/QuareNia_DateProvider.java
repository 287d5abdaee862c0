/*
 * Formats the current date in the default locale as a two-digit day, short month name and
 * four-digit year, for naming folders.
 */
package com.quarenia.apktools;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Today's date with the month's name, such as "16 Dec 2026", for folder names.
 */
public class QuareNia_DateProvider {

    public static String getDateWithMonthName() {
        return new SimpleDateFormat("dd MMM yyyy").format(new Date());
    }
}
