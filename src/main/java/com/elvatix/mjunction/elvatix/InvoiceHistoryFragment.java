/*
 * Shows a customer's invoices for a chosen date range as an expandable list, grouped by invoice
 * date. Two date pickers store each pick twice: as a yyyy-MM-dd string that is sent to the server,
 * and as a parsed Date that is used for validation. Submit checks the pair and sends only ranges
 * where the from date is no earlier than seven days before the to date. InvoiceHistoryAsync posts
 * the request off the main thread and records an outcome flag; its onPostExecute then either
 * alerts or passes the reply to setValueSharedPreference, which builds the paired group and row
 * lists for ExpandableListViewAdapter. onAttach must run first so the header listener exists when
 * the view is built, and the host activity sends back presses to doBack and refreshes to
 * onRefresh.
 */
package com.elvatix.mjunction.elvatix;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.DatePicker;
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
 * The host activity is cast to MainActivity in contentViewDeclaration and to
 * OnHeaderUpdateListener in onAttach, so it must be both.
 */
public class InvoiceHistoryFragment extends Fragment implements View.OnClickListener, OnBackPressedListener, FragmentRefreshListener {

    View view;
    Activity mActivity;
    SupportFunction supportFunction;
    SharedPreferenceClass sharedpreference;

    //expandable listview
    ExpandableListView expInvoiceHistory;
    ExpandableListViewAdapter adapter;
    /**
     * Replaced by new lists on each successful reply; index i of listParent and index i of
     * listChild describe the same date group.
     */
    private ArrayList<ParentModel> listParent = null;
    private ArrayList<ArrayList<ChildModel>> listChild = null;
    /**
     * Collects the rows of the group currently being read in setValueSharedPreference; each group
     * gets its own new list.
     */
    private ArrayList<ChildModel> ListChildTemp = null;
    /**
     * The position of the group opened most recently, or -1 before any group has been opened.
     */
    private int lastExpandedPosition = -1;

    int flag = 0;

    TextView toDate, fromDate;

    Calendar calendar;
    /**
     * The date when the view was built; both pickers open on it every time, because onDateSet only
     * receives its own parameters and never updates these fields.
     */
    int year;
    int month;
    int day;

    //selected dates
    String selectedFromDate;
    String selectedToDate;

    //validation
    boolean isToDateSelected = false;
    boolean isFromDateSelected = false;
    /**
     * Uses the same pattern the listeners build, so parsing their strings gives midnight in the
     * local time zone of the picked day.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Compared with before, after and equals in checkValidation; onRefresh leaves them unchanged,
     * but the cleared flags keep stale values from being read.
     */
    Date selected_to_date;
    Date selected_from_date;

    TextView noData;

