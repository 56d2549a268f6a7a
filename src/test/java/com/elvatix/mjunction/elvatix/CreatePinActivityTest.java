/*
 * Drives PIN creation through the full app against a stub server. A shared helper types the mobile
 * number and customer code, asks for an OTP, and reads the code the stub server recorded for that
 * pair. It then submits the OTP and waits for the new-PIN fields. One test creates a PIN and signs
 * in with it from the PIN login screen. The other checks that a mismatched confirmation stores
 * nothing, and that a customer who already has a PIN gets an alert and no OTP.
 */
package com.elvatix.mjunction.elvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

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
public class CreatePinActivityTest {

    StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Checks, gets the OTP and validates it, up to the new PIN fields. */
    private View toPinStep(CreatePinActivity create, String mobile, String sapCode) {
        View screen = create.getWindow().getDecorView();
        AppDriver.type(screen, R.id.et_mobile_no, mobile);
        AppDriver.type(screen, R.id.et_cust_id, sapCode);
        AppDriver.click(screen, R.id.iv_create_pin);
        // The OTP section appears only after the mobile number and customer code are accepted.
        AppDriver.waitFor(() -> screen.findViewById(R.id.ll_otp).getVisibility() == View.VISIBLE);
        // The OTP is taken from what the stub server recorded for this mobile number and code, so
        // the test types the same code the server will accept.
        AppDriver.type(screen, R.id.et_otp1, server.lastOtp(mobile, sapCode));
        AppDriver.click(screen, R.id.iv_submit);
        // The new-PIN fields appear only after the OTP is accepted.
        AppDriver.waitFor(() -> screen.findViewById(R.id.ll_pin).getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void createdPinSignsIn() {
        LoginWithPinActivity pin = LoginWithPinActivityTest.open();
        AppDriver.click(pin.getWindow().getDecorView(), R.id.tv_create_pin);
        CreatePinActivity create = AppDriver.next(CreatePinActivity.class);

        View screen = toPinStep(create, "9876543210", "100234");
        AppDriver.type(screen, R.id.et_pin, "2468");
        AppDriver.type(screen, R.id.et_re_pin, "2468");
        AppDriver.click(screen, R.id.iv_submit_pin);
        // A created PIN closes the activity and shows a toast.
        AppDriver.waitFor(create::isFinishing);
        assertEquals("Your PIN has been created successfully", ShadowToast.getTextOfLatestToast());

        // The new PIN signs in from the PIN login screen that is still open, reaching the location
        // and product screen.
        LoginWithPinActivityTest.login(pin, "9876543210", "100234", "2468");
        AppDriver.fragment(AppDriver.next(MainActivity.class), StaticVariables.SelectLocationProductFragment);
    }

    @Test
    public void mismatchedConfirmationAndAnExistingPinAreRefused() throws Exception {
        LoginWithPinActivity pin = LoginWithPinActivityTest.open();
        AppDriver.click(pin.getWindow().getDecorView(), R.id.tv_create_pin);
        CreatePinActivity create = AppDriver.next(CreatePinActivity.class);

        View screen = toPinStep(create, "9876543210", "100234");
        AppDriver.type(screen, R.id.et_pin, "2468");
        AppDriver.type(screen, R.id.et_re_pin, "2486");
        AppDriver.click(screen, R.id.iv_submit_pin);
        // A confirmation that differs (2468 against 2486) brings an alert, keeps the screen open
        // and leaves the server with no PIN for the pair.
        assertEquals(create.getString(R.string.pin_check), AppDriver.alert());
        assertFalse(create.isFinishing());
        assertNull(server.pinOf("9876543210", "100234"));

        // A customer who has a PIN already is sent to Reset PIN, with no OTP.
        server.setPin("9123456780", "100567", EncryptUtils.encrypt("1357"));
        AppDriver.click(pin.getWindow().getDecorView(), R.id.tv_create_pin);
        View other = AppDriver.next(CreatePinActivity.class).getWindow().getDecorView();
        AppDriver.type(other, R.id.et_mobile_no, "9123456780");
        AppDriver.type(other, R.id.et_cust_id, "100567");
        AppDriver.click(other, R.id.iv_create_pin);
        assertEquals("A PIN already exists for this customer. Please use Reset PIN to change it", AppDriver.alert());
        // The OTP section stays hidden and the server records no OTP for this pair.
        assertEquals(View.GONE, other.findViewById(R.id.ll_otp).getVisibility());
        assertNull(server.lastOtp("9123456780", "100567"));
    }
}
