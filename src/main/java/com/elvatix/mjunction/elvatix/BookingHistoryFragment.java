/*
 * Shows a screen where the user picks a from date and a to date, checks the range, and posts it to
 * the booking-history service along with customer, product, source and location IDs read from
 * preferences. The reply is shown as an expandable list grouped by booking date. The date
 * listeners fill a yyyy-MM-dd string, which is sent to the server, and a parsed Date, which is
 * used for the checks. checkValidation decides whether to call, BookingHistoryAsync makes the call
 * off the UI thread, and setValueSharedPreference turns the reply into the parallel parent and
 * child lists that ExpandableListViewAdapter reads. Each booking row can open a dialog that posts
 * a new pin through updatePinNo, and a successful update reloads the history with the same dates.
 */
package com.elvatix.mjunction.elvatix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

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
 * The host activity must be a MainActivity, because it is cast to one to register this fragment
 * for back presses and refreshes. It must also implement OnHeaderUpdateListener, which onAttach
 * enforces.
 */
public class BookingHistoryFragment extends Fragment implements View.OnClickListener, OnBackPressedListener, FragmentRefreshListener {

    Activity mActivity;
    /**
     * Holds the pin dialog that is currently open, so the cancel button and inputvalidation can
     * dismiss it.
     */
    AlertDialog updatePinDialog;

    SharedPreferenceClass sharedpreference;
    SupportFunction supportFunction;
    /**
     * Set in onAttach, which runs before onCreateView, so it is already non-null when
     * contentViewDeclaration updates the header.
     */
    OnHeaderUpdateListener mHeaderListner;

    Calendar calendar;

    /**
     * Parsed forms of the picked dates. checkValidation compares them only once both selection
     * flags are true, so values left over from before a refresh are never compared until new picks
     * overwrite them.
     */
    Date selected_from_date, selected_to_date;

