/*
 * Tests the two screens that pick several apps with check boxes. One backs up the checked APKs
 * into a dated folder, and the other lists their store links to copy or share. Each screen is
 * reached as a user reaches it, through the splash and the main screen's options menu, or is
 * opened alone so it loads its own list. Rows are found by label after layout, checks are toggled
 * with clicks, and the floating counter gives how many are checked.
 */
package com.quarenia.apktools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.andremion.counterfab.CounterFab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultipleAppsScreensTest {

    Application app;
    /**
     * Kept so their installed APKs can be compared with the backup copies.
     */
    PackageInfo notes, camera;

    @Before
    public void setUp() throws Exception {
        SampleApps.runBackgroundWorkInline();
        app = RuntimeEnvironment.getApplication();
        notes = SampleApps.install("Notes", "com.example.notes", 5_452_595);
        // Unlike in the main list tests, Camera is not a system app here.
        camera = SampleApps.install("Camera", "com.example.camera", 1_153_433);
        SampleApps.install("Calendar", "com.example.calendar", 300_000);
        SampleApps.install("C", "com.example.c", 200_000);
        SampleApps.install("Widget", "com.example.widget", 1_500);
    }

    /** Goes splash, main screen, then the main screen's options menu item, as a user does. */
    private <T extends Activity> ActivityController<T> openFromMainMenu(Class<T> screen, int menuItem) {
        SampleApps.loadThroughSplash();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SampleApps.idle();
        ((Toolbar) main.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().performIdentifierAction(menuItem, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the very intent the main screen started, so any extras reach it
        // as they do in the app.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        SampleApps.idle();
        return controller;
    }

    /**
     * Only rows the ListView has made are searched, so the name must fit on the laid-out screen.
     */
    private static View row(Activity screen, String name) {
        SampleApps.layout(screen);
        ListView list = screen.findViewById(R.id.listViewAllAppsWithCheckBox);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.textView_app_nameCheckBox)).getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError(name + " is not shown");
    }

    private static CheckBox checkBox(Activity screen, String name) {
        return row(screen, name).findViewById(R.id.checkBoxListItem);
    }

    private static int count(Activity screen) {
        return ((CounterFab) screen.findViewById(R.id.counter_fab)).getCount();
    }

    private static void menu(Activity screen, int item) {
        ((Toolbar) screen.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().performIdentifierAction(item, 0);
        SampleApps.idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static File backup(String apk) {
        // The folder is "APK Backup " plus today's day, short month name and year, the same form
        // QuareNia_DateProvider gives. An empty apk name yields the folder itself.
        return new File(Environment.getExternalStorageDirectory(), "APK Backup " + String.format("%1$td %1$tb %1$tY", new Date()) + "/" + apk);
    }

    @Test
    public void exportScreenCountsAndKeepsChecksThenExportsTheCheckedApks() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<QuareNia_ShareAmultipleAppsAPK> controller = openFromMainMenu(QuareNia_ShareAmultipleAppsAPK.class, R.id.openExportAppsAPK);
        QuareNia_ShareAmultipleAppsAPK screen = controller.get();
        // 5,452,595 bytes is 5.1999… units of 1,048,576 bytes, which is cut to 5.1.
        assertEquals("Size : 5.1 MB", ((TextView) row(screen, "Notes").findViewById(R.id.textView_app_sizeCheckBox)).getText().toString());
        menu(screen, R.id.exportAndShareMultipleAPKs);
        // With nothing checked, export only shows a toast.
        assertEquals("No Apps Selected.", ShadowToast.getTextOfLatestToast());

        checkBox(screen, "Notes").performClick();
        checkBox(screen, "Calendar").performClick();
        checkBox(screen, "Camera").performClick();
        // Calendar is clicked twice, so it ends unchecked and only Notes and Camera count.
        checkBox(screen, "Calendar").performClick();
        assertEquals(2, count(screen));
        // rows made again, as on scrolling, and the screen paused and resumed keep their checks
        ((ListView) screen.findViewById(R.id.listViewAllAppsWithCheckBox)).invalidateViews();
        controller.pause().resume();
        assertTrue(checkBox(screen, "Notes").isChecked());
        assertTrue(checkBox(screen, "Camera").isChecked());
        assertFalse(checkBox(screen, "Calendar").isChecked());
        assertEquals(2, count(screen));

        menu(screen, R.id.exportAndShareMultipleAPKs);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        String message = text(confirm, R.id.textViewDialogSingleButtonMessage);
        // 6.1 is the sum of the shown sizes, 5.1 and 1.0. The two APKs' 6,606,028 bytes together
        // would be 6.2999… units.
        assertTrue(message, message.startsWith("2 Apps has been selected.\nTotal Size = 6.1 MB"));
        assertTrue(message, message.contains(backup("").getName() + " folder"));
        confirm.findViewById(R.id.buttonOKDialogSingleButton).performClick();
        // Export work is posted, so the looper is idled before the result dialog is read.
        SampleApps.idle();

        assertEquals("APK Export/Backup Completed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        for (PackageInfo p : new PackageInfo[]{notes, camera}) {
            // Each backup file is named from the label, the version name and ".apk", for example
            // Notes1.5.apk.
            String name = p.applicationInfo.nonLocalizedLabel + p.versionName + ".apk";
            assertArrayEquals(Files.readAllBytes(Paths.get(p.applicationInfo.publicSourceDir)), Files.readAllBytes(backup(name).toPath()));
        }
        // Only the two checked apps are written into the folder.
        assertEquals(2, backup("").listFiles().length);

        // a file stands where the backup folder goes, so no APK can be saved, and the end says so
        for (File f : backup("").listFiles()) assertTrue(f.delete());
        // A plain file now takes the folder's name, so no directory can be made there.
        assertTrue(backup("").delete() && backup("").createNewFile());
        menu(screen, R.id.exportAndShareMultipleAPKs);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonOKDialogSingleButton).performClick();
        SampleApps.idle();
        assertEquals("APK Export/Backup Failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void exportWithoutPermissionAsksAndCancelClosesTheScreen() {
        ActivityController<QuareNia_ShareAmultipleAppsAPK> controller = openFromMainMenu(QuareNia_ShareAmultipleAppsAPK.class, R.id.openExportAppsAPK);
        QuareNia_ShareAmultipleAppsAPK screen = controller.get();
        checkBox(screen, "Notes").performClick();
        menu(screen, R.id.exportAndShareMultipleAPKs);
        // The OK on the selection dialog comes before the permission check, which then asks.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonOKDialogSingleButton).performClick();
        SampleApps.idle();
        assertEquals("Need Permission", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Nothing is written while permission is missing.
        assertFalse(backup("").exists());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SampleApps.idle();
        assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode);

        // Robolectric does not answer requests, so the denial is delivered by hand.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Give Permissions", denied.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        denied.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        SampleApps.idle();
        // Refusing to grant permission after a denial closes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bothScreensLoadTheirOwnListWhenNoneIsLoadedAndShowTheirInfo() {
        // Both screens are run through the same steps; only their info menu item differs.
        for (Class<? extends Activity> type : new Class[]{QuareNia_ShareAmultipleAppsAPK.class, QuareNia_ShareAmultipleAppsLink.class}) {
            // With the shared copy cleared, the screen has no list to reuse and loads its own
            // behind a progress dialog.
            MainActivity.allInstalledAppsSavedCopy = null;
            Activity screen = Robolectric.buildActivity(type).setup().get();
            SampleApps.idle();
            ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertEquals("Loading Apps..", shadowOf(loading).getMessage().toString());
            // The dialog is found but dismissed, so loading has finished.
            assertFalse(loading.isShowing());
            // the four sample apps of 0.1 MB or more, and this app itself, sorted
            SampleApps.layout(screen);
            ListView list = screen.findViewById(R.id.listViewAllAppsWithCheckBox);
            List<String> names = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) names.add(((TextView) list.getChildAt(i).findViewById(R.id.textView_app_nameCheckBox)).getText().toString());
            assertEquals(List.of("APK Tools", "C", "Camera", "Calendar", "Notes"), names);
            checkBox(screen, "Camera").performClick();
            // A single check on a freshly loaded list counts one.
            assertEquals(1, count(screen));

            menu(screen, type == QuareNia_ShareAmultipleAppsAPK.class ? R.id.infoShareAppAPKs : R.id.infoShareAppLinks);
            Dialog info = ShadowDialog.getLatestDialog();
            assertTrue(text(info, R.id.textViewDialogSingleButtonTitle).contains("Multiple App"));
            info.findViewById(R.id.buttonOKDialogSingleButton).performClick();
            // The info dialog's OK button closes it.
            assertFalse(info.isShowing());
        }
    }

    @Test
    public void linksScreenListsTheCheckedAppsThenCopiesOrSharesTheList() {
        QuareNia_ShareAmultipleAppsLink screen = openFromMainMenu(QuareNia_ShareAmultipleAppsLink.class, R.id.openShareAppsLink).get();
        menu(screen, R.id.shareAppLinksMultiple);
        // With nothing checked, sharing links only shows a toast.
        assertEquals("No Apps Selected.", ShadowToast.getTextOfLatestToast());

        checkBox(screen, "Notes").performClick();
        checkBox(screen, "Calendar").performClick();
        checkBox(screen, "Camera").performClick();
        // Camera is clicked twice and ends unchecked, leaving Notes and Calendar.
        checkBox(screen, "Camera").performClick();
        assertEquals(2, count(screen));
        menu(screen, R.id.shareAppLinksMultiple);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String list = text(dialog, R.id.textViewDialogTwoButtonMessage);
        // Entries are numbered in list order, Calendar before Notes, even though Notes was checked
        // first.
        assertEquals("List of Selected apps with their Play Store Links\n\n"
                + "1. App Name : Calendar\nPlay Store Link : \"https://play.google.com/store/apps/details?id=com.example.calendar\"\n\n"
                + "2. App Name : Notes\nPlay Store Link : \"https://play.google.com/store/apps/details?id=com.example.notes\"\n\n", list);

        dialog.findViewById(R.id.buttonDialogTwoButtonCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Application.CLIPBOARD_SERVICE);
        // The clipboard receives exactly the text the dialog shows.
        assertEquals(list, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Apps List with link Copied", ShadowToast.getTextOfLatestToast());
        // Copying also closes the dialog.
        assertFalse(dialog.isShowing());

        menu(screen, R.id.shareAppLinksMultiple);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogTwoButtonShare).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals("Share The Apps List", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser's wrapped intent carries the same list as EXTRA_TEXT.
        assertEquals(list, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}
