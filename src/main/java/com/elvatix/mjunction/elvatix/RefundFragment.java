/*
 * Shows a refund request form filled from values kept in shared preferences, takes a refund amount
 * from the user, and posts the request to the server. onAttach stores the host as the header
 * listener, and onCreateView then fills the read-only fields through contentViewDeclaration.
 * Tapping the send icon checks the network, validates the amount, builds a JSON body and runs
 * RefundRequestAsync. That task's onPostExecute turns its status flag into an alert and, on
 * success, reveals the receipt number. doBack swaps in one of two dashboards, depending on the
 * stored category id.
 */
package com.elvatix.mjunction.elvatix;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import support.InputValidation;
import support.PostData;
import support.ServerLinks;
import support.SharedPreferenceClass;
import support.StaticVariables;
import support.SupportFunction;

import utility.OnBackPressedListener;
import utility.OnHeaderUpdateListener;

public class RefundFragment extends Fragment implements View.OnClickListener, OnBackPressedListener {

    View view;
    TextView refund_amount_text;
    EditText customer_code, customer_name, tin_number, et_27c, do_number, balance_amount,
            reconciliation_date, refund_amount, receipt_number;
    Activity mActivity;
    LinearLayout receipt_number_ll;
    ScrollView scrollView;
    OnHeaderUpdateListener mHeaderListner;
    SharedPreferenceClass sharedpreference;
    SupportFunction supportFunction;
    /**
     * Value sent as ReconciledDate, set once in contentViewDeclaration: either the stored date
     * after parseDateToddMMyyyy, or today's date when none is stored.
     */
    String reconciliation_date_str = "";



