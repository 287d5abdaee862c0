/*
 * Lists the device's launchable installed apps in a searchable RecyclerView and offers per-app
 * actions from a popup menu: copy the APK into an "APK Extracted" folder on external storage
 * (optionally sharing it next), share a store link, open the store page, launch the app, or open
 * its system settings page. The list normally comes from static lists filled by
 * QuareNia_SplashActivity. When either is null, BackgroundOperationGetAppsList builds it off the
 * UI thread through getAllInstalledAppsInPhone. The static allInstalledApps tracks the list the
 * adapter shows, so a tapped position indexes straight into it, while allInstalledAppsSavedCopy
 * keeps the full list that each search starts from. Extraction passes its source, target and share
 * choice through fields that BackgroundOperationCopyAPKFile reads, and it runs only once storage
 * write permission is granted.
 */
package com.quarenia.apktools;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StrictMode;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    static boolean istime = true;
    int adCounter = 0;
    boolean isAdShowed = false;
    boolean isBackPress = false;
    boolean istextChanged = false;

    AdView adView;
    InterstitialAd interstitialAd;

    InterstitialAd facebookInterstitialAd;

    RecyclerView recyclerlistViewAllApps;

    /**
     * Public and static, and assigned from QuareNia_SplashActivity or getAllInstalledAppsInPhone.
     * After a search it points at the filtered list, so the positions that showPopupMenu looks up
     * line up with the rows on screen.
     */
    public static List<EachAppItem> allInstalledApps;
    /**
     * The unfiltered list. onQueryTextChange copies this reference back into allInstalledApps
     * before each filter, so typing or deleting a character always filters from the full set
     * rather than from the previous result.
     */
    public static List<EachAppItem> allInstalledAppsSavedCopy;

    SearchView searchViewMain;

    QuareNia_AllAppsRecycleViewAdapter listAdpater;

    QuareNia_AllAppsRecycleViewAdapter searchAppsListAdapter;

    ProgressDialog progressDoalog;

    ProgressDialog progressDoalogExtracting;

    /**
     * Set by extractAndShareAPK just before BackgroundOperationCopyAPKFile runs. The task takes no
     * file arguments: it copies from apkFileSource to apkDestinationFile, and the share step
     * attaches apkDestinationFile.
     */
    File apkFileSource;
    File apkDestinationFile;

    String[] permissionsRequired;

    List<PackageInfo> packs;

    LinearLayoutManager linearLayoutManager;

    /**
     * Chosen by the popup menu item and read in BackgroundOperationCopyAPKFile.onPostExecute.
     * False shows a Snackbar with the saved location; true opens a share chooser for the copied
     * file.
     */
    boolean needToShareApk = false;

    /**
     * Incremented on every permission result, whether the permission was granted or not.
     */
    int permissionDeniedCount = 0;

    /**
     * Built once in onCreate with ACTION_SEND and a wildcard type. Each share puts the new file
     * under EXTRA_STREAM, which replaces the previous extra stored under that key.
     */
    Intent intentShareAPK;

    Parcelable state;

    UnityBannerListener bannerListener = new UnityBannerListener();

    BannerView topBanner;
    LinearLayout topBannerView;

    /**
     * Passed to the second UnityAds.initialize call in onCreate. Each callback is empty, so ad
     * events change nothing in this activity.
     */
    public class UnityInterstitial implements IUnityAdsListener {
        public UnityInterstitial() {
            super();
        }

        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String str) {
        }

        public void onUnityAdsFinish(String str, UnityAds.FinishState finishState) {
        }

        public void onUnityAdsReady(String str) {
        }

        public void onUnityAdsStart(String str) {
        }
    }

    /**
     * Only onBannerFailedToLoad acts, by writing a debug log; load, click and leave-application
     * events are ignored.
     */
    private class UnityBannerListener implements BannerView.IListener
    {
        public UnityBannerListener() {
            super();
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
            Log.d("SupportTest", "Banner Error");
        }

        @Override
        public void onBannerLoaded(BannerView bannerView) {

        }

        @Override
        public void onBannerClick(BannerView bannerView) {

        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView) {

        }
    }

    /**
     * Sets up ads, the search box, the two progress dialogs and the share intent. It then either
     * binds the list handed over by the splash screen at once or, if either list is null, shows
     * the loading dialog and scans packages in the background. The list and tap wiring is repeated
     * in BackgroundOperationGetAppsList.onPostExecute for that second path.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        AudienceNetworkAds.initialize(this);

        UnityAds.initialize(MainActivity.this,getResources().getString(R.string.unityadsid),null,custom.testMode,custom.enableLoad);

        // A fixed 320 by 50 banner is created and then added to the banner_container layout. The
        // listener is attached before load so that a load failure reaches the log.
        UnityBannerSize unityBannerSizeBanner = new UnityBannerSize(320, 50);
        topBanner = new BannerView(this,getResources().getString(R.string.u_banner),unityBannerSizeBanner);
        topBanner.setListener(bannerListener);
        topBanner.load();
        topBannerView = findViewById(R.id.banner_container);
        topBannerView.addView(topBanner);

        UnityInterstitial unityInterstitial = new UnityInterstitial();
        UnityAds.initialize(MainActivity.this,getResources().getString(R.string.unityadsid),unityInterstitial,custom.testMode);

        recyclerlistViewAllApps = findViewById(R.id.recycler_view_AllApps_List);

        searchViewMain = findViewById(R.id.searchViewMain);

        QuareNia_SplashActivity.showBackButtonToExitText = true;
        searchViewMain.setOnQueryTextListener(searchQueryListener);

        // setCancelable(false) stops the back key and outside taps from closing these dialogs, so
        // they stay until the matching task's onPostExecute dismisses them.
        progressDoalog = new ProgressDialog(this);
        progressDoalog.setMessage("Loading...");
        progressDoalog.setCancelable(false);

        progressDoalogExtracting = new ProgressDialog(this);
        progressDoalogExtracting.setMessage("Extracting APK...");
        progressDoalogExtracting.setCancelable(false);

        // The only permission requested when extraction finds it missing. requestForPermissions
        // always uses request code 1, which is the code onRequestPermissionsResult handles.
        permissionsRequired = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

        linearLayoutManager = new LinearLayoutManager(this);

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            try{
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        intentShareAPK = new Intent(Intent.ACTION_SEND);
        intentShareAPK.setType("*/*");

        // Lists already loaded by the splash screen
        allInstalledApps = QuareNia_SplashActivity.allInstalledApps;
        allInstalledAppsSavedCopy = QuareNia_SplashActivity.allInstalledAppsSavedCopy;

        // Both lists must be present to use the handed-over data, because the saved copy is the
        // base that every later search starts from.
        if(MainActivity.allInstalledApps!=null
                && allInstalledAppsSavedCopy!=null){
            listAdpater =  new QuareNia_AllAppsRecycleViewAdapter(MainActivity.this,allInstalledApps);
            recyclerlistViewAllApps.setHasFixedSize(true);
            recyclerlistViewAllApps.setLayoutManager(linearLayoutManager);
            recyclerlistViewAllApps.setAdapter(listAdpater);
            // The touch listener turns a tap into an adapter position, and showPopupMenu uses that
            // position as an index into allInstalledApps. Long presses do nothing.
            recyclerlistViewAllApps.addOnItemTouchListener(new QuareNia_RecyclerItemClickListener(MainActivity.this, recyclerlistViewAllApps , new QuareNia_RecyclerItemClickListener.OnItemClickListener() {
                @Override public void onItemClick(View view, int position) {
                    showPopupMenu(position,view);
                }

                @Override public void onLongItemClick(View view, int position) {
                }
            }));
        }
        else{

            Log.i("ApkTag","App list null, Calling load apps in background");
            progressDoalog.show();
            // Runs the package scan off the UI thread; the loading dialog shown just before this
            // is dismissed in onPostExecute.
            new BackgroundOperationGetAppsList().execute();
        }

    }

    /**
     * Does not call super, so the back key never finishes this activity directly. If a
     * WebStudio_ContinueActivity is already in the task, CLEAR_TOP finishes the activities above
     * it, this one included, and SINGLE_TOP passes the intent to that instance through
     * onNewIntent. Otherwise a new instance starts.
     */
    @Override
    public void onBackPressed() {
        isBackPress = true;
        Intent intent = new Intent(MainActivity.this, WebStudio_ContinueActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Returns false when there is no active network, and true when the active network is connected
     * or still connecting.
     */
    public boolean isConnected() {
        ConnectivityManager cm =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);       NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Each change first restores the full list. For one or more characters it then filters through
     * searchAndSetAdapter, and for empty text it shows the full list with a new adapter. Example:
     * going from "ca" back to "c" filters the full list again, not the "ca" result. Returning
     * false leaves the SearchView's default handling in place.
     */
    SearchView.OnQueryTextListener searchQueryListener  = new SearchView.OnQueryTextListener() {
        public boolean onQueryTextChange(String searchtext) {

        //This is setting the original saved copy again for each search
        allInstalledApps = allInstalledAppsSavedCopy;

        if(searchtext.length()>=1){
            // Stored in the field that searchAndSetAdapter reads, because that method takes no
            // parameter.
            MainActivity.this.searchtext = searchtext;
            istextChanged = true;
            searchAndSetAdapter();
        }
        // Reached only with empty text, since the branch above needs at least one character.
        // allInstalledApps holds the full list again at this point.
        if(searchtext.length()==0 || searchtext.equals("")){
            searchAppsListAdapter = new QuareNia_AllAppsRecycleViewAdapter(MainActivity.this,allInstalledApps);
            recyclerlistViewAllApps.setAdapter(searchAppsListAdapter);
        }
            return false;
        }

        // Submitting adds nothing, because filtering already happens on every change to the text.
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

    /**
     * Search text shared between the query listener and searchAndSetAdapter. It starts empty and
     * is set only for non-empty queries.
     */
    String searchtext = "";
    /**
     * Keeps the apps whose name contains the text, comparing both sides in lower case and keeping
     * list order. Example: "MA" matches "Maps" and "Gmail". The result replaces allInstalledApps
     * so that tapped positions index into the rows shown. A null list shows a toast and leaves the
     * current adapter untouched.
     */
    public void searchAndSetAdapter() {

        if(allInstalledApps==null){
            Toast.makeText(MainActivity.this, "Search is not available.", Toast.LENGTH_LONG).show();
            return;
        }

        int size = allInstalledApps.size();
        ArrayList<EachAppItem> arrSearchedItems = new ArrayList<EachAppItem>();

        for (int i = 0; i < size; i++) {
            if (allInstalledApps.get(i).name.toLowerCase().contains(searchtext.toLowerCase())) {
                EachAppItem item = allInstalledApps.get(i);
                arrSearchedItems.add(item);
            }
        }

        allInstalledApps = arrSearchedItems;
        searchAppsListAdapter = new QuareNia_AllAppsRecycleViewAdapter(MainActivity.this,arrSearchedItems);
        recyclerlistViewAllApps.setAdapter(searchAppsListAdapter);

    }

    /**
     * Reads the app at the tapped position before the menu opens, and the click handler keeps that
     * captured item, so the action applies to the row that was tapped. Each menu item is routed to
     * its action; an unknown id returns false so the event is not consumed.
     */
    public void showPopupMenu(int position, View v){

       needToShareApk = false ;
       EachAppItem eachAppItem = allInstalledApps.get(position);

        PopupMenu popupMenu = new PopupMenu(getApplicationContext(), v, Gravity.RIGHT);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.list_popup_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {

                    case R.id.extractAPK:
                        needToShareApk = false;
                        extractAndShareAPK(eachAppItem);
                        return true;
                    case R.id.extractAndShare:
                        needToShareApk = true;
                        extractAndShareAPK(eachAppItem);
                        return true;
                    case R.id.shareAppLink:
                        shareAppLink(eachAppItem);
                        return true;
                    case R.id.openInPlayStore:
                       openAppInPlaystore(eachAppItem);
                        return true;
                    case R.id.launchApp:
                        launchApp(eachAppItem);
                        return true;
                    case R.id.appInfo:
                        showAppInfo(eachAppItem);
                        return true;
                    default:
                        return false;
                }

            }
        });

        popupMenu.show();
    }

    /**
     * Without write permission it only explains the need and asks, so the user must pick the
     * action again once permission is granted. With permission it creates the folder in the
     * external storage root if needed, then the target file, shows the progress dialog and starts
     * the copy. A failed mkdirs is only logged; createNewFile then throws, the message is logged,
     * and neither the dialog nor the copy starts.
     */
    public void extractAndShareAPK(EachAppItem e){

        if (ContextCompat.checkSelfPermission(MainActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
            showPermissionDialog();
        }
        else{

            PackageInfo packageInfo = e.packageInfo;
            String appName = e.name;
            // publicSourceDir is the path of the installed base APK that other apps can read; this
            // is the file that gets copied.
            apkFileSource = new File(packageInfo.applicationInfo.publicSourceDir);
            File apkExtractLocation = new File(Environment.getExternalStorageDirectory(), "APK Extracted");

            if (!apkExtractLocation.exists()) {
                if (!apkExtractLocation.mkdirs()){
                    Log.d("ApkTag", "failed to create directory");
                }
            }

            // Example: name "Notes" with version "2.1" gives "Notes2.1.apk"; a path separator in
            // the name becomes '_'. A null versionName puts "null" into the file name. A file that
            // already exists under that name is reused and then overwritten by the copy.
            apkDestinationFile = new File(apkExtractLocation,appName.replace(File.separatorChar, '_')+ e.version + ".apk");

            try {
                apkDestinationFile.createNewFile();
                progressDoalogExtracting.show();
                // The empty-string argument is not read; the task takes its paths from
                // apkFileSource and apkDestinationFile.
                new BackgroundOperationCopyAPKFile().execute("");
            } catch (Exception ex) {
                Log.i("ApkTag",ex.getMessage());
            }
        }
    }

    /**
     * Apps marked isSystemApp whose package name lacks "google" first get a confirmation dialog,
     * because such apps may not be in the store. All other apps share, through a chooser at once,
     * a text with the app name and the store URL.
     */
    public void shareAppLink(EachAppItem e){

        if(e.isSystemApp && !e.packages.contains("google")){

            systemAppAlertLink(e.packages);

        }else{
            String packageName = e.packages;
            String shareBody = e.name +" Download Link : https://play.google.com/store/apps/details?id="+packageName;
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            sharingIntent.setType("text/plain");
            startActivity(Intent.createChooser(sharingIntent, "Share App Link"));
        }

    }

    /**
     * Tries the market: scheme first, which an installed store app handles. If no activity handles
     * it, ActivityNotFoundException falls back to the https store page. System apps without
     * "google" in their package name get a confirmation dialog first.
     */
    public void openAppInPlaystore(EachAppItem e){

        if(e.isSystemApp && !e.packages.contains("google")){

            systemAppAlertForPlayStore(e.packages);

        }else{

            String appPackageName = e.packages;
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }

        }

    }

    /**
     * Shows a Unity interstitial, then opens the system settings details screen for the package
     * through a package: Uri. An exception from either step ends in a short toast.
     */
    public void showAppInfo(EachAppItem e){

        try {
            UnityAds.show(getParent(),getResources().getString(R.string.u_inter));
            Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.setData(Uri.parse("package:" + e.packages));
            startActivity(i);
        }catch (Exception ex){
            Toast.makeText(MainActivity.this," Can't open App's Info."
                    ,Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * getLaunchIntentForPackage returns null when the package has no launcher entry or is no
     * longer installed. startActivity can still throw if the app disappeared after the lookup.
     * Both cases give the same toast.
     */
    public void launchApp(EachAppItem e){
        //To open app or system app
        Intent launchIntent  = MainActivity.this.getPackageManager().getLaunchIntentForPackage(e.packages);
        if (launchIntent != null) {
            try{
                startActivity(launchIntent);
            }
            catch (Exception ex){
                Log.i("ApkTag","Exception in launchApp :"+ex.getMessage());
                Toast.makeText(MainActivity.this," Can't launch this.\nThe app may have been" +
                        " Un Installed or Disabled.",Toast.LENGTH_SHORT).show();
            }
        } else {
            //No intent found
            Toast.makeText(MainActivity.this, " Can't launch this.\nThe app may have been" +
                    " Un Installed or Disabled.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates the target if it is missing, then copies in 8192-byte chunks until read reports end
     * of file. FileOutputStream truncates an existing target, so an older file with the same name
     * is fully replaced. try-with-resources closes both streams even when a read or write throws,
     * and the IOException goes to the caller.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if (!destFile.exists()) {
            destFile.createNewFile();
        }
        try (InputStream in = new FileInputStream(sourceFile);
             OutputStream out = new FileOutputStream(destFile)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        }
    }

    /**
     * Explains why the permission is needed before the system prompt appears. The request is sent
     * only after OK, and the dialog is closed first.
     */
    public void showPermissionDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Need Permission");
        builder.setMessage("This app needs Internal Storage permission, to save and share the " +
                "extracted apk.\n\nPlease click on allow to give permissions.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
                requestForPermissions(permissionsRequired);

            }
        });
        builder.show();
    }

    /**
     * Request code 1 ties the result to the case handled in onRequestPermissionsResult.
     */
    public void requestForPermissions(String[] p){
        ActivityCompat.requestPermissions(MainActivity.this,p,1);
    }

    /**
     * On a grant nothing runs, so extraction starts only when the user picks the menu item again.
     * On a denial, or a cancelled request with empty result arrays, a dialog offers to ask again
     * or cancel. Asking again comes back into this method with the next result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionDeniedCount++;

        switch (requestCode) {
            case 1:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("You denied the required Permission");
                    builder.setMessage("This app needs Internal Storage permission, to save and share the " +
                            "extracted apk.\n\nPlease click on allow to give permissions.");
                    builder.setPositiveButton("Give Permission", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which){

                            requestForPermissions(permissionsRequired);
                            dialog.cancel();

                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    /**
     * Two items open other activities, and the APK export item shows a Unity interstitial first.
     * Two items show help dialogs. Rate-app opens this app's own store page with the same
     * market-then-web fallback as openAppInPlaystore, but over http. Unknown ids go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.openExportAppsAPK:
                UnityAds.show(getParent(),getResources().getString(R.string.u_inter));
                startActivity(new Intent(MainActivity.this, QuareNia_ShareAmultipleAppsAPK.class));
                return true;

            case R.id.openShareAppsLink:
                startActivity(new Intent(MainActivity.this, QuareNia_ShareAmultipleAppsLink.class));
                return true;

            case R.id.info:
                showInfo();
                return true;

            case R.id.howToShareApp:
                howToShareAPPOrAPK();
                return true;

            case R.id.rateapp:
                String packageName = this.getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows a Unity interstitial, then a dialog built from custom_dialog_single_button. The layout
     * is inflated against the content view to get its layout params but is not attached there,
     * since the AlertDialog holds it. The OK button only dismisses the dialog if it is still
     * showing.
     */
    public void showInfo(){

        UnityAds.show(getParent(),getResources().getString(R.string.u_inter));
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.custom_dialog_single_button, findViewById(android.R.id.content), false);
        builder.setView(view);
        final AlertDialog create = builder.create();

        TextView textViewDialogTitle = view.findViewById(R.id.textViewDialogSingleButtonTitle);
        TextView textViewDialogMessage = view.findViewById(R.id.textViewDialogSingleButtonMessage);
        Button buttonOK = view.findViewById(R.id.buttonOKDialogSingleButton);

        buttonOK.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.colorAccent));
        textViewDialogTitle.setText("  Info  ");
        // Html.fromHtml with a flags argument exists from API 24 (N). Older versions use the
        // one-argument form, and both render the same markup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textViewDialogMessage.setText(Html.fromHtml("<br>Extracted and Exported APKs are saved in Internal Memory -> \"APK Extracted\" folder.<br>" +
                            "<br><b><font color=#004d66>To access APKs</font></b><br>" +
                            "1 : Open Internal Storage or Memory<br>" +
                            "2 : Open <font color=#004d66>\"APK Extracted\" </font>Folder<br>" +
                            "You will see all extracted and exported apks.<br>"
                    , Html.FROM_HTML_MODE_COMPACT));
        } else {
            textViewDialogMessage.setText(Html.fromHtml("<br>Extracted and Exported APKs are saved in Internal Memory -> \"APK Extracted\" folder.<br>" +
                            "<br><b><font color=#004d66>To access APKs</font></b><br>" +
                            "1 : Open Internal Storage or Memory<br>" +
                            "2 : Open <font color=#004d66>\"APK Extracted\" </font>Folder<br>" +
                            "You will see all extracted and exported apks.<br>"
            ));
        }

        create.show();

        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (create.isShowing()) {
                    create.dismiss();
                }
            }
        });
    }

    /**
     * Confirmation for sharing a system app's link. YES sends the same kind of chooser as
     * shareAppLink, but the text holds only the store URL with the package name, without the app's
     * name. NO only dismisses the dialog.
     */
    public void systemAppAlertLink(String packageName){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Add the buttons
        builder.setTitle("Selected app is a System App")
                .setMessage("Shared link may not work.\n" +
                        "System apps are pre-installed apps in device and are already present in device.\n" +
                        "System apps are generally not present on Play Store.\n\n" +
                        "Do want to share app link ?")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String shareBody = " Download Link : https://play.google.com/store/apps/details?id="+packageName;
                        Intent sharingIntent = new Intent();
                        sharingIntent.setAction(Intent.ACTION_SEND);
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        sharingIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sharingIntent, "Share App Link"));

                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();

    }

    /**
     * Confirmation before opening a system app's store page. YES dismisses the dialog and uses the
     * market-then-https fallback; NO only dismisses it.
     */
    public void systemAppAlertForPlayStore(String packageName){

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Selected app is a System App");
        alertDialog.setMessage("System apps are pre-installed apps in device and are already present in device.\n" +
                "System apps are generally not present on Play Store, but sometimes updates and 3rd party apps are available.\n\n"+
                "Continue with opening app in Play Store ?");

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }

            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
            });

        alertDialog.show();

    }

    /**
     * Uses the same dialog pattern as showInfo, including the interstitial first and the API 24
     * split for Html.fromHtml, but the text describes the two ways of sharing. Unlike showInfo, it
     * leaves the OK button's color unchanged.
     */
    public void howToShareAPPOrAPK(){
        UnityAds.show(getParent(),getResources().getString(R.string.u_inter));
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.custom_dialog_single_button, findViewById(android.R.id.content), false);
        builder.setView(view);
        final AlertDialog create = builder.create();

        TextView textViewDialogTitle = view.findViewById(R.id.textViewDialogSingleButtonTitle);
        TextView textViewDialogMessage = view.findViewById(R.id.textViewDialogSingleButtonMessage);
        Button buttonOK = view.findViewById(R.id.buttonOKDialogSingleButton);

        textViewDialogTitle.setText("  How to share Apps/APK  ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textViewDialogMessage.setText(Html.fromHtml("There are 2 ways of doing this<br>"+
                            "<br><b><font color=#004d66>1: By Sharing APK</font> </b><br>" +
                            "1.1 : Click on an App in List<br>" +
                            "1.2 : Click on <font color=#004d66>\"Extract and Share APK\"</font><br>" +
                            "1.3 : Share the APK with other device by Bluetooth, WiFi or Whats App etc.<br>" +
                            "1.4 : In other/receiving device, click on the received APK file and select Insatall.<br>" +
                            "<br><b><font color=#004d66>2 : By Sharing App Link</font></b><br>" +
                            "2.1 : Click on an App in List<br>" +
                            "2.2 : Click on <font color=#004d66>\"Share App's Play Store Link\"</font><br>" +
                            "2.3 : Share the link<br>" +
                            "2.4 : In other device, click on the shared link and download the app from play store.<br>\n"
                    , Html.FROM_HTML_MODE_COMPACT));
        } else {
            textViewDialogMessage.setText(Html.fromHtml("There are 2 ways of doing this<br>"+
                            "<br><b><font color=#004d66>1: By Sharing APK</font> </b><br>" +
                            "1.1 : Click on an App in List<br>" +
                            "1.2 : Click on <font color=#004d66>\"Extract and Share APK\"</font><br>" +
                            "1.3 : Share the APK with other device by Bluetooth, WiFi or Whats App etc.<br>" +
                            "1.4 : In other/receiving device, click on the received APK file and select Insatall.<br>" +
                            "<br><b><font color=#004d66>2 : By Sharing App Link</font></b><br>" +
                            "2.1 : Click on an App in List<br>" +
                            "2.2 : Click on <font color=#004d66>\"Share App's Play Store Link\"</font><br>" +
                            "2.3 : Share the link<br>" +
                            "2.4 : In other device, click on the shared link and download the app from play store.<br>\n"
            ));
        }

        create.show();

        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (create.isShowing()) {
                    create.dismiss();
                }
            }
        });
    }

    /**
     * Started from onCreate when no list was handed over. Any exception from the scan is dropped.
     * onPostExecute then runs on the UI thread and binds whatever allInstalledApps holds, with the
     * same setup and tap handling as onCreate.
     */
    class BackgroundOperationGetAppsList extends AsyncTask<String, Void, Void> {

        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(String... arg0) {

            try{
                getAllInstalledAppsInPhone();
            }catch (Exception e){

            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {

            //Set recycler view adapter

            if(progressDoalog.isShowing()){
                progressDoalog.dismiss();
            }

            listAdpater =  new QuareNia_AllAppsRecycleViewAdapter(MainActivity.this,allInstalledApps);
            recyclerlistViewAllApps.setHasFixedSize(true);
            recyclerlistViewAllApps.setLayoutManager(linearLayoutManager);
            recyclerlistViewAllApps.setAdapter(listAdpater);

            recyclerlistViewAllApps.addOnItemTouchListener(new QuareNia_RecyclerItemClickListener(MainActivity.this, recyclerlistViewAllApps , new QuareNia_RecyclerItemClickListener.OnItemClickListener() {
                @Override public void onItemClick(View view, int position) {
                   showPopupMenu(position,view);
                }

                @Override public void onLongItemClick(View view, int position) {
                }
            }));

        }
    }
    /**
     * Copies on the worker thread and reports on the UI thread after dismissing the extraction
     * dialog. A failure shows one Snackbar and stops there. Otherwise needToShareApk decides
     * between a Snackbar with the saved location and a share chooser.
     */
    class BackgroundOperationCopyAPKFile extends AsyncTask<String, Void, Void> {
        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask runs those two in order
         * and makes the worker's writes visible to the UI thread.
         */
        boolean copyFailed = false;

        @Override
        public void onPreExecute() {

        }

        @Override
        public Void doInBackground(String... arg0) {
            try{
                // A copy error is kept, so onPostExecute tells it instead of success.
                copyFile(apkFileSource, apkDestinationFile);
            }catch (Exception e){
                copyFailed = true;
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            if(progressDoalogExtracting.isShowing()){
                progressDoalogExtracting.dismiss();
            }
            if(copyFailed){
                Snackbar.make(recyclerlistViewAllApps, "APK could not be extracted", Snackbar.LENGTH_LONG).show();
                return;
            }
            if(!needToShareApk){
                Snackbar snackbar = Snackbar.make(recyclerlistViewAllApps, "APK Extracted and stored in Internal Memory -> \"APK Extracted\" folder", Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.colorPrimaryDark));
                snackbar.show();
            }
            if(needToShareApk){
                intentShareAPK.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(apkDestinationFile));
                startActivity(Intent.createChooser(intentShareAPK, "Share apk"));
            }
        }
    }

    /**
     * Runs on the AsyncTask worker thread. It lists every installed package, keeps those with a
     * launcher entry, reads each one's label, icon, package name, base APK and versionName, and
     * builds a size in MB with one decimal. Apps whose size text is "0.0" are skipped. The list is
     * then sorted and also stored as the saved copy.
     */
    private void getAllInstalledAppsInPhone(){
        allInstalledApps = new ArrayList<>();
        PackageManager pm = getPackageManager();
        packs = pm.getInstalledPackages(0);
        int size = packs.size();
        for(int i=0;i<size;i++){
            PackageInfo p = packs.get(i);
            if(!isAppLaunchable(p)){ continue;}

            String appName = p.applicationInfo.loadLabel(pm).toString();
            Drawable icon = p.applicationInfo.loadIcon(pm);
            String packageName =  p.applicationInfo.packageName;
            File apkFile = new File(p.applicationInfo.publicSourceDir);
            String version = p.versionName;
            // File.length returns 0 for a file that is missing or cannot be read, which leads to
            // the "0.0" skip below.
            long size1 = apkFile.length();
            long byteConversion = 1024L;
            // Integer division floors at each step; for example, 1,500,000 bytes gives 1464 KB and
            // 1 MB.
            long kbConversion = size1 / byteConversion;
            long mbConversion = kbConversion / byteConversion;
            // Worked example: a 5,400,000-byte APK gives kbConversion 5273 and mbConversion 5, and
            // this string is "5.149414". The whole part comes from the integer MB value, and one
            // digit after the dot is taken from the float string, truncated rather than rounded,
            // giving "5.1".
            String apkSizeReadable = String.format(java.util.Locale.US, "%f", kbConversion / 1024.0f);
            int apkdotpost = apkSizeReadable.indexOf('.');
            // %f always prints a dot, so this branch runs for every size.
            if(apkdotpost >0){
                apkSizeReadable = "" + (mbConversion) + "." + (apkSizeReadable.charAt(apkdotpost+1)) ;
            }

            // Drops APKs under 103 KB: 102 KB gives 0.099609 and so "0.0", while 103 KB gives
            // 0.100586 and so "0.1". A length of 0 is dropped the same way.
            if(!apkSizeReadable.equals("0.0")){
                // The system-app flag is true when FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP is set,
                // so updated preinstalled apps also get the system-app dialogs for links and the
                // store.
                EachAppItem eachApp = new EachAppItem(appName, icon, packageName,
                        Float.parseFloat(apkSizeReadable),p, version,
                        (p.applicationInfo.flags & (ApplicationInfo.FLAG_UPDATED_SYSTEM_APP | ApplicationInfo.FLAG_SYSTEM)) > 0);

                allInstalledApps.add(eachApp);
            }

        }
        // Sorted only here; a later search keeps this order because filtering walks the list from
        // front to back.
        Collections.sort(allInstalledApps, new SortbyAZ());
        // Both fields now refer to the same list object. A search only ever points
        // allInstalledApps at a new list, so the saved copy stays whole.
        allInstalledAppsSavedCopy = allInstalledApps;
    }

    class SortbyAZ implements Comparator<EachAppItem>
    {
        /**
         * Both names need at least one character, because charAt(0) is read from each. When the
         * first characters differ, the sign of their difference picks 1 or -1. When they match,
         * String.compareTo compares the first two characters, and Math.min keeps a one-character
         * name in bounds: "M" against "Ma" gives a negative value, so "M" comes first.
         */
        public int compare(EachAppItem a, EachAppItem b)
        {
            boolean firstLarger = false;
            // Only the first two characters are compared, by raw char value, so case matters. For
            // example, "Zoom" sorts before "alarm" because 'Z' is 90 and 'a' is 97. Names that
            // share their first two characters keep the order they were listed in.
            if (a.name.charAt(0) == b.name.charAt(0)){
                return a.name.substring(0, Math.min(2, a.name.length())).compareTo(b.name.substring(0, Math.min(2, b.name.length())));
            }else {
                firstLarger = (a.name.charAt(0) - b.name.charAt(0)) > 0;
            }

            if(firstLarger){
                return 1;
            }

            else{
                return -1;
            }
        }
    }

    /**
     * Only packages for which PackageManager returns a launcher intent are listed, so packages
     * without a launcher entry never appear, and launchApp normally finds an intent for every
     * listed app.
     */
    private boolean isAppLaunchable(PackageInfo p){

        PackageManager pm = getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(p.applicationInfo.packageName);

        if (launchIntent != null) {
            return true;
        }else{
            return false;
        }

    }


}
