/*
 * Lets the user pick a date range whose start lies no more than seven days before its end, fetches
 * the truck bookings in that range, and shows the tracking stages of the booking picked in a
 * spinner. The submit icon runs checkValidation, which on success calls callServiceBookingNumbers.
 * Its getBookingNo task fills bookingNo and binds the spinner, and each spinner selection starts a
 * getVTSDetails task that fills the detail labels and derives a status line from how many stage
 * timestamps are non-blank. Both tasks check connectivity and post in doInBackground, record a
 * status flag, then reparse the reply on the UI thread and pick an alert from that flag.
 */
package com.elvatix.mjunction.elvatix;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.PostData;
import support.ServerLinks;
import support.SharedPreferenceClass;
import support.StaticVariables;
import support.SupportFunction;

import utility.FragmentRefreshListener;
import utility.OnBackPressedListener;
import utility.OnHeaderUpdateListener;

/**
 * Handles clicks on the two date labels and the submit icon, and answers back and refresh
 * callbacks from the host activity, which registers this fragment in contentViewDeclaration.
 */
public class VehicleTrackingFragment extends Fragment implements View.OnClickListener, OnBackPressedListener, FragmentRefreshListener{

    private TypedArray images;
    int flag = 0;
    boolean isToDateSelected = false;
    boolean isFromDateSelected = false;
    /**
     * Stage timestamps from the last details reply, blanks removed; its size after cleaning
     * chooses the vehicle status text.
     */
    ArrayList<String> trackingTime;

    /**
     * Parses the yyyy-MM-dd strings built by the date listeners into Date values so
     * checkValidation can compare them.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Request values sent as FromDate and ToDate, in yyyy-MM-dd form when set by the pickers; the
     * labels show dd/MM/yyyy instead.
     */
    String selectedToDate = "", selectedFromDate = "";
    /**
     * Parsed forms of the selected strings, used only for the order and seven-day checks.
     */
    Date selected_from_date, selected_to_date;
    /**
     * Overwritten for each list entry while booking numbers are parsed, so it ends holding the
     * last entry's receipt number.
     */
    String ReceiptNo = null;

    TextView fromDate, toDate, noData;
    ExpandableListView expPaymentHistory;
    private ImageView itemImage;

    TextView dateOfBooking;
    TextView Booking_No;
    TextView truckNo;
    TextView TP_entry_time;
    TextView TP_exit_time;
    TextView Plant_entry_time;
    TextView Plant_exit_time;
    TextView Loading_point_entry_time;
    TextView Loading_point_exit_time;
    TextView Invoice_quantity;
    TextView Invoice_no;
    TextView vehicle_status;
    TextView invoiceTime;

    Spinner spinner;
    /**
     * Spinner items, one per booking entry; cleared before each booking request and refilled in
     * getBookingNo.onPostExecute.
     */
    ArrayList<StringWithTag> bookingNo;

    Calendar calendar;
    /**
     * Captured once when the view is built and used as the initial date of both pickers; the date
     * listeners' parameters shadow these, so a later pick does not move them.
     */
    int year, month, day;
    /**
     * Rebuilt for every list entry, so it never holds more than one booking-to-truck pair at a
     * time.
     */
    HashMap<String, String> hashMap;

    Activity mActivity;
    View view;
    SupportFunction supportFunction;
    SharedPreferenceClass sharedpreference;
    OnHeaderUpdateListener mHeaderListner;


    /**
     * Both parameters are ignored; the fragment gets an empty arguments bundle.
     */
    public static VehicleTrackingFragment newInstance(String param1, String param2) {
        VehicleTrackingFragment fragment = new VehicleTrackingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public VehicleTrackingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_vehicle_tracking, container, false);

        contentViewDeclaration(view);

