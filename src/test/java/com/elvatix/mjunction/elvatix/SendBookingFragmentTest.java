/*
 * Covers the truck booking form, reached from the dashboard or the side menu after a product is
 * chosen, on a screen whose height the Robolectric qualifier sets to 4000dp. The helpers build on
 * each other. form waits for the truck list adapter. search taps a field and waits for the dialog
 * holding the search list, and searchAndPick chooses a row there and confirms it. fill sets
 * capacity, PIN, PIN confirmation and the reverse-camera radio button, and fillAndSend then taps
 * send. After a send, stored looks up the server's copy of the booking by the receipt number shown
 * on the form. The tests cover a picked truck, a typed and reconfirmed truck, leaving during the
 * request, each form refusal in turn, and refusals before the form opens.
 */
package com.elvatix.mjunction.elvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import support.StaticVariables;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class SendBookingFragmentTest {

    StubServer server;
    MainActivity activity;

    @Before
    public void setUp() {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The booking form, once its truck and licence lists have arrived. */
    private View form() {
        // The fragment can be on screen before its lists arrive, so an adapter on the truck field
        // is taken as the sign that they are loaded.
        View form = AppDriver.fragment(activity, StaticVariables.SendBookingFragment).getView();
        AppDriver.waitFor(() -> ((AutoCompleteTextView) form.findViewById(R.id.actv_truck_no)).getAdapter() != null);
        return form;
    }

    /** Taps the truck or licence field and returns the search dialog it opens. */
    private Dialog search(View form, int field) {
        AppDriver.click(form, field);
        // The latest dialog counts only once it is showing and contains the search list, so an
        // earlier alert does not end the wait; the supplier returns the dialog itself, which
        // waitFor passes back.
        return AppDriver.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.rv_search) != null ? dialog : null;
        });
    }

    /** Picks a row of the search dialog and confirms it. */
    private void searchAndPick(View form, int field, String choice) {
        Dialog dialog = search(form, field);
        // The row is located by its text in the dialog's list and tapped, and the OK tap then
        // confirms the selection into the form.
        AppDriver.waitFor(() -> AppDriver.findRow(dialog.findViewById(R.id.rv_search), R.id.txt_text, choice)).performClick();
        AppDriver.click(dialog.getWindow().getDecorView(), R.id.btn_ok);
    }

    private void fill(View form, String capacity, String pin, int reverseCamera) {
        AppDriver.click(form, R.id.et_capacity);
        AppDriver.pick(activity, capacity);
        AppDriver.type(form, R.id.et_pin_num, pin);
        AppDriver.type(form, R.id.et_conform_pin_no, pin);
        // reverseCamera is the view ID of the yes or no radio button to tap, not a flag.
        AppDriver.click(form, reverseCamera);
    }

    private void fillAndSend(View form, String capacity, String pin, int reverseCamera) {
        fill(form, capacity, pin, reverseCamera);
        AppDriver.click(form, R.id.iv_send_booking);
    }

    /** The given fields, space-separated, of the stored booking whose receipt number is on the form. */
    private String stored(View form, String... keys) {
        // The receipt number on the form must be 18 characters long before it is used to look up
        // the booking.
        String receipt = AppDriver.text(form, R.id.et_receipt_acknowledgement);
        assertEquals(18, receipt.length());
        JsonObject booking = server.booking(receipt);
        StringBuilder fields = new StringBuilder();
        for (String key : keys) {
            // Values are joined with single spaces in the order of keys; a key missing from the
            // stored booking makes get return null, and the call then throws.
            fields.append(fields.length() > 0 ? " " : "").append(booking.get(key).getAsString());
        }
        return fields.toString();
    }

    @Test
    public void localCustomerBooksATruckOfItsListFromTheDashboard() {
        activity = AppDriver.signIn(server, "9876543210", "100234", StaticVariables.SelectLocationProductFragment);
        View dashboard = AppDriver.chooseProduct(activity, "Jamshedpur", "West Bokaro Colliery", "Steam Coal ROM");
        AppDriver.click(dashboard, R.id.tv_send_booking);
        View form = form();
        // Before any field is touched, the form is already filled with this product's delivery
        // order number and the Regular category.
        assertEquals("4100012345", AppDriver.text(form, R.id.tv_do_no));
        assertEquals("Regular", AppDriver.text(form, R.id.et_category));

        searchAndPick(form, R.id.et_truck_no, "JH05CD5678");
        assertEquals("JH05CD5678", AppDriver.text(form, R.id.et_truck_no));
        searchAndPick(form, R.id.tv_driving_licence, "JH1020180054321");
        fillAndSend(form, "16", "2580", R.id.rbYes);
        assertEquals(activity.getString(R.string.text_success_truck_booking), AppDriver.alert());

        // All stored fields are compared as one string, in the order the keys are passed to
        // stored.
        assertEquals("JH05CD5678 JH1020180054321 16 2580 1 2", stored(form, "TruckNo", "Driving_LicenseNo", "Quantity", "BookPinNo",
                "IsReverseCamAvailable", "CategoryID"));

        // The new booking is among the bookings of the product.
        String receipt = AppDriver.text(form, R.id.et_receipt_acknowledgement);
        // Back on the dashboard, the booking status list must contain a row with the new receipt
        // number and the status Pending.
        AppDriver.click(activity.getWindow().getDecorView(), R.id.iv_back);
        AppDriver.click(AppDriver.fragment(activity, StaticVariables.DashboardFragment).getView(), R.id.tv_booking_status);
        ViewGroup list = AppDriver.fragment(activity, StaticVariables.BookingStatusFragment).getView().findViewById(R.id.lv_booking_status);
        View row = AppDriver.waitFor(() -> AppDriver.findRow(list, R.id.tv_receiptno, receipt));
        assertEquals("Pending", AppDriver.text(row, R.id.tv_booking_status));
    }

    @Test
    public void outstationCustomerTypesAndReconfirmsTheTruckFromTheMenu() {
        activity = AppDriver.signIn(server, "9123456780", "100567", StaticVariables.SelectLocationProductFragment);
        AppDriver.chooseProduct(activity, "Kolkata", "Jharia Washery", "Steam Coal ROM");
        // This customer opens the form from the side menu's tv_send_bookings rather than the
        // dashboard's tv_send_booking.
        AppDriver.click(activity.getFragmentManager().findFragmentByTag(StaticVariables.FragLeftMenu).getView(), R.id.tv_send_bookings);
        View form = form();

        Dialog dialog = search(form, R.id.et_truck_no);
        AppDriver.type(dialog.getWindow().getDecorView(), R.id.et_search, "WB11AB2222");
        // The confirmation is typed in lower case but the form shows the number in upper case, so
        // the two entries are matched without regard to case.
        AppDriver.type(dialog.getWindow().getDecorView(), R.id.et_search_reconfirm, "wb11ab2222");
        AppDriver.click(dialog.getWindow().getDecorView(), R.id.btn_ok);
        assertEquals("WB11AB2222", AppDriver.text(form, R.id.et_truck_no));

        // Sending with the no radio button is refused first; switching to yes and sending again
        // succeeds without refilling the other fields.
        fillAndSend(form, "25", "7070", R.id.rbNo);
        // This delivery order needs a truck with a reverse camera.
        assertEquals("Without reverse camera you can't proceed", AppDriver.alert());
        AppDriver.click(form, R.id.rbYes);
        AppDriver.click(form, R.id.iv_send_booking);
        assertEquals(activity.getString(R.string.text_success_truck_booking), AppDriver.alert());
        // The stored booking carries this product's delivery order number, not the one shown for
        // the local customer.
        assertEquals("WB11AB2222 4100020456 2", stored(form, "TruckNo", "DONumber", "CategoryID"));
    }

    @Test
    public void leavingWhileTheBookingIsSentOpensTheDashboard() {
        activity = AppDriver.signIn(server, "9876543210", "100234", StaticVariables.SelectLocationProductFragment);
        AppDriver.click(AppDriver.chooseProduct(activity, "Jamshedpur", "West Bokaro Colliery", "Steam Coal ROM"), R.id.tv_send_booking);
        View form = form();
        searchAndPick(form, R.id.et_truck_no, "JH05CD5678");
        fill(form, "16", "2580", R.id.rbYes);

        // The form is fully filled beforehand, so the send request is the only thing pending when
        // the user leaves, and the dashboard must then be present.
        AppDriver.leaveDuringRequest(server, activity, () -> AppDriver.click(form, R.id.iv_send_booking), 0);
        assertNotNull(AppDriver.fragment(activity, StaticVariables.DashboardFragment));
    }

    @Test
    public void incompleteFormsAreRefused() {
        activity = AppDriver.signIn(server, "9876543210", "100234", StaticVariables.SelectLocationProductFragment);
        AppDriver.click(AppDriver.chooseProduct(activity, "Jamshedpur", "West Bokaro Colliery", "Steam Coal ROM"), R.id.tv_send_booking);
        View form = form();

        // Each send below fails on the first missing or wrong field, so the messages follow the
        // order of the checks: truck, capacity, PIN match, reverse camera.
        AppDriver.click(form, R.id.iv_send_booking);
        assertEquals("Please select truck no", AppDriver.alert());
        Dialog dialog = search(form, R.id.et_truck_no);
        // Confirming the search dialog with nothing typed gives the same truck prompt as sending
        // an empty form.
        AppDriver.click(dialog.getWindow().getDecorView(), R.id.btn_ok);
        assertEquals("Please select truck no", AppDriver.alert());
        AppDriver.type(dialog.getWindow().getDecorView(), R.id.et_search, "JH99ZZ0001");
        AppDriver.click(dialog.getWindow().getDecorView(), R.id.btn_ok);
        // A truck number not on the customer's list is refused, while JH05AB1234 is accepted and
        // closes the dialog.
        assertEquals("Please select correct truck no", AppDriver.alert());
        AppDriver.type(dialog.getWindow().getDecorView(), R.id.et_search, "JH05AB1234");
        AppDriver.click(dialog.getWindow().getDecorView(), R.id.btn_ok);

        AppDriver.click(form, R.id.iv_send_booking);
        assertEquals(activity.getString(R.string.text_enter_capacity), AppDriver.alert());
        AppDriver.click(form, R.id.et_capacity);
        AppDriver.pick(activity, "9");
        AppDriver.type(form, R.id.et_pin_num, "1111");
        AppDriver.type(form, R.id.et_conform_pin_no, "2222");
        AppDriver.click(form, R.id.iv_send_booking);
        assertEquals("Please Enter confirm pin no same as pin no ", AppDriver.alert());
        AppDriver.type(form, R.id.et_conform_pin_no, "1111");
        AppDriver.click(form, R.id.iv_send_booking);
        assertEquals("Please confirm reverse camera option", AppDriver.alert());
        // The receipt panel stays hidden after each refusal.
        assertEquals(View.GONE, form.findViewById(R.id.ll_receipt_acknowledgement).getVisibility());
    }

    /** Chooses the product and taps Send Booking on the dashboard, then in the menu: both give the message. */
    private void refusedBeforeTheForm(String location, String source, String product, int message) {
        // Both entry points must give the same message, and neither may add the booking form
        // fragment.
        AppDriver.click(AppDriver.chooseProduct(activity, location, source, product), R.id.tv_send_booking);
        assertEquals(activity.getString(message), AppDriver.alert());
        AppDriver.click(activity.getFragmentManager().findFragmentByTag(StaticVariables.FragLeftMenu).getView(), R.id.tv_send_bookings);
        assertEquals(activity.getString(message), AppDriver.alert());
        assertNull(activity.getFragmentManager().findFragmentByTag(StaticVariables.SendBookingFragment));
    }

    @Test
    public void closedWindowExpiredLicenceNoPermitLeftAndInvalidDoStopBeforeTheForm() {
        activity = AppDriver.signIn(server, "9876543210", "100234", StaticVariables.SelectLocationProductFragment);
        // Each combination of location, source and product triggers one refusal: closed booking
        // window, expired licence, permit limit reached, and invalid delivery order.
        refusedBeforeTheForm("Kolkata", "Jharia Washery", "Steam Coal ROM", R.string.booking_widow_close);
        refusedBeforeTheForm("Jamshedpur", "West Bokaro Colliery", "Washed Coal", R.string.text_license_validity_expire);
        refusedBeforeTheForm("Ranchi", "West Bokaro Colliery", "Steam Coal ROM", R.string.text_permit_limit);
        refusedBeforeTheForm("Ranchi", "West Bokaro Colliery", "Washed Coal", R.string.text_docvalid);
    }

    @Test
    public void customerWithoutGstNumberIsStoppedBeforeTheForm() {
        activity = AppDriver.signIn(server, "9812345670", "100345", StaticVariables.SelectLocationProductFragment);
        refusedBeforeTheForm("Jamshedpur", "West Bokaro Colliery", "Steam Coal ROM", R.string.text_gst_not_provided);
    }
}
