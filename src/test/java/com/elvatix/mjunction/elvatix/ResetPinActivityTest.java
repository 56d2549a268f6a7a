/*
 * Drives the PIN reset from the login-with-PIN screen against a stub server seeded with PIN 1234,
 * then checks the result by signing in again. The reset screen shows its panels in order: mobile
 * number and customer ID first, then the OTP panel after the create tap, then the new-PIN panel
 * after the OTP is submitted. Each step therefore waits for the next panel to become visible
 * before typing into it. Afterwards the old PIN must be refused and the new one must reach the
 * main screen with the location and product fragment.
 */
package com.elvatix.mjunction.elvatix;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import support.EncryptUtils;
import support.StaticVariables;

@RunWith(RobolectricTestRunner.class)
public class ResetPinActivityTest {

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
    public void resetPinReplacesTheOldOne() throws Exception {
        // The server holds the encrypted form of 1234, the PIN that the later login expects to be
        // refused.
        server.setPin("9876543210", "100234", EncryptUtils.encrypt("1234"));
        LoginWithPinActivity pin = LoginWithPinActivityTest.open();
        AppDriver.click(pin.getWindow().getDecorView(), R.id.tv_reset_pin);
        ResetPinActivity reset = AppDriver.next(ResetPinActivity.class);

        View screen = reset.getWindow().getDecorView();
        AppDriver.type(screen, R.id.et_mobile_no, "9876543210");
        AppDriver.type(screen, R.id.et_cust_id, "100234");
        AppDriver.click(screen, R.id.iv_create_pin);
        AppDriver.waitFor(() -> screen.findViewById(R.id.ll_otp).getVisibility() == View.VISIBLE);
        // The OTP is read back from the server for this mobile number and customer ID, so the test
        // types the code the server issued after the create tap.
        AppDriver.type(screen, R.id.et_otp1, server.lastOtp("9876543210", "100234"));
        AppDriver.click(screen, R.id.iv_submit);
        AppDriver.waitFor(() -> screen.findViewById(R.id.ll_pin).getVisibility() == View.VISIBLE);
        AppDriver.type(screen, R.id.et_new_pin, "5678");
        AppDriver.type(screen, R.id.et_confirm_pin, "5678");
        AppDriver.click(screen, R.id.iv_reset_pin);
        // Waiting until the reset screen is finishing makes sure the reset request has completed
        // before the toast text is read.
        AppDriver.waitFor(reset::isFinishing);
        assertEquals("Your PIN has been reset successfully", ShadowToast.getTextOfLatestToast());

        // Both logins reuse the login screen opened at the start of the test, not a new instance.
        LoginWithPinActivityTest.login(pin, "9876543210", "100234", "1234");
        assertEquals("Invalid PIN", AppDriver.alert());
        LoginWithPinActivityTest.login(pin, "9876543210", "100234", "5678");
        AppDriver.fragment(AppDriver.next(MainActivity.class), StaticVariables.SelectLocationProductFragment);
    }
}
