/*
 * Robolectric tests cover the message centre, which setUp opens from the signed-in product
 * screen's menu. Each row is read as its date and message text joined together, and the expected
 * dates come from shownDate with an offset in days from today. The tests check today's list on
 * opening, a date-range query, the order of the date validation messages, and that leaving while a
 * refused request is pending ends on the dashboard.
 */
package com.elvatix.mjunction.elvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import support.StaticVariables;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    StubServer server;
    MainActivity activity;
    View screen;
    /**
     * Read once for each test instance; both the dates picked and the dates expected are relative
     * to it.
     */
    LocalDate today = LocalDate.now();

    @Before
    public void setUp() {
        server = AppDriver.startServer();
        activity = AppDriver.signIn(server, "9876543210", "100234", StaticVariables.SelectLocationProductFragment);
        AppDriver.click(activity.getWindow().getDecorView(), R.id.rl_message_center);
        screen = AppDriver.fragment(activity, StaticVariables.MessageFragment).getView();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTodaysMessagesOnOpeningThenThoseOfTheChosenRange() {
        assertEquals(activity.getString(R.string.text_message_center), AppDriver.text(activity.getWindow().getDecorView(), R.id.tv_header));
        // Within a day the newest message comes first: 09:05 is listed before 08:30.
        assertEquals(Arrays.asList(
                AppDriver.shownDate(0) + " 09:05 Your booking 100007 for truck JH10EF9012 has been received.",
                AppDriver.shownDate(0) + " 08:30 The booking window for Steam Coal ROM at West Bokaro Colliery is open today."),
                AppDriver.rows(screen, R.id.rv_message, R.id.tv_date, R.id.tv_message));

        // A range from three days ago to two days ago returns the two messages in that window,
        // again newest first.
        AppDriver.pickDate(screen, R.id.tv_from_date, today.minusDays(3));
        AppDriver.pickDate(screen, R.id.tv_to_date, today.minusDays(2));
        AppDriver.click(screen, R.id.tv_submit);

        assertEquals(Arrays.asList(
                AppDriver.shownDate(-2) + " 16:30 Payment MR/24/5501 of Rs 150000.00 has been credited to DO 4100012345.",
                AppDriver.shownDate(-3) + " 11:35 Truck JH05CD5678 for booking 100002 has entered the plant."),
                AppDriver.rows(screen, R.id.rv_message, R.id.tv_date, R.id.tv_message));
    }

    @Test
    public void leavingDuringARefusedRequestOpensTheDashboard() {
        // Today's messages first arrive.
        AppDriver.rows(screen, R.id.rv_message, R.id.tv_message);
        // Replaces the notification service's reply with status 002 and an error message, so the
        // next query is refused.
        server.register("ELVATIXAppShownotification", "ELVATIXAppShownotificationResult",
                request -> JsonParser.parseString("{StatusCode:'002',Message:'No registered customer has this SAP code'}").getAsJsonObject());

        // The submit is made through leaveDuringRequest, which is expected to leave the screen
        // while the refused reply is pending.
        AppDriver.leaveDuringRequest(server, activity, () -> AppDriver.click(screen, R.id.tv_submit), 0);
        assertNotNull(AppDriver.fragment(activity, StaticVariables.DashboardFragment));
    }

    @Test
    public void refusesNoDatesOneDateOnlyAndFromAfterTo() {
        // Today's messages first arrive, then refresh clears both dates.
        AppDriver.rows(screen, R.id.rv_message, R.id.tv_message);
        AppDriver.click(activity.getWindow().getDecorView(), R.id.iv_refresh);
        AppDriver.click(screen, R.id.tv_submit);
        assertEquals(activity.getString(R.string.text_select_date), AppDriver.alert());
        // Picking a to-date before any from-date is refused with its own message.
        AppDriver.click(screen, R.id.tv_to_date);
        assertEquals(activity.getString(R.string.text_select_date_from_date), AppDriver.alert());

        AppDriver.pickDate(screen, R.id.tv_from_date, today.minusDays(1));
        AppDriver.click(screen, R.id.tv_submit);
        assertEquals(activity.getString(R.string.text_select_to_date), AppDriver.alert());

        // From yesterday to three days ago puts the from-date after the to-date, so the query is
        // refused.
        AppDriver.pickDate(screen, R.id.tv_to_date, today.minusDays(3));
        AppDriver.click(screen, R.id.tv_submit);
        assertEquals(activity.getString(R.string.text_from_date_greater_than_to_date), AppDriver.alert());
    }
}
