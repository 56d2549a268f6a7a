/*
 * Robolectric tests of the extend-bookings list for one chosen product, opened either from the
 * dashboard link or from the left-menu entry. Each row's iv_cancel icon acts as the extend
 * control. Its drawable shows whether the booking can still be extended, and tapping it either
 * asks for confirmation or shows a refusal. rows() waits until the list holds the expected number
 * of rows before a test reads them, and icon() reports which drawable resource the row's icon came
 * from.
 */
package com.elvatix.mjunction.elvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import support.StaticVariables;

@RunWith(RobolectricTestRunner.class)
public class ExtendBookingFragmentTest {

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
    public void extendingABookingFromTheDashboardLeavesItNoLongerExtendable() {
        MainActivity activity = AppDriver.signIn(server, "9876543210", "100234", StaticVariables.SelectLocationProductFragment);
        AppDriver.chooseProduct(activity, "Jamshedpur", "West Bokaro Colliery", "Steam Coal ROM");
        // Opened here through the dashboard's own link; the second test uses the menu entry
        // instead.
        AppDriver.click(AppDriver.fragment(activity, StaticVariables.DashboardFragment).getView(), R.id.tv_extend_bookings);
        // Five is the number of bookings the stub server returns for this product.
        ListView list = rows(activity, 5);

        assertEquals(activity.getString(R.string.text_extend_bookings_header) + " (Steam Coal ROM)",
                AppDriver.text(activity.getWindow().getDecorView(), R.id.tv_header));
        assertEquals("ELVRCPT-2425100007", AppDriver.text(list.getChildAt(0), R.id.tv_receipt_ack));
        // ic_extend marks a row that can still be extended; ic_extend_disable marks one that
        // cannot.
        assertEquals(R.drawable.ic_extend, icon(list.getChildAt(0)));
        AppDriver.click(list.getChildAt(0), R.id.iv_cancel);
        // confirm() must both return the dialog message and accept it, since the icon change
        // awaited below depends on the request being sent.
        assertEquals(activity.getString(R.string.text_extend_booking), AppDriver.confirm());

        // The same first row, with the same receipt, turns disabled while the second row stays
        // extendable, so only the chosen booking changed.
        AppDriver.waitFor(() -> icon(list.getChildAt(0)) == R.drawable.ic_extend_disable);
        assertEquals("ELVRCPT-2425100007", AppDriver.text(list.getChildAt(0), R.id.tv_receipt_ack));
        assertEquals(R.drawable.ic_extend, icon(list.getChildAt(1)));
    }

    @Test
    public void aBookingThatCannotBeExtendedSaysSoFromTheMenu() {
        MainActivity activity = AppDriver.signIn(server, "9876543210", "100234", StaticVariables.SelectLocationProductFragment);
        AppDriver.chooseProduct(activity, "Jamshedpur", "West Bokaro Colliery", "Steam Coal ROM");
        // Same screen reached through the left menu this time.
        AppDriver.click(AppDriver.fragment(activity, StaticVariables.FragLeftMenu).getView(), R.id.tv_extend_bookings);
        ListView list = rows(activity, 5);

        // ELVRCPT-2425100002 was extended before (Flag "1").
        assertEquals("ELVRCPT-2425100002", AppDriver.text(list.getChildAt(3), R.id.tv_receipt_ack));
        assertEquals(R.drawable.ic_extend_disable, icon(list.getChildAt(3)));
        // Tapping a disabled row gives a plain alert instead of the confirmation dialog.
        AppDriver.click(list.getChildAt(3), R.id.iv_cancel);
        assertEquals(activity.getString(R.string.text_no_extension), AppDriver.alert());
    }

    @Test
    public void leavingDuringAnExtensionOpensTheDashboard() {
        MainActivity activity = AppDriver.signIn(server, "9876543210", "100234", StaticVariables.SelectLocationProductFragment);
        AppDriver.chooseProduct(activity, "Jamshedpur", "West Bokaro Colliery", "Steam Coal ROM");
        AppDriver.click(AppDriver.fragment(activity, StaticVariables.DashboardFragment).getView(), R.id.tv_extend_bookings);
        AppDriver.click(rows(activity, 5).getChildAt(0), R.id.iv_cancel);

        // Here confirm() is the action that sends the request. No view id is given for leaving
        // (0), and the dashboard is expected to be shown afterwards.
        AppDriver.leaveDuringRequest(server, activity, AppDriver::confirm, 0);
        assertNotNull(AppDriver.fragment(activity, StaticVariables.DashboardFragment));
    }

    private static int icon(View row) {
        // Robolectric's shadow records the resource id a drawable was created from, which lets
        // rows be compared with R.drawable values.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_cancel)).getDrawable()).getCreatedFromResId();
    }

    private static ListView rows(MainActivity activity, int count) {
        // The extend screen must already be showing, or getView() has nothing to search.
        Fragment extend = AppDriver.fragment(activity, StaticVariables.ExtendBookingFragment);
        ListView list = extend.getView().findViewById(R.id.lv_extend_booking);
        // waitFor is given null until the row count matches and then returns the list.
        // getChildCount counts laid-out rows only, so count must be a number of rows that fit on
        // screen.
        return AppDriver.waitFor(() -> list.getChildCount() == count ? list : null);
    }
}
