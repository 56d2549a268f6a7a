/*
 * Lets the user type a free-text query, send it with a stored customer code to a contact endpoint,
 * and see the receipt number that comes back. The host activity must implement
 * OnHeaderUpdateListener and be a MainActivity, because setup updates the header and registers
 * this fragment as the activity's back-press and refresh listener. Pressing send checks the text,
 * builds a JSON body and starts ContactUsAsync, which posts it in the background and sets an
 * outcome flag that onPostExecute turns into an alert or a receipt display. Clearing the query
 * hides the receipt row again, and going back swaps in one of two dashboards chosen by the stored
 * category.
 */
package com.elvatix.mjunction.elvatix;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import support.InputValidation;
import support.PostData;
import support.ServerLinks;
import support.SharedPreferenceClass;
import support.StaticVariables;
import support.SupportFunction;

import utility.FragmentRefreshListener;
import utility.OnBackPressedListener;
import utility.OnHeaderUpdateListener;

public class GeneralQueryFragment extends Fragment implements View.OnClickListener, OnBackPressedListener, FragmentRefreshListener {
    View view;
    Activity mActivity;
    OnHeaderUpdateListener mHeaderListner;
    EditText feedback, receipt_number;
    ImageView send;
    SharedPreferenceClass sharedpreference;
    SupportFunction supportFunction;
    LinearLayout receipt_number_ll;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mActivity is assigned before contentViewDeclaration runs, because that method builds its
        // helpers from it.
        view = inflater.inflate(R.layout.frag_general_query, container, false);
        mActivity = getActivity();
        contentViewDeclaration(view);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // onAttach runs before onCreateView, so this listener is already set when
            // contentViewDeclaration calls doUpdateHeader. A host without the interface fails here
            // at attach time.
            mHeaderListner = (OnHeaderUpdateListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement HeaderInterface");
        }
    }

    public void contentViewDeclaration(View view) {

        // Both helpers need the activity context, so this fragment must be attached before this
        // method is called.
        supportFunction = new SupportFunction(mActivity);
        sharedpreference = new SharedPreferenceClass(mActivity);
        ((MainActivity) mActivity).setOnBackPressedListener(this);
        mHeaderListner.doUpdateHeader(getString(R.string.text_contact_us_header), true, true, true,
                true);
        ((MainActivity) mActivity).setFragmentRefreshListener(this);

        feedback = (EditText) view.findViewById(R.id.et_feedback);
        // watch is a field initialised when the fragment is constructed, so it already exists at
        // this point.
        feedback.addTextChangedListener(watch);
        send = (ImageView) view.findViewById(R.id.iv_send);
        receipt_number_ll = (LinearLayout) view.findViewById(R.id.ll_receipt_number);
        receipt_number = (EditText) view.findViewById(R.id.et_receipt_number);
        send.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // The send icon is the only view wired to this listener.
        switch (v.getId()) {

            case R.id.iv_send:
                // An empty query only shows an alert, and nothing is sent.
                if (!InputValidation.isEditTextHasvalue(feedback)) {

                    supportFunction.showAlert(
                            getString(R.string.text_enter_feedback),
                            getString(R.string.text_alert));

                } else {
                    // The body has two keys, for example {"SAPCode": <stored code>, "Query": "door
                    // not closing"}. If a put fails, the error is printed and no request starts.
                    JSONObject data = null;
                    try {
                        data = new JSONObject();
                        data.put("SAPCode", sharedpreference.getValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE));
                        data.put("Query", feedback.getText().toString());
                        new ContactUsAsync(mActivity, data).execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Setting empty text fires watch with length 0, so a refresh also hides the receipt row.
        feedback.setText("");
    }

    @Override
    public void doBack() {
        // Category "1" returns to the institutional dashboard, and any other value goes to the
        // general dashboard. Only the second branch hides the keyboard first. Both replace the
        // main container using the same slide animations.
        if (sharedpreference.getValue_string(StaticVariables.CATEGORY_ID).equals("1")) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();

            ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0);
            ft.replace(R.id.ll_container_main, new InstitutionalDashBoardFragment(), StaticVariables.InstitutionalDashBoardFragment).commit();
        } else {
            SupportFunction.hideKeyboardeditText(mActivity, feedback);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0);
            ft.replace(R.id.ll_container_main, new DashboardFragment(), StaticVariables.DashboardFragment).commit();
        }
    }

    /**
     * Posts the query off the UI thread. status_flag carries the outcome to onPostExecute: 1 no
     * network, 2 success, 3 network not connected, 4 unparsable reply, 5 server rejection, 6
     * missing data.
     */
    public class ContactUsAsync extends
            AsyncTask<String, Void, Void> {
        public Context context;
        public JSONObject data;
        ProgressDialog pd;
        int status, status_flag;
        JSONObject jsonObject;
        String message;
        String reply, Receipt_Number;


        /**
         * Constructor
         *
         * @param context
         * @param data
         */
        public ContactUsAsync(Context context, JSONObject data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public void onPreExecute() {
            // The dialog blocks outside touches only, so it stays up until onPostExecute dismisses
            // it.
            pd = new ProgressDialog(mActivity);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("Please wait....");
            pd.show();
        }

        @Override
        protected Void doInBackground(String... arg0) {

            boolean internet = true;
            // getActiveNetworkInfo gives null when no network is active. Calling it then throws
            // NullPointerException, which becomes flag 1. A network that exists but is not
            // connected gives flag 3 instead.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            try {
                internet = networkInfo.isConnectedOrConnecting();
                if (!internet) {
                    status_flag = 3;
                }
                //Connected

            } catch (NullPointerException e) {
                status_flag = 1;
                internet = false;
                //Not Connected

            }
            // read response , if internet present
            if (internet) {


                try {
                    // The whole JSON body travels as a single value named "parameter". The
                    // endpoint URL goes to PostData.post in a second map under "LINK".
                    HashMap<String, String> parameter = new HashMap<String, String>();
                    parameter.put("parameter", data.toString());
                    HashMap<String, String> link = new HashMap<String, String>();
                    link.put("LINK", ServerLinks.BASE_URL + ServerLinks.CONTACT_US);
                    reply = new PostData().post(parameter, link);

                    System.out.println("*** General Query Service reply is ***" + reply);

                    // The reply must wrap its fields in an outer object under
                    // JSON_ELVATIXCustomerContactLinkResult, or parsing fails with flag 4.
                    jsonObject = new JSONObject(reply)
                            .getJSONObject(StaticVariables.JSON_ELVATIXCustomerContactLinkResult);
                    // Only the status code "001" counts as success. Because getString throws when
                    // a key is absent, a "001" reply without Receipt_Number still ends as flag 4.
                    if (jsonObject.getString(StaticVariables.SERVER_STATUS_CODE).equals("001")) {
                        status_flag = 2;
                        Receipt_Number = jsonObject.getString("Receipt_Number");
                    } else {
                        message = jsonObject.getString(StaticVariables.SERVER_MESSAGE);
                        status_flag = 5;
                    }
                } catch (JSONException e) {
                    status_flag = 4;
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    // Flag 6 covers any NullPointerException raised while posting or reading the
                    // reply.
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
            // From here on the fragment is attached, so getString and its views can be used.
            pd.dismiss();
            if (status_flag == 1) {

                supportFunction.showAlert(
                        getString(R.string.text_network_error),
                        getString(R.string.text_alert));

            } else if (status_flag == 2) {

                supportFunction.showAlert(
                        getString(R.string.enter_success_feedback),
                        getString(R.string.text_alert));
                SupportFunction
                        .hideKeyboardeditText(mActivity, feedback);
                // After success the query text stays in place, and the receipt row stays visible
                // until the text is cleared.
                receipt_number_ll.setVisibility(View.VISIBLE);
                receipt_number.setText(Receipt_Number);
            } else if (status_flag == 3) {

                supportFunction.showAlert(
                        getString(R.string.text_connection_error),
                        getString(R.string.text_alert));

            } else if (status_flag == 4) {

                supportFunction.showAlert(
                        getString(R.string.text_server_error),
                        getString(R.string.text_alert));

            } else if (status_flag == 5) {

                // For flag 5 the server's own message is shown as the alert body.
                supportFunction.showAlert(
                        message,
                        getString(R.string.text_alert));

            } else if (status_flag == 6) {

                supportFunction.showAlert(
                        getString(R.string.text_no_data_received),
                        getString(R.string.text_alert));

            }

        }
    }

    /**
     * The empty afterTextChanged and beforeTextChanged callbacks exist only to complete the
     * interface.
     */
    TextWatcher watch = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only reaching an empty field hides the row. Typing again does not show it; only the
            // next successful send does.
            if (s.length() == 0) {
                receipt_number_ll.setVisibility(View.GONE);
            }
        }
    };

}