        return view;
    }

    /**
     * Wires the layout to the fields and registers with the host. mHeaderListner must already be
     * set by onAttach, which the framework calls before onCreateView; the casts require the host
     * to be a MainActivity.
     */
    private void contentViewDeclaration(View view){

        mActivity = getActivity();
        supportFunction = new SupportFunction(mActivity);

        sharedpreference = new SharedPreferenceClass(mActivity);

        ((MainActivity) mActivity).setOnBackPressedListener(this);

        // Sets the header title to the vehicle tracking string; the four flags go to the header
        // listener unchanged.
        mHeaderListner.doUpdateHeader(getString(R.string.vehicle_tracking_system), true, true, true, true);
        ((MainActivity) mActivity).setFragmentRefreshListener(this);

        expPaymentHistory = (ExpandableListView) view.findViewById(R.id.exp_payment_history);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        final int width = displaymetrics.widthPixels;

        noData = (TextView) view.findViewById(R.id.tv_no_data);

        toDate = (TextView) view.findViewById(R.id.tv_to_date);
        toDate.setOnClickListener(this);

        fromDate = (TextView) view.findViewById(R.id.tv_from_date);
        fromDate.setOnClickListener(this);

        ImageView submit = (ImageView) view.findViewById(R.id.img_submit);
        submit.setOnClickListener(this);

         spinner = (Spinner) view.findViewById(R.id.spinner);

        // A fresh list per view build; the getBookingNo task and the spinner adapter both use this
        // same instance.
        bookingNo = new ArrayList<>();
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

         dateOfBooking = (TextView) view.findViewById(R.id.date);
         Booking_No = (TextView) view.findViewById(R.id.booking_no);
         truckNo = (TextView) view.findViewById(R.id.truck_no);
         TP_entry_time = (TextView) view.findViewById(R.id.transport_plant_entry_time);
         TP_exit_time = (TextView) view.findViewById(R.id.transport_plant_exit_time);
         Plant_entry_time = (TextView) view.findViewById(R.id.plant_entry_time);
         Plant_exit_time = (TextView) view.findViewById(R.id.plant_exit_time);
         Loading_point_entry_time = (TextView) view.findViewById(R.id.loading_point_entry_time);
         Loading_point_exit_time = (TextView) view.findViewById(R.id.loading_point_exit_time);
         Invoice_quantity = (TextView)view.findViewById(R.id.invoice_quantity);
         Invoice_no = (TextView)view.findViewById(R.id.invoice_no);
         vehicle_status = (TextView)view.findViewById(R.id.status);
        invoiceTime = (TextView)view.findViewById(R.id.invoice_time);

        // Created here so the spinner listener can clear it before the first details request.
        trackingTime = new ArrayList<>();



    }



    /**
     * Puts today into both labels as dd/MM/yyyy and marks both dates as chosen, so checkValidation
     * passes its presence checks without any pick.
     */
    private void setCurrentDateDefault() {
        SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy");
        String currentDate = displayFormat.format(new Date());
        fromDate.setText(currentDate);
        isFromDateSelected = true;
        toDate.setText(currentDate);
        isToDateSelected = true;
        selectedToDate = new SimpleDateFormat("MM-dd-yyyy").format(new Date());
        selectedFromDate = new SimpleDateFormat("MM-dd-yyyy").format(new Date());

        try {
            selected_to_date = format.parse(selectedToDate);
            selected_from_date = format.parse(selectedFromDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs before onCreateView, so the header listener is ready when contentViewDeclaration calls
     * it; a host that does not implement OnHeaderUpdateListener fails here with a
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mHeaderListner = (OnHeaderUpdateListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement HeaderInterface");
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * Both date labels open a picker starting at the creation-time date and capped at the current
     * moment, so no future day can be picked; the submit icon only validates, and the request
     * starts from checkValidation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_from_date:

                DatePickerDialog from_date = new DatePickerDialog(getActivity(), datePickerFromDate, year, month, day);
                calendar.set(year, month, day);
                // The cap is taken when the dialog is built, so it is the current instant at the
                // time of the tap.
                from_date.getDatePicker().setMaxDate(System.currentTimeMillis());

                from_date.show();

                break;

            case R.id.tv_to_date:

                DatePickerDialog to_date = new DatePickerDialog(getActivity(), datePickerToDate, year, month, day);
                calendar.set(year, month, day);
                to_date.getDatePicker().setMaxDate(System.currentTimeMillis());

                to_date.show();

                break;

            case R.id.img_submit:
                checkValidation();

                break;

        }
    }

    int spinnerSelectedCount = 0;


    // User defined class to store string along with the tag
    private class StringWithTag {
        /**
         * Text the spinner shows, because toString returns it; for bookings this is the six
         * characters cut from ReceiptNo.
         */
        public String string;
        /**
         * Truck number paired with the shown text; the spinner listener casts it back to String.
         */
        public Object tag;

        public StringWithTag(String string, Object tag) {
            this.string = string;
            this.tag = tag;
        }

        @Override
        public String toString() {
            return string;
        }
    }

    /**
     * Scans keys in the map's iteration order and returns the first whose value equals the given
     * one, or null when none match. A null value stored in the map raises NullPointerException on
     * the equals call.
     */
    public static Object getKeyFromValue(Map hm, Object value){
        for(Object o:hm.keySet()){
            if(hm.get(o).equals(value)) {
                return o;
            }
        }
        return null;
    }


    /**
     * DatePicker months count from zero, so the month is raised by one before padding. For example
     * day 5 and month index 2 give "05" and "03", so the request value becomes year-03-05 and the
     * label 05/03/year.
     */
    final DatePickerDialog.OnDateSetListener datePickerFromDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            month = month + 1;
            String date_ = (day < 10 ? "0" + day : "" + day), month_ = (month < 10 ? "0" + month : "" + month);
            selectedFromDate = year + "-" + month_ + "-" + date_;
            fromDate.setText(date_ + "/" + month_ + "/" + year);
            isFromDateSelected = true;
            try {
                // A failed parse leaves the previous Date in place while the string and label
                // already show the new pick.
                selected_from_date = format.parse(selectedFromDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same steps as datePickerFromDate, writing the to-date string, label, flag and Date.
     */
    final DatePickerDialog.OnDateSetListener datePickerToDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            month = month + 1;
            String date_ = (day < 10 ? "0" + day : "" + day), month_ = (month < 10 ? "0" + month : "" + month);
            selectedToDate = year + "-" + month_ + "-" + date_;
            toDate.setText(date_ + "/" + month_ + "/" + year);
            isToDateSelected = true;
            try {
                selected_to_date = format.parse(selectedToDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Checks run in order: both dates present, from not after to, then the range limit. Equal
     * dates skip the range check and go straight to the request.
     */
    private void checkValidation() {
        if (!isToDateSelected && !isFromDateSelected)
            supportFunction.showAlert(getString(R.string.text_select_date), getString(R.string.text_alert));
        else if (isToDateSelected && !isFromDateSelected) {
            supportFunction.showAlert(getString(R.string.text_select_from_date), getString(R.string.text_alert));
        } else if (!isToDateSelected && isFromDateSelected) {
            supportFunction.showAlert(getString(R.string.text_select_to_date), getString(R.string.text_alert));
        } else if (selected_from_date.after(selected_to_date)) {
            supportFunction.showAlert(getString(R.string.text_from_date_greater_than_to_date), getString(R.string.text_alert));
        } else if (selected_from_date.equals(selected_to_date)) {
            callServiceBookingNumbers();
        } else {
            // Moves a copy of the to-date back seven days to get the earliest allowed start. With
            // a to-date on the 10th the limit is the 3rd: a from-date on the 3rd passes, one on
            // the 2nd raises the range alert.
            Calendar cal = Calendar.getInstance();
            cal.setTime(selected_to_date);
            cal.add(Calendar.DAY_OF_YEAR, -7);   // subtract 7 days to selected to_date
            Date myStartDate = cal.getTime();
            if (selected_from_date.before(myStartDate)) {
                supportFunction.showAlert(getString(R.string.text_date_rate_exceed_7_days), getString(R.string.text_alert));
            } else {
                callServiceBookingNumbers();
            }
        }
    }

    /**
     * Builds the booking query from the product, source, location and SAP code saved in shared
     * preferences plus the two date strings. A JSONException leaves data with only the keys put
     * before it.
     */
    private void callServiceBookingNumbers() {
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("ProductID", sharedpreference.getValue_string(StaticVariables.SELECTED_PRODUCT_ID));
            data.put("SourceID", sharedpreference.getValue_string(StaticVariables.SELECTED_SOURCE_ID));
            data.put("LocationID", sharedpreference.getValue_string(StaticVariables.SELECTED_LOCATION_ID));
            data.put("SAPCode", sharedpreference.getValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE));
            data.put("FromDate", selectedFromDate);
            data.put("ToDate", selectedToDate);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Emptied before the task starts so the spinner, once rebound, holds only bookings from
        // this reply.
        bookingNo.clear();
                new getBookingNo(data).execute();

    }

    /**
     * Fetches booking numbers for the chosen range. status_flag codes: 1 no active network, 2
     * server status "001", 4 reply not valid JSON or missing keys, 5 other server status with its
     * message, 6 NullPointerException during the call. It is 3 when a network exists but is not
     * connected; then no request is made and the connection error is shown.
     */
    private class getBookingNo extends AsyncTask<String, Void, String> {

        /**
         * Request body built by callServiceBookingNumbers; serialized once in doInBackground.
         */
        JSONObject data;
        ProgressDialog pd;
        JSONObject jsonObject;
        int status_flag, status;
        String message, reply;


        public getBookingNo(JSONObject data) {
            this.data = data;
        }

        @Override
        public void onPreExecute() {
            // The dialog cannot be dismissed by touching outside it, so input is held until
            // onPostExecute closes it.
            pd = new ProgressDialog(mActivity);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage(getString(R.string.text_wait_dialog));
            pd.show();
        }

        /**
         * Runs off the UI thread. The reply string is returned even when parsing fails, so
         * onPostExecute parses it again; reply stays null when no request is made.
         */
        @Override
        protected String doInBackground(String... params) {
            boolean isNetAvailable = false;
            ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo can return null with no active network; the
            // NullPointerException on the next line is what sets flag 1.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            try {
                isNetAvailable = networkInfo.isConnectedOrConnecting();
                if (!isNetAvailable) {
                    status_flag = 3;
                }
            } catch (NullPointerException e) {
                status_flag = 1;
            }
            if (isNetAvailable) {
                try {
                    // The JSON text goes under "parameter" and the endpoint address under the
                    // "LINK" header map, both passed to PostData.post.
                    HashMap<String, String> params1 = new HashMap<>();
                    params1.put("parameter", data.toString());
                    HashMap<String, String> header = new HashMap<>();
                    header.put("LINK", ServerLinks.BASE_URL + ServerLinks.VEHICLE_TRACKING_SYSTEM);
                    PostData post = new PostData();
                    reply = post.post(params1, header);
                    System.out.println("*** Booking/Tracking no" + reply);
                    JSONObject json = new JSONObject(reply);
                    jsonObject = json.getJSONObject("ELVATIXGetTruckBookingNoResult");
                    // Status "001" marks success and keeps flag 2; any other code stores the
                    // server's message for the flag 5 alert.
                    if (jsonObject.getString(StaticVariables.SERVER_STATUS_CODE).equals("001")) {
                        status_flag = 2;
                    } else {
                        status_flag = 5;
                        message = jsonObject.getString(StaticVariables.SERVER_MESSAGE);
                    }
                } catch (JSONException e) {
                    status_flag = 4;
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    status_flag = 6;
                    e.printStackTrace();
                }
            }
            return reply;
        }

        @Override
        public void onPostExecute(String reply) {
            if (!isAdded()) {
                // The screen was left or rebuilt while the request ran: the reply is dropped. The dialog
                // is closed while its activity lives; one whose activity was destroyed is gone with it.
                if (!mActivity.isDestroyed()) {
                    pd.dismiss();
                }
                return;
            }
            pd.dismiss();

            // no reply when offline; the alert below reports it
            if (reply != null) {
                try {
                    JSONObject json = new JSONObject(reply);
                    jsonObject = json.getJSONObject("ELVATIXGetTruckBookingNoResult");
                    System.out.println("Msg is" + jsonObject.getString(StaticVariables.SERVER_MESSAGE));

                    JSONArray jsonArray2 = jsonObject.getJSONArray("TruckBookingNoList");

                    // Each list entry holds a truck number and a receipt number; the spinner label
                    // is characters 12 to 17 of the receipt number, so that value needs at least
                    // 18 characters or substring throws StringIndexOutOfBoundsException, which the
                    // JSONException handler does not catch.
                    for (int i = 0; i < jsonArray2.length(); i++) {

                            JSONObject object1 = jsonArray2.getJSONObject(i);
                            String number = object1.getString("BookingTruckNo");
                            ReceiptNo = object1.getString("ReceiptNo");
                            String BookingNo = ReceiptNo.substring(12, 18);
                            // A new single-pair map per entry, so the inner loop adds exactly one
                            // spinner item for each entry; equal six-character keys from different
                            // entries both appear.
                            hashMap = (new HashMap<String, String>());

                            hashMap.put(BookingNo, number);

                        for (Map.Entry<String, String> entry: hashMap.entrySet()) {

                            String key = entry.getKey();
                            String value = entry.getValue();

                            bookingNo.add(new StringWithTag(key, value));
                        }

                    }

                    // A new adapter on every reply replaces the old item list view; the listener
                    // is also replaced, so only the latest one runs.
                    spinner.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, bookingNo));
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            spinnerSelectedCount++;
                            // The shown six-character text is both the booking label and the
                            // ReceiptNo sent for details, so the details service receives the cut
                            // value, not the full receipt number.
                            String s = spinner.getSelectedItem().toString();
                            Booking_No.setText(s);

                            // Reads the truck number back from the tag of the item at the selected
                            // position.
                            String str = (String)((StringWithTag) parent.getItemAtPosition(position)).tag;
                            truckNo.setText(str);

                            JSONObject data = null;
                            try {
                                data = new JSONObject();
                                data.put("SAPCode", sharedpreference.getValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE));
                               data.put("ReceiptNo", s);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Cleared before each details request so stamps from the previous
                            // booking do not add to the count.
                            trackingTime.clear();
                            new getVTSDetails(data).execute();

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Alerts follow the flag set in doInBackground. Flag 2 shows nothing.
            if (status_flag == 1) {
                supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));
            } else if (status_flag == 2) {
                // Flag 2 passes the result object on; setValueSharedPreference only looks up a key
                // in it.
                setValueSharedPreference(jsonObject);
            } else if (status_flag == 3) {
                supportFunction.showAlert(getString(R.string.text_connection_error), getString(R.string.text_alert));
            } else if (status_flag == 4) {
                supportFunction.showAlert(getString(R.string.text_server_error), getString(R.string.text_alert));
            } else if (status_flag == 5) {
                supportFunction.showAlert(message, getString(R.string.text_alert));
            } else if (status_flag == 6) {
                supportFunction.showAlert(getString(R.string.text_no_data_received), getString(R.string.text_alert));
            }
        }
    }

    /**
     * Same flow and status flags as getBookingNo, against the VTS details endpoint, with the
     * result read from the ELVATIXGetVtsDetailsResult object.
     */
    private class getVTSDetails extends AsyncTask<String, Void, String> {

        JSONObject data;
        ProgressDialog pd;
        JSONObject jsonObject;
        int status_flag, status;
        String message, reply;


        public getVTSDetails(JSONObject data) {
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
        protected String doInBackground(String... params) {
            boolean isNetAvailable = false;
            ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            try {
                isNetAvailable = networkInfo.isConnectedOrConnecting();
                if (!isNetAvailable) {
                    status_flag = 3;
                }
            } catch (NullPointerException e) {
                status_flag = 1;
            }
            if (isNetAvailable) {
                try {
                    HashMap<String, String> params1 = new HashMap<>();
                    params1.put("parameter", data.toString());
                    HashMap<String, String> header = new HashMap<>();
                    // Differs from the booking request only in the endpoint path appended to the
                    // base address.
                    header.put("LINK", ServerLinks.BASE_URL + ServerLinks.VEHICLE_TRACKING_SYSTEM_VTS_DETAILS);
                    PostData post = new PostData();
                    reply = post.post(params1, header);
                    System.out.println("*** VTS details ***" + reply);
                    JSONObject json = new JSONObject(reply);
                    jsonObject = json.getJSONObject("ELVATIXGetVtsDetailsResult");
                    if (jsonObject.getString(StaticVariables.SERVER_STATUS_CODE).equals("001")) {
                        status_flag = 2;
                    } else {
                        status_flag = 5;
                        message = jsonObject.getString(StaticVariables.SERVER_MESSAGE);

                    }
                } catch (JSONException e) {
                    status_flag = 4;
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    status_flag = 6;
                    e.printStackTrace();
                }
            }
            return reply;
        }

        @Override
        public void onPostExecute(String reply) {
            if (!isAdded()) {
                // The screen was left or rebuilt while the request ran: the reply is dropped. The dialog
                // is closed while its activity lives; one whose activity was destroyed is gone with it.
                if (!mActivity.isDestroyed()) {
                    pd.dismiss();
                }
                return;
            }
            pd.dismiss();

            // no reply when offline; the alert below reports it
            if (reply != null) {
                try {
                    JSONObject json = new JSONObject(reply);
                    jsonObject = json.getJSONObject("ELVATIXGetVtsDetailsResult");
                    System.out.println("Msg is" + jsonObject.getString(StaticVariables.SERVER_MESSAGE));

                        JSONArray jsonArray2 = jsonObject.getJSONArray("VtsDetailsList");

                        // Labels are overwritten per entry, so with several entries the last one
                        // is shown, while trackingTime gains six stamps per entry.
                        for (int i = 0; i < jsonArray2.length(); i++) {


                            JSONObject object1 = jsonArray2.getJSONObject(i);
                            String B_TPEntryTime1 = object1.getString("B_TPEntryTime");
                            String C_TPExitTime1 = object1.getString("C_TPExitTime");
                            String D_PlantEntryTime1 = object1.getString("D_PlantEntryTime");
                            String E_EntryTime1 = object1.getString("E_EntryTime");
                            String F_ExitTime1 = object1.getString("F_ExitTime");
                            String G_PlantExitTime1 = object1.getString("G_PlantExitTime");
                            String H_InvoicePreparedTime1 = object1.getString("H_InvoicePreparedTime");
                            String J_InvoiceQty1 = object1.getString("J_InvoiceQty");
                            String I_InvoiceNo1 = object1.getString("I_InvoiceNo");

                            // Invoice time, number and quantity are shown as received, without
                            // trimming.
                            invoiceTime.setText(H_InvoicePreparedTime1);
                            Invoice_no.setText(I_InvoiceNo1);
                            Invoice_quantity.setText(J_InvoiceQty1);

                            // The six stage stamps are added in stage order: transport park entry
                            // and exit, plant entry, loading point entry and exit, plant exit.
                            trackingTime.add(B_TPEntryTime1);
                            trackingTime.add(C_TPExitTime1);
                            trackingTime.add(D_PlantEntryTime1);
                            trackingTime.add(E_EntryTime1);
                            trackingTime.add(F_ExitTime1);
                            trackingTime.add(G_PlantExitTime1);

                            // The first eight characters of a stamp are shown as the date and
                            // everything from index 9 on as the time, so a non-blank stamp must
                            // have at least nine characters; a blank entry time leaves the date
                            // empty.
                            String date = B_TPEntryTime1.equals("") ? "" : B_TPEntryTime1.substring(0, 8);
                            dateOfBooking.setText(date);

                            if (!B_TPEntryTime1.equals("")){
                                // Each stage label gets the time part of its stamp, or is blanked
                                // when the stamp is empty, so labels from an earlier booking do
                                // not linger.
                                TP_entry_time.setText(B_TPEntryTime1.substring(9));

                            }else{
                                TP_entry_time.setText("");
                            }

                            if (!C_TPExitTime1.equals(""))
                                TP_exit_time.setText(C_TPExitTime1.substring(9));
                            else{
                                TP_exit_time.setText("");
                            }

                            if (!D_PlantEntryTime1.equals(""))
                                Plant_entry_time.setText(D_PlantEntryTime1.substring(9));
                            else{
                                Plant_entry_time.setText("");
                            }

                            if (!G_PlantExitTime1.equals(""))
                                Plant_exit_time.setText(G_PlantExitTime1.substring(9));
                            else{
                                Plant_exit_time.setText("");
                            }

                            if (!E_EntryTime1.equals(""))
                                Loading_point_entry_time.setText(E_EntryTime1.substring(9));
                            else{
                                Loading_point_entry_time.setText("");
                            }

                            if (!F_ExitTime1.equals(""))
                                Loading_point_exit_time.setText(F_ExitTime1.substring(9));
                            else{
                                Loading_point_exit_time.setText("");
                            }


                        }
                    // remove(Object) drops one blank per call and returns false once none is left,
                    // so the loop strips every empty stamp.
                    while(trackingTime.remove("")){
                        System.out.println("*** List after remove blank ***" + trackingTime);
                    }
                   System.out.println("*** Size of List***" + trackingTime.size());

                    // Only the count of non-blank stamps decides the status, not which stamps are
                    // filled. With transport park entry and exit and plant entry filled the count
                    // is 3, giving the in-plant text; a count of 0 or above 6 leaves the previous
                    // status unchanged.
                    if(trackingTime.size() == 6){
                        vehicle_status.setText("Truck out of TSL Plant");
                    }else if(trackingTime.size() == 5){
                        vehicle_status.setText("Truck out of Loading Point.");
                    }else if(trackingTime.size() == 4){
                        vehicle_status.setText("Truck in Loading Point.");
                    }else if(trackingTime.size() == 3){
                        vehicle_status.setText("Truck in Plant.");
                    }else  if(trackingTime.size() == 2){
                        vehicle_status.setText("Truck out of Transport Park.");
                    }else  if(trackingTime.size() == 1){
                        vehicle_status.setText("Truck in Transport Park.");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Alerts follow the same flag mapping as in getBookingNo.
            if (status_flag == 1) {
                supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));
            } else if (status_flag == 2) {
                setValueSharedPreference(jsonObject);
            } else if (status_flag == 3) {
                supportFunction.showAlert(getString(R.string.text_connection_error), getString(R.string.text_alert));
            } else if (status_flag == 4) {
                supportFunction.showAlert(getString(R.string.text_server_error), getString(R.string.text_alert));
            } else if (status_flag == 5) {
                supportFunction.showAlert(message, getString(R.string.text_alert));
            } else if (status_flag == 6) {
                supportFunction.showAlert(getString(R.string.text_no_data_received), getString(R.string.text_alert));
            }
        }
    }

    /**
     * Looks up the "Paymenthistory" array in the given result; a missing key raises JSONException,
     * which is caught and printed, so callers see no failure.
     */
    public void setValueSharedPreference(JSONObject jsonObject) {
        try {
            JSONArray Paymenthistory = jsonObject.getJSONArray("Paymenthistory");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Clears both labels and the selection flags so the next submit asks for dates again; the
     * stored date strings and Date values stay but are not checked while the flags are false.
     */
    @Override
    public void onRefresh() {
        fromDate.setText("");
        toDate.setText("");
        isToDateSelected = false;
        isFromDateSelected = false;
    }


    /**
     * Swaps the container's content for a new DashboardFragment with slide animations. The
     * transaction is not added to the back stack, so this fragment is not restored by pressing
     * back again.
     */
    @Override
    public void doBack() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0);

        fragmentTransaction.replace(R.id.ll_container_main, new DashboardFragment(), StaticVariables.DashboardFragment);
        fragmentTransaction.commit();
    }
}
