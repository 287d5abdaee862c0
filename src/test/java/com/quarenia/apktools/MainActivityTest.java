/*
 * Drives the main app list as a user would. Five sample apps are installed, and the list is opened
 * either after the splash or on its own. The test types searches, taps rows and picks popup items,
 * then reads the started intents, dialogs, toasts, snackbars and copied files. The helpers share
 * the main field that open() sets. Each helper pairs its action with SampleApps.idle(), so that
 * posted work and AsyncTask results land before the asserts.
 */
package com.quarenia.apktools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The sizes are cut, not rounded, to one decimal of 1,048,576-byte units. Notes' 5,452,595
     * bytes is 5.1999… units and shows as 5.1, and Camera's 1,153,433 is 1.0999… and shows as 1.0.
     */
    static final List<String> ALL_ROWS = List.of(
            "C|Size : 0.1 MB|com.example.c",
            // names alike in their first two letters keep the phone's order
            "Camera|Size : 1.0 MB|com.example.camera",
            "Calendar|Size : 0.2 MB|com.example.calendar",
            "Notes|Size : 5.1 MB|com.example.notes");

    Application app;
    MainActivity main;
    PackageInfo notes;
    /**
     * Extraction names the copy from the label and the version SampleApps gives, "1." plus the
     * label's length, so Notes becomes Notes1.5.apk.
     */
    File notesCopy;

    @Before
    public void setUp() throws Exception {
        // Runs before anything is installed, so AsyncTask work runs on the calling thread and no
        // app list is left from an earlier test.
        SampleApps.runBackgroundWorkInline();
        app = RuntimeEnvironment.getApplication();
        notes = SampleApps.install("Notes", "com.example.notes", 5_452_595);
        // Camera is flagged as a system app, which makes sharing its link or opening its store
        // page ask first.
        SampleApps.install("Camera", "com.example.camera", 1_153_433, ApplicationInfo.FLAG_SYSTEM, true);
        SampleApps.install("Calendar", "com.example.calendar", 300_000);
        SampleApps.install("C", "com.example.c", 200_000);
        // Widget's 1,500 bytes is under 0.1 MB, and it never appears in ALL_ROWS.
        SampleApps.install("Widget", "com.example.widget", 1_500);
        notesCopy = new File(Environment.getExternalStorageDirectory(), "APK Extracted/Notes1.5.apk");
    }

    /** Opens the main screen as the app does, after the splash has loaded the lists. */
    private void openFromSplash() {
        SampleApps.loadThroughSplash();
        open();
    }

    private void open() {
        // setup() runs create, start and resume. Idling then lets work posted to the main looper
        // finish before the rows are laid out.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SampleApps.idle();
        SampleApps.layout(main);
    }

    /** The sample apps' rows as shown: name, size and package, each row checked for its icon. */
    private List<String> rows() {
        SampleApps.layout(main);
        RecyclerView list = main.findViewById(R.id.recycler_view_AllApps_List);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String text = text(row, R.id.textView_app_name) + "|" + text(row, R.id.textView_app_size) + "|" + text(row, R.id.textView_app_package);
            assertTrue(((ImageView) row.findViewById(R.id.imageViewApp_icon)).getDrawable() != null);
            // Rows outside the com.example packages, such as this app itself, are left out, but
            // every row must still show an icon.
            if (text.contains("com.example")) rows.add(text);
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps the row that shows the app, as a finger does, and returns the popup it opens. */
    private PopupMenu tap(String name) {
        SampleApps.layout(main);
        RecyclerView list = main.findViewById(R.id.recycler_view_AllApps_List);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text(row, R.id.textView_app_name).equals(name)) {
                // getX and getY are relative to the RecyclerView, so this is the row's centre in
                // the coordinates that dispatchTouchEvent expects.
                float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
                // A down at 0 ms and an up at 50 ms is far below the long-press timeout, so a
                // GestureDetector reads the pair as a single tap.
                list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
                // ShadowPopupMenu records the latest popup shown, which is the one the row's tap
                // opened.
                return ShadowPopupMenu.getLatestPopupMenu();
            }
        }
        throw new AssertionError(name + " is not shown");
    }

    private void choose(String name, int itemId) {
        PopupMenu popup = tap(name);
        // Calls the popup's own item listener with the chosen item, as a tap on that item does.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        SampleApps.idle();
    }

    private Intent started() {
        // Returns null when nothing was started since the last read, which is how
        // assertNull(started()) shows that nothing was launched.
        return shadowOf(main).getNextStartedActivity();
    }

    private Intent chosen() {
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Shares go through a chooser, which carries the real intent in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        SampleApps.idle();
    }

    private static String title() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void listShowsEachAppWhenTheSplashLoadedItAndWhenLoadingItself() {
        openFromSplash();
        assertEquals(ALL_ROWS, rows());

        // With both static lists cleared, nothing loaded by the splash is left, so MainActivity
        // must load the apps itself behind a progress dialog.
        QuareNia_SplashActivity.allInstalledApps = null;
        QuareNia_SplashActivity.allInstalledAppsSavedCopy = null;
        open();
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading...", shadowOf(loading).getMessage().toString());
        // The dialog is still found but no longer showing, so loading ran to its end and dismissed
        // it.
        assertFalse(loading.isShowing());
        assertEquals(ALL_ROWS, rows());
    }

    @Test
    public void searchKeepsMatchingRowsAndTapsFollowTheShownList() {
        openFromSplash();
        SearchView search = main.findViewById(R.id.searchViewMain);
        // The query matches regardless of case: "NOT" keeps only Notes.
        search.setQuery("NOT", false);
        assertEquals(List.of("Notes|Size : 5.1 MB|com.example.notes"), rows());
        // Notes is row 0 of the filtered list, while C is row 0 of the full one. Info opening for
        // com.example.notes shows that tap positions follow the shown list.
        choose("Notes", R.id.appInfo);
        assertEquals("package:com.example.notes", started().getDataString());

        search.setQuery("", false);
        assertEquals(ALL_ROWS, rows());
    }

    @Test
    public void extractCopiesTheApkAndExtractAndShareSendsTheCopy() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openFromSplash();
        // The row's popup carries six items.
        assertEquals(6, tap("Notes").getMenu().size());

        choose("Notes", R.id.extractAPK);
        // Compared byte for byte with the installed APK, whose contents SampleApps filled with
        // random bytes seeded by its size.
        assertArrayEquals(Files.readAllBytes(Paths.get(notes.applicationInfo.publicSourceDir)), Files.readAllBytes(notesCopy.toPath()));
        TextView snackbar = main.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("APK Extracted and stored in Internal Memory -> \"APK Extracted\" folder", snackbar.getText().toString());

        // Deleting the first copy makes the shared file come from a fresh extraction, which its
        // length confirms.
        assertTrue(notesCopy.delete());
        choose("Notes", R.id.extractAndShare);
        assertEquals(Uri.fromFile(notesCopy), chosen().getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(5_452_595, notesCopy.length());
    }

    @Test
    public void extractionThatCannotCopyTheApkSaysSoAndSharesNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openFromSplash();
        // the app was updated or removed since the list was made: its APK is no longer there
        assertTrue(new File(notes.applicationInfo.publicSourceDir).delete());
        choose("Notes", R.id.extractAndShare);
        // A failed copy starts no chooser and reports through the snackbar instead.
        assertNull(started());
        TextView snackbar = main.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("APK could not be extracted", snackbar.getText().toString());
    }

    @Test
    public void linkAndPlayStoreAskFirstForSystemApps() {
        openFromSplash();
        choose("Notes", R.id.shareAppLink);
        assertEquals("Notes Download Link : https://play.google.com/store/apps/details?id=com.example.notes", chosen().getStringExtra(Intent.EXTRA_TEXT));
        choose("Camera", R.id.shareAppLink);
        // For a system app, nothing is started until the warning dialog's positive answer.
        assertNull(started());
        assertEquals("Selected app is a System App", title());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(chosen().getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.example.camera"));

        choose("Notes", R.id.openInPlayStore);
        assertEquals("market://details?id=com.example.notes", started().getDataString());
        choose("Camera", R.id.openInPlayStore);
        assertNull(started());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.example.camera", started().getDataString());

        // no app takes market: links, a browser takes https ones
        String web = "https://play.google.com/store/apps/details?id=com.example.notes";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // The browser is registered for the https form only, so the market: form resolves to
        // nothing.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With activity checking on, starting an intent that nothing resolves fails. The screen is
        // expected to fall back to the web link.
        shadowOf(app).checkActivities(true);
        choose("Notes", R.id.openInPlayStore);
        assertEquals(web, started().getDataString());
    }

    @Test
    public void launchAppAndAppInfo() {
        openFromSplash();
        choose("Notes", R.id.launchApp);
        // Launching goes to the launcher activity that SampleApps registered in com.example.notes.
        assertEquals("com.example.notes", started().getComponent().getPackageName());
        choose("Notes", R.id.appInfo);
        Intent info = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:com.example.notes", info.getDataString());

        // Clearing Calendar's launcher filter leaves it with no launch intent, so the attempt ends
        // in a toast and no started activity.
        shadowOf(app.getPackageManager()).clearIntentFilterForActivity(new ComponentName("com.example.calendar", "com.example.calendar.Main"));
        choose("Calendar", R.id.launchApp);
        assertNull(started());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Can't launch this."));
    }

    @Test
    public void extractionAsksForStoragePermissionAndRunsOnceGranted() {
        openFromSplash();
        choose("Notes", R.id.extractAPK);
        assertEquals("Need Permission", title());
        // No copy is made before permission is granted.
        assertFalse(notesCopy.exists());
        answer(DialogInterface.BUTTON_POSITIVE);
        PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The request is made only after the dialog's positive answer, with request code 1.
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // Robolectric only records the request, so the result is passed to the activity by hand.
        main.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("You denied the required Permission", title());
        answer(DialogInterface.BUTTON_POSITIVE);
        // After a denial, the positive answer requests again, making a new request record.
        assertNotSame(request, shadowOf(main).getLastRequestedPermission());

        // The shadow grant makes the next permission check pass; the callback alone does not
        // change it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        choose("Notes", R.id.extractAPK);
        assertEquals(5_452_595, notesCopy.length());
    }

    @Test
    public void optionsMenuOpensScreensDialogsAndRatingAndBackGoesToContinue() {
        openFromSplash();
        // The options menu belongs to the toolbar used as the action bar, so items are fired
        // through its Menu.
        Menu menu = ((Toolbar) main.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        menu.performIdentifierAction(R.id.openExportAppsAPK, 0);
        assertEquals(QuareNia_ShareAmultipleAppsAPK.class.getName(), started().getComponent().getClassName());
        menu.performIdentifierAction(R.id.openShareAppsLink, 0);
        assertEquals(QuareNia_ShareAmultipleAppsLink.class.getName(), started().getComponent().getClassName());

        // Both items show the app's one-button dialog layout, which its OK button closes.
        for (int item : new int[]{R.id.info, R.id.howToShareApp}) {
            menu.performIdentifierAction(item, 0);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.buttonOKDialogSingleButton).performClick();
            assertFalse(dialog.isShowing());
        }
        // The latest dialog is the how-to one, whose title keeps its padding spaces.
        assertEquals("  How to share Apps/APK  ", text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.textViewDialogSingleButtonTitle));

        menu.performIdentifierAction(R.id.rateapp, 0);
        // Rating opens the store page of this app's own package.
        assertEquals("market://details?id=com.quarenia.apktools", started().getDataString());

        main.onBackPressed();
        Intent back = started();
        assertEquals(WebStudio_ContinueActivity.class.getName(), back.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing continue screen in the task forward and
        // closes the activities above it.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
