/*
 * Checks the continue screen under Robolectric. It covers the banner placed in its container, the
 * intents its three buttons start, and the exit dialog shown on back. The dialog's neutral button
 * keeps the screen open and its positive button finishes it.
 */
package com.quarenia.apktools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.unity3d.services.banners.BannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContinueActivityTest {

    @Test
    public void buttonsOpenTheirTargetsAndBackAsksBeforeExit() {
        WebStudio_ContinueActivity activity = Robolectric.buildActivity(WebStudio_ContinueActivity.class).setup().get();
        LinearLayout banner = activity.findViewById(R.id.banner_container);
        assertTrue(banner.getChildAt(0) instanceof BannerView);

        activity.findViewById(R.id.rl_continue).performClick();
        // Each getNextStartedActivity call takes the oldest intent not yet read, so every button
        // is checked straight after its click.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.rl_more).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(activity.getString(R.string.morefrd), more.getDataString());
        activity.findViewById(R.id.rl_privecy).performClick();
        assertEquals("https://apps-privacy.example/policy.html", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Confirm Exit..!!!", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // AlertDialog buttons post their dismiss to the main looper, so the looper is idled before
        // isShowing is read.
        SampleApps.idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // The second back press makes a new dialog, so the latest one is fetched again.
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SampleApps.idle();
        // Only the positive answer ends the activity.
        assertTrue(activity.isFinishing());
    }
}
