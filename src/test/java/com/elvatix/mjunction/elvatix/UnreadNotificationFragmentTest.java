/*
 * Checks the unread messages screen, opened from the header's notification area after a product is
 * chosen, together with the count shown in MainActivity's static notificationBadge view. Three
 * unread messages bring the badge to 3. Opening the screen lists them with date, time and text,
 * newest first. After returning to the dashboard the badge is hidden, and opening the screen again
 * shows the no-data view instead of the list.
 */
package com.elvatix.mjunction.elvatix;

import static org.junit.Assert.assertEquals;

import android.view.View;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import support.StaticVariables;

@RunWith(RobolectricTestRunner.class)
public class UnreadNotificationFragmentTest {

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
    public void showsTheUnreadMessagesOnceAndTheBadgeFollows() {
        MainActivity activity = AppDriver.signIn(server, "9876543210", "100234", StaticVariables.SelectLocationProductFragment);
        View header = activity.getWindow().getDecorView();
        AppDriver.chooseProduct(activity, "Jamshedpur", "West Bokaro Colliery", "Steam Coal ROM");
        // The badge updates after the product is chosen, so the test waits for it to be both
        // visible and showing 3.
        AppDriver.waitFor(() -> MainActivity.notificationBadge.getVisibility() == View.VISIBLE
                && "3".equals(MainActivity.notificationBadge.getText().toString()));

        AppDriver.click(header, R.id.rl_notification);
        View screen = AppDriver.fragment(activity, StaticVariables.UnreadMessageFragment).getView();
        assertEquals(activity.getString(R.string.text_unread_messages), AppDriver.text(header, R.id.tv_header));
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        // Expected dates are computed from today's date on each run, matching messages the server
        // dates relative to the day of the run.
        String today = LocalDate.now().format(shown);
        assertEquals(Arrays.asList(
                today + " 09:05 Your booking 100007 for truck JH10EF9012 has been received.",
                today + " 08:30 The booking window for Steam Coal ROM at West Bokaro Colliery is open today.",
                LocalDate.now().minusDays(3).format(shown) + " 11:35 Truck JH05CD5678 for booking 100002 has entered the plant."),
                AppDriver.rows(screen, R.id.rv_message, R.id.tv_date, R.id.tv_message));

        // Back on the dashboard the shown messages count as read: the badge goes.
        AppDriver.click(header, R.id.iv_back);
        AppDriver.fragment(activity, StaticVariables.DashboardFragment);
        // Returning to the dashboard hides the badge, but not at once, hence the wait.
        AppDriver.waitFor(() -> MainActivity.notificationBadge.getVisibility() == View.GONE);

        AppDriver.click(header, R.id.rl_notification);
        View again = AppDriver.fragment(activity, StaticVariables.UnreadMessageFragment).getView();
        // The second opening must show the empty view and hide the list, so messages already shown
        // are not listed again.
        AppDriver.waitFor(() -> again.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.findViewById(R.id.rv_message).getVisibility());
    }
}
