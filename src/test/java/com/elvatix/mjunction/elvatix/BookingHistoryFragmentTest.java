/*
 * Drives the booking history screen through the full app against a stub server. Each test signs
 * in, picks the same location and product, and opens the history from the left menu. It then picks
 * a from and to date and waits for the expandable list of date groups. The private helpers turn
 * list positions into on-screen views: they scroll a row to the top and wait for layout before
 * reading it. The tests cover date checks, group contents, the PIN edit dialog and its checks, and
 * leaving the screen while a PIN update is pending.
 */
package com.elvatix.mjunction.elvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import support.ServerLinks;
import support.StaticVariables;

@RunWith(RobolectricTestRunner.class)
public class BookingHistoryFragmentTest {

    /**
     * Computed once when the class loads, so every date the tests pick and every expected group
     * date is an offset from the same day.
     */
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
    public void aDateRangeGivesTheBookingsGroupedByDate() {
        // The range runs from six days ago to yesterday. The groups come back newest first, and
        // there are none for days -4 and -5, so the expected list is -1, -2, -3, -6.
        View screen = history(TODAY.minusDays(6), TODAY.minusDays(1));
        ExpandableListView list = screen.findViewById(R.id.exp_booking_history);

        assertEquals(List.of(AppDriver.shownDate(-1), AppDriver.shownDate(-2), AppDriver.shownDate(-3), AppDriver.shownDate(-6)), groups(list));
        // Group 1 is day -2, which holds a single booking; a rejected booking offers no PIN edit.
        assertEquals(1, expand(list, 1));
        View rejected = row(list, 1, 0);
        assertEquals("Rejected", AppDriver.text(rejected, R.id.tv_status));
        assertEquals(View.GONE, rejected.findViewById(R.id.tv_edit_pin).getVisibility());
        // Group 0, yesterday, holds two bookings, the cancelled one first and then the approved
        // one, which shows its truck, its confirmation number with the confirmation label, and the
        // PIN edit link.
        assertEquals(2, expand(list, 0));
        assertEquals("Cancelled", AppDriver.text(row(list, 0, 0), R.id.tv_status));
        View approved = row(list, 0, 1);
        assertEquals("JH05CD5678", AppDriver.text(approved, R.id.tv_truck_no));
        assertEquals("7000105", AppDriver.text(approved, R.id.tv_booking_confirmation_no));
        assertEquals(screen.getContext().getString(R.string.text_booking_confirmation_number),
                AppDriver.text(approved, R.id.tv_booking_confirmation_no_label));
        assertEquals(View.VISIBLE, approved.findViewById(R.id.tv_edit_pin).getVisibility());
    }

    @Test
    public void missingReversedAndTooLongRangesAreRefused() {
        MainActivity activity = open();
        View screen = AppDriver.fragment(activity, StaticVariables.BookingHistoryFragment).getView();

        // The checks run in a fixed order: no dates at all, then only a to date, then only a from
        // date, then a reversed range, then a range that is too long.
        AppDriver.click(screen, R.id.tv_submit);
        assertEquals(activity.getString(R.string.text_select_date), AppDriver.alert());
        AppDriver.pickDate(screen, R.id.tv_to_date, TODAY.minusDays(1));
        AppDriver.click(screen, R.id.tv_submit);
        assertEquals(activity.getString(R.string.text_select_from_date), AppDriver.alert());
        // The refresh button clears the picked dates; without it the to date picked above would
        // remain and the next message would differ.
        AppDriver.click(activity.getWindow().getDecorView(), R.id.iv_refresh);
        AppDriver.pickDate(screen, R.id.tv_from_date, TODAY.minusDays(2));
        AppDriver.click(screen, R.id.tv_submit);
        assertEquals(activity.getString(R.string.text_select_to_date), AppDriver.alert());
        // The from date is day -2 and the to date is day -3, so from comes after to.
        AppDriver.pickDate(screen, R.id.tv_to_date, TODAY.minusDays(3));
        AppDriver.click(screen, R.id.tv_submit);
        assertEquals(activity.getString(R.string.text_from_date_greater_than_to_date), AppDriver.alert());
        // From day -11 to day -3 is nine days counting both ends, one more than allowed.
        AppDriver.pickDate(screen, R.id.tv_from_date, TODAY.minusDays(11));
        AppDriver.click(screen, R.id.tv_submit);
        assertEquals(activity.getString(R.string.text_date_rate_exceed_7_days), AppDriver.alert());

        // Eight days counting both ends is the longest range taken.
        AppDriver.pickDate(screen, R.id.tv_from_date, TODAY.minusDays(10));
        AppDriver.click(screen, R.id.tv_submit);
        ExpandableListView list = screen.findViewById(R.id.exp_booking_history);
        AppDriver.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        // Days -10 to -3 hold bookings only on days -3 and -6.
        assertEquals(List.of(AppDriver.shownDate(-3), AppDriver.shownDate(-6)), groups(list));
    }

