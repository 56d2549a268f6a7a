/*
 * Lists the bookings for the product, location and source saved in shared preferences, and lets
 * the user ask for one of them to be extended. On view creation a request built from those
 * preferences runs in ExtendBookingListAsync. Its result goes to setValueSharedPreference, which
 * turns it into ExtendBookingData rows shown through ExtendBookingAdapter. Tapping a row's icon
 * when its Flag is "0" opens a confirm dialog. Confirming posts through ExtendBookingAsync, and a
 * "001" reply reloads the whole list. Both tasks reduce their outcome to an integer status_flag in
 * the background, then dismiss their progress dialog and act on it on the main thread.
 */
package com.elvatix.mjunction.elvatix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * The host must implement OnHeaderUpdateListener and must also be a MainActivity, because
 * contentViewDeclaration casts it to register the back and refresh callbacks.
 */
public class ExtendBookingFragment extends Fragment implements OnClickListener, OnBackPressedListener, FragmentRefreshListener
{
	Activity mActivity;

	LinearLayout ll_extend_booking;

	TextView no_data;

	ListView extend_booking;

	OnHeaderUpdateListener mHeaderListner;

	SupportFunction supportFunction;

	SharedPreferenceClass sharedpreference;

	/**
	 * Rows from the last list reply that was read. It is replaced, not appended to, on each load
	 * with entries, and it is the same list the adapter holds, so a Flag changed here shows on the
	 * next redraw.
	 */
	ArrayList<ExtendBookingData> al_extend_booking;

	ArrayList al;

	// Base Adapter
	ExtendBookingAdapter adapter;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		final View view = inflater.inflate(R.layout.frag_extend_booking, container, false);
		// Must be set before contentViewDeclaration, which builds the helpers and does the
		// MainActivity casts with it.
		mActivity = getActivity();
		contentViewDeclaration(view);
		// Runs after the views are found, because the list task's result handler writes to them.
		callExtendBookingAsyncTask();
		return view;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Host activity must provide header updates
		try
		{
			// onAttach runs before onCreateView, so the listener is ready when
			// contentViewDeclaration updates the header.
			mHeaderListner = (OnHeaderUpdateListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement HeaderInterface");
		}
	}

	public void contentViewDeclaration(View view)
	{
		// Both helpers are built here from the activity and are used later by the tasks and the
		// adapter's click handler.
		supportFunction = new SupportFunction(mActivity);
		sharedpreference = new SharedPreferenceClass(mActivity);

		// Setting call back of fragment interface-

		((MainActivity) mActivity).setOnBackPressedListener(this);
		((MainActivity) mActivity).setFragmentRefreshListener(this);

		// update header
		mHeaderListner.doUpdateHeader(getString(R.string.text_extend_bookings_header) + " (" + sharedpreference.getValue_string(StaticVariables.SELECTED_PRODUCT_NAME) + ")", true, true, true, true);

		// The container, list and no-data text are toggled together: either the list is shown or
		// the no-data text is, never both.
		ll_extend_booking = (LinearLayout) view.findViewById(R.id.ll_extend_booking);
		extend_booking = (ListView) view.findViewById(R.id.lv_extend_booking);
		no_data = (TextView) view.findViewById(R.id.tv_no_data);

	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{

		default:
			break;
		}
	}

