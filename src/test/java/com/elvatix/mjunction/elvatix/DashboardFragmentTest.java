/*
 * Robolectric tests of the product dashboard, reached by signing in against a stub server and then
 * making three picks on the product-choice screen. Each test starts its own server in setUp and
 * stops it in tearDown, so a stubbed reply never carries over into another test. The tests check
 * the figures the dashboard fills in, the unread-notification badge and a manual reload. They also
 * check leaving the screen while a reload is pending, and rotating the phone once loading has
 * ended.
 */
package com.elvatix.mjunction.elvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;
import support.StaticVariables;

@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {

    /**
     * Stub back end for one test; setUp replaces it and tearDown stops it.
     */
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
    public void showsTheFiguresOfTheChosenProductTheUnreadBadgeAndReloads() {
        // The tag passed is the screen that signing in is expected to land on; chooseProduct then
        // returns the dashboard's view, which the checks below read.
        MainActivity activity = AppDriver.signIn(server, "9876543210", "100234", StaticVariables.SelectLocationProductFragment);
        View dashboard = AppDriver.chooseProduct(activity, "Jamshedpur", "West Bokaro Colliery", "Steam Coal ROM");

        assertEquals("4100012345", AppDriver.text(dashboard, R.id.tv_do_no));
        assertEquals(activity.getString(R.string.text_yes), AppDriver.text(dashboard, R.id.tv_docvalid));
        // Money is expected with digit grouping and two decimals, in the form the dashboard writes
        // it.
        assertEquals("\u20b9250,000.00", AppDriver.text(dashboard, R.id.tv_balance_amount));
        assertEquals("500", AppDriver.text(dashboard, R.id.tv_quantity));
        assertEquals(activity.getString(R.string.text_as_per_current_rate) + "\u20b94,500.00" + activity.getString(R.string.text_per) + " MT",
                AppDriver.text(dashboard, R.id.tv_rate));
        // shownDate takes a day offset from today, so this expects yesterday in the on-screen
        // format whatever day the test runs.
        assertEquals(activity.getString(R.string.text_last_reconciled_date) + "\n" + AppDriver.shownDate(-1), AppDriver.text(dashboard, R.id.tv_reconciled_date));
        assertEquals("JH/LIC/2021/0457", AppDriver.text(dashboard, R.id.tv_dealer_license_no));
        assertEquals(AppDriver.shownDate(180), AppDriver.text(dashboard, R.id.tv_dealer_license_exp_date));
        assertEquals("1200.50", AppDriver.text(dashboard, R.id.tv_current_permit_limit));
        assertEquals("100234", AppDriver.text(dashboard, R.id.tv_customer_id));

        // Three of the customer's notifications are unread.
        TextView badge = MainActivity.notificationBadge;
        // The badge is read from a static field and filled apart from the dashboard figures, so
        // the test waits for it to show before reading the count.
        AppDriver.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("3", badge.getText().toString());

        ((TextView) dashboard.findViewById(R.id.tv_do_no)).setText("");
        // The refresh icon is looked up from the whole window rather than from the dashboard view.
        AppDriver.click(activity.getWindow().getDecorView(), R.id.iv_refresh);
        AppDriver.waitFor(() -> AppDriver.text(dashboard, R.id.tv_do_no).equals("4100012345"));
    }

    @Test
    public void leavingDuringAReloadOpensTheChosenScreen() {
        MainActivity activity = AppDriver.signIn(server, "9876543210", "100234", StaticVariables.SelectLocationProductFragment);
        AppDriver.chooseProduct(activity, "Jamshedpur", "West Bokaro Colliery", "Steam Coal ROM");

        // The refresh is started, and the location icon is tapped while its request is still
        // pending. The test then expects the product-choice screen to remain, rather than be
        // replaced when the late reply arrives.
        AppDriver.leaveDuringRequest(server, activity, () -> AppDriver.click(activity.getWindow().getDecorView(), R.id.iv_refresh),
                R.id.iv_location);
        assertNotNull(AppDriver.fragment(activity, StaticVariables.SelectLocationProductFragment));
    }

    @Test
    public void turningThePhoneOnTheLoadedDashboardLeavesNoWaitDialog() {
        // The activity is built through a controller, unlike in the other tests, so a
        // configuration change can be pushed to it later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = AppDriver.signIn(server, controller, "9876543210", "100234", StaticVariables.SelectLocationProductFragment);
        AppDriver.chooseProduct(activity, "Jamshedpur", "West Bokaro Colliery", "Steam Coal ROM");
        // Rotation waits until every request has ended, so the loaded dashboard is what gets
        // rotated.
        AppDriver.waitFor(AppDriver::requestsEnded);

        // The current configuration is copied so that only the orientation differs.
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);
        // controller.get() is used because a configuration change may replace the activity
        // instance.
        assertNotNull(AppDriver.fragment(controller.get(), StaticVariables.SelectLocationProductFragment));

        // Every request ends; the rebuilt dashboard's reply comes after the screen was replaced.
        AppDriver.waitFor(AppDriver::requestsIdle);
        assertTrue(AppDriver.noWaitDialogShows());
    }
}
