/*
 * Hosts the app's single screen: a drawer layout with a left menu container, a main content
 * container and a header bar whose buttons it wires to itself. onCreate chooses the first
 * fragments from the static toDashboard string and the stored signed-in flag. Fragments drive the
 * header through doUpdateHeader and register back and refresh callbacks, which the header buttons
 * and system back forward to. For session expiry, onPause stores a seconds timestamp in shared
 * preferences while signed in, and onResume compares it with the current time in callAutoLogout,
 * clearing preferences and returning to login when the gap is too long.
 */
package com.elvatix.mjunction.elvatix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import services.AutoLogout;

import support.SharedPreferenceClass;
import support.StaticVariables;
import support.SupportFunction;

import utility.CloseDrawer;
import utility.FragmentRefreshListener;
import utility.OnBackPressedListener;
import utility.OnHeaderUpdateListener;

/**
 * Implementing the header, refresh and drawer interfaces lets hosted fragments call back into this
 * activity through those types.
 */
public class MainActivity extends Activity implements View.OnClickListener, OnHeaderUpdateListener,
        FragmentRefreshListener, CloseDrawer {

    Activity mActivity;
    DrawerLayout mDrawerLayout;
    OnBackPressedListener onBackPressedListener;
    TextView tv_header;
    ImageView menu, back, location, refresh, logout;
    /**
     * These two fields are static and reassigned in every contentViewDeclaration call, so they
     * always point at the views of the most recently created instance.
     */
    public static RelativeLayout message;
    public static TextView notificationBadge;
    FragmentRefreshListener fragmentRefreshListener;
    /**
     * Only this request code is handled in onRequestPermissionsResult, and the re-request there
     * reuses it, so repeated prompts come back to the same branch.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;
    boolean wasPaused = false;
    String packageName = "";
    int TIME_OUT = 30000;
    /**
     * Seconds since the epoch, taken on every resume and compared with the stored pause time in
     * callAutoLogout.
     */
    long onResumeTime = 0;
    /**
     * Static, so the value outlives any one instance. onCreate matches it case-insensitively, and
     * onResume skips the expiry check once while it is non-empty and then resets it to empty.
     */
    public static String toDashboard = "";
    SharedPreferenceClass sharedpreference;
    SupportFunction supportFunction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before contentViewDeclaration, which looks up views, and both
        // must come before the branches below, which use sharedpreference.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);
        contentViewDeclaration();
        // The service's timer signs the user out after 15 minutes.
        startService(new Intent(this, AutoLogout.class));
        // A case-insensitive match, so "InstitutionalDashboardFragment" also selects this branch.
        // The menu and content are replaced in two separate transactions.
        if (toDashboard.equalsIgnoreCase("institutionalDashBoardFragment")) {
            sharedpreference.setValue_long(StaticVariables.ON_PAUSE_TIME, 0);
            getFragmentManager().beginTransaction()
                    .replace(R.id.ll_main_menu, new Left_Menu(), StaticVariables.FragLeftMenu).commit();
            InstitutionalDashBoardFragment fragment = new InstitutionalDashBoardFragment();
            // The enter and exit animations slide. The pop animations are 0, meaning none.
            mActivity.getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_left,
                    R.animator.slide_out_right, 0, 0).replace(R.id.ll_container_main, fragment,
                    StaticVariables.InstitutionalDashBoardFragment).commit();

        } else if (toDashboard.equalsIgnoreCase("selectLocationProductFragment"))
        {
            sharedpreference.setValue_long(StaticVariables.ON_PAUSE_TIME, 0);
            getFragmentManager().beginTransaction()
                    .replace(R.id.ll_main_menu, new LeftMenu(), StaticVariables.FragLeftMenu).commit();
            SelectLocationProductFragment fragment = new SelectLocationProductFragment();
            mActivity.getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_left,
                    R.animator.slide_out_right, 0, 0).replace(R.id.ll_container_main, fragment,
                    StaticVariables.SelectLocationProductFragment).commit();
        }
        else {
            // Neither dashboard was requested. Signed-in users get the menu plus the
            // location/product screen; others get only the login fragment, and the menu container
            // keeps whatever the layout holds.
            if (sharedpreference.getValue_boolean(StaticVariables.USER_SIGNED_IN)) {
                getFragmentManager().beginTransaction().replace(R.id.ll_main_menu, new LeftMenu(), StaticVariables.FragLeftMenu).commit();
                getFragmentManager().beginTransaction().replace(R.id.ll_container_main, new SelectLocationProductFragment(),
                        StaticVariables.SelectLocationProductFragment).commit();

            } else {
                getFragmentManager().beginTransaction().replace(R.id.ll_container_main,
                        new LoginFragment(), StaticVariables.LoginFragment).commit();
            }
        }
    }

    /**
     * Caches helpers and header views and routes every header click to onClick. It must run after
     * setContentView; before it, findViewById finds nothing and the listener calls would fail.
     */
    public void contentViewDeclaration() {
        mActivity = this;
        packageName = getApplicationContext().getPackageName();
        sharedpreference = new SharedPreferenceClass(this);
        supportFunction = new SupportFunction(this);
        supportFunction.action_barColor(this);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        tv_header = (TextView) findViewById(R.id.tv_header);
        menu = (ImageView) findViewById(R.id.iv_menu);
        menu.setOnClickListener(this);
        back = (ImageView) findViewById(R.id.iv_back);
        location = (ImageView) findViewById(R.id.iv_location);
        refresh = (ImageView) findViewById(R.id.iv_refresh);
        logout = (ImageView) findViewById(R.id.iv_logout);
        message = (RelativeLayout) findViewById(R.id.rl_notification);
        notificationBadge = (TextView) findViewById(R.id.notification_badge);
        back.setOnClickListener(this);
        location.setOnClickListener(this);
        refresh.setOnClickListener(this);
        message.setOnClickListener(this);
        logout.setOnClickListener(this);
    }

    /**
     * While non-null, this listener takes over both the header back arrow and the system back key.
     * Setting null restores the exit prompt.
     */
    public void setOnBackPressedListener(
            OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    /**
     * Read by the refresh button and by onRefresh. Either one does nothing when no listener is
     * set.
     */
    public FragmentRefreshListener getFragmentRefreshListener() {
        return fragmentRefreshListener;
    }

    public void setFragmentRefreshListener(
            FragmentRefreshListener fragmentRefreshListener) {
        this.fragmentRefreshListener = fragmentRefreshListener;
    }

    /**
     * Each flag switches its icon between VISIBLE and GONE. The location flag also governs the
     * drawer menu icon. For example, ("Home", false, true, true, false) shows menu, location and
     * refresh and hides back and logout.
     */
    @Override
    public void doUpdateHeader(String header_txt, boolean is_iv_back,
                               boolean is_location, boolean is_refresh, boolean is_logout) {
        if (is_iv_back) {
            back.setVisibility(View.VISIBLE);
        } else {
            back.setVisibility(View.GONE);
        }
        if (is_location) {
            location.setVisibility(View.VISIBLE);
            menu.setVisibility(View.VISIBLE);
        } else {
            location.setVisibility(View.GONE);
            menu.setVisibility(View.GONE);
        }
        if (is_refresh) {
            refresh.setVisibility(View.VISIBLE);
        } else {
            refresh.setVisibility(View.GONE);
        }
        if (is_logout) {
            logout.setVisibility(View.VISIBLE);
        } else {
            logout.setVisibility(View.GONE);
        }
        tv_header.setText(header_txt);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. Every id here was registered with this listener in
        // contentViewDeclaration.
        switch (v.getId()) {
            case R.id.iv_menu:
                mDrawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.iv_back:
                if (onBackPressedListener != null) {
                    onBackPressedListener.doBack();
                } else {
                    // This fallback uses a plain AlertDialog, whereas onBackPressed shows the
                    // custom two-button layout for the same exit question.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.text_exit));
                    builder.setPositiveButton(getString(R.string.text_yes_small), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // finishAffinity exists on the platform from API 16. Older devices go
                            // through the compat helper. Either way, this activity and those below
                            // it in the task with the same affinity are finished.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                finishAffinity();
                            else
                                ActivityCompat.finishAffinity(MainActivity.this);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.text_no_small), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                break;
            case R.id.iv_location:
                // A fresh instance replaces the content without adding to the back stack, so back
                // does not return to the previous screen.
                SelectLocationProductFragment fragment = new SelectLocationProductFragment();
                getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_left,
                        R.animator.slide_out_right, 0, 0)
                        .replace(R.id.ll_container_main, fragment, StaticVariables.SelectLocationProductFragment).commit();
                break;
            case R.id.iv_refresh:
                if (getFragmentRefreshListener() != null) {
                    getFragmentRefreshListener().onRefresh();
                }
                break;
            case R.id.rl_notification:
                UnreadNotificationFragment messageFragment = new UnreadNotificationFragment();
                getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_left,
                        R.animator.slide_out_right, 0, 0)
                        .replace(R.id.ll_container_main, messageFragment, StaticVariables.UnreadMessageFragment).commit();
                break;
            case R.id.iv_logout:
                // A custom two-button layout with no title and a transparent window background, so
                // only the layout's own drawing shows. requestWindowFeature has to be called
                // before show.
                final View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog_two_button, null);
                final AlertDialog builder = new AlertDialog.Builder(this).create();
                builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
                builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                TextView messageText = (TextView) view.findViewById(R.id.tv_msg);
                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                tv_title.setText(getString(R.string.text_alert));
                TextView btnYes = (TextView) view.findViewById(R.id.tv_yes);
                TextView btnNo = (TextView) view.findViewById(R.id.tv_no);
                messageText.setText(getString(R.string.text_logout));
                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                        // Unlike the timeout path in callAutoLogout, this clears the session but
                        // leaves the menu container untouched and replaces only the content with
                        // login.
                        sharedpreference.setValue_boolean(StaticVariables.USER_SIGNED_IN, false);
                        sharedpreference.clearData();
                        getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_left,
                                R.animator.slide_out_right, 0, 0)
                                .replace(R.id.ll_container_main, new LoginFragment(), StaticVariables.LoginFragment).commit();
                    }
                });

                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                });
                builder.setView(view);
                builder.show();
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // System back follows the same rule as the header back arrow: delegate when a listener is
        // set, otherwise ask before exiting.
        if (onBackPressedListener != null) {
            onBackPressedListener.doBack();
        } else {
            final View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog_two_button, null);
            final AlertDialog builder = new AlertDialog.Builder(this).create();
            builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
            builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView messageText = (TextView) view.findViewById(R.id.tv_msg);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_title.setText(getString(R.string.text_alert));
            TextView btnYes = (TextView) view.findViewById(R.id.tv_yes);
            TextView btnNo = (TextView) view.findViewById(R.id.tv_no);
            messageText.setText(getString(R.string.text_exit));
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        finishAffinity();
                    else
                        ActivityCompat.finishAffinity(MainActivity.this);
                    builder.dismiss();
                }
            });

            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.dismiss();
                }
            });
            builder.setView(view);
            builder.show();
        }
    }

    /**
     * Lets callers that hold this activity as a FragmentRefreshListener trigger the current
     * fragment's refresh. Nothing happens when none is registered.
     */
    @Override
    public void onRefresh() {
        if (getFragmentRefreshListener() != null) {
            getFragmentRefreshListener().onRefresh();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Any other request code falls through with no action.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // findFragmentByTag returns null when login is not the current fragment under
                    // that tag, in which case the granted permission is not acted on here.
                    LoginFragment loginFragment = (LoginFragment)
                            getFragmentManager().findFragmentByTag(StaticVariables.LoginFragment);
                    if (loginFragment != null) {
                        loginFragment.setPhoneNumberEditText();
                    }

                } else if (grantResults.length > 0
                        && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                    //if denied ask again, unless the user chose not to be asked again or the
                    //request was cancelled
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                            MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
                }
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (sharedpreference.getValue_boolean(StaticVariables.USER_SIGNED_IN)) {
            // Stored in seconds to match onResumeTime. Nothing is stored while signed out, so the
            // previous value stays.
            long break_start_time = System.currentTimeMillis() / 1000;
            System.out.println("*** Calling On Pause ***");
            sharedpreference.setValue_long(StaticVariables.ON_PAUSE_TIME, break_start_time);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The timestamp is refreshed on every resume, even when the check below is skipped.
        onResumeTime = System.currentTimeMillis() / 1000;
        // A non-empty toDashboard means onCreate just routed to a dashboard. That first resume
        // skips the check, and clearing the field makes the next resume check normally.
        if (toDashboard.isEmpty()) {
            callAutoLogout();
        } else {
            toDashboard = "";
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        System.out.println("*** Calling On Stop ***");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("*** onDestroy Called ***");
        // Persists a destroyed marker in preferences. Nothing in this class reads it back.
        sharedpreference.setValue_boolean(StaticVariables.IS_ON_DESTROYED, true);
    }

    /**
     * Shows a one-button notice that back and outside taps cannot dismiss (setCancelable false),
     * so only OK closes it. Any exception while building or showing it is caught and ignored, so
     * the caller continues either way.
     */
    public void showAlertAutoLogout(String msg, String title) {
        try {
            final View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog_layout, null);
            final AlertDialog builder = new AlertDialog.Builder(this).create();
            builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
            builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            builder.setCancelable(false);
            TextView messageText = (TextView) view.findViewById(R.id.tv_msg);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_title.setText(title);
            TextView btnOk = (TextView) view.findViewById(R.id.tv_Ok);
            messageText.setText(msg);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.dismiss();
                }
            });

            builder.setView(view);
            builder.show();

        } catch (Exception e) {

        }
    }

    /**
     * The network check comes first. Offline, only a connection alert is shown and no expiry check
     * runs, however long the app was away. Online and signed in, a stored pause of 1000 with a
     * resume at 1700 gives 700 and logs out; a resume at 1500 gives 500 and nothing happens;
     * exactly 600 does not expire.
     */
    private void callAutoLogout() {
        if (supportFunction.isNetworkAvailable()) {
            if (sharedpreference.getValue_boolean(StaticVariables.USER_SIGNED_IN)) {

                System.out.println("*** On resume current time in seconds =>" + onResumeTime);
                System.out.println("*** On pause current time in seconds =>" + sharedpreference.getValue_long(StaticVariables.ON_PAUSE_TIME));
                System.out.println("*** Time difference between onPause and onResume =>" + (onResumeTime - sharedpreference.getValue_long(StaticVariables.ON_PAUSE_TIME)));
                // Log the user out after more than 600 seconds in the background
                if ((onResumeTime - sharedpreference.getValue_long(StaticVariables.ON_PAUSE_TIME)) > 600) {
                    // The expiry notice is shown first, then the session is cleared and both
                    // containers are replaced. The menu is given a new LeftMenu and the content
                    // shows login.
                    showAlertAutoLogout(getString(R.string.text_session_expired), getString(R.string.text_alert));
                    sharedpreference.setValue_boolean(StaticVariables.USER_SIGNED_IN, false);
                    sharedpreference.clearData();
                    System.out.println("*** On pause after clear data time in seconds =>" + sharedpreference.getValue_long(StaticVariables.ON_PAUSE_TIME));
                    getFragmentManager().beginTransaction().replace(R.id.ll_container_main,
                            new LoginFragment(), StaticVariables.LoginFragment).commit();
                    getFragmentManager().beginTransaction().replace(R.id.ll_main_menu, new LeftMenu(), StaticVariables.FragLeftMenu).commit();
                }
            }
        } else {
            supportFunction.showAlert(getString(R.string.text_connection_error), getString(R.string.text_alert));
        }

    }

    @Override
    public void onCloseDrawer() {
        // Implements CloseDrawer so code holding this activity through that interface can shut the
        // left drawer that the header menu icon opens.
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }
}