	public void callExtendBookingAsyncTask()
	{
		// The four values are read from preferences at call time, so a refresh after the selection
		// changed asks for the new selection.
		JSONObject jsonObject = null;

		try
		{
			jsonObject = new JSONObject();
			jsonObject.put("SAPCode", sharedpreference.getValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE));
			jsonObject.put("ProductID", sharedpreference.getValue_string(StaticVariables.SELECTED_PRODUCT_ID));
			jsonObject.put("LocationID", sharedpreference.getValue_string(StaticVariables.SELECTED_LOCATION_ID));
			jsonObject.put("SourceID", sharedpreference.getValue_string(StaticVariables.SELECTED_SOURCE_ID));

		}
		catch (JSONException e)
		{
			// The error is only logged, and the task still runs with whatever keys were added
			// before it.
			e.printStackTrace();
		}
		new ExtendBookingListAsync(jsonObject).execute();
	}

	// method to parse the extend booking list
	public void setValueSharedPreference(final JSONObject jObject)
	{

		try
		{
			// "StatusList" is read from the result object that the list task took out of the
			// reply. A missing key, or a missing field in any entry, throws JSONException, which
			// is only logged, and the view is not shown with this reply.
			JSONArray jsonArray = jObject.getJSONArray("StatusList");
			if (jsonArray.length() > 0)
			{
				// A fresh list on each load, so reloading after an extension never stacks new rows
				// on old ones.
				al_extend_booking = new ArrayList<ExtendBookingData>();

				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject jObject1 = jsonArray.getJSONObject(i);

					ExtendBookingData data = new ExtendBookingData();

					// Every field is kept as the server's string. Flag "0" marks a row that can
					// still be extended, as the adapter reads it.
					data.BookingDate = jObject1.getString("BookingDate");
					data.BookingStatus = jObject1.getString("BookingStatus");
					data.DONumber = jObject1.getString("DONumber");
					data.Flag = jObject1.getString("Flag");
					data.Quantity = jObject1.getString("Quantity");
					data.Reason = jObject1.getString("Reason");
					data.ReceiptNo = jObject1.getString("ReceiptNo");
					data.TruckNo = jObject1.getString("TruckNo");

					al_extend_booking.add(data);
				}
				implementListView(al_extend_booking);
			}
			else
			{
				// An empty "StatusList" shows the no-data text and hides the list and its
				// container.
				no_data.setVisibility(View.VISIBLE);
				ll_extend_booking.setVisibility(View.GONE);
				extend_booking.setVisibility(View.GONE);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	// method to implement custom listview of Extend Booking screen-

	private void implementListView(ArrayList<ExtendBookingData> al_extend_booking)
	{
		if (al_extend_booking.size() < 0)
		{
			no_data.setVisibility(View.VISIBLE);
			ll_extend_booking.setVisibility(View.GONE);
			extend_booking.setVisibility(View.GONE);
		}
		else
		{
			// Undoes the hiding done by an earlier empty reply, since the same views serve every
			// reload.
			no_data.setVisibility(View.GONE);
			ll_extend_booking.setVisibility(View.VISIBLE);
			extend_booking.setVisibility(View.VISIBLE);

			try
			{
				// BASE ADAPTER
				adapter = new ExtendBookingAdapter(mActivity, al_extend_booking);
				// A new adapter is set on each load, so the rows and their flags come from the
				// list just parsed.
				extend_booking.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}

	}

	/**
	 * Holder for one booking row. All fields are strings from the reply, and Flag is the only one
	 * changed after parsing (by performExtend).
	 */
	public class ExtendBookingData
	{
		String BookingDate;

		String BookingStatus;

		String DONumber;

		String Flag;

		String Quantity;

		String Reason;

		String ReceiptNo;

		String TruckNo;
	}

	// ---------------------------------
	// BASE ADAPTER
	// ---------------------------------

	public class ExtendBookingAdapter extends ArrayAdapter
	{

		Context context;

		ArrayList<ExtendBookingData> my_al;

		/**
		 * The two view types give even and odd rows different backgrounds.
		 */
		private static final int CELL1 = 0;

		private static final int CELL2 = 1;

		public ExtendBookingAdapter(Context context, ArrayList<ExtendBookingData> al)
		{
			// The base class gets resource 0 because getView is overridden and inflates every row
			// itself.
			super(context, 0, al);
			this.context = context;
			my_al = al;
		}

		@Override
		public int getItemViewType(int position)
		{
			// Parity picks the type, e.g. positions 0, 2, 4 give CELL1 and 1, 3 give CELL2.
			if (position % 2 == 0)
			{
				return CELL1;
			}
			else
			{
				return CELL2;
			}
		}

		@Override
		public int getViewTypeCount()
		{
			// Must equal the number of distinct values getItemViewType returns, so ListView keeps
			// a separate pool of recycled views for each type.
			return 2;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{

			// A recycled row is reused as is. Only a missing one is inflated, with no parent.
			if (convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.frag_cancel_booking_cell, null);
			}

			TextView tv_booking_date = (TextView) convertView.findViewById(R.id.tv_booking_date);
			TextView tv_receipt_acknowledge_no = (TextView) convertView.findViewById(R.id.tv_receipt_ack);
			TextView tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			TextView tv_truck_no = (TextView) convertView.findViewById(R.id.tv_truck_no);

			ImageView cancel = (ImageView) convertView.findViewById(R.id.iv_cancel);

			// Both branches set the icon, so a recycled row never keeps the icon of the row it
			// showed before.
			if (al_extend_booking.get(position).Flag.equals("0"))
			{
				cancel.setImageResource(R.drawable.ic_extend);
			}
			else
			{
				cancel.setImageResource(R.drawable.ic_extend_disable);
			}

			tv_booking_date.setText(my_al.get(position).BookingDate);
			tv_receipt_acknowledge_no.setText(my_al.get(position).ReceiptNo);
			tv_status.setText(my_al.get(position).BookingStatus);
			tv_truck_no.setText(my_al.get(position).TruckNo);

			// A new listener is bound on every call and captures this position, so a recycled view
			// acts on the row it now shows.
			cancel.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The flag is read again at tap time, so a row changed to "1" after binding
					// gets the no-extension alert.
					if (al_extend_booking.get(position).Flag.equals("0"))
					{
						extendBookingPerformMethod(my_al.get(position).DONumber, my_al.get(position).ReceiptNo, position);
					}
					else
					{
						supportFunction.showAlert(getString(R.string.text_no_extension), getString(R.string.text_alert));
					}
				}

			});

			LinearLayout ll_cell = (LinearLayout) convertView.findViewById(R.id.ll_cell);

			// Every bind sets the background from the position's type, so recycled rows don't keep
			// another row's colour.
			int rowType = getItemViewType(position);

			switch (rowType)
			{
				case CELL1: // when item is even
					ll_cell.setBackgroundResource(R.color.inactive_btn);
					break;
				case CELL2: // When item is odd
					ll_cell.setBackgroundResource(R.color.light_grey);
					break;
			}

			convertView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
				}
			});

			return convertView;
		}

	}

	// method to show Extend Booking alert
	public void extendBookingPerformMethod(final String DonNumber, final String ReceiptNumber, final int position)
	{
		// Builds a custom two-button confirm dialog for one booking. The DO number and receipt
		// number identify the booking in the extend request.
		View view = LayoutInflater.from(mActivity).inflate(R.layout.alert_dialog_two_button, null);
		// create() rather than show() lets the window be set up first. The title feature has to be
		// requested before the dialog is shown.
		final AlertDialog builder = new AlertDialog.Builder(mActivity).create();
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Only the inflated layout's own background is drawn.
		builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView message_content = (TextView) view.findViewById(R.id.tv_msg);
		TextView alert_header = (TextView) view.findViewById(R.id.tv_title);
		// The title and message come from string resources, and only these two texts and the two
		// buttons are set on the inflated layout.
		alert_header.setText(getString(R.string.text_alert));

		TextView yes = (TextView) view.findViewById(R.id.tv_yes);
		TextView no = (TextView) view.findViewById(R.id.tv_no);

		message_content.setText(getString(R.string.text_extend_booking));

		yes.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				try
				{
					// The dialog is closed before the request is built. The request carries the
					// customer SAP code from preferences with this row's DO number and receipt
					// number.
					builder.dismiss();
					final JSONObject jsonObject = new JSONObject();
					jsonObject.put("SAPCode", sharedpreference.getValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE));
					jsonObject.put("DONumber", DonNumber);
					jsonObject.put("ReceiptNumber", ReceiptNumber);

					new ExtendBookingAsync(mActivity, jsonObject, position).execute();

				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

		});

		no.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Only closes the dialog: no request is made and the row stays as it was.
				builder.dismiss();
			}

		});

		// The layout is attached to the created dialog just before it is shown, with the
		// transparent window background set above.
		builder.setView(view);
		builder.show();
	}

	/**
	 * Marks a row as no longer extendable by setting its Flag to "1", then redraws, so its icon
	 * turns to the disabled one. Only an empty list is guarded against; an out-of-range position
	 * throws, and the exception is caught and logged.
	 */
	public void performExtend(final int position)
	{
		try
		{
			if (al_extend_booking.size() > 0)
			{

				al_extend_booking.get(position).Flag = "1";
				adapter.notifyDataSetChanged();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	// Async task class for extending a booking-
	public class ExtendBookingAsync extends AsyncTask<String, Void, Void>
	{
		String reply;

		/**
		 * Outcome codes: 1 no active network, 2 success, 3 network present but not connected, 4
		 * reply not parsed as JSON or a key missing, 5 server code other than "001", 6
		 * NullPointerException during the call or parsing.
		 */
		int status_flag;

		String message;

		int position;

		/**
		 * Used only to reach the connectivity service in the background.
		 */
		Context context;

		JSONObject data;

		JSONObject jsonObject;

		int status;

		ProgressDialog pd;

		public ExtendBookingAsync(Context context, JSONObject data, int position)
		{
			this.context = context;
			this.data = data;
			this.position = position;
		}

		@Override
		public void onPreExecute()
		{
			// Shown on the main thread before the background work starts; touches outside it don't
			// close it.
			pd = new ProgressDialog(mActivity);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("Please wait....");
			pd.show();
		}

		@Override
		protected Void doInBackground(String... params)
		{

			boolean status;
			// Check network status-
			ConnectivityManager connection_manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network_info = connection_manager.getActiveNetworkInfo();
			try
			{
				// getActiveNetworkInfo gives null when there is no active network, and the
				// NullPointerException that follows maps to flag 1.
				status = network_info.isConnectedOrConnecting();
				if (!status)
				{
					status_flag = 3;
				}
			}
			catch (NullPointerException e)
			{
				status = false;
				status_flag = 1;
			}
			// The request is sent only when a connection is present or being made; otherwise
			// status_flag already holds 1 or 3.
			if (status == true)
			{

				try
				{
					HashMap<String, String> httppost = new HashMap<String, String>();

					// The whole request JSON is sent as the single "parameter" value. The target
					// URL goes to PostData separately, under "LINK".
					httppost.put("parameter", data.toString());

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("LINK", ServerLinks.BASE_URL + ServerLinks.EXTEND_BOOKING);

					// make a service call
					PostData parser = new PostData();
					reply = parser.post(httppost, map);
					System.out.println("extend booking reply is" + reply);
					// parse the response
					JSONObject json = new JSONObject(reply);

					// The reply must wrap its result in this key; a missing key throws
					// JSONException and gives flag 4.
					jsonObject = json.getJSONObject(StaticVariables.JSON_ELVATIXBookingExtendResult);
					System.out.println("Msg is" + jsonObject.getString(StaticVariables.SERVER_MESSAGE));
					// "001" is the only success code. Any other code keeps the server's message
					// for the alert.
					if (jsonObject.getString(StaticVariables.SERVER_STATUS_CODE).equals("001"))
					{
						status_flag = 2;
					}
					else
					{
						message = jsonObject.getString(StaticVariables.SERVER_MESSAGE);
						status_flag = 5;
					}

				}
				catch (JSONException e)
				{
					status_flag = 4;
					e.printStackTrace();
				}
				catch (NullPointerException e)
				{
					status_flag = 6;
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result)
		{
			if (!isAdded())
			{
				// The screen was left or rebuilt while the request ran: the reply is dropped. The dialog
				// is closed while its activity lives; one whose activity was destroyed is gone with it.
				if (!mActivity.isDestroyed())
				{
					pd.dismiss();
				}
				return;
			}
			// The dialog is closed before any alert, so the two are never on screen together.
			pd.dismiss();

			if (status_flag == 1)
			{
				supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));
			}
			else if (status_flag == 2)
			{
				// reload the list after a successful extension
				callExtendBookingAsyncTask();
			}
			else if (status_flag == 3)
			{
				supportFunction.showAlert(getString(R.string.text_connection_error), getString(R.string.text_alert));
			}
			else if (status_flag == 4)
			{
				supportFunction.showAlert(getString(R.string.text_server_error), getString(R.string.text_alert));
			}
			else if (status_flag == 5)
			{
				// Flag 5 shows the server's own message rather than a fixed string.
				supportFunction.showAlert(message, getString(R.string.text_alert));
			}
			else if (status_flag == 6)
			{
				supportFunction.showAlert(getString(R.string.text_no_data_received), getString(R.string.text_alert));
			}
		}
	}

	@Override
	public void onRefresh()
	{
		// Fetches again with the current preference values and replaces the list shown.
		callExtendBookingAsyncTask();

	}

	@Override
	public void doBack()
	{
		Fragment fragment = new DashboardFragment();
		// Puts a new DashboardFragment in the main container, sliding in from the left, with no
		// pop animations.
		getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0).replace(R.id.ll_container_main, fragment, StaticVariables.DashboardFragment).commit();
	}

	// Async task class for fetching the extend booking information

	private class ExtendBookingListAsync extends AsyncTask<String, Void, Void>
	{
		String reply;

		JSONObject jsonObject;

		JSONObject data;

		/**
		 * Same outcome codes as ExtendBookingAsync, except that 2 here means the list reply can be
		 * parsed.
		 */
		int status_flag;

		String message;

		ProgressDialog pd;

		int status;

		public ExtendBookingListAsync(JSONObject data)
		{
			this.data = data;
		}

		@Override
		public void onPreExecute()
		{
			pd = new ProgressDialog(mActivity);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage(getString(R.string.text_wait_dialog));
			pd.show();
		}

		@Override
		protected Void doInBackground(String... params)
		{

			boolean status;
			// Check network status-
			ConnectivityManager connection_manager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network_info = connection_manager.getActiveNetworkInfo();
			try
			{
				status = network_info.isConnectedOrConnecting();
				if (!status)
				{
					status_flag = 3;
				}
			}
			catch (NullPointerException e)
			{
				status = false;
				status_flag = 1;
			}
			if (status == true)
			{

				try
				{
					HashMap<String, String> httppost = new HashMap<String, String>();

					httppost.put("parameter", data.toString());

					HashMap<String, String> map = new HashMap<String, String>();
					// Same request format as the extend call, sent to the list endpoint.
					map.put("LINK", ServerLinks.BASE_URL + ServerLinks.EXTEND_BOOKING_LIST);
					// make a service call
					PostData parser = new PostData();
					reply = parser.post(httppost, map);
					System.out.println("Booking Extend list Async reply is" + reply);
					// parse the response
					JSONObject json = new JSONObject(reply);

					// The inner result object is kept in jsonObject, and onPostExecute passes it
					// on for parsing.
					jsonObject = json.getJSONObject(StaticVariables.JSON_ELVATIXBookingExtendListResult);
					System.out.println("Msg is" + jsonObject.getString(StaticVariables.SERVER_MESSAGE));
					if (jsonObject.getString(StaticVariables.SERVER_STATUS_CODE).equals("001"))
					{
						status_flag = 2;
					}
					else
					{
						message = jsonObject.getString(StaticVariables.SERVER_MESSAGE);
						status_flag = 5;
					}

				}
				catch (JSONException e)
				{
					status_flag = 4;
					e.printStackTrace();
				}
				catch (NullPointerException e)
				{
					status_flag = 6;
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result)
		{
			if (!isAdded())
			{
				// The screen was left or rebuilt while the request ran: the reply is dropped. The dialog
				// is closed while its activity lives; one whose activity was destroyed is gone with it.
				if (!mActivity.isDestroyed())
				{
					pd.dismiss();
				}
				return;
			}
			pd.dismiss();

			if (status_flag == 1)
			{
				supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));
			}
			else if (status_flag == 2)
			{
				// The "StatusList" array is read from this inner object, not from the full reply.
				setValueSharedPreference(jsonObject);

			}
			else if (status_flag == 3)
			{
				supportFunction.showAlert(getString(R.string.text_connection_error), getString(R.string.text_alert));
			}
			else if (status_flag == 4)
			{
				supportFunction.showAlert(getString(R.string.text_server_error), getString(R.string.text_alert));
			}
			else if (status_flag == 5)
			{
				supportFunction.showAlert(message, getString(R.string.text_alert));
			}
			else if (status_flag == 6)
			{
				supportFunction.showAlert(getString(R.string.text_no_data_received), getString(R.string.text_alert));
			}
		}
	}
}
