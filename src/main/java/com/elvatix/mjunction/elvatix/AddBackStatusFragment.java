/*
 * Screen where the user enters a booking number and asks the server for its add-back status, then
 * shows the returned message in a text view or an alert. onAttach must run before onCreateView,
 * because contentViewDeclaration uses the header listener that onAttach stores and also registers
 * the fragment with MainActivity for back and refresh events. The search button builds a JSON body
 * and runs AddBackStatusAsync. That task checks connectivity and posts in the background, and its
 * result code is read by onPostExecute to update the UI. doBack swaps in a dashboard chosen by the
 * stored category id, while onRefresh and the text watcher reset the message.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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

/**
 * ADD BACK STATUS SCREEN
 */
public class AddBackStatusFragment extends Fragment implements
		View.OnClickListener, OnBackPressedListener ,FragmentRefreshListener{
	EditText bookingConfirmationNo;
	Activity mActivity;
	TextView messageStatusTv;
	View view;
	/**
	 * Set in onAttach; contentViewDeclaration calls it, so the host activity must implement
	 * OnHeaderUpdateListener and be attached first.
	 */
	OnHeaderUpdateListener mHeaderListner;
	SupportFunction supportFunction;
	SharedPreferenceClass sharedpreference;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_add_back_status, container,
				false);
		contentViewDeclaration(view);
		return view;
	}

	// Define UI
	public void contentViewDeclaration(View view) {
		// The casts below throw ClassCastException unless the host activity is a MainActivity.
		mActivity = getActivity();
		supportFunction = new SupportFunction(mActivity);
		sharedpreference = new SharedPreferenceClass(mActivity);
		((MainActivity) mActivity).setOnBackPressedListener(this);
		((MainActivity) mActivity).setFragmentRefreshListener(this);
		mHeaderListner.doUpdateHeader(getString(R.string.text_add_back_status),
				true, true, true, true);
		bookingConfirmationNo = (EditText) view
				.findViewById(R.id.et_booking_confirmation_no);
		// The watcher resets the message text whenever the field is emptied.
		bookingConfirmationNo.addTextChangedListener(watch);
		
		TextView searchBtn=(TextView)view.findViewById(R.id.tv_search);
		searchBtn.setOnClickListener(this);

		messageStatusTv = (TextView) view.findViewById(R.id.tv_message);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_search:
			AddBackStatusDetails();

			break;
		default:
			break;
		}

	}

	private void AddBackStatusDetails() {
		// Only a field with a value starts a request; otherwise an alert asks for the booking
		// number and nothing is sent.
		if (InputValidation.isEditTextHasvalue(bookingConfirmationNo)) {
			JSONObject data = null;
			try {
				data = new JSONObject();
				// Typing 12345 gives the body {"BookingID":"12345"}, which doInBackground later
				// wraps under the key "parameter".
				data.put("BookingID", bookingConfirmationNo.getText().toString());
				// A new task is built on every click because an AsyncTask instance can execute
				// only once.
				new AddBackStatusAsync(mActivity, data).execute();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			supportFunction.showAlert(getString(R.string.enter_booking_no),
					getString(R.string.text_alert));
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// If the activity lacks the interface, the cast fails and is rethrown with a message
			// naming the activity.
			mHeaderListner = (OnHeaderUpdateListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement HeaderInterface");
		}

	}

	/**
	 * NETWORK LINK 
	 */
	public class AddBackStatusAsync extends AsyncTask<String, Void, Void> {
		JSONObject jsonObject, data;
		Context context;
		/**
		 * Result code read by onPostExecute: 1 no network, 2 done message received, 3 network not
		 * connected, 4 reply not parsable as expected JSON, 5 server message to show, 6 missing
		 * value in the reply.
		 */
		int status_flag;
		ProgressDialog pd;
		String reply, message, statusMessage = null;

		public AddBackStatusAsync(Context context, JSONObject data) {
			this.context = context;
			this.data = data;

		}

		@Override
		public void onPreExecute() {
			// Shown on the UI thread before the background work starts; onPostExecute dismisses
			// it.
			pd = new ProgressDialog(mActivity);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("Please wait....");
			pd.show();

		}

		@Override
		protected Void doInBackground(String... params) {
			boolean status = false;

			ConnectivityManager conMgr = (ConnectivityManager) context
					.getSystemService(context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when there is no active network, so the
			// dereference below throws NullPointerException and maps to code 1; a network that is
			// present but not connecting maps to code 3.
			NetworkInfo active = conMgr.getActiveNetworkInfo();
			try {
				status = active.isConnectedOrConnecting();
				if (!status) {
					status_flag = 3;
				}
			} catch (NullPointerException e) {
				status_flag = 1;
			}

			// Without a live connection nothing is posted, and status_flag keeps the code set
			// above.
			if (status) {
				try {
					HashMap<String, String> postValues = new HashMap<String, String>();
					// PostData receives two maps: the JSON body under "parameter" and the target
					// URL under "LINK".
					postValues.put("parameter", data.toString());
					HashMap<String, String> parameters = new HashMap<String, String>();

					parameters.put("LINK", ServerLinks.BASE_URL
							+ ServerLinks.ADD_BACK_STATUS);

					reply = new PostData().post(postValues, parameters);
					System.out.println("*** Add Back Status Service reply is ***"
							+ reply);
					// The reply must be a JSON object holding another object under the add-back
					// result key; any parse failure or missing key raises JSONException, which
					// maps to code 4.
					jsonObject = new JSONObject(reply)
							.getJSONObject(StaticVariables.JSON_ELVATIXAddBackResult);
					System.out.println("Msg is"
							+ jsonObject
									.getString(StaticVariables.SERVER_MESSAGE));
					// A status code of exactly "001" takes the success path with the done message;
					// any other code shows the server's own message through code 5.
					if (jsonObject.getString(StaticVariables.SERVER_STATUS_CODE)
							.equals("001")) {
						status_flag = 2;
						statusMessage = jsonObject
								.getString(StaticVariables.SERVER_MESSAGE_DONE);
					} else {
						message = jsonObject
								.getString(StaticVariables.SERVER_MESSAGE);
						status_flag = 5;

					}

				} catch (JSONException je) {
					status_flag = 4;
					je.printStackTrace();
				} catch (NullPointerException ne) {
					status_flag = 6;
					ne.printStackTrace();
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
			if (status_flag == 1) {
				supportFunction.showAlert(
						getString(R.string.text_network_error),
						getString(R.string.text_alert));

			} else if (status_flag == 2) {
				// A missing or empty done message shows the no-data text and also clears the
				// booking field.
				if ((statusMessage != null) && (!statusMessage.equals(""))) {
					
					messageStatusTv.setText(statusMessage);
				} else {
					
					messageStatusTv.setText(mActivity
							.getString(R.string.text_no_data_available));
					bookingConfirmationNo.setText("");
				}
				// The keyboard is hidden after either success branch, so the result is visible.
				SupportFunction.hideKeyboardeditText(mActivity,
						bookingConfirmationNo);

			} else if (status_flag == 3) {
				supportFunction.showAlert(
						getString(R.string.text_connection_error),
						getString(R.string.text_alert));
			} else if (status_flag == 4) {
				supportFunction.showAlert(
						getString(R.string.text_server_error),
						getString(R.string.text_alert));
			} else if (status_flag == 5) {
				supportFunction.showAlert(message,
						getString(R.string.text_alert));

			} else if (status_flag == 6) {
				supportFunction.showAlert(
						getString(R.string.text_no_data_received),
						getString(R.string.text_alert));
			}
		}

	}

	// Back Button Press event
	
	@Override
	public void doBack() {

		// Category id "1" returns to the institutional dashboard; any other value hides the
		// keyboard and returns to the regular dashboard.
		if (sharedpreference.getValue_string(StaticVariables.CATEGORY_ID).equals(
				"1")) {
			// No back-stack entry is added; replacing the container with the dashboard is itself
			// the back navigation.
			getFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.animator.slide_in_left,
							R.animator.slide_out_right, 0, 0)
					.replace(R.id.ll_container_main,
							new InstitutionalDashBoardFragment(),
							StaticVariables.InstitutionalDashBoardFragment)
					.commit();
		} else {
			SupportFunction.hideKeyboardeditText(mActivity, bookingConfirmationNo);
			getFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.animator.slide_in_left,
							R.animator.slide_out_right, 0, 0)
					.replace(R.id.ll_container_main, new DashboardFragment(),
							StaticVariables.DashboardFragment).commit();
		}

	}

	@Override
	public void onRefresh() {
		// Called through FragmentRefreshListener; it clears the field and restores the no-data
		// text, the same state as a fresh screen.
		SupportFunction.hideKeyboardeditText(mActivity,bookingConfirmationNo);
		bookingConfirmationNo.setText("");
		messageStatusTv.setText(mActivity
				.getString(R.string.text_no_data_available));

		
	}
	TextWatcher watch = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			// The message resets only when the field reaches zero characters; editing a non-empty
			// number leaves the last result showing.
			if (s.length() == 0) {
				messageStatusTv.setText(mActivity
						.getString(R.string.text_no_data_available));
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

}