    TextView fromDate, toDate, noData;
    ExpandableListView expBookingHistory;
    EditText update_pin_num, update_confirm_pin_num;
    /**
     * year, month and day hold today's date, read once in contentViewDeclaration. Both pickers
     * therefore open on today rather than on the last picked day. month is zero-based, which is
     * what both Calendar and DatePickerDialog use.
     */
    int year, month, day, flag = 0;
    boolean isToDateSelected = false, isFromDateSelected = false;
    /**
     * The pattern matches the strings that the date listeners build, so parsing gives midnight of
     * the picked day in the default time zone.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    View view;

    /**
     * Sent as FromDate and ToDate in the request. They are empty until a date is picked, and again
     * after onRefresh.
     */
    String selectedToDate = "", selectedFromDate = "";
    /**
     * listParent and listChild are kept index-aligned: the children of group i sit at listChild
     * index i. setValueSharedPreference replaces both lists on each successful reply.
     */
    private ArrayList<ParentModel> listParent = null;
    private ArrayList<ChildModel> ListChildTemp = null;
    private ArrayList<ArrayList<ChildModel>> listChild = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.frag_booking_history, container, false);
        // Cached so the async tasks and dialogs can use the activity later.
        mActivity = getActivity();
        contentViewDeclaration(view);
        return view;
    }

    public void contentViewDeclaration(View view) {

        supportFunction = new SupportFunction(mActivity);
        sharedpreference = new SharedPreferenceClass(mActivity);

        ((MainActivity) mActivity).setOnBackPressedListener(this);
        // The header receives the screen title plus four true flags.
        mHeaderListner.doUpdateHeader(getString(R.string.text_booking_history), true, true, true, true);
        ((MainActivity) mActivity).setFragmentRefreshListener(this);

        expBookingHistory = (ExpandableListView) view.findViewById(R.id.exp_booking_history);

        //Android < 4.3
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The indicator bounds below are measured back from this pixel width of the display.
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // Both branches set the same bounds, 50 and 10 units in from the right edge. The API level
        // only decides which setter is called, because setIndicatorBoundsRelative exists only from
        // API 18 (JELLY_BEAN_MR2).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            expBookingHistory.setIndicatorBounds(width - SupportFunction.GetPixelFromDips(mActivity, 50), width - SupportFunction.GetPixelFromDips(mActivity, 10));
            //android >= 4.3
        } else {
            expBookingHistory.setIndicatorBoundsRelative(width - SupportFunction.GetPixelFromDips(mActivity, 50), width - SupportFunction.GetPixelFromDips(mActivity, 10));
        }

        // keep only one group expanded at a time
        expBookingHistory.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // lastExpandedPosition starts at -1, meaning no group is open. For example, if
                // group 0 is open and group 2 is expanded, group 0 is collapsed and 2 is recorded.
                // Re-expanding the same group collapses nothing.
                if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                    expBookingHistory.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });

        noData = (TextView) view.findViewById(R.id.tv_no_data);
        toDate = (TextView) view.findViewById(R.id.tv_to_date);
        toDate.setOnClickListener(this);

        fromDate = (TextView) view.findViewById(R.id.tv_from_date);
        fromDate.setOnClickListener(this);

        TextView submit = (TextView) view.findViewById(R.id.tv_submit);
        submit.setOnClickListener(this);

        // Today's date, used as the initial selection of both pickers.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_from_date:
                // Hides the old results while a date is being changed, so they are not shown
                // beside a range they no longer match.
                expBookingHistory.setVisibility(View.GONE);
                DatePickerDialog from_dialog = new DatePickerDialog(getActivity(), datePickerFromDate, year, month, day);
                calendar.set(year, month, day);
                // The cap is now minus 1000*60*60*24 = 86,400,000 ms (one day, which fits in an
                // int), so today and later days cannot be picked.
                from_dialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000 * 60 * 60 * 24);
                from_dialog.show();
                break;

            case R.id.tv_to_date:
                expBookingHistory.setVisibility(View.GONE);
                // Same as the from picker, but it reports to datePickerToDate.
                DatePickerDialog to_dialog = new DatePickerDialog(getActivity(), datePickerToDate, year, month, day);
                calendar.set(year, month, day);
                to_dialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000 * 60 * 60 * 24);
                to_dialog.show();
                break;

            case R.id.tv_submit:
                // Submit only validates here. The request is sent from checkValidation when the
                // range passes.
                checkValidation();
                break;
        }
    }


    final DatePickerDialog.OnDateSetListener datePickerFromDate = new DatePickerDialog.OnDateSetListener() {
        // Builds the zero-padded forms of the picked day. For example, day 5 of zero-based month 2
        // becomes "05" and "03", giving "<year>-03-05" for the server and "05/03/<year>" on
        // screen.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            String fromDate_act;
            if (dayOfMonth < 10) {
                fromDate_act = "0" + dayOfMonth;
            } else {
                fromDate_act = "" + dayOfMonth;
            }

            String month;
            // DatePicker months are zero-based, so one is added before padding.
            monthOfYear = monthOfYear + 1;
            if (monthOfYear < 10) {
                month = "0" + monthOfYear;
            } else {
                month = "" + monthOfYear;
            }
            // selectedFromDate is the server and parse form. The text view gets the day-first
            // display form.
            selectedFromDate = year + "-" + month + "-" + fromDate_act;
            fromDate.setText(fromDate_act + "/" + month + "/" + year);

            // The flag is set before parsing. checkValidation reads it together with the parsed
            // Date.
            isFromDateSelected = true;
            try {
                selected_from_date = format.parse(selectedFromDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };

    final DatePickerDialog.OnDateSetListener datePickerToDate = new DatePickerDialog.OnDateSetListener() {
        // Mirrors datePickerFromDate for the to side, filling selectedToDate, toDate,
        // isToDateSelected and selected_to_date.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            String date;
            if (dayOfMonth < 10) {
                date = "0" + dayOfMonth;
            } else {
                date = "" + dayOfMonth;
            }

            String month;
            monthOfYear = monthOfYear + 1;
            if (monthOfYear < 10) {
                month = "0" + monthOfYear;
            } else {
                month = "" + monthOfYear;
            }
            // The yyyy-MM-dd string matches the format field, so the parse below reads it back as
            // midnight of that day.
            selectedToDate = year + "-" + month + "-" + date;
            toDate.setText(date + "/" + month + "/" + year);

            isToDateSelected = true;
            try {
                selected_to_date = format.parse(selectedToDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns true when endDate falls on or after startDate, with both dates given as yyyy-MM-dd
     * strings.
     */
    public static boolean isDateAfter(String startDate, String endDate) {
        try {
            SimpleDateFormat myFormatString = new SimpleDateFormat("yyyy-MM-dd");
            Date date1 = myFormatString.parse(endDate);
            Date date2 = myFormatString.parse(startDate);

            // Equality counts as after, so the same day on both sides returns true.
            return date1.after(date2) || date1.equals(date2);

        } catch (Exception e) {
            // Any exception while parsing, such as a string that does not match the pattern, gives
            // false.
            return false;
        }
    }


    @Override
    public void onAttach(Activity activity) {
        // Runs before onCreateView, so the header listener is ready before contentViewDeclaration
        // uses it.
        super.onAttach(activity);
        try {
            mHeaderListner = (OnHeaderUpdateListener) activity;
        } catch (ClassCastException e) {
            // An activity that does not implement OnHeaderUpdateListener fails here with a clearer
            // message than a later cast error would give.
            throw new ClassCastException(activity.toString() + " must implement HeaderInterface");
        }
    }

    @Override
    public void doBack() {
        // Back replaces this screen with a new DashboardFragment under the dashboard tag, using
        // slide animations. addToBackStack is not called, so back does not return here.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0)
                .replace(R.id.ll_container_main, new DashboardFragment(), StaticVariables.DashboardFragment)
                .commit();
    }

    /**
     * Checks run in order: both dates picked, then from not after to, then the range length. Only
     * a range that passes every check reaches callServiceBookingHistory.
     */
    public void checkValidation() {
        // Old results and the no-data text are hidden before any alert, so an alert never appears
        // next to stale data.
        expBookingHistory.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);

        // Each missing-date combination gets its own alert: neither date picked, only the from
        // date missing, or only the to date missing.
        if (!isToDateSelected && !isFromDateSelected)
            supportFunction.showAlert(getString(R.string.text_select_date), getString(R.string.text_alert));

        else if (isToDateSelected && !isFromDateSelected)
            supportFunction.showAlert(getString(R.string.text_select_from_date), getString(R.string.text_alert));

        else if (!isToDateSelected && isFromDateSelected)
            supportFunction.showAlert(getString(R.string.text_select_to_date), getString(R.string.text_alert));

        else if (selected_from_date.after(selected_to_date)) {
            // A from date later than the to date is rejected before any request is made.
            supportFunction.showAlert(getString(R.string.text_from_date_greater_than_to_date), getString(R.string.text_alert));

        } else if (selected_from_date.equals(selected_to_date)) {
            // A single-day range needs no length check. Both Dates are midnight of the same day,
            // so equals holds.
            callServiceBookingHistory();

        } else if (!selected_from_date.equals(selected_to_date)) {


            // the range may span at most 7 days
            Calendar c = Calendar.getInstance();
            // Subtracts 7 days from the to date. For example, with a to date on day 10, the limit
            // is day 3: a from date of day 3 passes and day 2 is rejected, so at most 8 calendar
            // days are covered counting both ends.
            c.setTime(selected_to_date);
            c.add(Calendar.DAY_OF_YEAR, -7);
            Date todateMinusSeven = c.getTime();
            if (selected_from_date.before(todateMinusSeven)) {
                supportFunction.showAlert(getString(R.string.text_date_rate_exceed_7_days), getString(R.string.text_alert));
            } else {
                callServiceBookingHistory();
            }
        }
    }

    /**
     * Builds the request from stored preference values and the two yyyy-MM-dd strings, then starts
     * the request off the UI thread.
     */
    private void callServiceBookingHistory() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // These four IDs come from SharedPreferenceClass keys that the rest of the app is
            // expected to have filled.
            jsonObject.put("CustID", sharedpreference.getValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE));
            jsonObject.put("ProductID", sharedpreference.getValue_string(StaticVariables.SELECTED_PRODUCT_ID));
            jsonObject.put("SourceID", sharedpreference.getValue_string(StaticVariables.SELECTED_SOURCE_ID));
            jsonObject.put("LocationID", sharedpreference.getValue_string(StaticVariables.SELECTED_LOCATION_ID));
            jsonObject.put("FromDate", selectedFromDate);
            jsonObject.put("ToDate", selectedToDate);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new task is created for each call, because an AsyncTask instance can be executed only
        // once.
        new BookingHistoryAsync(jsonObject).execute();
    }

    @Override
    public void onRefresh() {
        // Clears the selection so that submit asks for both dates again. The parsed Date fields
        // are left as they are, but they are not compared until both flags are set again by new
        // picks.
        isToDateSelected = false;
        isFromDateSelected = false;
        selectedFromDate = "";
        selectedToDate = "";

        fromDate.setText("");
        toDate.setText("");
        expBookingHistory.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);

    }


    /**
     * Adapter over the parallel lists: groups come from listParent and the children of group i
     * from listChild.get(i). It keeps references to the lists passed in and does not copy them.
     */
    public class ExpandableListViewAdapter extends BaseExpandableListAdapter {

        Context context;
        ArrayList<ParentModel> listParent;
        ArrayList<ArrayList<ChildModel>> listChild;
        int count;

        public ExpandableListViewAdapter(Context context, ArrayList<ParentModel> listParent, ArrayList<ArrayList<ChildModel>> listChild) {
            this.context = context;
            this.listParent = listParent;
            this.listChild = listChild;
        }

        @Override
        public ChildModel getChild(int groupPosition, int childPosititon) {

            // Indexes the inner list of the group. Positions outside the lists throw
            // IndexOutOfBoundsException.
            return this.listChild.get(groupPosition).get(childPosititon);

        }

        // used as the row type for alternating backgrounds
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Even child positions map to CELL1 and odd positions to CELL2. getChildView switches
            // on this value, so children 0, 1 and 2 get the inactive_btn, light_grey and
            // inactive_btn backgrounds.
            if (childPosition % 2 == 0) {
                return CELL1;
            } else {
                return CELL2;
            }
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            final ChildModel child = getChild(groupPosition, childPosition);
            ViewHolder holder;
            // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.frag_booking_history_child_cell, null);

                holder = new ViewHolder();
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                holder.tv_quantity = (TextView) convertView.findViewById(R.id.tv_quantity);
                holder.tv_truck_no = (TextView) convertView.findViewById(R.id.tv_truck_no);
                holder.tv_booking_pin_no = (TextView) convertView.findViewById(R.id.tv_booking_pin_number);
                holder.tv_booking_req_time = (TextView) convertView.findViewById(R.id.tv_booking_req_time);
                holder.tv_booking_confirmation_no_label = (TextView) convertView.findViewById(R.id.tv_booking_confirmation_no_label);
                holder.tv_booking_confirmation_no = (TextView) convertView.findViewById(R.id.tv_booking_confirmation_no);
                holder.tv_confirmation_time = (TextView) convertView.findViewById(R.id.tv_confirmation_time);
                holder.edit_pin = (TextView) convertView.findViewById(R.id.tv_edit_pin);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The background is set on every bind, because a recycled row may carry the colour of
            // its previous position.
            final int type = (int) getChildId(groupPosition, childPosition);
            switch (type) {
                case CELL1:
                    convertView.setBackgroundResource(R.color.inactive_btn);
                    break;
                case CELL2:
                    convertView.setBackgroundResource(R.color.light_grey);
                    break;
            }

            holder.tv_status.setText(child.app_rej_status);
            holder.tv_quantity.setText(child.Quantity);
            holder.tv_truck_no.setText(child.TruckNo);
            holder.tv_booking_req_time.setText(child.BookingRequest_Time);
            holder.tv_booking_confirmation_no.setText(child.BookingConfirmation_Number);
            holder.tv_confirmation_time.setText(child.Confirmed_Time);
            holder.tv_booking_pin_no.setText(child.BookingPinNo);


            // Reset to visible first, because a recycled row may have been hidden for an earlier
            // child.
            holder.edit_pin.setVisibility(View.VISIBLE);
            // The edit button is hidden for an exact "Rejected" status or for any status
            // containing "cancel" in any letter case, such as "Cancelled".
            if (child.app_rej_status.equals("Rejected") || child.app_rej_status.toLowerCase().contains("cancel"))
                holder.edit_pin.setVisibility(View.GONE);

            // Only an exact "Approved" status shows the confirmation-number label. Every other
            // status shows the receipt acknowledgement label over the same number field.
            if (child.app_rej_status.equals("Approved")) {
                holder.tv_booking_confirmation_no_label.setText(getString(R.string.text_booking_confirmation_number));
            } else {
                holder.tv_booking_confirmation_no_label.setText(getString(R.string.text_receipt_ack_number));
            }

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });

            // The lambda captures this child's BookingId, so the dialog updates the pin of the row
            // that was tapped.
            holder.edit_pin.setOnClickListener(view -> showEditPinNoDialog(child.BookingId));

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Reads the inner list size. This relies on listChild having one entry for each group.
            return this.listChild.get(groupPosition).size();
        }

        @Override
        public ParentModel getGroup(int groupPosition) {
            return this.listParent.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            // The group count comes from listParent alone, so the two lists must stay the same
            // length.
            return this.listParent.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            ParentModel group = getGroup(groupPosition);
            ViewHolder parentViewHolder;
            if (convertView == null) {
                // Group rows use the booking-status parent layout and fill only booking_date in
                // the shared ViewHolder.
                convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.frag_booking_status_parent_cell, null);
                parentViewHolder = new ViewHolder();

                parentViewHolder.booking_date = (TextView) convertView.findViewById(R.id.tv_date);
                convertView.setTag(parentViewHolder);
            } else {
                parentViewHolder = (ViewHolder) convertView.getTag();
            }

            // Shows the date string taken from the reply's BookingDate field, which is empty if
            // the key was missing.
            parentViewHolder.booking_date.setText(group.BookingDate);

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        /**
         * Row parity values returned by getChildId and matched in getChildView.
         */
        private static final int CELL1 = 0;
        private static final int CELL2 = 1;

        /**
         * One holder class serves both group and child rows. Group views fill only booking_date,
         * and child views fill the other fields.
         */
        class ViewHolder {
            TextView tv_status;
            TextView tv_quantity;
            TextView tv_truck_no;
            TextView tv_booking_req_time;
            TextView tv_booking_confirmation_no, tv_booking_pin_no, tv_confirmation_time;
            TextView tv_booking_confirmation_no_label, edit_pin;
            TextView booking_date;
        }
    }

    /**
     * One date group from the reply. BookingHistoryList keeps the raw array, which
     * setValueSharedPreference then reads into ChildModel items.
     */
    public class ParentModel {
        String BookingDate;
        JSONArray BookingHistoryList;
    }

    /**
     * One booking row. Every field is copied as a string from the reply, and BookingPinNo comes
     * from the "BookPinNo" key.
     */
    public class ChildModel {

        String BookingId, BookingDate, Quantity, TruckNo, BookingRequest_Time, BookingConfirmation_Number, Confirmed_Time, app_rej_status, BookingPinNo;
    }

    /**
     * status_flag meanings: 0 means nothing happened, 1 no active network, 2 success, 3 network
     * not connected, 4 JSON failure, 5 server returned a message, 6 null value.
     */
    private class BookingHistoryAsync extends AsyncTask<String, Void, Void> {
        /**
         * Created and shown in onPreExecute on the UI thread, and dismissed in onPostExecute.
         */
        private ProgressDialog pd;
        String reply;
        String message;
        int status_flag, status;
        JSONObject jsonObject;
        JSONObject data;

        public BookingHistoryAsync(JSONObject data) {
            // The request body built by callServiceBookingHistory.
            this.data = data;
        }

        @Override
        public void onPreExecute() {
            pd = new ProgressDialog(mActivity);
            // Touching outside the dialog does not close it, so the wait dialog stays up until the
            // request finishes.
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage(getString(R.string.text_wait_dialog));
            pd.show();
        }

        @Override
        protected Void doInBackground(String... params) {

            // Runs on a background thread and uses the cached activity to reach the connectivity
            // service.
            ConnectivityManager conMgr = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isConnected = false;
            try {
                // When there is no active network, getActiveNetworkInfo returns null, the call
                // throws a NullPointerException, and the flag becomes 1. A network that exists but
                // is not connected sets the flag to 3.
                isConnected = conMgr.getActiveNetworkInfo().isConnectedOrConnecting();
                if (!isConnected) {
                    status_flag = 3;
                }
            } catch (NullPointerException n) {
                status_flag = 1;
            }

            if (isConnected) {
                try {
                    HashMap<String, String> parameter = new HashMap<String, String>();
                    // The whole JSON body is sent as one form field named "parameter". The target
                    // URL travels separately under "LINK".
                    parameter.put("parameter", data.toString());

                    HashMap<String, String> paramKey = new HashMap<String, String>();
                    paramKey.put("LINK", ServerLinks.BASE_URL + ServerLinks.BOOKING_HISTORY_LIST);

                    PostData poster = new PostData();
                    reply = poster.post(parameter, paramKey);

                    System.out.println("*** Booking history Async reply is" + reply);

                    // getting JSON object from JSON string
                    JSONObject jObject = new JSONObject(reply);
                    // The useful fields sit in an object under the result key. A missing key
                    // throws JSONException, which sets flag 4.
                    jsonObject = jObject.getJSONObject(StaticVariables.JSON_ELVATIXBookingHistoryResult);

                    // reading status code
                    if (jsonObject.getString(StaticVariables.SERVER_STATUS_CODE).equals("001")) {
                        status_flag = 2;
                    } else {
                        message = jsonObject.getString(StaticVariables.SERVER_MESSAGE);
                        status_flag = 5;
                    }

                } catch (JSONException e) {
                    // An unparseable reply or a missing key ends up here as flag 4.
                    status_flag = 4;
                    e.printStackTrace();
                } catch (NullPointerException e){
                    // A NullPointerException raised while posting or parsing sets flag 6.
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
            // The wait dialog is closed before any alert or list update is shown.
            pd.dismiss();

            // Maps the flag from doInBackground to an alert, or to list building on success. A
            // flag left at 0 shows nothing.
            if (status_flag == 1) {
                // error with internet connection
                supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));

            } else if (status_flag == 2) {
                // successful booking history
                setValueSharedPreference(jsonObject);

            } else if (status_flag == 3) {
                // error in connecting server
                supportFunction.showAlert(getString(R.string.text_connection_error), getString(R.string.text_alert));

            } else if (status_flag == 4) {
                // error with server no reply is received
                supportFunction.showAlert(getString(R.string.text_server_error), getString(R.string.text_alert));

            } else if (status_flag == 5) {
                // server returned an unsuccessful status
                supportFunction.showAlert(message, getString(R.string.text_alert));

            } else if(status_flag == 6){
                // Flag 6 comes from the NullPointerException branch in doInBackground.
                supportFunction.showAlert(getString(R.string.text_no_data_received), getString(R.string.text_alert));
            }
        }
    }

    /**
     * Turns a successful reply into listParent and listChild and shows them, or shows the no-data
     * text when the array is empty. Nothing is written to preferences here.
     */
    public void setValueSharedPreference(JSONObject jsonObject) {

        try {
            listParent = new ArrayList<ParentModel>();
            listChild = new ArrayList<ArrayList<ChildModel>>();
            // The expected shape is a "BookingHistory" array of objects. Each object has a
            // "BookingDate" and a "BookingHistoryList" array of booking objects.
            JSONArray jsonArray = jsonObject.getJSONArray("BookingHistory");

            // An empty array takes the else branch, which hides the list and shows the no-data
            // text.
            if (jsonArray.length() > 0) {

                expBookingHistory.setVisibility(View.VISIBLE);
                noData.setVisibility(View.GONE);

                for (int i = 0; i < jsonArray.length(); i++) {
                    // A fresh child list is made for each group, so groups do not share their
                    // children.
                    ListChildTemp = new ArrayList<ChildModel>();
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                    ParentModel objModel = new ParentModel();
                    // optString gives an empty string when the date is missing, while the child
                    // fields below use getString and throw instead.
                    objModel.BookingDate = jsonObject1.optString("BookingDate");
                    // A group without a "BookingHistoryList" array throws here and ends parsing.
                    // Groups added before it stay in the lists.
                    objModel.BookingHistoryList = jsonObject1.getJSONArray("BookingHistoryList");
                    listParent.add(objModel);

                    for (int j = 0; j < objModel.BookingHistoryList.length(); j++) {

                        // listParent.get(i) is the objModel added just above, so this reads the
                        // same array the loop bound uses.
                        JSONObject jsonObject2 = listParent.get(i).BookingHistoryList.getJSONObject(j);
                        ChildModel childModel = new ChildModel();

                        // Each of these getString calls throws JSONException if its key is absent,
                        // which ends parsing in the catch below.
                        childModel.BookingConfirmation_Number = jsonObject2.getString("BookingConfirmation_Number");
                        childModel.BookingId = jsonObject2.getString("BookingID");
                        childModel.BookingDate = jsonObject2.getString("BookingDate");
                        childModel.BookingRequest_Time = jsonObject2.getString("BookingRequest_Time");
                        childModel.Confirmed_Time = jsonObject2.getString("Confirmed_Time");
                        childModel.Quantity = jsonObject2.getString("Quantity");
                        childModel.TruckNo = jsonObject2.getString("TruckNo");
                        childModel.app_rej_status = jsonObject2.getString("app_rej_status");
                        childModel.BookingPinNo = jsonObject2.getString("BookPinNo");

                        ListChildTemp.add(childModel);
                    }

                    // Appended at index i, keeping listChild aligned with the group just added to
                    // listParent.
                    listChild.add(ListChildTemp);
                    // A fresh adapter is set after each group over the same growing lists. The one
                    // set after the last group covers every group.
                    adapter = new ExpandableListViewAdapter(mActivity, listParent, listChild);
                    expBookingHistory.setAdapter(adapter);
                }

            } else {
                expBookingHistory.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
            }
        } catch (JSONException ex) {
            // On a parse error the list stays visible with whatever groups were added before the
            // error.
            ex.printStackTrace();
        }

    }

    /**
     * Index of the group currently expanded, or -1 when none is. The group-expand listener reads
     * and updates it.
     */
    private int lastExpandedPosition = -1;
    ExpandableListViewAdapter adapter;

    /**
     * Builds a title-less dialog with a transparent background holding the two pin fields. Cancel
     * closes it, and update hands the booking ID to inputvalidation.
     */
    private void showEditPinNoDialog(String booking_id) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        final View dialogView = inflater.inflate(R.layout.edit_pin_no_dialog, null);

        // The dialog is created without being shown. setView and show are called at the end, once
        // the buttons are wired.
        final AlertDialog dialogBuilder = new AlertDialog.Builder(mActivity).create();
        dialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogBuilder.setCanceledOnTouchOutside(false);

        // Stored in a field so the cancel lambda and inputvalidation can dismiss it. Opening
        // another dialog replaces the reference.
        updatePinDialog = dialogBuilder;

        // The pin fields are stored in fields because inputvalidation reads them after the dialog
        // is built.
        update_pin_num = (EditText) dialogView.findViewById(R.id.et_update_pin_num);
        update_confirm_pin_num = (EditText) dialogView.findViewById(R.id.et_update_confirm_pin_num);
        TextView tv_update_ok = (TextView) dialogView.findViewById(R.id.tv_update);

        TextView update_pin_cancel = (TextView) dialogView.findViewById(R.id.tv_update_cancel);

        // The keyboard is hidden before dismissing, so it does not stay open over the list.
        update_pin_cancel.setOnClickListener(v -> {
            SupportFunction.hideKeyboard(mActivity, update_pin_num);
            updatePinDialog.dismiss();
        });

        // inputvalidation declares JSONException, so the lambda has to catch it.
        tv_update_ok.setOnClickListener(v -> {
            try {
                inputvalidation(booking_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        updatePinDialog.setView(dialogView);
        updatePinDialog.show();
    }

    /**
     * Compares the trimmed pin with the trimmed confirmation. For example, "1234 " and "1234"
     * match. Empty fields and mismatches get an alert and leave the dialog open. A valid pin is
     * posted and the dialog is closed.
     */
    private void inputvalidation(String booking_id) throws JSONException {
        // The pin field is checked for emptiness first, then the confirmation field, then whether
        // the two match.
        if (update_pin_num.getText().toString().trim().isEmpty())
            supportFunction.showAlert(getString(R.string.text_update_enter_pin), getString(R.string.text_alert));

        else if (update_confirm_pin_num.getText().toString().trim().isEmpty())
            supportFunction.showAlert(getString(R.string.text_update_enter_pin_confirm), getString(R.string.text_alert));

        else if (!update_confirm_pin_num.getText().toString().trim().equals(update_pin_num.getText().toString().trim())) {
            supportFunction.showAlert("Please Enter confirm pin no same as pin no ", "Alert");
        } else {
            // The request body uses the same "BookingID" and "BookPinNo" keys that the history
            // reply uses.
            JSONObject object = new JSONObject();

            try {
                object.put("BookingID", booking_id);
                object.put("BookPinNo", update_pin_num.getText().toString().trim());
            } catch (JSONException j) {
                Log.e("exception", j.getMessage());
            }
            SupportFunction.hideKeyboard(mActivity, update_pin_num);
            // The request starts before the dialog closes. The task gets the activity as its
            // context for the connectivity check.
            new updatePinNo(mActivity, object).execute();
            updatePinDialog.dismiss();
        }

    }

    /**
     * Posts a new pin for one booking. On success it reloads the history with the current
     * selectedFromDate and selectedToDate.
     */
    public class updatePinNo extends AsyncTask<String, Void, Void> {
        ProgressDialog pd;
        Context context;
        String reply;
        JSONObject data, jsonObject;
        String message;
        int status_flag, status;

        public updatePinNo(Context context, JSONObject data) {

            this.context = context;
            this.data = data;
        }

        @Override
        public void onPreExecute() {
            pd = new ProgressDialog(mActivity);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("Please wait....");
            pd.show();
        }

        @Override
        protected Void doInBackground(String... params) {

            // Uses the context passed in, which is the activity, to reach the connectivity
            // service.
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isConnected = false;
            try {
                isConnected = conMgr.getActiveNetworkInfo().isConnectedOrConnecting();
                if (!isConnected) {
                    // Unlike the history task, both a missing network and a disconnected one set
                    // flag 1 here.
                    status_flag = 1;
                }
            } catch (NullPointerException n) {
                status_flag = 1;
            }

            if (isConnected) {
                try {
                    HashMap<String, String> parameter = new HashMap<String, String>();
                    // Same form layout as the history request: the JSON goes in "parameter" and
                    // the URL in "LINK".
                    parameter.put("parameter", data.toString());

                    HashMap<String, String> paramKey = new HashMap<String, String>();
                    paramKey.put("LINK", ServerLinks.BASE_URL + ServerLinks.UPDATE_PIN_NO);

                    PostData poster = new PostData();
                    reply = poster.post(parameter, paramKey);

                    System.out.println("*** update pin no link comment reply ***" + reply);
                    // getting JSON object from JSON string
                    JSONObject jObject = new JSONObject(reply);
                    // The result object sits under its own key. A missing key throws
                    // JSONException, which sets flag 4.
                    jsonObject = jObject.getJSONObject(StaticVariables.JSON_ELVATIXUpdatePinResult);
                    System.out.println("Msg is" + jsonObject.optString(StaticVariables.SERVER_MESSAGE));

                    // reading status code
                    if (jsonObject.getString(StaticVariables.SERVER_STATUS_CODE).equals("099")) {
                        // "099" means the pin was updated. "091" gives flag 3 with the
                        // SERVER_MESSAGE_DONE text, and any other code gives flag 5 with
                        // SERVER_MESSAGE.
                        status_flag = 2;
                    } else if (jsonObject.getString(StaticVariables.SERVER_STATUS_CODE).equals("091")) {
                        status_flag = 3;
                        message = jsonObject.getString(StaticVariables.SERVER_MESSAGE_DONE);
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
            // Past this point the fragment is still added, so getString and the alerts have a live
            // activity to use.
            pd.dismiss();
            if (status_flag == 1) {
                // no internet connection
                supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));
            } else if (status_flag == 2) {
                try {
                    // The success text is read again from the stored result object. The history is
                    // then requested again so the list shows the new pin.
                    supportFunction.showAlert(jsonObject.getString(StaticVariables.SERVER_MESSAGE_DONE), getString(R.string.text_alert));
                    callServiceBookingHistory();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (status_flag == 3) {
                // Flag 3 shows the message read from SERVER_MESSAGE_DONE for code "091".
                supportFunction.showAlert(message, getString(R.string.text_alert));
            } else if (status_flag == 4) {
                // server no reply is received
                supportFunction.showAlert(getString(R.string.text_server_error), getString(R.string.text_alert));
            } else if (status_flag == 5) {
                supportFunction.showAlert(message, getString(R.string.text_alert));
            } else if (status_flag == 6) {
                supportFunction.showAlert(getString(R.string.text_no_data_received), getString(R.string.text_alert));
            }
        }
    }
}
