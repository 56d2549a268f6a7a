/*
 * Shows refund replies from the server for the signed-in customer, filtered by a date range, a
 * reference number or both. Tapping a date field opens a picker that fills a displayed dd/MM/yyyy
 * text and also holds a yyyy-MM-dd value for the request. Submit checks the inputs and builds a
 * JSON body that includes the customer code read from shared preferences. An AsyncTask posts that
 * body, turns the outcome into a status flag, and on the UI thread either shows an alert or passes
 * the result object to setValueSharedPreference. That method fills the parent and child lists,
 * grouped by request date, that back the expandable list. The host must implement the header
 * listener and be a MainActivity, because the fragment registers itself there for back and refresh
 * callbacks.
 */
package com.elvatix.mjunction.elvatix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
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

/**
 * Lifecycle order matters: onAttach stores the header listener before onCreateView runs
 * contentViewDeclaration, which calls it. The fields below are filled there and then used by the
 * click handlers, the task and the adapter.
 */
public class RefundReplyFromMjFragment extends Fragment implements View.OnClickListener, OnBackPressedListener,FragmentRefreshListener{
	View view;
	Activity mActivity;
	OnHeaderUpdateListener mHeaderListner;
	Calendar calendar;
    SupportFunction supportFunction;
    SharedPreferenceClass sharedpreference;
	/**
	 * Today's date, taken once at view setup; both pickers always open on it rather than on an
	 * earlier choice.
	 */
	int year,month,day;
	TextView toDate,fromDate,noData;
	EditText referenceNumber;
	ExpandableListViewAdapter adapter;
	// Arraylist for Binding Parent and Child
	private ArrayList<ParentModel> listParent = null;
	/**
	 * Children of the group being built, replaced for each group so every group keeps its own
	 * list.
	 */
	private ArrayList<ChildModel> ListChildTemp = null;
	/**
	 * Index i holds the children of listParent's group i, and the adapter relies on the two lists
	 * staying aligned.
	 */
	private ArrayList<ArrayList<ChildModel>> listChild = null;
	ExpandableListView expRefundReply;
	/**
	 * selectedFromDate and selectedToDate hold the server form yyyy-MM-dd and stay empty until a
	 * picker sets them or onRefresh clears them.
	 */
	String referenceNumberStr="",selectedToDate="",selectedFromDate="";
	/**
	 * Index of the open group, or -1 when no group has been opened yet.
	 */
	private int lastExpandedPosition = -1;

