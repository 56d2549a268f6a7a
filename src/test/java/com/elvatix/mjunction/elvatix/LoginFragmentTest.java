/*
 * Robolectric tests drive the OTP login screen inside MainActivity by typing into its fields and
 * clicking its buttons, then check the fragment that follows, the alert text shown and what the
 * shared preferences hold. Each test starts a StubServer in setUp and stops it in tearDown. The
 * OTP to type is read back with lastOtp for the same mobile number and SAP code, so the typed code
 * is the one the server issued. The left menu attached under FragLeftMenu tells the two sign-in
 * outcomes apart: LeftMenu for a regular customer and Left_Menu for an institutional one.
 */
package com.elvatix.mjunction.elvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import support.SharedPreferenceClass;
import support.StaticVariables;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    /**
     * Replaced in setUp before every test and stopped in tearDown after it, so each test talks to
     * its own server.
     */
    StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void regularCustomerSignsInByOtpToTheProductScreen() {
        // signIn is given the fragment tag the sign-in should end on; mobile 9876543210 with SAP
        // code 100234 is expected to reach the location and product screen.
        MainActivity activity = AppDriver.signIn(server, "9876543210", "100234", StaticVariables.SelectLocationProductFragment);

        assertTrue(activity.getFragmentManager().findFragmentByTag(StaticVariables.FragLeftMenu) instanceof LeftMenu);
        SharedPreferenceClass preferences = new SharedPreferenceClass(activity);
        // A completed sign-in is recorded as a flag, and the SAP code typed at login is stored
        // under CUSTOMER_TISCO_SAP_CODE.
        assertTrue(preferences.getValue_boolean(StaticVariables.USER_SIGNED_IN));
        assertEquals("100234", preferences.getValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE));
    }

    @Test
    public void institutionalCustomerSignsInToItsDashboard() {
        // A different pair, 9988776655 and 200891, is expected to end on the institutional
        // dashboard, with Left_Menu rather than LeftMenu as its menu.
        MainActivity activity = AppDriver.signIn(server, "9988776655", "200891", StaticVariables.InstitutionalDashBoardFragment);

        assertTrue(activity.getFragmentManager().findFragmentByTag(StaticVariables.FragLeftMenu) instanceof Left_Menu);
    }

    @Test
    public void resendSendsANewOtpThatSignsIn() {
        // setup() takes the activity through create, start and resume, so the login fragment is
        // already attached when it is looked up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View login = AppDriver.fragment(activity, StaticVariables.LoginFragment).getView();
        AppDriver.type(login, R.id.et_mobile_no, "9876543210");
        AppDriver.type(login, R.id.et_cust_id, "100234");
        AppDriver.click(login, R.id.iv_generate);
        // Waiting for the OTP row to show makes sure the first OTP request has finished before
        // resend is pressed.
        AppDriver.waitFor(() -> login.findViewById(R.id.ll_otp).getVisibility() == View.VISIBLE);
        AppDriver.click(login, R.id.ll_resend);
        // The resend's own progress dialog closes with no alert after it.
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        // Read after the resend, so the code typed is the newest one issued for this pair;
        // reaching the product screen afterwards shows the resent code is accepted.
        String resent = server.lastOtp("9876543210", "100234");

        AppDriver.type(login, R.id.et_otp, resent);
        AppDriver.click(login, R.id.iv_submit);
        // The test relies on this lookup to confirm that the product screen appears after submit.
        AppDriver.fragment(activity, StaticVariables.SelectLocationProductFragment);
    }

    @Test
    public void eachWrongInputShowsItsMessage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View login = AppDriver.fragment(activity, StaticVariables.LoginFragment).getView();

        // Validation runs in a fixed order: an empty mobile number, then a number too short (5
        // digits here), then a missing SAP code, and finally submit with no OTP, each with its own
        // message.
        AppDriver.click(login, R.id.iv_generate);
        assertEquals(activity.getString(R.string.text_enter_mobile_confirm), AppDriver.alert());
        AppDriver.type(login, R.id.et_mobile_no, "98765");
        AppDriver.click(login, R.id.iv_generate);
        assertEquals(activity.getString(R.string.text_enter_mobile_correct), AppDriver.alert());
        AppDriver.type(login, R.id.et_mobile_no, "9876543210");
        AppDriver.click(login, R.id.iv_generate);
        assertEquals(activity.getString(R.string.text_enter_sap_confirm), AppDriver.alert());
        AppDriver.type(login, R.id.et_cust_id, "100234");
        AppDriver.click(login, R.id.iv_submit);
        assertEquals(activity.getString(R.string.text_enter_otp_confirm), AppDriver.alert());

        AppDriver.click(login, R.id.iv_generate);
        AppDriver.waitFor(() -> login.findViewById(R.id.ll_otp).getVisibility() == View.VISIBLE);
        // Chooses a code that cannot match the issued one: if the server issued 000000, types
        // 111111, otherwise 000000.
        AppDriver.type(login, R.id.et_otp, "000000".equals(server.lastOtp("9876543210", "100234")) ? "111111" : "000000");
        AppDriver.click(login, R.id.iv_submit);
        // The alert's text is not compared; the next line only asserts that the wrong code did not
        // sign the user in.
        AppDriver.alert();
        assertEquals(false, new SharedPreferenceClass(activity).getValue_boolean(StaticVariables.USER_SIGNED_IN));
    }

    @Test
    public void rotatingDuringTheOtpCheckShowsTheLoginScreenAgain() {
        // No permission request is pending when the screen is rebuilt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The controller is kept, rather than only the activity, so the test can recreate the
        // activity while a request is pending.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View login = AppDriver.fragment(controller.get(), StaticVariables.LoginFragment).getView();
        AppDriver.type(login, R.id.et_mobile_no, "9876543210");
        AppDriver.type(login, R.id.et_cust_id, "100234");
        AppDriver.click(login, R.id.iv_generate);
        AppDriver.waitFor(() -> login.findViewById(R.id.ll_otp).getVisibility() == View.VISIBLE);
        AppDriver.type(login, R.id.et_otp, server.lastOtp("9876543210", "100234"));

        // The server holds its reply while back cancels the wait and the phone is turned.
        synchronized (server) {
            AppDriver.click(login, R.id.iv_submit);
            // Cancelling the progress dialog plays the part of pressing back while the OTP check
            // is still waiting.
            ShadowDialog.getLatestDialog().cancel();
            // recreate destroys and rebuilds the activity, so the held reply arrives only after
            // the original login view has gone.
            controller.recreate();
        }
        // Waits until requestsEnded reports true, so the held reply has been handled before the
        // rebuilt screen is checked.
        AppDriver.waitFor(AppDriver::requestsEnded);
        // The rebuilt activity is expected to show the login fragment again, not the signed-in
        // screen.
        assertNotNull(AppDriver.fragment(controller.get(), StaticVariables.LoginFragment));
    }
}
