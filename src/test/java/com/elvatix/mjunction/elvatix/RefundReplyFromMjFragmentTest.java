/*
 * Robolectric tests cover the screen that lists refund requests and their replies, which setUp
 * opens from the menu's reply section. A search uses either a reference number or a date range.
 * The results are groups, each a request date over rows of date, amount and request id. details()
 * opens one row's dialog to read its date, amount and reply text. The tests also cover a reply in
 * which a later day's entry lacks a field, and the validation messages.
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
public class RefundReplyFromMjFragmentTest {

    StubServer server;
    MainActivity activity;
    View screen;
    LocalDate today = LocalDate.now();

    @Before
    public void setUp() {
        server = AppDriver.startServer();
        activity = AppDriver.signIn(server, "9876543210", "100234", StaticVariables.SelectLocationProductFragment);
        // The decor view holds the menu entries; the reply section is clicked first, as the test
        // expects it to make the refund entry reachable.
        View menu = activity.getWindow().getDecorView();
        AppDriver.click(menu, R.id.tv_reply_from_mj);
        AppDriver.click(menu, R.id.tv_refund_request_mj);
        screen = AppDriver.fragment(activity, StaticVariables.RefundReplyFromMjFragment).getView();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps "view details" of the child and returns the details dialog's date, amount and reply. */
    private List<String> details(int group, int child) {
        ExpandableListView list = screen.findViewById(R.id.ex_refund_request_reply);
        // The child view is built straight from the adapter rather than found on screen, so the
        // group does not need to be expanded or scrolled into view.
        AppDriver.click(list.getExpandableListAdapter().getChildView(group, child, false, null, list), R.id.tv_view_details);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View shown = dialog.getWindow().getDecorView();
        List<String> texts = Arrays.asList(AppDriver.text(shown, R.id.tv_refund_request_date),
                AppDriver.text(shown, R.id.tv_amount), AppDriver.text(shown, R.id.tv_response_from_mj));
        // Dismissed so that the next details() call reads its own dialog from getLatestDialog.
        dialog.dismiss();
        return texts;
    }

    @Test
    public void findsRefundRequestsWithTheirRepliesByIdOrByDates() {
        // RF000301 finds a single request from four days ago for 25000.00, which carries an
        // approval reply.
        AppDriver.type(screen, R.id.et_ref_no, "RF000301");
        AppDriver.click(screen, R.id.tv_submit);
        assertEquals(Collections.singletonList(AppDriver.shownDate(-4) + ": " + AppDriver.shownDate(-4) + " 11:20 25000.00 RF000301"),
                AppDriver.groups(screen, R.id.ex_refund_request_reply, R.id.tv_refund_request_date, R.id.tv_amount, R.id.tv_refund_request_id));
        assertEquals(Arrays.asList(AppDriver.shownDate(-4) + " 11:20", "25000.00", "Refund approved. The amount will be credited within 7 working days."),
                details(0, 0));

        AppDriver.click(activity.getWindow().getDecorView(), R.id.iv_refresh);
        // Two days ago to today finds RF000302 from yesterday; its reply is still empty, so the
        // dialog's reply reads as "".
        AppDriver.pickDate(screen, R.id.tv_from_date, today.minusDays(2));
        AppDriver.pickDate(screen, R.id.tv_to_date, today);
        AppDriver.click(screen, R.id.tv_submit);
        assertEquals(Collections.singletonList(AppDriver.shownDate(-1) + ": " + AppDriver.shownDate(-1) + " 10:10 10000.00 RF000302"),
                AppDriver.groups(screen, R.id.ex_refund_request_reply, R.id.tv_refund_request_date, R.id.tv_amount, R.id.tv_refund_request_id));
        assertEquals(Arrays.asList(AppDriver.shownDate(-1) + " 10:10", "10000.00", ""), details(0, 0));
    }

    @Test
    public void aRefundLackingAFieldLeavesTheDaysBeforeIt() {
        // The service sends two days; the refund of the second one lacks its reply date.
        String refund = "CustomerName:'Sharma Coal Traders',DoNumber:'4100012345',ReconciledFormDate:'',ReconciledToDate:'',"
                + "RefundAmount:'25000.00',RefundResponse:'',RequestDate:'15/12/2026 11:20',RefundRequestID:";
        // The shared string ends at RefundRequestID:, so each entry appends its own id; the first
        // also adds RefundResponseDate and the second leaves it out.
        server.register("ELVATIXResponseRequest", "ELVATIXResponseRequestResult", request -> JsonParser.parseString(
                "{StatusCode:'001',Msg:'Success',RefundRequest_List:[{RequestDate:'15/12/2026',RefundRequestSortList:[{"
                        + refund + "'RF000302',RefundResponseDate:''}]},{RequestDate:'13/12/2026',RefundRequestSortList:[{"
                        + refund + "'RF000301'}]}]}").getAsJsonObject());
        // The registered reply ignores the request, so "RF" only has to get past the empty-form
        // check.
        AppDriver.type(screen, R.id.et_ref_no, "RF");
        AppDriver.click(screen, R.id.tv_submit);

        // Only the first day is listed: the entry without RefundResponseDate keeps the second day
        // from appearing.
        assertEquals(Collections.singletonList("15/12/2026: 15/12/2026 11:20 25000.00 RF000302"),
                AppDriver.groups(screen, R.id.ex_refund_request_reply, R.id.tv_refund_request_date, R.id.tv_amount, R.id.tv_refund_request_id));
    }

    @Test
    public void refusesNothingEnteredAndABadDateOrder() {
        // With neither a reference nor any dates, submit is refused with select_field.
        AppDriver.click(screen, R.id.tv_submit);
        assertEquals(activity.getString(R.string.select_field), AppDriver.alert());

        AppDriver.pickDate(screen, R.id.tv_from_date, today.minusDays(1));
        // Yesterday to three days ago is in the wrong order, so it is refused with
        // select_to_from_date.
        AppDriver.pickDate(screen, R.id.tv_to_date, today.minusDays(3));
        AppDriver.click(screen, R.id.tv_submit);
        assertEquals(activity.getString(R.string.select_to_from_date), AppDriver.alert());
    }
}
