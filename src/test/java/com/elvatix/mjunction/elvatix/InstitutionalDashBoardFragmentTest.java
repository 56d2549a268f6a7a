/*
 * Robolectric test of the institutional dashboard, which this customer's sign-in opens in place of
 * the product choice. The test waits until both the summary fields and the delivery-order rows are
 * present. It then checks the summary and finds each row by its order number rather than by its
 * position.
 */
package com.elvatix.mjunction.elvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import support.StaticVariables;

@RunWith(RobolectricTestRunner.class)
public class InstitutionalDashBoardFragmentTest {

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
    public void showsTheSummaryAndOneRowPerDeliveryOrder() {
        MainActivity activity = AppDriver.signIn(server, "9988776655", "200891", StaticVariables.InstitutionalDashBoardFragment);
        View dashboard = AppDriver.fragment(activity, StaticVariables.InstitutionalDashBoardFragment).getView();
        // The RecyclerView is used as a plain ViewGroup; its children are the rows laid out so
        // far.
        ViewGroup list = dashboard.findViewById(R.id.recyclerView);

        // Two rows and a filled licence number are awaited together, so no check below reads a
        // field that is still empty.
        AppDriver.waitFor(() -> list.getChildCount() == 2 && !AppDriver.text(dashboard, R.id.tv_dealer_license_no).isEmpty());
        assertEquals(activity.getString(R.string.text_yes), AppDriver.text(dashboard, R.id.tv_docvalid));
        assertEquals("2500", AppDriver.text(dashboard, R.id.tv_current_permit_limit));
        assertEquals("JH/LIC/2020/0990", AppDriver.text(dashboard, R.id.tv_dealer_license_no));
        assertEquals(AppDriver.shownDate(300), AppDriver.text(dashboard, R.id.tv_dealer_license_exp_date));
        assertEquals("200891", AppDriver.text(dashboard, R.id.tv_customer_id));

        // findRow matches on the order number, so the checks hold whatever order the rows are laid
        // out in.
        View first = AppDriver.findRow(list, R.id.doNumber, "4300007781");
        assertNotNull(first);
        assertEquals("Steam Coal ROM", AppDriver.text(first, R.id.productName));
        assertEquals(AppDriver.shownDate(45), AppDriver.text(first, R.id.doValidity));
        // Quantity is expected with three decimals.
        assertEquals("1840.000", AppDriver.text(first, R.id.balanceQty));
        View second = AppDriver.findRow(list, R.id.doNumber, "4300007782");
        assertNotNull(second);
        assertEquals("Washed Coal", AppDriver.text(second, R.id.productName));
        assertEquals(AppDriver.shownDate(20), AppDriver.text(second, R.id.doValidity));
    }
}
