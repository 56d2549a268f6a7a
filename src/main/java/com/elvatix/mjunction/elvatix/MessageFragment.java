/*
 * Shows the customer's message history for a date range in a list. On creation it wires header,
 * back and refresh callbacks into the hosting MainActivity, sets both dates to today and loads
 * that day at once. Each picked date is kept twice: as a yyyy-MM-dd string sent to the server and
 * as a parsed Date used to check order. A flag also records that it was picked, and picking a from
 * date clears the to date. Submit checks those flags and dates, then MessageHistoryAsync posts the
 * range off the main thread and showList fills the RecyclerView from the reply.
 */
package com.elvatix.mjunction.elvatix;

import adapter.MessageApapter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import model.MessageData;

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
 * Handles clicks on the two date fields and submit, supplies the back handling MainActivity calls,
 * and offers the refresh hook that clears the form.
 */
public class MessageFragment extends Fragment implements View.OnClickListener, OnBackPressedListener, FragmentRefreshListener {

    View view;
    Activity mActivity;
    SupportFunction supportFunction;
    SharedPreferenceClass sharedpreference;
    ArrayList<MessageData> listData;
    MessageApapter adapter;

    RecyclerView rvMessage;
    LinearLayoutManager mLayoutManager;
    TextView noData, fromDate, toDate;
    /**
     * The picked dates in yyyy-MM-dd, the form sent as FromDate and ToDate. They are empty after a
     * refresh, and the to date is also emptied after a new from date.
     */
    String selectedFromDate, selectedToDate;
    OnHeaderUpdateListener mHeaderListner;

    Calendar calendar;
    int year, month, day;

    /**
     * Parsed copies of the two strings, used only for the from-not-after-to check. The to copy is
     * not cleared along with its string, so isToDateSelected is what keeps an old value out of the
     * comparison.
     */
    Date selected_from_date, selected_to_date;
    int flag = 0;
    /**
     * Mark whether each date holds a current pick; checkValidation reads these flags, not the
     * field texts.
     */
    boolean isToDateSelected = false, isFromDateSelected = false;
    /**
     * Shared parser that turns the yyyy-MM-dd strings into the Date fields.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    private int lastExpandedPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_message, container, false);
        contentViewDeclaration(view);
        // Hides a view held in a static field of MainActivity while this screen is shown.
        MainActivity.message.setVisibility(View.GONE);
        return view;
    }

    public void contentViewDeclaration(View view) {
        // Runs from onCreateView, after onAttach, because it calls mHeaderListner, which onAttach
        // sets. It casts the host to MainActivity to register back and refresh handling, so
        // MainActivity must be the host.
        mActivity = getActivity();
        supportFunction = new SupportFunction(mActivity);
        sharedpreference = new SharedPreferenceClass(mActivity);
        ((MainActivity) mActivity).setOnBackPressedListener(MessageFragment.this);
        mHeaderListner.doUpdateHeader(getString(R.string.text_message_center), true, true, true, true);
        ((MainActivity) mActivity).setFragmentRefreshListener(this);

        rvMessage = (RecyclerView) view.findViewById(R.id.rv_message);
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvMessage.setLayoutManager(mLayoutManager);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        noData = (TextView) view.findViewById(R.id.tv_no_data);
        toDate = (TextView) view.findViewById(R.id.tv_to_date);
        toDate.setOnClickListener(this);
        fromDate = (TextView) view.findViewById(R.id.tv_from_date);
        fromDate.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_submit)).setOnClickListener(this);

        // Today's parts seed the initial position of both date pickers.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // beforeDate(0) is today, so both fields start on the same day, each shown as dd/MM/yyyy
        // while the yyyy-MM-dd form is kept for the request.
        fromDate.setText(formatDate(beforeDate(0), "yyyy-MM-dd", "dd/MM/yyyy"));
        toDate.setText(formatDate(getCurrentDate(), "yyyy-MM-dd", "dd/MM/yyyy"));
        isToDateSelected = true;
        isFromDateSelected = true;

        selectedToDate = getCurrentDate();
        selectedFromDate = beforeDate(0);
        // Parses the same strings into Dates so that a submit without any pick can still be
        // compared; a parse failure leaves them null.
        try {
            selected_from_date = format.parse(selectedFromDate);
            selected_to_date = format.parse(selectedToDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Loads today's messages at once, without waiting for submit.
        callMessageHistory(beforeDate(0), getCurrentDate());
    }

    /**
     * Reparses a date string from one SimpleDateFormat pattern and prints it in another;
     * yyyy-MM-dd to dd/MM/yyyy, for instance, reverses the field order and swaps dashes for
     * slashes. Returns null when the input does not match the source pattern.
     */
    public String formatDate(String givenDateString, String dateFormatFrom, String dateFormatTo) {

        String finalystring = null;
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormatTo);
        Date date = null;
        try {
            date = new SimpleDateFormat(dateFormatFrom).parse(givenDateString);
            finalystring = sdf.format(date);
            return finalystring;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

    }