    //interface
    OnHeaderUpdateListener mHeaderListner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_invoice_history, container, false);
        contentViewDeclaration(view);
        return view;
    }

    /**
     * Wires the inflated layout: it registers with the host, sets the header, puts the group
     * indicator on the right, keeps only one group open at a time, and attaches click handling to
     * both date fields and submit.
     */
    public void contentViewDeclaration(View view) {
        mActivity = getActivity();
        supportFunction = new SupportFunction(mActivity);
        sharedpreference = new SharedPreferenceClass(mActivity);
        ((MainActivity) mActivity).setOnBackPressedListener(InvoiceHistoryFragment.this);
        // mHeaderListner is assigned in onAttach, which Android calls before onCreateView, so it
        // is set by this point.
        mHeaderListner.doUpdateHeader(getString(R.string.text_invoice_history), true, true, true, true);
        ((MainActivity) mActivity).setFragmentRefreshListener(this);
        expInvoiceHistory = (ExpandableListView) view.findViewById(R.id.exp_invoice_history);

        // The screen width in pixels is used to place the group indicator near the right edge of
        // each group row.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        // setIndicatorBoundsRelative exists only from API level 18 (JELLY_BEAN_MR2); older devices
        // get the same values as absolute bounds.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The bounds run from width minus GetPixelFromDips(50) to width minus
            // GetPixelFromDips(10), so the indicator sits in a strip just inside the right edge.
            expInvoiceHistory.setIndicatorBounds(width - SupportFunction.GetPixelFromDips(mActivity, 50.0F), width - SupportFunction.GetPixelFromDips(mActivity, 10.0F));
        } else {
            expInvoiceHistory.setIndicatorBoundsRelative(width - SupportFunction.GetPixelFromDips(mActivity, 50.0F), width - SupportFunction.GetPixelFromDips(mActivity, 10.0F));
        }

        // Keeps a single group open: with group 0 open, expanding group 2 collapses 0 and stores
        // 2. Expanding a group equal to the stored one collapses nothing.
        expInvoiceHistory.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (lastExpandedPosition != -1
                        && groupPosition != lastExpandedPosition) {
                    expInvoiceHistory.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });

        noData = (TextView) view.findViewById(R.id.tv_no_data);

        //datepicker
        toDate = (TextView) view.findViewById(R.id.tv_to_date);
        fromDate = (TextView) view.findViewById(R.id.tv_from_date);

        toDate.setOnClickListener(this);
        fromDate.setOnClickListener(this);

        TextView submit = (TextView) view.findViewById(R.id.tv_submit);
        submit.setOnClickListener(this);

        // Captures today's date once as the first selection for both pickers.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_from_date:
                DatePickerDialog fromDatePicker = new DatePickerDialog(getActivity(), datePickerFromDate, year, month, day);
                calendar.set(year, month, day);
                // 1000 * 60 * 60 * 24 is 86,400,000 ms, one day, and it fits in an int. The newest
                // date that can be picked is therefore this moment yesterday, which blocks today
                // and future dates.
                fromDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000 * 60 * 60 * 24);
                fromDatePicker.show();
                break;

            case R.id.tv_to_date:
                DatePickerDialog toDatePicker = new DatePickerDialog(getActivity(), datePickerToDate, year, month, day);
                calendar.set(year, month, day);
                toDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000 * 60 * 60 * 24);
                toDatePicker.show();
                break;

            // Nothing is sent from here until checkValidation accepts both dates.
            case R.id.tv_submit:
                checkValidation();
                break;
        }
    }

    /**
     * DatePicker months count from zero, so one is added. With month 2 and day 5, both parts are
     * zero-padded to "03" and "05", giving year-03-05 for the request and 05/03/year on screen.
     */
    final DatePickerDialog.OnDateSetListener datePickerFromDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            String selected_date = "";
            String selected_month = "";

            if (dayOfMonth < 10) {
                selected_date = "0" + dayOfMonth;
            } else {
                selected_date = "" + dayOfMonth;
            }

            if (month + 1 < 10) {
                selected_month = "0" + (month + 1);
            } else {
                selected_month = "" + (month + 1);
            }

            selectedFromDate = year + "-" + selected_month + "-" + selected_date;
            fromDate.setText(selected_date + "/" + selected_month + "/" + year);
            isFromDateSelected = true;

            // The string matches the format pattern, so parsing is expected to succeed. If it
            // failed, the flag would still be true while selected_from_date kept its earlier
            // value.
            try {
                selected_from_date = format.parse(selectedFromDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Mirrors the from-date listener, but writes the to-date string, label, flag and Date.
     */
    final DatePickerDialog.OnDateSetListener datePickerToDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            String selected_date = "";
            String selected_month = "";

            if (dayOfMonth < 10) {
                selected_date = "0" + dayOfMonth;
            } else {
                selected_date = "" + dayOfMonth;
            }

            if (month + 1 < 10) {
                selected_month = "0" + (month + 1);
            } else {
                selected_month = "" + (month + 1);
            }

            selectedToDate = year + "-" + selected_month + "-" + selected_date;
            toDate.setText(selected_date + "/" + selected_month + "/" + year);
            isToDateSelected = true;

            try {
                selected_to_date = format.parse(selectedToDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns true when endDate is the same day as startDate or later. An unparsable or null
     * argument lands in the catch and gives false, so a bad input reads as not after.
     */
    public static boolean isDateAfter(String startDate, String endDate) {
        try {
            String myFormatString = "yyyy-MM-dd";
            SimpleDateFormat df = new SimpleDateFormat(myFormatString);
            Date date1 = df.parse(endDate);
            Date startingDate = df.parse(startDate);

            // Check if date1 is after or equal to startingDate
            if (date1.after(startingDate) || date1.equals(startingDate)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs before onCreateView. A host that does not implement OnHeaderUpdateListener fails here
     * with a clearer message, instead of failing later at the header update.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the Activity uses this fragment,
            // it must implement the interface.
            mHeaderListner = (OnHeaderUpdateListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement HeaderInterface");
        }
    }

    /**
     * Clears both picks and hides the list and the no-data text. The next submit then reports that
     * no date is selected until new dates are picked.
     */
    @Override
    public void onRefresh() {
        isToDateSelected = false;
        isFromDateSelected = false;
        selectedFromDate = "";
        selectedToDate = "";
        fromDate.setText("");
        toDate.setText("");
        expInvoiceHistory.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
    }

    /**
     * Returns to a dashboard chosen by the stored CATEGORY_ID: "1" selects
     * InstitutionalDashBoardFragment, and any other value selects DashboardFragment. The chosen
     * one replaces the main container with a slide animation.
     */
    @Override
    public void doBack() {
        if (sharedpreference.getValue_string(StaticVariables.CATEGORY_ID).equals("1")) {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0)
                    .replace(R.id.ll_container_main, new InstitutionalDashBoardFragment(),
                            StaticVariables.InstitutionalDashBoardFragment).commit();
        } else {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0)
                    .replace(R.id.ll_container_main, new DashboardFragment(),
                            StaticVariables.DashboardFragment).commit();
        }
    }

    /**
     * Hides the earlier result first, so any alert below leaves no stale list on screen. The
     * branch order matters: the missing-date cases are checked before either Date is read.
     */
    public void checkValidation() {
        expInvoiceHistory.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);

        if (!isToDateSelected && !isFromDateSelected) {
            supportFunction.showAlert(getString(R.string.text_select_date), getString(R.string.text_alert));
        } else if (isToDateSelected && !isFromDateSelected) {
            supportFunction.showAlert(getString(R.string.text_select_from_date), getString(R.string.text_alert));
        } else if (!isToDateSelected && isFromDateSelected) {
            supportFunction.showAlert(getString(R.string.text_select_to_date), getString(R.string.text_alert));
        } else if (selected_from_date.after(selected_to_date)) {
            supportFunction.showAlert(getString(R.string.text_from_date_greater_than_to_date), getString(R.string.text_alert));
        } else if (selected_from_date.equals(selected_to_date)) {
            callServiceInvoiceHistory();
        } else {

            // With the to date on day 20 of a month, the limit is day 13. A from date of day 13 is
            // sent, and day 12 raises the exceed-seven-days alert.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(selected_to_date);
            calendar.add(Calendar.DAY_OF_YEAR, -7);
            Date dateCheck7Days = calendar.getTime();

            if (selected_from_date.before(dateCheck7Days)) {
                supportFunction.showAlert(getString(R.string.text_date_rate_exceed_7_days), getString(R.string.text_alert));
            } else {
                callServiceInvoiceHistory();
            }
        }
    }

    /**
     * Sends the customer code saved in preferences together with both date strings; the server
     * reply decides what the list shows.
     */
    private void callServiceInvoiceHistory() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("CustomerID", sharedpreference.getValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE));
            jsonObject.put("FromDate", selectedFromDate);
            jsonObject.put("ToDate", selectedToDate);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Each submit starts a new task, and a running one is not cancelled.
        new InvoiceHistoryAsync(jsonObject).execute();
    }

    /**
     * status_flag decides the alert in onPostExecute. 1 means no active network, 2 means status
     * code "001" (success), 3 means a network that is not connected, 4 means a JSON parse or
     * missing-key error, 5 means the server's own message is shown, and 6 means a
     * NullPointerException while handling the reply. A value of 0 shows nothing.
     */
    private class InvoiceHistoryAsync extends AsyncTask<String, Void, Void> {

        /**
         * pd is shown in onPreExecute and dismissed in onPostExecute. reply holds the raw response
         * text, jsonObject the inner result object, and message the server text used for flag 5.
         */
        ProgressDialog pd;
        String reply;
        int status, status_flag;
        JSONObject data;
        JSONObject jsonObject;
        String message;

        public InvoiceHistoryAsync(JSONObject data) {
            this.data = data;
        }

        @Override
        public void onPreExecute() {
            pd = new ProgressDialog(mActivity);
            // The dialog stays up for the whole request, so the screen cannot be used until
            // onPostExecute closes it.
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage(getString(R.string.text_wait_dialog));
            pd.show();
        }

        @Override
        protected Void doInBackground(String... params) {

            // getActiveNetworkInfo returns null when there is no active network; calling it then
            // throws the NullPointerException that sets flag 1.
            ConnectivityManager manager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = manager.getActiveNetworkInfo();
            boolean isConnected = false;
            try {
                isConnected = netInfo.isConnectedOrConnecting();
                if (!isConnected) {
                    status_flag = 3;
                }
            } catch (NullPointerException ex) {
                status_flag = 1;
            }

            // The request is sent only when a network is connected or connecting; otherwise flag 1
            // or 3 is already set.
            if (isConnected) {
                try {
                    // The whole request JSON goes to PostData as one "parameter" value, and the
                    // target URL goes in a second map under LINK.
                    HashMap<String, String> params1 = new HashMap<String, String>();
                    params1.put("parameter", data.toString());
                    HashMap<String, String> userdata1 = new HashMap<String, String>();
                    userdata1.put("LINK", ServerLinks.BASE_URL + ServerLinks.INVOICE_HISTORY_LIST);
                    reply = new PostData().post(params1, userdata1);
                    System.out.println("*** Invoice history Async reply is" + reply);

                    // The payload sits under the JSON_ELVATIXInvoiceHistoryResult key. Its status
                    // code and message are read from that inner object.
                    jsonObject = new JSONObject(reply).getJSONObject(StaticVariables.JSON_ELVATIXInvoiceHistoryResult);

                    // getString throws JSONException when the message key is missing, so even a
                    // "001" reply without that key ends as flag 4.
                    System.out.println("Msg is" + jsonObject.getString(StaticVariables.SERVER_MESSAGE));
                    final String status_code = jsonObject.getString(StaticVariables.SERVER_STATUS_CODE);
                    // Only the exact code "001" counts as success; any other code shows the
                    // server's message.
                    if (status_code.equals("001")) {
                        status_flag = 2;
                    } else {
                        message = jsonObject.getString(StaticVariables.SERVER_MESSAGE);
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
        public void onPostExecute(Void result) {
            if (!isAdded()) {
                // The screen was left or rebuilt while the request ran: the reply is dropped. The dialog
                // is closed while its activity lives; one whose activity was destroyed is gone with it.
                if (!mActivity.isDestroyed()) {
                    pd.dismiss();
                }
                return;
            }
            // The dialog is closed before any alert, so the alert is not left under it.
            pd.dismiss();

            if (status_flag == 1) {
                supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));
            } else if (status_flag == 2) {
                // Only the success flag passes the inner result on to build the list.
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
     * Fills listParent and listChild with matching indices: listChild.get(i) holds the rows of
     * listParent.get(i), and the adapter depends on that pairing. An empty "Invoicehistory" array
     * shows the no-data text. A missing array or a missing child key throws JSONException and shows
     * the server-error alert; the groups read before it stay shown.
     */
    public void setValueSharedPreference(JSONObject jsonObject) {
        try {
            // New lists each call, so a later reply replaces the earlier groups instead of adding
            // to them.
            listParent = new ArrayList<>();
            listChild = new ArrayList<>();
            JSONArray itemsArray = jsonObject.getJSONArray("Invoicehistory");
            if (itemsArray.length() > 0) {
                expInvoiceHistory.setVisibility(View.VISIBLE);
                noData.setVisibility(View.GONE);
                for (int i = 0; i < itemsArray.length(); i++) {
                    ListChildTemp = new ArrayList<ChildModel>();
                    JSONObject c = itemsArray.getJSONObject(i);
                    ParentModel parentModel = new ParentModel();
                    // optString gives an empty date when the key is missing, while every row key
                    // uses getString and throws.
                    parentModel.InvoiceDate = c.optString("InvoiceDate");
                    parentModel.InvoiceHstList = c.getJSONArray("InvoiceHstList");

                    for (int l = 0; l < parentModel.InvoiceHstList.length(); l++) {
                        JSONObject c1 = parentModel.InvoiceHstList.getJSONObject(l);
                        ChildModel childModel = new ChildModel();
                        childModel.BillAmount = c1.getString("BillAmount");
                        childModel.CreatedBy = c1.getString("CreatedBy");
                        childModel.CreatedDate = c1.getString("CreatedDate");
                        childModel.Cust_ID = c1.getString("Cust_ID");
                        childModel.DO = c1.getString("DO");
                        childModel.InvoiceDate = c1.getString("InvoiceDate");
                        childModel.InvoiceID = c1.getString("InvoiceID");
                        childModel.InvoiceNo = c1.getString("InvoiceNo");
                        childModel.LiftedQuantity = c1.getString("LiftedQuantity");
                        childModel.Prod_ID = c1.getString("Prod_ID");
                        childModel.TruckNo = c1.getString("TruckNo");
                        ListChildTemp.add(childModel);
                    }
                    // A group joins the lists only with its children, so both keep the same size.
                    listParent.add(parentModel);
                    listChild.add(ListChildTemp);
                    // The adapter is rebuilt and set after each group, so the list always shows
                    // every group finished so far.
                    adapter = new ExpandableListViewAdapter(mActivity, listParent, listChild);
                    expInvoiceHistory.setAdapter(adapter);
                }

            } else {
                // An empty array hides the list and shows the no-data text instead.
                expInvoiceHistory.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            supportFunction.showAlert(getString(R.string.text_server_error), getString(R.string.text_alert));
        }
    }

    /**
     * Reads the two paired lists passed in. Groups show an invoice date; rows show date, number,
     * quantity, value and truck, with alternating backgrounds.
     */
    public class ExpandableListViewAdapter extends BaseExpandableListAdapter {
        Context context;

        private static final int CELL1 = 0;
        private static final int CELL2 = 1;
        int count;

        ArrayList<ParentModel> listParent;
        ArrayList<ArrayList<ChildModel>> listChild;

        public ExpandableListViewAdapter(Context context, ArrayList<ParentModel> listParent, ArrayList<ArrayList<ChildModel>> listChild) {
            this.context = context;
            this.listParent = listParent;
            this.listChild = listChild;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        /**
         * The id is the row's parity, not a unique key: even positions give CELL1 and odd ones
         * CELL2. Child 3, for example, gives 1, which getChildView turns into the light_grey
         * background.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            int position = childPosition;
            int viewType = position % 2;
            if (viewType == CELL1) {
                return CELL1;
            } else {
                return CELL2;
            }
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            ChildModel childModel = getChild(groupPosition, childPosition);


            ViewHolder holder;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.frag_invoice_history_child_cell, null);

                // Locate the views in frag_invoice_history_child_cell.xml
                holder = new ViewHolder();
                holder.tv_invoice_date = (TextView) convertView.findViewById(R.id.tv_invoice_date);
                holder.tv_invoice_number = (TextView) convertView.findViewById(R.id.tv_invoice_number);
                holder.tv_invoice_qty = (TextView) convertView.findViewById(R.id.tv_invoice_qty);
                holder.tv_invoice_value = (TextView) convertView.findViewById(R.id.tv_invoice_value);
                holder.tv_truck_no = (TextView) convertView.findViewById(R.id.tv_truck_no);
                // The holder is stored on the view, so recycled rows skip the findViewById
                // lookups.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The background is set on every call because a recycled row may still carry the other
            // colour.
            int cellType = (int) getChildId(groupPosition, childPosition);
            switch (cellType) {
                case CELL1:
                    convertView.setBackgroundResource(R.color.inactive_btn);
                    break;
                case CELL2:
                    convertView.setBackgroundResource(R.color.light_grey);
                    break;
            }

            holder.tv_invoice_date.setText(childModel.InvoiceDate);
            holder.tv_invoice_number.setText(childModel.InvoiceNo);
            holder.tv_invoice_qty.setText(childModel.LiftedQuantity);
            holder.tv_invoice_value.setText(childModel.BillAmount);
            holder.tv_truck_no.setText(childModel.TruckNo);

            // The listener makes the row itself take the tap, and the tap then does nothing.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return convertView;
        }

        @Override
        public ChildModel getChild(int groupPosition, int childPosition) {
            // Depends on listChild being index-aligned with listParent; a group without a matching
            // row list would throw.
            return listChild.get(groupPosition).get(childPosition);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return listChild.get(groupPosition).size();
        }

        @Override
        public ParentModel getGroup(int groupPosition) {
            return listParent.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return listParent.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group ids are their positions, so they change whenever the list is rebuilt.
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolder holder;
            ParentModel group = getGroup(groupPosition);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {
                // Uses the booking-status group layout, changing only its label text.
                convertView = inflater.inflate(R.layout.frag_booking_status_parent_cell, null);

                // Locate the TextViews in frag_booking_status_parent_cell.xml
                holder = new ViewHolder();
                holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                holder.label_date = (TextView) convertView.findViewById(R.id.label_date);
                // The label is set once, when the view is inflated; recycled views already carry
                // it.
                holder.label_date.setText(mActivity.getString(R.string.text_invoice_date));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_date.setText(group.InvoiceDate);

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Child ids are only the row type, which repeats within a group.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }


        /**
         * Shared by group and row views; each kind fills and reads only its own fields.
         */
        class ViewHolder {
            TextView label_date, tv_date, tv_invoice_date, tv_invoice_number, tv_invoice_qty, tv_invoice_value, tv_truck_no;
        }
    }

    /**
     * Keeps the raw row array from the reply next to the date, and the rows are built from it.
     */
    public class ParentModel {
        String InvoiceDate;
        JSONArray InvoiceHstList;
    }

    /**
     * Every value is stored as the string from the reply; getChildView shows five of them.
     */
    public class ChildModel {
        String BillAmount;
        String CreatedBy;
        String CreatedDate;
        String Cust_ID;
        String DO;
        String InvoiceDate;
        String InvoiceID;
        String InvoiceNo;
        String LiftedQuantity;
        String Prod_ID;
        String TruckNo;
    }
}
