/*
 * Walks the real start-up path with no assertions and only prints output. The launch intent comes
 * from the package manager, and each later screen comes from the intent the previous one started.
 * open turns an intent into a running activity and print dumps its view tree to standard output.
 * Because the steps follow the app's own navigation, a change there changes what gets printed.
 */
package com.quarenia.apktools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: does the phone's part. It installs a few sample apps, starts the launcher
 * activity that the manifest names, lets the background load finish and prints the screen it
 * lands on, then presses Continue and prints the main list.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        SampleApps.runBackgroundWorkInline();
        SampleApps.install("Notes", "com.example.notes", 5_452_595);
        SampleApps.install("Camera", "com.example.camera", 1_153_433);
        SampleApps.install("Maps", "com.example.maps", 12_900_000);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        Activity splash = open(launch);
        // If the splash starts nothing, Robolectric returns null here and open fails with a
        // NullPointerException.
        Activity landed = open(shadowOf(splash).getNextStartedActivity());
        print(landed);
        landed.findViewById(R.id.rl_continue).performClick();
        print(open(shadowOf(landed).getNextStartedActivity()));
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The component's class name is resolved at run time, so any activity class works;
        // asSubclass throws if that class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The intent is passed in so getIntent() inside the activity sees its extras, and setup()
        // drives the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        SampleApps.idle();
        SampleApps.layout(activity);
        return activity;
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        // android.R.id.content holds only the activity's own layout, so the action bar is skipped;
        // the title is printed separately.
        print(activity.findViewById(android.R.id.content), "");
    }

    /**
     * Depth-first walk that adds two spaces per level even for groups it does not print, so a
     * TextView three levels below content gets six spaces. Buttons are TextViews, so their labels
     * print as well, and views with empty text or no description print nothing but are still
     * descended into.
     */
    private static void print(View view, String indent) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println(indent + "[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
