/*
 * Runs a PIN reset in three steps on one screen. Tapping the generate button first posts the
 * customer code and mobile number to a check endpoint. A "001" reply then requests an OTP, which
 * reveals the OTP section and locks those two fields. Submitting the OTP goes through the same OTP
 * request, and on success the OTP section gives way to the PIN section. The new PIN is checked,
 * encrypted and posted, and a "009" reply closes the screen. Each server call runs in its own
 * AsyncTask that records its outcome in status_flag for onPostExecute, while the shared otpCount
 * field tells the OTP task which step it served.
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
 * One activity listens for all four click targets, and onClick tells them apart by view id.
 */
public class ResetPinActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * llOtp holds the OTP entry and appears after the first OTP request; llPin holds the new PIN
     * fields and appears only once the OTP is accepted; llResend asks for another OTP.
     */
    private LinearLayout llOtp,llResend,llPin;
    private ImageView ivCreatePin,ivSubmit,ivResetPin;
    private EditText etCustId,etMobileNo,etOtp,etNewPin,etConfirmPin;
    /**
     * Step marker sent as OTPCount and read again in GenerateOtpAsync.onPostExecute: "0" for the
     * first OTP request, "1" for OTP validation, "2" for a resend. It is read when the reply
     * arrives, so it holds the value set by the most recent tap.
     */
    private String otpCount="";
    SupportFunction supportFunction;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pin);
        initView();
    }

    /**
     * Must run after setContentView, because every lookup targets activity_reset_pin.
     * supportFunction is created here, before any click can use it.
     */
    private void initView() {
        supportFunction = new SupportFunction(this);
        llOtp=(LinearLayout)findViewById(R.id.ll_otp);
        ivCreatePin=(ImageView) findViewById(R.id.iv_create_pin);
        etOtp=(EditText)findViewById(R.id.et_otp1);
        etMobileNo=(EditText)findViewById(R.id.et_mobile_no);
        etCustId=(EditText)findViewById(R.id.et_cust_id);
        etNewPin=(EditText)findViewById(R.id.et_new_pin);
        llResend=(LinearLayout) findViewById(R.id.ll_resend);
        ivSubmit=(ImageView) findViewById(R.id.iv_submit);
        llPin=(LinearLayout)findViewById(R.id.ll_pin);
        ivResetPin=(ImageView) findViewById(R.id.iv_reset_pin);
        etConfirmPin=(EditText)findViewById(R.id.et_confirm_pin);
        ImageView ivMenu=(ImageView)findViewById(R.id.iv_menu);
        // The menu icon from the layout is hidden on this screen.
        ivMenu.setVisibility(View.GONE);
        ivCreatePin.setOnClickListener(this);
        llResend.setOnClickListener(this);
        ivSubmit.setOnClickListener(this);
        ivResetPin.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_create_pin:
                // The network check comes before the chain starts; the resend and reset taps skip
                // it and rely on the check inside their tasks.
                if(supportFunction.isNetworkAvailable()) {
                    SupportFunction.hideKeyboardeditText(ResetPinActivity.this, etMobileNo);
                    SupportFunction.hideKeyboardeditText(ResetPinActivity.this, etCustId);
                    // Set before the chain so that the OTP task started later by CheckPinExist
                    // knows it served the first request.
                    otpCount="0";
                    inputValidation("","check_pin_exist");
                }
                else{
                    supportFunction.showAlert(getString(R.string.text_network_error),getString(R.string.text_alert));
                }
                break;
            case R.id.iv_reset_pin:
                // Both PIN fields lose the keyboard before validation, so any alert is not covered
                // by it.
                SupportFunction.hideKeyboardeditText(ResetPinActivity.this, etNewPin);
                SupportFunction.hideKeyboardeditText(ResetPinActivity.this, etConfirmPin);
                inputValidationPin();
                break;
            case R.id.iv_submit:
                // Set before the OTP is checked, so it is "1" even when the empty-OTP alert stops
                // the request.
                otpCount="1";
                SupportFunction.hideKeyboardeditText(ResetPinActivity.this,etOtp);
                if(supportFunction.isNetworkAvailable()) {
                    if(!InputValidation.isEditTextHasvalue(etOtp)){
                        supportFunction.showAlert(getString(R.string.text_enter_otp),getString(R.string.text_alert));
                    }
                    else{
                        // The trimmed OTP goes out as the "OTP" key of the OTP request, not to a
                        // separate endpoint.
                        inputValidation(etOtp.getText().toString().trim(),"validate_otp");
                    }
                }
                else{
                    supportFunction.showAlert(getString(R.string.text_network_error),getString(R.string.text_alert));
                }
                break;
            case R.id.ll_resend:
                // A resend goes through the same validation and OTP request with an empty OTP.
                otpCount="2";
                inputValidation("","resend_otp");
                break;
            default:
                break;
        }
    }

    /**
     * Validates mobile presence, then mobile format, then customer code presence, and stops at the
     * first failure with its alert. Only after all three pass does type pick the request, so every
     * step re-checks the two locked fields.
     */
    private void inputValidation(String generatedOtp, String type) {
        if (!InputValidation.isEditTextHasvalue(etMobileNo)) {
            supportFunction.showAlert(getString(R.string.text_enter_mobile_confirm), getString(R.string.text_alert));
        } else if (!InputValidation.ismobileNumber(etMobileNo)) {
            supportFunction.showAlert(getString(R.string.text_enter_mobile_correct), getString(R.string.text_alert));
        } else if (!InputValidation.isEditTextHasvalue(etCustId)) {
            supportFunction.showAlert(getString(R.string.text_enter_sap_confirm), getString(R.string.text_alert));
        }  else if (type.toLowerCase().equalsIgnoreCase("check_pin_exist")) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("SAPCode", etCustId.getText().toString());
                jsonObject.put("MobileNo", etMobileNo.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new CheckPinExist(jsonObject).execute();
        }

        else{
            // Every other type ("generate_otp", "validate_otp", "resend_otp") sends the same five
            // keys. The server tells the steps apart only by OTPCount and OTP, and DeviceID is
            // always empty.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("SAPCode", etCustId.getText().toString());
                jsonObject.put("MobileNo", etMobileNo.getText().toString());
                jsonObject.put("DeviceID", "");
                jsonObject.put("OTPCount", otpCount);
                jsonObject.put("OTP", generatedOtp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new GenerateOtpAsync(jsonObject).execute();
        }
    }

    /**
     * Checks that the new PIN is present and valid, then that the confirmation is present and
     * matches. The first failure shows its alert and nothing is sent.
     */
    private void inputValidationPin() {
        if(!InputValidation.isEditTextHasvalue(etNewPin)){
            supportFunction.showAlert(getString(R.string.text_enter_new_pin_confirm),getString(R.string.text_alert));
        }
        else if(!InputValidation.isPinNumberValid(etNewPin)){
            supportFunction.showAlert(getString(R.string.text_enter_new_pin_correct),getString(R.string.text_alert));
        }
        else if(!InputValidation.isEditTextHasvalue(etConfirmPin)){
            supportFunction.showAlert(getString(R.string.text_enter_pin_confirm),getString(R.string.text_alert));
        }
        else if(!(etConfirmPin.getText().toString().trim().equalsIgnoreCase(etNewPin.getText().toString().trim()))){
            supportFunction.showAlert(getString(R.string.pin_check_reset), getString(R.string.text_alert));
        }else{
            JSONObject jsonObject=new JSONObject();
            try {
                // These two fields were locked after the first OTP request, so they still hold the
                // values the OTP was sent for.
                jsonObject.put("SAPCode", etCustId.getText().toString());
                jsonObject.put("MobileNo", etMobileNo.getText().toString());
                // Only the trimmed new PIN is encrypted. The confirmation is used just for the
                // match check above.
                jsonObject.put("PinNo", EncryptUtils.encrypt(etNewPin.getText().toString().trim()));
            } catch (JSONException e) {
                // Each of these exceptions is only printed. CreatePin still runs below, and if
                // encryption threw, the request has no PinNo key.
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
            new CreatePin(jsonObject).execute();
        }
    }

    /**
     * Posts SAPCode, MobileNo and the encrypted PinNo to the CREATE_RESET_PIN endpoint. A "009"
     * status shows the server message and closes the activity; any other outcome shows an alert
     * and keeps the screen.
     */
    private class CreatePin extends AsyncTask<String, Void, Void> {

        /**
         * Built on the main thread and sent as the "parameter" value of the post.
         */
        JSONObject data;

        ProgressDialog pd;
        int status;

        JSONObject jsonObject;

        // button click status initially 0 for no error
        int status_flag = 0;

        /**
         * message holds the server's text for flags 2 and 5. reply is the raw response body.
         */
        String message, reply;

        public CreatePin(JSONObject data) {
            this.data = data;

        }

        @Override
        public void onPreExecute() {
            // Showing progress dialog
            pd = new ProgressDialog(ResetPinActivity.this);
            // Taps outside the dialog cannot dismiss it while the request runs.
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage(getString(R.string.text_wait_dialog));
            pd.show();
        }

        /**
         * status_flag codes used by onPostExecute: 1 means no active network, 2 success, 4
         * unparsable reply or missing key, 5 server rejection with its message, and 6 a null
         * during reply handling. 3 means an active network that is not connected.
         */
        @Override
        protected Void doInBackground(String... arg0) {

            // check for network connection
            ConnectivityManager con_manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no default network, which the next
            // block turns into flag 1.
            NetworkInfo network_info = con_manager.getActiveNetworkInfo();
            boolean is_internet = false;
            try {
                // A null active network throws here and sets flag 1.
                is_internet = network_info.isConnectedOrConnecting();
                if (!is_internet) {
                    status_flag = 3;
                }
            } catch (NullPointerException e) {
                status_flag = 1;
                // 1 is for no network
            }
            // The request goes out only when the network is connected or connecting. Flags 1 and 3
            // skip it and go straight to onPostExecute.
            if (is_internet == true) {
                try {

                    HashMap<String, String> data_map = new HashMap<String, String>();
                    data_map.put("parameter", data.toString());
                    HashMap<String, String> server_url = new HashMap<String, String>();
                    // The endpoint URL goes in its own map under "LINK", next to the data map, for
                    // PostData.post.
                    server_url.put("LINK", ServerLinks.BASE_URL + ServerLinks.CREATE_RESET_PIN);
                    PostData jParser = new PostData();
                    reply = jParser.post(data_map, server_url);
                    System.out.println("Create pin " + reply);

                    JSONObject json = new JSONObject(reply);

                    // The result sits under its own key. If that key, the status or the message is
                    // missing, JSONException sets flag 4.
                    jsonObject = json
                            .getJSONObject(StaticVariables.JSON_ELVATIXCreateResetPINResult);
                    System.out.println(
                            "Msg is"
                                    + jsonObject
                                    .getString(StaticVariables.SERVER_MESSAGE_DONE));
                    // This endpoint signals success with "009", while the other two tasks expect
                    // "001".
                    if (jsonObject.getString(StaticVariables.SERVER_STATUS_CODE)
                            .equals("009")) {
                        status_flag = 2;
                        message = jsonObject
                                .getString(StaticVariables.SERVER_MESSAGE_DONE);
                    } else {

                        status_flag = 5;
                        message = jsonObject
                                .getString(StaticVariables.SERVER_MESSAGE_DONE);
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
        public void onPostExecute(Void v) {

            // The dialog is dismissed before any outcome, so alerts and the toast are never hidden
            // behind it.
            pd.dismiss();

            if (status_flag == 1) {

                supportFunction.showAlert(getString(R.string.text_network_error),getString(R.string.text_alert));

            } else if (status_flag == 2) {

                Toast.makeText(ResetPinActivity.this, message, Toast.LENGTH_SHORT).show();
                // The transition is set before finish, which returns to the previous screen.
                ResetPinActivity.this.overridePendingTransition(R.animator.slide_in_left, R.animator.slide_out_right);
                finish();

            } else if(status_flag==3) {

                supportFunction.showAlert(getString(R.string.text_connection_error),getString(R.string.text_alert));

            }

            else if(status_flag==4) {

                supportFunction.showAlert(getString(R.string.text_server_error),getString(R.string.text_alert));

            }


            else if(status_flag==5) {

                // For a rejection, the server's own message is shown rather than a fixed string.
                supportFunction.showAlert(message,getString(R.string.text_alert));

            }

            else if(status_flag==6) {
                supportFunction.showAlert(getString(R.string.text_no_data_received),getString(R.string.text_alert));

            }

        }

    }




    /**
     * Posts SAPCode and MobileNo to the CHECK_PIN endpoint. A "001" status continues to the OTP
     * request, and any other status shows the server message and stops.
     */
    private class CheckPinExist extends AsyncTask<String, Void, Void> {

        JSONObject data;

        ProgressDialog pd;
        int status;

        JSONObject jsonObject;

        // button click status initially 0 for no error
        int status_flag = 0;

        String message, reply;

        public CheckPinExist(JSONObject data) {
            this.data = data;

        }

        @Override
        public void onPreExecute() {
            // Showing progress dialog
            pd = new ProgressDialog(ResetPinActivity.this);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage(getString(R.string.text_wait_dialog));
            pd.show();
        }

        /**
         * Uses the same status_flag codes and network checks as CreatePin.
         */
        @Override
        protected Void doInBackground(String... arg0) {

            // check for network connection
            ConnectivityManager con_manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network_info = con_manager.getActiveNetworkInfo();
            boolean is_internet = false;
            try {
                is_internet = network_info.isConnectedOrConnecting();
                if (!is_internet) {
                    status_flag = 3;
                }
            } catch (NullPointerException e) {
                status_flag = 1;
                // 1 is for no network
            }
            if (is_internet == true) {
                try {

                    HashMap<String, String> data_map = new HashMap<String, String>();
                    data_map.put("parameter", data.toString());
                    HashMap<String, String> server_url = new HashMap<String, String>();
                    server_url.put("LINK", ServerLinks.BASE_URL + ServerLinks.CHECK_PIN);
                    PostData jParser = new PostData();
                    reply = jParser.post(data_map, server_url);
                    System.out.println("check pin created or not " + reply);

                    JSONObject json = new JSONObject(reply);

                    jsonObject = json.getJSONObject(StaticVariables.JSON_ELVATIXLoginCheckExistPINResult);
                    System.out.println(
                            "Msg is" + jsonObject.getString(StaticVariables.SERVER_MESSAGE_DONE));
                    // On "001" no message is kept, because the success branch shows nothing and
                    // only starts the next request.
                    if (jsonObject.getString(StaticVariables.SERVER_STATUS_CODE).equals("001")) {
                        status_flag = 2;
                    } else {

                        status_flag = 5;
                        message = jsonObject.getString(StaticVariables.SERVER_MESSAGE_DONE);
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
        public void onPostExecute(Void v) {

            pd.dismiss();

            if (status_flag == 1) {

                supportFunction.showAlert(getString(R.string.text_network_error),getString(R.string.text_alert));

            } else if (status_flag == 2) {

                // Continues the chain on the main thread. Passing "generate_otp" re-runs the field
                // checks and reaches the OTP branch with otpCount still "0" from the generate tap.
                inputValidation("","generate_otp");

            } else if(status_flag==3) {

                supportFunction.showAlert(getString(R.string.text_connection_error),getString(R.string.text_alert));

            }

            else if(status_flag==4) {

                supportFunction.showAlert(getString(R.string.text_server_error),getString(R.string.text_alert));

            }


            else if(status_flag==5) {

                supportFunction.showAlert(message,getString(R.string.text_alert));

            }

            else if(status_flag==6) {
                supportFunction.showAlert(getString(R.string.text_no_data_received),getString(R.string.text_alert));

            }

        }

    }

    /**
     * Serves all three OTP steps with the OTP_REQUEST endpoint. It uses the same flag codes, and
     * on "001" it updates the screen according to otpCount.
     */
    private class GenerateOtpAsync extends AsyncTask<String, Void, Void> {

        JSONObject data;

        ProgressDialog pd;
        int status;

        JSONObject jsonObject;

        // button click status initially 0 for no error
        int status_flag = 0;

        String message, reply;

        public GenerateOtpAsync(JSONObject data) {
            this.data = data;

        }

        @Override
        public void onPreExecute() {
            // Showing progress dialog
            pd = new ProgressDialog(ResetPinActivity.this);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage(getString(R.string.text_wait_dialog));
            pd.show();
        }

        @Override
        protected Void doInBackground(String... arg0) {

            // check for network connection
            ConnectivityManager con_manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network_info = con_manager.getActiveNetworkInfo();
            boolean is_internet = false;
            try {
                is_internet = network_info.isConnectedOrConnecting();
                if (!is_internet) {
                    status_flag = 3;
                }
            } catch (NullPointerException e) {
                status_flag = 1;
                // 1 is for no network
            }
            if (is_internet == true) {
                try {

                    HashMap<String, String> data_map = new HashMap<String, String>();
                    data_map.put("parameter", data.toString());
                    HashMap<String, String> server_url = new HashMap<String, String>();
                    server_url.put("LINK", ServerLinks.BASE_URL + ServerLinks.OTP_REQUEST);
                    PostData jParser = new PostData();
                    reply = jParser.post(data_map, server_url);
                    System.out.println("generate Otp Async reply is" + reply);

                    JSONObject json = new JSONObject(reply);

                    // The message is read under SERVER_MESSAGE here, while the other two tasks
                    // read SERVER_MESSAGE_DONE.
                    jsonObject = json
                            .getJSONObject(StaticVariables.JSON_COALBPSOTPRequestResult);
                    System.out.println(
                            "Msg is"
                                    + jsonObject
                                    .getString(StaticVariables.SERVER_MESSAGE));
                    if (jsonObject.getString(StaticVariables.SERVER_STATUS_CODE)
                            .equals("001")) {
                        status_flag = 2;
                    } else {

                        status_flag = 5;
                        message = jsonObject
                                .getString(StaticVariables.SERVER_MESSAGE);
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
        public void onPostExecute(Void v) {

            pd.dismiss();

            if (status_flag == 1) {

                supportFunction.showAlert(getString(R.string.text_network_error),getString(R.string.text_alert));

            } else if (status_flag == 2) {

                // With "0", the first OTP was sent and the OTP section appears. With "1", the OTP
                // was accepted and the PIN section replaces it. With "2", a resend, neither branch
                // runs and the screen stays as it is.
                if(otpCount=="0") {

                    llOtp.setVisibility(View.VISIBLE);
                    ivCreatePin.setImageResource(R.drawable.ic_generate_disable);
                    // The generate button and both identity fields are locked, so later steps send
                    // the same customer code and number the OTP was issued for.
                    ivCreatePin.setEnabled(false);
                    etCustId.setEnabled(false);
                    etMobileNo.setEnabled(false);
                }else{
                    if(otpCount=="1") {
                        llOtp.setVisibility(View.GONE);
                        llPin.setVisibility(View.VISIBLE);
                    }
                }
            } else if(status_flag==3) {

                supportFunction.showAlert(getString(R.string.text_connection_error),getString(R.string.text_alert));

            }

            else if(status_flag==4) {

                supportFunction.showAlert(getString(R.string.text_server_error),getString(R.string.text_alert));

            }


            else if(status_flag==5) {

                supportFunction.showAlert(message,getString(R.string.text_alert));

            }

            else if(status_flag==6) {
                supportFunction.showAlert(getString(R.string.text_no_data_received),getString(R.string.text_alert));

            }

        }

    }

}
