/*
 * Robolectric test that installs sample apps through SampleApps, starts QuareNia_SplashActivity,
 * and then checks the static app list it leaves behind and that it hands over to
 * WebStudio_ContinueActivity. The installs in setUp run before the activity is built, and the list
 * is read only after SampleApps.idle().
 */
package com.quarenia.apktools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        SampleApps.runBackgroundWorkInline();
        // Sizes are given in bytes, and the expected list shows them in units of 1_048_576 cut to
        // one decimal: 5_452_595 gives 5.19999…, which shows as 5.1, not 5.2.
        SampleApps.install("Notes", "com.example.notes", 5_452_595);
        SampleApps.install("Camera", "com.example.camera", 1_153_433, ApplicationInfo.FLAG_SYSTEM, true);
        SampleApps.install("Calendar", "com.example.calendar", 300_000);
        // a one-letter name that shares its first letter with others
        SampleApps.install("C", "com.example.c", 200_000);
        // Tiny and Widget stay under 0.1 in those units, and neither is in the expected list.
        SampleApps.install("Tiny", "com.example.tiny", 50_000);
        SampleApps.install("Widget", "com.example.widget", 1_500);
        // Service differs from the others by its false last argument, and it is left out of the
        // expected list too.
        SampleApps.install("Service", "com.example.service", 2_000_000, 0, false);
    }

    @Test
    public void listsLaunchableAppsWithSizesSortedThenOpensContinueScreen() {
        QuareNia_SplashActivity splash = Robolectric.buildActivity(QuareNia_SplashActivity.class).setup().get();
        SampleApps.idle();

        List<String> shown = new ArrayList<>();
        for (EachAppItem app : QuareNia_SplashActivity.allInstalledApps) {
            // the phone's own copy of this app is listed too
            if (!app.packages.startsWith("com.example")) continue;
            shown.add(app.name + " " + app.size + " " + app.packages + " " + app.version + " " + app.isSystemApp);
        }
        // Camera comes before Calendar, so the expected order is not plain alphabetical; it pins
        // the exact order the splash activity produces.
        assertEquals(List.of(
                "C 0.1 com.example.c 1.1 false",
                "Camera 1.0 com.example.camera 1.6 true",
                "Calendar 0.2 com.example.calendar 1.8 false",
                "Notes 5.1 com.example.notes 1.5 false"), shown);
        // assertSame requires the saved copy to be the very same list object, so a change to one
        // shows in the other.
        assertSame(QuareNia_SplashActivity.allInstalledApps, QuareNia_SplashActivity.allInstalledAppsSavedCopy);

        // Robolectric returns the intent that the splash started, so this checks where it went and
        // that the splash closed itself.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebStudio_ContinueActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
