/*
 * Drives the booking status screen through the full app against a stub server. Set-up signs in,
 * picks the same location and product, opens the status screen from the left menu and keeps its
 * list. The tests read rows by their confirmation or receipt number, waiting each time until a
 * chosen view shows an expected text, since reloads replace the rows. They cover the newest-first
 * order, resending an SMS, changing a PIN, entering a truck number, the rejection reason and its
 * query, and leaving while a resend is pending. Dialogs are found by a view they contain, looking
 * from the newest shown dialog back.
 */
package com.elvatix.mjunction.elvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import support.StaticVariables;

/**
 * The very tall screen qualifier keeps every row of the list laid out at once, since the tests
 * read the list's children directly and never scroll.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class BookingStatusFragmentTest {

    StubServer server;
    MainActivity activity;
    /**
     * Kept as a plain view group and cast to an expandable list only where its adapter is
     * compared.
     */
    ViewGroup list;

    @Before
    public void setUp() {
        server = AppDriver.startServer();
        activity = AppDriver.signIn(server, "9876543210", "100234", StaticVariables.SelectLocationProductFragment);
        AppDriver.chooseProduct(activity, "Jamshedpur", "West Bokaro Colliery", "Steam Coal ROM");
        AppDriver.click(activity.getFragmentManager().findFragmentByTag(StaticVariables.FragLeftMenu).getView(), R.id.tv_booking_status);
        list = AppDriver.fragment(activity, StaticVariables.BookingStatusFragment).getView().findViewById(R.id.lv_booking_status);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The row of this confirmation or receipt number, once its view shows the text. */
    private View row(String number, int id, String text) {
        // The lambda returns null until a row with that number exists and its chosen view shows
        // the text, so a stale row from before a reload is not returned.
        return AppDriver.waitFor(() -> {
            View row = AppDriver.findRow(list, R.id.tv_receiptno, number);
            return row != null && AppDriver.text(row, id).equals(text) ? row : null;
        });
    }

    /** The dialog on show that holds this view. */
    private static View dialog(int id) {
        return AppDriver.waitFor(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Dialogs are scanned newest first, so the dialog returned is the top-most one that
            // holds the view.
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                    return shown.get(i).getWindow().getDecorView();
                }
            }
            return null;
        });
    }

    /** The message of the alert on show, which it closes (a reload's progress dialog may show over it). */
    private static String alert() {
        View alert = dialog(R.id.tv_Ok);
        String message = AppDriver.text(alert, R.id.tv_msg);
        AppDriver.click(alert, R.id.tv_Ok);
        return message;
    }

    @Test
    public void listsTheBookingsByDateNewestFirst() {
        // Waits for the first load before the rows are read.
        row("7000101", R.id.tv_booking_status, "Approved");
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View date = list.getChildAt(i).findViewById(R.id.tv_date);
            // Date rows are recorded by their date and booking rows by their number, so one list
            // holds the whole order as it is drawn.
            shown.add(date != null ? AppDriver.text(date, R.id.tv_date) : AppDriver.text(list.getChildAt(i), R.id.tv_receiptno));
        }
        // The dates run from today back to day -6, and each date is followed by its bookings.
        assertEquals(Arrays.asList(AppDriver.shownDate(0), "ELVRCPT-2425100007", "7000106", AppDriver.shownDate(-1), "ELVRCPT-2425100004", "7000105",
                AppDriver.shownDate(-2), "ELVRCPT-2425100003", AppDriver.shownDate(-3), "7000102", AppDriver.shownDate(-6), "7000101"), shown);

        View approved = row("7000101", R.id.tv_truck_no, "JH05AB1234");
        // Approved bookings show their confirmation number label and a resend SMS link.
        assertEquals(activity.getString(R.string.text_booking_confirmation_no), AppDriver.text(approved, R.id.tv_receiptno_label));
        assertEquals(View.VISIBLE, approved.findViewById(R.id.tv_resend_sms).getVisibility());
        View pending = row("ELVRCPT-2425100007", R.id.tv_booking_status, "Pending");
        // Pending bookings show the receipt acknowledgement label and still allow a PIN edit,
        // while a rejected one does not.
        assertEquals(activity.getString(R.string.text_receipt_acknowledgement_label), AppDriver.text(pending, R.id.tv_receiptno_label));
        assertEquals(View.VISIBLE, pending.findViewById(R.id.tv_edit_pin).getVisibility());
        assertEquals(View.GONE, row("ELVRCPT-2425100003", R.id.tv_booking_status, "Rejected").findViewById(R.id.tv_edit_pin).getVisibility());
    }

    @Test
    public void resendsTheSmsOfAnApprovedBooking() {
        AppDriver.click(row("7000101", R.id.tv_booking_status, "Approved"), R.id.tv_resend_sms);
        assertEquals(activity.getString(R.string.resend_msg_success), alert());
    }

    @Test
    public void changesTheBookingPinAndRefusesAnEmptyOrMismatchedOne() {
        // The pending booking starts with PIN 1357.
        AppDriver.click(row("ELVRCPT-2425100007", R.id.tv_booking_pin_number, "1357"), R.id.tv_edit_pin);
        View pinDialog = dialog(R.id.et_update_pin_num);
        // The checks come in this order: an empty PIN, then a missing confirmation, then a
        // confirmation that differs (8642 against 8643).
        AppDriver.click(pinDialog, R.id.tv_update);
        assertEquals(activity.getString(R.string.text_update_enter_pin), alert());
        AppDriver.type(pinDialog, R.id.et_update_pin_num, "8642");
        AppDriver.click(pinDialog, R.id.tv_update);
        assertEquals(activity.getString(R.string.text_update_enter_pin_confirm), alert());
        AppDriver.type(pinDialog, R.id.et_update_confirm_pin_num, "8643");
        AppDriver.click(pinDialog, R.id.tv_update);
        assertEquals("Please Enter confirm pin no same as pin no ", alert());

        AppDriver.type(pinDialog, R.id.et_update_confirm_pin_num, "8642");
        AppDriver.click(pinDialog, R.id.tv_update);
        assertEquals("Booking PIN updated successfully", alert());
        // Waits until the reloaded row shows the new PIN.
        row("ELVRCPT-2425100007", R.id.tv_booking_pin_number, "8642");
    }

    @Test
    public void entersTheTruckOfAnApprovedBookingWaitingForIt() {
        // An approved booking whose truck still reads Pending opens the truck entry dialog when
        // its row is tapped.
        row("7000106", R.id.tv_truck_no, "Pending").performClick();
        View truckDialog = dialog(R.id.et_truck_no);
        // A local customer's own trucks are offered as suggestions.
        AppDriver.waitFor(() -> ((AutoCompleteTextView) truckDialog.findViewById(R.id.et_truck_no)).getAdapter() != null);
        // Submitting with no truck number is refused before anything is sent.
        AppDriver.click(truckDialog, R.id.tv_submit);
        assertEquals(activity.getString(R.string.text_enter_truck_no), alert());

        AppDriver.type(truckDialog, R.id.et_truck_no, "JH10EF9012");
        AppDriver.click(truckDialog, R.id.tv_submit);
        assertEquals(activity.getString(R.string.enter_success_truck_booking), alert());
        // Waits until the reloaded row shows the entered truck number.
        row("7000106", R.id.tv_truck_no, "JH10EF9012");
    }

    @Test
    public void showsTheReasonOfARejectedBookingAndSendsAQueryAboutIt() {
        row("ELVRCPT-2425100003", R.id.tv_booking_status, "Rejected").performClick();
        View rejection = dialog(R.id.tv_contact_link);
        assertEquals(activity.getString(R.string.text_rejection_reason), AppDriver.text(rejection, R.id.tv_title));
        assertEquals("Truck fitness certificate has expired", AppDriver.text(rejection, R.id.tv_msg));
        AppDriver.click(rejection, R.id.tv_contact_link);

        // The contact link opens a query dialog, and an empty comment is refused.
        View query = dialog(R.id.et_comment);
        AppDriver.click(query, R.id.tv_submit);
        assertEquals(activity.getString(R.string.enter_comment_confirm), alert());
        AppDriver.type(query, R.id.et_comment, "The fitness certificate was renewed last week.");
        AppDriver.click(query, R.id.tv_submit);
        // A filled comment asks for a yes or no before the query is sent.
        View confirm = dialog(R.id.tv_yes);
        assertEquals(activity.getString(R.string.enter_submit_confirm), AppDriver.text(confirm, R.id.tv_msg));
        // The adapter in place now is kept so that a new adapter after the reload can be detected.
        Object before = ((ExpandableListView) list).getExpandableListAdapter();
        AppDriver.click(confirm, R.id.tv_yes);
        assertEquals(activity.getString(R.string.enter_success_query), alert());

        // Once reloaded, the booking offers no second query.
        AppDriver.waitFor(() -> !query.isShown() && ((ExpandableListView) list).getExpandableListAdapter() != before);
        row("ELVRCPT-2425100003", R.id.tv_booking_status, "Rejected").performClick();
        // After the query, the rejection dialog of the same booking hides its contact link.
        assertEquals(View.GONE, dialog(R.id.tv_contact_link).findViewById(R.id.tv_contact_link).getVisibility());
    }

    @Test
    public void leavingDuringAResendOpensTheDashboard() {
        View approved = row("7000101", R.id.tv_booking_status, "Approved");
        // The resend is clicked through the helper, so that leaving the screen overlaps its
        // request; the dashboard fragment has to be present afterwards.
        AppDriver.leaveDuringRequest(server, activity, () -> AppDriver.click(approved, R.id.tv_resend_sms), 0);
        assertNotNull(AppDriver.fragment(activity, StaticVariables.DashboardFragment));
    }
}