    @Override
    public void onClick(View v) {
        // Both pickers cap at the current time; the to-date picker also cannot go earlier than the
        // from date.
        switch (v.getId()) {
            case R.id.tv_to_date:
                // A to date can be picked only after a from date, whose displayed dd/MM/yyyy text
                // becomes the picker's minimum through getTimestamp.
                if (!fromDate.getText().toString().trim().isEmpty()) {
                    DatePickerDialog _date = new DatePickerDialog(getActivity(), datePickerToDate, year,
                            month, day);
                    calendar.set(year, month, day);
                    _date.getDatePicker().setMaxDate(System.currentTimeMillis());
                    _date.getDatePicker().setMinDate(getTimestamp(fromDate.getText().toString().trim()));
                    _date.show();
                } else {
                    supportFunction.showAlert(getString(R.string.text_select_date_from_date), getString(R.string.text_alert));
                }
                break;
            case R.id.tv_from_date:
                DatePickerDialog _date = new DatePickerDialog(getActivity(), datePickerFromDate, year,
                        month, day);
                calendar.set(year, month, day);
                _date.getDatePicker().setMaxDate(System.currentTimeMillis());
                _date.show();
                break;
            case R.id.tv_submit:
                // Submit validates the picked range before any request is made.
                checkValidation();
                break;
        }
    }

