/*
 * Runs the OTP sign-in screen: the user enters a mobile number and customer code, asks the server
 * for a one-time code, then submits it. The code can also be filled in from a local broadcast.
 * Each button press sets otpCount to "0", "1" or "2". inputValidation checks the fields and packs
 * them, with the stored device token, into JSON for GenerateOtpAsync. That task posts the JSON and
 * reduces the reply to a status_flag. onPostExecute shows an alert for that flag, reveals the OTP
 * field, or saves the profile and swaps in the signed-in fragments. The back key asks before
 * closing the app.
 */
package com.elvatix.mjunction.elvatix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;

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

public class LoginFragment extends Fragment implements View.OnClickListener, OnBackPressedListener {
    /**
     * Request code passed with the READ_PHONE_STATE request so a result for it can be told apart
     * from other permission requests.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;
    View view;
    OnHeaderUpdateListener mHeaderListner;
    /**
     * otpCount keeps the mode of the last button press. onPostExecute reads it again to decide
     * what a successful reply means: "0" is generate, "1" is submit and "2" is resend.
     */
    String otpCount = "", generatedOtp = "";
    EditText mobile, custId, otp;
    TextView tvLoginPin, tvNewRegistration, alert_marquee_msg;
    Activity mActivity;
    ImageView resendImage, generateOtp, submit;
    LinearLayout otp_ll, resend_ll;
    /**
     * Filled in contentViewDeclaration; isSimCardAvailable reads it, so that method depends on the
     * view having been created first.
     */
    TelephonyManager tm;

