package com.elvatix.mjunction.elvatix;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import support.StaticVariables;

@RunWith(RobolectricTestRunner.class)
public class AddBackStatusFragmentTest {

    StubServer server;
    MainActivity activity;
    View screen;

    @Before
    public void setUp() {
        server = AppDriver.startServer();
        activity = AppDriver.signIn(server, "9876543210", "100234", StaticVariables.SelectLocationProductFragment);
        AppDriver.click(activity.getFragmentManager().findFragmentByTag(StaticVariables.FragLeftMenu).getView(), R.id.tv_add_back_status);
        screen = AppDriver.fragment(activity, StaticVariables.AddBackStatusFragment).getView();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheServerMessageForABookingConfirmationNumber() {
        AppDriver.type(screen, R.id.et_booking_confirmation_no, "7000101");
        AppDriver.click(screen, R.id.tv_search);
        AppDriver.waitFor(() -> AppDriver.text(screen, R.id.tv_message)
                .equals("Truck JH05AB1234 was added back to the loading queue after the weighbridge check."));
    }

    @Test
    public void anEmptyNumberIsRefusedAndABookingWithoutAddBackShowsNoData() {
        AppDriver.click(screen, R.id.tv_search);
        assertEquals(activity.getString(R.string.enter_booking_no), AppDriver.alert());

        AppDriver.type(screen, R.id.et_booking_confirmation_no, "7000102");
        AppDriver.click(screen, R.id.tv_search);
        AppDriver.waitFor(() -> AppDriver.text(screen, R.id.et_booking_confirmation_no).isEmpty());
        assertEquals(activity.getString(R.string.text_no_data_available), AppDriver.text(screen, R.id.tv_message));

        AppDriver.type(screen, R.id.et_booking_confirmation_no, "7999999");
        AppDriver.click(screen, R.id.tv_search);
        assertEquals("No booking found with confirmation number 7999999", AppDriver.alert());
    }
}
