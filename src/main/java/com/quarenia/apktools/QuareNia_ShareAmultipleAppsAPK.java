/*
 * Lists the launchable installed apps with checkboxes and copies the APK files of the checked ones
 * into a dated folder at the root of external storage. The list is MainActivity's saved copy when
 * there is one; otherwise a background task builds it from PackageManager and then installs the
 * adapter. The adapter keeps one entry per row, where "T" marks a checked app, in the same order
 * as allInstalledApps. Export runs as a chain: menu item, confirmation dialog, storage permission
 * check, folder creation, a background copy of each APK, then a success or failure dialog. The
 * static counterFab and selectedAppsPositions are reset when the screen is created or left.
 */
package com.quarenia.apktools;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.andremion.counterfab.CounterFab;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QuareNia_ShareAmultipleAppsAPK extends AppCompatActivity {

    /**
     * Built over allInstalledApps, so its selection list lines up index for index with that list;
     * exportSelectedAppsAPK depends on this.
     */
    MultipleCheckBoxAPKShareListAdapter listAdpater;
    ListView listViewAllApps;


    /**
     * Public and static, so it can be reached without a reference to this activity; it is set here
     * in onCreate and cleared in onDestroy.
     */
    public static CounterFab counterFab;
    ProgressDialog progressDoalog, appLoading;
    /**
     * Emptied in onCreate and again in onBackPressed, so every visit to this screen starts with no
     * stored selection.
     */
    public static String selectedAppsPositions;

    /**
     * Either the same list object MainActivity holds, or a new list built by
     * getAllInstalledAppsInPhone when that copy is null.
     */
    public List<EachAppItem> allInstalledApps;
    public List<EachAppItem> currentAppsList;
    /**
     * Assigned only when an export starts; the copy task writes every APK into this folder.
     */
    File mediaStorageDir;
    List<PackageInfo> packs;
    /**
     * Rebuilt on each export; the copy task reads it, and onPostExecute uses its size as the total
     * in the failure message.
     */
    ArrayList<EachAppItem> selectAppsForAPKExtract;
    String[] permissionsRequired;
    /**
     * ListView state captured in onPause; its presence in onResume tells a return visit from the
     * first display.
     */
    Parcelable state;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.quarenia_listapps_with_checkbox);
        selectedAppsPositions = "";

        listViewAllApps = findViewById(R.id.listViewAllAppsWithCheckBox);
        counterFab = findViewById(R.id.counter_fab);
        counterFab.setCount(0);

        progressDoalog = new ProgressDialog(this);
        progressDoalog.setMessage("Extracting APKs and creating backup ....");
        progressDoalog.setCancelable(false);

        appLoading = new ProgressDialog(this);
        appLoading.setMessage("Loading Apps..");
        appLoading.setCancelable(false);

        permissionsRequired = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};


        // May be null; onResume then loads the list on a background task instead of using it
        // directly.
        allInstalledApps = MainActivity.allInstalledAppsSavedCopy;



    }

    @Override
    public void onPause() {
        // Save ListView state @ onPause
        state = listViewAllApps.onSaveInstanceState();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Clears the shared selection string before leaving the screen.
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

        // Restore previous state (including selected item index and scroll position)
        if (state != null) {
            // The adapter from the first resume is still attached, so only scroll and selection
            // state needs restoring.
            listViewAllApps.onRestoreInstanceState(state);

        } else {
            // This is executed only the first time, when state = null
            if (allInstalledApps != null) {
                listAdpater = new MultipleCheckBoxAPKShareListAdapter(this, allInstalledApps);
                listViewAllApps.setAdapter(listAdpater);
            } else {
                appLoading.show();
                // appLoading is dismissed in that task's onPostExecute, which also attaches the
                // adapter.
                new BackgroundOperationGetAppsList().execute();
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_shareappapks, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.exportAndShareMultipleAPKs) {

            exportSelectedAppsAPK();
            return true;
        } else if (id == R.id.infoShareAppAPKs) {
            showInfo();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    public void exportSelectedAppsAPK() {
        // Reads listAdpater's selection list by the same index used into allInstalledApps, so the
        // adapter must have been built from this exact list.
        int i = 0, size = allInstalledApps.size();

        selectAppsForAPKExtract = new ArrayList<EachAppItem>();
        // Stays null when no row is marked "T"; the value 1 serves only as a found flag.
        Integer selectedappfound = null;
        int selectedcount = 0;
        float totalSize = 0.0f;

        for (i = 0; i < size; i++) {

            if ((listAdpater.selectedAppPositionsArrayList.get(i)).equals("T")) {
                selectAppsForAPKExtract.add(allInstalledApps.get(i));
                // Adds up the per-app sizes in MB, as parsed in getAllInstalledAppsInPhone, to
                // give the total shown in the dialog.
                totalSize += allInstalledApps.get(i).size;
                selectedcount++;
                selectedappfound = 1;
            }
        }

        if (selectedappfound == null) {
            Toast.makeText(QuareNia_ShareAmultipleAppsAPK.this, "No Apps Selected.", Toast.LENGTH_LONG).show();
            return;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The content view is passed only so layout parameters resolve; attachToRoot is false
        // because the view goes into the dialog.
        View dialogView = inflater.inflate(R.layout.custom_dialog_single_button, findViewById(android.R.id.content), false);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        TextView textViewTitle = dialogView.findViewById(R.id.textViewDialogSingleButtonTitle);
        TextView textViewMessage = dialogView.findViewById(R.id.textViewDialogSingleButtonMessage);
        Button buttonOk = dialogView.findViewById(R.id.buttonOKDialogSingleButton);
        buttonOk.setText(" Start APK Export ");

        // Built once here and captured by the click listener, so the folder that is created
        // matches the name shown in the message.
        String backupFolderName = "APK Backup " + QuareNia_DateProvider.getDateWithMonthName();

        textViewTitle.setText("  Backup or Export APK  ");
        String message = "<b>" + selectedcount + " Apps has been selected.<br></b>Total Size = " + totalSize + " MB<br><br>It may take some time to export the APKs depending on size of APKs.<br>" +
                "APKs will be saved in Following location<br>" +
                "Internal Memory -> <font color=#004d66>" + backupFolderName + "</font> folder.<br><br>" +
                "<b><font color=#004d66>To access APKs</font></b><br>" +

                "1 : Open Internal Storage or Memory<br>" +
                "2 : Open <font color=#004d66>" + backupFolderName + "</font> Folder.<br>" +
                "You will see all extracted and exported apks.<br>";
        // The two-argument Html.fromHtml exists only from API 24; older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Nougat and above
            textViewMessage.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT));
        } else {
            // versions before Nougat
            textViewMessage.setText(Html.fromHtml(message));
        }

        alertDialog.show();


        // The dialog has no builder buttons, so this custom button is the only way to start the
        // export.
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog.isShowing())
                    alertDialog.dismiss();


                // When permission is missing, the export does not start; once the permission is
                // granted, the user must tap export again, because onRequestPermissionsResult does
                // not resume it.
                if (ContextCompat.checkSelfPermission(
                        getApplicationContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED) {

                    showPermissionDialog();

                } else {

                    progressDoalog.show();

                    // The folder sits at the top of external storage, named by the date-based
                    // backupFolderName.
                    mediaStorageDir = new File(Environment.getExternalStorageDirectory(), backupFolderName);

                    if (!mediaStorageDir.exists()) {
                        if (!mediaStorageDir.mkdirs()) {
                            // If the folder cannot be created, the export still starts. Each copy
                            // then fails, is logged per app and counted in the closing dialog.
                            Log.d("KAMLESH", "failed to create directory");

                        }
                    }
                    // The string argument is ignored; the task reads selectAppsForAPKExtract and
                    // mediaStorageDir from this activity.
                    new BackgroundOperationExportAPKs().execute("");
                }
            }
        });

    }



    public void showInfo(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.custom_dialog_single_button, findViewById(android.R.id.content), false);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        TextView textViewTitle = dialogView.findViewById(R.id.textViewDialogSingleButtonTitle);
        TextView textViewMessage = dialogView.findViewById(R.id.textViewDialogSingleButtonMessage);
        Button buttonOk = dialogView.findViewById(R.id.buttonOKDialogSingleButton);

        textViewTitle.setText("How Export/Backup Multiple App APK works ? ");
        String message = "By Using this feature you can extract and save multiple APKs in Phone Memory.\nThe feature is useful when you are migrating to a new device or if you want to share multiple APK with someone.\n" +
                "1 : Select the apps you want to export the APK.\n"+
                "2 : Click on Export button on Top.\n"+
                "3 : APKs will be stored in Phone Memory in APK Exported Folder.\n"+
                "4 : You can share the APKs or move/copy them to the new device.\n\n";
        textViewMessage.setText(message);

        alertDialog.show();


        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog.isShowing())
                    alertDialog.dismiss();

            }
        });

    }
    /**
     * A missing source returns quietly without touching the destination; callers that need to know
     * must check first, as the export task does.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if (!sourceFile.exists()) {
            return;
        }

        File parent = destFile.getParentFile();
        if (parent != null) {
            // mkdirs returns false when the folder already exists, so the isDirectory check keeps
            // that case from counting as an error.
            if (!parent.mkdirs() && !parent.isDirectory()) {
                throw new IOException("Destination '" + parent + "' directory cannot be created");
            }
        }

        if (destFile.exists() && !destFile.canWrite()) {
            throw new IOException("Destination '" + destFile + "' exists but is read-only");
        }
        doCopyFile(sourceFile, destFile);
    }
    /**
     * Internal copy file method.
     *
     * @param srcFile the validated source file, must not be {@code null}
     * @param destFile the validated destination file, must not be {@code null}
     *
     * @throws IOException if an error occurs
     *
     */
    private static void doCopyFile(File srcFile, File destFile) throws IOException {
        // Guards against writing into a directory path, since opening an output stream on it would
        // fail less clearly.
        if (destFile.exists() && destFile.isDirectory()) {
            throw new IOException("Destination '" + destFile + "' exists but is a directory");
        }
        // try-with-resources closes both channels and streams even if the transfer throws; opening
        // FileOutputStream empties any existing destination first.
        try (FileInputStream fis = new FileInputStream(srcFile);
             FileOutputStream fos = new FileOutputStream(destFile);
             FileChannel src = fis.getChannel();
             FileChannel dst = fos.getChannel()) {
            // Copies from the start of the source into position 0 of the destination, up to the
            // source's size at this moment.
            dst.transferFrom(src, 0, src.size());
        }
    }

    /**
     * Runs on the background thread; allInstalledApps is replaced at the start, so after an
     * exception it holds the apps added so far, unsorted.
     */
    private void getAllInstalledAppsInPhone() {

        this.allInstalledApps = new ArrayList<EachAppItem>();

        // Flags 0 asks for basic package info only; loadLabel and loadIcon below fetch the label
        // and icon for each package.
        this.packs = getPackageManager().getInstalledPackages(0);
        int size = packs.size();
        for (int i = 0; i < size; i++) {
            PackageInfo p = packs.get(i);
            // Packages without a launcher intent, such as most system services, are left out of
            // the list.
            if (isAppLaunchable(p) == false) {
                continue;
            }
            String appName = p.applicationInfo.loadLabel(getPackageManager()).toString();

            Drawable icon = p.applicationInfo.loadIcon(getPackageManager());
            String packageName = p.applicationInfo.packageName;

            File file = new File(p.applicationInfo.publicSourceDir);
            String version = p.versionName;
            // Whole MB by integer division: 5,452,595 bytes gives 5324 KB and then 5 MB.
            long flength = file.length() / 1024;
            flength = flength / 1024;
            // size in MB, trimmed to one decimal place
            String appSize = String.format(java.util.Locale.US, "%f", (file.length() / 1024) / 1024F);
            int x = appSize.indexOf('.');
            if (x > 0)
                appSize = "" + flength + "." + appSize.charAt(x + 1);

            // Files under 103 KB format as "0.0" and are skipped; so is an unreadable path, since
            // File.length returns 0 for a missing file.
            if (appSize.equals("0.0")) {
                continue;
            }
            // The last argument is true for system apps and for updated system apps.
            EachAppItem item = new EachAppItem(appName, icon, packageName, Float.parseFloat(appSize), p, version, ((p.applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) > 0));
            this.allInstalledApps.add(item);
        }
        Collections.sort(allInstalledApps, new SortbyAZ());
    }

    private boolean isAppLaunchable(PackageInfo item) {
        return getPackageManager().getLaunchIntentForPackage(item.applicationInfo.packageName) != null ? true : false;
    }

    /**
     * Ordering uses the first two characters only, compared by char code, so uppercase sorts
     * before lowercase: "Chrome" comes before "camera", and "Maps" and "Mail" compare equal, which
     * leaves them in the stable sort's input order.
     */
    class SortbyAZ implements Comparator<EachAppItem> {
        // Sorts apps by the first two characters of their name
        public int compare(EachAppItem a, EachAppItem b) {
            char a1 = (a.name.charAt(0));
            char b1 = (b.name.charAt(0));
            Boolean firstLarger = false;
            if (a1 == b1) {
                return a.name.substring(0, Math.min(2, a.name.length())).compareTo(b.name.substring(0, Math.min(2, b.name.length())));

            } else {
                firstLarger = ((a.name.charAt(0) - b.name.charAt(0)) > 0);
            }
            return (firstLarger) ? 1 : -1;
        }
    }

    //================================================ asynctasks =================================================================================
    class BackgroundOperationExportAPKs extends AsyncTask<String, Void, Void> {
        /**
         * Incremented on the worker thread and read in onPostExecute, which AsyncTask runs on the
         * UI thread after doInBackground has finished.
         */
        int failedCount = 0;

        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(String... params) {
            int i = 0;
            int size = selectAppsForAPKExtract.size();



            // Each app is copied in its own try, so one failure is counted and logged while the
            // rest still run.
            for (i = 0; i < size; i++) {
                EachAppItem eachAppItem = selectAppsForAPKExtract.get(i);
                PackageInfo p = eachAppItem.packageInfo;
                String appName = eachAppItem.name;

                File source = new File(p.applicationInfo.publicSourceDir);
                try {
                    // The file name is the app label, a path separator in it made '_', plus
                    // versionName. A null versionName adds the text "null". Two selected apps with
                    // the same label and version write to the same file, and the later copy
                    // replaces the earlier one.
                    File destination = new File(mediaStorageDir, appName.replace(File.separatorChar, '_')+eachAppItem.version+ ".apk");
                    // copyFile returns early when the source is missing, so that counts as a
                    // failure here, before an empty .apk is created.
                    if (!source.exists()) throw new IOException("Source '" + source + "' does not exist");
                    // Returns false when the file already exists, which is not an error here;
                    // copyFile then overwrites it.
                    destination.createNewFile();
                    copyFile(source,destination);
                } catch (Exception e) {
                    failedCount++;
                    Log.i("KAMLESH", "Exception " + e.getMessage());
                }

            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Dismissed before either result dialog is shown, so the two dialogs never overlap.
            if (progressDoalog.isShowing())
                progressDoalog.dismiss();


            // Any failure shows a count, for example "2 of 5 APKs could not be exported"; the
            // success dialog appears only when every copy worked.
            if (failedCount > 0)
                new AlertDialog.Builder(QuareNia_ShareAmultipleAppsAPK.this).setTitle("APK Export/Backup Failed")
                        .setMessage(failedCount + " of " + selectAppsForAPKExtract.size() + " APKs could not be exported.")
                        .setPositiveButton("OK", null).show();
            else
                showBackupCompletedDialog();
        }
    }

    class BackgroundOperationGetAppsList extends AsyncTask<String, Void, Void> {
        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(String... params) {


            try {

                // Exceptions are swallowed, so the adapter below still gets whatever list was
                // built, which is never null because it is assigned first.
                getAllInstalledAppsInPhone();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            if (appLoading.isShowing())
                appLoading.dismiss();

            // Created on the UI thread once loading ends; this is where a null saved copy gets its
            // adapter.
            listAdpater = new MultipleCheckBoxAPKShareListAdapter(QuareNia_ShareAmultipleAppsAPK.this, allInstalledApps);
            listViewAllApps.setAdapter(listAdpater);
        }

    }

    /**
     * Shown instead of starting the export while storage permission is missing; OK goes on to the
     * system permission request.
     */
    public void showPermissionDialog(){


        AlertDialog.Builder builder = new AlertDialog.Builder(QuareNia_ShareAmultipleAppsAPK.this);
        builder.setTitle("Need Permission");
        builder.setMessage("This app needs Internal Storage permission, to save and share the extracted apk.\n\nPlease click on allow to give permissions.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                requestForPermissions(permissionsRequired);
            }
        });
        builder.show();
    }
    public void requestForPermissions(String[] permissionsRequired) {

        // Requesting the permission
        ActivityCompat.requestPermissions(QuareNia_ShareAmultipleAppsAPK.this, permissionsRequired, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode != 1) {
            return;
        }

        // An empty result array, which arrives when the request is interrupted, is treated as a
        // denial; a grant does nothing here.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // Shows the dialog box if permission is not given.
            AlertDialog.Builder builder = new AlertDialog.Builder(QuareNia_ShareAmultipleAppsAPK.this);
            builder.setTitle("You denied the required Permission");
            builder.setMessage("This app needs Internal Storage permission, to save and share the extracted apk.\n\nPlease click on allow to give permissions.");
            builder.setPositiveButton("Give Permissions", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Asks again with the same permission array, which leads back into this
                    // method.
                    requestForPermissions(permissionsRequired);
                    dialog.cancel();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                    // Declining closes this screen entirely, because the export cannot run without
                    // storage access.
                    finish();
                }
            });
            builder.show();
        }

    }



    /**
     * Shown only when failedCount is zero after the copy task.
     */
    public void showBackupCompletedDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(QuareNia_ShareAmultipleAppsAPK.this);
        builder.setTitle("APK Export/Backup Completed");
        builder.setMessage("APKs has been exported and saved in Phone Internal Memory.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Tapping OK also sends the storage permission request again; its result is
                // handled by onRequestPermissionsResult.
                requestForPermissions(permissionsRequired);
                dialog.cancel();
            }
        });
        builder.show();
    }
}
