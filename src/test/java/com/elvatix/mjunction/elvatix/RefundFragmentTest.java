/*
 * Robolectric tests cover the refund request screen. setUp signs in, chooses a product so the
 * dashboard can store that DO's figures, and then opens the refund screen from the menu. The tests
 * check the figures shown, that an entered amount gives a success alert and a receipt number, and
 * that an empty amount is refused.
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
public class RefundFragmentTest {

    StubServer server;
    MainActivity activity;
    View screen;

    @Before
    public void setUp() {
        server = AppDriver.startServer();
        activity = AppDriver.signIn(server, "9876543210", "100234", StaticVariables.SelectLocationProductFragment);
        // The dashboard stores the figures of the chosen product's DO.
        View dashboard = AppDriver.chooseProduct(activity, "Jamshedpur", "West Bokaro Colliery", "Steam Coal ROM");
        AppDriver.click(activity.getWindow().getDecorView(), R.id.tv_refund_request);
        screen = AppDriver.fragment(activity, StaticVariables.RefundFragment).getView();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheStoredFiguresAndAnAmountGetsAReceiptNumber() {
        // The figures in field order are: SAP code, customer name, TIN, the 27C flag shown as the
        // localized yes, DO number, balance, and the reconciliation date, which is yesterday in
        // dd/MM/yyyy.
        assertEquals(Arrays.asList("100234", "Sharma Coal Traders", "20100234567", activity.getString(R.string.text_yes),
                "4100012345", "250000.00", LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))),
                Arrays.asList(AppDriver.text(screen, R.id.et_customer_code), AppDriver.text(screen, R.id.et_customer_name),
                        AppDriver.text(screen, R.id.et_tin_number), AppDriver.text(screen, R.id.et_27c),
                        AppDriver.text(screen, R.id.et_do_number), AppDriver.text(screen, R.id.et_balance_amount),
                        AppDriver.text(screen, R.id.et_reconciliation_date)));

        AppDriver.type(screen, R.id.et_refund_amount, "15000");
        AppDriver.click(screen, R.id.iv_request_sent);

        assertEquals(activity.getString(R.string.text_success_refund_request), AppDriver.alert());
        // The receipt row appears only after a successful request; RF000304 is the number the test
        // expects back.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_receipt_number).getVisibility());
        assertEquals("RF000304", AppDriver.text(screen, R.id.et_receipt_number));
    }

    @Test
    public void anEmptyAmountIsRefused() {
        AppDriver.click(screen, R.id.iv_request_sent);

        assertEquals(activity.getString(R.string.text_enter_refund_amount), AppDriver.alert());
        // With the amount refused, the receipt row stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_receipt_number).getVisibility());
    }
}