    @Test
    public void changingAPinFromItsRowShowsTheNewPin() {
        View screen = history(TODAY.minusDays(1), TODAY.minusDays(1));
        ExpandableListView list = screen.findViewById(R.id.exp_booking_history);
        expand(list, 0);
        View approved = row(list, 0, 1);
        // The approved booking of yesterday starts with PIN 2468 in the stub data.
        assertEquals("2468", AppDriver.text(approved, R.id.tv_booking_pin_number));

        AppDriver.click(editPin(approved, "7777", "7777"), R.id.tv_update);
        assertEquals("Booking PIN updated successfully", shownAlert());
        // The confirmation alert is closed first; then the test waits for the dialog to be gone
        // and the list to be filled again before it reads the row.
        AppDriver.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && list.getChildCount() > 0);
        // The group is opened again after the reload before the changed row is read.
        expand(list, 0);
        assertEquals("7777", AppDriver.text(row(list, 0, 1), R.id.tv_booking_pin_number));
    }

    @Test
    public void aPinChangeAnsweredWithOnlyItsDoneMessageShowsIt() {
        // The PIN update handler is replaced by one whose reply has only two fields, a status code
        // and a done message; the alert must show that message as given.
        server.register(ServerLinks.UPDATE_PIN_NO, StaticVariables.JSON_ELVATIXUpdatePinResult, request -> {
            JsonObject reply = new JsonObject();
            reply.addProperty(StaticVariables.SERVER_STATUS_CODE, "099");
            reply.addProperty(StaticVariables.SERVER_MESSAGE_DONE, "Booking PIN updated");
            return reply;
        });
        View screen = history(TODAY.minusDays(1), TODAY.minusDays(1));
        ExpandableListView list = screen.findViewById(R.id.exp_booking_history);
        expand(list, 0);

        AppDriver.click(editPin(row(list, 0, 1), "7777", "7777"), R.id.tv_update);
        assertEquals("Booking PIN updated", shownAlert());
    }

    @Test
    public void emptyAndMismatchedPinsAreRefused() {
        View screen = history(TODAY.minusDays(1), TODAY.minusDays(1));
        ExpandableListView list = screen.findViewById(R.id.exp_booking_history);
        expand(list, 0);
        View approved = row(list, 0, 1);
        // A single space is typed as the PIN, so the first refusal shows that blank input counts
        // as no PIN.
        View dialog = editPin(approved, " ", "1234");
        // The edit dialog is taken now, before any alert opens above it, so the test can later
        // check that it is still showing.
        Dialog editPin = ShadowDialog.getLatestDialog();

        AppDriver.click(dialog, R.id.tv_update);
        assertEquals(screen.getContext().getString(R.string.text_update_enter_pin), AppDriver.alert());
        AppDriver.type(dialog, R.id.et_update_pin_num, "1234");
        // The confirmation field is cleared so that the second refusal is about the missing
        // confirmation.
        AppDriver.type(dialog, R.id.et_update_confirm_pin_num, "");
        AppDriver.click(dialog, R.id.tv_update);
        assertEquals(screen.getContext().getString(R.string.text_update_enter_pin_confirm), AppDriver.alert());
        AppDriver.type(dialog, R.id.et_update_confirm_pin_num, "4321");
        AppDriver.click(dialog, R.id.tv_update);
        assertEquals("Please Enter confirm pin no same as pin no ", AppDriver.alert());
        // Nothing was sent: sending closes the dialog.
        assertTrue(editPin.isShowing());
    }

    @Test
    public void leavingDuringAPinChangeOpensTheDashboard() {
        View screen = history(TODAY.minusDays(1), TODAY.minusDays(1));
        MainActivity activity = (MainActivity) screen.getContext();
        ExpandableListView list = screen.findViewById(R.id.exp_booking_history);
        expand(list, 0);
        View dialog = editPin(row(list, 0, 1), "7777", "7777");

        // The update is clicked through the helper, so that leaving the screen overlaps the PIN
        // request; afterwards the dashboard fragment has to be present.
        AppDriver.leaveDuringRequest(server, activity, () -> AppDriver.click(dialog, R.id.tv_update), 0);
        assertNotNull(AppDriver.fragment(activity, StaticVariables.DashboardFragment));
    }

    /** Opens the history from the menu, asks for the dates and waits for the groups. */
    private View history(LocalDate from, LocalDate to) {
        View screen = AppDriver.fragment(open(), StaticVariables.BookingHistoryFragment).getView();
        AppDriver.pickDate(screen, R.id.tv_from_date, from);
        AppDriver.pickDate(screen, R.id.tv_to_date, to);
        AppDriver.click(screen, R.id.tv_submit);
        ExpandableListView list = screen.findViewById(R.id.exp_booking_history);
        // The list fills in only after the server answers, so the helper waits until it is visible
        // and has children.
        AppDriver.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        return screen;
    }

    /**
     * Signs in as the stub customer, picks the location, plant and product, and taps booking
     * history in the left menu.
     */
    private MainActivity open() {
        MainActivity activity = AppDriver.signIn(server, "9876543210", "100234", StaticVariables.SelectLocationProductFragment);
        AppDriver.chooseProduct(activity, "Jamshedpur", "West Bokaro Colliery", "Steam Coal ROM");
        AppDriver.click(AppDriver.fragment(activity, StaticVariables.FragLeftMenu).getView(), R.id.tv_booking_history);
        // The returned fragment is not kept here; callers look it up again by its tag.
        AppDriver.fragment(activity, StaticVariables.BookingHistoryFragment);
        return activity;
    }

    /**
     * Taps the row's PIN edit link, waits for the dialog that holds the update button, and fills
     * both PIN fields. The dialog's root view is returned so that callers can type again or click
     * update.
     */
    private static View editPin(View row, String pin, String confirm) {
        AppDriver.click(row, R.id.tv_edit_pin);
        // The lambda returns null until the latest dialog holds the update button, and then
        // returns that dialog's root view.
        View dialog = AppDriver.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_update) != null
                ? ShadowDialog.getLatestDialog().getWindow().getDecorView() : null);
        AppDriver.type(dialog, R.id.et_update_pin_num, pin);
        AppDriver.type(dialog, R.id.et_update_confirm_pin_num, confirm);
        return dialog;
    }

    /** The message of the alert on show under any later dialog, which it closes. */
    private static String shownAlert() {
        View alert = AppDriver.waitFor(() -> {
            // Shown dialogs are scanned oldest first, so the alert is found even while a later
            // progress or edit dialog is still on top.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(R.id.tv_Ok) != null) {
                    return dialog.getWindow().getDecorView();
                }
            }
            return null;
        });
        String message = AppDriver.text(alert, R.id.tv_msg);
        // Clicking OK closes the alert, so the next wait or alert lookup sees what follows it.
        AppDriver.click(alert, R.id.tv_Ok);
        return message;
    }

    /**
     * Collects the date text of each laid-out child that has a date view, that is the group rows.
     * Only the children on screen are read, so every group must fit in the list's visible area.
     */
    private static List<String> groups(ExpandableListView list) {
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.tv_date) != null) {
                dates.add(AppDriver.text(list.getChildAt(i), R.id.tv_date));
            }
        }
        return dates;
    }

    /** Taps the group's row and returns the number of booking rows it opens. */
    private static int expand(ExpandableListView list, int group) {
        // The group index is turned into a packed position and then into a flat position in the
        // list, which is scrolled to the top before the tap.
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        list.setSelectionFromTop(position, 0);
        AppDriver.waitFor(() -> !list.isLayoutRequested());
        // The child index is the flat position minus the first visible position, which is 0 once
        // the scroll has taken effect; the group index is passed as the item id.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, group);
        AppDriver.waitFor(() -> list.isGroupExpanded(group) && !list.isLayoutRequested());
        // The count comes from the adapter, not from the views, so rows that are off screen are
        // counted too.
        return list.getExpandableListAdapter().getChildrenCount(group);
    }

    /** Scrolls to a booking row of an open group and returns it. */
    private static View row(ExpandableListView list, int group, int child) {
        // The booking row's flat position is scrolled to the top; once layout settles with that
        // position first, child 0 is the row.
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.setSelectionFromTop(position, 0);
        return AppDriver.waitFor(() -> !list.isLayoutRequested() && list.getFirstVisiblePosition() == position ? list.getChildAt(0) : null);
    }
}
