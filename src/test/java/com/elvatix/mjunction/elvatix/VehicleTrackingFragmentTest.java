package com.elvatix.mjunction.elvatix;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
        pick(screen, R.id.tv_from_date, TODAY.minusDays(6));
        pick(screen, R.id.tv_to_date, TODAY);
        AppDriver.click(screen, R.id.img_submit);

        Spinner spinner = screen.findViewById(R.id.spinner);
        AppDriver.waitFor(() -> spinner.getCount() == 3 && AppDriver.text(screen, R.id.status).length() > 0);
        assertEquals("100005 100002 100001", spinner.getItemAtPosition(0) + " " + spinner.getItemAtPosition(1) + " " + spinner.getItemAtPosition(2));
        assertEquals("100005", AppDriver.text(screen, R.id.booking_no));
        assertEquals("11:15", AppDriver.text(screen, R.id.transport_plant_entry_time));
        assertEquals("Truck in Transport Park.", AppDriver.text(screen, R.id.status));

        spinner.setSelection(2);
        AppDriver.waitFor(() -> AppDriver.text(screen, R.id.status).equals("Truck out of TSL Plant"));
        String day = TODAY.minusDays(6).format(DateTimeFormatter.ofPattern("dd/MM/yy"));
        assertEquals("100001 JH05AB1234 " + day, AppDriver.text(screen, R.id.booking_no) + " " + AppDriver.text(screen, R.id.truck_no)
                + " " + AppDriver.text(screen, R.id.date));
        int[] stages = {R.id.transport_plant_entry_time, R.id.transport_plant_exit_time, R.id.plant_entry_time,
            R.id.loading_point_entry_time, R.id.loading_point_exit_time, R.id.plant_exit_time};
        String times = "";
        for (int stage : stages) {
            times += AppDriver.text(screen, stage) + " ";
        }
        assertEquals("12:05 12:40 13:10 13:45 14:30 15:05 ", times);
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
        pick(screen, R.id.tv_to_date, TODAY);
        AppDriver.click(screen, R.id.img_submit);
        assertEquals(activity.getString(R.string.text_select_from_date), AppDriver.alert());
        AppDriver.click(activity.getWindow().getDecorView(), R.id.iv_refresh);
        pick(screen, R.id.tv_from_date, TODAY.minusDays(1));
        AppDriver.click(screen, R.id.img_submit);
        assertEquals(activity.getString(R.string.text_select_to_date), AppDriver.alert());
        pick(screen, R.id.tv_to_date, TODAY.minusDays(2));
        AppDriver.click(screen, R.id.img_submit);
        assertEquals(activity.getString(R.string.text_from_date_greater_than_to_date), AppDriver.alert());
        pick(screen, R.id.tv_from_date, TODAY.minusDays(10));
        AppDriver.click(screen, R.id.img_submit);
        assertEquals(activity.getString(R.string.text_date_rate_exceed_7_days), AppDriver.alert());

        // Today's bookings are taken as a range but no truck of them has entered the transport park.
        pick(screen, R.id.tv_from_date, TODAY);
        pick(screen, R.id.tv_to_date, TODAY);
        AppDriver.click(screen, R.id.img_submit);
        assertEquals("No truck has entered the transport park for bookings in the selected dates", AppDriver.alert());
    }

    private MainActivity open() {
        MainActivity activity = chooseProduct();
        AppDriver.click(AppDriver.fragment(activity, StaticVariables.FragLeftMenu).getView(), R.id.tv_vts);
        AppDriver.fragment(activity, StaticVariables.VehicleTrackingFragment);
        return activity;
    }

    /** Sets the date in the picker that the field opens and confirms it. */
    private static void pick(View screen, int field, LocalDate date) {
        AppDriver.click(screen, field);
        DatePickerDialog picker = AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog
                && ShadowDialog.getLatestDialog().isShowing() ? (DatePickerDialog) ShadowDialog.getLatestDialog() : null);
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String label = date.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        AppDriver.waitFor(() -> AppDriver.text(screen, field).equals(label));
    }

    /** Signs in 100234, chooses Jamshedpur / West Bokaro Colliery / Steam Coal ROM and waits for the dashboard to load. */
    private MainActivity chooseProduct() {
        MainActivity activity = AppDriver.signIn(server, "9876543210", "100234", StaticVariables.SelectLocationProductFragment);
        View select = AppDriver.fragment(activity, StaticVariables.SelectLocationProductFragment).getView();
        for (int field : new int[] {R.id.et_location, R.id.et_source, R.id.et_product}) {
            AppDriver.click(select, field);
            ListView choices = AppDriver.waitFor(() -> {
                Fragment dialog = activity.getFragmentManager().findFragmentByTag(StaticVariables.ListDialog);
                ListView list = dialog != null && dialog.isResumed() ? dialog.getView().findViewById(R.id.lv_list) : null;
                return list != null && list.getChildCount() > 0 ? list : null;
            });
            choices.getChildAt(0).performClick();
            AppDriver.waitFor(() -> activity.getFragmentManager().findFragmentByTag(StaticVariables.ListDialog) == null);
        }
        AppDriver.waitFor(() -> select.findViewById(R.id.ll_product_price).getVisibility() == View.VISIBLE);
        AppDriver.click(select, R.id.iv_procced);
        View dashboard = AppDriver.fragment(activity, StaticVariables.DashboardFragment).getView();
        AppDriver.waitFor(() -> !AppDriver.text(dashboard, R.id.tv_do_no).isEmpty()
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        return activity;
    }
}
