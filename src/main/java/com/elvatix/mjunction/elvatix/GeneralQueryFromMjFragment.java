/*
 * Lets a customer look up replies to general queries by a from/to date range or by a reference
 * number, and shows them in an expandable list with one group per creation date. The date pickers'
 * listeners keep a yyyy-MM-dd value for the request and show dd/MM/yyyy on screen. The submit
 * click checks these fields, then callServiceGeneralQueryFromMj builds the JSON body and starts
 * GeneralQueryFromMjAsync. That task posts the body off the main thread and, on success, passes
 * the reply to setValueSharedPreference, which fills listParent and listChild for
 * ExpandableListViewAdapter. The host activity must implement OnHeaderUpdateListener and be a
 * MainActivity, with which the fragment registers itself for back presses (doBack) and refreshes
 * (onRefresh).
 */
package com.elvatix.mjunction.elvatix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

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

public class GeneralQueryFromMjFragment extends Fragment implements
		View.OnClickListener, OnBackPressedListener,FragmentRefreshListener {
	/**
	 * One ParentModel per group from the last successful reply; replaced wholesale on each reply.
	 */
	private ArrayList<ParentModel> listParent = null;
	/**
	 * Children of the group currently being parsed; a new list is made for each group before it is
	 * added to listChild.
	 */
	private ArrayList<ChildModel> ListChildTemp = null;
	/**
	 * Child lists kept at the same index as their group in listParent, so listChild.get(i) holds
	 * the rows of listParent.get(i).
	 */
	private ArrayList<ArrayList<ChildModel>> listChild = null;
	ExpandableListViewAdapter adapter;
	SharedPreferenceClass sharedpreference;
	SupportFunction supportFunction;
	OnHeaderUpdateListener mHeaderListner;
	/**
	 * Trimmed reference text, or empty when the field is blank; recomputed on every request.
	 */
	String referenceNumberStr = "";
	/**
	 * Server-side dates in yyyy-MM-dd form; empty until a date is picked, and emptied again by
	 * onRefresh.
	 */
	String selectedToDate = "";
	String selectedFromDate = "";
	TextView toDate,fromDate,noData;
	EditText referenceNumber;
	View view;
	ListView generalQuery;
	/**
	 * Today's date, read once when the view is built (month 0-based, as Calendar gives it); both
	 * pickers open on it.
	 */
	int year, month, day;
	Calendar calendar;
	Activity mActivity;
	ExpandableListView expGeneralQueryReply;

	/**
	 * Position of the group that is open now; -1 means no group has been expanded yet.
	 */
	private int lastExpandedPosition = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_general_query_from_mj,
				container, false);
		contentViewDeclaration(view);
		return view;
	}

	/**
	 * Runs from onCreateView. mHeaderListner is set in onAttach, which the fragment lifecycle
	 * calls earlier, so it is not null here. The cast to MainActivity fails for any other host
	 * activity.
	 */
	public void contentViewDeclaration(View view) {
		mActivity = getActivity();
		supportFunction = new SupportFunction(mActivity);
		sharedpreference = new SharedPreferenceClass(mActivity);
		((MainActivity) mActivity).setOnBackPressedListener(this);
		mHeaderListner.doUpdateHeader(getString(R.string.text_general_query_from_mj), true, true, true,true);
		((MainActivity) mActivity).setFragmentRefreshListener(this);
		expGeneralQueryReply=(ExpandableListView)view.findViewById(R.id.ex_general_query_reply);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int width   = displayMetrics.widthPixels;
		// Puts the group indicator in a band between 50 dp and 10 dp from the right edge of the
		// screen width. setIndicatorBoundsRelative exists only from API 18 (JELLY_BEAN_MR2), so
		// older devices use setIndicatorBounds.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			expGeneralQueryReply.setIndicatorBounds(width - SupportFunction.GetPixelFromDips(mActivity, 50.00f), width - SupportFunction.GetPixelFromDips(mActivity, 10.00f));
		}
		else
		{
			expGeneralQueryReply.setIndicatorBoundsRelative(width - SupportFunction.GetPixelFromDips(mActivity, 50.00f), width- SupportFunction.GetPixelFromDips(mActivity, 10.00f));
		}
		// Keep only one group expanded at a time
		expGeneralQueryReply.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// Example: with group 2 open, expanding group 4 collapses group 2 and stores 4.
				// Expanding the same group again leaves it open.
				if (lastExpandedPosition != -1
						&& groupPosition != lastExpandedPosition) {
					expGeneralQueryReply.collapseGroup(lastExpandedPosition);
				}
				lastExpandedPosition = groupPosition;
			}
		});
		noData=(TextView)view.findViewById(R.id.tv_no_data);
		toDate = (TextView) view.findViewById(R.id.tv_to_date);
		toDate.setOnClickListener(GeneralQueryFromMjFragment.this);
		fromDate = (TextView) view.findViewById(R.id.tv_from_date);
		fromDate.setOnClickListener(GeneralQueryFromMjFragment.this);
		referenceNumber = (EditText) view.findViewById(R.id.et_ref_no);
		TextView show = (TextView) view.findViewById(R.id.tv_submit);
		show.setOnClickListener(GeneralQueryFromMjFragment.this);
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public void onClick(View v) {
		// Each click first hides the result list, so a new date choice or a failed check never
		// leaves rows from an earlier search on screen.
		switch (v.getId()) {
			case R.id.tv_to_date:
				expGeneralQueryReply.setVisibility(View.GONE);
				DatePickerDialog toDatePickerDialog = new DatePickerDialog(
						getActivity(), datePickerToDate, year, month, day);
				calendar.set(year, month, day);
				// The max date stops the picker from offering any day after now.
				toDatePickerDialog.getDatePicker().setMaxDate(
						System.currentTimeMillis());
				toDatePickerDialog.show();
				break;
			case R.id.tv_from_date:
				expGeneralQueryReply.setVisibility(View.GONE);
				DatePickerDialog fromDatePickerDialog = new DatePickerDialog(
						getActivity(), datePickerFromDate, year, month, day);
				calendar.set(year, month, day);
				fromDatePickerDialog.getDatePicker().setMaxDate(
						System.currentTimeMillis());
				fromDatePickerDialog.show();
				break;
			case R.id.tv_submit:
				expGeneralQueryReply.setVisibility(View.GONE);
				noData.setVisibility(View.GONE);
				// If either date is set, both must be set and "to" must not be before "from". Only
				// when neither date is set does the reference number become required. In every
				// path that calls the service, a filled reference field is still sent with the
				// dates.
				if (SupportFunction.isTextViewHasvalue(toDate))
				{
					if (!SupportFunction.isTextViewHasvalue(fromDate))
					{
						supportFunction.showAlert(getString(R.string.select_from_date),getString(R.string.text_alert));
					} else if (!isDateAfter(
							fromDate.getText().toString().trim(),
							toDate.getText().toString().trim()))
					{
						supportFunction.showAlert(getString(R.string.select_to_from_date),getString(R.string.text_alert));
					
					} else
					{
						callServiceGeneralQueryFromMj();
					}
				} else if (SupportFunction.isTextViewHasvalue(fromDate))
				{
					if (!SupportFunction.isTextViewHasvalue(toDate))
					{
						supportFunction.showAlert(getString(R.string.select_to_date),getString(R.string.text_alert));
					} else if (!isDateAfter(
							fromDate.getText().toString().trim(),
							toDate.getText().toString().trim()))
					{
						supportFunction.showAlert((getString(R.string.select_to_from_date)),getString(R.string.text_alert));
					} else
					{
						callServiceGeneralQueryFromMj();
					}
				} else if (!SupportFunction.isEditTextHasvalue(referenceNumber))
				{
					supportFunction.showAlert(getString(R.string.select_field),getString(R.string.text_alert));
				} else
				{
					callServiceGeneralQueryFromMj();
				}
			break;
			default:
				break;
		}
	}

	/**
	 * Turns the picker's 0-based month into a 1-based one and zero-pads day and month. Example:
	 * day 7 with month index 2 gives dayStr "07" and monthStr "03".
	 */
	final DatePickerDialog.OnDateSetListener datePickerFromDate = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int selectedYear,
							  int selectedMonth, int selectedDay) {
			String dayStr = "";
			if (selectedDay < 10) {
				dayStr = "0" + selectedDay;
			} else {
				dayStr = selectedDay + "";
			}
			selectedMonth = selectedMonth + 1;
			String monthStr = "";
			if (selectedMonth < 10) {
				monthStr = "0" + selectedMonth;
			} else {
				monthStr = selectedMonth + "";
			}
			// The same pick is kept in two forms: yyyy-MM-dd for the request body and dd/MM/yyyy
			// in the TextView for isDateAfter.
			selectedFromDate = selectedYear + "-" + monthStr + "-" + dayStr;
			fromDate.setText(dayStr + "/" + monthStr + "/" + selectedYear);

		}
	};
	final DatePickerDialog.OnDateSetListener datePickerToDate = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int selectedYear,
							  int selectedMonth, int selectedDay) {
			String dayStr = "";
			if (selectedDay < 10) {
				dayStr = "0" + selectedDay;
			} else {
				dayStr = selectedDay + "";
			}
			selectedMonth = selectedMonth + 1;
			String monthStr = "";
			if (selectedMonth < 10) {
				monthStr = "0" + selectedMonth;
			} else {
				monthStr = selectedMonth + "";
			}
			selectedToDate = selectedYear + "-" + monthStr + "-" + dayStr;
			toDate.setText(dayStr + "/" + monthStr + "/" + selectedYear);

		}
	};

	/**
	 * Builds the request from the current field state. A date that was never picked goes as an
	 * empty string, and an empty Receipt_Number means no reference filter was typed.
	 */
	private void callServiceGeneralQueryFromMj() {
		if (SupportFunction.isEditTextHasvalue(referenceNumber)) {
			referenceNumberStr = referenceNumber.getText().toString().trim();
		} else {
			referenceNumberStr = "";
		}
		JSONObject data = null;
		try {
			data = new JSONObject();
			data.put("CustID",sharedpreference.getValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE));
			data.put("Receipt_Number",referenceNumberStr);
			data.put("FromDate", selectedFromDate);
			data.put("ToDate",selectedToDate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GeneralQueryFromMjAsync(data).execute();
		// The keyboard is hidden only after the task has started; execute returns at once, so the
		// progress dialog is already showing.
		SupportFunction.hideKeyboardeditText(mActivity, referenceNumber);
	}

	/**
	 * Runs the query off the main thread. status_flag carries the outcome to onPostExecute: 1 no
	 * network, 2 success, 3 network not connected, 4 JSON error, 5 server message, 6 null during
	 * parsing.
	 */
	private class GeneralQueryFromMjAsync extends AsyncTask<String, Void, Void> {
		ProgressDialog pd;
		JSONObject data;
		int status_flag, status;
		JSONObject jsonObject;
		String message, reply;

		public GeneralQueryFromMjAsync(JSONObject data) {
			this.data = data;
		}

		@Override
		public void onPreExecute() {
			pd = new ProgressDialog(mActivity);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage(getString(R.string.text_wait_dialog));
			pd.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			// The connectivity check runs before any request, so with no usable network
			// status_flag is 1 or 3 and no post is made.
			NetworkInfo networkInfo = ((ConnectivityManager) mActivity
					.getSystemService(Activity.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			boolean isInternet;
			try {
				// getActiveNetworkInfo returns null when no network is active. The catch turns
				// that case into status_flag 1. A network that is present but not connecting
				// gives status_flag 3, the connection error.
				isInternet = networkInfo.isConnectedOrConnecting();
				if (!isInternet) {
					status_flag = 3;
				}
			} catch (NullPointerException ex) {
				status_flag = 1;
				isInternet = false;
			}
			if (isInternet) {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					// The whole JSON body travels as one form value named "parameter". The target
					// URL goes to PostData in a header map under "LINK".
					map.put("parameter", data.toString());
					HashMap<String, String> headders = new HashMap<String, String>();
					headders.put("LINK",
							ServerLinks.BASE_URL+ServerLinks.MJ_GENERAL_QUERY_RESPONSE);
					PostData service = new PostData();
					reply = service.post(map, headders);
					System.out.println("*** General Query response Async reply is"+reply);
					// The fields sit one level down, under the result key. A reply without that
					// key or without a status code throws JSONException and gives status_flag 4.
					jsonObject = new JSONObject(reply)
							.getJSONObject(StaticVariables.JSON_ELVATIXFeedbackCommunicationResult);
					String status_code = jsonObject
							.getString(StaticVariables.SERVER_STATUS_CODE);
					// "001" marks success. jsonObject is kept so onPostExecute can pass it to
					// setValueSharedPreference. Any other code shows the server's own message.
					if (status_code.equals("001")) {
						status_flag = 2;
					} else {
						message = jsonObject
								.getString(StaticVariables.SERVER_MESSAGE);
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
			// The dialog is dismissed before any alert, so both are never up at once.
			pd.dismiss();
			if (status_flag == 1) {
				supportFunction
						.showAlert(
								getString(R.string.text_network_error),getString(R.string.text_alert));
			} else if (status_flag == 2) {
				setValueSharedPreference(jsonObject);

			} else if (status_flag == 3) {
				supportFunction.showAlert(
						getString(R.string.text_connection_error),getString(R.string.text_alert));

			} else if (status_flag == 4) {
				supportFunction.showAlert(
						getString(R.string.text_server_error),getString(R.string.text_alert));

			} else if (status_flag == 5) {
				supportFunction.showAlert(message, getString(R.string.text_alert));
			} else if (status_flag == 6) {
				supportFunction.showAlert(
						getString(R.string.text_no_data_received),getString(R.string.text_alert));
			}
		}
	}

	/**
	 * Rebuilds both lists from the "FeedbackCommunication" array. Each entry becomes a group, and
	 * its "FeedbackCommunicationList" supplies the children. An empty array shows the no-data
	 * text. A missing child key throws JSONException and stops the parse with the server-error
	 * alert, leaving the groups read so far in the lists.
	 */
	public void setValueSharedPreference(JSONObject jsonObject) {
		try {

			listParent = new ArrayList<ParentModel>();
			listChild=new ArrayList<ArrayList<ChildModel>>();
			JSONArray formobj = jsonObject.getJSONArray("FeedbackCommunication");

			// Example: a reply with three entries gives three groups. An entry whose
			// FeedbackCommunicationList is empty still becomes a group, with no children.
			if(formobj.length()>0){
				expGeneralQueryReply.setVisibility(View.VISIBLE);
				noData.setVisibility(View.GONE);
				for (int i = 0; i < formobj.length(); i++) {
					ListChildTemp = new ArrayList<ChildModel>();
					JSONObject formjsonobject = formobj.getJSONObject(i);
					ParentModel ParentTemp = new ParentModel();
					ParentTemp.CreatedDate = formjsonobject
							.optString("CreatedDate");
					ParentTemp.FeedbackCommunicationList = formjsonobject
							.getJSONArray("FeedbackCommunicationList");
					for (int j = 0; j < ParentTemp.FeedbackCommunicationList
							.length(); j++) {
						JSONObject childObject = ParentTemp.FeedbackCommunicationList
								.getJSONObject(j);
						ChildModel ChildTemp = new ChildModel();

						ChildTemp.ContactQuery = childObject
								.getString("ContactQuery");
						ChildTemp.CreatedDate = childObject
								.getString("CreatedDate");
						ChildTemp.CustomerID = childObject
								.getString("CustomerID");
						ChildTemp.Receipt_Number = childObject
								.getString("Receipt_Number");
						ChildTemp.Response = childObject.getString("Response");
						ChildTemp.ResponseDateTime = childObject
								.getString("ResponseDateTime");
						ListChildTemp.add(ChildTemp);
					}
					// The child list is added at the same index as its group, so listChild.get(i)
					// belongs to listParent.get(i). A group joins the lists only with its children.
					listParent.add(ParentTemp);
					listChild.add(ListChildTemp);
					// The adapter is rebuilt and set after each group, so the list shows every
					// group once the loop ends.
					adapter = new ExpandableListViewAdapter(mActivity, listParent, listChild);
					expGeneralQueryReply.setAdapter(adapter);

				}
			}else{
				expGeneralQueryReply.setVisibility(View.GONE);
				noData.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			supportFunction.showAlert(getString(R.string.text_server_error), getString(R.string.text_alert));
		}
	}

	/**
	 * Shows groups from listParent and their rows from the matching index of listChild. It keeps
	 * the lists it is given, so adding to them later would change what it reports.
	 */
	public class ExpandableListViewAdapter extends BaseExpandableListAdapter {
		Context context;
		ArrayList<ParentModel> listParent;
		ArrayList<ArrayList<ChildModel>> listChild;
		int count;
		private static final int CELL1 = 0;
		private static final int CELL2 = 1;

		public ExpandableListViewAdapter(Context context,
										 ArrayList<ParentModel> listParent,
										 ArrayList<ArrayList<ChildModel>> listChild) {
			this.context = context;
			this.listParent = listParent;
			this.listChild = listChild;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public ChildModel getChild(int groupPosition, int childPosition) {
			return listChild.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// The child id is just the row's parity, used to alternate colours. Example: child 0
			// gets CELL1 (inactive_btn) and child 3 gets CELL2 (light_grey).
			if (childPosition % 2 == 0) {
				return CELL1;
			} else {
				return CELL2;
			}
		}

		@Override
		public View getChildView(final int groupPosition,
								 final int childPosition, boolean isLastChild, View convertView,
								 ViewGroup parent) {
			final ChildModel child = getChild(
					groupPosition, childPosition);
			// A new row is inflated only when there is no recycled view. Its ViewHolder is stored
			// as the tag, so a reused view skips the findViewById calls.
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(
						R.layout.frag_general_query_from_mj_child_cell, null);
				ViewHolder holder = new ViewHolder();
				holder.feedback_date = (TextView) convertView
						.findViewById(R.id.tv_feedback_date);
				holder.receipt_number = (TextView) convertView
						.findViewById(R.id.tv_receipt_number);
				holder.viewDetails = (TextView) convertView
						.findViewById(R.id.tv_view_details);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			int cellType = (int) getChildId(groupPosition, childPosition);
			switch (cellType) {
			case CELL1:
				convertView.setBackgroundResource(R.color.inactive_btn);
				break;
			case CELL2:
				convertView.setBackgroundResource(R.color.light_grey);
				break;
			}
			holder.feedback_date.setText(child.CreatedDate);
			holder.receipt_number.setText(child.Receipt_Number);
				// The listener is set again on every bind, so a recycled row opens the details of
				// the child it shows now, not the one it was first made for.
				holder.viewDetails.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDetailsDialog(child.CreatedDate,
								child.ContactQuery, child.Response);

					}
				});

			// The row gets a click listener that does nothing; only the view-details text opens
			// the dialog.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return listChild.get(groupPosition).size();
		}

		@Override
		public ParentModel getGroup(int groupPosition) {
			return listParent.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return listParent.size();
		}

		@Override
		public long getGroupId(int pos) {
			return pos;
		}

		@Override
		public View getGroupView(final int groupPosition,
								 final boolean isExpanded, View convertView, ViewGroup parent) {
			ParentModel ParentTemp = getGroup(groupPosition);
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(
						R.layout.frag_booking_status_parent_cell, null);
				ViewHolder holder = new ViewHolder();
				holder.request_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				holder.label_date = (TextView) convertView
						.findViewById(R.id.label_date);
				// The label is set only when the view is inflated, because the text is the same
				// for every group.
				holder.label_date.setText(mActivity.getString(R.string.text_feedback_date));
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.request_date.setText(ParentTemp.CreatedDate);

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Child ids are only the row type, which repeats within a group.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class ViewHolder {
			TextView request_date,receipt_number,feedback_date,viewDetails;

			TextView label_date;

		}
	}

	/**
	 * Shows the date, the customer's query and the reply in a title-less dialog with a transparent
	 * background. Any exception is caught and dropped, so on failure no dialog appears.
	 */
	private void showDetailsDialog(String request_dateStr,
								   String feedbackfromCustomerStr, String replyfromMjStr) {
		try {
			LayoutInflater li = LayoutInflater.from(mActivity);
			View promptsView = li.inflate(R.layout.dialog_general_query_mj_details, null);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
			final AlertDialog alertDialog = alertDialogBuilder.create();
			// Called before show, because window features must be requested before the dialog's
			// content is installed.
			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			alertDialog.setCancelable(true);
			TextView request_date = (TextView) promptsView.findViewById(R.id.tv_feedback_date);
			TextView feedback_from_customer = (TextView) promptsView.findViewById(R.id.tv_feedback_from_customer);
			TextView reply_from_mj = (TextView) promptsView.findViewById(R.id.tv_reply_from_mj);
			request_date.setText(request_dateStr);
			feedback_from_customer.setText(feedbackfromCustomerStr);
			reply_from_mj.setText(replyfromMjStr);
			alertDialog.setView(promptsView);
			alertDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Keeps the raw FeedbackCommunicationList array next to the group date; the parsed rows live
	 * in listChild.
	 */
	public class ParentModel {
		String CreatedDate;
		JSONArray FeedbackCommunicationList;
	}

	public class ChildModel {
		String ContactQuery;
		String CreatedDate;
		String CustomerID;
		String Receipt_Number;
		String Response;
		String ResponseDateTime;
		String RequestDate;
		String RefundAmount;

	}
	/**
	 * Returns true when endDate is the same day as startDate or later, both read as dd/MM/yyyy.
	 * Example: equal strings give true. Any parse failure, including an empty string, gives false.
	 */
	public static boolean isDateAfter(String startDate, String endDate) {
		try {
			String myFormatString = "dd/MM/yyyy";
			SimpleDateFormat df = new SimpleDateFormat(myFormatString);
			Date d2 = df.parse(endDate);
			Date d1 = df.parse(startDate);
			return d2.after(d1)||d2.equals(d1);
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * Fails fast with a ClassCastException when the activity does not implement
	 * OnHeaderUpdateListener, before contentViewDeclaration can use the listener.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mHeaderListner = (OnHeaderUpdateListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement HeaderInterface");
		}
	}

	/**
	 * Puts the form back to its starting state: both dates are cleared in their display and
	 * request forms, and the list and the no-data text are hidden.
	 */
	@Override
	public void onRefresh() {
		SupportFunction.hideKeyboardeditText(mActivity, referenceNumber);
		fromDate.setText("");
		toDate.setText("");
		referenceNumber.setText("");
		selectedToDate = "";
		selectedFromDate = "";
		expGeneralQueryReply.setVisibility(View.GONE);
		noData.setVisibility(View.GONE);
	}

	/**
	 * Replaces this fragment with the institutional dashboard when the stored CATEGORY_ID is "1",
	 * and with the regular dashboard otherwise. Only the second path hides the keyboard first.
	 */
	@Override
	public void doBack() {
		if (sharedpreference.getValue_string(StaticVariables.CATEGORY_ID)
				.equals("1")) {
			getFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.animator.slide_in_left,
							R.animator.slide_out_right, 0, 0)
					.replace(R.id.ll_container_main,
							new InstitutionalDashBoardFragment(),
							StaticVariables.InstitutionalDashBoardFragment)
					.commit();
		} else{
			SupportFunction.hideKeyboardeditText(mActivity, referenceNumber);
			getFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.animator.slide_in_left,
							R.animator.slide_out_right, 0, 0)
					.replace(R.id.ll_container_main, new DashboardFragment(), StaticVariables.DashboardFragment).commit();

		}
	}

}
