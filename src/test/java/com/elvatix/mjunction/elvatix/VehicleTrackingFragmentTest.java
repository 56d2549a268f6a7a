/*
 * Checks the vehicle tracking screen, opened from the side menu, where a from date and a to date
 * select bookings whose trucks have been tracked. A valid range fills a spinner with booking
 * numbers and selects the first one. The selected booking's stage times, status and invoice
 * details are shown below the spinner. The second test checks each date refusal in the order they
 * arise: no dates, no from date, no to date, from after to, more than seven days, and a range
 * whose bookings have no tracked truck. TODAY is read once, when the class loads, and all dates
 * are built from it.
 */
package com.elvatix.mjunction.elvatix;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import support.StaticVariables;

@RunWith(RobolectricTestRunner.class)
public class VehicleTrackingFragmentTest {

    static final LocalDate TODAY = LocalDate.now();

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
    public void aDateRangeListsTheTrackedBookingsAndAChosenOneShowsItsStages() {
        MainActivity activity = open();
        View screen = AppDriver.fragment(activity, StaticVariables.VehicleTrackingFragment).getView();
        // From six days back to today spans seven days counting both ends, which the range check
        // accepts.
        AppDriver.pickDate(screen, R.id.tv_from_date, TODAY.minusDays(6));
        AppDriver.pickDate(screen, R.id.tv_to_date, TODAY);
        AppDriver.click(screen, R.id.img_submit);

        Spinner spinner = screen.findViewById(R.id.spinner);
        // Both conditions are needed: a full spinner alone does not show that the first booking's
        // details are already on screen.
        AppDriver.waitFor(() -> spinner.getCount() == 3 && AppDriver.text(screen, R.id.status).length() > 0);
        // Bookings are listed from the highest number down, and the first one is selected and
        // shown.
        assertEquals("100005 100002 100001", spinner.getItemAtPosition(0) + " " + spinner.getItemAtPosition(1) + " " + spinner.getItemAtPosition(2));
        assertEquals("100005", AppDriver.text(screen, R.id.booking_no));
        assertEquals("11:15", AppDriver.text(screen, R.id.transport_plant_entry_time));
        assertEquals("Truck in Transport Park.", AppDriver.text(screen, R.id.status));

        // Selecting the third entry, booking 100001, replaces the details; waiting on its status
        // text confirms the switch has happened.
        spinner.setSelection(2);
        AppDriver.waitFor(() -> AppDriver.text(screen, R.id.status).equals("Truck out of TSL Plant"));
        // The booking date on this screen uses a two-digit year.
        String day = TODAY.minusDays(6).format(DateTimeFormatter.ofPattern("dd/MM/yy"));
        assertEquals("100001 JH05AB1234 " + day, AppDriver.text(screen, R.id.booking_no) + " " + AppDriver.text(screen, R.id.truck_no)
                + " " + AppDriver.text(screen, R.id.date));
        int[] stages = {R.id.transport_plant_entry_time, R.id.transport_plant_exit_time, R.id.plant_entry_time,
            R.id.loading_point_entry_time, R.id.loading_point_exit_time, R.id.plant_exit_time};
        String times = "";
        for (int stage : stages) {
            times += AppDriver.text(screen, stage) + " ";
        }
        // The six stage times run in order from transport park entry to plant exit, and the loop
        // leaves a trailing space after each one.
        assertEquals("12:05 12:40 13:10 13:45 14:30 15:05 ", times);
        // The invoice time shows the date as well as the time, 14:55, which falls between loading
        // point exit and plant exit.
        assertEquals(day + " 14:55", AppDriver.text(screen, R.id.invoice_time));
        assertEquals("INV/24/000801", AppDriver.text(screen, R.id.invoice_no));
        assertEquals("16.000", AppDriver.text(screen, R.id.invoice_quantity));
    }

    @Test
    public void missingReversedAndTooLongRangesAreRefused() {
        MainActivity activity = open();
        View screen = AppDriver.fragment(activity, StaticVariables.VehicleTrackingFragment).getView();

        AppDriver.click(screen, R.id.img_submit);
        assertEquals(activity.getString(R.string.text_select_date), AppDriver.alert());
        AppDriver.pickDate(screen, R.id.tv_to_date, TODAY);
        AppDriver.click(screen, R.id.img_submit);
        assertEquals(activity.getString(R.string.text_select_from_date), AppDriver.alert());
        // The refresh tap clears the to date picked above, so the next submit with only a from
        // date asks for the to date.
        AppDriver.click(activity.getWindow().getDecorView(), R.id.iv_refresh);
        AppDriver.pickDate(screen, R.id.tv_from_date, TODAY.minusDays(1));
        AppDriver.click(screen, R.id.img_submit);
        assertEquals(activity.getString(R.string.text_select_to_date), AppDriver.alert());
        AppDriver.pickDate(screen, R.id.tv_to_date, TODAY.minusDays(2));
        AppDriver.click(screen, R.id.img_submit);
        // One day back as the from date and two days back as the to date is a reversed range.
        assertEquals(activity.getString(R.string.text_from_date_greater_than_to_date), AppDriver.alert());
        AppDriver.pickDate(screen, R.id.tv_from_date, TODAY.minusDays(10));
        AppDriver.click(screen, R.id.img_submit);
        // From ten days back to two days back spans nine days counting both ends, which is over
        // the seven-day limit.
        assertEquals(activity.getString(R.string.text_date_rate_exceed_7_days), AppDriver.alert());

        // Today's bookings are taken as a range but no truck of them has entered the transport park.
        AppDriver.pickDate(screen, R.id.tv_from_date, TODAY);
        AppDriver.pickDate(screen, R.id.tv_to_date, TODAY);
        AppDriver.click(screen, R.id.img_submit);
        // A one-day range passes every date check, so this refusal comes from the tracking result
        // itself.
        assertEquals("No truck has entered the transport park for bookings in the selected dates", AppDriver.alert());
    }

    /**
     * Signs in as the local customer, chooses the product, opens vehicle tracking from the side
     * menu, and returns once that fragment is present.
     */
    private MainActivity open() {
        MainActivity activity = AppDriver.signIn(server, "9876543210", "100234", StaticVariables.SelectLocationProductFragment);
        AppDriver.chooseProduct(activity, "Jamshedpur", "West Bokaro Colliery", "Steam Coal ROM");
        AppDriver.click(AppDriver.fragment(activity, StaticVariables.FragLeftMenu).getView(), R.id.tv_vts);
        AppDriver.fragment(activity, StaticVariables.VehicleTrackingFragment);
        return activity;
    }
}
