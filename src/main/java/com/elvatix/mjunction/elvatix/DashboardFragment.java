/*
 * Shows a customer dashboard: when its view is created it fills profile fields from shared
 * preferences, then posts the stored customer, product, location and source selection to the
 * dashboard endpoint on a background task. The reply is written into the text views, saved back to
 * shared preferences and kept in a DashboardData object. The send-booking button checks that
 * object and those preferences in a fixed order before opening SendBookingFragment with the reply
 * values. Each resume starts a second task that updates the host activity's unread-notification
 * badge, and back presses and refresh requests reach this fragment through listeners it registers
 * on MainActivity.
 */
package com.elvatix.mjunction.elvatix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.math.BigDecimal;
import java.text.Format;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import support.PostData;
import support.SharedPreferenceClass;
import support.StaticVariables;
import support.SupportFunction;

import utility.FragmentRefreshListener;
import utility.OnBackPressedListener;
import utility.OnHeaderUpdateListener;

import static support.ServerLinks.BASE_URL;
import static support.ServerLinks.DASHBOARD;
import static support.ServerLinks.UNREAD_NOTIFICATION_COUNT;
import static support.StaticVariables.*;

/**
 * The host must be a MainActivity that also implements OnHeaderUpdateListener: onAttach casts the
 * activity to the listener, and contentViewDeclaration casts it to MainActivity to register the
 * back and refresh callbacks.
 */
public class DashboardFragment extends Fragment implements View.OnClickListener, OnBackPressedListener,FragmentRefreshListener {

    /**
     * Set in onCreateView and used by both tasks, the helpers and the exit dialog, so it must be
     * assigned before contentViewDeclaration or either task runs.
     */
    Activity mActivity;
    OnHeaderUpdateListener mHeaderListner;
    SupportFunction supportFunction;
    SharedPreferenceClass sharedpreference;
    FragmentRefreshListener fragmentRefreshListener;
    /**
     * Stays null until the first dashboard reply is parsed; the send-booking checks and
     * goToSendBooking both depend on that.
     */
    DashboardData dashboardData;

