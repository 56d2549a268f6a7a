/*
 * Robolectric tests cover MainActivity's session handling: the screen shown when nobody is signed
 * in, logout from the header, the end of a session after a long pause, and how a permanently
 * refused phone-state permission is handled. setUp starts a server and grants READ_PHONE_STATE, so
 * the login screen's permission request does not interrupt the flows. The permission test
 * overrides that grant with a denial.
 */
package com.elvatix.mjunction.elvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;
import support.SharedPreferenceClass;
import support.StaticVariables;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.startServer();
        // The user has allowed the phone-state request of the login screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void nobodySignedInSeesTheLoginScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        AppDriver.fragment(activity, StaticVariables.LoginFragment);
        // The login screen is recognised by its header, which shows the authentication title.
        assertEquals(activity.getString(R.string.text_authentication),
                AppDriver.text(activity.getWindow().getDecorView(), R.id.tv_header));
    }

    @Test
    public void logoutFromTheHeaderShowsTheLoginScreenAndClearsTheSession() {
        MainActivity activity = AppDriver.signIn(server, "9876543210", "100234", StaticVariables.SelectLocationProductFragment);

        AppDriver.click(activity.getWindow().getDecorView(), R.id.iv_logout);
        // Logout asks for confirmation; confirm() is expected to return the dialog's text, which
        // must be text_logout, and to accept it.
        assertEquals(activity.getString(R.string.text_logout), AppDriver.confirm());
        AppDriver.fragment(activity, StaticVariables.LoginFragment);
        SharedPreferenceClass preferences = new SharedPreferenceClass(activity);
        assertFalse(preferences.getValue_boolean(StaticVariables.USER_SIGNED_IN));
        // After logout the stored SAP code reads back as the empty string.
        assertEquals("", preferences.getValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE));
    }

    @Test
    @Config(instrumentedPackages = "com.elvatix.mjunction.elvatix")
    public void resumingMoreThanTenMinutesAfterThePauseEndsTheSession() {
        // Signs in step by step instead of using signIn, because the controller is needed to pause
        // and resume the activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View login = AppDriver.fragment(activity, StaticVariables.LoginFragment).getView();
        AppDriver.type(login, R.id.et_mobile_no, "9876543210");
        AppDriver.type(login, R.id.et_cust_id, "100234");
        AppDriver.click(login, R.id.iv_generate);
        AppDriver.waitFor(() -> login.findViewById(R.id.ll_otp).getVisibility() == View.VISIBLE);
        AppDriver.type(login, R.id.et_otp, server.lastOtp("9876543210", "100234"));
        AppDriver.click(login, R.id.iv_submit);
        // Kept so that a later check can confirm a short pause leaves this same fragment instance
        // in place.
        Fragment products = AppDriver.fragment(activity, StaticVariables.SelectLocationProductFragment);
        SharedPreferenceClass preferences = new SharedPreferenceClass(activity);

        // MainActivity reads System.currentTimeMillis(), which follows the looper's clock only in
        // instrumented classes (hence the Config).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1000));
        controller.pause();
        // 600 seconds is exactly ten minutes, and the session survives it, so expiry needs
        // strictly more than ten minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        controller.resume();
        // The condition is always true, so this only gives queued work a chance to run before the
        // checks.
        AppDriver.waitFor(() -> true);
        assertTrue(preferences.getValue_boolean(StaticVariables.USER_SIGNED_IN));
        // assertSame requires the identical fragment object, so the resume did not rebuild the
        // screen.
        assertSame(products, activity.getFragmentManager().findFragmentById(R.id.ll_container_main));

        controller.pause();
        // 601 seconds, one second past ten minutes, ends the session: the expired alert appears,
        // the login screen returns and the stored session is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(601));
        controller.resume();
        assertEquals(activity.getString(R.string.text_session_expired), AppDriver.alert());
        AppDriver.fragment(activity, StaticVariables.LoginFragment);
        assertFalse(preferences.getValue_boolean(StaticVariables.USER_SIGNED_IN));
        assertEquals("", preferences.getValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE));
    }

    @Test
    public void aPhoneStateRequestRefusedForGoodIsNotAskedAgain() {
        // This denial replaces the grant made in setUp.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.fragment(activity, StaticVariables.LoginFragment);
        // The request the login screen made when it started; it is compared by identity below.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int[] refused = {PackageManager.PERMISSION_DENIED};

        // Refused with "don't ask again": the system would refuse any new request at once.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        // No new request follows the refusal: the last recorded request is still the same object.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }
}
