/*
 * Runs a truck booking form for one delivery order: order figures arrive in the fragment
 * arguments, customer details come from shared preferences, and the user fills in the truck,
 * driver, capacity and booking fields. When the view is built, one of two background requests,
 * chosen by whether the stored location is "Local", fetches truck and driver lists into
 * al_truck_no and al_driving_licence_no. The search dialog later offers those lists, and for local
 * customers it checks truck picks against them. Tapping capacity fetches a capacity list shown in
 * a ListDialog, and the send button runs inputValidation, which builds the booking JSON and starts
 * SendBookingsAsync. The three working background tasks share one pattern: check connectivity,
 * post, unwrap a named result object, set status_flag, then in onPostExecute drop the reply if the
 * fragment is gone or else route it to a display method or an alert.
 */
package com.elvatix.mjunction.elvatix;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.text.Format;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.InputValidation;
import support.PostData;
import support.ServerLinks;
import support.SharedPreferenceClass;
import support.StaticVariables;
import support.SupportFunction;

import utility.Constant;
import utility.OnBackPressedListener;
import utility.OnHeaderUpdateListener;

/**
 * Registers itself with MainActivity as the back-press listener during contentViewDeclaration, and
 * serves as the click listener for every tappable view of the form, so onClick dispatches by view
 * ID.
 */
public class SendBookingFragment extends Fragment implements View.OnClickListener, OnBackPressedListener
{

    /******************* Variables declaration ****************/
    View view;
    Activity mActivity;
    SharedPreferenceClass sharedpreference;
    SupportFunction supportFunction;
    TextView docvalid, do_no, balance_amount, reconciled_date, quantity, rate;
    EditText state, category, area_definition, pin_no, confirm_pin, capacity, booking_date, receipt_acknowledgement;
    TextView truck_no, driving_licence;
    AutoCompleteTextView actv_truck_no, actv_driving_licence;
    LinearLayout receipt_acknowledgement_ll;
    ImageView send_booking;
    private ImageView iv_cross_truck, iv_cross_driving_licence, iv_cross_pin_num, iv_cross_confirm_pin;
    private RadioGroup radioReverseCamera;
    /**
     * Empty until a radio button is checked, then "1" for yes or "0" for no; inputValidation
     * refuses to send while it is empty, and a successful booking resets it to empty along with
     * the radio group.
     */
    private String reverseCamera = "";
    OnHeaderUpdateListener mHeaderListner;
    /**
     * These lists are rebuilt from each server reply: setValueToDisplay resets the state,
     * category, truck and licence lists before parsing, while al_capacity_qty is replaced only
     * when a capacity reply has at least one entry.
     */
    ArrayList<SendBookingData> al_state_list, al_category_list, al_truck_list, al_capacity_qty, al_driving_licence_list;
    /**
     * Plain number strings fed to the search dialog and the auto-complete fields; both stay null
     * until a reply with a non-empty list arrives, and an empty later reply leaves the previous
     * strings in place.
     */
    ArrayList<String> al_truck_no, al_driving_licence_no;
    /**
     * Static, so the values are shared by every instance of the fragment and outlive it;
     * contentViewDeclaration blanks both each time a view is built.
     */
    public static String str_truck_no = "", str_licence_no = "";
    ScrollView scrollView;

    /**
     * Holds the state, category, truck, driving licence, capacity and receipt data of a booking
     */
    public static class SendBookingData
    {
        /**
         * Each instance fills only the pair belonging to the list it was parsed from, for example
         * StateID and StateName for a state entry, and leaves the other fields null; ReceiptNo is
         * filled from the booking reply in setValueToSendBooking.
         */
        public String StateID, StateName;
        public String CategoryID, CategoryName;
        public String TruckID, TruckNo;
        public String DrivingLicenceID, DrivingLicenceNo;
        public String CapacityID, CapacityQty;
        public String ReceiptNo, Status;
    }

