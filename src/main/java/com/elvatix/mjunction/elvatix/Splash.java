/*
 * The launch screen, which decides where the app opens. On every resume getCurrentVersionAsync
 * fetches the minimum version code from the server into updatedVersionCode. On success it hands
 * over to checkCurrentVersion, which compares that code with the installed versionCode. An older
 * install gets an update dialog that cannot be dismissed. Otherwise, after a short delay, a
 * signed-in user goes straight to MainActivity. Anyone else triggers GeneralInfoAsync, whose reply
 * setValueToDisplay turns into either GeneralInfoActivity with the server's HTML or MainActivity.
 * Any failure shows an alert and leaves the splash on screen until the next resume.
 */
package com.elvatix.mjunction.elvatix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import support.PostData;
import support.ServerLinks;
import support.SharedPreferenceClass;
import support.StaticVariables;
import support.SupportFunction;

public class Splash extends Activity
{

    Activity mactivity;
    SupportFunction supportFunction;
    SharedPreferenceClass sharedpreference;

    /**
     * Delay in milliseconds before leaving the splash once the version check passes.
     */
    private  static  int Splash_time_out=500;
    /**
     * Connect and read timeout in milliseconds for the page fetch in VersionChecker: 30000 ms is
     * 30 s.
     */
    int TIME_OUT=30000;


