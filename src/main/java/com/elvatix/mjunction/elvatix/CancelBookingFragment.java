/*
 * Shows the bookings the server reports as cancellable for the product, location and source chosen
 * earlier and kept in shared preferences, and lets the user cancel one. On creation the fragment
 * posts a JSON request through CancelBookingListAsync. On success setValueSharedPreference turns
 * the StatusList array into CancelBookingData rows, and implementListView binds them to
 * CancelBookingAdapter, or the empty-state text is shown instead. Tapping a row's cancel icon
 * opens a yes/no dialog in cancelPerformMethod; confirming posts a cancel request through
 * CancelBookingAsync, whose success reloads the whole list from the server. The host activity is
 * cast both to OnHeaderUpdateListener and to MainActivity, and the fragment registers itself there
 * for back presses and refreshes.
 */
package com.elvatix.mjunction.elvatix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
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

public class CancelBookingFragment extends Fragment implements View.OnClickListener,OnBackPressedListener,FragmentRefreshListener {
    SharedPreferenceClass sharedpreference;
    SupportFunction supportFunction;
    Activity mActivity;
    TextView no_data;
    LinearLayout ll_cancel_booking;
    ListView cancel_booking;
    ArrayList al;
    OnHeaderUpdateListener mHeaderListner;
    /**
     * Rows from the last list load that had data; an empty reply leaves this field as it was.
     */
    ArrayList<CancelBookingData> al_cancel_booking;
    CancelBookingAdapter adapter;
    /**
     * The platform re-creates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public CancelBookingFragment(){

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_cancel_booking, container, false);
        mActivity = getActivity();
        // This must run before the request is started, because the request reads sharedpreference
        // and later steps use supportFunction and the views set up here.
        contentViewDeclaration(view);

        // call async
        callCancelBookingAsyncTask();
        return view;
    }
    /**
     * The platform calls onAttach before onCreateView, so mHeaderListner is set before
     * contentViewDeclaration uses it to update the header. A host that does not implement the
     * interface fails here at once, with a clearer message than a later cast would give.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mHeaderListner = (OnHeaderUpdateListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement HeaderInterface");
        }
    }
    public void contentViewDeclaration(View v) {
        supportFunction = new SupportFunction(mActivity);
        sharedpreference = new SharedPreferenceClass(mActivity);
        ((MainActivity)mActivity).setOnBackPressedListener(this);
        ((MainActivity)mActivity).setFragmentRefreshListener(this);
        // The header is the cancel-bookings text followed by the selected product name in
        // parentheses.
        mHeaderListner.doUpdateHeader(getString(R.string.text_cancel_bookings_header)+" ("+sharedpreference.getValue_string(StaticVariables.SELECTED_PRODUCT_NAME)+")",true, true, true, true);
        ll_cancel_booking= (LinearLayout) v.findViewById(R.id.ll_cancel_booking);
        no_data= (TextView) v.findViewById(R.id.tv_no_data);
        cancel_booking= (ListView) v.findViewById(R.id.lv_cancel_booking);
    }
    @Override
    public void onClick(View view) {
        view.getId();
    }
    /*---------------------------Call Cancel Booking Page Service -------------------------------*/
    public void callCancelBookingAsyncTask() {
        // Each call starts a new request task; it runs on creation, on refresh, and after a
        // successful cancel. If a put throws, the exception is only printed and the partly filled
        // object is still sent.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("SAPCode",sharedpreference.getValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE));
            jsonObject.put("ProductID",sharedpreference.getValue_string(StaticVariables.SELECTED_PRODUCT_ID));
            jsonObject.put("LocationID",sharedpreference.getValue_string(StaticVariables.SELECTED_LOCATION_ID));
            jsonObject.put("SourceID",sharedpreference.getValue_string(StaticVariables.SELECTED_SOURCE_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new CancelBookingListAsync(jsonObject).execute();

    }
    /******************************
     * This class is used to retrieve the cancellable booking list from server
     * ****************************************
     ******************/
    private class CancelBookingListAsync extends AsyncTask<String, Void, Void> {
        ProgressDialog pd;
        String reply, message;
        /**
         * status_flag is written on the background thread and read in onPostExecute: 1 means no
         * active network, 2 success, 3 a network that is neither connected nor connecting, 4 a
         * reply that is not valid JSON or lacks a key, 5 a server-side failure whose message is
         * shown, and 6 a NullPointerException while handling the reply.
         */
        int status_flag, status;
        /**
         * jsonObject ends up holding the inner result object, which is passed on to
         * setValueSharedPreference on success; data is the request body.
         */
        JSONObject jsonObject,data;
        public CancelBookingListAsync(JSONObject jsonObject) {
            data = jsonObject;
        }
        @Override
        public void onPreExecute() {
            pd = new ProgressDialog(mActivity);
            // A touch outside the dialog does not close it; onPostExecute closes it.
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage(getString(R.string.text_wait_dialog));
            pd.show();
        }
        @Override
        protected Void doInBackground(String... args) {
            ConnectivityManager conMgr = (ConnectivityManager) mActivity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no default network, and the
            // NullPointerException from the next call is what maps that case to flag 1.
            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

            boolean connected;
            try {
                connected = netInfo.isConnectedOrConnecting();
                if (!connected) {
                    status_flag = 3;
                }
            } catch (NullPointerException ex) {
                // no active network
                status_flag = 1;
                connected = false;
            }


            if (connected) {
                try {
                    // The request JSON is sent as text in the single form field "parameter", and
                    // the full target address is handed to PostData under the LINK key of the
                    // headers map.
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("parameter", data.toString());
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("LINK", ServerLinks.BASE_URL+ServerLinks.CANCEL_BOOKING_LIST);

                    reply = new PostData().post(params, headers);
                    System.out.println("Booking Cancel list Async reply is" + reply);
                    jsonObject=new JSONObject(reply);
                    // The status code and message sit inside an object keyed by
                    // JSON_ELVATIXBookingCancelListResult, not at the top level.
                    jsonObject=jsonObject.getJSONObject(StaticVariables.JSON_ELVATIXBookingCancelListResult);
                    System.out.println("Msg is"+jsonObject.getString(StaticVariables.SERVER_MESSAGE));
                    // Only the status code "001" counts as success; for any other code the
                    // server's own message is shown.
                    if (jsonObject.getString(StaticVariables.SERVER_STATUS_CODE).equals("001")) {
                        status_flag = 2;
                    } else {
                        message=jsonObject.getString(StaticVariables.SERVER_MESSAGE);
                        status_flag = 5;
                    }
                } catch (JSONException e) {
                    status_flag = 4;
                    e.printStackTrace();
                } catch (NullPointerException ex) {
                    status_flag = 6;
                    ex.printStackTrace();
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
            // The dialog is dismissed before branching, so it closes on every outcome.
            pd.dismiss();
            if (status_flag == 1) {
                supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));
            } else if (status_flag == 2) {
                // Despite its name, this call only builds the list from the result's StatusList;
                // it writes nothing to preferences.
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
     * Each StatusList entry must carry all eight string keys. A missing key throws JSONException,
     * which is only printed, so the screen keeps whatever it showed before. For example, a
     * StatusList of three objects gives three rows in the server's order.
     */
    public void setValueSharedPreference(JSONObject jsonObject1) {
        try {
            JSONArray array= jsonObject1.getJSONArray("StatusList");
            if(array.length()>0){
                // A fresh list is made on each load, so rows from an earlier load are never mixed
                // in.
                al_cancel_booking=new ArrayList<CancelBookingData>();
                for(int i=0;i<array.length();i++){
                    JSONObject object=array.getJSONObject(i);
                    CancelBookingData data=new CancelBookingData();
                    data.BookingDate=object.getString("BookingDate");
                    data.BookingStatus=object.getString("BookingStatus");
                    data.DONumber=object.getString("DONumber");
                    data.Flag=object.getString("Flag");
                    data.Quantity=object.getString("Quantity");
                    data.Reason=object.getString("Reason");
                    data.ReceiptNo=object.getString("ReceiptNo");
                    data.TruckNo=object.getString("TruckNo");
                    al_cancel_booking.add(data);
                }
                implementListView(al_cancel_booking);
            }
            else{
                // An empty StatusList shows only the no-data text.
                no_data.setVisibility(View.VISIBLE);
                ll_cancel_booking.setVisibility(View.GONE);
                cancel_booking.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * A new adapter is built over the given list on every load, so the adapter and
     * al_cancel_booking share one list object; changes made to that list appear after
     * notifyDataSetChanged.
     */
    private void implementListView(ArrayList<CancelBookingData> al_cancel_booking) {
        if (al_cancel_booking.size()<0) {
            no_data.setVisibility(View.VISIBLE);
            ll_cancel_booking.setVisibility(View.GONE);
            cancel_booking.setVisibility(View.GONE);

        } else {
            no_data.setVisibility(View.GONE);
            ll_cancel_booking.setVisibility(View.VISIBLE);
            cancel_booking.setVisibility(View.VISIBLE);
            try {
                adapter = new CancelBookingAdapter(mActivity, al_cancel_booking);
                cancel_booking.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }
    /**
     * Alternates the row background by position and wires each row's cancel icon to the booking
     * shown in that row.
     */
    public class CancelBookingAdapter extends ArrayAdapter {
        Context context;
        ArrayList<CancelBookingData> my_al;
        /**
         * Even positions use CELL1 and odd positions use CELL2, so rows 0, 1, 2 get inactive_btn,
         * light_grey, inactive_btn.
         */
        private static final int CELL1 = 0;
        private static final int CELL2 = 1;
        public CancelBookingAdapter(Context context, ArrayList<CancelBookingData> list) {
            super(context, 0, list);
            this.context = context;
            this.my_al = list;
        }
        public int getItemViewType(int position) {
            if (position % 2 == 0) {
                return CELL1;
            } else {
                return CELL2;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Reporting two view types lets ListView hand back a recycled view only of the same
            // type; this must match the number of values getItemViewType can return.
            return 2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row keeps the texts, listener and background of the position it showed
            // before, so every one of them is set again below on each call.
            if (convertView == null){
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.frag_cancel_booking_cell, null);
            }
            LinearLayout ll_cell= (LinearLayout) convertView.findViewById(R.id.ll_cell);
            TextView tv_booking_date= (TextView) convertView.findViewById(R.id.tv_booking_date);
            TextView tv_receipt= (TextView) convertView.findViewById(R.id.tv_receipt_ack);
            TextView tv_status= (TextView) convertView.findViewById(R.id.tv_status);
            TextView tv_truck_no= (TextView) convertView.findViewById(R.id.tv_truck_no);
            ImageView iv_cancel= (ImageView) convertView.findViewById(R.id.iv_cancel);

            tv_booking_date.setText(my_al.get(position).BookingDate);
            tv_receipt.setText(my_al.get(position).ReceiptNo);
            tv_status.setText(my_al.get(position).BookingStatus);
            tv_truck_no.setText(my_al.get(position).TruckNo);
           // A new listener is attached on each bind and captures the current position, so a tap
           // cancels the booking now shown in this row and not the one the view first showed.
           iv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  cancelPerformMethod(my_al.get(position).DONumber,my_al.get(position).ReceiptNo,position);
                }
            });
            int type = getItemViewType(position);
            switch (type) {
                case CELL1:
                    ll_cell.setBackgroundResource(R.color.inactive_btn);
                    break;
                case CELL2:
                    ll_cell.setBackgroundResource(R.color.light_grey);
                    break;
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return  convertView;
        }
    }
    /**
     * Follows the same network check and status-flag flow as the list request, but posts to the
     * cancel endpoint and reads the result under JSON_ELVATIXBookingCancelResult. A success does
     * not edit the local list; it fetches the list again, so a row disappears only when the server
     * no longer returns it.
     */
    public class CancelBookingAsync extends AsyncTask<String, Void, Void> {
        Context context;
        ProgressDialog pd;
        String reply, message;
        JSONObject jsonObject, data;
        int status_flag, status,position;

        public CancelBookingAsync(Context c, JSONObject jsonObject,int pos) {
            this.context = c;
            this.data = jsonObject;
            this.position=pos;
        }

        public void onPreExecute() {
            pd = new ProgressDialog(mActivity);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("Please wait....");
            pd.show();
        }

        @Override
        protected Void doInBackground(String... args) {

            // Connectivity is looked up through the context passed in, which cancelPerformMethod
            // supplies as mActivity.
            ConnectivityManager conMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
            boolean connected;
            try {
                connected = netInfo.isConnectedOrConnecting();
                if (!connected) {
                    status_flag = 3;
                }
            } catch (NullPointerException ex) {
                // no active network
                status_flag = 1;
                connected = false;
            }

            if (connected) {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("parameter", data.toString());
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("LINK", ServerLinks.BASE_URL+ServerLinks.CANCEL_BOOKING);

                    reply = new PostData().post(params, headers);
                    System.out.println("cancel booking reply is" + reply);

                    jsonObject=new JSONObject(reply);
                    jsonObject=jsonObject.getJSONObject(StaticVariables.JSON_ELVATIXBookingCancelResult);
                    System.out.println("Msg is"+jsonObject.getString(StaticVariables.SERVER_MESSAGE));
                    if (jsonObject.getString(StaticVariables.SERVER_STATUS_CODE).equals("001")) {
                        status_flag = 2;
                    } else {
                        message=jsonObject.getString(StaticVariables.SERVER_MESSAGE);
                        status_flag = 5;
                    }
                } catch (JSONException e) {
                    status_flag = 4;
                    e.printStackTrace();
                } catch (NullPointerException ex) {
                    status_flag = 6;
                    ex.printStackTrace();
                }

            }
            return null;
        }

        public void onPostExecute(Void result) {
            // Same guard as in the list task: a reply that comes back after the fragment has left
            // the screen is dropped.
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
                // Reloads the list so that it shows the server's state after the cancel.
                callCancelBookingAsyncTask();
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
     * Asks for confirmation in a custom two-button layout. Yes closes the dialog and sends
     * SAPCode, DONumber and ReceiptNumber to CancelBookingAsync; No only closes it.
     */
    public void cancelPerformMethod(final String DO_no,final String receipt_no,final int position){
        final View dialogView = LayoutInflater.from(mActivity).inflate(R.layout.alert_dialog_two_button, null);
        final AlertDialog builder = new AlertDialog.Builder(mActivity).create();
        // The window feature has to be requested before the dialog is shown, which is why this
        // comes before setView and show.
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window background is made transparent so that only the layout's own background is
        // visible.
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        TextView tv_msg = (TextView) dialogView.findViewById(R.id.tv_msg);
        TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.text_alert));
        TextView btn_yes = (TextView) dialogView.findViewById(R.id.tv_yes);
        TextView btn_no = (TextView) dialogView.findViewById(R.id.tv_no);
        tv_msg.setText(getString(R.string.text_cancel_booking));
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    builder.dismiss();
                    JSONObject jobject = new JSONObject();
                    jobject.put("SAPCode",sharedpreference.getValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE));
                    jobject.put("DONumber",DO_no);
                    jobject.put("ReceiptNumber",receipt_no);
                    new CancelBookingAsync(mActivity, jobject,position).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                builder.dismiss();
            }
        });
        builder.setView(dialogView);
        builder.show();

    }
    /**
     * Removes the row at position from the list the adapter shares and redraws it. A position
     * outside the list, or a list that was never loaded, throws an exception that is caught and
     * only printed.
     */
    public void performCancel(int position){
       try {
           if(al_cancel_booking.size()<=0) {
              no_data.setVisibility(View.VISIBLE);
               ll_cancel_booking.setVisibility(View.GONE);
               cancel_booking.setVisibility(View.GONE);
           }
           else {
               ll_cancel_booking.setVisibility(View.VISIBLE);
               no_data.setVisibility(View.GONE);
               al_cancel_booking.remove(position);
               adapter.notifyDataSetChanged();
           }
           }catch (Exception e){
           e.printStackTrace();
       }
    }

    @Override
    public void onRefresh() {
        callCancelBookingAsyncTask();
    }

    @Override
    public void doBack() {
        // Swaps this screen in the main container for a new DashboardFragment under its tag, with
        // slide animations on enter and exit only. The transaction is not added to the back stack,
        // so Back does not return here.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0);
        ft.replace(R.id.ll_container_main, new DashboardFragment(), StaticVariables.DashboardFragment);
        ft.commit();
    }

    /**
     * Holds the eight strings copied from one StatusList entry. A row shows the date, receipt,
     * status and truck number, and DONumber and ReceiptNo also go into the cancel request.
     */
    public class CancelBookingData{

        String BookingDate,BookingStatus,DONumber,Flag,Quantity,Reason,ReceiptNo,TruckNo;
    }
}
