/*
 * Drives a three-step PIN setup screen. The user enters a mobile number and customer code,
 * receives a one-time password (OTP), confirms it, then sets a PIN that is sent encrypted. Each
 * tap in onClick checks connectivity and input, builds a JSON request and starts one of three
 * background tasks. Each task posts its request, reduces the server reply to a numeric status
 * flag, and acts on that flag back on the UI thread. A create tap runs the existence check first,
 * and only its success leads to OTP generation; the shared otpCount field tells the OTP task which
 * step it is serving.
 */
package com.elvatix.mjunction.elvatix;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

import support.EncryptUtils;
import support.InputValidation;
import support.PostData;
import support.ServerLinks;
import support.StaticVariables;
import support.SupportFunction;

/**
 * All four tappable views share this activity as their click listener, and onClick tells them
 * apart by view id; the OTP and PIN panels are revealed step by step by the OTP task.
 */
public class CreatePinActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Built in initView with this activity; it supplies the alert dialogs, keyboard hiding and the
     * quick network check used before requests.
     */
    SupportFunction supportFunction;
    private LinearLayout llOtp, llPin;
    private EditText etOtp, etMobileNo, etCustId, etPin, etRePin;
    private ImageView ivCreatePin, ivSubmit, ivSubmitPin;
    private LinearLayout llResend;
    /**
     * Set in onClick just before each OTP-related request. It is sent to the server as OTPCount
     * and read again in GenerateOtpAsync.onPostExecute to choose the next panel, so it should not
     * change while a request is in flight.
     */
    String otpCount = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_pin);
        initView();
    }

    /**
     * Looks up every view once, so the fields used later by the request builders must exist in the
     * activity_create_pin layout.
     */
    private void initView() {
        supportFunction = new SupportFunction(this);
        llOtp = (LinearLayout) findViewById(R.id.ll_otp);
        llPin = (LinearLayout) findViewById(R.id.ll_pin);
        ivCreatePin = (ImageView) findViewById(R.id.iv_create_pin);
        etOtp = (EditText) findViewById(R.id.et_otp1);
        etMobileNo = (EditText) findViewById(R.id.et_mobile_no);
        etCustId = (EditText) findViewById(R.id.et_cust_id);
        etPin = (EditText) findViewById(R.id.et_pin);
        etRePin = (EditText) findViewById(R.id.et_re_pin);
        llResend = (LinearLayout) findViewById(R.id.ll_resend);
        ivSubmit = (ImageView) findViewById(R.id.iv_submit);
        ivSubmitPin = (ImageView) findViewById(R.id.iv_submit_pin);

        // The shared header's menu icon is hidden on this screen.
        ImageView ivMenu = findViewById(R.id.iv_menu);
        ivMenu.setVisibility(View.GONE);

        ivCreatePin.setOnClickListener(this);
        llResend.setOnClickListener(this);
        ivSubmit.setOnClickListener(this);
        ivSubmitPin.setOnClickListener(this);
    }


    /**
     * The create and both submit branches hide the keyboard, then check the network and input
     * before any request; without a network an alert is shown and nothing is sent.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            // Final step: the OTP field must still hold text even though its panel is hidden by
            // now. An empty OTP stops here before any PIN check runs.
            case R.id.iv_submit_pin:
                supportFunction.hideKeyboardeditText(CreatePinActivity.this, etPin);
                if (supportFunction.isNetworkAvailable()) {
                    if (!InputValidation.isEditTextHasvalue(etOtp)) {
                        supportFunction.showAlert(getString(R.string.text_enter_otp), getString(R.string.text_alert));
                    } else {
                        inputValidationPin();
                    }
                } else {
                    supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));
                }
                break;
            case R.id.iv_submit:
                // Marks the request as OTP validation, so a successful reply swaps the OTP panel
                // for the PIN panel.
                otpCount = "1";
                supportFunction.hideKeyboardeditText(CreatePinActivity.this, etOtp);
                if (supportFunction.isNetworkAvailable()) {
                    if (!InputValidation.isEditTextHasvalue(etOtp)) {
                        supportFunction.showAlert(getString(R.string.text_enter_otp), getString(R.string.text_alert));
                    } else {
                        // The trimmed OTP is passed on, and inputValidation sends it together with
                        // the current mobile number and customer code.
                        inputValidation(etOtp.getText().toString().trim(), "validate_otp");
                    }
                } else {
                    supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));
                }
                break;

            case R.id.iv_create_pin:
                // "0" stays in place while CheckPinExist runs, and its success then sends the
                // generation request with this value.
                otpCount = "0";
                if (supportFunction.isNetworkAvailable()) {
                    // Both identity fields lose focus first, so the validation alerts are not
                    // covered by the keyboard.
                    supportFunction.hideKeyboardeditText(CreatePinActivity.this, etMobileNo);
                    supportFunction.hideKeyboardeditText(CreatePinActivity.this, etCustId);
                    // An empty OTP plus this type starts the existence check rather than OTP
                    // generation.
                    inputValidation("", "check_pin_exist");
                } else {
                    supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));
                }
                break;
            case R.id.ll_resend:
                // Resend goes straight to inputValidation without the network pre-check. The
                // background task still reports a missing network through its status flag.
                otpCount = "2";
                inputValidation("", "resend_otp");
                break;
        }
    }



    /**
     * Checks the mobile number, its format, then the customer code, and shows the first failing
     * message. A request is built only when all three pass. The type "check_pin_exist" starts
     * CheckPinExist. Any other type, such as "generate_otp", "validate_otp" or "resend_otp", goes
     * to GenerateOtpAsync, where the step is told apart only by otpCount and generatedOtp.
     */
    private void inputValidation(String generatedOtp, String type) {

        // check validation
        if (!InputValidation.isEditTextHasvalue(etMobileNo)) {
            supportFunction.showAlert(getString(R.string.text_enter_mobile_confirm), getString(R.string.text_alert));
        } else if (!InputValidation.ismobileNumber(etMobileNo)) {
            supportFunction.showAlert(getString(R.string.text_enter_mobile_correct), getString(R.string.text_alert));

        } else if (!InputValidation.isEditTextHasvalue(etCustId)) {
            supportFunction.showAlert(getString(R.string.text_enter_sap_confirm), getString(R.string.text_alert));
        } else {

            if (type.toLowerCase().equalsIgnoreCase("check_pin_exist")) {
                JSONObject data = new JSONObject();
                try {
                    data.put("SAPCode", etCustId.getText().toString());
                    data.put("MobileNo", etMobileNo.getText().toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new CheckPinExist(data).execute();

            } else {
                JSONObject data = new JSONObject();
                try {
                    data.put("SAPCode", etCustId.getText().toString());
                    data.put("MobileNo", etMobileNo.getText().toString());
                    // DeviceID is always sent empty from this screen.
                    data.put("DeviceID", "");
                    data.put("OTPCount", otpCount);//0 = generate 1 = validate 2  =Resend
                    data.put("OTP", generatedOtp);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new GenerateOtpAsync(data).execute();
            }
        }


    }

    /**
     * Checks in order: PIN present, PIN format accepted by InputValidation, confirmation present,
     * and both entries equal. The first failure shows its alert and nothing is sent. The customer
     * code and mobile number come from the fields locked after OTP generation, so they match the
     * values used for the OTP.
     */
    private void inputValidationPin() {

        // check validation
        if (!InputValidation.isEditTextHasvalue(etPin)) {
            supportFunction.showAlert(getString(R.string.text_enter_pin), getString(R.string.text_alert));
        } else if (!InputValidation.isPinNumberValid(etPin)) {
            supportFunction.showAlert(getString(R.string.text_enter_pin_correct), getString(R.string.text_alert));

        } else if (!InputValidation.isEditTextHasvalue(etRePin)) {
            supportFunction.showAlert(getString(R.string.text_enter_pin_confirm), getString(R.string.text_alert));
        } else if (!etRePin.getText().toString().trim().equalsIgnoreCase(etPin.getText().toString().trim())) {
            supportFunction.showAlert(getString(R.string.pin_check), getString(R.string.text_alert));
        } else {
            JSONObject data = new JSONObject();
            try {
                data.put("SAPCode", etCustId.getText().toString());
                data.put("MobileNo", etMobileNo.getText().toString());
                // Only the encrypted form of the trimmed PIN goes into the request JSON.
                data.put("PinNo", EncryptUtils.encrypt(etPin.getText().toString().trim()));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
            } catch (InvalidKeyException e) {
                    e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
            } catch (BadPaddingException e) {
                    e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
            }
            new CreatePin(data).execute();
        }
    }


    /**
     * Posts to the OTP endpoint, which serves OTP generation, validation and resend. The outcome
     * is kept in status_flag: 3 means a network exists but is not connected, 2 means server status
     * "001", 5 means any other status with the server's message kept, 4 means a JSONException from
     * parsing or a missing key, and 6 means a NullPointerException during the request or parsing.
     */
    private class GenerateOtpAsync extends AsyncTask<String, Void, Void> {
        private String reply;
        int status_flag, status;
        ProgressDialog pd;
        private String message;
        private JSONObject data;
        JSONObject jsonObject;

        /**
         * The request JSON is built on the UI thread and only turned into a string inside
         * doInBackground.
         */
        public GenerateOtpAsync(JSONObject data) {
            this.data = data;
        }

        @Override
        public void onPreExecute() {
            // A wait dialog is shown before the request and dismissed first thing in
            // onPostExecute, whatever the outcome.
            pd = new ProgressDialog(CreatePinActivity.this);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage(getString(R.string.text_wait_dialog));
            pd.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            // Connectivity is checked again on the worker thread, since the network may have
            // dropped after the tap.
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            boolean status;
            try {
                // getActiveNetworkInfo returns null when there is no active network. The resulting
                // NullPointerException maps to flag 1.
                status = netInfo.isConnectedOrConnecting();
                if (!status) {
                    status_flag = 3;
                }
            } catch (NullPointerException e) {
                status_flag = 1;
                status = false;
            }

            // When this check fails, status_flag already holds 1 or 3 and no request is made.
            if (status) {
                try {
                    HashMap<String, String> jsonValues = new HashMap<String, String>();
                    // The whole request travels as one value named parameter, and the target URL
                    // is handed to PostData under the LINK key.
                    jsonValues.put("parameter", data.toString());
                    HashMap<String, String> headerValues = new HashMap<String, String>();
                    headerValues.put("LINK", ServerLinks.BASE_URL + ServerLinks.OTP_REQUEST);

                    reply = new PostData().post(jsonValues, headerValues);
                    System.out.println("generate Otp Async reply is" + reply);
                    JSONObject mainJsonObject = new JSONObject(reply);

                    // The reply must wrap its status fields in one object under this endpoint's
                    // result key; if that key is missing, a JSONException ends the task as flag 4.
                    jsonObject = mainJsonObject.getJSONObject(StaticVariables.JSON_COALBPSOTPRequestResult);

                    System.out.println("Msg is" + jsonObject.getString(StaticVariables.SERVER_MESSAGE));
                    // For example, a result object whose status code is "001" ends as flag 2. Any
                    // other code ends as flag 5 and keeps the server's message for the alert.
                    if (jsonObject.getString(StaticVariables.SERVER_STATUS_CODE).equals("001")) {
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
        public void onPostExecute(Void unused) {
            // Runs on the UI thread, so the view changes and alerts below happen here rather than
            // in doInBackground.
            pd.dismiss();
            if (status_flag == 1) {
                supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));

            } else if (status_flag == 2) {

                // After generation the OTP panel opens, and the create button, customer code and
                // mobile number are locked. Later validate, resend and PIN requests therefore
                // reuse the same values. With otpCount "2" (resend), no view changes.
                if (otpCount == "0") {
                    llOtp.setVisibility(View.VISIBLE);
                    ivCreatePin.setImageResource(R.drawable.ic_generate_disable);
                    ivCreatePin.setEnabled(false);
                    etCustId.setEnabled(false);
                    etMobileNo.setEnabled(false);
                } else if (otpCount == "1") {
                    llOtp.setVisibility(View.GONE);
                    // The PIN panel only becomes visible here, so iv_submit_pin can be reached
                    // only after a validated OTP.
                    llPin.setVisibility(View.VISIBLE);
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
     * Sends the customer code, mobile number and encrypted PIN to the create/reset PIN endpoint,
     * using the same status flags as GenerateOtpAsync. Both success and failure keep the server's
     * message, read under the done-message key.
     */
    private class CreatePin extends AsyncTask<String, Void, Void> {
        private String reply;
        int status_flag, status;
        ProgressDialog pd;
        private String message;
        private JSONObject data;
        JSONObject jsonObject;

        public CreatePin(JSONObject data) {
            this.data = data;
        }

        @Override
        public void onPreExecute() {
            pd = new ProgressDialog(CreatePinActivity.this);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage(getString(R.string.text_wait_dialog));
            pd.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            boolean status;
            try {
                // As in the OTP task, a null network info ends in the catch as flag 1, and a
                // disconnected one gives flag 3.
                status = netInfo.isConnectedOrConnecting();
                if (!status) {
                    status_flag = 3;
                }
            } catch (NullPointerException e) {
                status_flag = 1;
                status = false;
            }

            if (status) {
                try {
                    HashMap<String, String> jsonValues = new HashMap<String, String>();
                    jsonValues.put("parameter", data.toString());
                    HashMap<String, String> headerValues = new HashMap<String, String>();
                    // Same posting scheme as the OTP task; only the endpoint and the result key
                    // differ.
                    headerValues.put("LINK", ServerLinks.BASE_URL + ServerLinks.CREATE_RESET_PIN);

                    reply = new PostData().post(jsonValues, headerValues);
                    System.out.println("Create pin " + reply);
                    JSONObject mainJsonObject = new JSONObject(reply);

                    jsonObject = mainJsonObject.getJSONObject(StaticVariables.JSON_ELVATIXCreateResetPINResult);

                    // The message is read under SERVER_MESSAGE_DONE here, not SERVER_MESSAGE as in
                    // the OTP task. A reply without that key throws at this print and ends as flag
                    // 4, even if its status was "001".
                    System.out.println("Msg is" + jsonObject.getString(StaticVariables.SERVER_MESSAGE_DONE));
                    if (jsonObject.getString(StaticVariables.SERVER_STATUS_CODE).equals("001")) {
                        message = jsonObject.getString(StaticVariables.SERVER_MESSAGE_DONE);

                        status_flag = 2;
                    } else {
                        message = jsonObject.getString(StaticVariables.SERVER_MESSAGE_DONE);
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
        public void onPostExecute(Void unused) {
            pd.dismiss();
            if (status_flag == 1) {
                supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));

            } else if (status_flag == 2) {

                // On success the server's own message is shown briefly instead of a fixed string.
                Toast.makeText(CreatePinActivity.this, message, Toast.LENGTH_SHORT).show();

                // Sets the slide animation used as this screen closes.
                CreatePinActivity.this.overridePendingTransition(R.animator.slide_in_left,
                        R.animator.slide_out_right);

                // Closing the activity ends the flow; nothing further is stored on this screen.
                finish();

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
     * Asks the server whether a PIN already exists for this customer code and mobile number. Only
     * the status named in the comment below counts as success (flag 2). Any other status shows the
     * server's message, and the flow stops there.
     */
    private class CheckPinExist extends AsyncTask<String, Void, Void> {
        private String reply;
        int status_flag, status;
        ProgressDialog pd;
        private String message;
        private JSONObject data;
        JSONObject jsonObject;

        public CheckPinExist(JSONObject data) {
            this.data = data;
        }

        @Override
        public void onPreExecute() {
            pd = new ProgressDialog(CreatePinActivity.this);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage(getString(R.string.text_wait_dialog));
            pd.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            boolean status;
            try {
                status = netInfo.isConnectedOrConnecting();
                if (!status) {
                    status_flag = 3;
                }
            } catch (NullPointerException e) {
                status_flag = 1;
                status = false;
            }

            if (status) {
                try {
                    HashMap<String, String> jsonValues = new HashMap<String, String>();
                    jsonValues.put("parameter", data.toString());
                    HashMap<String, String> headerValues = new HashMap<String, String>();
                    // Uses the same request shape as the other tasks, sent to the PIN-check
                    // endpoint.
                    headerValues.put("LINK", ServerLinks.BASE_URL + ServerLinks.CHECK_PIN);

                    reply = new PostData().post(jsonValues, headerValues);
                    System.out.println("check pin created or not " + reply);
                    JSONObject mainJsonObject = new JSONObject(reply);

                    // Parsed like the other replies, but under this endpoint's own result key and
                    // with the done-message key.
                    jsonObject = mainJsonObject.getJSONObject(StaticVariables.JSON_ELVATIXLoginCheckExistPINResult);

                    System.out.println("Msg is" + jsonObject.getString(StaticVariables.SERVER_MESSAGE_DONE));
                    // "007": no PIN exists yet for this customer, so an OTP can be generated
                    if (jsonObject.getString(StaticVariables.SERVER_STATUS_CODE).equals("007")) {
                        status_flag = 2;
                    } else {
                        message = jsonObject.getString(StaticVariables.SERVER_MESSAGE_DONE);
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
        public void onPostExecute(Void unused) {
            pd.dismiss();
            if (status_flag == 1) {
                supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));

            } else if (status_flag == 2) {

                // Success chains straight into OTP generation. The fields are validated again and,
                // with otpCount still "0" from the create tap, GenerateOtpAsync asks the server
                // for a new OTP.
                inputValidation("", "generate_otp");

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
}
