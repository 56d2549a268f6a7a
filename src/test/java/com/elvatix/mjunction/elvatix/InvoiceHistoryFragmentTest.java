/*
 * Robolectric tests of the invoice-history screen, which setUp opens from the menu after signing
 * in. Invoices are fetched for a chosen date range and listed in groups, one group per day. The
 * tests check a normal range, a reply in which one day has an incomplete invoice, and leaving the
 * screen while a refused request is pending. The refusals of bad ranges are checked by a shared
 * driver routine.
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
public class InvoiceHistoryFragmentTest {

    StubServer server;
    MainActivity activity;
    View screen;
    /**
     * Captured when the test instance is made; every date pick counts back from it.
     */
    LocalDate today = LocalDate.now();

    @Before
    public void setUp() {
        server = AppDriver.startServer();
        activity = AppDriver.signIn(server, "9876543210", "100234", StaticVariables.SelectLocationProductFragment);
        AppDriver.click(activity.getWindow().getDecorView(), R.id.tv_invoice_history);
        screen = AppDriver.fragment(activity, StaticVariables.InvoiceHistoryFragment).getView();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aRangeOfAtMostSevenDaysGivesTheInvoicesByDate() {
        // Eight days back to yesterday is a gap of seven days, so the screen accepts it (8 − 1 =
        // 7).
        AppDriver.pickDate(screen, R.id.tv_from_date, today.minusDays(8));
        AppDriver.pickDate(screen, R.id.tv_to_date, today.minusDays(1));
        AppDriver.click(screen, R.id.tv_submit);

        // Each line is "day: invoice date, number, quantity, value, truck", newest day first.
        assertEquals(Arrays.asList(
                AppDriver.shownDate(-1) + ": " + AppDriver.shownDate(-1) + " INV/24/000822 9.000 52088.40 JH10EF9012",
                AppDriver.shownDate(-2) + ": " + AppDriver.shownDate(-2) + " INV/24/000815 25.000 128125.00 JH05CD5678",
                AppDriver.shownDate(-6) + ": " + AppDriver.shownDate(-6) + " INV/24/000801 16.000 82000.00 JH05AB1234"),
                AppDriver.groups(screen, R.id.exp_invoice_history, R.id.tv_invoice_date, R.id.tv_invoice_number,
                        R.id.tv_invoice_qty, R.id.tv_invoice_value, R.id.tv_truck_no));
    }

    @Test
    public void anInvoiceLackingAFieldLeavesTheDaysBeforeIt() {
        // The service sends two days; the invoice of the second one lacks its truck number.
        String invoice = "BillAmount:'52088.40',CreatedBy:'mj',CreatedDate:'',Cust_ID:'100234',DO:'4100012345',InvoiceID:'9',"
                + "InvoiceNo:'INV/24/000822',LiftedQuantity:'9.000',Prod_ID:'1',InvoiceDate:";
        // This stub reply replaces the invoice-history reply for this test and ignores the
        // request.
        server.register("ELVATIXInvoiceHistory", "ELVATIXInvoiceHistoryResult", request -> JsonParser.parseString(
                "{StatusCode:'001',Msg:'Success',Invoicehistory:[{InvoiceDate:'15/12/2026',InvoiceHstList:[{" + invoice
                        + "'15/12/2026',TruckNo:'JH10EF9012'}]},{InvoiceDate:'13/12/2026',InvoiceHstList:[{" + invoice
                        + "'13/12/2026'}]}]}").getAsJsonObject());
        // Today minus seven days keeps the range within the seven-day limit.
        AppDriver.pickDate(screen, R.id.tv_from_date, today.minusDays(7));
        AppDriver.pickDate(screen, R.id.tv_to_date, today);
        AppDriver.click(screen, R.id.tv_submit);

        // Only the day before the incomplete invoice is listed.
        assertEquals(Collections.singletonList("15/12/2026: 15/12/2026 INV/24/000822 9.000 52088.40 JH10EF9012"),
                AppDriver.groups(screen, R.id.exp_invoice_history, R.id.tv_invoice_date, R.id.tv_invoice_number,
                        R.id.tv_invoice_qty, R.id.tv_invoice_value, R.id.tv_truck_no));
    }

    @Test
    public void leavingDuringARefusedRequestOpensTheDashboard() {
        // A status code other than the '001' of the successful replies, with a refusal message.
        server.register("ELVATIXInvoiceHistory", "ELVATIXInvoiceHistoryResult",
                request -> JsonParser.parseString("{StatusCode:'002',Msg:'No registered customer has this SAP code'}").getAsJsonObject());
        AppDriver.pickDate(screen, R.id.tv_from_date, today.minusDays(7));
        AppDriver.pickDate(screen, R.id.tv_to_date, today);

        // The submit is sent, and the screen is left while its refused request is pending; the
        // dashboard is expected to be shown afterwards.
        AppDriver.leaveDuringRequest(server, activity, () -> AppDriver.click(screen, R.id.tv_submit), 0);
        assertNotNull(AppDriver.fragment(activity, StaticVariables.DashboardFragment));
    }

    @Test
    public void refusesNoDatesOneDateOnlyFromAfterToAndMoreThanSevenDays() {
        // The same checks run on the same screen view, using the activity's strings for the
        // expected alerts.
        AppDriver.refusesMissingReversedAndLongRanges(activity, screen);
    }
}
