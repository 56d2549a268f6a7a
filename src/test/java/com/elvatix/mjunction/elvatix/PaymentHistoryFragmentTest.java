/*
 * Robolectric tests cover the payment history screen, which setUp opens from the product screen's
 * menu. A from and to date are picked and submitted, and the results are read as groups: each is
 * the day's credit date followed by its rows' date and amount. The tests cover a seven-day range,
 * a reply in which a later day's entry lacks a field, a refused request while leaving, and the
 * shared date checks.
 */
package com.elvatix.mjunction.elvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import support.StaticVariables;

@RunWith(RobolectricTestRunner.class)
public class PaymentHistoryFragmentTest {

    StubServer server;
    MainActivity activity;
    View screen;
    LocalDate today = LocalDate.now();

    @Before
    public void setUp() {
        server = AppDriver.startServer();
        activity = AppDriver.signIn(server, "9876543210", "100234", StaticVariables.SelectLocationProductFragment);
        AppDriver.click(activity.getWindow().getDecorView(), R.id.tv_payment_history);
        screen = AppDriver.fragment(activity, StaticVariables.PaymentHistoryFragment).getView();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aRangeOfAtMostSevenDaysGivesThePaymentsByDate() {
        // From seven days ago to today is the longest range the test name allows.
        AppDriver.pickDate(screen, R.id.tv_from_date, today.minusDays(7));
        AppDriver.pickDate(screen, R.id.tv_to_date, today);
        AppDriver.click(screen, R.id.tv_submit);

        // Two days have payments: today with 50000.00 and two days ago with 150000.00, and the
        // newer day comes first.
        assertEquals(Arrays.asList(AppDriver.shownDate(0) + ": " + AppDriver.shownDate(0) + " 50000.00", AppDriver.shownDate(-2) + ": " + AppDriver.shownDate(-2) + " 150000.00"),
                AppDriver.groups(screen, R.id.exp_payment_history, R.id.tv_credit_date, R.id.tv_amount));
    }

    @Test
    public void aPaymentLackingAFieldLeavesTheDaysBeforeIt() {
        // The service sends two days; the payment of the second one lacks its upload date.
        String payment = "Amount:'50000.00',CESS:'0',CGST:'0',DO_Number:'4100012345',IGST:'0',IsActive:'1',MR_ID:'7',"
                + "MR_Number:'MR/24/5502',SGST:'0',TotalTax:'0',upload_by:'mj',MR_Date:";
        // The shared string ends at MR_Date:, so each entry appends its own date; the first entry
        // also adds upload_dt and the second leaves it out.
        server.register("ELVATIXPaymentHistory", "ELVATIXPaymentHistoryResult", request -> JsonParser.parseString(
                "{StatusCode:'001',Msg:'Success',Paymenthistory:[{PaymentDate:'15/12/2026',PaymentHstList:[{" + payment
                        + "'15/12/2026',upload_dt:'15/12/2026 10:00'}]},{PaymentDate:'13/12/2026',PaymentHstList:[{" + payment
                        + "'13/12/2026'}]}]}").getAsJsonObject());
        AppDriver.pickDate(screen, R.id.tv_from_date, today.minusDays(7));
        AppDriver.pickDate(screen, R.id.tv_to_date, today);
        AppDriver.click(screen, R.id.tv_submit);

        // Only the first day is listed: the entry without upload_dt stops its day from appearing,
        // while the day already read is kept.
        assertEquals(Collections.singletonList("15/12/2026: 15/12/2026 50000.00"),
                AppDriver.groups(screen, R.id.exp_payment_history, R.id.tv_credit_date, R.id.tv_amount));
    }

    @Test
    public void leavingDuringARefusedRequestOpensTheDashboard() {
        // A status 002 reply makes the next submit a refused request.
        server.register("ELVATIXPaymentHistory", "ELVATIXPaymentHistoryResult",
                request -> JsonParser.parseString("{StatusCode:'002',Msg:'No registered customer has this SAP code'}").getAsJsonObject());
        AppDriver.pickDate(screen, R.id.tv_from_date, today.minusDays(7));
        AppDriver.pickDate(screen, R.id.tv_to_date, today);

        AppDriver.leaveDuringRequest(server, activity, () -> AppDriver.click(screen, R.id.tv_submit), 0);
        assertNotNull(AppDriver.fragment(activity, StaticVariables.DashboardFragment));
    }

    @Test
    public void refusesNoDatesOneDateOnlyFromAfterToAndMoreThanSevenDays() {
        // One shared helper checks the missing, reversed and longer-than-seven-day ranges.
        AppDriver.refusesMissingReversedAndLongRanges(activity, screen);
    }
}