    /**
     * Turns a displayed dd/MM/yyyy date into epoch milliseconds at the start of that day in the
     * default time zone, the unit DatePicker.setMinDate takes.
     */
    private long getTimestamp(String str_date) {
        DateFormat formatter;
        Date date = null;
        formatter = new SimpleDateFormat("dd/MM/yyyy");
        try {
            date = formatter.parse(str_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        System.out.println("Date is " + date.getTime());
        return date.getTime();
    }

    /**
     * Returns true when endDate is the same day as startDate or later, both in yyyy-MM-dd; any
     * parse failure gives false instead of an exception.
     */
    public static boolean isDateAfter(String startDate, String endDate) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date d1 = sdf.parse(endDate);
            Date d2 = sdf.parse(startDate);

            if (d1.after(d2) || d1.equals(d2)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Stores a picked from date and resets the to date, so no to date earlier than the new minimum
     * can remain.
     */
    final DatePickerDialog.OnDateSetListener datePickerFromDate = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String d, m;

            // DatePicker months are zero-based, hence the +1. Day and month are zero-padded to two
            // digits, so day 7 with month index 2 gives "07" and "03", keeping both formats fixed
            // width.
            d = (dayOfMonth < 10) ? "0" + dayOfMonth : dayOfMonth + "";
            m = ((monthOfYear + 1) < 10) ? "0" + (monthOfYear + 1) : (monthOfYear + 1) + "";

            selectedFromDate = year + "-" + (m) + "-" + d;
            fromDate.setText(d + "/" + m + "/" + year);
            isFromDateSelected = true;
            // A new from date clears the to date, so it has to be picked again
            selectedToDate = "";
            toDate.setText("");
            isToDateSelected = false;
            try {
                selected_from_date = format.parse(selectedFromDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Stores a picked to date; its picker's minimum already keeps it on or after the from date.
     */
    final DatePickerDialog.OnDateSetListener datePickerToDate = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String d, m;

            d = (dayOfMonth < 10) ? "0" + (dayOfMonth) : dayOfMonth + "";
            m = ((monthOfYear + 1) < 10) ? "0" + (monthOfYear + 1) : (monthOfYear + 1) + "";

            selectedToDate = year + "-" + (m) + "-" + (d);
            toDate.setText(d + "/" + (m) + "/" + year);
            isToDateSelected = true;
            try {
                selected_to_date = format.parse(selectedToDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    };


    @Override
    public void onAttach(Activity activity) {
        // Caches the host as OnHeaderUpdateListener before onCreateView runs. A host without that
        // interface fails here with a ClassCastException carrying the host's text.
        super.onAttach(activity);
        try {
            mHeaderListner = (OnHeaderUpdateListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement HeaderInterface");
        }
    }

    @Override
    public void onRefresh() {
        isToDateSelected = false;
        isFromDateSelected = false;

        selectedFromDate = "";
        selectedToDate = "";
        fromDate.setText("");
        toDate.setText("");
        rvMessage.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
    }

    @Override
    public void doBack() {
        if (sharedpreference.getValue_string(StaticVariables.CATEGORY_ID).equals("1")) {
            getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0).replace(R.id.ll_container_main, new InstitutionalDashBoardFragment(), StaticVariables.InstitutionalDashBoardFragment).commit();
        } else {
            getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0).replace(R.id.ll_container_main, new DashboardFragment(), StaticVariables.DashboardFragment).commit();
        }
    }

    /**
     * Today's date as yyyy-MM-dd in the device's default locale and time zone.
     */
    private String getCurrentDate() {
        Date currentTime = Calendar.getInstance().getTime();
        System.out.println("Current time => " + currentTime);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String dateCurrent = formatter.format(currentTime);
        return dateCurrent;
    }

    /**
     * Today minus the given number of days, as yyyy-MM-dd. Calendar.add rolls across months and
     * years, so 1 on the first of a month gives the last day of the month before, and 0 gives
     * today.
     */
    private String beforeDate(int days) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Calendar calendar = Calendar.getInstance();
        String strDate = sdf.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        String strDateBefore = sdf.format(calendar.getTime());
        return strDateBefore;
    }

    /**
     * Clears the previous result first, then checks in order: no dates, only a to date, only a
     * from date, then from after to. Only when all pass does it send a request. Date.after is
     * strict, so equal from and to dates pass and query a single day.
     */
    public void checkValidation() {

        rvMessage.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);

        if (!isToDateSelected && !isFromDateSelected) {

            supportFunction.showAlert(getString(R.string.text_select_date), getString(R.string.text_alert));
        } else if (isToDateSelected && !isFromDateSelected) {

            supportFunction.showAlert(getString(R.string.text_select_from_date), getString(R.string.text_alert));
        } else if (!isToDateSelected && isFromDateSelected) {

            supportFunction.showAlert(getString(R.string.text_select_to_date), getString(R.string.text_alert));
        } else if (selected_from_date.after(selected_to_date)) {

            supportFunction.showAlert(getString(R.string.text_from_date_greater_than_to_date), getString(R.string.text_alert));
        } else {
            callMessageHistory(selectedFromDate, selectedToDate);
        }
    }

    /**
     * Builds the request body from the stored customer code and the two yyyy-MM-dd dates, then
     * starts the task. Each call needs a new task, since an AsyncTask can run only once.
     */
    private void callMessageHistory(String selectedFromDate, String selectedToDate) {

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("Customer_Id", sharedpreference.getValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE));
            jsonObject.put("FromDate", selectedFromDate);
            jsonObject.put("ToDate", selectedToDate);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        new MessageHistoryAsync(jsonObject).execute();

    }


    /**
     * Meaning of status_flag in onPostExecute: 1 is no active network, 2 shows the list, 3 is a
     * network that is not connected, 4 is an unparseable reply, 5 shows the server's message, and 6
     * is any other failure.
     */
    private class MessageHistoryAsync extends AsyncTask<String, Void, Void> {
        /**
         * Raw response text from the server.
         */
        String reply;

        /**
         * The result object inside the reply, handed to showList on success.
         */
        JSONObject jsonObject;
        /**
         * Server text shown to the user when the status code is not 001.
         */
        String message;

        ProgressDialog pd;
        int status;
        /**
         * Outcome code written by doInBackground and read by onPostExecute; every path through
         * doInBackground sets it.
         */
        int status_flag;
        /**
         * Request body passed in by callMessageHistory.
         */
        JSONObject data;

        public MessageHistoryAsync(JSONObject jsonObject) {
            this.data = jsonObject;
        }

        @Override
        public void onPreExecute() {
            // Shown on the main thread before the request; a touch outside does not close it, so
            // it stays up until onPostExecute.
            pd = new ProgressDialog(mActivity);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage(getString(R.string.text_wait_dialog));
            pd.show();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            // A null active network throws on isConnectedOrConnecting and is caught as status 1. A
            // network that is present but not connecting gives 3, and only a connected one sends
            // the request.
            ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            boolean isConnected = false;
            try {
                isConnected = activeNetwork.isConnectedOrConnecting();
                if (!isConnected) {
                    status_flag = 3;
                }
            } catch (NullPointerException e) {
                status_flag = 1;
                isConnected = false;
            }
            if (isConnected) {
                try {
                    // The JSON body goes as a single "parameter" field, and the target address
                    // goes under the "LINK" key.
                    HashMap<String, String> nameValuePair = new HashMap<String, String>();
                    nameValuePair.put("parameter", data.toString());
                    HashMap<String, String> url = new HashMap<String, String>();
                    url.put("LINK", ServerLinks.BASE_URL + ServerLinks.MESSAGE_HISTORY_LIST);
                    reply = new PostData().post(nameValuePair, url);

                    System.out.println("*** Message history Async reply is" + reply);

                    JSONObject json = new JSONObject(reply);
                    jsonObject = json.getJSONObject(StaticVariables.JSON_ELVATIXAppShownotificationResult);
                    System.out.println("Msg is" + jsonObject.getString(StaticVariables.SERVER_MESSAGE_DONE));
                    // A status code of "001" means success; any other code carries a message for
                    // the user.
                    if (jsonObject.getString(StaticVariables.SERVER_STATUS_CODE).equals("001")) {
                        status_flag = 2;
                    } else {
                        message = jsonObject.getString(StaticVariables.SERVER_MESSAGE_DONE);
                        status_flag = 5;
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON or lacks an expected key gives 4; any other
                    // exception gives 6.
                    status_flag = 4;
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    status_flag = 6;
                    e.printStackTrace();
                } catch (Exception e) {
                    status_flag = 6;
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            if (!isAdded()) {
                // The screen was left or rebuilt while the request ran: the reply is dropped. The dialog
                // is closed while its activity lives; one whose activity was destroyed is gone with it.
                if (!mActivity.isDestroyed()) {
                    pd.dismiss();
                }
                return;
            }
            // From here on the fragment is attached, so getString and the views can be used.
            pd.dismiss();
            if (status_flag == 1) {
                supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));
            } else if (status_flag == 2) {
                showList(jsonObject);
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
     * Builds a new list and adapter on every load instead of updating the old ones. Gson maps each
     * array element to MessageData from its own JSON text, and the adapter is notified once after
     * all elements are added.
     */
    public void showList(JSONObject jsonObject) {
        try {
            listData = new ArrayList<>();
            Gson gson = new GsonBuilder().create();
            JSONArray jsonArray = jsonObject.getJSONArray("notificationList");
            adapter = new MessageApapter(listData);
            rvMessage.setAdapter(adapter);

            // An empty notificationList hides the list and shows the no-data text. A missing key
            // throws and shows the server-error alert.
            if (jsonArray.length() > 0) {
                rvMessage.setVisibility(View.VISIBLE);
                noData.setVisibility(View.GONE);
                for (int i = 0; i < jsonArray.length(); i++) {
                    MessageData obj = gson.fromJson(jsonArray.get(i).toString(), MessageData.class);
                    listData.add(obj);
                }
                adapter.notifyDataSetChanged();
            } else {
                rvMessage.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            supportFunction.showAlert(getString(R.string.text_server_error), getString(R.string.text_alert));
        }
    }
}