    SupportFunction supportFunction;
    SharedPreferenceClass sharedpreference;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters. contentViewDeclaration creates sharedpreference, which
        // getDeviceToken then writes to. Swapping the two calls would reach a null field.
        view = inflater.inflate(R.layout.frag_login, container, false);
        mActivity = getActivity();
        contentViewDeclaration(view);
        getDeviceToken();
        // The receiver is also registered in onResume and removed in onPause, so the OTP field is
        // filled only while the screen is in the foreground.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(receiver, new IntentFilter(StaticVariables.BROADCAST_OTP));
        return view;
    }
    public void getDeviceToken(){
        // Reads the current Firebase registration token, which can be null if none has been issued
        // yet. It is stored as DEVICE_TOKEN and later sent as DeviceID with every OTP request.
        String fcmToken = FirebaseInstanceId.getInstance().getToken();
        sharedpreference.setValue_string(StaticVariables.DEVICE_TOKEN, fcmToken);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Must be set here, before onCreateView, because contentViewDeclaration calls
            // doUpdateHeader on it straight away.
            mHeaderListner = (OnHeaderUpdateListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement HeaderInterface");
        }
    }

    public void contentViewDeclaration(View view){
        // Hides the shared message view held by MainActivity while this screen is shown.
        MainActivity.message.setVisibility(View.GONE);
        supportFunction = new SupportFunction(mActivity);
        sharedpreference = new SharedPreferenceClass(mActivity);

        tm = (TelephonyManager) getActivity().getSystemService(getActivity().TELEPHONY_SERVICE);
        ((MainActivity) mActivity).setOnBackPressedListener(this);
        mHeaderListner.doUpdateHeader(getString(R.string.text_authentication), false, false, false, false);

        otp_ll = view.findViewById(R.id.ll_otp);
        resend_ll = view.findViewById(R.id.ll_resend);
        mobile = (EditText) view.findViewById(R.id.et_mobile_no);
        custId = (EditText) view.findViewById(R.id.et_cust_id);
        otp = (EditText) view.findViewById(R.id.et_otp);
        tvLoginPin = (TextView) view.findViewById(R.id.tv_login_pin);
        tvNewRegistration = (TextView) view.findViewById(R.id.tv_new_registration);

        generateOtp = (ImageView) view.findViewById(R.id.iv_generate);
        submit = (ImageView) view.findViewById(R.id.iv_submit);

        // Runs after mobile is bound, because setPhoneNumberEditText writes into it.
        setPhoneNumber();

        generateOtp.setOnClickListener(this);
        resend_ll.setOnClickListener(this);
        submit.setOnClickListener(this);
        tvLoginPin.setOnClickListener(this);
        tvNewRegistration.setOnClickListener(this);

    }

    //Set Phone Number in EditText
    private void setPhoneNumber(){
        // When the permission is missing, only the request is made here. The field is filled at
        // this point only if the permission was already granted.
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            requestReadPhoneStatePermission();
        } else {
            setPhoneNumberEditText();
        }
    }

    public void setPhoneNumberEditText() {
        try {
            TelephonyManager tMgr =(TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
            // A null number leaves the field untouched. Any exception from the telephony call is
            // caught and only logged, so the user can still type the number.
            String mPhoneNumber = tMgr.getLine1Number();
            if (mPhoneNumber != null) {
                // A leading "+" drops the first three characters, so "+1234567890" becomes
                // "34567890". A leading zero drops only that digit, so "0123" becomes "123".
                if (mPhoneNumber.startsWith("+")) {
                    mPhoneNumber = mPhoneNumber.substring(3, mPhoneNumber.length());

                } else if (mPhoneNumber.startsWith("0")) {
                    mPhoneNumber = mPhoneNumber.substring(1, mPhoneNumber.length());
                }
                mobile.setText(mPhoneNumber);
                mobile.setSelection(mobile.getText().length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void requestReadPhoneStatePermission() {
        // If the user has declined before, a dialog that can't be cancelled explains the need
        // first, and its positive button makes the same request. Otherwise the request is made
        // directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                Manifest.permission.READ_PHONE_STATE)) {

            // Show an alert dialog here
            // with a message
            new AlertDialog.Builder(mActivity)
                    .setTitle("Permission Request")
                    .setMessage("Give permission to access the phone state")
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(mActivity, new String[] { Manifest.permission.READ_PHONE_STATE }, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
                        }
                    })
                    .show();
        } else {
            // Request the permission.
            ActivityCompat.requestPermissions(mActivity, new String[] { Manifest.permission.READ_PHONE_STATE }, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_generate:
                // Only generate checks the network before validating. Submit and resend rely on
                // the check inside doInBackground.
                otpCount = "0";
                if (supportFunction.isNetworkAvailable()) {
                    inputValidation(otpCount, "");

                } else {
                    supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));
                }
                break;

            case R.id.iv_submit:
                otpCount = "1";
                // Submit needs a non-empty OTP field. It then closes the keyboard for all three
                // inputs before the progress dialog appears.
                if (InputValidation.isEditTextHasvalue(otp)) {
                    SupportFunction.hideKeyboardeditText(mActivity, mobile);
                    SupportFunction.hideKeyboardeditText(mActivity, custId);
                    SupportFunction.hideKeyboardeditText(mActivity, otp);
                    inputValidation(otpCount, otp.getText().toString());
                } else {
                    supportFunction.showAlert(getString(R.string.text_enter_otp_confirm), getString(R.string.text_alert));
                }
                break;
            case R.id.ll_resend:
                otpCount ="2";
                // Resend posts with OTPCount "2" and an empty OTP. onPostExecute takes no visible
                // action when it succeeds.
                inputValidation("2", "");
                break;
            case R.id.tv_login_pin:
                startActivity(new Intent(getActivity(), LoginWithPinActivity.class));
                getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_right);
                break;
            case R.id.tv_new_registration:
                // Opens the registration page in whatever app handles web links.
                Uri uri = Uri.parse("https://registration.example/Customer/CustomerRegistration");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure: empty mobile, malformed mobile, then
     * empty customer code. The otpCount parameter hides the field and is only what gets sent.
     * onPostExecute later reads the field that onClick set.
     */
    private void inputValidation(String otpCount, String generatedOtp) {
        if (!InputValidation.isEditTextHasvalue(mobile)) {
            supportFunction.showAlert(getString(R.string.text_enter_mobile_confirm), getString(R.string.text_alert));
        }
        else if (!InputValidation.ismobileNumber(mobile)) {
            supportFunction.showAlert(getString(R.string.text_enter_mobile_correct), getString(R.string.text_alert));
        }
        else if (!InputValidation.isEditTextHasvalue(custId)) {
            supportFunction.showAlert(getString(R.string.text_enter_sap_confirm), getString(R.string.text_alert));
        }
        else {
            JSONObject jsonobject = new JSONObject();
            try {
                jsonobject.put("SAPCode", custId.getText().toString());
                jsonobject.put("MobileNo", mobile.getText().toString());
                // The token is read back from preferences rather than from Firebase again, so it
                // is whatever getDeviceToken stored, possibly null.
                jsonobject.put("DeviceID", sharedpreference.getValue_string(StaticVariables.DEVICE_TOKEN));
                jsonobject.put("OTPCount", otpCount);
                jsonobject.put("OTP", generatedOtp);


            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // The request is still sent if building the JSON failed, carrying whichever keys were
            // added before the exception.
            new GenerateOtpAsync(jsonobject).execute();
        }
    }


    /**
     * A new instance is made for every request, since an AsyncTask runs only once. status_flag
     * carries the outcome from the background thread to onPostExecute: 1 no active network, 2
     * success, 3 not connected, 4 unparseable reply, 5 refused with a server message, 6 missing
     * data.
     */
    private class GenerateOtpAsync extends AsyncTask<String, Void, Void> {
        ProgressDialog pd;
        int status_flag;
        JSONObject jsonObject, data;
        String reply, message;
        int status;

        public GenerateOtpAsync(JSONObject data) {
            this.data = data;
        }

        @Override
        public void onPreExecute() {
            pd = new ProgressDialog(mActivity);
            // Touches outside the dialog don't close it, so the form can't be pressed again while
            // the request runs.
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage(getString(R.string.text_wait_dialog));
            pd.show();
        }

        @Override
        protected Void doInBackground(String... params1) {
            boolean isNetwork = false;
            ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active. The
            // NullPointerException on the next call is what sets flag 1.
            NetworkInfo netinfo = cm.getActiveNetworkInfo();
            try {
                isNetwork = netinfo.isConnectedOrConnecting();
                if (!isNetwork) {
                    status_flag = 3;
                }
            } catch (NullPointerException e) {
                status_flag = 1;
            }
            if (isNetwork) {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    // The whole request JSON goes as one form parameter named "parameter". The
                    // target URL reaches PostData through a "LINK" header entry rather than as an
                    // argument.
                    params.put("parameter", data.toString());

                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("LINK", ServerLinks.BASE_URL + ServerLinks.OTP_REQUEST);

                    reply = new PostData().post(params, headers);
                    // The useful payload sits under the result key. A reply that isn't JSON, or
                    // lacks that key, throws JSONException and becomes flag 4.
                    jsonObject = new JSONObject(reply).getJSONObject(StaticVariables.JSON_COALBPSOTPRequestResult);
                    System.out.println("Msg is"+jsonObject.getString(StaticVariables.SERVER_MESSAGE));

                    String statusCode= jsonObject.getString(StaticVariables.SERVER_STATUS_CODE);
                    // Only the status code "001" counts as success. Any other code shows the
                    // server's own message text through flag 5.
                    if(statusCode.equals("001")){
                        status_flag = 2;
                    }else {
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
            pd.dismiss();
            // With the fragment still attached, each flag maps to one alert, except 2, whose
            // handling depends on which button started the request.
            if (status_flag == 1) {
                supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));
            }
            else if (status_flag == 2) {
                // These == checks compare references. They match because onClick assigns otpCount
                // from the same string literals, which Java interns.
                if(otpCount == "0"){
                    otp_ll.setVisibility(View.VISIBLE);
                    // After a successful generate, the OTP field appears and the generate button
                    // is greyed and disabled. Any further code comes through resend.
                    generateOtp.setImageResource(R.drawable.ic_generate_disable);
                    generateOtp.setEnabled(false);
                }
                else if(otpCount == "1"){
                   // After a successful submit, the same result object carries the customer
                   // profile.
                   setValueSharedPreference(jsonObject);
                }

            } else if (status_flag == 3) {
                supportFunction.showAlert(getString(R.string.text_connection_error), getString(R.string.text_alert));
            } else if (status_flag == 4) {
                supportFunction.showAlert(getString(R.string.text_server_error), getString(R.string.text_alert));
            } else if(status_flag == 5) {
                supportFunction.showAlert(message, getString(R.string.text_alert));
            }else if (status_flag == 6) {
                supportFunction.showAlert(getString(R.string.text_no_data_received), getString(R.string.text_alert));
            }
        }
    }

    /**
     * Each getString throws JSONException when its key is missing, so the first absent field stops
     * the copy. Values saved before it stay, USER_SIGNED_IN is not set, and a server-error alert
     * replaces navigation.
     */
    public void setValueSharedPreference(JSONObject jsonObject) {
        try {
            sharedpreference.setValue_string(StaticVariables.CATEGORY_ID, jsonObject.getString("CategoryID"));
            sharedpreference.setValue_string(StaticVariables.CATEGORY_NAME, jsonObject.getString("CategoryName"));
            sharedpreference.setValue_string(StaticVariables.COMPANY_AUC_ID, jsonObject.getString("cmp_auc_id"));
            sharedpreference.setValue_string(StaticVariables.COMPANY_AUC_PWD, jsonObject.getString("cmp_auc_pwd"));
            sharedpreference.setValue_string(StaticVariables.COMPANY_NAME, jsonObject.getString("company_name"));
            sharedpreference.setValue_string(StaticVariables.CUSTOMER_NO, jsonObject.getString("cst_no"));
            sharedpreference.setValue_string(StaticVariables.CUSTOMER_ADDRESS, jsonObject.getString("cust_addr"));
            sharedpreference.setValue_string(StaticVariables.CUSTOMER_CITY, jsonObject.getString("cust_city"));
            sharedpreference.setValue_string(StaticVariables.CUSTOMER_CITY_CODE, jsonObject.getString("cust_city_code"));
            sharedpreference.setValue_string(StaticVariables.CUSTOMER_COUNTRY, jsonObject.getString("cust_country"));
            sharedpreference.setValue_string(StaticVariables.CUSTOMER_COUNTRY_CODE, jsonObject.getString("cust_country_code"));
            sharedpreference.setValue_string(StaticVariables.CUSTOMER_EMAIL, jsonObject.getString("cust_email"));
            sharedpreference.setValue_string(StaticVariables.CUSTOMER_IDENTITY, jsonObject.getString("cust_identity"));
            sharedpreference.setValue_string(StaticVariables.CUSTOMER_MJ_SAP, jsonObject.getString("cust_mj_sap"));
            sharedpreference.setValue_string(StaticVariables.CUSTOMER_MOBILE1, jsonObject.getString("cust_mobile1"));
            sharedpreference.setValue_string(StaticVariables.CUSTOMER_MOBILE2, jsonObject.getString("cust_mobile2"));
            sharedpreference.setValue_string(StaticVariables.CUSTOMER_PAN_NO, jsonObject.getString("cust_pan_no"));
            sharedpreference.setValue_string(StaticVariables.CUSTOMER_REGION, jsonObject.getString("cust_region"));
            sharedpreference.setValue_string(StaticVariables.CUSTOMER_SHIPPING_ADDRESS, jsonObject.getString("cust_shipping_addr"));
            sharedpreference.setValue_string(StaticVariables.CUSTOMER_STATE, jsonObject.getString("cust_state"));
            sharedpreference.setValue_string(StaticVariables.CUSTOMER_STATE_CODE, jsonObject.getString("cust_state_code"));
            sharedpreference.setValue_string(StaticVariables.CUSTOMER_TISCO_CODE, jsonObject.getString("cust_tisco_code"));
            sharedpreference.setValue_string(StaticVariables.CUSTOMER_ZIP, jsonObject.getString("cust_zip"));
            sharedpreference.setValue_string(StaticVariables.CUSTOMER_MJ_CUSTOMER_CODE, jsonObject.getString("mj_cust_code"));
            sharedpreference.setValue_string(StaticVariables.CUSTOMER_TIN_NO, jsonObject.getString("tin_no"));
            sharedpreference.setValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE, jsonObject.getString("tisco_sap_code"));
            sharedpreference.setValue_string(StaticVariables.CUSTOMER_LOCATION_ID, jsonObject.getString("LocationID"));
            sharedpreference.setValue_string(StaticVariables.CUSTOMER_LOCATION_NAME, jsonObject.getString("LocationName"));
            sharedpreference.setValue_string(StaticVariables.CUSTOMER_TAX_ID, jsonObject.getString("TaxId"));
            sharedpreference.setValue_string(StaticVariables.GST_NUMBER, jsonObject.getString("GSTIN"));
            sharedpreference.setValue_boolean(StaticVariables.USER_SIGNED_IN, true);

            // Category "1" gets Left_Menu and the institutional dashboard. Any other category gets
            // LeftMenu and the location and product screen. Each branch replaces the menu
            // container and then the main container in separate transactions.
            if(jsonObject.getString("CategoryID").equals("1")) { // Institutional
                getFragmentManager().beginTransaction().replace(R.id.ll_main_menu, new Left_Menu(),
                        StaticVariables.FragLeftMenu).commit();
                InstitutionalDashBoardFragment institutionalDashBoardFragment = new InstitutionalDashBoardFragment();
                mActivity.getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_left,
                        R.animator.slide_out_right, 0, 0).
                        replace(R.id.ll_container_main, institutionalDashBoardFragment,
                                StaticVariables.InstitutionalDashBoardFragment).commit();
            } else {
                getFragmentManager().beginTransaction().replace(R.id.ll_main_menu, new LeftMenu(),
                        StaticVariables.FragLeftMenu).commit();
                SelectLocationProductFragment locationProductFragment = new SelectLocationProductFragment();
                mActivity.getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_left,
                        R.animator.slide_out_right, 0, 0).replace(R.id.ll_container_main, locationProductFragment,
                        StaticVariables.SelectLocationProductFragment).commit();
            }


        } catch (JSONException ex) {
            ex.printStackTrace();
            supportFunction.showAlert(getString(R.string.text_server_error), getString(R.string.text_alert));
        }
    }

    public boolean isSimCardAvailable() {
        // Only an absent SIM counts as unavailable; every other SIM state, including unknown,
        // returns true.
        if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT)
            return false;
        else
            return true;
    }

    public String getMobileNumber() {
        // Unlike setPhoneNumberEditText, this catches no errors and strips no prefix. It returns
        // the raw value, which can be null.
        return ((TelephonyManager) getActivity().getSystemService(getActivity().TELEPHONY_SERVICE)).getLine1Number();
    }
    @Override
    public void doBack() {
        // Builds a two-button confirmation from a custom layout, with a transparent window
        // background so only the layout's own shape shows.
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(mActivity);
        View view = layoutInflaterAndroid.inflate(R.layout.alert_dialog_two_button, null);
        final AlertDialog alertDialogBuilder = new AlertDialog.Builder(mActivity).create();
        alertDialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialogBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.text_alert));
        TextView tvYes = (TextView) view.findViewById(R.id.tv_yes);
        TextView tvNo = (TextView) view.findViewById(R.id.tv_no);

        tvMsg.setText(getString(R.string.text_exit));

        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes closes this activity and every activity below it in the same task. The
                // compat call covers releases before Jelly Bean, where the platform method is
                // absent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    mActivity.finishAffinity();
                else
                    ActivityCompat.finishAffinity(mActivity);
            }
        });
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogBuilder.dismiss();
            }
        });
        alertDialogBuilder.setView(view);
        alertDialogBuilder.show();
    }

    /**
     * Receives the SMS text sent under BROADCAST_OTP. The code is the part after the fixed lead-in
     * and before the first hyphen, trimmed: "Your one time password is : 4821 - valid" gives
     * "4821". A message without the lead-in has no element 1 and throws
     * ArrayIndexOutOfBoundsException. A missing extra throws NullPointerException.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            String msg = message.split("Your one time password is : ")[1];
            String otpMsg = msg.split("-")[0];
            otp.setText(otpMsg.trim());
            otp.setSelection(otp.getText().length());
        }
    };

    @Override
    public void onResume() {
        // Register to receive messages.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(receiver,
                new IntentFilter(StaticVariables.BROADCAST_OTP));
        // The first resume adds this receiver a second time, on top of the registration in
        // onCreateView.
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // LocalBroadcastManager drops the receiver from every filter it was added under, so both
        // registrations end here.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(receiver);
    }
}
