/*
 * Robolectric tests of the screen that finds general queries and the replies to them, by receipt
 * number or by a date range. open() reaches the screen through the menu's reply entry. details()
 * opens one row's details dialog, reads its date, query and reply, and dismisses it. One test
 * sends a new query and then finds it both ways. Another registers its own stub reply in which one
 * day has an incomplete entry, and the last checks the refusals for empty input and a reversed
 * range.
 */
package com.elvatix.mjunction.elvatix;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListView;

import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import support.StaticVariables;

@RunWith(RobolectricTestRunner.class)
public class GeneralQueryFromMjFragmentTest {

    StubServer server;
    MainActivity activity;
    View menu;
    /**
     * Set when the test instance is made; the date picks below count back from it.
     */
    LocalDate today = LocalDate.now();

    @Before
    public void setUp() {
        server = AppDriver.startServer();
        activity = AppDriver.signIn(server, "9876543210", "100234", StaticVariables.SelectLocationProductFragment);
        menu = activity.getWindow().getDecorView();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private View open() {
        // The first tap unfolds the reply entries, so that the second tap can reach the
        // general-query item.
        AppDriver.click(menu, R.id.tv_reply_from_mj);
        AppDriver.click(menu, R.id.tv_general_query_mj);
        return AppDriver.fragment(activity, StaticVariables.GeneralQueryFromMjFragment).getView();
    }

    /** Taps "view details" of the child and returns the details dialog's date, query and reply. */
    private List<String> details(View screen, int group, int child) {
        ExpandableListView list = screen.findViewById(R.id.ex_general_query_reply);
        // The child view is built from the adapter rather than found on screen, so it can be used
        // even when its group is not expanded; the tap then lands on its details link.
        AppDriver.click(list.getExpandableListAdapter().getChildView(group, child, false, null, list), R.id.tv_view_details);
        // The most recent dialog is taken to be the one the tap just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View shown = dialog.getWindow().getDecorView();
        List<String> texts = Arrays.asList(AppDriver.text(shown, R.id.tv_feedback_date),
                AppDriver.text(shown, R.id.tv_feedback_from_customer), AppDriver.text(shown, R.id.tv_reply_from_mj));
        // Dismissing means no stale dialog is left for the next call to details or for an alert.
        dialog.dismiss();
        return texts;
    }

    @Test
    public void findsQueriesWithTheirRepliesByReceiptNumberOrByDates() {
        AppDriver.click(menu, R.id.tv_general_query);
        View query = AppDriver.fragment(activity, StaticVariables.GeneralQueryFragment).getView();
        AppDriver.type(query, R.id.et_feedback, "Is the weighbridge open on Sunday?");
        AppDriver.click(query, R.id.iv_send);
        // The success alert is only handled here; its text is checked in the query screen's own
        // test.
        AppDriver.alert();
        String receipt = AppDriver.text(query, R.id.et_receipt_number);

        View screen = open();
        AppDriver.type(screen, R.id.et_ref_no, receipt);
        AppDriver.click(screen, R.id.tv_submit);
        // Each group header reads "date: receipt"; searching by the new receipt gives only today's
        // query.
        assertEquals(Collections.singletonList(AppDriver.shownDate(0) + ": " + receipt),
                AppDriver.groups(screen, R.id.ex_general_query_reply, R.id.tv_receipt_number));
        // Just sent, so not answered yet.
        assertEquals(Arrays.asList("Is the weighbridge open on Sunday?", ""), details(screen, 0, 0).subList(1, 3));

        AppDriver.click(menu, R.id.iv_refresh);
        AppDriver.pickDate(screen, R.id.tv_from_date, today.minusDays(3));
        AppDriver.pickDate(screen, R.id.tv_to_date, today);
        AppDriver.click(screen, R.id.tv_submit);
        // Groups come newest first: today's new query, then the stub's queries from one and three
        // days back.
        assertEquals(Arrays.asList(AppDriver.shownDate(0) + ": " + receipt, AppDriver.shownDate(-1) + ": GQ000502", AppDriver.shownDate(-3) + ": GQ000501"),
                AppDriver.groups(screen, R.id.ex_general_query_reply, R.id.tv_receipt_number));
        // Group 2 is the oldest query; its details carry a time of day and a reply.
        assertEquals(Arrays.asList(AppDriver.shownDate(-3) + " 10:05", "Please share the revised rate list for washed coal.",
                "The revised rate list has been sent to your registered e-mail."), details(screen, 2, 0));
    }

    @Test
    public void aQueryLackingAFieldLeavesTheDaysBeforeIt() {
        // The service sends two days; the query of the second one lacks its reply date.
        String query = "ContactQuery:'Rate list?',CustomerID:'100234',Response:'',CreatedDate:'15/12/2026 10:05',Receipt_Number:";
        // Gson's parser accepts the unquoted keys and single-quoted values used here. The handler
        // ignores the request and always returns this reply.
        server.register("ELVATIXAppFeedbackCommunication", "ELVATIXFeedbackCommunicationResult", request -> JsonParser.parseString(
                "{StatusCode:'001',Msg:'Success',FeedbackCommunication:[{CreatedDate:'15/12/2026',FeedbackCommunicationList:[{"
                        + query + "'GQ000502',ResponseDateTime:''}]},{CreatedDate:'13/12/2026',FeedbackCommunicationList:[{"
                        + query + "'GQ000501'}]}]}").getAsJsonObject());
        View screen = open();
        // "GQ" only satisfies the input check, since this stub reply does not depend on the
        // request.
        AppDriver.type(screen, R.id.et_ref_no, "GQ");
        AppDriver.click(screen, R.id.tv_submit);

        // Only the day before the incomplete entry is listed.
        assertEquals(Collections.singletonList("15/12/2026: GQ000502"),
                AppDriver.groups(screen, R.id.ex_general_query_reply, R.id.tv_receipt_number));
    }

    @Test
    public void refusesNothingEnteredAndABadDateOrder() {
        View screen = open();
        // Submitting with neither a receipt nor dates gives the select-field alert.
        AppDriver.click(screen, R.id.tv_submit);
        assertEquals(activity.getString(R.string.select_field), AppDriver.alert());

        AppDriver.pickDate(screen, R.id.tv_from_date, today.minusDays(1));
        // A to-date earlier than the from-date is refused with its own message.
        AppDriver.pickDate(screen, R.id.tv_to_date, today.minusDays(3));
        AppDriver.click(screen, R.id.tv_submit);
        assertEquals(activity.getString(R.string.select_to_from_date), AppDriver.alert());
    }
}