    /**
     * The minimum version code; it is 19 until a successful server reply overwrites it, and
     * installs below it must update.
     */
    int updatedVersionCode=19;
    /**
     * Empty until checkCurrentVersion fills it; both store links and VersionChecker build their
     * URLs from it.
     */
    String packageName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        setView();
    }


    private void setView()
    {
        mactivity = this;
        sharedpreference = new SharedPreferenceClass(mactivity);
        supportFunction = new SupportFunction(Splash.this);
        supportFunction.action_barColor(Splash.this);

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // onResume runs on every return to the foreground, for example coming back from the store
        // page, so the whole check starts again each time.
        new getCurrentVersionAsync().execute();
    }

    private void checkCurrentVersion()
    {
        // Network state is checked again here because the server reply may arrive after
        // connectivity has changed.
        if(supportFunction.isNetworkAvailable())
        {
            int curVersionCode;
            String curVersion;
            try {
                packageName = getApplicationContext().getPackageName();
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                curVersion = pInfo.versionName;
                curVersionCode = pInfo.versionCode;


            System.out.println("*** latest version in app ***"+curVersion);
            System.out.println("*** latest version code in app ***"+curVersionCode);

                // Example: installed code 18 and server value 19 gives 18 < 19, so the update
                // dialog is shown; installed 19 or higher continues to the delayed hand-off.
                if (curVersionCode < updatedVersionCode) {
                    showAndUpdateAppDialog();
                } else {
                    // The Handler is created on the UI thread, since this runs from onPostExecute,
                    // so the runnable later runs on the UI thread after 500 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A stored signed-in flag skips the general info request and opens the
                            // main screen directly.
                            if (sharedpreference.getValue_boolean(StaticVariables.USER_SIGNED_IN))
                            {
                                Intent in1 = new Intent(mactivity, MainActivity.class);
                                startActivity(in1);
                                overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_right);
                                finish();
                            }
                            else
                            {

                                new GeneralInfoAsync().execute();
                                }


                        }
                    }, Splash_time_out);
                }
            }
            catch (PackageManager.NameNotFoundException e) {
                // Reading this app's own package info failing is only printed; no alert appears
                // and the splash stays.
                e.printStackTrace();
            }
        }
        else
        {
            // Without a network only an alert is shown; nothing retries until the next resume.
            supportFunction.showAlert(getString(R.string.text_connection_error), getString(R.string.text_alert));
        }
    }

    /*
    method to show alert to update app from playstore
     */
    private void showAndUpdateAppDialog()
    {
        final View view = LayoutInflater.from(mactivity).inflate(R.layout.alert_dialog_update_app, null);
        final AlertDialog builder =new AlertDialog.Builder(mactivity).create();
        // setCancelable(false) together with the key listener below means the dialog closes only
        // through the update button or the back key.
        builder.setCancelable(false);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // for set transperent background
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        builder.getWindow().setBackgroundDrawable(colorDrawable);

        TextView tv_update = (TextView) view.findViewById(R.id.tv_update);

        tv_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page for this package; the market scheme needs an installed app
                // that handles it, else the store's web page opens.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+packageName)));
                }
                // The dialog is closed after the store opens; on return, onResume repeats the
                // check, so a still-old install sees the dialog again.
                builder.dismiss();
            }
        });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            // The back key closes the dialog and finishes the splash; returning true consumes
            // every key event, back or not, so none reaches the dialog's default handling.
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    dialog.dismiss();
                    finish();
                }
                return true;

            }
        });

        builder.setView(view);
        builder.show();
    }

    /**
     * The reply must hold a boolean "InfoStatus"; true needs "AppInfoHtml" as well, which is
     * passed on as an extra. Both paths finish the splash. A missing key throws JSONException,
     * which is only printed, so the splash stays.
     */
    private void setValueToDisplay(JSONObject jsonObject)
    {
        try {
            if (jsonObject.getBoolean("InfoStatus"))
            {
                Intent in1 = new Intent(mactivity,GeneralInfoActivity.class);
                in1.putExtra("AppInfoHtml",jsonObject.getString("AppInfoHtml"));
                startActivity(in1);
                overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_right);
                finish();
            }

            else
            {
                Intent in1 = new Intent(mactivity, MainActivity.class);
                startActivity(in1);
                overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_right);
                finish();
            }
        }

        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     get general information
     */
    private class GeneralInfoAsync extends AsyncTask<String, Void,Void>
    {
        String reply;
        int status_flag,status;
        JSONObject jsonObject;
        String message = "No data received";

        @Override
        protected Void doInBackground(String... params) {
            ConnectivityManager connectivity = (ConnectivityManager)
                    mactivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            boolean result = false;


            try {
                result = info.isConnectedOrConnecting();
                if (!result) {
                    status_flag = 3; // network not connected
                }
            }
            catch(NullPointerException e)
            {
                status_flag = 1; // cant check network
            }

            if(result)
            {
                try {

                    String link = ServerLinks.BASE_URL+ServerLinks.GENERAL_INFO;

                    reply= new PostData().getMethod(link);

                    System.out.println("*** General Info service reply is ***" + reply);

                    JSONObject jsonObj = new JSONObject(reply);

                    // A reply without this result object, or one that is not JSON, ends in the
                    // JSONException branch and gives status 4.
                    jsonObject=jsonObj.getJSONObject(StaticVariables.JSON_ELVATIXAppInfoResult);

                    if(jsonObject.getString(StaticVariables.SERVER_STATUS_CODE).equals("001"))
                    {
                        status_flag=2; // success
                    }
                    else
                    {
                        status_flag=5; // failed message
                        message = jsonObject.getString(StaticVariables.SERVER_MESSAGE);
                    }
                }
                catch (NullPointerException e)
                {
                    e.printStackTrace();
                    status_flag=6; // no data received from server
                }
                catch (JSONException e) {
                    status_flag=4; // service problem
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result)
        {
            // No progress dialog exists for this task, so the result branches below only show
            // alerts or navigate.
            if(status_flag==1)
            {
                supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));
            }

            else if(status_flag==2)
            {
                setValueToDisplay(jsonObject);
            }

            else if(status_flag==3)
            {
                supportFunction.showAlert(getString(R.string.text_connection_error), getString(R.string.text_alert));
            }

            else if(status_flag==4)
            {
                supportFunction.showAlert(getString(R.string.text_server_error), getString(R.string.text_alert));
            }

            else if(status_flag==5)
            {
                supportFunction.showAlert(message, getString(R.string.text_alert));
            }
            else if(status_flag==6)
            {
                supportFunction.showAlert(getString(R.string.text_no_data_received), getString(R.string.text_alert));
            }

        }

        @Override
        public void onPreExecute() {
        }


    }

    /*
    get current version of app from server
     */
    private class getCurrentVersionAsync extends AsyncTask<String, Void,Void>
    {
        String reply;
        int status_flag,status;
        JSONObject jsonObject;
        String message = "No data received";

        @Override
        protected Void doInBackground(String... params) {
            ConnectivityManager connectivity = (ConnectivityManager)
                    mactivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            boolean result = false;


            try {
                result = info.isConnectedOrConnecting();
                if (!result) {
                    status_flag = 3; // network not connected
                }
            }
            catch(NullPointerException e)
            {
                status_flag = 1; // cant check network
            }

            if(result)
            {
                try {

                    String link = ServerLinks.BASE_URL+ServerLinks.CURRENT_VERSION;

                    HashMap<String, String> hashobj1 = new HashMap<String, String>();
                    hashobj1.put("LINK",link);

                    reply= new PostData().post(hashobj1);

                    System.out.println("*** Current version service reply is ***" + reply);

                    JSONObject jsonObj = new JSONObject(reply);

                    jsonObject=jsonObj.getJSONObject(StaticVariables.JSON_ELVATIXUpdateMobileVersionResult);

                    if(jsonObject.getString(StaticVariables.SERVER_STATUS_CODE).equals("001"))
                    {
                        // Example: "OldVersion" of "21" sets updatedVersionCode to 21. The field
                        // is written on the background thread and read in checkCurrentVersion,
                        // which runs only after onPostExecute; AsyncTask makes values written in
                        // doInBackground visible there.
                        updatedVersionCode=Integer.parseInt(jsonObject.getString("OldVersion"));
                        status_flag=2; // success
                    }
                    else
                    {
                        status_flag=5; // failed message
                        message = jsonObject.getString(StaticVariables.SERVER_MESSAGE);
                    }
                }
                catch (NullPointerException e) {
                    e.printStackTrace();status_flag=6; // no data received from server
                }
                catch (JSONException e) {
                    status_flag=4; // service problem
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onPostExecute(Void result)
        {
            if(status_flag==1)
            {
                supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));
            }

            else if(status_flag==2)
            {
                // Only a successful version reply moves on to checkCurrentVersion; every other
                // flag stops at an alert.
                checkCurrentVersion();
            }

            else if(status_flag==3)
            {
                supportFunction.showAlert(getString(R.string.text_connection_error), getString(R.string.text_alert));
            }

            else if(status_flag==4)
            {
                supportFunction.showAlert(getString(R.string.text_server_error), getString(R.string.text_alert));
            }

            else if(status_flag==5)
            {
                supportFunction.showAlert(message, getString(R.string.text_alert));
            }
            else if(status_flag==6)
            {
                supportFunction.showAlert(getString(R.string.text_no_data_received), getString(R.string.text_alert));
            }

        }

    }

    /**
     * Fetches the store's web page for this package and returns the text of the first div with
     * itemprop softwareVersion, or "" when any step fails.
     */
    public class VersionChecker extends AsyncTask<String, String, String> {

        String newVersion = "";

        @Override
        protected String doInBackground(String... params) {

            try {

                // Jsoup sends the request with the 30 s timeout, a desktop browser user agent and
                // a referrer header, and parses the returned HTML into a Document.
                Document document = Jsoup.connect("https://play.google.com/store/apps/details?id=" + packageName + "&hl=en")
                        .timeout(TIME_OUT)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get();
                System.out.println("*** STR =  " + document);
                // When no such element exists, first() returns null and ownText throws; the catch
                // below then returns newVersion still empty.
                newVersion = document.select("div[itemprop=softwareVersion]").first()
                        .ownText();
                // The installed version name is read only to be printed next to the store version;
                // nothing is compared here.
                String curVersion = getPackageManager()
                        .getPackageInfo(packageName, 0).versionName;

                System.out.println("curVersion : " + curVersion
                        + "  google play version " + newVersion);

            } catch (Exception e) {
                System.out.println("catch " + e);
                e.printStackTrace();
                // Every exception, including network timeouts, ends here, and whatever newVersion
                // held at that point is returned.
                return newVersion;
            }
            return newVersion;
        }
    }
}
