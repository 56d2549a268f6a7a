/*
 * Shows an institutional customer's dashboard: profile fields come from shared preferences, then
 * two background POST requests fill in the rest. DashboardAsync loads the summary, and on success
 * setValueSharedPreference writes it into dashboardData, four TextViews and shared preferences.
 * DashboardListAsync loads the order list into the shared inspections list, which
 * SearchResultRVAdapter displays in the RecyclerView. The fragment hands itself to MainActivity as
 * back and refresh listener: onRefresh reloads only the summary, and doBack asks whether to leave
 * the app. goToSendBooking passes the loaded summary to SendBookingFragment, so it only acts once
 * a summary has been parsed.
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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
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

public class InstitutionalDashBoardFragment extends Fragment implements View.OnClickListener,OnBackPressedListener,FragmentRefreshListener {

    /**
     * Only docvalid, customerId, tinNumber, gstNumber, address, current_permit_limit,
     * dealer_license_no and dealer_license_exp_date are looked up in contentViewDeclaration; any
     * other view here is still null when code runs.
     */
    TextView do_no, reconciled_date, quantity, rate, balance_amount, current_permit_limit, dealer_license_no,cancel_bookings,
    extend_bookings, send_booking, booking_status, customerId, tinNumber, gstNumber, address, docvalid,dealer_license_exp_date;

    SupportFunction supportFunction;
    SharedPreferenceClass sharedpreference;
    Activity mActivity;
    OnHeaderUpdateListener mHeaderListner;
    /**
     * Set only by setValueSharedPreference; stays null until the first summary parses, which
     * goToSendBooking depends on.
     */
    DashboardData dashboardData;
    FragmentRefreshListener fragmentRefreshListener;
    NestedScrollView scrollView;
    RecyclerView recyclerView;
    RecyclerView.Adapter mAdapter;
    LinearLayoutManager mLayoutManager;
    /**
     * Rows are appended by DashboardListAsync and never cleared; the adapter holds this same list
     * object.
     */
    ArrayList<Inspection> inspections = new ArrayList<>();
    /**
     * 0 for the first load, set to 1 by onRefresh; callServiceDashboard reads its own parameter of
     * the same name.
     */
    int callingCount = 0;

    /*********************************************************************************************************************************************
     * OnCreateView
     *********************************************************************************************************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onAttach has already set mHeaderListner, which contentViewDeclaration needs for the
        // header update.
        View rootView = inflater.inflate(R.layout.frag_dashboard_inst, container, false);
        this.mActivity = getActivity();
        // Must run before callServiceDashboard, because it creates sharedpreference, which the
        // request builder reads from.
        contentViewDeclaration (rootView);
        callServiceDashboard(callingCount);
        return rootView;
    }

    /**
     * Builds one request body from four stored selections and starts the summary task, plus the
     * list task on the first load. Both tasks get the same JSONObject and only read it.
     */
    private void callServiceDashboard(int callingCount) {
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("SAPCode", sharedpreference.getValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE));
            data.put("ProductID", sharedpreference.getValue_string(StaticVariables.SELECTED_PRODUCT_ID));
            data.put("LocationID", sharedpreference.getValue_string(StaticVariables.SELECTED_LOCATION_ID));
            data.put("SourceID", sharedpreference.getValue_string(StaticVariables.SELECTED_SOURCE_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DashboardAsync dashboardAsync = new DashboardAsync(data);
        // With execute(), AsyncTasks share one serial background thread, so the list request
        // starts only after the summary request has finished.
        dashboardAsync.execute();

        // Only the first load fetches the order list. onRefresh passes 1, so refreshing never
        // re-runs DashboardListAsync. Because inspections is only ever appended to, a second fetch
        // would show every row twice.
        if (callingCount == 0) {
            DashboardListAsync dashboardListAsync = new DashboardListAsync(data);
            dashboardListAsync.execute();
        }
    }

    /*********************************************************************************************************************************************
     * onAttach
     *********************************************************************************************************************************************/
    @Override
    public void onAttach(Activity activity) {
        // Runs before onCreateView, so the header listener is ready when the view is built.
        super.onAttach(activity);
        try {
            this.mHeaderListner = (OnHeaderUpdateListener) activity;
        } catch (ClassCastException e) {
            // The activity must implement OnHeaderUpdateListener; any other activity fails here
            // with this message.
            throw new ClassCastException(activity.toString() + " must implement HeaderInterface");
        }
    }

    /*********************************************************************************************************************************************
     * Content_view,
     * Declaration()
     *********************************************************************************************************************************************/
    public void contentViewDeclaration(View rootView) {
        // Both helpers are created here, not in a constructor, so nothing that uses them may run
        // before onCreateView.
        supportFunction = new SupportFunction(mActivity);
        sharedpreference = new SharedPreferenceClass(mActivity);

        ((MainActivity) mActivity).setOnBackPressedListener(this);
        ((MainActivity) mActivity).setFragmentRefreshListener(this);

        // Both branches send the same welcome text with the company name and four true flags.
        if(!sharedpreference.getValue_string(StaticVariables.CUSTOMER_TIN_NO).equals("")){
            mHeaderListner.doUpdateHeader(getString(R.string.text_welcome) + " " + sharedpreference.getValue_string(StaticVariables.COMPANY_NAME), true, true, true, true);
        }else {
            mHeaderListner.doUpdateHeader(getString(R.string.text_welcome) + " " + sharedpreference.getValue_string(StaticVariables.COMPANY_NAME), true, true, true, true);
        }

        customerId = (TextView) rootView.findViewById(R.id.tv_customer_id);
        tinNumber = (TextView) rootView.findViewById(R.id.tv_tin_number);
        gstNumber = (TextView) rootView.findViewById(R.id.tv_gst_number);
        address = (TextView) rootView.findViewById(R.id.tv_address);
        current_permit_limit = (TextView) rootView.findViewById(R.id.tv_current_permit_limit);
        dealer_license_no = (TextView) rootView.findViewById(R.id.tv_dealer_license_no);
        dealer_license_exp_date = (TextView) rootView.findViewById(R.id.tv_dealer_license_exp_date);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        // Vertical, non-reversed list for the order rows; the adapter is only set once the list
        // request returns.
        mLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(mLayoutManager);

        scrollView = rootView.findViewById(R.id.scrollView);
        scrollView.setEnabled(false);

        docvalid = (TextView) rootView.findViewById(R.id.tv_docvalid);


        // Empty stored values are shown as NA. The equals call needs getValue_string to return a
        // non-null string.
        if (!sharedpreference.getValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE).equals("")) {
            customerId.setText(sharedpreference.getValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE));
        } else {
            customerId.setText("NA");
        }
        if (!sharedpreference.getValue_string(StaticVariables.CUSTOMER_TIN_NO).equals("")) {
            tinNumber.setText(sharedpreference.getValue_string(StaticVariables.CUSTOMER_TIN_NO));
        } else {
            tinNumber.setText("NA");
        }
        // GST number is shown as stored, with no NA fallback.
        gstNumber.setText(sharedpreference.getValue_string(StaticVariables.GST_NUMBER));
        if (!sharedpreference.getValue_string(StaticVariables.CUSTOMER_ADDRESS).equals("")) {
            address.setText(sharedpreference.getValue_string(StaticVariables.CUSTOMER_ADDRESS));
        } else {
            address.setText("NA");
        }
    }

    /*********************************************************************************************************************************************
     * onClick
     *********************************************************************************************************************************************/
    @Override
    public void onClick(View v) {
        // Only the booking status view is handled; any other clicked id does nothing.
        switch (v.getId()){
            case R.id.tv_booking_status:
                // Replaces the main container with BookingStatusFragment without adding to the
                // back stack, so the fragment manager has no entry to pop back to this screen.
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0)
                        .replace(R.id.ll_container_main, new BookingStatusFragment(), StaticVariables.BookingStatusFragment)
                        .commit();
                break;
        }
    }

    /*********************************************************************************************************************************************
     * goToSendBooking
     *********************************************************************************************************************************************/
    public void goToSendBooking(){
        // dashboardData is null until a summary has been parsed; the NullPointerException from the
        // first bundle line is caught, so a tap before then does nothing.
        try {
            SendBookingFragment sendBookingFragment = new SendBookingFragment();
            Bundle bundle = new Bundle();
            // Six of the summary fields travel under these keys. If parsing stopped part way,
            // later fields such as Rate may be null and are passed as null.
            bundle.putString("Balance", dashboardData.Balance);
            bundle.putString("DONumber", dashboardData.DONumber);
            bundle.putString("DocValid", dashboardData.DocValid);
            bundle.putString("Quantity", dashboardData.Quantity);
            bundle.putString("Rate", dashboardData.Rate);
            bundle.putString("ReconciledDate",dashboardData.ReconciledDate);
            sendBookingFragment.setArguments(bundle);
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0)
                    .replace(R.id.ll_container_main, sendBookingFragment, StaticVariables.SendBookingFragment)
                    .commit();
        } catch (NullPointerException e) {

        }
    }

    /*********************************************************************************************************************************************
     * OnRefresh
     *********************************************************************************************************************************************/
    @Override
    public void onRefresh() {
        // Marks the first load as done; the summary request runs again, with its progress dialog,
        // and the row list stays as it was.
        callingCount = 1;
        callServiceDashboard(1);
    }

    /**
     * Runs the summary request. status_flag records the outcome for the UI thread: 1 no network, 2
     * success, 3 network not connected, 4 unparsable reply, 5 server refusal with message, 6 a
     * NullPointerException such as a null reply.
     */
    private class DashboardAsync extends AsyncTask<String, Void, Void> {
        int status;
        String reply;
        ProgressDialog pd;
        int status_flag;
        String message;
        JSONObject jsonObject, data;

        public DashboardAsync(JSONObject data) {
            this.data = data;
        }

        /***************************************************************************************************************************************************************
         *                                                                      onPreExecute
         ***************************************************************************************************************************************************************/
        @Override
        public void onPreExecute() {
            // Blocks the screen until the summary request ends; touches outside do not dismiss it.
            pd = new ProgressDialog(mActivity);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage(getString(R.string.text_wait_dialog));
            pd.show();
        }

        /***************************************************************************************************************************************************************
         *                                                                      doInBackground
         ***************************************************************************************************************************************************************/
        @Override
        protected Void doInBackground(String... params) {
            boolean isInternet = false;

            // Called from the background thread; only reads the connectivity state.
            ConnectivityManager conMgr = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
            try {
                // getActiveNetworkInfo returns null when there is no default network. The
                // resulting NullPointerException is how flag 1, the network error, gets set. A
                // network present but not connecting gives flag 3, the connection error.
                if (!activeNetwork.isConnectedOrConnecting()) {
                    status_flag = 3;
                } else {
                    isInternet = true;
                }
            } catch (NullPointerException e) {
                status_flag = 1;
            }

            if (isInternet) {
                try {
                    // The whole JSON body goes as one value under "parameter"; the target address
                    // goes separately under "LINK".
                    HashMap<String, String> hm = new HashMap<>();
                    hm.put("parameter", data.toString());
                    HashMap<String, String> url = new HashMap<>();
                    url.put("LINK", ServerLinks.BASE_URL + ServerLinks.DASHBOARD);
                    reply = new PostData().post(hm, url);
                    System.out.println("dashboard Async reply is" + reply);

                    // The reply must be a JSON object whose result sits under the wrapper key; a
                    // missing key or non-JSON text throws JSONException and gives flag 4.
                    jsonObject = new JSONObject(reply).getJSONObject(StaticVariables.JSON_ELVATIXDashBoardResult);
                    // The message is read before the status check, so a result without a message
                    // key counts as a server error even when its code is success.
                    System.out.println("Msg is" + jsonObject.getString(StaticVariables.SERVER_MESSAGE));
                    // Only the code "001" counts as success; any other code, say "002", gives flag
                    // 5 and the server's own message is shown.
                    if (jsonObject.getString(StaticVariables.SERVER_STATUS_CODE).equals("001")) {
                        status_flag = 2; //Success
                    } else {
                        message = jsonObject.getString(StaticVariables.SERVER_MESSAGE);
                        status_flag = 5; //Fail from server with message
                    }

                } catch (JSONException e) {
                    status_flag = 4;
                    e.printStackTrace();
                } catch (NullPointerException e2) {
                    status_flag = 6;
                    e2.printStackTrace();
                }
            }
            return null;
        }

        /***************************************************************************************************************************************************************
         *                                                                      onPostExecute
         ***************************************************************************************************************************************************************/
        @Override
        public void onPostExecute(Void result) {
            // getString and the alert helpers need the fragment attached, so a detached fragment
            // must leave before using them.
            if (!isAdded()) {
                // The screen was left or rebuilt while the request ran: the reply is dropped. The dialog
                // is closed while its activity lives; one whose activity was destroyed is gone with it.
                if (!mActivity.isDestroyed()) {
                    pd.dismiss();
                }
                return;
            }
            pd.dismiss();

            if (status_flag == 1) {
                supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));
            } else if (status_flag == 2) {
                // Only success touches the summary; every failure leaves the previous
                // dashboardData and views unchanged and shows one alert.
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
     * Runs the order list request with the same status codes as DashboardAsync, and returns the
     * raw reply so the UI thread can build the rows.
     */
    private class DashboardListAsync extends AsyncTask<String, Void, String> {
        int status;
        String reply;
        int status_flag;
        String message;
        JSONObject jsonObject, data;


        public DashboardListAsync(JSONObject data) {
            this.data = data;
        }

        /***************************************************************************************************************************************************************
         *                                                                      onPreExecute
         ***************************************************************************************************************************************************************/
        @Override
        public void onPreExecute() {
        }

        /***************************************************************************************************************************************************************
         *                                                                      doInBackground
         ***************************************************************************************************************************************************************/
        @Override
        protected String doInBackground(String... params) {
            boolean isInternet = false;

            ConnectivityManager conMgr = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
            try {
                if (!activeNetwork.isConnectedOrConnecting()) {
                    status_flag = 3;
                } else {
                    isInternet = true;
                }
            } catch (NullPointerException e) {
                status_flag = 1;
            }

            if (isInternet) {
                try {
                    HashMap<String, String> hm = new HashMap<>();
                    hm.put("parameter", data.toString());
                    HashMap<String, String> url = new HashMap<>();
                    url.put("LINK", ServerLinks.BASE_URL + ServerLinks.INSTITUTIONAL_DASHBOARD);
                    reply = new PostData().post(hm, url);
                    System.out.println("Institutional dashboard Async reply is" + reply);

                    // The list uses a different wrapper key from the summary, so the summary
                    // parsing in DashboardAsync cannot read this reply.
                    jsonObject = new JSONObject(reply).getJSONObject("ELVATIXDashBoardFooterResult");
                    System.out.println("Msg is" + jsonObject.getString(StaticVariables.SERVER_MESSAGE));
                    // fails with JSONException when the list is missing
                    jsonObject.getJSONArray("DashboardList");

                    // Status is checked after the list is found, so a result without DashboardList
                    // gives flag 4 whatever its code.
                    if (jsonObject.getString(StaticVariables.SERVER_STATUS_CODE).equals("001")) {
                        status_flag = 2; //Success
                    } else {
                        message = jsonObject.getString(StaticVariables.SERVER_MESSAGE);
                        status_flag = 5; //Fail from server with message
                    }
                } catch (JSONException e) {
                    status_flag = 4;
                    e.printStackTrace();
                } catch (NullPointerException e2) {
                    status_flag = 6;
                    e2.printStackTrace();
                }
            }
            // Null when there was no network or the post gave no reply; otherwise the raw text is
            // returned whatever status_flag says.
            return reply;
        }

        /***************************************************************************************************************************************************************
         *                                                                      onPostExecute
         ***************************************************************************************************************************************************************/
        @Override
        public void onPostExecute(String reply) {
            if (!isAdded()) {
                // The screen was left or rebuilt while the request ran.
                return;
            }
            // The reply is parsed again whenever it is non-null, before status_flag is checked, so
            // a reply with flag 5 that still holds DashboardList fills the list and also shows the
            // alert.
            if (reply != null) {
                try {
                    jsonObject = new JSONObject(reply).getJSONObject("ELVATIXDashBoardFooterResult");
                    System.out.println("Msg is" + jsonObject.getString(StaticVariables.SERVER_MESSAGE));
                    final JSONArray dashboard = jsonObject.getJSONArray("DashboardList");

                    // Each entry must hold all eight keys. A missing one throws JSONException and
                    // ends the loop: rows already added stay in inspections, but the adapter is
                    // not set on this pass. With three valid entries, three rows are appended.
                    for(int i=0;i<dashboard.length();i++){
                        JSONObject object = dashboard.getJSONObject(i);
                        String balanceQty = object.getString("BalanceQty");
                        String doNumber = object.getString("DONumber");
                        String mtdSalesQty = object.getString("MTDSalesQty");
                        String onDateSalesQty = object.getString("OnDateSalesQty");
                        String ytdSalesQty = object.getString("YTDSalesQty");
                        String productName = object.getString("ProductName");
                        String basePrice = object.getString("BasePrice");
                        String doValidity = object.getString("DoValidity");
                        // Values go in the constructor's parameter order, in which the on-date
                        // quantity comes before the month-to-date one.
                        Inspection inspection = new Inspection(balanceQty,doNumber,onDateSalesQty,mtdSalesQty,ytdSalesQty,productName,basePrice,doValidity);
                        inspections.add(inspection);
                    }
                    // A new adapter wraps the whole shared list, including rows from any earlier
                    // pass.
                    mAdapter = new SearchResultRVAdapter(inspections);
                    recyclerView.setAdapter(mAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (status_flag == 1) {
                supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));
            } else if (status_flag == 2) {
                // The list result carries the summary only if it holds its keys; else the
                // summary that DashboardAsync loaded stays.
                if (jsonObject.has("Balance")) {
                    setValueSharedPreference(jsonObject);
                }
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
     * Binds Inspection rows to list_item views; it reads the list it was given and never copies
     * it.
     */
    public class SearchResultRVAdapter extends RecyclerView.Adapter<SearchResultRVAdapter.MyViewHolder> {
        ArrayList<Inspection> al_data;
        /**
         * Holds the eight TextViews of one row, looked up once when the row view is created.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView doNumber,balanceQty,onDateSales,mtdSales,ytdSales,product_name,basePrice,do_validity;
            public MyViewHolder(View itemView) {
                super(itemView);
                doNumber = (TextView) itemView.findViewById(R.id.doNumber);
                balanceQty = (TextView) itemView.findViewById(R.id.balanceQty);
                onDateSales = (TextView) itemView.findViewById(R.id.onDateSales);
                mtdSales = (TextView) itemView.findViewById(R.id.mtdSales);
                ytdSales = (TextView) itemView.findViewById(R.id.ytdSales);
                product_name = (TextView) itemView.findViewById(R.id.productName);
                basePrice = (TextView)itemView.findViewById(R.id.basePrice);
                do_validity = (TextView)itemView.findViewById(R.id.doValidity);
            }
        }

        public SearchResultRVAdapter(ArrayList<Inspection> list){
            this.al_data = list;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent for layout params but not attached, since the RecyclerView
            // adds the row itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder myViewHolder, final int i) {
            // Each TextView gets the matching getter of the Inspection at this position; the
            // values are shown as the server sent them.
            myViewHolder.balanceQty.setText((al_data.get(i)).getBalance_qty());
            myViewHolder.doNumber.setText((al_data.get(i)).getDONumber());
            myViewHolder.onDateSales.setText(al_data.get(i).getOnDateSalesQty());
            myViewHolder.mtdSales.setText(al_data.get(i).getMTDSalesQty());
            myViewHolder.ytdSales.setText(al_data.get(i).getYTDSalesQty());
            myViewHolder.product_name.setText(al_data.get(i).getProductName());
            myViewHolder.basePrice.setText((al_data.get(i).getBasePrice()));
            myViewHolder.do_validity.setText((al_data.get(i).getDoValidity()));
        }

        @Override
        public int getItemCount() {
            return al_data.size();
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }
    }

    /*********************************************************************************************************************************************
     * setValueSharedPreference
     *********************************************************************************************************************************************/
    public void setValueSharedPreference(JSONObject jsonObject) {
        // Copies the eleven summary fields into a new dashboardData, shows four of them and stores
        // them in shared preferences. dashboardData is replaced before any read, so if "Rate" is
        // missing, the JSONException leaves an object with Balance to Quantity set and the rest
        // null, and neither views nor preferences change.
        try {
            dashboardData = new DashboardData();
            dashboardData.Balance = jsonObject.getString("Balance");
            dashboardData.DONumber = jsonObject.getString("DONumber");
            dashboardData.DocValid = jsonObject.getString("DocValid");
            dashboardData.Quantity = jsonObject.getString("Quantity");
            dashboardData.Rate = jsonObject.getString("Rate");
            dashboardData.ReconciledDate = jsonObject.getString("ReconciledDate");
            dashboardData.LicenseNo = jsonObject.getString("LicenseNo");
            dashboardData.LicenseValidity = jsonObject.getString("LicenseValidity");
            dashboardData.PermitLimit = jsonObject.getString("PermitLimit");
            dashboardData.LicenseApplicable = jsonObject.getString("LicenseApplicable");
            dashboardData.LimitApplicable = jsonObject.getString("LimitApplicable");

            // Only the exact text "YES" is shown as the localized yes string; any other value,
            // such as "NO", is shown as sent.
            if (jsonObject.getString("DocValid").equals("YES")) {
                docvalid.setText(getString(R.string.text_yes));
            } else {
                docvalid.setText(jsonObject.getString("DocValid"));
            }

            if (dashboardData.PermitLimit != null) {
                current_permit_limit.setText(dashboardData.PermitLimit);
            }
            if (dashboardData.LicenseNo != null) {
                dealer_license_no.setText(dashboardData.LicenseNo);
            }
            if (dashboardData.LicenseValidity != null) {
                dealer_license_exp_date.setText(dashboardData.LicenseValidity);
            }

            /*sending values in SharedPreference*/
            sharedpreference.setValue_string(StaticVariables.SELECTED_PRODUCT_27C, jsonObject.getString("DocValid"));
            // These preference keys differ from the four that callServiceDashboard reads, so
            // storing them does not change the next request body.
            sharedpreference.setValue_string(StaticVariables.SELECTED_PRODUCT_DO_NO, jsonObject.getString("DONumber"));
            sharedpreference.setValue_string(StaticVariables.SELECTED_PRODUCT_BALANCE_AMOUNT, jsonObject.getString("Balance"));
            sharedpreference.setValue_string(StaticVariables.SELECTED_PRODUCT_RECONCILIATION_DATE, jsonObject.getString("ReconciledDate"));
            sharedpreference.setValue_string(StaticVariables.SELECTED_PRODUCT_QUANTITY, jsonObject.getString("Quantity"));
            sharedpreference.setValue_string(StaticVariables.SELECTED_PRODUCT_RATE, jsonObject.getString("Rate"));
            sharedpreference.setValue_string(StaticVariables.CURRENT_PERMIT_LIMIT, jsonObject.getString("PermitLimit"));
            sharedpreference.setValue_string(StaticVariables.DEALER_LICENSE_NUMBER, jsonObject.getString("LicenseNo"));
            sharedpreference.setValue_string(StaticVariables.DEALER_LICENSE_EXPIRY_DATE, jsonObject.getString("LicenseValidity"));
            sharedpreference.setValue_string(StaticVariables.LICENSE_APPLICABLE, jsonObject.getString("LicenseApplicable"));
            sharedpreference.setValue_string(StaticVariables.LIMIT_APPLICABLE, jsonObject.getString("LimitApplicable"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain holder for one parsed summary. Msg and StatusCode are not filled by
     * setValueSharedPreference and stay null.
     */
    public class DashboardData {
        public String Msg;
        public String Balance;
        public String DONumber;
        public String DocValid;
        public String Quantity;
        public String Rate;
        public String ReconciledDate;
        public String LicenseNo;
        public String LicenseValidity;
        public String PermitLimit;
        public String LicenseApplicable;
        public String LimitApplicable;
        public String StatusCode;
    }

    @Override
    public void doBack() {
        /*********************************************************************************************************************************************
         * Do Back
         *********************************************************************************************************************************************/
        final AlertDialog.Builder alert_builder = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // Inflated with no parent, so the root's layout params in the XML are not applied; the
        // dialog hosts the view through setView.
        View dailogView = inflater.inflate(R.layout.alert_dialog_two_button, null);
        final AlertDialog dialog = alert_builder.create();

        // Window features must be requested before the dialog shows its content; the transparent
        // background lets the custom layout's own shape show.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_msg = (TextView) dailogView.findViewById(R.id.tv_msg);
        TextView tv_title = (TextView) dailogView.findViewById(R.id.tv_title);
        TextView tv_yes = (TextView) dailogView.findViewById(R.id.tv_yes);
        TextView tv_no = (TextView) dailogView.findViewById(R.id.tv_no);
        tv_msg.setText(getString(R.string.text_exit));
        tv_title.setText(getString(R.string.text_alert));

        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity exists on Activity from API 16; older devices go through
                // ActivityCompat. Either way this activity and those below it in the task with the
                // same affinity are finished.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mActivity.finishAffinity();
                } else {
                    ActivityCompat.finishAffinity(mActivity);

                }
                dialog.dismiss();
            }
        });

        tv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing only closes the dialog and keeps the dashboard open.
                dialog.dismiss();
            }
        });
        dialog.setView(dailogView);
        dialog.show();
    }

    /**
     * Calendar months count from zero, so January is 0. set keeps the current time of day, and
     * date is made after today, so today's own date gives true, while yesterday gives false.
     */
    public static boolean isAfterToday(int year, int month, int day) {
        Calendar today = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        date.set(year, month, day);
        return !date.before(today);
    }
}
