/*
 * Lets the user pick a from date and a to date, checks that the range is complete, ordered and no
 * wider than seven days back from the to date, then posts the customer code and both dates to the
 * payment history service and shows the reply as an expandable list of payment dates with their
 * payment rows. The date picker listeners write shared state: a flag, a yyyy-MM-dd string and a
 * parsed Date per side. checkValidation reads the flags and Dates, and the request sends the
 * strings. contentViewDeclaration must run, from onCreateView, before any click, since it wires
 * the views and seeds the pickers with today. The AsyncTask fetches off the main thread and hands
 * the reply to setValueSharedPreference, which fills the parallel group and child lists the
 * adapter reads.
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
 * MainActivity calls doBack and onRefresh only after contentViewDeclaration registers this
 * fragment; onClick serves the two date labels and the submit label.
 */
public class PaymentHistoryFragment extends Fragment implements View.OnClickListener, OnBackPressedListener, FragmentRefreshListener {
	TextView fromDate, toDate;
	Activity mActivity;
	SupportFunction supportFunction;

	int flag = 0;
	SharedPreferenceClass sharedpreference;
	ExpandableListView expPaymentHistory;

	ExpandableListViewAdapter adapter;
	/**
	 * -1 means no group has been expanded yet; otherwise it holds the one open group, so a newly
	 * expanded group can close the previous one.
	 */
	int lastExpandedPosition = -1;