    /**
     * Inflates the form and hands it to contentViewDeclaration, which binds the views and already
     * starts the first list request; it then switches the window to resize mode so the lower
     * fields of the scroll view stay reachable while the soft keyboard is open.
     */
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.frag_send_booking, container, false);
        contentViewDeclaration (view);

        // Resize layout when the keyboard is shown
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return view;
    }

    /**
     * The host must implement OnHeaderUpdateListener because contentViewDeclaration calls
     * doUpdateHeader on it; casting here makes a wrong host fail at attach time, with a message
     * naming the activity, instead of at the first header update.
     */
    @Override
    public void onAttach (Activity activity)
    {
        super.onAttach(activity);
        try
        {
            mHeaderListner = (OnHeaderUpdateListener) activity;
        }
        catch (final ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement HeaderInterface");
        }
    }

    /**
     * This method declares the views and its required variable
     * @param view
     */
    public void contentViewDeclaration (View view)
    {
        // The activity reference is kept for the background tasks, which use it for the progress
        // dialog, the connectivity service and the isDestroyed check after the fragment is
        // detached.
        mActivity = getActivity();
        str_truck_no = "";
        str_licence_no = "";
        supportFunction = new SupportFunction(mActivity);
        sharedpreference = new SharedPreferenceClass(mActivity);

        // The list request body carries only the customer code read from preferences.
        JSONObject jsonObject = null;
        try
        {
            jsonObject = new JSONObject();
            jsonObject.put("SAPCode", sharedpreference.getValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Both branches pass type "truck", so whichever reply arrives goes through
        // setValueToDisplay into setTruckInEditText and must carry a TruckList and a DriverList
        // array; the outstation endpoint is used for any location other than exactly "Local".
        if (sharedpreference.getValue_string(StaticVariables.CUSTOMER_LOCATION_NAME).equals("Local"))
        {
            // call select state, category and truck in local area API
            new SelectStateCategoryAsync(jsonObject, "truck").execute();
        }
        else
        {
            // call select truck in outstation area API
            new SelectTruckOutstationAsync(jsonObject, "truck").execute();
        }

        // Set title bar
        ((MainActivity) mActivity).setOnBackPressedListener(this);
        // The header reads the send-bookings title followed by the selected product name in
        // brackets; the cast to MainActivity just above means this fragment can only run inside
        // that activity.
        mHeaderListner.doUpdateHeader(getString(R.string.text_send_bookings_header) + " " + "(" + sharedpreference.getValue_string(StaticVariables.SELECTED_PRODUCT_NAME) + ")", true, true, false, true);

        docvalid = view.findViewById(R.id.tv_docvalid);
        do_no = view.findViewById(R.id.tv_do_no);
        balance_amount = view.findViewById(R.id.tv_balance_amount);
        reconciled_date = view.findViewById(R.id.tv_reconciled_date);
        quantity = view.findViewById(R.id.tv_quantity);
        rate = view.findViewById(R.id.tv_rate);
        state = view.findViewById(R.id.et_state);
        category = view.findViewById(R.id.et_category);
        area_definition = view.findViewById(R.id.et_area_definition);
        truck_no = view.findViewById(R.id.et_truck_no);
        pin_no = view.findViewById(R.id.et_pin_num);
        confirm_pin = view.findViewById(R.id.et_conform_pin_no);
        actv_truck_no = view.findViewById(R.id.actv_truck_no);
        actv_driving_licence = view.findViewById(R.id.actv_driving_licence);
        driving_licence = view.findViewById(R.id.tv_driving_licence);
        capacity = view.findViewById(R.id.et_capacity);
        booking_date = view.findViewById(R.id.et_booking_date);
        receipt_acknowledgement = view.findViewById(R.id.et_receipt_acknowledgement);
        send_booking = view.findViewById(R.id.iv_send_booking);
        receipt_acknowledgement_ll = view.findViewById(R.id.ll_receipt_acknowledgement);
        scrollView = view.findViewById(R.id.sv_send_booking);
        iv_cross_truck = view.findViewById(R.id.iv_cross_truck);
        iv_cross_driving_licence = view.findViewById(R.id.iv_cross_driving_licence);
        radioReverseCamera = view.findViewById(R.id.radio_reverse_camera);

        // getArguments must be set and must hold every key read below; a DocValid of "YES" in that
        // exact case is replaced by the localized yes text, and any other value is shown as
        // received.
        if (getArguments().getString("DocValid").equals("YES"))
        {
            docvalid.setText(getString(R.string.text_yes));
        }
        else
        {
            docvalid.setText(getArguments().getString("DocValid"));
        }

        // The DO number shown here is read again from the arguments when the booking is sent.
        do_no.setText(getArguments().getString("DONumber"));
        // One currency format serves both amounts: the Indian English locale adds the rupee symbol
        // and two decimal places, so a Balance of "2500" appears as a rupee amount of 2,500.00.
        // Both strings must be plain decimals, since BigDecimal rejects anything else.
        Format format = NumberFormat.getCurrencyInstance(new Locale("en", "in"));
        if (getArguments().getString("Balance") != null && !getArguments().getString("Balance").isEmpty())
        {
            System.out.println(format.format(new BigDecimal(getArguments().getString("Balance"))));
            balance_amount.setText(format.format(new BigDecimal(getArguments().getString("Balance"))));
        }
        // ReconciledDate is compared with equals, so the key must be present; an empty value
        // prints "NA" on the second line under the label.
        if (!getArguments().getString("ReconciledDate").equals(""))
        {
            reconciled_date.setText(getString(R.string.text_last_reconciled_date) + "\n" + getArguments().getString("ReconciledDate"));
        }
        else
        {
            reconciled_date.setText(getString(R.string.text_last_reconciled_date) + "\n" + "NA");
        }
        quantity.setText(getArguments().getString("Quantity"));
        // The rate line joins the label, the formatted rate, the per text and " MT"; a missing or
        // empty Rate leaves the view as the layout defines it.
        if (getArguments().getString("Rate") != null && !getArguments().getString("Rate").isEmpty())
        {
            rate.setText(getString(R.string.text_as_per_current_rate) + format.format(new BigDecimal(getArguments().getString("Rate"))) + getString(R.string.text_per) + " MT");
        }

        // Shows the stored state name, while the booking sends the stored state code instead of
        // this text.
        state.setText(sharedpreference.getValue_string(StaticVariables.CUSTOMER_STATE));

        // An empty stored category name is shown as "NA"; the category ID sent with the booking
        // still comes straight from preferences.
        if (sharedpreference.getValue_string(StaticVariables.CATEGORY_NAME).equals(""))
            category.setText("NA");
        else
            category.setText(sharedpreference.getValue_string(StaticVariables.CATEGORY_NAME));

        // Shows the stored location name, the same value that is sent as Location and that decides
        // local or outstation behavior throughout the screen.
        area_definition.setText(sharedpreference.getValue_string(StaticVariables.CUSTOMER_LOCATION_NAME));
        // Today's date from SupportFunction; this text is sent unchanged as BookingDate.
        booking_date.setText(SupportFunction.getCurrentDate());

        // inputValidation disables the button while a booking is in flight and SendBookingsAsync
        // enables it again when it finishes, so the button starts enabled on each fresh view.
        send_booking.setEnabled(true);

        // on click listeners on views
        send_booking.setOnClickListener(this);
        // Because the capacity field cannot take focus, it opens no keyboard; a tap reaches
        // onClick, which fetches the capacity list instead of accepting typed input.
        capacity.setFocusable(false);
        capacity.setOnClickListener(this);
        // The truck and licence fields are plain text views; tapping either opens the search
        // dialog over the list loaded at start.
        truck_no.setOnClickListener(this);
        driving_licence.setOnClickListener(this);
        iv_cross_truck.setOnClickListener(this);
        iv_cross_driving_licence.setOnClickListener(this);

        // Maps the checked button ID to the code sent as IsReverseCamAvailable; when clearCheck
        // runs after a booking, the listener gets -1, matches no case, and reverseCamera keeps the
        // empty value set just before.
        radioReverseCamera.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rbYes:
                    reverseCamera = "1";
                    break;
                case R.id.rbNo:
                    reverseCamera = "0";
                    break;
            }
        });
    }

    /**
     * Dispatches on the clicked view's ID; each case opens a picker, starts a list request, clears
     * a field together with its cross icon, or submits.
     */
    @Override
    public void onClick(View v)
    {
        JSONObject jsonObject = null;
        switch (v.getId())
        {
            // The licence list may still be null if no driver data has arrived; the dialog then
            // opens with an empty list.
            case R.id.tv_driving_licence:
                truckOrLicenceListDialog(al_driving_licence_no, "driving_licence");
                break;

            // Every tap on capacity posts a fresh request with type "capacity"; the reply is
            // routed to setCapacityInEditText, which shows the choices in a ListDialog, and
            // onCapacityTypeSelect writes the chosen quantity into the field.
            case R.id.et_capacity:
                try {
                    jsonObject = new JSONObject();
                    jsonObject.put("SAPCode", sharedpreference.getValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // call select state, category and truck including capacity API
                new SelectStateCategoryAsync(jsonObject, "capacity").execute();
                break;

            // Sends the same request with type "state", so the reply is routed to
            // setStateInEditText.
            case R.id.et_state:
                try {
                    jsonObject = new JSONObject();
                    jsonObject.put("SAPCode", sharedpreference.getValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // call select state, category and truck  API
                new SelectStateCategoryAsync(jsonObject, "state").execute();
                break;

            case R.id.et_truck_no:
                truckOrLicenceListDialog(al_truck_no, "truck_list");
                break;

            // Clearing the truck leaves al_truck_no untouched, so the dialog can be reopened with
            // the same choices.
            case R.id.iv_cross_truck:
                truck_no.setText("");
                iv_cross_truck.setVisibility(View.GONE);
                break;

            case R.id.iv_cross_driving_licence:
                driving_licence.setText("");
                iv_cross_driving_licence.setVisibility(View.GONE);
                break;

            // Both pin fields are cleared together because inputValidation requires the
            // confirmation to equal the pin.
            case R.id.iv_cross_pin_num:
                pin_no.setText("");
                confirm_pin.setText("");
                iv_cross_pin_num.setVisibility(View.GONE);
                break;

            case R.id.iv_cross_confirm_pin:
                confirm_pin.setText("");
                iv_cross_driving_licence.setVisibility(View.GONE);
                break;

            // With no network an alert is shown and nothing is validated; SendBookingsAsync checks
            // connectivity again on its own thread before posting.
            case R.id.iv_send_booking:
                if (supportFunction.isNetworkAvailable())
                {
                    inputValidation();
                }
                else
                {
                    supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));
                }
                break;
        }
    }

    /**
     * Builds a full-screen search dialog for either list: typing filters the adapter, tapping a
     * row copies that entry into the search field, and OK applies type-specific checks before
     * writing the value to the form. A type of "driving_licence" sets the licence header and hint,
     * and any other type keeps the layout's header. On OK, "truck_list" in any case takes the
     * truck path, and every other type is treated as a licence.
     */
    private void truckOrLicenceListDialog(final ArrayList<String> mData, final String type)
    {
        Dialog truckNoDialog;
        truckNoDialog = new Dialog(getActivity(), android.R.style.Theme_Light);
        // requestWindowFeature has to be called before setContentView, so the title bar is removed
        // first.
        truckNoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        truckNoDialog.setContentView(R.layout.search);

        ImageView iv_menu = (ImageView) truckNoDialog.findViewById(R.id.iv_menu);
        iv_menu.setVisibility(View.GONE);

        final EditText etSearch = (EditText) truckNoDialog.findViewById(R.id.et_search);
        RelativeLayout rl_reconfirm = truckNoDialog.findViewById(R.id.rl_reconfirm);
        EditText et_search_reconfirm = truckNoDialog.findViewById(R.id.et_search_reconfirm);
        View view_reconfirm = truckNoDialog.findViewById(R.id.view_reconfirm);
        final ImageView ivCross = truckNoDialog.findViewById(R.id.iv_cross);

        RecyclerView rvSearch = (RecyclerView) truckNoDialog.findViewById(R.id.rv_search);
        final TextView tv_header = (TextView) truckNoDialog.findViewById(R.id.tv_header);

        Button btn_ok = truckNoDialog.findViewById(R.id.btn_ok);

        // set dialog header for driving licence, or the reconfirm field for truck no
        if (type.equalsIgnoreCase("driving_licence")) {
            tv_header.setText(getResources().getString(R.string.select_driving_licence));
            etSearch.setHint("Enter driving licence no");
        } else {
            // check location is local or outstation
            if (!sharedpreference.getValue_string(StaticVariables.CUSTOMER_LOCATION_NAME).equals("Local")) {
                rl_reconfirm.setVisibility(View.VISIBLE);
                view_reconfirm.setVisibility(View.VISIBLE);
            } else {
                rl_reconfirm.setVisibility(View.GONE);
                view_reconfirm.setVisibility(View.GONE);
            }
        }

        rvSearch.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvSearch.setItemAnimator(new DefaultItemAnimator());

        // copy the given list into the adapter's data set
        final ArrayList<String> dataSet = new ArrayList<>();
        if (mData != null && mData.size() > 0)
        {
            dataSet.addAll(mData);
        }
        final SearchAdapter mAdapter = new SearchAdapter(dataSet, getActivity(), new SearchAdapter.OnClickListener()
        {
            @Override
            public void onRowClick(int pos) {
                // The row position indexes dataSet, the copy handed to the adapter.
                etSearch.setText(dataSet.get(pos));
            }
        });
        rvSearch.setAdapter(mAdapter);

        /**
         * Listener to validate the entered value and set it on the form
         */
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the truck path an empty entry is refused first; then the location decides
                // between a list check and a typed-twice check.
                if (type.equalsIgnoreCase("truck_list")) {
                    if (etSearch.getText().toString().trim().isEmpty()) {
                        supportFunction.showAlert("Please select truck no", "Alert");
                    } else {
                        // check location is local
                        if (sharedpreference.getValue_string(StaticVariables.CUSTOMER_LOCATION_NAME).equals("Local")) {
                            // Local trucks must match an entry of al_truck_no exactly after
                            // trimming, case included; for example "AB12" passes only if the list
                            // holds "AB12", not "ab12".
                            if (checkTruckNoExistOrNot(etSearch.getText().toString().trim())) {
                                truck_no.setText(etSearch.getText().toString().trim());
                                iv_cross_truck.setVisibility(View.VISIBLE);
                                truckNoDialog.dismiss();
                            } else {
                                supportFunction.showAlert("Please select correct truck no", "Alert");
                            }
                        } else {
                            // Outstation trucks need both fields, compared after trimming and
                            // ignoring case, so "ab12" and "AB12" are accepted and the first
                            // field's text fills the form.
                            if (!et_search_reconfirm.getText().toString().trim().isEmpty()) {
                                if (etSearch.getText().toString().trim().equalsIgnoreCase(et_search_reconfirm.getText().toString().trim())) {
                                    truck_no.setText(etSearch.getText().toString().trim());
                                    iv_cross_truck.setVisibility(View.VISIBLE);
                                    truckNoDialog.dismiss();
                                } else {
                                    supportFunction.showAlert("Truck no and confirm truck no should be same", "Alert");
                                }
                            } else {
                                supportFunction.showAlert("Please enter confirm truck no", "Alert");
                            }
                        }
                    }
                } else {
                    // Licences are accepted as typed, with no list check, and an empty entry is
                    // accepted too.
                    driving_licence.setText(etSearch.getText().toString().trim());
                    iv_cross_driving_licence.setVisibility(View.VISIBLE);
                    truckNoDialog.dismiss();
                }
            }
        });

        // The cross clears both the search and reconfirm fields, but only when the search field
        // holds text.
        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etSearch.getText().toString().trim().length() > 0) {
                    etSearch.setText("");
                    et_search_reconfirm.setText("");
                }
            }
        });

        // The cross icon follows whether the search field has text, and each change re-runs the
        // adapter's filter with the full current text.
        etSearch.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged (CharSequence s, int start, int before,  int count)
            {
                if (s.length() == 0)
                {
                    ivCross.setVisibility(View.GONE);
                }
                else
                {
                    ivCross.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged (CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged (Editable editable)
            {
                if (mAdapter != null && editable != null)
                {
                    mAdapter.getFilter().filter(editable);
                }
            }
        });
        truckNoDialog.show();
    }

    /**
     * Method to validate input form user side
     */
    private void inputValidation()
    {
        // Checks run in a fixed order and the first failure shows its alert and stops, so at most
        // one message appears per tap. The order is truck, capacity, pin, confirmation, pin match,
        // reverse camera choice, then the reverse camera rule; the driving licence is not
        // required.
        if (truck_no.getText().toString().isEmpty())
        {
            supportFunction.showAlert("Please select truck no", "Alert");
        }
        else if (!InputValidation.isEditTextHasvalue(capacity))
        {
            supportFunction.showAlert(getString(R.string.text_enter_capacity), getString(R.string.text_alert));
        }
        else if (pin_no.getText().toString().trim().isEmpty())
        {
            supportFunction.showAlert(getString(R.string.text_enter_pin), getString(R.string.text_alert));
        }
        else if (confirm_pin.getText().toString().trim().isEmpty())
        {
            supportFunction.showAlert(getString(R.string.text_enter_pin_confirm), getString(R.string.text_alert));
        }
        else if (!confirm_pin.getText().toString().trim().equals(pin_no.getText().toString().trim()))
        {
            supportFunction.showAlert("Please Enter confirm pin no same as pin no ", "Alert");
        }
        else if (reverseCamera.equalsIgnoreCase(""))
        {
            supportFunction.showAlert("Please confirm reverse camera option", "Alert");
        }
        else if (sharedpreference.getValue_string(StaticVariables.Is_Reverse_Cam_Available_No).equalsIgnoreCase("false") && reverseCamera.equalsIgnoreCase("0"))
        {
            supportFunction.showAlert("Without reverse camera you can't proceed", "Alert");
        }
        else
        {
            // Builds the booking request: the DO number comes from the arguments, the state,
            // category and location from preferences, and the rest from the form.
            JSONObject jsonObject = new JSONObject();
            try
            {
                jsonObject.put("DONumber", getArguments().getString("DONumber"));
                jsonObject.put("Quantity", capacity.getText().toString());
                // The stored mobile number gets the prefix "91", so "9000000000" is sent as
                // "919000000000".
                jsonObject.put("MobileNo", "91" + sharedpreference.getValue_string(StaticVariables.CUSTOMER_MOBILE1));

                // A blank truck field would be sent as "N"; otherwise the text goes as shown,
                // untrimmed.
                if (truck_no.getText().toString().trim().equals(""))
                    jsonObject.put("TruckNo", "N");
                else
                    jsonObject.put("TruckNo", truck_no.getText().toString());

                // The licence may be empty, in which case an empty string is sent.
                jsonObject.put("Driving_LicenseNo", driving_licence.getText().toString().trim());
                jsonObject.put("StateId", sharedpreference.getValue_string(StaticVariables.CUSTOMER_STATE_CODE));
                jsonObject.put("CategoryId", sharedpreference.getValue_string(StaticVariables.CATEGORY_ID));
                jsonObject.put("Location", sharedpreference.getValue_string(StaticVariables.CUSTOMER_LOCATION_NAME));
                jsonObject.put("BookingDate", booking_date.getText().toString());
                jsonObject.put("BookPinNo", pin_no.getText().toString().trim());
                jsonObject.put("IMEI_NO", Constant.getDeviceIMEI(mActivity));
                jsonObject.put("IsReverseCamAvailable", reverseCamera);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // Disabling the button before the task starts stops a second tap from sending the same
            // booking while this one runs; SendBookingsAsync re-enables it on every outcome while
            // the fragment is still added.
            send_booking.setEnabled(false);

            // call send bookings API
            new SendBookingsAsync(jsonObject).execute();
        }
    }

    /**
     * Method to verify selected truck no exist in truck list received from server
     * @param trunk_no- selected truck number
     * @return - true if the truck number is in the list
     */
    private boolean checkTruckNoExistOrNot(String trunk_no)
    {
        // A null list, meaning no trucks have been loaded, counts as no match; matching is exact
        // and case-sensitive.
        if (al_truck_no != null && al_truck_no.contains(trunk_no))
        {
            return true;
        }
        return false;
    }

    /**
     * Method to verify selected driving licence no exist in driving licence list received from server
     * @return- true if the driving licence number is in the list
     */
    private boolean checkDrivingLicenceNoExistOrNot()
    {
        // Unlike the truck check there is no null guard, so this needs al_driving_licence_no to
        // have been filled by a non-empty driver list.
        if (al_driving_licence_no.contains(driving_licence.getText().toString().trim()))
        {
            return true;
        }
        return false;
    }

    /**
     * This method parse json and set values in send bookings fields
     * @param jsonObject
     */
    public void setValueToSendBooking (JSONObject jsonObject)
    {
        try
        {
            // The receipt row is shown as soon as the ReceiptNo key is read, even when its value
            // is empty; a missing key throws JSONException, which is printed and leaves the form
            // unchanged.
            SendBookingData sendBookingData = new SendBookingData();
            sendBookingData.ReceiptNo = jsonObject.getString("ReceiptNo");
            receipt_acknowledgement_ll.setVisibility(View.VISIBLE);

            // A non-empty receipt means the booking went through: the receipt is displayed and the
            // per-booking inputs are cleared so the next booking starts fresh, while state,
            // category, area and date are kept.
            if (!sendBookingData.ReceiptNo.equals(""))
            {
                receipt_acknowledgement.setText(sendBookingData.ReceiptNo);
                truck_no.setText("");
                capacity.setText("");
                driving_licence.setText("");
                pin_no.setText("");
                confirm_pin.setText("");
                reverseCamera = "";
                radioReverseCamera.clearCheck();
                iv_cross_truck.setVisibility(View.GONE);
                iv_cross_driving_licence.setVisibility(View.GONE);
                supportFunction.showAlert(getString(R.string.text_success_truck_booking), getString(R.string.text_alert));
            }
            // The scroll is posted so it runs after the pending layout pass and reaches the
            // bottom, including the receipt row that was just made visible; a missing Message key
            // throws after the clearing above has already happened.
            if (jsonObject.getString("Message").equalsIgnoreCase("Success"))
            {
                scrollView.post(new Runnable()
                {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * This method parse json and set values in select state, truck and category in edit text
     * @param jsonObject
     * @param type
     */
    public void setValueToDisplay (JSONObject jsonObject, String type)
    {
        try
        {
            // These four lists are reset before parsing so a repeated fetch does not append to
            // earlier entries; al_capacity_qty and the two string lists are instead replaced
            // inside their own setters, and only when the reply is non-empty.
            al_state_list = new ArrayList<>();
            al_category_list = new ArrayList<>();
            al_truck_list = new ArrayList<>();
            al_driving_licence_list = new ArrayList<>();

            // The type chooses exactly one array to read; a reply without that array throws
            // JSONException, which is printed, and no list is shown.
            if (type.equals("capacity"))
                setCapacityInEditText (jsonObject.getJSONArray("CapacityList"));
            if (type.equals("state"))
                setStateInEditText (jsonObject.getJSONArray("StateList"));
            if (type.equals("category"))
                setCategoryInEditText(jsonObject.getJSONArray("CategoryList"));
            if (type.equals("truck"))
                setTruckInEditText (jsonObject.getJSONArray("TruckList"), jsonObject.getJSONArray("DriverList"));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Method to set selected state type
     * @param ar_list
     * @param position
     */
    public void onStateTypeSelect (ArrayList<SendBookingData> ar_list, int position)
    {
        // Called with a list and an index for a state pick; position must be a valid index into
        // ar_list, or get throws.
        state.setText(ar_list.get(position).StateName);
    }

    /**
     * Method to set selected category name
     * @param ar_list
     * @param position
     */
    public void onCategoryTypeSelect (ArrayList<SendBookingData> ar_list, int position)
    {
        category.setText(ar_list.get(position).CategoryName);
    }

    /**
     * Method to set selected truck name
     * @param ar_list
     * @param position
     */
    public void onTruckTypeSelect (ArrayList<SendBookingData> ar_list, int position)
    {
        // Writing the truck here skips the search dialog's checks and leaves the truck cross icon
        // hidden.
        truck_no.setText(ar_list.get(position).TruckNo);
    }

    /**
     * Method to set selected capacity
     * @param ar_list
     * @param position
     */
    public void onCapacityTypeSelect (ArrayList<SendBookingData> ar_list, int position)
    {
        // The chosen CapacityQty text is what inputValidation later sends as Quantity.
        capacity.setText(ar_list.get(position).CapacityQty);
    }

    /**
     * Method to SetStateInEditText according to json element value
     * @param jsonArray_state
     */
    public void setStateInEditText (JSONArray jsonArray_state)
    {
        try
        {
            // Each element needs "Id" and "Name"; a missing key stops the loop, no dialog appears,
            // and entries already parsed stay in al_state_list.
            if (jsonArray_state.length() > 0)
            {
                for (int l = 0; l < jsonArray_state.length(); l++)
                {
                    JSONObject c = jsonArray_state.getJSONObject(l);
                    SendBookingData sendBookingData = new SendBookingData();
                    sendBookingData.StateID = c.getString("Id");
                    sendBookingData.StateName = c.getString("Name");
                    al_state_list.add (sendBookingData);
                }

                // The list goes to ListDialog under "data" with "type" set to "state_list"; the
                // category and capacity setters use the same keys with their own type strings.
                ListDialog listDialog = new ListDialog();

                Bundle bundle = new Bundle();
                bundle.putSerializable("data", al_state_list);
                bundle.putString("type", "state_list");
                listDialog.setArguments (bundle);
                listDialog.show (getFragmentManager(), StaticVariables.ListDialog);
            }
            else
            {
                // An empty state list shows the no-data alert instead of an empty dialog.
                supportFunction.showAlert(getString(R.string.text_no_data_available), getString(R.string.text_alert));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Method to SetCategoryInEditText according to json element value
     * @param jsonArray_category
     */
    public void setCategoryInEditText (JSONArray jsonArray_category)
    {
        try
        {
            // Follows the same pattern as the state list: each element needs "Id" and "Name", and
            // an empty array shows the no-data alert.
            if (jsonArray_category.length() > 0)
            {
                for (int l = 0; l < jsonArray_category.length(); l++)
                {
                    JSONObject c = jsonArray_category.getJSONObject(l);
                    SendBookingData sendBookingData = new SendBookingData();
                    sendBookingData.CategoryID = c.getString("Id");
                    sendBookingData.CategoryName = c.getString("Name");
                    al_category_list.add (sendBookingData);
                }
                ListDialog listDialog = new ListDialog();

                Bundle bundle = new Bundle();
                bundle.putSerializable("data", al_category_list);
                bundle.putString("type", "category_list");
                listDialog.setArguments (bundle);
                listDialog.show(getFragmentManager(), StaticVariables.ListDialog);
            }
            else
            {
                supportFunction.showAlert(getString(R.string.text_no_data_available), getString(R.string.text_alert));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Method to SetTruckInEditText according to json element value
     * @param jsonArray_truck
     */
    public void setTruckInEditText (JSONArray jsonArray_truck, JSONArray jsonArray_driving_licence)
    {
        try
        {
            if (jsonArray_truck.length() > 0)
            {
                // al_truck_no is replaced only when the reply has trucks, so an empty reply leaves
                // the earlier list in place, or null on the first load, and the dialog keeps
                // offering it.
                al_truck_no = new ArrayList<>();

                for (int l = 0; l < jsonArray_truck.length(); l++)
                {
                    JSONObject c = jsonArray_truck.getJSONObject(l);
                    SendBookingData sendBookingData = new SendBookingData();
                    sendBookingData.TruckID = c.getString("Id");
                    sendBookingData.TruckNo = c.getString("TruckNo");
                    al_truck_list.add (sendBookingData);
                    // Each truck goes into both lists: the full record into al_truck_list and its
                    // number into al_truck_no.
                    al_truck_no.add(sendBookingData.TruckNo);
                }

                if (al_truck_no.size() > 0)
                {
                    // The auto-complete views use the same strings with a threshold of one, so
                    // suggestions appear after the first character.
                    ArrayAdapter<String> actv_truck_adapter = new ArrayAdapter<String>(mActivity, android.R.layout.select_dialog_item, al_truck_no);
                    actv_truck_no.setThreshold(1);
                    actv_truck_no.setAdapter(actv_truck_adapter);
                }
            }
            else
            {
                // Outstation customers type their trucks, so an empty list raises the no-truck
                // alert only for "Local".
                if (sharedpreference.getValue_string(StaticVariables.CUSTOMER_LOCATION_NAME).equals("Local"))
                    supportFunction.showAlert(getString(R.string.text_no_truck_available), getString(R.string.text_alert));
            }

            // The driver list is processed whether or not trucks were found, but a JSONException
            // while reading trucks skips it.
            setDrivingLicenceInEditText (jsonArray_driving_licence);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Method to SetDrivingLicenceInEditText according to json element value
     * @param jsonArray_driving_licence
     */
    public void setDrivingLicenceInEditText (JSONArray jsonArray_driving_licence)
    {
        try
        {
            // Mirrors the truck branch: al_driving_licence_no is replaced only for a non-empty
            // array, each entry needs both licence keys, and an empty array raises an alert only
            // for "Local".
            if (jsonArray_driving_licence.length() > 0)
            {
                al_driving_licence_no = new ArrayList<>();

                for (int l = 0; l < jsonArray_driving_licence.length(); l++)
                {
                    JSONObject c = jsonArray_driving_licence.getJSONObject(l);
                    SendBookingData sendBookingData = new SendBookingData();
                    sendBookingData.DrivingLicenceID = c.getString("DriverLicenscid");
                    sendBookingData.DrivingLicenceNo = c.getString("Driving_LicenseNo");
                    al_driving_licence_list.add (sendBookingData);
                    al_driving_licence_no.add(sendBookingData.DrivingLicenceNo);
                }

                if (al_driving_licence_no.size() > 0)
                {
                    ArrayAdapter<String> actv_licence_adapter = new ArrayAdapter<String>(mActivity, android.R.layout.select_dialog_item, al_driving_licence_no);
                    actv_driving_licence.setThreshold(1);
                    actv_driving_licence.setAdapter(actv_licence_adapter);
                }
            }
            else
            {
                if (sharedpreference.getValue_string(StaticVariables.CUSTOMER_LOCATION_NAME).equals("Local"))
                    supportFunction.showAlert(getString(R.string.text_no_truck_available), getString(R.string.text_alert));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Method to SetCapacityInEditText according to json element value
     * @param jsonArray_capacity
     */
    public void setCapacityInEditText (JSONArray jsonArray_capacity)
    {
        try
        {
            // Each entry needs "Id" and "CapacityQty"; an empty array shows nothing at all, with
            // no alert, unlike the state and category lists.
            if (jsonArray_capacity.length() > 0)
            {
                al_capacity_qty = new ArrayList<>();
                for (int l = 0; l < jsonArray_capacity.length(); l++)
                {
                    JSONObject c = jsonArray_capacity.getJSONObject(l);
                    SendBookingData sendBookingData = new SendBookingData();
                    sendBookingData.CapacityID = c.getString("Id");
                    sendBookingData.CapacityQty = c.getString("CapacityQty");
                    al_capacity_qty.add (sendBookingData);
                }
                ListDialog listDialog = new ListDialog();

                Bundle bundle = new Bundle();
                bundle.putSerializable("data", al_capacity_qty);
                bundle.putString("type", "capacity_list");
                listDialog.setArguments (bundle);
                listDialog.show(getFragmentManager(), StaticVariables.ListDialog);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void doBack()
    {
        // Swaps the main container to a new dashboard with slide animations. The transaction is
        // not added to the back stack, so this fragment is removed, and any request still running
        // finds isAdded false and drops its reply.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0)
                .replace(R.id.ll_container_main, new DashboardFragment(), StaticVariables.DashboardFragment)
                .commit();
    }

    /////////////////////////////// Async Tasks declaration \\\\\\\\\\\\\\\\\\\\\\\\\\\\

    private class SendBookingsAsync extends AsyncTask<String, Void, Void>
    {
        /**
         * status_flag codes read by onPostExecute: 1 means no active network, 2 success, 3 an
         * active network that is not connected, 4 the reply was not the expected JSON, 5 the server
         * answered with a non-success message, and 6 a null was hit while posting or parsing. A
         * missing key in the reply ends up as 4, because getJSONObject and getString throw
         * JSONException.
         */
        int status, status_flag;
        String message = "No data received";
        String reply;
        ProgressDialog pd;
        JSONObject data, jsonObject;

        /**
         * The request body is kept as given and sent as text in doInBackground.
         */
        public SendBookingsAsync(JSONObject data)
        {
            this.data = data;
        }

        @Override
        public void onPreExecute()
        {
            // The dialog ignores outside touches and is dismissed in onPostExecute on every
            // outcome while the screen is still shown.
            pd = new ProgressDialog (mActivity);
            pd.setCanceledOnTouchOutside (false);
            pd.setMessage(getString(R.string.text_wait_dialog));
            pd.show();
        }

        @Override
        protected Void doInBackground(String... arg)
        {
            // Runs off the main thread; getActiveNetworkInfo gives null when there is no active
            // network, and the NullPointerException that follows is what maps to flag 1.
            ConnectivityManager manager = (ConnectivityManager) mActivity.getSystemService (Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();

            boolean isConnected;
            try
            {
                isConnected = activeNetwork.isConnectedOrConnecting();
                if (!isConnected)
                {
                    status_flag = 3;
                }
            }
            catch (NullPointerException e)
            {
                status_flag = 1;
                isConnected = false;
            }

            // The booking JSON is sent as text under "parameter", with the endpoint URL passed
            // separately under "LINK".
            if (isConnected)
            {
                try
                {
                    String LINK = ServerLinks.BASE_URL + ServerLinks.SEND_BOOKINGS_RESULT;
                    HashMap<String, String> dataToSend = new HashMap<>();
                    dataToSend.put("parameter", data.toString());

                    HashMap<String, String> link = new HashMap<>();
                    link.put("LINK", LINK);

                    reply = new PostData().post(dataToSend, link);

                    System.out.println("Send Bookings Async reply is" + reply);
                    JSONObject jsonObject = new JSONObject(reply);
                    // The useful fields sit inside a wrapper object whose key comes from
                    // StaticVariables; jsonObject keeps that inner object for onPostExecute.
                    this.jsonObject = jsonObject.getJSONObject(StaticVariables.JSON_ELVATIXSendBookingResult);

                    System.out.println("Msg is" + this.jsonObject.getString(StaticVariables.SERVER_MESSAGE));

                    // Success is read from the SERVER_MESSAGE_DONE key and compared ignoring case,
                    // while the failure text shown to the user comes from the "Message" key.
                    if (this.jsonObject.getString(StaticVariables.SERVER_MESSAGE_DONE).equalsIgnoreCase("Success"))
                    {
                        status_flag = 2;
                    }
                    else
                    {
                        message = this.jsonObject.getString("Message");
                        status_flag = 5;
                    }
                }
                catch (NullPointerException e)
                {
                    status_flag = 6;
                    e.printStackTrace();
                }
                catch (JSONException e)
                {
                    status_flag = 4;
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result)
        {
            if (!isAdded())
            {
                // The screen was left or rebuilt while the request ran: the reply is dropped. The dialog
                // is closed while its activity lives; one whose activity was destroyed is gone with it.
                if (!mActivity.isDestroyed())
                {
                    pd.dismiss();
                }
                return;
            }
            // The send button is re-enabled on every outcome here, so after any failure the user
            // can tap again without leaving the screen.
            pd.dismiss();
            send_booking.setEnabled(true);

            if (status_flag == 1)
            {
                supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));
            }
            else if (status_flag == 2)
            {
                // Only a success hands the reply to setValueToSendBooking; every other flag shows
                // an alert and keeps the form as entered.
                setValueToSendBooking(jsonObject);
            }
            else if(status_flag == 3)
            {
                supportFunction.showAlert(getString(R.string.text_connection_error), getString(R.string.text_alert));
            }
            else if(status_flag == 4)
            {
                supportFunction.showAlert(getString(R.string.text_server_error), getString(R.string.text_alert));
            }
            else if(status_flag == 5)
            {
                supportFunction.showAlert(message, getString(R.string.text_alert));
            }
            else if(status_flag == 6)
            {
                supportFunction.showAlert(getString(R.string.text_no_data_received), getString(R.string.text_alert));
            }
        }
    }

    /**
     * Each callback keeps the AsyncTask default behavior and doInBackground returns null, so
     * running this task does no work.
     */
    public class SendBookingsProductAsync extends AsyncTask<String, Void, Void>
    {
        SendBookingsProductAsync()
        {
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(String... strings)
        {
            return null;
        }
    }

    /**
     * Fetches lists from the state, category and truck endpoint. The type travels with the task so
     * onPostExecute can hand the reply to setValueToDisplay, which picks the array to read;
     * status_flag uses the same codes as SendBookingsAsync.
     */
    private class SelectStateCategoryAsync extends AsyncTask<String, Void, Void>
    {
        int status, status_flag;
        String message = "No data received";
        String reply, type;
        ProgressDialog pd;
        JSONObject data, jsonObject;

        public SelectStateCategoryAsync(JSONObject data, String type)
        {
            this.data = data;
            this.type = type;
        }

        @Override
        public void onPreExecute()
        {
            // Shown before every request, including each capacity tap; outside touches do not
            // close it.
            pd = new ProgressDialog (mActivity);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage(getString(R.string.text_wait_dialog));
            pd.show();
        }

        @Override
        protected Void doInBackground (String... arg)
        {
            // Uses the same connectivity check as the booking task: no active network gives flag
            // 1, and an active one that is not connected gives flag 3.
            ConnectivityManager manager = (ConnectivityManager) mActivity.getSystemService (Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();

            boolean isConnected;
            try
            {
                isConnected = activeNetwork.isConnectedOrConnecting();
                if (!isConnected)
                {
                    status_flag = 3;
                }
            }
            catch (NullPointerException e)
            {
                status_flag = 1;
                isConnected = false;
            }

            if (isConnected)
            {
                try
                {
                    String LINK = ServerLinks.BASE_URL + ServerLinks.STATE_CATEGORY_TRUCK;
                    HashMap<String, String> dataToSend = new HashMap<>();
                    // The body holds only the customer code built by the caller.
                    dataToSend.put("parameter", data.toString());

                    HashMap<String, String> link = new HashMap<>();
                    link.put("LINK", LINK);

                    reply = new PostData().post(dataToSend, link);

                    System.out.println("state category truck service reply is" + reply);

                    JSONObject jsonObject = new JSONObject(reply);
                    this.jsonObject = jsonObject.getJSONObject(StaticVariables.JSON_ELVATIXCatStatTrucResult);

                    System.out.println("Msg is" + this.jsonObject.getString(StaticVariables.SERVER_MESSAGE));

                    // Here success means SERVER_MESSAGE equals "Success" exactly, case included,
                    // and the same key supplies the failure text.
                    if (this.jsonObject.getString(StaticVariables.SERVER_MESSAGE).equals("Success"))
                    {
                        status_flag = 2;
                    }
                    else
                    {
                        message = this.jsonObject.getString(StaticVariables.SERVER_MESSAGE);
                        status_flag = 5;
                    }
                }
                catch (NullPointerException e)
                {
                    status_flag = 6;
                    e.printStackTrace();
                }
                catch (JSONException e)
                {
                    status_flag = 4;
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result)
        {
            if (!isAdded())
            {
                // The screen was left or rebuilt while the request ran: the reply is dropped. The dialog
                // is closed while its activity lives; one whose activity was destroyed is gone with it.
                if (!mActivity.isDestroyed())
                {
                    pd.dismiss();
                }
                return;
            }
            // There is no button state to restore for a list fetch, so only the dialog is closed
            // before the reply is routed by flag.
            pd.dismiss();

            if (status_flag == 1)
            {
                supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));
            }
            else if (status_flag == 2)
            {
                // A success is routed by type: "truck" fills the truck and licence lists, while
                // "capacity" and "state" open a ListDialog.
                setValueToDisplay(jsonObject, type);
            }
            else if(status_flag == 3)
            {
                supportFunction.showAlert(getString(R.string.text_connection_error), getString(R.string.text_alert));
            }
            else if(status_flag == 4)
            {
                supportFunction.showAlert(getString(R.string.text_server_error), getString(R.string.text_alert));
            }
            else if(status_flag == 5)
            {
                supportFunction.showAlert(message, getString(R.string.text_alert));
            }
            else if(status_flag == 6)
            {
                supportFunction.showAlert(getString(R.string.text_no_data_received), getString(R.string.text_alert));
            }
        }
    }

    /**
     * Outstation counterpart of the list fetch, started with type "truck" from
     * contentViewDeclaration; it has its own endpoint and result key but the same flags and
     * routing.
     */
    private class SelectTruckOutstationAsync extends AsyncTask<String, Void, Void>
    {
        int status, status_flag;
        String message = "No data received";
        String reply, type;
        ProgressDialog pd;
        JSONObject data, jsonObject;

        public SelectTruckOutstationAsync(JSONObject data, String type)
        {
            this.data = data;
            this.type = type;
        }

        @Override
        public void onPreExecute()
        {
            pd = new ProgressDialog (mActivity);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage(getString(R.string.text_wait_dialog));
            pd.show();
        }

        @Override
        protected Void doInBackground(String... arg) {
            // Same connectivity mapping as the other tasks: a missing active network gives flag 1
            // and a disconnected one gives flag 3.
            ConnectivityManager manager = (ConnectivityManager) mActivity.getSystemService (Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();

            boolean isConnected;
            try
            {
                isConnected = activeNetwork.isConnectedOrConnecting();
                if (!isConnected)
                {
                    status_flag = 3;
                }
            }
            catch (NullPointerException e)
            {
                status_flag = 1;
                isConnected = false;
            }

            if (isConnected)
            {
                try
                {
                    String LINK = ServerLinks.BASE_URL + ServerLinks.TRUCK_OUTSTATION;
                    HashMap<String, String> dataToSend = new HashMap<>();

                    HashMap<String, String> link = new HashMap<>();
                    link.put("LINK", LINK);

                    // This request goes through the one-argument PostData.post with only the URL
                    // map, so no JSON body is sent.
                    reply = new PostData().post(link);

                    System.out.println("state category truck service reply is" + reply);

                    JSONObject jsonObject = new JSONObject(reply);
                    // The reply must still hold TruckList and DriverList under this wrapper, since
                    // setValueToDisplay reads both for type "truck".
                    this.jsonObject = jsonObject.getJSONObject(StaticVariables.JSON_OutStationELVATIXCatStatTrucResult);

                    System.out.println("Msg is" + this.jsonObject.getString(StaticVariables.SERVER_MESSAGE));

                    // Uses the same exact, case-sensitive "Success" test as the local fetch.
                    if (this.jsonObject.getString(StaticVariables.SERVER_MESSAGE).equals("Success"))
                    {
                        status_flag = 2;
                    }
                    else
                    {
                        message = this.jsonObject.getString(StaticVariables.SERVER_MESSAGE);
                        status_flag = 5;
                    }
                }
                catch (NullPointerException e)
                {
                    status_flag = 6;
                    e.printStackTrace();
                }
                catch (JSONException e)
                {
                    status_flag = 4;
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result)
        {
            if (!isAdded())
            {
                // The screen was left or rebuilt while the request ran: the reply is dropped. The dialog
                // is closed while its activity lives; one whose activity was destroyed is gone with it.
                if (!mActivity.isDestroyed())
                {
                    pd.dismiss();
                }
                return;
            }
            pd.dismiss();

            if (status_flag == 1)
            {
                supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));
            }
            else if (status_flag == 2)
            {
                setValueToDisplay(jsonObject, type);
            }
            else if(status_flag == 3)
            {
                supportFunction.showAlert(getString(R.string.text_connection_error), getString(R.string.text_alert));
            }
            else if(status_flag == 4)
            {
                supportFunction.showAlert(getString(R.string.text_server_error), getString(R.string.text_alert));
            }
            else if(status_flag == 5)
            {
                supportFunction.showAlert(message, getString(R.string.text_alert));
            }
            else if(status_flag == 6)
            {
                supportFunction.showAlert(getString(R.string.text_no_data_received), getString(R.string.text_alert));
            }
        }
    }

    /**
     * Adds nothing to the default resume; the lists are loaded from contentViewDeclaration
     * instead.
     */
    @Override
    public void onResume()
    {
        super.onResume();
    }
}
