/*
 * Checks the location, source and product choosers of the fragment shown after sign-in, the price
 * panel they fill and the proceed button that opens the dashboard. Each test signs in afresh in
 * setUp and works on the fragment's root view, and choose taps a field and then picks a named
 * entry from the list it opens. The first test follows a price with GST and one without through to
 * the dashboard and the saved product. The second checks that the choices must be made in order
 * and that a product without a delivery order is refused. The third checks that a failed price
 * request still lets the user proceed.
 */
package com.elvatix.mjunction.elvatix;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import support.SharedPreferenceClass;
import support.StaticVariables;

@RunWith(RobolectricTestRunner.class)
public class SelectLocationProductFragmentTest {

    StubServer server;
    MainActivity activity;
    View screen;

    @Before
    public void setUp() {
        server = AppDriver.startServer();
        activity = AppDriver.signIn(server, "9876543210", "100234", StaticVariables.SelectLocationProductFragment);
        screen = AppDriver.fragment(activity, StaticVariables.SelectLocationProductFragment).getView();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Tapping the field opens its chooser, and AppDriver.pick then selects the entry by its text,
     * as a user would.
     */
    private void choose(int field, String choice) {
        AppDriver.click(screen, field);
        AppDriver.pick(activity, choice);
    }

    /**
     * Both the panel's visibility and the base price text are checked, because after a second
     * product is chosen the panel may still be showing the previous product's price.
     */
    private void waitForPrice(String rate) {
        AppDriver.waitFor(() -> screen.findViewById(R.id.ll_product_price).getVisibility() == View.VISIBLE
                && AppDriver.text(screen, R.id.tv_base_price).equals(rate));
    }

    @Test
    public void choiceShowsThePriceWithGstThenWithoutAndProceedsToTheDashboard() {
        choose(R.id.et_location, "Jamshedpur");
        choose(R.id.et_source, "West Bokaro Colliery");
        choose(R.id.et_product, "Steam Coal ROM");
        // With GST, the three rows hold GST, cess and the total: 4500.00 + 225.00 + 400.00 =
        // 5125.00, shown as plain numbers without a currency sign.
        waitForPrice("4500.00");
        assertEquals(activity.getString(R.string.text_gst), AppDriver.text(screen, R.id.tv_label1));
        assertEquals("225.00", AppDriver.text(screen, R.id.tv_excise_duty));
        assertEquals(activity.getString(R.string.text_cess), AppDriver.text(screen, R.id.tv_label2));
        assertEquals("400.00", AppDriver.text(screen, R.id.tv_vat));
        assertEquals(activity.getString(R.string.text_total_amount), AppDriver.text(screen, R.id.tv_label3));
        assertEquals("5125.00", AppDriver.text(screen, R.id.tv_total_price));

        // After a GST product, a product without GST gets its own captions back.
        choose(R.id.et_product, "Washed Coal");
        waitForPrice("5200.00");
        assertEquals(activity.getString(R.string.lbl_excise_duty), AppDriver.text(screen, R.id.tv_label1));
        // Without GST, the rows show percentages instead of amounts, and the labels switch back to
        // excise duty, VAT and total price.
        assertEquals("6%", AppDriver.text(screen, R.id.tv_excise_duty));
        assertEquals(activity.getString(R.string.lbl_vat), AppDriver.text(screen, R.id.tv_label2));
        assertEquals("5%", AppDriver.text(screen, R.id.tv_vat));
        assertEquals(activity.getString(R.string.lbl_total_price), AppDriver.text(screen, R.id.tv_label3));
        // 5200 x 1.06 x 1.05, in Indian rupees.
        assertEquals("\u20b95,787.60", AppDriver.text(screen, R.id.tv_total_price));

        AppDriver.click(screen, R.id.iv_procced);
        View dashboard = AppDriver.fragment(activity, StaticVariables.DashboardFragment).getView();
        // The dashboard shows the delivery order number for the last product chosen, Washed Coal,
        // not for the first.
        AppDriver.waitFor(() -> AppDriver.text(dashboard, R.id.tv_do_no).equals("4100012399"));
        SharedPreferenceClass preferences = new SharedPreferenceClass(activity);
        // Proceeding stores the chosen product's ID and name in shared preferences.
        assertEquals("12", preferences.getValue_string(StaticVariables.SELECTED_PRODUCT_ID));
        assertEquals("Washed Coal", preferences.getValue_string(StaticVariables.SELECTED_PRODUCT_NAME));
    }

    @Test
    public void missingChoicesAndAProductWithoutDeliveryOrderAreRefused() {
        // Proceeding, or opening the source list, before a location is chosen gives the same
        // location prompt; the checks then move forward one field at a time.
        AppDriver.click(screen, R.id.iv_procced);
        assertEquals(activity.getString(R.string.text_enter_location_confirm), AppDriver.alert());
        AppDriver.click(screen, R.id.et_source);
        assertEquals(activity.getString(R.string.text_enter_location_confirm), AppDriver.alert());

        choose(R.id.et_location, "Jamshedpur");
        AppDriver.click(screen, R.id.et_product);
        assertEquals(activity.getString(R.string.text_enter_source_confirm), AppDriver.alert());
        AppDriver.click(screen, R.id.iv_procced);
        assertEquals(activity.getString(R.string.text_enter_source_confirm), AppDriver.alert());

        // With location and source set, proceeding still asks for the product.
        choose(R.id.et_source, "Jharia Washery");
        AppDriver.click(screen, R.id.iv_procced);
        assertEquals(activity.getString(R.string.text_enter_product_confirm), AppDriver.alert());

        // The customer holds no delivery order for coke fines from Jharia Washery.
        choose(R.id.et_product, "Coke Fines");
        // Waiting for the price first means the refusal below comes from the delivery order check,
        // not from a price request still in progress.
        waitForPrice("3100.00");
        AppDriver.click(screen, R.id.iv_procced);
        assertEquals(activity.getString(R.string.text_no_dono), AppDriver.alert());
        // No dashboard fragment may have been added, so a refused proceed keeps the user on this
        // screen.
        assertEquals(null, activity.getFragmentManager().findFragmentByTag(StaticVariables.DashboardFragment));
    }

    @Test
    public void aChoiceWhosePriceDidNotComeStillProceedsToTheDashboard() {
        choose(R.id.et_location, "Jamshedpur");
        choose(R.id.et_source, "West Bokaro Colliery");
        AppDriver.click(screen, R.id.et_product);
        // Waiting for the list dialog means the product list has been fetched before the server
        // stops, so only the later price request fails.
        AppDriver.waitFor(() -> activity.getFragmentManager().findFragmentByTag(StaticVariables.ListDialog) != null);
        // The service goes out of reach before the price is asked for.
        server.stop();
        AppDriver.pick(activity, "Steam Coal ROM");
        assertEquals(activity.getString(R.string.text_no_data_received), AppDriver.alert());

        // Even without a price, proceeding opens the dashboard.
        AppDriver.click(screen, R.id.iv_procced);
        AppDriver.fragment(activity, StaticVariables.DashboardFragment);
    }
}