	/**
	 * Set only by the picker listeners, cleared by onRefresh, and checked by checkValidation
	 * before it touches the Date fields.
	 */
	boolean isToDateSelected = false;
	boolean isFromDateSelected = false;
	/**
	 * Parses the strings the listeners build, so checkValidation compares Dates rather than text.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Null until the matching picker is used; checkValidation reads them only once both flags are
	 * true.
	 */
	Date selected_to_date, selected_from_date;
	/**
	 * Kept in yyyy-MM-dd form because these exact strings go into the request as FromDate and
	 * ToDate.
	 */
	String selectedToDate = "", selectedFromDate = "";
	TextView noData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is not attached to the container here; the framework attaches the returned
		// view.
		View view = inflater.inflate(R.layout.frag_payment_history, container, false);
		contentViewDeclaration(view);
		return view;
	}

	OnHeaderUpdateListener mHeaderListner;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mHeaderListner = (OnHeaderUpdateListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement HeaderInterface");
		}
	}

	@Override
	public void onRefresh() {
		isToDateSelected = false;
		isFromDateSelected = false;
		selectedFromDate = "";
		selectedToDate = "";
		fromDate.setText("");
		toDate.setText("");
		expPaymentHistory.setVisibility(View.GONE);
		noData.setVisibility(View.GONE);
	}

	View view;

	/**
	 * The activity is cast to MainActivity, so this fragment can only be hosted there, where it
	 * registers itself as the back and refresh listener.
	 */
	public void contentViewDeclaration(View view) {
		mActivity = getActivity();
		supportFunction = new SupportFunction(mActivity);
		sharedpreference = new SharedPreferenceClass(mActivity);
		((MainActivity) mActivity).setOnBackPressedListener(PaymentHistoryFragment.this);
		mHeaderListner.doUpdateHeader(getString(R.string.text_payment_history), true, true, true, true);
		((MainActivity) mActivity).setFragmentRefreshListener(PaymentHistoryFragment.this);

		expPaymentHistory = (ExpandableListView) view.findViewById(R.id.exp_payment_history);
		// code to set the indicator
		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int API = Build.VERSION.SDK_INT;
		// setIndicatorBoundsRelative only exists from API 18 (JELLY_BEAN_MR2), so older devices
		// use the absolute bounds.
		if (API < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			expPaymentHistory.setIndicatorBounds(width - SupportFunction.GetPixelFromDips(mActivity, 50), width - SupportFunction.GetPixelFromDips(mActivity, 10));
		} else {
			expPaymentHistory.setIndicatorBoundsRelative(width - SupportFunction.GetPixelFromDips(mActivity, 50), width - SupportFunction.GetPixelFromDips(mActivity, 10));
		}
		expPaymentHistory.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Keeps one group open at a time: with group 2 open, expanding group 4 collapses 2
				// and records 4. Re-expanding the same group collapses nothing.
				if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
					expPaymentHistory.collapseGroup(lastExpandedPosition);
				}
				lastExpandedPosition = groupPosition;
			}
		});

		noData = (TextView) view.findViewById(R.id.tv_no_data);
		toDate = (TextView) view.findViewById(R.id.tv_to_date);
		toDate.setOnClickListener(this);

		fromDate = (TextView) view.findViewById(R.id.tv_from_date);
		fromDate.setOnClickListener(this);
		TextView submit = (TextView) view.findViewById(R.id.tv_submit);
		submit.setOnClickListener(this);

		// These fields hold today, with a zero-based month, and are never updated after a pick, so
		// each picker opens on today.
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);

	}

	int year, month, day;
	Calendar calendar;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_submit:
			checkValidation();
			break;
		case R.id.tv_to_date:
			// Results are hidden while a new date is chosen, so a list from the old range is not
			// shown next to changed dates.
			expPaymentHistory.setVisibility(View.GONE);
			DatePickerDialog dialogToDate = new DatePickerDialog(getActivity(), datePickerToDate, year, month, day);
			calendar.set(year, month, day);

			// Dates after now cannot be picked, so neither end of the range can lie in the future.
			dialogToDate.getDatePicker().setMaxDate(System.currentTimeMillis());

			dialogToDate.show();
			break;
		case R.id.tv_from_date:
			expPaymentHistory.setVisibility(View.GONE);
			DatePickerDialog dialogFromDate = new DatePickerDialog(getActivity(), datePickerFromDate, year, month, day);
			calendar.set(year, month, day);

			dialogFromDate.getDatePicker().setMaxDate(System.currentTimeMillis());

			dialogFromDate.show();
			break;
		}
	}

	/**
	 * The picker gives a zero-based month, so 1 is added before padding: day 5 of picker month 0
	 * becomes "05" and "01", stored as year-01-05 and shown as 05/01/year.
	 */
	final DatePickerDialog.OnDateSetListener datePickerFromDate = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int selectedYear, int monthOfYear, int dayOfMonth) {
			String dayFinal;
			if (dayOfMonth < 10) {
				dayFinal = "0" + dayOfMonth;
			} else {
				dayFinal = "" + dayOfMonth;
			}
			monthOfYear = monthOfYear + 1;
			String monthFinal;
			if (monthOfYear < 10) {
				monthFinal = "0" + monthOfYear;
			} else {
				monthFinal = "" + monthOfYear;
			}

			selectedFromDate = selectedYear + "-" + monthFinal + "-" + dayFinal;
			fromDate.setText(dayFinal + "/" + monthFinal + "/" + selectedYear);
			isFromDateSelected = true;
			try {
				// The string was just built in the same pattern, so parsing fills
				// selected_from_date for the comparisons in checkValidation.
				selected_from_date = format.parse(selectedFromDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Mirrors the from listener for the to date: the same padding, the same stored string form and
	 * the same parse.
	 */
	final DatePickerDialog.OnDateSetListener datePickerToDate = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int selectedYear, int monthOfYear, int dayOfMonth) {

			String dayFinal;
			if (dayOfMonth < 10) {
				dayFinal = "0" + dayOfMonth;
			} else {
				dayFinal = "" + dayOfMonth;
			}

			monthOfYear = monthOfYear + 1;
			String monthFinal;
			if (monthOfYear < 10) {
				monthFinal = "0" + monthOfYear;
			} else {
				monthFinal = "" + monthOfYear;
			}

			selectedToDate = selectedYear + "-" + monthFinal + "-" + dayFinal;
			toDate.setText(dayFinal + "/" + monthFinal + "/" + selectedYear);
			isToDateSelected = true;
			try {
				selected_to_date = format.parse(selectedToDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Returns true when endDate is on or after startDate; a string that does not parse, or any
	 * other exception, gives false.
	 */
	public static boolean isDateAfter(String startDate, String endDate) {
		try {
			SimpleDateFormat myFormatString = new SimpleDateFormat("yyyy-MM-dd");
			Date endingDate = myFormatString.parse(endDate);
			Date startingDate = myFormatString.parse(startDate);

			if (endingDate.after(startingDate) || endingDate.equals(startingDate)) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void doBack() {
		if (sharedpreference.getValue_string(StaticVariables.CATEGORY_ID).equals("1")) {
			getFragmentManager().beginTransaction()
					.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0)
					.replace(R.id.ll_container_main,
							new InstitutionalDashBoardFragment(),
							StaticVariables.InstitutionalDashBoardFragment)
					.commit();
		} else {
			getFragmentManager().beginTransaction()
					.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0)
					.replace(R.id.ll_container_main, new DashboardFragment(), StaticVariables.DashboardFragment).commit();

		}
	}

	public void checkValidation() {
		// Both result views are hidden first, so after any alert the screen shows no stale list or
		// no-data text.
		expPaymentHistory.setVisibility(View.GONE);
		noData.setVisibility(View.GONE);
		// check whether any date is selected or not
		if (!isToDateSelected && !isFromDateSelected) {
			supportFunction.showAlert(getString(R.string.text_select_date), getString(R.string.text_alert));
		}
		else {
			// check whether FROM DATE is selected or not
			if (isToDateSelected && !isFromDateSelected) { // TO DATE IS
															// SELECTED. WHEREAS
															// FROM DATE IS NOT
															// SELECTED
				supportFunction.showAlert(getString(R.string.text_select_from_date), getString(R.string.text_alert));

			} else if (!isToDateSelected && isFromDateSelected) { // FROM DATE
																	// IS
																	// SELECTED.
				// WHEREAS TO DATE IS NOT SELECTED
				supportFunction.showAlert(getString(R.string.text_select_to_date), getString(R.string.text_alert));
			} else { // BOTH DATES SELECTED. CHECK THE NUMBER OF DAYS BETWEEN
						// DATES
				// the selected from date should not be greater than selected to
				// date
				if (selected_from_date.after(selected_to_date)) {
					supportFunction.showAlert(getString(R.string.text_from_date_greater_than_to_date), getString(R.string.text_alert));
				}
				// Check if both dates are equal
				else if (selected_from_date.equals(selected_to_date)) {
					// Equal dates are a one-day range and skip the seven-day check.
					callServicePaymentHistory();
				}

				else {
					// Both the dates are not equal.
					// check if the selected from date is less than or equal to 7
					// days of selected to date
					Calendar cal = Calendar.getInstance();
					// The cutoff is seven days before the to date, and only a from date before it
					// is refused. With the to date on day 10 the cutoff is day 3, so a from date
					// on day 3 (eight days inclusive) passes and day 2 alerts.
					cal.setTime(selected_to_date);
					cal.add(Calendar.DAY_OF_YEAR, -7);
					Date userDate = cal.getTime();
					if (selected_from_date.before(userDate)) {
						supportFunction.showAlert(getString(R.string.text_date_rate_exceed_7_days), getString(R.string.text_alert));
					} else {
						callServicePaymentHistory();
					}
				}
			}
		}

	}

	private void callServicePaymentHistory() {
		// The request carries the customer code from shared preferences and the two yyyy-MM-dd
		// strings; a JSONException leaves it partly filled but it is still sent.
		JSONObject jsonobject_request = null;
		try {
			jsonobject_request = new JSONObject();
			jsonobject_request.put("CustomerID", sharedpreference.getValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE));
			jsonobject_request.put("FromDate", selectedFromDate);
			jsonobject_request.put("ToDate", selectedToDate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The task does the network call in the background and reports back in onPostExecute on
		// the main thread.
		PaymentHistoryAsync myAsync = new PaymentHistoryAsync(jsonobject_request);
		myAsync.execute();
	}

	/**
	 * One group row: the payment date shown in the header and the raw JSON array its children were
	 * parsed from.
	 */
	public class ParentModel {
		String PaymentDate;
		JSONArray PaymentHistoryList;
	}

	/**
	 * One payment row, every field read with getString, so each is held as text; the list shows
	 * only MR_Date and Amount.
	 */
	public class ChildModel {
		String Amount;
		String CESS;
		String CGST;
		String DO_Number;
		String IGST;
		String IsActive;
		String MR_Date;
		String MR_ID;
		String MR_Number;
		String SGST;
		String TotalTax;
		String upload_by;
		String upload_dt;
	}

	/**
	 * listParent and listChild are parallel: entry i of listChild holds the rows of group i.
	 * ListChildTemp collects one group's rows during parsing.
	 */
	private ArrayList<ParentModel> listParent = null;
	private ArrayList<ChildModel> ListChildTemp = null;
	private ArrayList<ArrayList<ChildModel>> listChild = null;

	/**
	 * Reads the fragment's lists through the references passed to its constructor, so it lists
	 * exactly what setValueSharedPreference built.
	 */
	public class ExpandableListViewAdapter extends BaseExpandableListAdapter {

		Context context;
		ArrayList<ParentModel> listParent;
		ArrayList<ArrayList<ChildModel>> listChild;
		/**
		 * Row types for the alternating stripe colours in getChildView.
		 */
		private static final int CELL1 = 0;
		private static final int CELL2 = 1;

		public ExpandableListViewAdapter(Context context, ArrayList<ParentModel> listParent_, ArrayList<ArrayList<ChildModel>> listChild_) {
			this.context = context;
			this.listParent = listParent_;
			this.listChild = listChild_;

		}

		@Override
		public ChildModel getChild(int groupPosition, int childPosititon) {
			return listChild.get(groupPosition).get(childPosititon);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// The id is only the row's parity: children 0, 1, 2 get 0, 1, 0.
			int i = childPosition % 2;
			if (i == 0) {
				return CELL1;
			} else {
				return CELL2;
			}

		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

			final ChildModel child_temp = getChild(groupPosition, childPosition);
			// A recycled row view is reused, and a new one is inflated only when none is offered.
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.frag_payment_history_child_cell, null);
			}
			TextView creditDate = (TextView) convertView.findViewById(R.id.tv_credit_date);
			TextView amount = (TextView) convertView.findViewById(R.id.tv_amount);

			// The background is set on every call because a recycled view keeps the colour of the
			// row it last showed.
			int viewType = (int) getChildId(groupPosition, childPosition);
			switch (viewType) {
			case CELL1:
				convertView.setBackgroundResource(R.color.inactive_btn);
				break;
			case CELL2:
				convertView.setBackgroundResource(R.color.light_grey);
				break;
			}

			creditDate.setText(child_temp.MR_Date);
			amount.setText(child_temp.Amount);

			convertView
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					});
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Relies on listChild having an entry for every group index.
			return this.listChild.get(groupPosition).size();
		}

		@Override
		public ParentModel getGroup(int groupPosition) {
			return this.listParent.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return this.listParent.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			// Reuses the booking status parent layout, and takes the label text from the
			// fragment's activity rather than the adapter's context.
			final ParentModel group_temp = getGroup(groupPosition);
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) this.context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.frag_booking_status_parent_cell, null);
			}
			TextView paymentDate = (TextView) convertView.findViewById(R.id.tv_date);
			TextView label_date = (TextView) convertView.findViewById(R.id.label_date);
			label_date.setText(mActivity.getString(R.string.text_payment_date) + "");
			paymentDate.setText(group_temp.PaymentDate);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Child ids are only the row type, which repeats within a group.
			return false;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

	}

	/**
	 * status_flag tells onPostExecute what happened: 1 no active network, 2 success, 3 network not
	 * connected, 4 unparsable reply, 5 service status other than "001" with its message, 6 a
	 * NullPointerException while fetching or reading.
	 */
	private class PaymentHistoryAsync extends AsyncTask<String, Void, Void> {

		String reply, message;
		ProgressDialog pd;
		int status_flag;
		int status;
		JSONObject data;
		JSONObject jsonObject;

		public PaymentHistoryAsync(JSONObject object) {
			data = object;
		}

		/**
		 * The wait dialog opens on the main thread before the request and cannot be closed by
		 * touching outside it.
		 */
		public void onPreExecute() {
			pd = new ProgressDialog(mActivity);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage(getString(R.string.text_wait_dialog));
			pd.show();
		}

		@Override
		protected Void doInBackground(String... params) {

			// getActiveNetworkInfo returns null when no network is active, so the call below
			// throws NullPointerException, which becomes flag 1.
			ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			boolean networkStatus = false;
			try {

				networkStatus = activeNetworkInfo.isConnectedOrConnecting();
				if (!networkStatus) {
					status_flag = 3;
				}

			} catch (NullPointerException e) {

				status_flag = 1;

			}

			// The request is made only when a connection is up or coming up; otherwise the flag
			// set above stands.
			if (networkStatus == true) {
				try {

					HashMap<String, String> hashMap_Parameters = new HashMap<String, String>();
					// The whole request object goes to the server as one JSON string under the key
					// "parameter".
					hashMap_Parameters.put("parameter", data.toString());

					// *** post request to server
					HashMap<String, String> hashMapLink = new HashMap<String, String>();
					// *** adding Link
					hashMapLink.put("LINK", ServerLinks.BASE_URL + ServerLinks.PAYMENT_HISTORY_LIST);

					reply = new PostData().post(hashMap_Parameters, hashMapLink);
					System.out.println("*** Payment history Async reply is" + reply);

					// *** get JSONObject from server
					JSONObject jsonObject_reply = new JSONObject(reply);
					// A missing result object or status key throws JSONException and ends in flag
					// 4.
					jsonObject = jsonObject_reply.getJSONObject(StaticVariables.JSON_ELVATIXPaymentHistoryResult);
					// *** getting the data from jsonobject_reply
					String status_code = jsonObject.getString(StaticVariables.SERVER_STATUS_CODE);

					// *** status code 001 means the data is fetched
					// *** successfully
					if (status_code.equals("001")) {
						// *** data fetched successfully
						status_flag = 2;
					} else {
						status_flag = 5;// *** fetching/database data failed

						// *** get message from server
						message = jsonObject.getString(StaticVariables.SERVER_MESSAGE);

					}

				} catch (JSONException e) {
					status_flag = 4;// *** server error
					e.printStackTrace();
				} catch (NullPointerException e) {
					status_flag = 6;// *** no data received from server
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

			if (status_flag == 1) {// *** Internet is not on
				supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));
			} else if (status_flag == 2) {// *** Success
				// On success the parsed result object builds the list.
				setValueSharedPreference(jsonObject);
			} else if (status_flag == 3) {// *** server connection error
				supportFunction.showAlert(getString(R.string.text_connection_error), getString(R.string.text_alert));
			} else if (status_flag == 4) {// *** server error
				supportFunction.showAlert(getString(R.string.text_server_error), getString(R.string.text_alert));
			} else if (status_flag == 5) {// *** Reply from server fetching data
											// failed
				supportFunction.showAlert(message, getString(R.string.text_alert));
			} else if (status_flag == 6) {// *** no data received from server
				supportFunction.showAlert(getString(R.string.text_no_data_received), getString(R.string.text_alert));
			}

		}
	}

	/**
	 * Each call builds fresh lists, so results from an earlier search are replaced. An empty
	 * Paymenthistory array shows the no-data text. A missing array or child field throws
	 * JSONException and shows the server error alert; a missing PaymentDate becomes an empty
	 * string through optString.
	 */
	public void setValueSharedPreference(JSONObject jsonObject) {
		try {
			listParent = new ArrayList<>();
			listChild = new ArrayList<>();
			// get Paymenthistory array from reply
			JSONArray paymentHistory_array = jsonObject.getJSONArray("Paymenthistory");
			int paymentHistory_size = paymentHistory_array.length();
			if (paymentHistory_size > 0) {
				expPaymentHistory.setVisibility(View.VISIBLE);
				noData.setVisibility(View.GONE);
				for (int x_user = 0; x_user < paymentHistory_array.length(); x_user++) {
					ListChildTemp = new ArrayList<>();
					JSONObject jsonObject_user_details = paymentHistory_array.getJSONObject(x_user);
					ParentModel parent = new ParentModel();
					parent.PaymentDate = jsonObject_user_details.optString("PaymentDate");
					parent.PaymentHistoryList = jsonObject_user_details.getJSONArray("PaymentHstList");
					for (int j = 0; j < parent.PaymentHistoryList.length(); j++) {
						JSONObject jsonObject_paymenthistory = parent.PaymentHistoryList.getJSONObject(j);
						ChildModel child = new ChildModel();
						child.Amount = jsonObject_paymenthistory.getString("Amount");
						child.CESS = jsonObject_paymenthistory.getString("CESS");
						child.CGST = jsonObject_paymenthistory.getString("CGST");
						child.DO_Number = jsonObject_paymenthistory.getString("DO_Number");
						child.IGST = jsonObject_paymenthistory.getString("IGST");
						child.IsActive = jsonObject_paymenthistory.getString("IsActive");
						child.MR_Date = jsonObject_paymenthistory.getString("MR_Date");
						child.MR_ID = jsonObject_paymenthistory.getString("MR_ID");
						child.MR_Number = jsonObject_paymenthistory.getString("MR_Number");
						child.SGST = jsonObject_paymenthistory.getString("SGST");
						child.TotalTax = jsonObject_paymenthistory.getString("TotalTax");
						child.upload_by = jsonObject_paymenthistory.getString("upload_by");
						child.upload_dt = jsonObject_paymenthistory.getString("upload_dt");
						ListChildTemp.add(child);
					}
					// A group joins the lists only with its children, so both keep the same size.
					listParent.add(parent);
					listChild.add(ListChildTemp);
					// The adapter is rebuilt and set after each group, so after the last pass the
					// list covers every group.
					adapter = new ExpandableListViewAdapter(mActivity, listParent, listChild);
					expPaymentHistory.setAdapter(adapter);
				}
			} else { // no data received.
				expPaymentHistory.setVisibility(View.GONE);
				noData.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			supportFunction.showAlert(getString(R.string.text_server_error), getString(R.string.text_alert));
		}

	}

}
