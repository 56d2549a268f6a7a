/*
 * Robolectric tests of the general-query screen. setUp signs in, opens the screen from the menu
 * and keeps its view for the test to use. A typed query is sent to the stub server and gets a
 * receipt number. An empty query is refused with an alert, and no receipt row is shown.
 */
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
public class GeneralQueryFragmentTest {

    StubServer server;
    /**
     * Both the activity and the screen view are made afresh in setUp for each test.
     */
    MainActivity activity;
    View screen;

    @Before
    public void setUp() {
        server = AppDriver.startServer();
        activity = AppDriver.signIn(server, "9876543210", "100234", StaticVariables.SelectLocationProductFragment);
        AppDriver.click(activity.getWindow().getDecorView(), R.id.tv_general_query);
        screen = AppDriver.fragment(activity, StaticVariables.GeneralQueryFragment).getView();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aTypedQueryGetsAReceiptNumber() {
        AppDriver.type(screen, R.id.et_feedback, "Please confirm the loading time for tomorrow.");
        AppDriver.click(screen, R.id.iv_send);

        assertEquals(activity.getString(R.string.enter_success_feedback), AppDriver.alert());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_receipt_number).getVisibility());
        // The receipt number comes from the stub server's reply and is shown only once the row is
        // made visible.
        assertEquals("GQ000505", AppDriver.text(screen, R.id.et_receipt_number));
    }

    @Test
    public void anEmptyQueryIsRefused() {
        AppDriver.click(screen, R.id.iv_send);

        assertEquals(activity.getString(R.string.text_enter_feedback), AppDriver.alert());
        // The receipt row stays hidden because nothing was sent.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_receipt_number).getVisibility());
    }
}
