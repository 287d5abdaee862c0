/*
 * Lets the user tick installed apps in a list and then copy or share their names with Play Store
 * links. The app list comes from a static list held on MainActivity when one is available.
 * Otherwise a background task scans installed packages, keeps launchable apps whose size shows as
 * at least 0.1 MB, and sorts them by the first two letters of their names. The list adapter
 * records a "T" for each checked position, indexed like allInstalledApps, and
 * shareSelectedAppsLink reads those marks to build an HTML message for a dialog with copy and
 * share buttons.
 */
package com.quarenia.apktools;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.andremion.counterfab.CounterFab;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QuareNia_ShareAmultipleAppsLink extends AppCompatActivity {
    /**
     * The shown count starts at zero in onCreate, and the static reference is dropped in
     * onDestroy.
     */
    static CounterFab counterFab;
    ProgressDialog appLoading;
    /**
     * Apps offered for selection, in sorted order; positions here line up with the adapter's
     * selection marks that shareSelectedAppsLink reads.
     */
    public List<EachAppItem> allInstalledApps;
    public List<EachAppItem> currentAppsList;
    ListView listViewAllApps;
    QuareNia_MultipleCheckBoxAppLinksShareListAdapter listAdpater;
    List<PackageInfo> packs;
    ProgressDialog progressDoalog;
    /**
     * Shared static selection string, reset to empty when the screen is created or left with back.
     */
    public static String selectedAppsPositions;
    /**
     * List view state captured in onPause; once it is non-null, onResume restores it instead of
     * building a new adapter.
     */
    Parcelable state = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quarenia_listapps_with_checkbox);
        selectedAppsPositions = "";
        this.listViewAllApps = findViewById(R.id.listViewAllAppsWithCheckBox);
        counterFab = findViewById(R.id.counter_fab);
        counterFab.setCount(0);
        this.progressDoalog = new ProgressDialog(this);
        this.progressDoalog.setMessage("Loading Apps....");
        this.progressDoalog.setCancelable(false);
        this.appLoading = new ProgressDialog(this);
        this.appLoading.setMessage("Loading Apps..");
        this.appLoading.setCancelable(false);
        // May be null if the shared list has not been built, which makes onResume fall back to
        // scanning packages itself.
        this.allInstalledApps = MainActivity.allInstalledAppsSavedCopy;
    }

    @Override
    public void onPause() {
        this.state = this.listViewAllApps.onSaveInstanceState();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        selectedAppsPositions = "";
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // The static field would otherwise keep this screen's views after it is gone.
        counterFab = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // There are three cases. Returning from a pause keeps the existing adapter and restores
        // only scroll and selection. A ready list gets a new adapter. Otherwise a spinner shows
        // while the list is built off the main thread.
        if (this.state != null) {
            this.listViewAllApps.onRestoreInstanceState(this.state);
        } else if (this.allInstalledApps != null) {
            this.listAdpater = new QuareNia_MultipleCheckBoxAppLinksShareListAdapter(this, this.allInstalledApps);
            this.listViewAllApps.setAdapter(this.listAdpater);
        } else {
            this.appLoading.show();
            new BackgroundOperationGetAppsList().execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_shareapplinks, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The info item opens the help dialog, the share item builds the link message, and any
        // other item gets the default handling.
        int id = item.getItemId();
        if (id == R.id.infoShareAppLinks) {
            showInfo();
            return true;
        } else if (id != R.id.shareAppLinksMultiple) {
            return super.onOptionsItemSelected(item);
        } else {
            shareSelectedAppsLink();
            return true;
        }
    }

    /**
     * Walks every app position and appends a numbered HTML entry for each one the adapter marks
     * with "T". For example, if positions 2 and 5 are ticked, they appear as entries 1 and 2.
     * Relies on listAdpater having been set by onResume or the loading task, and on its mark list
     * being at least as long as allInstalledApps.
     */
    public void shareSelectedAppsLink() {
        String appEntry;
        String message;
        int numberOfApps = 0;
        int size = this.allInstalledApps.size();
        String selectedAppsLinks = "";
        for (int i = 0; i < size; i++) {
            if (this.listAdpater.selectedAppPositionsArrayList.get(i).equals("T")) {
                String appName = this.allInstalledApps.get(i).name;
                // The package name is appended to the Play Store details address, and the whole
                // link is wrapped in literal double quotes that stay in the shared text.
                String playStoreLink = "\"https://play.google.com/store/apps/details?id=" + this.allInstalledApps.get(i).packages + "\"";
                numberOfApps++;
                appEntry = "<b><font color=#004d66>" + String.valueOf(numberOfApps) + ". App Name : " + appName + "<font></b><br>Play Store Link : " + playStoreLink + "<br><br>";
                selectedAppsLinks = selectedAppsLinks + appEntry;
            }
        }
        // Still empty only when no position was marked, so a toast is shown instead of the dialog.
        if (selectedAppsLinks.equals("")) {
            Toast.makeText(this, "No Apps Selected.", Toast.LENGTH_LONG).show();
            return;
        }
        message = "List of Selected apps with their Play Store Links<br><br>" + selectedAppsLinks;
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // Inflating against the content view with attach set to false gives the dialog layout
        // proper layout parameters without adding it to the activity.
        View dialog_view = LayoutInflater.from(this).inflate(R.layout.custom_dialog_two_button, findViewById(android.R.id.content), false);
        alert.setView(dialog_view);
        final AlertDialog dialog = alert.create();
        TextView dialogTitle = dialog_view.findViewById(R.id.textViewDialogTwoButtonTitle);
        final TextView dialogListOfSelectedApps = dialog_view.findViewById(R.id.textViewDialogTwoButtonMessage);
        Button copyButton = dialog_view.findViewById(R.id.buttonDialogTwoButtonCopy);
        Button shareButton = dialog_view.findViewById(R.id.buttonDialogTwoButtonShare);
        dialogTitle.setText(" Share App's Link");
        // The one-argument form is the only one available below API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dialogListOfSelectedApps.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT));
        } else {
            dialogListOfSelectedApps.setText(Html.fromHtml(message));
        }
        dialog.show();
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the rendered text, so the HTML tags are gone but the numbering, labels
                // and quoted links remain.
                ClipboardManager manager = (ClipboardManager) QuareNia_ShareAmultipleAppsLink.this.getSystemService(Context.CLIPBOARD_SERVICE);
                manager.setPrimaryClip(ClipData.newPlainText("Apps", dialogListOfSelectedApps.getText().toString()));
                Toast.makeText(QuareNia_ShareAmultipleAppsLink.this.getApplicationContext(), "Apps List with link Copied", Toast.LENGTH_SHORT).show();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the same plain rendered text through a chooser, so the user picks the
                // receiving app.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, dialogListOfSelectedApps.getText().toString());
                shareIntent.setType("text/plain");
                QuareNia_ShareAmultipleAppsLink.this.startActivity(Intent.createChooser(shareIntent, "Share The Apps List"));
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Shows a fixed help text in the single-button dialog; OK only dismisses it.
     */
    public void showInfo() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View dialog_view = LayoutInflater.from(this).inflate(R.layout.custom_dialog_single_button, findViewById(android.R.id.content), false);
        alert.setView(dialog_view);
        final AlertDialog dialog = alert.create();
        TextView dialogTitle = dialog_view.findViewById(R.id.textViewDialogSingleButtonTitle);
        TextView dialogMessage = dialog_view.findViewById(R.id.textViewDialogSingleButtonMessage);
        Button dialogBtnOK = dialog_view.findViewById(R.id.buttonOKDialogSingleButton);
        dialogTitle.setText("Share Multiple App Link works ? ");
        dialogMessage.setText("you can share Play Store Download links of Multiple Selected App.\nThe feature is useful when you are migrating to a new device or if you want to share multiple apps link with someone.\n1 : Select the apps you want to share the link.\n2 : Share the links with other device.\n3 : In other device, click on Links, App will open in Play Store\nDownload the apps from Play Store.\n\n");
        dialog.show();
        dialogBtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Builds the app list off the main thread, then attaches a new adapter once back on the main
     * thread.
     */
    class BackgroundOperationGetAppsList extends AsyncTask<String, Void, Void> {
        BackgroundOperationGetAppsList() {
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(String... params) {
            // Any exception is dropped, so onPostExecute still runs and shows whatever entries
            // were added before it.
            try {
                QuareNia_ShareAmultipleAppsLink.this.getAllInstalledAppsInPhone();
                return null;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void onPostExecute(Void unused) {
            // Runs on the main thread, where the list view may be touched.
            if (QuareNia_ShareAmultipleAppsLink.this.appLoading.isShowing()) {
                QuareNia_ShareAmultipleAppsLink.this.appLoading.dismiss();
            }
            QuareNia_ShareAmultipleAppsLink.this.listAdpater = new QuareNia_MultipleCheckBoxAppLinksShareListAdapter(QuareNia_ShareAmultipleAppsLink.this, QuareNia_ShareAmultipleAppsLink.this.allInstalledApps);
            QuareNia_ShareAmultipleAppsLink.this.listViewAllApps.setAdapter(QuareNia_ShareAmultipleAppsLink.this.listAdpater);
        }
    }

    /**
     * Replaces allInstalledApps with a fresh list of launchable apps and sorts it by name.
     */
    private void getAllInstalledAppsInPhone() {
        this.allInstalledApps = new ArrayList<>();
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
                // Size trace: a 2,621,440-byte APK gives len 2560 KB, lenMB 2 and a formatted
                // 2.500000, so appSize becomes "2.5". The digit after the point is cut off, not
                // rounded.
                long len = apkFile.length() / 1024;
                long lenMB = len / 1024;
                String appSize = String.format(java.util.Locale.US, "%f", len / 1024.0f);
                int pointPos = appSize.indexOf('.');
                if (pointPos > 0) {
                    appSize = lenMB + "." + appSize.charAt(pointPos + 1);
                }
                // An APK under about 102 KB yields "0.0" and is left out of the list.
                if (!appSize.equals("0.0")) {
                    // Counts as a system app when either the system flag or the updated-system
                    // flag is set.
                    boolean isSystemApp = (p.applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) > 0;
                    this.allInstalledApps.add(new EachAppItem(appName, icon, packageName, Float.parseFloat(appSize), p, ver, isSystemApp));
                }
            }
        }
        Collections.sort(this.allInstalledApps, new SortbyAZ());
    }

    /**
     * An app counts as launchable when the package manager returns a launch intent for its
     * package.
     */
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
            // Compares raw char codes, so uppercase names sort before lowercase ones. Only the
            // first two characters matter; a one-letter name comes before longer ones.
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
