/*
 * Signs a user in with mobile number, customer ID and PIN. Clicking login checks the network,
 * validates the fields and builds a JSON request with the PIN encrypted and the stored device
 * token. A background task posts that request and records the outcome in a status flag. On the UI
 * thread, that flag picks either an alert or the success path, which copies the profile into
 * shared preferences, marks the user signed in and opens MainActivity. Two other links open the
 * create-PIN and reset-PIN screens.
 */
package com.elvatix.mjunction.elvatix;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

import support.EncryptUtils;
import support.InputValidation;
import support.PostData;
import support.ServerLinks;
import support.SharedPreferenceClass;
import support.StaticVariables;
import support.SupportFunction;

/**
 * Acts as its own click listener, and onClick branches on the id of the clicked view.
 */
public class LoginWithPinActivity extends AppCompatActivity implements View.OnClickListener {
	private EditText etMobileNo, etCustId, etPin;
	private TextView tvCreatePin, tvResetPin;
	private ImageView ivLogin;
	/**
	 * Both helpers are built in initView, which onCreate calls before any click can arrive.
	 */
	SharedPreferenceClass sharedpreference;
	SupportFunction supportFunction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_with_pin);
		initView();
	}
	/**
	 * Must run after setContentView, because findViewById searches the layout inflated there.
	 */
	private void initView() {
		supportFunction = new SupportFunction(this);
		sharedpreference = new SharedPreferenceClass(this);
		ImageView iv_menu = (ImageView)findViewById(R.id.iv_menu);
		iv_menu.setVisibility(View.GONE);
		etMobileNo = findViewById(R.id.et_mobile_no);
		etCustId = findViewById(R.id.et_cust_id);
		etPin = findViewById(R.id.et_pin);
		tvCreatePin = findViewById(R.id.tv_create_pin);
		ivLogin = findViewById(R.id.iv_login);
		tvResetPin = findViewById(R.id.tv_reset_pin);

		// Only these three views get the listener, matching the three ids that onClick handles.
		tvCreatePin.setOnClickListener(this);
		ivLogin.setOnClickListener(this);
		tvResetPin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.tv_reset_pin:
				startActivity(new Intent(LoginWithPinActivity.this, ResetPinActivity.class));
				overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_right);
			break;
			case R.id.tv_create_pin:
				startActivity(new Intent(LoginWithPinActivity.this, CreatePinActivity.class));
				overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_right);
			break;
			case R.id.iv_login:
				// The network is checked before any field, so an offline user sees only the
				// network alert.
				if (supportFunction.isNetworkAvailable()) {
					// The keyboard is closed for all three fields before any validation alert
					// appears.
					SupportFunction.hideKeyboardeditText(LoginWithPinActivity.this, etMobileNo);
					SupportFunction.hideKeyboardeditText(LoginWithPinActivity.this, etCustId);
					SupportFunction.hideKeyboardeditText(LoginWithPinActivity.this, etPin);
					inputValidation();
				} else {
					supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));
				}
			break;
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure with one alert; for example, an
	 * empty mobile number and an empty PIN produce only the mobile-number message. A request is
	 * built only when every check passes.
	 */
	private void inputValidation() {
		if (!InputValidation.isEditTextHasvalue(etMobileNo)) {
			supportFunction.showAlert(getString(R.string.text_enter_mobile_confirm), getString(R.string.text_alert));
		} else if (!InputValidation.ismobileNumber(etMobileNo)) {
			supportFunction.showAlert(getString(R.string.text_enter_mobile_correct), getString(R.string.text_alert));
		} else if (!InputValidation.isEditTextHasvalue(etCustId)) {
			supportFunction.showAlert(getString(R.string.text_enter_sap_confirm), getString(R.string.text_alert));
		}  else if (!InputValidation.isEditTextHasvalue(etPin)) {
			supportFunction.showAlert(getString(R.string.text_enter_pin), getString(R.string.text_alert));
		} else if (!InputValidation.isPinNumberValid(etPin)) {
			supportFunction.showAlert(getString(R.string.text_enter_pin_correct), getString(R.string.text_alert));
		} else {
			JSONObject jsonObj = new JSONObject();
			try {
				// The customer ID and mobile number are sent as typed, while only the PIN is
				// trimmed before it is encrypted, so " 1234 " is encrypted as "1234".
				jsonObj.put("SAPCode", etCustId.getText().toString());
				jsonObj.put("MobileNo", etMobileNo.getText().toString());
				// The device token comes from preferences under DEVICE_TOKEN and is not produced
				// on this screen.
				jsonObj.put("DeviceID", sharedpreference.getValue_string(StaticVariables.DEVICE_TOKEN));
				jsonObj.put("PinNo", EncryptUtils.encrypt(etPin.getText().toString().trim()));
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
			// The network call runs on a background thread inside the task, not on the UI thread.
			new LoginWithPin(jsonObj).execute();
		}
	}
	/**
	 * Fields written in doInBackground, on a worker thread, are read in onPostExecute, on the UI
	 * thread. status_flag picks the outcome: 1 no network info, 2 status code 001, 3 not
	 * connected, 4 JSON error, 5 other server status with its message, 6 NullPointerException
	 * during the request.
	 */
	private class LoginWithPin extends AsyncTask<String, Void, Void> {
		ProgressDialog pd;
		String reply, message;
		JSONObject data;
		int status_flag, status;
		JSONObject jsonObject;

		public LoginWithPin(JSONObject data) {
			this.data = data;
		}

		@Override
		public void onPreExecute() {
			pd = new ProgressDialog(LoginWithPinActivity.this);
			// The dialog stays up until onPostExecute dismisses it, since tapping outside does not
			// close it.
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage(getString(R.string.text_wait_dialog));
			pd.show();
		}
		@Override
		protected Void doInBackground(String... params) {
			// Connectivity is checked again when the request starts. A null active network makes
			// isConnectedOrConnecting throw, which is caught as flag 1, while a network that
			// reports not connected gives flag 3.
			ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			boolean isConnected = false;
			try {
				isConnected = networkInfo.isConnectedOrConnecting();
				if (!isConnected) {
					status_flag = 3;
				}
			} catch (NullPointerException e) {
				status_flag = 1;
			}

			// The request is sent only when connected, so flag 1 or 3 from above is kept
			// otherwise.
			if (isConnected) {
				try {
					Map<String, String> parameterData = new HashMap<>();
					// The whole JSON request goes to PostData as a single value named "parameter",
					// and the target URL goes in a separate map under "LINK".
					parameterData.put("parameter", data.toString());
					Map<String, String> parameterLink = new HashMap<>();
					parameterLink.put("LINK", ServerLinks.BASE_URL + ServerLinks.LOGIN_PIN );

					reply = new PostData().post(parameterData, parameterLink);
					JSONObject mainObj = new JSONObject(reply);
					// The useful fields sit inside an object under this key. If that key or any
					// key read below is missing, getJSONObject or getString throws JSONException,
					// which becomes flag 4.
					jsonObject = mainObj.getJSONObject(StaticVariables.JSON_COALBPSLOGINPINRequestResult);
					System.out.println("Msg is" + jsonObject.getString(StaticVariables.SERVER_MESSAGE));
					// Status codes are compared as strings. For "001", jsonObject is kept for
					// setValueSharedPreference. For any other code, the server message is saved to
					// show in the alert.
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
		public void onPostExecute(Void result) {
			// The dialog is dismissed first, so the alert or the next screen is not left behind
			// it.
			pd.dismiss();
			if (status_flag == 1) {
				supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));
			} else if (status_flag == 2) {
				// jsonObject here is the inner result object, not the whole reply.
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
	 * Copies the profile values one key at a time. getString throws on the first missing key, so
	 * keys stored before it stay written, USER_SIGNED_IN is not set, no navigation happens and a
	 * server-error alert appears instead.
	 */
	public void setValueSharedPreference(JSONObject json) {
		try {
			sharedpreference.setValue_string(StaticVariables.CATEGORY_ID, json.getString("CategoryID"));
			sharedpreference.setValue_string(StaticVariables.CATEGORY_NAME, json.getString("CategoryName"));
			sharedpreference.setValue_string(StaticVariables.COMPANY_AUC_ID, json.getString("cmp_auc_id"));
			sharedpreference.setValue_string(StaticVariables.COMPANY_AUC_PWD, json.getString("cmp_auc_pwd"));
			sharedpreference.setValue_string(StaticVariables.COMPANY_NAME, json.getString("company_name"));
			sharedpreference.setValue_string(StaticVariables.CUSTOMER_NO, json.getString("cst_no"));
			sharedpreference.setValue_string(StaticVariables.CUSTOMER_ADDRESS, json.getString("cust_addr"));
			sharedpreference.setValue_string(StaticVariables.CUSTOMER_CITY, json.getString("cust_city"));

			sharedpreference.setValue_string(StaticVariables.CUSTOMER_CITY_CODE, json.getString("cust_city_code"));
			sharedpreference.setValue_string(StaticVariables.CUSTOMER_COUNTRY, json.getString("cust_country"));
			sharedpreference.setValue_string(StaticVariables.CUSTOMER_COUNTRY_CODE, json.getString("cust_country_code"));
			sharedpreference.setValue_string(StaticVariables.CUSTOMER_EMAIL, json.getString("cust_email"));
			sharedpreference.setValue_string(StaticVariables.CUSTOMER_IDENTITY, json.getString("cust_identity"));
			sharedpreference.setValue_string(StaticVariables.CUSTOMER_MJ_SAP, json.getString("cust_mj_sap"));
			sharedpreference.setValue_string(StaticVariables.CUSTOMER_MOBILE1, json.getString("cust_mobile1"));
			sharedpreference.setValue_string(StaticVariables.CUSTOMER_MOBILE2, json.getString("cust_mobile2"));

			sharedpreference.setValue_string(StaticVariables.CUSTOMER_PAN_NO, json.getString("cust_pan_no"));
			sharedpreference.setValue_string(StaticVariables.CUSTOMER_REGION, json.getString("cust_region"));
			sharedpreference.setValue_string(StaticVariables.CUSTOMER_SHIPPING_ADDRESS, json.getString("cust_shipping_addr"));
			sharedpreference.setValue_string(StaticVariables.CUSTOMER_STATE, json.getString("cust_state"));
			sharedpreference.setValue_string(StaticVariables.CUSTOMER_STATE_CODE, json.getString("cust_state_code"));
			sharedpreference.setValue_string(StaticVariables.CUSTOMER_TISCO_CODE, json.getString("cust_tisco_code"));
			sharedpreference.setValue_string(StaticVariables.CUSTOMER_ZIP, json.getString("cust_zip"));
			sharedpreference.setValue_string(StaticVariables.CUSTOMER_MJ_CUSTOMER_CODE, json.getString("mj_cust_code"));

			sharedpreference.setValue_string(StaticVariables.CUSTOMER_TIN_NO, json.getString("tin_no"));
			sharedpreference.setValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE, json.getString("tisco_sap_code"));

			sharedpreference.setValue_string(StaticVariables.CUSTOMER_LOCATION_ID, json.getString("LocationID"));
			sharedpreference.setValue_string(StaticVariables.CUSTOMER_LOCATION_NAME, json.getString("LocationName"));

			sharedpreference.setValue_string(StaticVariables.CUSTOMER_TAX_ID, json.getString("TaxId"));

			sharedpreference.setValue_string(StaticVariables.GST_NUMBER, json.getString("GSTIN"));
			// The signed-in flag is set only after every profile value above has been stored.
			sharedpreference.setValue_boolean(StaticVariables.USER_SIGNED_IN, true);

			// A CategoryID of exactly "1" picks the institutional dashboard, and any other value
			// picks selectLocationProductFragment. The static field is set before MainActivity
			// starts.
			if (json.getString("CategoryID").equals("1")) {
				MainActivity.toDashboard = "institutionalDashBoardFragment";
				Intent intent = new Intent(LoginWithPinActivity.this, MainActivity.class);
				// CLEAR_TOP removes activities stacked above an existing MainActivity in the task,
				// and NO_HISTORY keeps MainActivity out of the history once the user leaves it.
				// finish() then closes this login screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				MainActivity.toDashboard = "selectLocationProductFragment";
				Intent intent = new Intent(LoginWithPinActivity.this, MainActivity.class);
				// Uses the same flags and finish() as the category "1" branch, so only the chosen
				// dashboard name differs.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// A missing key in the result leads to the same server-error alert as a reply that
			// cannot be parsed.
			supportFunction.showAlert(getString(R.string.text_server_error), getString(R.string.text_alert));
		}

	}
}
