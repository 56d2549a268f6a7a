/*
 * Robolectric tests cover PIN sign-in, which is reached through the login screen's PIN link. Most
 * tests seed the server with an encrypted PIN for a mobile and SAP code pair through setPin, while
 * one registers its own reply for LOGIN_PIN instead. Each then opens LoginWithPinActivity with
 * open() and enters the credentials with login(). The checks cover either the MainActivity started
 * next, with its fragments and stored preferences, or the alert that is shown, with the PIN screen
 * still open and no sign-in recorded.
 */
package com.elvatix.mjunction.elvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import support.EncryptUtils;
import support.ServerLinks;
import support.SharedPreferenceClass;
import support.StaticVariables;

@RunWith(RobolectricTestRunner.class)
public class LoginWithPinActivityTest {

    StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the PIN sign-in screen from the login screen's link. */
    static LoginWithPinActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.click(AppDriver.fragment(main, StaticVariables.LoginFragment).getView(), R.id.tv_login_pin);
        // The link click starts a new activity; next is used to obtain that started PIN screen
        // instance.
        return AppDriver.next(LoginWithPinActivity.class);
    }

    /** Types the mobile number, SAP code and PIN and presses login. */
    static void login(LoginWithPinActivity activity, String mobile, String sapCode, String pin) {
        // The fields are found in the activity's decor view, since this screen is an Activity
        // rather than a fragment with its own view.
        View screen = activity.getWindow().getDecorView();
        AppDriver.type(screen, R.id.et_mobile_no, mobile);
        AppDriver.type(screen, R.id.et_cust_id, sapCode);
        AppDriver.type(screen, R.id.et_pin, pin);
        AppDriver.click(screen, R.id.iv_login);
    }

    @Test
    public void regularCustomerSignsInByPinToTheProductScreen() throws Exception {
        // The server holds the PIN already encrypted with EncryptUtils, so the test expects the
        // plain "1234" typed later to be accepted only after the same encryption.
        server.setPin("9876543210", "100234", EncryptUtils.encrypt("1234"));
        LoginWithPinActivity pin = open();

        login(pin, "9876543210", "100234", "1234");
        MainActivity main = AppDriver.next(MainActivity.class);
        // On success, the PIN screen finishes while MainActivity starts.
        assertTrue(pin.isFinishing());
        AppDriver.fragment(main, StaticVariables.SelectLocationProductFragment);
        assertTrue(main.getFragmentManager().findFragmentByTag(StaticVariables.FragLeftMenu) instanceof LeftMenu);
        SharedPreferenceClass preferences = new SharedPreferenceClass(main);
        assertTrue(preferences.getValue_boolean(StaticVariables.USER_SIGNED_IN));
        assertEquals("100234", preferences.getValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE));
        // The route is used once: the resume after it clears it.
        assertEquals("", MainActivity.toDashboard);
    }

    @Test
    public void institutionalCustomerSignsInByPinToItsDashboard() throws Exception {
        server.setPin("9988776655", "200891", EncryptUtils.encrypt("4321"));
        LoginWithPinActivity pin = open();

        login(pin, "9988776655", "200891", "4321");
        MainActivity main = AppDriver.next(MainActivity.class);
        AppDriver.fragment(main, StaticVariables.InstitutionalDashBoardFragment);
        assertTrue(main.getFragmentManager().findFragmentByTag(StaticVariables.FragLeftMenu) instanceof Left_Menu);
    }

    @Test
    public void wrongPinAndPinNotFourLongAreRefused() throws Exception {
        server.setPin("9876543210", "100234", EncryptUtils.encrypt("1234"));
        LoginWithPinActivity pin = open();

        // "123" has only three digits and is refused with text_enter_pin_correct; "1243" has four
        // digits but is not the stored PIN, and the test expects the literal "Invalid PIN" from
        // the server rather than a string resource.
        login(pin, "9876543210", "100234", "123");
        assertEquals(pin.getString(R.string.text_enter_pin_correct), AppDriver.alert());
        login(pin, "9876543210", "100234", "1243");
        assertEquals("Invalid PIN", AppDriver.alert());

        // After both refusals the screen stays open and nothing is marked as signed in.
        assertFalse(pin.isFinishing());
        assertFalse(new SharedPreferenceClass(pin).getValue_boolean(StaticVariables.USER_SIGNED_IN));
    }

    @Test
    public void successWithoutTheProfileShowsTheServerErrorAndDoesNotSignIn() {
        // The service answers success but leaves the customer's profile fields out.
        server.register(ServerLinks.LOGIN_PIN, StaticVariables.JSON_COALBPSLOGINPINRequestResult, request -> {
            // Status 001 comes with a message and CategoryID but with none of the profile fields;
            // the test expects this to count as a server error, not a sign-in.
            JsonObject reply = new JsonObject();
            reply.addProperty("StatusCode", "001");
            reply.addProperty("Msg", "Login successful");
            reply.addProperty("CategoryID", "2");
            return reply;
        });
        LoginWithPinActivity pin = open();

        login(pin, "9876543210", "100234", "1234");
        assertEquals(pin.getString(R.string.text_server_error), AppDriver.alert());
        assertFalse(pin.isFinishing());
        assertFalse(new SharedPreferenceClass(pin).getValue_boolean(StaticVariables.USER_SIGNED_IN));
    }
}