	// Required blank constructor
	public RefundReplyFromMjFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_refund_reply_from_mj, container, false);
		contentViewDeclaration(view);
		return view;
	}

	/**
	 * Set up the content views
	 */
	public void contentViewDeclaration(View v) {
		// The casts to MainActivity below throw if the fragment is hosted by another activity;
		// mHeaderListner was set earlier in onAttach.
		mActivity=getActivity();
        supportFunction=new SupportFunction(mActivity);
        sharedpreference=new SharedPreferenceClass(mActivity);
		((MainActivity) mActivity).setOnBackPressedListener(this);
        mHeaderListner.doUpdateHeader(getString(R.string.text_refund_reply_from_mj), true, true, true, true);
		((MainActivity) mActivity).setFragmentRefreshListener(this);
        expRefundReply= (ExpandableListView) v.findViewById(R.id.ex_refund_request_reply);
        // The group indicator is placed between 50dp and 10dp left of the screen's right edge,
        // both converted to pixels and subtracted from the display width.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // API levels below 18 have no setIndicatorBoundsRelative, so the absolute call is used
        // there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            expRefundReply.setIndicatorBounds(width - SupportFunction.GetPixelFromDips(mActivity, 50), width - SupportFunction.GetPixelFromDips(mActivity, 10));
        } else {
            expRefundReply.setIndicatorBoundsRelative(width - SupportFunction.GetPixelFromDips(mActivity, 50), width - SupportFunction.GetPixelFromDips(mActivity, 10));
        }
        // keep only one group expanded at a time
        expRefundReply.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {
                // For example, with group 0 open, expanding group 2 collapses 0 and records 2;
                // reopening the recorded group skips the collapse.
                if (lastExpandedPosition != -1 && i != lastExpandedPosition) {
                    expRefundReply.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = i;
            }
        });
        noData= (TextView) v.findViewById(R.id.tv_no_data);
        toDate=(TextView)v.findViewById(R.id.tv_to_date);
        toDate.setOnClickListener(this);
        fromDate=(TextView)v.findViewById(R.id.tv_from_date);
        fromDate.setOnClickListener(this);
        referenceNumber= (EditText) v.findViewById(R.id.et_ref_no);
        TextView submit= (TextView) v.findViewById(R.id.tv_submit);
        submit.setOnClickListener(this);
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
	}

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_to_date:
                // Hiding the list while a date changes keeps old results from showing under a new
                // range.
                expRefundReply.setVisibility(View.GONE);
                // The picker opens on the date captured at setup and writes its result through
                // datePickerToDate.
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), datePickerToDate, year, month, day);
                calendar.set(year, month, day);
                // added to restrict user from selecting future date
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.show();
                break;
            case R.id.tv_from_date:
                expRefundReply.setVisibility(View.GONE);
                DatePickerDialog dialog1 = new DatePickerDialog(getActivity(), datePickerFromDate, year, month, day);
                calendar.set(year, month, day);
                //added to restrict user from selecting future date
                dialog1.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog1.show();
                break;
            case R.id.tv_submit:
                // Both result views are hidden first; the task's result decides which one
                // reappears.
                expRefundReply.setVisibility(View.GONE);
                noData.setVisibility(View.GONE);
                // If a to date is set, a from date is required and must not be after it. If only a
                // from date is set, the to-date alert shows. If neither is set, a reference number
                // alone is enough. A typed reference number is sent along in every case.
                if (SupportFunction.isTextViewHasvalue(toDate)) {
                    if (!SupportFunction.isTextViewHasvalue(fromDate)) {
                        supportFunction.showAlert(getString(R.string.select_from_date), getString(R.string.text_alert));
                    } else {
                        // isDateAfter compares the displayed dd/MM/yyyy texts, not the yyyy-MM-dd
                        // values sent to the server.
                        if (isDateAfter(fromDate.getText().toString().trim(), toDate.getText().toString().trim())) {
                            callServiceRefundReplyFromMj();
                        } else {
                            supportFunction.showAlert(getString(R.string.select_to_from_date), getString(R.string.text_alert));
                        }
                    }
                } else if (SupportFunction.isTextViewHasvalue(fromDate)) {
                    if(!SupportFunction.isTextViewHasvalue(toDate)) {
                        supportFunction.showAlert(getString(R.string.select_to_date), getString(R.string.text_alert));
                    }else{
                        if (isDateAfter(fromDate.getText().toString().trim(), toDate.getText().toString().trim())) {
                            callServiceRefundReplyFromMj();
                        } else {
                            supportFunction.showAlert(getString(R.string.select_to_from_date), getString(R.string.text_alert));
                        }
                    }
                } else if (!SupportFunction.isEditTextHasvalue(referenceNumber)){
                    supportFunction.showAlert(getString(R.string.select_field), getString(R.string.text_alert));
                }else{
                    callServiceRefundReplyFromMj();
                }
                break;
        }
    }
    // method to call service
    private void callServiceRefundReplyFromMj() {
        // put reference number in string
        if(SupportFunction.isEditTextHasvalue(referenceNumber)){
            referenceNumberStr=referenceNumber.getText().toString().trim();
        }else{
            referenceNumberStr="";
        }
        /* put key, value pair in JSON for sending to server */
        JSONObject jsonObjectSend = null;
        try {
            jsonObjectSend = new JSONObject();
            // When only a reference number was given, the dates go out as empty strings.
            jsonObjectSend.put("CustomerSAPCode", sharedpreference.getValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE));
            jsonObjectSend.put("RefundRequestID", referenceNumberStr);
            jsonObjectSend.put("FromDate", selectedFromDate);
            jsonObjectSend.put("ToDate", selectedToDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // run the request in background
        RefundReplyFromMjAsync refundReplyFromMjAsync = new RefundReplyFromMjAsync(jsonObjectSend);
        refundReplyFromMjAsync.execute();
        // method to hide reference number soft keyboard
        SupportFunction.hideKeyboardeditText(mActivity,referenceNumber);
    }

    // async class start
	private class RefundReplyFromMjAsync extends  AsyncTask<String, Void, Void> {
        /**
         * pd is created on the UI thread in onPreExecute and closed in onPostExecute.
         */
        ProgressDialog pd;
        JSONObject jsonObject,data;
		/**
		 * status_flag codes: 1 no active network, 2 success, 3 network present but not connected,
		 * 4 unparsable JSON, 5 server sent a message, 6 missing data. The default 0 matches no
		 * branch in onPostExecute.
		 */
		int status_flag,status;
		/**
		 * reply is the raw server text; message holds the server's text shown for flag 5.
		 */
		String reply,message;

        public RefundReplyFromMjAsync(JSONObject data) {
            this.data = data;
        }

        @Override
        public void onPreExecute() {
            pd = new ProgressDialog(mActivity);
            pd.setCanceledOnTouchOutside(false);//added to disable dialog dismiss on outside touch of the dialog
            pd.setMessage(getString(R.string.text_wait_dialog));
            pd.show();
        }
		@Override
		protected Void doInBackground(String... arg0) // doing asynchronous
		{
			// checking network is available for not
			ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo gives null when no network is active. The NullPointerException
			// below then sets status 1 and the request is skipped. If the info exists but is not
			// connecting, status 3 shows the connection error.
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			boolean isConnected = false;
			try {
				isConnected = networkInfo.isConnectedOrConnecting();
				if (!isConnected) {
					status_flag = 3;
				}
			} catch (NullPointerException e) {
				status_flag = 1;
			}
			if (isConnected) {
				try {
					HashMap<String, String> valueMap = new HashMap<String, String>();
					// The JSON text goes in under the key parameter and the URL under LINK, in the
					// two maps that PostData.post takes.
					valueMap.put("parameter", data.toString());
					HashMap<String, String> urlMap = new HashMap<String, String>();
					urlMap.put("LINK", ServerLinks.BASE_URL + ServerLinks.MJ_REFUND_REQUEST_RESPONSE);
					PostData input = new PostData();
					reply = input.post(valueMap, urlMap); // getting reply from server
                    System.out.println("*** Refund request Async reply is" + reply);
					jsonObject = new JSONObject(reply);
					// jsonObject is replaced by the inner result object, which onPostExecute later
					// passes on to build the list.
					jsonObject = jsonObject.getJSONObject(StaticVariables.JSON_ELVATIXResponseRequestResult);
					// checking server status code is 001 for not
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
			if (!isAdded()) {
				// The screen was left or rebuilt while the request ran: the reply is dropped. The dialog
				// is closed while its activity lives; one whose activity was destroyed is gone with it.
				if (!mActivity.isDestroyed()) {
					pd.dismiss();
				}
				return;
			}
            // The fragment is attached from here on, so getString and the views are usable.
            pd.dismiss();
			// show the result or an alert according to the status flag
			if (status_flag == 1) {
				supportFunction.showAlert(getString(R.string.text_network_error),getString(R.string.text_alert));
			} else if (status_flag == 2) {
                // Only flag 2 builds the list; every other flag leaves the list and the no-data
                // text hidden, as submit left them.
                setValueSharedPreference(jsonObject);
			} else if (status_flag == 3) {
				supportFunction.showAlert(getString(R.string.text_connection_error),getString(R.string.text_alert));
			} else if (status_flag == 4) {
				supportFunction.showAlert(getString(R.string.text_server_error),getString(R.string.text_alert));
			}else if (status_flag == 5) {
                supportFunction.showAlert(message, getString(R.string.text_alert));
			}else if(status_flag == 6) {
                supportFunction.showAlert(getString(R.string.text_no_data_received), getString(R.string.text_alert));
            }
		}
	}

    // method to set value in expandable list view
	public void setValueSharedPreference(JSONObject jsonObject) {
		try {
            // adding parent to list
            listParent = new ArrayList<ParentModel>();
            // Fresh lists for each response, so groups from an earlier submit never mix in.
            listChild = new ArrayList<ArrayList<ChildModel>>();
            // getJSONArray throws when RefundRequest_List is absent. That exception shows the
            // server-error alert, and since submit already hid both the list and the no-data text,
            // the screen stays empty.
            JSONArray jsonArray=jsonObject.getJSONArray("RefundRequest_List");
            // An empty array shows the no-data text instead of the list.
            if(jsonArray.length()>0) {
                expRefundReply.setVisibility(View.VISIBLE);
                noData.setVisibility(View.GONE);
                for (int i = 0; i < jsonArray.length(); i++) {
                    ListChildTemp = new ArrayList<ChildModel>();
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    ParentModel parent = new ParentModel();
                    // optString gives an empty text for a missing RequestDate, but getJSONArray
                    // and each child getString throw, ending in the server-error alert. Groups
                    // already set on the list before the failing one stay shown.
                    parent.RequestDate = jsonObject1.optString("RequestDate");
                    parent.RefundRequestSortList = jsonObject1.getJSONArray("RefundRequestSortList");
                    for (int j = 0; j < parent.RefundRequestSortList.length(); j++) {
                        JSONObject jsonObject2 = parent.RefundRequestSortList.getJSONObject(j);
                        ChildModel child = new ChildModel();
                        child.CustomerName = jsonObject2.getString("CustomerName");
                        child.DoNumber = jsonObject2.getString("DoNumber");
                        child.ReconciledFormDate = jsonObject2.getString("ReconciledFormDate");
                        child.ReconciledToDate = jsonObject2.getString("ReconciledToDate");
                        child.RefundAmount = jsonObject2.getString("RefundAmount");
                        child.RefundRequestID = jsonObject2.getString("RefundRequestID");
                        child.RefundResponse = jsonObject2.getString("RefundResponse");
                        child.RefundResponseDate = jsonObject2.getString("RefundResponseDate");
                        child.RequestDate = jsonObject2.getString("RequestDate");
                        ListChildTemp.add(child);
                    }
                    // A group joins the lists only with its children, so both keep the same size.
                    listParent.add(parent);
                    listChild.add(ListChildTemp);
                    // A new adapter is set on each pass over the same growing lists, so after the
                    // last pass it covers every group.
                    adapter = new ExpandableListViewAdapter(mActivity, listParent, listChild);
                    expRefundReply.setAdapter(adapter);
                }
            }else{
                expRefundReply.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
            }
		} catch (JSONException e) {
		e.printStackTrace();
		supportFunction.showAlert(getString(R.string.text_server_error), getString(R.string.text_alert));
		}
	}

    /**
     * Group row data: the date shown in the header and the raw child array it was read from.
     */
    public class ParentModel {
        String RequestDate;
        JSONArray RefundRequestSortList;
    }
    /**
     * One refund entry. Only RequestDate, RefundAmount, RefundRequestID and RefundResponse are
     * shown; the other fields are kept as read.
     */
    public class ChildModel {
        String CustomerName;
        String DoNumber;
        String ReconciledFormDate;
        String ReconciledToDate;
        String RefundAmount;
        String RefundRequestID;
        String RefundResponse;
        String RefundResponseDate;
        String RequestDate;
    }

	/**
	 * Reads the two aligned lists by index: groupPosition picks a parent and its child list, and
	 * childPosition picks the child within it.
	 */
	public class ExpandableListViewAdapter extends BaseExpandableListAdapter {

		Context context;
		ArrayList<ParentModel> listParent;
		ArrayList<ArrayList<ChildModel>> listChild;
		int count;

		/**
		 * Row type ids; getChildId returns them and getChildView picks the row background from
		 * them.
		 */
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
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}
		@Override
		public boolean hasStableIds() {
			// Child ids are only the row type, which repeats within a group.
			return false;
		}

		@Override
		public ChildModel getChild(int groupPosition, int childPosition) {
			return listChild.get(groupPosition).get(childPosition);
		}

		// alternating id used to pick the row background
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Even positions give CELL1 and odd ones give CELL2, so children 0, 1 and 2 get
			// inactive_btn, light_grey and inactive_btn.
			return childPosition % 2 == 0 ? CELL1 : CELL2;
		}

        // adding data to child list details
        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                        boolean isLastChild, View convertView, ViewGroup parent) {
            final ChildModel child = getChild(groupPosition, childPosition);

            ViewHolder holder = null;
            // Only a fresh row is inflated and has its views cached in a holder; a recycled row
            // reuses the holder from its tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
                        R.layout.frag_refund_request_from_mj_child_cell, null);
                holder = new ViewHolder();
                holder.refund_request_date = (TextView) convertView.findViewById(R.id.tv_refund_request_date);
                holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
                holder.refund_request_id = (TextView) convertView.findViewById(R.id.tv_refund_request_id);
                holder.viewDetails = (TextView) convertView.findViewById(R.id.tv_view_details);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            int childId = (int) getChildId(groupPosition, childPosition);

            switch(childId){
                case CELL1:
                    // The background is set on every bind, because a recycled row may still carry
                    // the other color.
                    convertView.setBackgroundResource(R.color.inactive_btn);
                    break;
                case CELL2:
                    convertView.setBackgroundResource(R.color.light_grey);
                    break;
            }
            // Set values with views

            holder.refund_request_date.setText(child.RequestDate);
            holder.amount.setText(child.RefundAmount);
            holder.refund_request_id.setText(child.RefundRequestID);
            // click listener for view details
            holder.viewDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   showDetailsDialog(child.RequestDate,child.RefundAmount,child.RefundResponse);
                }
            });
            // Tapping the row body runs an empty handler; only the details text opens the dialog.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                }
            });

            return convertView;
        }
        // class for holder
        class ViewHolder {
            /**
             * One holder class serves both row kinds: group rows fill label_date and request_date,
             * and child rows fill the other four.
             */
            TextView refund_request_date, amount, refund_request_id,viewDetails,label_date,request_date;
        }
		@Override
		public int getChildrenCount(int groupPosition) {
			// Assumes listChild has an entry for every group index, which setValueSharedPreference
			// keeps by adding parent and children together.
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
		public long getGroupId(int groupPosition) {
			// Group ids are simply their positions.
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) {

			final ParentModel parentModel = getGroup(groupPosition);

			ViewHolder holder = null;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.frag_booking_status_parent_cell, null);
				holder = new ViewHolder();
				holder.request_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.label_date = (TextView) convertView.findViewById(R.id.label_date);
                // The label is set only when the row is inflated, since a recycled group row keeps
                // it.
                holder.label_date.setText(mActivity.getString(R.string.text_refund_request_date));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Set values with views
            holder.request_date.setText(parentModel.RequestDate);

			return convertView;
		}
	}

    // method to check selected to date is on or after from date
    public static boolean isDateAfter(String startDate, String endDate) {
        // Returns true when endDate is on or after startDate, both parsed as dd/MM/yyyy. The same
        // text on both sides gives true; an end day one earlier in the same month gives false. Any
        // parse failure also gives false, so the range alert shows.
        try {
            String myFormatString = "dd/MM/yyyy";
            SimpleDateFormat df = new SimpleDateFormat(myFormatString);
            Date eD1 = df.parse(endDate);
            Date sD1 = df.parse(startDate);
            if(eD1.after(sD1)||eD1.equals(sD1)){
                return true;
            }else{
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }
	// Custom Listener to device back button
	@Override
	public void doBack() {
        // A CATEGORY_ID of "1" goes back to the institutional dashboard and any other value to the
        // main dashboard; only the second path hides the keyboard first.
        if(sharedpreference.getValue_string(StaticVariables.CATEGORY_ID).equals("1")){
            Fragment fragment = new InstitutionalDashBoardFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // The slide animations apply to this replace; the 0,0 pair leaves the pop animations
            // unset.
            fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0);
            fragmentTransaction.replace(R.id.ll_container_main, fragment, StaticVariables.InstitutionalDashBoardFragment).commit();
        }else{
            SupportFunction.hideKeyboardeditText(mActivity, referenceNumber);
            Fragment fragment = new DashboardFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0);
            fragmentTransaction.replace(R.id.ll_container_main, fragment, StaticVariables.DashboardFragment).commit();
        }
	}

	/**
	 * Declare and initialize activity which interface instance
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement OnHeaderUpdateListener fails here with a
		// ClassCastException naming the activity.
		try {
			mHeaderListner = (OnHeaderUpdateListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement HeaderInterface");
		}
	}

	/**
	 * Custom Listener for handle data refresh method
	 */
	@Override
	public void onRefresh() {
        // Returns the screen to its empty state: both displayed dates, their server values, the
        // reference number and both result views.
        SupportFunction.hideKeyboardeditText(mActivity,referenceNumber);
        fromDate.setText("");
        toDate.setText("");
        referenceNumber.setText("");
        selectedToDate="";
        selectedFromDate="";
        expRefundReply.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
	}


    // show details dialog
    private void showDetailsDialog(String requestDate,String amount,String mjresponse) {
        // Any exception while building or showing the dialog is caught, and then no dialog
        // appears.
        try{
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            View dialog_layout = inflater.inflate(R.layout.dialog_refund_mj_details, null);

            final AlertDialog alertD = new AlertDialog.Builder(mActivity).create();
            // The title feature is removed before show, and the transparent window background lets
            // the layout's own background show.
            alertD.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertD.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertD.setCancelable(true);

            TextView dialogHeader = (TextView) dialog_layout.findViewById(R.id.tv_refund_request_date);
            TextView amountDialog = (TextView) dialog_layout.findViewById(R.id.tv_amount);
            TextView mjResponse = (TextView) dialog_layout.findViewById(R.id.tv_response_from_mj);
            dialogHeader.setText(requestDate);
            amountDialog.setText(amount);
            mjResponse.setText(mjresponse);

            alertD.setView(dialog_layout);
            alertD.show();
        } catch (Exception e) {
        }

    }

    // date picker listener for from date
    final DatePickerDialog.OnDateSetListener datePickerFromDate = new DatePickerDialog.OnDateSetListener() {
        // The picker month is zero based, so 1 is added. Day and month are padded to two digits:
        // day 5 of picker month 0 gives "05" and "01", stored as year-01-05 for the server and
        // shown as 05/01/year.
        public void onDateSet(DatePicker view, int year, int monthPlus, int dayNew) {
            String dayString="", monthString="";
            if (dayNew < 10) {
                dayString = "0" + dayNew;
            } else {
                dayString = "" + dayNew;
            }
            int monthNew = monthPlus + 1;
            if (monthNew < 10) {
                monthString = "0" + monthNew;
            } else {
                monthString = "" + monthNew;
            }
            selectedFromDate=year+"-"+monthString+"-"+dayString;
            fromDate.setText(dayString+"/"+monthString+"/"+year);
        }
    };
    // date picker listener for to date
    final DatePickerDialog.OnDateSetListener datePickerToDate = new DatePickerDialog.OnDateSetListener() {
        // Same conversion as datePickerFromDate, written to selectedToDate and the toDate text
        // instead.
        public void onDateSet(DatePicker view, int year, int monthPlus, int dayNew) {
            String dayString="", monthString="";
            if (dayNew < 10) {
                dayString = "0" + dayNew;
            } else {
                dayString = "" + dayNew;
            }
            int monthNew = monthPlus + 1;
            if (monthNew < 10) {
                monthString = "0" + monthNew;
            } else {
                monthString = "" + monthNew;
            }
            selectedToDate=year+"-"+monthString+"-"+dayString;
            toDate.setText(dayString+"/"+monthString+"/"+year);
        }
    };
}
