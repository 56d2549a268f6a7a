/*
 * Robolectric tests of the left menu for a customer whose sign-in lands on the product-choice
 * screen. open() taps a menu item and waits until the main container holds a resumed fragment of
 * the expected class. openEach() runs open() over a table and checks each screen's tag, and
 * logout() signs out and checks the stored session. The three helpers are static and
 * package-visible, and Left_MenuTest reuses them.
 */
package com.elvatix.mjunction.elvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import support.SharedPreferenceClass;
import support.StaticVariables;

@RunWith(RobolectricTestRunner.class)
public class LeftMenuTest {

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

    /** Taps the menu item and returns the screen it shows, which must be of that class. */
    static Fragment open(MainActivity activity, int item, Class<? extends Fragment> screen) {
        // Items are looked up inside the menu layout, so a view with the same id elsewhere in the
        // window is not tapped.
        AppDriver.click(activity.findViewById(R.id.ll_main_menu), item);
        return AppDriver.waitFor(() -> {
            Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.ll_container_main);
            // The screen must be both of the expected class and resumed; otherwise null keeps
            // waitFor waiting.
            return screen.isInstance(fragment) && fragment.isResumed() ? fragment : null;
        });
    }

    /** Opens each item of {item id, screen class, tag} in turn and checks the tag of the screen it shows. */
    static void openEach(MainActivity activity, Object[][] items) {
        for (Object[] item : items) {
            // The table holds plain Objects, so the class column needs an unchecked cast.
            @SuppressWarnings("unchecked")
            Class<? extends Fragment> screen = (Class<? extends Fragment>) item[1];
            // The tag checks that the screen was added under its expected name, not just that it
            // has the right class.
            assertEquals(item[2], open(activity, (Integer) item[0], screen).getTag());
        }
    }

    /** Signs out through the menu's logout item and checks the login screen and the cleared session. */
    static void logout(MainActivity activity) {
        AppDriver.click(activity.findViewById(R.id.ll_main_menu), R.id.tv_logout);
        // confirm() must accept the logout dialog for the login screen to follow.
        assertEquals(activity.getString(R.string.text_logout), AppDriver.confirm());
        AppDriver.fragment(activity, StaticVariables.LoginFragment);
        // A new preferences reader sees what logout stored.
        SharedPreferenceClass preferences = new SharedPreferenceClass(activity);
        assertFalse(preferences.getValue_boolean(StaticVariables.USER_SIGNED_IN));
        // The stored customer code is expected to be cleared to an empty string.
        assertEquals("", preferences.getValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE));
    }

    @Test
    public void eachItemOpensItsScreen() {
        MainActivity activity = AppDriver.signIn(server, "9876543210", "100234", StaticVariables.SelectLocationProductFragment);
        View menu = activity.findViewById(R.id.ll_main_menu);

        // No dashboard has stored an open booking window yet.
        AppDriver.click(menu, R.id.tv_send_bookings);
        // Sending bookings is refused while no open window is stored.
        assertEquals(activity.getString(R.string.booking_widow_close), AppDriver.alert());
        assertEquals(StaticVariables.BookingStatusFragment, open(activity, R.id.tv_booking_status, BookingStatusFragment.class).getTag());
        // Back from there shows the dashboard, which stores the first delivery order's open window.
        AppDriver.click(activity.getWindow().getDecorView(), R.id.iv_back);
        AppDriver.fragment(activity, StaticVariables.DashboardFragment);
        // The send-bookings item is tapped only once the stored window status reads "open".
        AppDriver.waitFor(() -> "open".equals(new SharedPreferenceClass(activity).getValue_string(StaticVariables.BookingWindowStatus)));
        assertEquals(StaticVariables.SendBookingFragment, open(activity, R.id.tv_send_bookings, SendBookingFragment.class).getTag());

        // Each row holds a menu item id, the class of the screen it should open, and that screen's
        // expected tag.
        Object[][] items = {
            {R.id.tv_cancel_bookings, CancelBookingFragment.class, StaticVariables.CancelBookingFragment},
            {R.id.tv_extend_bookings, ExtendBookingFragment.class, StaticVariables.ExtendBookingFragment},
            {R.id.tv_refund_request, RefundFragment.class, StaticVariables.RefundFragment},
            {R.id.tv_general_query, GeneralQueryFragment.class, StaticVariables.GeneralQueryFragment},
            {R.id.tv_booking_history, BookingHistoryFragment.class, StaticVariables.BookingHistoryFragment},
            {R.id.tv_invoice_history, InvoiceHistoryFragment.class, StaticVariables.InvoiceHistoryFragment},
            {R.id.tv_payment_history, PaymentHistoryFragment.class, StaticVariables.PaymentHistoryFragment},
            {R.id.tv_add_back_status, AddBackStatusFragment.class, StaticVariables.AddBackStatusFragment},
            {R.id.rl_message_center, MessageFragment.class, StaticVariables.MessageFragment},
            {R.id.tv_vts, VehicleTrackingFragment.class, StaticVariables.VehicleTrackingFragment},
            {R.id.tv_home, SelectLocationProductFragment.class, StaticVariables.SelectLocationProductFragment},
        };
        // The items are opened in table order, each from the screen the previous item left.
        openEach(activity, items);

        // "Reply from MJ" only unfolds its two items.
        AppDriver.click(menu, R.id.tv_reply_from_mj);
        // Unfolding shows the two reply items without opening any screen.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_reply_from_mj).getVisibility());
        assertEquals(StaticVariables.RefundReplyFromMjFragment, open(activity, R.id.tv_refund_request_mj, RefundReplyFromMjFragment.class).getTag());
        assertEquals(StaticVariables.GeneralQueryFromMjFragment, open(activity, R.id.tv_general_query_mj, GeneralQueryFromMjFragment.class).getTag());
        // A second tap on the same item folds them away again.
        AppDriver.click(menu, R.id.tv_reply_from_mj);
        assertEquals(View.GONE, menu.findViewById(R.id.ll_reply_from_mj).getVisibility());
    }

    @Test
    public void logoutItemSignsOut() {
        MainActivity activity = AppDriver.signIn(server, "9876543210", "100234", StaticVariables.SelectLocationProductFragment);
        // This customer's menu is a LeftMenu, which is what sets it apart from Left_MenuTest.
        assertTrue(activity.getFragmentManager().findFragmentByTag(StaticVariables.FragLeftMenu) instanceof LeftMenu);

        logout(activity);
    }
}
