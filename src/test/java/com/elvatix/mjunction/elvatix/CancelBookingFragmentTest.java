/*
 * Drives the cancel bookings screen through the full app against a stub server. It opens the
 * screen from the dashboard in one test and from the left menu in the other, waiting for the
 * expected number of rows. Each cancel is answered in its confirmation dialog. The first test
 * checks the removal and the cancelled status shown on the booking status screen. The second
 * checks that answering no keeps the booking and that cancelling the last booking shows the
 * no-data view.
 */
package com.elvatix.mjunction.elvatix;

import static org.junit.Assert.assertEquals;

import android.app.Fragment;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import support.StaticVariables;

@RunWith(RobolectricTestRunner.class)
public class CancelBookingFragmentTest {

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
    public void cancellingABookingFromTheDashboardRemovesItAndItsStatusShowsCancelled() {
        MainActivity activity = AppDriver.signIn(server, "9876543210", "100234", StaticVariables.SelectLocationProductFragment);
        AppDriver.chooseProduct(activity, "Jamshedpur", "West Bokaro Colliery", "Steam Coal ROM");
        AppDriver.click(AppDriver.fragment(activity, StaticVariables.DashboardFragment).getView(), R.id.tv_cancel_bookings);
        // The product has two bookings that can be cancelled, with receipt ...07 listed before
        // ...06.
        ListView list = rows(activity, 2);

        // The header adds the chosen product's name in brackets after the fixed title.
        assertEquals(activity.getString(R.string.text_cancel_bookings_header) + " (Steam Coal ROM)",
                AppDriver.text(activity.getWindow().getDecorView(), R.id.tv_header));
        assertEquals("ELVRCPT-2425100007", AppDriver.text(list.getChildAt(0), R.id.tv_receipt_ack));
        AppDriver.click(list.getChildAt(0), R.id.iv_cancel);
        // The confirmation's message is read and the booking is cancelled by agreeing, after which
        // the list shrinks to the other booking.
        assertEquals(activity.getString(R.string.text_cancel_booking), AppDriver.confirm());
        AppDriver.waitFor(() -> list.getChildCount() == 1);
        assertEquals("ELVRCPT-2425100006", AppDriver.text(list.getChildAt(0), R.id.tv_receipt_ack));

        // The cancelled booking is still listed on the status screen, now with the status
        // Cancelled.
        AppDriver.click(AppDriver.fragment(activity, StaticVariables.FragLeftMenu).getView(), R.id.tv_booking_status);
        Fragment status = AppDriver.fragment(activity, StaticVariables.BookingStatusFragment);
        ListView statusList = status.getView().findViewById(R.id.lv_booking_status);
        View row = AppDriver.waitFor(() -> {
            for (int i = 0; i < statusList.getChildCount(); i++) {
                View child = statusList.getChildAt(i);
                if (child.findViewById(R.id.tv_receiptno) != null && AppDriver.text(child, R.id.tv_receiptno).equals("ELVRCPT-2425100007")) {
                    return child;
                }
            }
            return null;
        });
        assertEquals("Cancelled", AppDriver.text(row, R.id.tv_booking_status));
    }

    @Test
    public void answeringNoFromTheMenuKeepsTheBookingAndNoneLeftShowsNoData() {
        MainActivity activity = AppDriver.signIn(server, "9876543210", "100234", StaticVariables.SelectLocationProductFragment);
        AppDriver.chooseProduct(activity, "Jamshedpur", "West Bokaro Colliery", "Steam Coal ROM");
        AppDriver.click(AppDriver.fragment(activity, StaticVariables.FragLeftMenu).getView(), R.id.tv_cancel_bookings);
        ListView list = rows(activity, 2);

        AppDriver.click(list.getChildAt(0), R.id.iv_cancel);
        // Answering no leaves both rows, so the second row, receipt ...06, is cancelled next and
        // ...07 remains.
        AppDriver.answer(R.id.tv_no);
        AppDriver.click(list.getChildAt(1), R.id.iv_cancel);
        AppDriver.confirm();
        AppDriver.waitFor(() -> list.getChildCount() == 1);
        assertEquals("ELVRCPT-2425100007", AppDriver.text(list.getChildAt(0), R.id.tv_receipt_ack));

        AppDriver.click(list.getChildAt(0), R.id.iv_cancel);
        AppDriver.confirm();
        View screen = AppDriver.fragment(activity, StaticVariables.CancelBookingFragment).getView();
        // Once the last booking is cancelled, the no-data view appears and the list itself is
        // hidden.
        AppDriver.waitFor(() -> screen.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    /**
     * Finds the cancel list and waits until it holds exactly this many rows, so callers read
     * children only after the load.
     */
    private static ListView rows(MainActivity activity, int count) {
        Fragment cancel = AppDriver.fragment(activity, StaticVariables.CancelBookingFragment);
        ListView list = cancel.getView().findViewById(R.id.lv_cancel_booking);
        return AppDriver.waitFor(() -> list.getChildCount() == count ? list : null);
    }
}
