/*
 * Robolectric tests of the left menu shown to a customer whose sign-in lands on the institutional
 * dashboard. They reuse LeftMenuTest's static helpers to open a shorter set of items, fold and
 * unfold the reply entries, and sign out.
 */
package com.elvatix.mjunction.elvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import support.StaticVariables;

@RunWith(RobolectricTestRunner.class)
public class Left_MenuTest {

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
    public void eachItemOpensItsScreen() {
        // This sign-in lands on the institutional dashboard rather than the product choice.
        MainActivity activity = AppDriver.signIn(server, "9988776655", "200891", StaticVariables.InstitutionalDashBoardFragment);
        View menu = activity.findViewById(R.id.ll_main_menu);

        // Only these items are opened for this customer; each row gives the item id, the screen
        // class and the expected tag.
        Object[][] items = {
            {R.id.tv_refund_request, RefundFragment.class, StaticVariables.RefundFragment},
            {R.id.tv_general_query, GeneralQueryFragment.class, StaticVariables.GeneralQueryFragment},
            {R.id.tv_invoice_history, InvoiceHistoryFragment.class, StaticVariables.InvoiceHistoryFragment},
            {R.id.tv_payment_history, PaymentHistoryFragment.class, StaticVariables.PaymentHistoryFragment},
            {R.id.tv_add_back_status, AddBackStatusFragment.class, StaticVariables.AddBackStatusFragment},
            // Category "1" gets its own dashboard home, under the product screen's tag.
            {R.id.tv_home, InstitutionalDashBoardFragment.class, StaticVariables.SelectLocationProductFragment},
        };
        // openEach and open come from LeftMenuTest, so both menus are checked the same way.
        LeftMenuTest.openEach(activity, items);

        AppDriver.click(menu, R.id.tv_reply_from_mj);
        // Unfolding shows the two reply items without opening any screen.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_reply_from_mj).getVisibility());
        assertEquals(StaticVariables.RefundReplyFromMjFragment,
                LeftMenuTest.open(activity, R.id.tv_refund_request_mj, RefundReplyFromMjFragment.class).getTag());
        assertEquals(StaticVariables.GeneralQueryFromMjFragment,
                LeftMenuTest.open(activity, R.id.tv_general_query_mj, GeneralQueryFromMjFragment.class).getTag());
        // A second tap folds the reply items away.
        AppDriver.click(menu, R.id.tv_reply_from_mj);
        assertEquals(View.GONE, menu.findViewById(R.id.ll_reply_from_mj).getVisibility());
    }

    @Test
    public void logoutItemSignsOut() {
        MainActivity activity = AppDriver.signIn(server, "9988776655", "200891", StaticVariables.InstitutionalDashBoardFragment);
        // This customer's menu is a Left_Menu, not the LeftMenu of the other test class.
        assertTrue(activity.getFragmentManager().findFragmentByTag(StaticVariables.FragLeftMenu) instanceof Left_Menu);

        // Logout is checked by the same routine as the other menu: login screen shown and stored
        // session cleared.
        LeftMenuTest.logout(activity);
    }
}