    /**
     * Profile fields filled once from stored preferences in contentViewDeclaration.
     */
    TextView customerId, tinNumber, gstNumber, address;
    /**
     * The first four act as navigation buttons; the rest show values from the dashboard reply in
     * setValueSharedPreference.
     */
    TextView send_booking, booking_status, cancel_bookings, extend_bookings, docvalid, do_no, balance_amount, reconciled_date, quantity, rate, current_permit_limit, dealer_license_no, dealer_license_exp_date;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_dashboard, container, false);
        mActivity = getActivity();
        // Must run before callServiceDashboard, because it creates the sharedpreference helper
        // that the request body is built from.
        contentViewDeclaration(view);
        // A new dashboard request starts every time the view is created; its results reach the
        // screen later, in DashboardAsync.onPostExecute.
        callServiceDashboard();
        return view;
    }
    /**
     * Builds the request body from four stored selections. The object exists before the puts, so
     * if one put throws, the task still runs with whatever keys were added before it.
     */
    private void callServiceDashboard() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("SAPCode", sharedpreference.getValue_string(CUSTOMER_TISCO_SAP_CODE));
            jsonObject.put("ProductID", sharedpreference.getValue_string(SELECTED_PRODUCT_ID));
            jsonObject.put("LocationID", sharedpreference.getValue_string(SELECTED_LOCATION_ID));
            jsonObject.put("SourceID", sharedpreference.getValue_string(SELECTED_SOURCE_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A fresh task is made on each call because an AsyncTask instance can be executed only
        // once.
        new DashboardAsync(jsonObject).execute();
    }

    /**
     * Same pattern as the dashboard call, but the body carries only the stored customer code,
     * under the key Customer_Id.
     */
    private void callGetUnreadNotificatioCount() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("Customer_Id", sharedpreference.getValue_string(CUSTOMER_TISCO_SAP_CODE));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new getUnredNotificationCount(jsonObject).execute();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // An activity that does not implement the header listener fails here with a
            // ClassCastException naming the activity.
            mHeaderListner = ((OnHeaderUpdateListener) activity);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement HeaderInterface");
        }
    }

    /**
     * Wires the helpers, the listeners and the views. It must run before any request, since both
     * tasks and onClick use supportFunction and sharedpreference.
     */
    public void contentViewDeclaration(View view) {

        // message is a static view owned by MainActivity; it is shown here and in onResume, and
        // hidden in onPause, so it only appears while this screen is active.
        MainActivity.message.setVisibility(View.VISIBLE);

        supportFunction = new SupportFunction(mActivity);
        sharedpreference = new SharedPreferenceClass(mActivity);

        ((MainActivity) mActivity).setOnBackPressedListener(this);
        ((MainActivity) mActivity).setFragmentRefreshListener(this);

        // Whichever branch runs, the header shows the welcome text followed by the stored company
        // name, with all four flags set to true.
        if (!sharedpreference.getValue_string(CUSTOMER_TIN_NO).equals(""))
            mHeaderListner.doUpdateHeader(getString(R.string.text_welcome) + " " + sharedpreference.getValue_string(COMPANY_NAME), true, true, true, true);
        else
            mHeaderListner.doUpdateHeader(getString(R.string.text_welcome) + " " + sharedpreference.getValue_string(COMPANY_NAME), true, true, true, true);

        customerId = (TextView) view.findViewById(R.id.tv_customer_id);
        tinNumber = (TextView) view.findViewById(R.id.tv_tin_number);
        gstNumber = (TextView) view.findViewById(R.id.tv_gst_number);
        address = (TextView) view.findViewById(R.id.tv_address);

        current_permit_limit = (TextView) view.findViewById(R.id.tv_current_permit_limit);
        dealer_license_no = (TextView) view.findViewById(R.id.tv_dealer_license_no);
        dealer_license_exp_date = (TextView) view.findViewById(R.id.tv_dealer_license_exp_date);

        send_booking = (TextView) view.findViewById(R.id.tv_send_booking);
        booking_status = (TextView) view.findViewById(R.id.tv_booking_status);
        cancel_bookings = (TextView) view.findViewById(R.id.tv_cancel_bookings);
        extend_bookings = (TextView) view.findViewById(R.id.tv_extend_bookings);
        docvalid = (TextView) view.findViewById(R.id.tv_docvalid);
        do_no = (TextView) view.findViewById(R.id.tv_do_no);
        balance_amount = (TextView) view.findViewById(R.id.tv_balance_amount);
        reconciled_date = (TextView) view.findViewById(R.id.tv_reconciled_date);
        quantity = (TextView) view.findViewById(R.id.tv_quantity);
        rate = (TextView) view.findViewById(R.id.tv_rate);

        // Only these four views react to taps, and onClick dispatches them by view id.
        send_booking.setOnClickListener(this);
        booking_status.setOnClickListener(this);
        cancel_bookings.setOnClickListener(this);
        extend_bookings.setOnClickListener(this);

        // An empty stored value shows "NA" for the customer id, TIN and address. The GST number is
        // shown exactly as stored, even when it is empty.
        if (!sharedpreference.getValue_string(CUSTOMER_TISCO_SAP_CODE).equals(""))
            customerId.setText(sharedpreference.getValue_string(CUSTOMER_TISCO_SAP_CODE));
        else
            customerId.setText("NA");

        if (!sharedpreference.getValue_string(CUSTOMER_TIN_NO).equals(""))
            tinNumber.setText(sharedpreference.getValue_string(CUSTOMER_TIN_NO));
        else
            tinNumber.setText("NA");

        gstNumber.setText(sharedpreference.getValue_string(GST_NUMBER));

        if (!sharedpreference.getValue_string(CUSTOMER_ADDRESS).equals(""))
            address.setText(sharedpreference.getValue_string(CUSTOMER_ADDRESS));
        else
            address.setText("NA");
    }

    /**
     * Calendar months are zero based, so month 0 is January. Only the date fields are set, so the
     * expiry keeps the current time of day and is built a moment after today; the result is true
     * for today and any later day, and false for any earlier day.
     */
    public static boolean isAfterToday(int year, int month, int day) {
        Calendar today = Calendar.getInstance();
        Calendar expiryDate = Calendar.getInstance();
        expiryDate.set(year, month, day);
        return !expiryDate.before(today);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_booking_status:
                Fragment bookingStatusFragment = new BookingStatusFragment();
                // Each navigation replaces the main container under a tag. No addToBackStack call
                // is made, so popping the back stack does not bring this dashboard back.
                getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0).replace(R.id.ll_container_main, bookingStatusFragment, StaticVariables.BookingStatusFragment).commit();
                break;

            case R.id.tv_cancel_bookings:
                Fragment cancelBookingFragment = new CancelBookingFragment();
                getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0).replace(R.id.ll_container_main, cancelBookingFragment, StaticVariables.CancelBookingFragment).commit();
                break;

            case R.id.tv_extend_bookings:
                Fragment extendBookingFragment = new ExtendBookingFragment();
                getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0).replace(R.id.ll_container_main, extendBookingFragment, StaticVariables.ExtendBookingFragment).commit();
                break;

            // Send booking runs its gates in this order: network, booking window, license (when
            // applicable), permit limit (when applicable), document validity, GST number. The
            // first gate that fails shows its alert and stops.
            case R.id.tv_send_booking:
                if (supportFunction.isNetworkAvailable()) {
                    // BookingWindowStatus is stored in lower case by setValueSharedPreference, so
                    // the case-insensitive match accepts "open".
                    if (sharedpreference.getValue_string(BookingWindowStatus).equalsIgnoreCase("Open")) {
                        // If no reply has been parsed yet, or the license does not apply, control
                        // goes to the else branch further down, which skips both the license check
                        // and the permit-limit check.
                        if (dashboardData != null && dashboardData.LicenseApplicable.equalsIgnoreCase("True")) {
                            // A license number that is empty or exactly "NA" counts as missing.
                            if (!dashboardData.LicenseNo.equals("") && !dashboardData.LicenseNo.equals("NA")) {

                                if (!dashboardData.LicenseValidity.equals("")) {
                                    // The license passes when the day count from the current date
                                    // to LicenseValidity, both read as dd/MM/yyyy, is zero or
                                    // more; a negative count shows the expired-license alert.
                                    long days = SupportFunction.dayBetween(SupportFunction.getCurrentDateFormat(), dashboardData.LicenseValidity, "dd/MM/yyyy");
                                    if (days >= 0)

                                    {
                                        if (dashboardData.LimitApplicable.equalsIgnoreCase("True")) {

                                            // PermitLimit is parsed as a float each time. For
                                            // example, "0" or "-5" shows the permit-limit alert,
                                            // while "12.5" goes on to the document and GST checks.
                                            if (Float.parseFloat(dashboardData.PermitLimit) > 0) {
                                                // A stored document flag of "NO" blocks first, then
                                                // the GST placeholder text; only when neither
                                                // matches does navigation happen. The same pair of
                                                // checks is repeated in the two other branches.
                                                if (sharedpreference.getValue_string(SELECTED_PRODUCT_27C).equalsIgnoreCase("NO"))
                                                    supportFunction.showAlert(getString(R.string.text_docvalid), getString(R.string.text_alert));
                                                else if (sharedpreference.getValue_string(GST_NUMBER).equalsIgnoreCase("Not provided by customer"))
                                                    supportFunction.showAlert(getString(R.string.text_gst_not_provided), getString(R.string.text_alert));
                                                else {
                                                    goToSendBooking();
                                                }
                                            } else {
                                                supportFunction.showAlert(getString(R.string.text_permit_limit), getString(R.string.text_alert));
                                            }



                                        } else {
                                            // The limit does not apply, so the permit value is not
                                            // read at all.
                                            if (sharedpreference.getValue_string(SELECTED_PRODUCT_27C).equalsIgnoreCase("NO"))
                                                supportFunction.showAlert(getString(R.string.text_docvalid), getString(R.string.text_alert));
                                            else if (sharedpreference.getValue_string(GST_NUMBER).equalsIgnoreCase("Not provided by customer"))
                                                supportFunction.showAlert(getString(R.string.text_gst_not_provided), getString(R.string.text_alert));
                                            else {
                                                goToSendBooking();
                                            }
                                        }

                                    } else {
                                        supportFunction.showAlert(getString(R.string.text_license_validity_expire), getString(R.string.text_alert));
                                    }

                                } else {
                                    supportFunction.showAlert(getString(R.string.text_license_validity), getString(R.string.text_alert));
                                }

                            } else {
                                supportFunction.showAlert(getString(R.string.text_license_no), getString(R.string.text_alert));
                            }

                        } else {
                            // Reached when there is no parsed reply yet or the license does not
                            // apply; only the document and GST checks remain.
                            if (sharedpreference.getValue_string(SELECTED_PRODUCT_27C).equalsIgnoreCase("NO"))
                                supportFunction.showAlert(getString(R.string.text_docvalid), getString(R.string.text_alert));
                            else if (sharedpreference.getValue_string(GST_NUMBER).equalsIgnoreCase("Not provided by customer"))
                                supportFunction.showAlert(getString(R.string.text_gst_not_provided), getString(R.string.text_alert));
                            else {
                                goToSendBooking();
                            }
                        }

                    } else {
                        // With the window closed, the dashboard is fetched again so the stored
                        // window status can change, and the alert is shown at once without waiting
                        // for that reply.
                        callServiceDashboard();
                        supportFunction.showAlert(getString(R.string.booking_widow_close), getString(R.string.text_alert));
                    }
                } else {
                    supportFunction.showAlert(getString(R.string.text_connection_error), getString(R.string.text_alert));
                }
                break;
        }
    }
    /**
     * Passes six reply values to SendBookingFragment as string arguments. It relies on
     * dashboardData being set; if it is still null, reading its first field throws and the catch
     * below runs instead.
     */
    public void goToSendBooking(){
        try {


            Fragment fragment = new SendBookingFragment();
            Bundle bundle = new Bundle();
            bundle.putString("Balance", dashboardData.Balance);
            bundle.putString("DONumber", dashboardData.DONumber);
            bundle.putString("DocValid", dashboardData.DocValid);
            bundle.putString("Quantity", dashboardData.Quantity);
            bundle.putString("Rate", dashboardData.Rate);
            bundle.putString("ReconciledDate", dashboardData.ReconciledDate);
            fragment.setArguments(bundle);
            getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0).replace(R.id.ll_container_main, fragment, StaticVariables.SendBookingFragment).commit();
        }catch (NullPointerException ee){
            // With no parsed reply, the dashboard is reloaded instead of navigating, so the user
            // has to tap again once the data arrives.
            callServiceDashboard();
        }
    }

    @Override
    public void onRefresh() {
        // Called through the refresh listener registered on MainActivity; a refresh re-runs the
        // full dashboard request with its progress dialog.
        callServiceDashboard();
    }

    /**
     * Turns a successful dashboard reply into DashboardData, the visible text and stored
     * preferences, in that order. Every getString throws when its key is missing, so the first
     * absent key ends the method: earlier fields, views and preferences are already updated, and
     * later ones keep their old values.
     */
    public void setValueSharedPreference(JSONObject jsonObjectDashboard) {
        try {
            // The previous object is replaced before any key is read, so a reply that fails
            // partway leaves a partly filled object for onClick to check.
            dashboardData = new DashboardData();
            dashboardData.Balance = jsonObjectDashboard.getString("Balance");
            dashboardData.DONumber = jsonObjectDashboard.getString("DONumber");
            dashboardData.DocValid = jsonObjectDashboard.getString("DocValid");
            dashboardData.Quantity = jsonObjectDashboard.getString("Quantity");
            dashboardData.Rate = jsonObjectDashboard.getString("Rate");
            dashboardData.ReconciledDate = jsonObjectDashboard.getString("ReconciledDate");
            dashboardData.LicenseNo = jsonObjectDashboard.getString("LicenseNo");
            dashboardData.LicenseValidity = jsonObjectDashboard.getString("LicenseValidity");
            dashboardData.PermitLimit = jsonObjectDashboard.getString("PermitLimit");
            dashboardData.LicenseApplicable = jsonObjectDashboard.getString("LicenseApplicable");
            dashboardData.LimitApplicable = jsonObjectDashboard.getString("LimitApplicable");

            // Only the exact value "YES" is replaced by the localized yes text; any other value is
            // shown as received.
            if (jsonObjectDashboard.getString("DocValid").equals("YES"))
                docvalid.setText(getString(R.string.text_yes));
            else
                docvalid.setText(jsonObjectDashboard.getString("DocValid"));

            do_no.setText(jsonObjectDashboard.getString("DONumber"));
            // Balance and Rate are parsed with BigDecimal and formatted as currency for the en-IN
            // locale, so both must be plain decimal strings.
            Format format = NumberFormat.getCurrencyInstance(new Locale("en", "in"));
            System.out.println(format.format(new BigDecimal(jsonObjectDashboard.getString("Balance"))));
            balance_amount.setText(format.format(new BigDecimal(jsonObjectDashboard.getString("Balance"))));

            // Compared with the text "null", which is what getString returns for a JSON null in
            // Android's org.json; in that case "NA" is shown under the label.
            if (!dashboardData.ReconciledDate.equals("null"))
                reconciled_date.setText(getResources().getString(R.string.text_last_reconciled_date) + "\n" + dashboardData.ReconciledDate);
            else
                reconciled_date.setText(getString(R.string.text_last_reconciled_date) + "" + "\n" + "NA");
            quantity.setText(jsonObjectDashboard.getString("Quantity"));
            // Rate text is built as the rate label, then the formatted rate, then the per label,
            // then " MT".
            rate.setText(getString(R.string.text_as_per_current_rate) + format.format(new BigDecimal(jsonObjectDashboard.getString("Rate"))) + getString(R.string.text_per) + " MT");

            if (dashboardData.PermitLimit != null)
                current_permit_limit.setText(dashboardData.PermitLimit);

            if (dashboardData.LicenseNo != null)
                dealer_license_no.setText(dashboardData.LicenseNo);

            if (dashboardData.LicenseValidity != null)
                dealer_license_exp_date.setText(dashboardData.LicenseValidity);

            // Saved so later checks and screens can read them. onClick tests SELECTED_PRODUCT_27C
            // against "NO", and GST_NUMBER is not written here.
            sharedpreference.setValue_string(SELECTED_PRODUCT_27C, jsonObjectDashboard.getString("DocValid"));
            sharedpreference.setValue_string(SELECTED_PRODUCT_DO_NO, jsonObjectDashboard.getString("DONumber"));
            sharedpreference.setValue_string(SELECTED_PRODUCT_BALANCE_AMOUNT, jsonObjectDashboard.getString("Balance"));
            sharedpreference.setValue_string(SELECTED_PRODUCT_RECONCILIATION_DATE, jsonObjectDashboard.getString("ReconciledDate"));
            sharedpreference.setValue_string(SELECTED_PRODUCT_QUANTITY, jsonObjectDashboard.getString("Quantity"));
            sharedpreference.setValue_string(SELECTED_PRODUCT_RATE, jsonObjectDashboard.getString("Rate"));

            sharedpreference.setValue_string(CURRENT_PERMIT_LIMIT, jsonObjectDashboard.getString("PermitLimit"));
            sharedpreference.setValue_string(DEALER_LICENSE_NUMBER, jsonObjectDashboard.getString("LicenseNo"));
            sharedpreference.setValue_string(DEALER_LICENSE_EXPIRY_DATE, jsonObjectDashboard.getString("LicenseValidity"));
            sharedpreference.setValue_string(LICENSE_APPLICABLE, jsonObjectDashboard.getString("LicenseApplicable"));
            sharedpreference.setValue_string(LIMIT_APPLICABLE, jsonObjectDashboard.getString("LimitApplicable"));
            // These two are stored in lower case. They are read last, so if either key is absent,
            // every earlier value has already been saved.
            sharedpreference.setValue_string(Is_Reverse_Cam_Available_No, jsonObjectDashboard.getString("IsReverseCamAvailableNo").toLowerCase());
            sharedpreference.setValue_string(BookingWindowStatus, jsonObjectDashboard.getString("BookingWindowStatus").toLowerCase());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Holds the reply values as strings, exactly as received; numeric checks parse them only when
     * they are used.
     */
    public class DashboardData {
        public String StatusCode, Msg, LicenseNo, LicenseValidity, PermitLimit, LicenseApplicable, LimitApplicable;
        public String DocValid;
        public String DONumber;
        public String Balance, ReconciledDate;
        public String Quantity;
        public String Rate;

    }

    /**
     * Posts the dashboard request off the UI thread. It records its outcome in status_flag during
     * doInBackground, and onPostExecute, back on the UI thread, turns that flag into either the
     * parsed data or an alert.
     */
    private class DashboardAsync extends AsyncTask<String, Void, Void> {
        /**
         * Set only in doInBackground: 1 means no active network info, 2 success, 3 a network that
         * is not connected, 4 a JSON error, 5 a non-success status code from the server, and 6 a
         * null pointer while sending or parsing.
         */
        int status_flag;
        ProgressDialog pd;
        int status;
        String reply, message;
        JSONObject data, jsonObject;

        public DashboardAsync(JSONObject data) {
            this.data = data;
        }

        @Override
        public void onPreExecute() {
            // Shown on the UI thread before the background work starts, and closed in
            // onPostExecute. Touches outside the dialog do not close it.
            pd = new ProgressDialog(mActivity);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage(getString(R.string.text_wait_dialog));
            pd.show();
        }

        @Override
        protected Void doInBackground(String... urls) {
            // getActiveNetworkInfo can return null when there is no network; the
            // NullPointerException from calling it is caught and becomes flag 1.
            ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            boolean isConnected = false;
            try {
                isConnected = networkInfo.isConnectedOrConnecting(); // Check for network connections
                // A connecting network also counts as connected, so the post is attempted.
                if (!isConnected) {
                    status_flag = 3;
                }
            } catch (NullPointerException e) {
                isConnected = false;
                status_flag = 1;
            }

            if (isConnected) {
                try {
                    HashMap<String, String> hashmap_for_value = new HashMap<String, String>();
                    // The JSON body travels as one text value under "parameter", and the target
                    // URL under "LINK", in a second map handed to PostData.
                    hashmap_for_value.put("parameter", data.toString());

                    HashMap<String, String> hashmap_for_link = new HashMap<String, String>();

                    hashmap_for_link.put("LINK", BASE_URL + DASHBOARD);

                    PostData postdata = new PostData();
                    reply = postdata.post(hashmap_for_value, hashmap_for_link);

                    System.out.println("dashboard Async reply is" + reply);
                    JSONObject reader = new JSONObject(reply);
                    JSONObject jsonValidate = reader.getJSONObject(JSON_ELVATIXDashBoardResult);
                    System.out.println("Msg is" + jsonValidate.getString(SERVER_MESSAGE));
                    // Only the status code "001" counts as success. Any other code keeps the
                    // server's message text, which onPostExecute shows as the alert.
                    if (jsonValidate.getString(SERVER_STATUS_CODE).equals("001")) {

                        // The whole result object, not a nested part of it, is kept and passed to
                        // setValueSharedPreference.
                        jsonObject = reader.getJSONObject(JSON_ELVATIXDashBoardResult);
                        status_flag = 2;

                    } else {
                        status_flag = 5;
                        message = jsonValidate.getString(SERVER_MESSAGE);

                    }

                } catch (JSONException e) {
                    // A malformed reply or a missing key becomes flag 4, and a null pointer during
                    // sending or parsing becomes flag 6.
                    status_flag = 4;
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    status_flag = 6;
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            if (!isAdded()) {
                // The screen was left or rebuilt while the request ran: the reply is dropped. The dialog
                // is closed while its activity lives; one whose activity was destroyed is gone with it.
                if (!mActivity.isDestroyed()) {
                    pd.dismiss();
                }
                return;
            }
            // Closed before any alert so the two dialogs do not overlap.
            pd.dismiss();

            if (status_flag == 1) { // Network is not available
                supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));
            } else if (status_flag == 2) // Success
            {
                setValueSharedPreference(jsonObject);
            } else if (status_flag == 3) // Connection Error
            {
                supportFunction.showAlert(getString(R.string.text_connection_error), getString(R.string.text_alert));
            } else if (status_flag == 4) // Server Error
            {
                supportFunction.showAlert(getString(R.string.text_server_error), getString(R.string.text_alert));
            } else if (status_flag == 5) {
                // Only this case shows text taken from the server reply; every other failure shows
                // a fixed localized string.
                supportFunction.showAlert(message, getString(R.string.text_alert));
            } else if (status_flag == 6) { // No Data Received
                supportFunction.showAlert(getString(R.string.text_no_data_received), getString(R.string.text_alert));
            }
        }
    }

    @Override
    public void doBack() {
        View dialogView = LayoutInflater.from(mActivity).inflate(R.layout.alert_dialog_two_button, null);
        final AlertDialog builder = new AlertDialog.Builder(mActivity).create();
        // The title feature has to be removed before the dialog is shown, because window features
        // cannot be changed after the window content exists.
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated layout visible.
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tv_msg, title, yes, no;

        tv_msg = (TextView) dialogView.findViewById(R.id.tv_msg);
        title = (TextView) dialogView.findViewById(R.id.tv_title);
        yes = (TextView) dialogView.findViewById(R.id.tv_yes);
        no = (TextView) dialogView.findViewById(R.id.tv_no);
        tv_msg.setText(getString(R.string.text_exit));
        title.setText(getString(R.string.text_alert));
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Activity.finishAffinity exists from API 16 on; on older versions ActivityCompat
                // provides the same call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    mActivity.finishAffinity();
                else
                    ActivityCompat.finishAffinity(mActivity);
                // The dialog is dismissed after the finish call so it is not left attached to a
                // finishing activity.
                builder.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.setView(dialogView);
        builder.show();
    }

    /**
     * Same flow as DashboardAsync, but aimed at the unread-notification endpoint; on success it
     * updates the badge instead of the dashboard views.
     */
    private class getUnredNotificationCount extends AsyncTask<String, Void, Void> {
        int status_flag;
        ProgressDialog pd;
        int status;
        String reply, message;
        JSONObject data, jsonObject;

        public getUnredNotificationCount(JSONObject data) {
            this.data = data;
        }

        @Override
        public void onPreExecute() {
            pd = new ProgressDialog(mActivity);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage(getString(R.string.text_wait_dialog));
            pd.show();
        }

        @Override
        protected Void doInBackground(String... urls) {
            ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            boolean isConnected = false;
            try {
                isConnected = networkInfo.isConnectedOrConnecting(); // Check for network connections
                if (!isConnected) {
                    status_flag = 3;
                }
            } catch (NullPointerException e) {
                isConnected = false;
                status_flag = 1;
            }

            if (isConnected) {
                try {
                    HashMap<String, String> hashmap_for_value = new HashMap<String, String>();
                    hashmap_for_value.put("parameter", data.toString());

                    HashMap<String, String> hashmap_for_link = new HashMap<String, String>();

                    hashmap_for_link.put("LINK", BASE_URL + UNREAD_NOTIFICATION_COUNT);

                    PostData postdata = new PostData();
                    reply = postdata.post(hashmap_for_value, hashmap_for_link);

                    System.out.println("dashboard Async reply is" + reply);
                    JSONObject reader = new JSONObject(reply);
                    // The result object sits under its own key. Its status code alone decides
                    // between flag 2 and flag 5, and no message is kept for the failure case.
                    jsonObject = reader.getJSONObject(JSON_ELVATIXAppGetUnReadNotificationCountResult);
                    if (jsonObject.getString(SERVER_STATUS_CODE).equals("001")) {
                        status_flag = 2;
                    } else {
                        status_flag = 5;
                    }

                } catch (JSONException e) {
                    status_flag = 4;
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    status_flag = 6;
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            if (!isAdded()) {
                // The screen was left or rebuilt while the request ran: the reply is dropped. The dialog
                // is closed while its activity lives; one whose activity was destroyed is gone with it.
                if (!mActivity.isDestroyed()) {
                    pd.dismiss();
                }
                return;
            }
            // Closed before any alert so the two dialogs do not overlap.
            pd.dismiss();

            if (status_flag == 1) { // Network is not available
                supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));
            } else if (status_flag == 2) // Success
            {
                setNotificationCount(jsonObject);
            } else if (status_flag == 3) // Connection Error
            {
                supportFunction.showAlert(getString(R.string.text_connection_error), getString(R.string.text_alert));
            } else if (status_flag == 4) // Server Error
            {
                supportFunction.showAlert(getString(R.string.text_server_error), getString(R.string.text_alert));
            } else if (status_flag == 5) {
                // With no server message kept, a non-success code shows the generic server-error
                // text.
                supportFunction.showAlert(getString(R.string.text_server_error), getString(R.string.text_alert));
            } else if (status_flag == 6) { // No Data Received
                supportFunction.showAlert(getString(R.string.text_no_data_received), getString(R.string.text_alert));
            }
        }
    }

    /**
     * Reads UnRead from the first entry of notificationList. An empty array makes getJSONObject(0)
     * throw a JSONException, which is caught, so the badge keeps its current state; an empty
     * string is also skipped.
     */
    private void setNotificationCount(JSONObject jsonObject) {
        try {
            String unreadNotificationCount = jsonObject.getJSONArray("notificationList").getJSONObject(0).getString("UnRead");
            if (unreadNotificationCount != null && !unreadNotificationCount.equalsIgnoreCase("")) {
                setNotificationBadge(unreadNotificationCount);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, "3" shows the badge with the text 3, while "0" hides it. The value must be an
     * integer string for parseInt.
     */
    private void setNotificationBadge(String unreadNotificationCount) {
        if (Integer.parseInt(unreadNotificationCount) > 0) {
            MainActivity.notificationBadge.setVisibility(View.VISIBLE);
            MainActivity.notificationBadge.setText(unreadNotificationCount);
        } else
            MainActivity.notificationBadge.setVisibility(View.GONE);

    }

    @Override
    public void onPause() {
        // Hides the host's shared message view while another screen takes over; onResume shows it
        // again.
        MainActivity.message.setVisibility(View.GONE);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.message.setVisibility(View.VISIBLE);
        // Runs on every resume. On the first display it runs alongside the dashboard task started
        // in onCreateView, each task with its own progress dialog.
        callGetUnreadNotificatioCount();
    }
}