    ImageView requestSent;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.frag_refund, container, false);
        contentViewDeclaration(view);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // contentViewDeclaration calls mHeaderListner, so this cast must succeed before the view
        // is built. A host that does not implement the interface fails here with a clearer
        // message.
        try {
            mHeaderListner = (OnHeaderUpdateListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement HeaderInterface");
        }
    }

    /**
     * Runs from onCreateView, after onAttach has set the header listener. The cast to MainActivity
     * throws ClassCastException if the fragment is hosted by any other activity.
     */
    public void contentViewDeclaration(View view) {
        mActivity = getActivity();
        supportFunction = new SupportFunction(mActivity);
        sharedpreference = new SharedPreferenceClass(mActivity);
        ((MainActivity) mActivity).setOnBackPressedListener(this);
        mHeaderListner.doUpdateHeader(getString(R.string.text_refund_request_header), true, true, false, true);

        refund_amount_text = (TextView)view.findViewById(R.id.tv_refund_amount_text);
        customer_code = (EditText)view.findViewById(R.id.et_customer_code);
        customer_name = (EditText)view.findViewById(R.id.et_customer_name);
        tin_number = (EditText)view.findViewById(R.id.et_tin_number);
        et_27c = (EditText)view.findViewById(R.id.et_27c);
        do_number = (EditText)view.findViewById(R.id.et_do_number);
        balance_amount= (EditText)view.findViewById(R.id.et_balance_amount);
        reconciliation_date = (EditText)view.findViewById(R.id.et_reconciliation_date);
        refund_amount = (EditText)view.findViewById(R.id.et_refund_amount);
        receipt_number = (EditText)view.findViewById(R.id.et_receipt_number);
        scrollView= (ScrollView)view.findViewById(R.id.sv_refund_request);
        receipt_number_ll = (LinearLayout) view.findViewById(R.id.ll_receipt_number);

        requestSent = (ImageView)view.findViewById(R.id.iv_request_sent);
        requestSent.setOnClickListener(this);

        // Builds the label from HTML: black bilingual text followed by a red asterisk marking the
        // field as required.
        refund_amount_text.setText(supportFunction.fromHtml("<font color=#000000>Refund Amount:<br>(रिफंड अमाउंट) </font> <font color=#FF0000>*</font>"));

        customer_code.setText(sharedpreference.getValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE));
        customer_name.setText(sharedpreference.getValue_string(StaticVariables.COMPANY_NAME));

        // An empty stored TIN is shown as "NA" rather than as a blank field.
        if(!(sharedpreference.getValue_string(StaticVariables.CUSTOMER_TIN_NO)).equals(""))
            tin_number.setText(sharedpreference.getValue_string(StaticVariables.CUSTOMER_TIN_NO));
        else
            tin_number.setText("NA");

        // Only the exact value "YES" is replaced by the localized yes string; any other stored
        // value is shown as it is.
        if(sharedpreference.getValue_string(StaticVariables.SELECTED_PRODUCT_27C).equals("YES"))
            et_27c.setText(getString(R.string.text_yes));
        else
            et_27c.setText(sharedpreference.getValue_string(StaticVariables.SELECTED_PRODUCT_27C));
        // For category "1" the DO field reads "(Not Applicable)", but the request body still sends
        // the stored DO number.
        if(sharedpreference.getValue_string(StaticVariables.CATEGORY_ID).equals("1"))
         do_number.setText("(Not Applicable)");
        else
            do_number.setText(sharedpreference.getValue_string(StaticVariables.SELECTED_PRODUCT_DO_NO));
        balance_amount.setText(sharedpreference.getValue_string(StaticVariables.SELECTED_PRODUCT_BALANCE_AMOUNT));

        // Only the literal text "null" counts as a missing date. Any other value, including an
        // empty string, is shown raw and passed to the date parser.
        if(!sharedpreference.getValue_string(StaticVariables.SELECTED_PRODUCT_RECONCILIATION_DATE).equals("null")){
            reconciliation_date.setText((sharedpreference.getValue_string(StaticVariables.SELECTED_PRODUCT_RECONCILIATION_DATE)));
            reconciliation_date_str = supportFunction.parseDateToddMMyyyy((sharedpreference.getValue_string(StaticVariables.SELECTED_PRODUCT_RECONCILIATION_DATE)));
        }
        else {
            reconciliation_date.setText("NA");
            // When there is no reconciliation date, the field shows "NA" but today's date in
            // the same dd-MM-yyyy form is sent as ReconciledDate.
            reconciliation_date_str = getCurrentDate();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_request_sent:
                // The keyboard is hidden in both branches, so the alert is not covered by it.
                if(supportFunction.isNetworkAvailable()) {
                    supportFunction.hideKeyboardeditText(mActivity, refund_amount);
                    inputValidation();
                }else{
                    supportFunction.hideKeyboardeditText(mActivity, refund_amount);
                    supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));
                }
                break;
        }
    }


    private void inputValidation(){
        // The only check made here is that the refund amount is not empty. The amount is not
        // compared with the balance before sending.
        if(!InputValidation.isEditTextHasvalue(refund_amount)){
            supportFunction.showAlert(getString(R.string.text_enter_refund_amount), getString(R.string.text_alert));
        }else{
            // Every field except RefundAmount is read again from preferences rather than from the
            // on-screen fields, so the amount is the only user input sent.
            JSONObject send_data = new JSONObject();
            try {
                send_data.put("SAPCode",sharedpreference.getValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE));
                send_data.put("DoNumber",sharedpreference.getValue_string(StaticVariables.SELECTED_PRODUCT_DO_NO));
                send_data.put("CustomerName", sharedpreference.getValue_string(StaticVariables.COMPANY_NAME));
                send_data.put("BalanceAmount",sharedpreference.getValue_string(StaticVariables.SELECTED_PRODUCT_BALANCE_AMOUNT));
                send_data.put("RefundAmount", refund_amount.getText().toString());
                send_data.put("ReconciledDate",reconciliation_date_str);
                send_data.put("CustomerMobile",sharedpreference.getValue_string(StaticVariables.CUSTOMER_MOBILE1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A new task is created on each tap because an AsyncTask instance can be executed only
            // once.
            RefundRequestAsync refundRequestAsync= new RefundRequestAsync(send_data);
            refundRequestAsync.execute();
        }
    }

    private class RefundRequestAsync extends AsyncTask<String, Void, Void> {
        // 1 network error, 2 success, 3 connection error, 4 server error, 5 server message, 6 no data
        int status_flag, status;
        ProgressDialog pd;
        String reply, message="No data received";
        JSONObject data, jsonObject;

        public RefundRequestAsync(JSONObject data){
            this.data= data;
        }

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before doBackground. The dialog stays up until onPostExecute
            // dismisses it.
            pd = new ProgressDialog(mActivity);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage(getString(R.string.text_wait_dialog));
            pd.show();
        }
        @Override
        protected Void doInBackground(String... params) {
            ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no active network. Calling it then
            // throws NullPointerException, which sets flag 1. A network that exists but is not
            // connecting sets flag 3.
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = false;
            try {
                isConnected = activeNetwork.isConnectedOrConnecting();
                if (!isConnected) {
                    status_flag = 3;
                }
            } catch (NullPointerException e) {
                status_flag = 1;
            }

            // Only a connected or connecting network reaches the post; both other cases skip
            // straight to onPostExecute with their flag already set.
            if (isConnected) {
                try {
                    String link = ServerLinks.BASE_URL + ServerLinks.REFUND_REQUEST;

                    HashMap<String, String> nameValuePairs = new HashMap<>();
                    // The whole JSON body travels as one string under "parameter"; the target URL
                    // goes to PostData in a separate map under "LINK".
                    nameValuePairs.put("parameter", data.toString());

                    HashMap<String, String> keyValuePairs_outer = new HashMap<>();
                    keyValuePairs_outer.put("LINK", link);

                    PostData postData = new PostData();
                    reply = postData.post(nameValuePairs, keyValuePairs_outer);

                    System.out.println("Refund Request Async reply is" + reply);
                    // A JSONException, from a malformed reply or a missing key, becomes flag 4. A
                    // NullPointerException anywhere in this block becomes flag 6.
                    JSONObject jsonObject_main = new JSONObject(reply);
                    jsonObject = jsonObject_main.getJSONObject(StaticVariables.JSON_ELVATIXRefundRequestResult);
                    System.out.println("Msg is" + jsonObject.getString(StaticVariables.SERVER_MESSAGE));
                    // Status code "001" means success, and jsonObject is kept so the receipt
                    // number can be read later. Any other code becomes flag 5, with the server's
                    // own message shown verbatim.
                    if (jsonObject.getString(StaticVariables.SERVER_STATUS_CODE).equals("001"))
                        status_flag = 2;
                    else {
                        status_flag = 5;
                        message = jsonObject.getString(StaticVariables.SERVER_MESSAGE);
                    }

                } catch (NullPointerException e) {
                    status_flag = 6;
                    e.printStackTrace();
                } catch (JSONException e) {
                    status_flag = 4;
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
            // Each flag maps to exactly one alert; a flag outside 1 to 6 shows nothing.
            pd.dismiss();
            if (status_flag == 1) {
                supportFunction.showAlert(getString(R.string.text_network_error), (getString(R.string.text_alert)));
            } else if (status_flag == 2) {
                supportFunction.showAlert(getString(R.string.text_success_refund_request), (getString(R.string.text_alert)));
                // The inner result object, not the whole reply, is passed, since ReceiptNumber is
                // read from it.
                setValueToRefund(jsonObject);
            } else if(status_flag == 3){
                supportFunction.showAlert(getString(R.string.text_connection_error), getString(R.string.text_alert));
            }else if(status_flag == 4) {
                supportFunction.showAlert(getString(R.string.text_server_error), getString(R.string.text_alert));
            }else if(status_flag == 5) {
                supportFunction.showAlert(message, getString(R.string.text_alert));
            }else if(status_flag == 6) {
                supportFunction.showAlert(getString(R.string.text_no_data_received), getString(R.string.text_alert));
            }
        }
    }

    /**
     * A missing ReceiptNumber key throws JSONException, which is caught, and the row stays hidden.
     * An empty value also leaves the row hidden.
     */
    public void setValueToRefund(JSONObject jsonObject){
        try {
            if (!jsonObject.getString("ReceiptNumber").equals("")){
                // Posting defers the scroll until after the row made visible below has been laid
                // out, so fullScroll reaches the real bottom.
                scrollView.post(new Runnable() {
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
                receipt_number_ll.setVisibility(View.VISIBLE);
                receipt_number.setText(jsonObject.getString("ReceiptNumber"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the local date as dd-MM-yyyy, for example 05-03-2024.
     */
    public String getCurrentDate(){
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        // Uses the device's default locale and time zone. For example, a device date of 5 March
        // 2024 gives "05-03-2024".
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    @Override
    public void doBack() {
        // Category "1" returns to the institutional dashboard; every other value returns to the
        // standard dashboard, with the keyboard hidden first. Both use a replace transaction with
        // slide animations.
        if (sharedpreference.getValue_string(StaticVariables.CATEGORY_ID).equals("1")){
            getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0)
                    .replace(R.id.ll_container_main, new InstitutionalDashBoardFragment(), StaticVariables.InstitutionalDashBoardFragment).commit();
        }else {
            supportFunction.hideKeyboardeditText(mActivity, refund_amount);
            getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0)
                    .replace(R.id.ll_container_main, new DashboardFragment(), StaticVariables.DashboardFragment).commit();
        }
    }
}
