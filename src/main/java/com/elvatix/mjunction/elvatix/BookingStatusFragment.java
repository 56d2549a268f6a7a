/*
 * Shows the logged-in customer's bookings for the selected product, grouped by booking date in an
 * expandable list, and lets the user act on single bookings. onCreateView builds the views and
 * then calls callServiceBookingStatus. That call posts the customer code, product, source and
 * location, read from shared preferences, on a background task, and setValueSharedPreference turns
 * the reply into parent and child models for ExpandableListViewAdapter. Tapping a row, or its
 * links, opens dialogs to read a rejection reason and send a query, enter a truck number, change
 * the booking PIN or resend an SMS. Each of these runs its own AsyncTask, and most of them reload
 * the list on success. Fields such as dialog, truck_no and the PIN edit texts connect each dialog
 * to the task it starts, so the dialog has to assign them before the task runs.
 */
package com.elvatix.mjunction.elvatix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
 * This class displays the booking status confirmation.
 */

public class BookingStatusFragment extends Fragment implements OnClickListener, OnBackPressedListener, FragmentRefreshListener {
    /**
     * Parallel lists: the group at index i of listParent owns the children at index i of
     * listChild. Both are created again on each load, so a refresh never appends to old data.
     */
    private ArrayList<ParentModel> listParent = null;
    /**
     * Collects the children of the group being parsed. It is added to listChild once that group's
     * details are read.
     */
    private ArrayList<ChildModel> ListChildTemp = null;
    private ArrayList<ArrayList<ChildModel>> listChild = null;
    /**
     * Exactly one of these two views is made visible after a load, depending on whether StatusList
     * had entries.
     */
    ExpandableListView booking_status;
    TextView no_data;

    /**
     * Rebuilt on every load. It holds direct references to listParent and listChild instead of
     * copies.
     */
    ExpandableListViewAdapter adapter;
    SharedPreferenceClass sharedpreference;
    SupportFunction supportFunction;
    View view;
    Activity mActivity;
    /**
     * Holds the full-screen query dialog from openCancelDialog so that ContactLinkAsync can close
     * it after a successful send.
     */
    Dialog dialog;
    /**
     * Assigned in onAttach, which the fragment lifecycle runs before onCreateView, so
     * contentViewDeclaration can use it to set the header.
     */
    OnHeaderUpdateListener mHeaderListner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, because the fragment manager adds the returned
        // view itself.
        view = inflater.inflate(R.layout.frag_booking_status, container, false);
        mActivity = getActivity();
        // Must run before the request, because callServiceBookingStatus reads its query values
        // through the sharedpreference object created here.
        contentViewDeclaration(view);
        callServiceBookingStatus();
        return view;
    }

    //call bookingStatusAsync
    private void callServiceBookingStatus() {
        // Builds the request body from four stored selections. A key that was never stored is sent
        // with whatever value SharedPreferenceClass returns for it. Called on first display, on
        // refresh, and after successful truck, query and PIN updates, so the list always shows the
        // server's latest state.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("SAPCode", sharedpreference.getValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE));
            jsonObject.put("ProductID", sharedpreference.getValue_string(StaticVariables.SELECTED_PRODUCT_ID));
            jsonObject.put("SourceID", sharedpreference.getValue_string(StaticVariables.SELECTED_SOURCE_ID));
            jsonObject.put("LocationID", sharedpreference.getValue_string(StaticVariables.SELECTED_LOCATION_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new task is needed on every call, because an AsyncTask instance can be executed only
        // once.
        BookingStatusAsync async = new BookingStatusAsync(jsonObject);
        async.execute();
    }

    //attach activity
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast with a clear message if the hosting activity cannot update the header,
            // instead of crashing later when the header is used.
            mHeaderListner = (OnHeaderUpdateListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement HeaderInterface");
        }
    }

    //findViewById
    public void contentViewDeclaration(View view) {
        // Creates the helpers that the rest of the fragment depends on. It also registers this
        // fragment with MainActivity for back presses and refreshes, so the host must be a
        // MainActivity or the cast throws ClassCastException.
        supportFunction = new SupportFunction(mActivity);
        sharedpreference = new SharedPreferenceClass(mActivity);
        ((MainActivity) mActivity).setOnBackPressedListener(this);
        ((MainActivity) mActivity).setFragmentRefreshListener(this);

        // update header
        mHeaderListner.doUpdateHeader(getString(R.string.text_booking_status_header) + " (" + sharedpreference.getValue_string(StaticVariables.SELECTED_PRODUCT_NAME) + ")", true, true, true, true);

        // Looks up the list and the empty-state text that setValueSharedPreference switches
        // between.
        booking_status = (ExpandableListView) view.findViewById(R.id.lv_booking_status);
        no_data = (TextView) view.findViewById(R.id.tv_no_data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }

    }

    //set values to display the service response received
    public void setValueSharedPreference(JSONObject jsonObject1) {
        // Writes no preferences. It parses the StatusList array of the reply into listParent and
        // listChild and binds them to the list. For example, two dates with three and one bookings
        // produce two groups of sizes 3 and 1, both expanded.
        try {
            listParent = new ArrayList<ParentModel>();
            listChild = new ArrayList<ArrayList<ChildModel>>();

                // A reply without StatusList throws JSONException. That is caught below, so the
                // lists are emptied but the views are left as they were.
                JSONArray jarray = jsonObject1.getJSONArray("StatusList");
                // An empty array shows the no-data text in place of the list.
                if(jarray.length()>0) {
                    booking_status.setVisibility(View.VISIBLE);
                    no_data.setVisibility(View.GONE);
                    for (int i = 0; i < jarray.length(); i++) {


                        // A fresh list per group, so the children of different dates never share
                        // one list.
                        ListChildTemp = new ArrayList<ChildModel>();
                        JSONObject jsonObject = jarray.getJSONObject(i);

                        ParentModel m = new ParentModel();
                        // optString yields an empty string when BookingDate is absent, so a group
                        // still renders with a blank date.
                        m.BookingDate = jsonObject.optString("BookingDate");
                        // The raw details array is kept on the parent and read immediately below
                        // to build the children.
                        m.BookingDetailsList = jsonObject.getJSONArray("BookingDetailsList");
                        listParent.add(m);

                        // listParent.get(i) is the model added just above, so this reads the same
                        // array as m.BookingDetailsList.
                        for (int j = 0; j < m.BookingDetailsList.length(); j++) {
                            JSONObject object = listParent.get(i).BookingDetailsList.getJSONObject(j);
                            ChildModel model = new ChildModel();
                            // Every field uses getString, so a missing key throws JSONException
                            // and stops parsing at that booking.
                            model.BookingConfirmationID = object.getString("BookingConfirmationID");
                            model.BookingID = object.getString("BookingID");
                            model.BookingStatus = object.getString("BookingStatus");
                            model.DONumber = object.getString("DONumber");
                            model.Quantity = object.getString("Quantity");
                            model.Reason = object.getString("Reason");
                            model.ReceiptNo = object.getString("ReceiptNo");
                            model.TruckNo = object.getString("TruckNo");
                            // The reply key Driving_LicenseNo and, below, BookPinNo map onto
                            // differently named model fields.
                            model.DrivingLicenseNo = object.getString("Driving_LicenseNo");
                            model.Flag = object.getString("Flag");
                            model.BookingPinNo = object.getString("BookPinNo");
                            ListChildTemp.add(model);
                        }
                        // Keeps listChild aligned with listParent: child list i is added right
                        // after parent i.
                        listChild.add(ListChildTemp);


                        // Runs once per group, so after the last pass the adapter shows every
                        // parsed group.
                        adapter = new ExpandableListViewAdapter(mActivity, listParent, listChild);
                        booking_status.setAdapter(adapter);
                        // Expands every group, so each booking is visible without the user tapping
                        // a date.
                        for (int position = 0; position < adapter.getGroupCount(); position++)
                            booking_status.expandGroup(position);

                    }
                }else {
                    // Hides the list and shows the no-data message when the server returns no
                    // dates.
                    booking_status.setVisibility(View.GONE);
                    no_data.setVisibility(View.VISIBLE);
                }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //receiving parent and child array list
    public class ParentModel {
        /**
         * One date group. It holds the raw BookingDetailsList array and the BookingDate text shown
         * in the group header.
         */
        JSONArray BookingDetailsList;
        String BookingDate;
    }

    /**
     * One booking row. All values are kept as strings from the reply and compared as strings, for
     * example BookingStatus against Rejected or Approved.
     */
    public class ChildModel {
        String BookingID;
        String BookingStatus;
        String BookingConfirmationID;
        String DONumber;
        String Quantity;
        String Reason;
        String ReceiptNo;
        String TruckNo;
        String DrivingLicenseNo, Flag, BookingPinNo;
    }

    //truck number model
    public class TruckNumberModel {
        /**
         * Pairs a truck's server Id with its number. The list of these models is built in
         * setTruckInEditText, and only the numbers feed the autocomplete.
         */
        String TruckNo;
        String TruckID;
    }

    //set up expandable list view adapter
    public class ExpandableListViewAdapter extends BaseExpandableListAdapter {
        /**
         * Shares the fragment's parent and child list objects, so the group and child counts come
         * straight from the parsed data.
         */
        Context context;
        ArrayList<ParentModel> listParent;
        ArrayList<ArrayList<ChildModel>> listChild;
        int count;
        /**
         * The two values getChildId can return. getChildView uses them to alternate row
         * backgrounds.
         */
        private static final int CELL1 = 0;
        private static final int CELL2 = 1;

        /**
         * Stores the references as given and copies nothing.
         */
        public ExpandableListViewAdapter(Context context, ArrayList<ParentModel> listParent, ArrayList<ArrayList<ChildModel>> listChild) {
            this.context = context;
            this.listParent = listParent;
            this.listChild = listChild;
        }

        @Override
        public ChildModel getChild(int groupPosition, int childPosition) {
            // The group index selects the child list and the child index selects the booking in
            // it. An index outside the lists throws IndexOutOfBoundsException.
            return listChild.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Returns 0 for even and 1 for odd child positions. For example, child 3 gives 3 % 2 =
            // 1, which is CELL2 and a light grey background.
            int i;
            if (childPosition % 2 == 0)
                i = CELL1;
            else
                i = CELL2;

            return i;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Made final so the click listeners below can capture the booking bound to this row.
            final ChildModel child = getChild(groupPosition, childPosition);
            final ViewHolder holder;
            // Inflates and caches the views only for a new row. A recycled row reuses the holder
            // stored in its tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null parent, so the list view supplies its own layout
                // parameters.
                convertView = inflater.inflate(R.layout.frag_booking_status_child_cell, null);
                // Initialize the ViewHolder and set it as Tag
                holder = new ViewHolder();
                holder.truck_no = (TextView) convertView.findViewById(R.id.tv_truck_no);

                holder.capacity = (TextView) convertView.findViewById(R.id.tv_capacity);
                holder.receiptno_label = (TextView) convertView.findViewById(R.id.tv_receiptno_label);
                holder.receiptno = (TextView) convertView.findViewById(R.id.tv_receiptno);
                holder.booking_status = (TextView) convertView.findViewById(R.id.tv_booking_status);
                holder.resend_sms = (TextView) convertView.findViewById(R.id.tv_resend_sms);
                holder.edit_pin = (TextView) convertView.findViewById(R.id.tv_edit_pin);

                holder.tv_driving_licence_no = (TextView) convertView.findViewById(R.id.tv_driving_licence_no);
                holder.tv_booking_pin_number = (TextView) convertView.findViewById(R.id.tv_booking_pin_number);
                // Storing the holder as the tag lets the else branch skip repeated findViewById
                // calls.
                convertView.setTag(holder);
            } else {
                // Recycle existing view
                holder = (ViewHolder) convertView.getTag();
            }

            // Alternating backgrounds by child position: even rows inactive_btn, odd rows
            // light_grey.
            switch ((int) getChildId(groupPosition, childPosition)) {
                case CELL1:
                    convertView.setBackgroundResource(R.color.inactive_btn);
                    break;
                case CELL2:
                    convertView.setBackgroundResource(R.color.light_grey);
                    break;
            }
            System.out.println("ChildModel.BookingStatus  " + child.BookingStatus);
            holder.truck_no.setText(child.TruckNo);
            holder.tv_driving_licence_no.setText(child.DrivingLicenseNo);
            holder.tv_booking_pin_number.setText(child.BookingPinNo);
            holder.capacity.setText(child.Quantity);
            // Reset to visible on every bind, because a recycled row may still have the link
            // hidden from an earlier booking.
            holder.edit_pin.setVisibility(View.VISIBLE);
            // Hides PIN editing for rejected or cancelled bookings. Rejected must match exactly,
            // while cancel is matched in any case anywhere in the text, so Self Cancelled also
            // hides it.
            if (child.BookingStatus.equals("Rejected") || child.BookingStatus.toLowerCase().contains("cancel"))
                holder.edit_pin.setVisibility(View.GONE);
            // Only an exact Rejected status gets the red background. Any other status clears the
            // background with 0, so a recycled row does not keep red from a rejected booking.
            if (child.BookingStatus.equals("Rejected")) {
                holder.booking_status.setText(child.BookingStatus);
                holder.booking_status.setBackgroundResource(R.color.redish_pink);
            } else {

                holder.booking_status.setText(child.BookingStatus);
                holder.booking_status.setBackgroundResource(0);
            }
            // An approved booking with a confirmation ID shows that ID and the resend link. Any
            // other booking shows the receipt number under the acknowledgement label and hides the
            // link.
            if (child.BookingStatus.equals("Approved") && !child.BookingConfirmationID.equals("")) {
                holder.receiptno_label.setText(getString(R.string.text_booking_confirmation_no));
                holder.receiptno.setText(child.BookingConfirmationID);
                holder.resend_sms.setVisibility(View.VISIBLE);
            } else {

                holder.receiptno_label.setText(getString(R.string.text_receipt_acknowledgement_label));
                holder.receiptno.setText(child.ReceiptNo);
                holder.resend_sms.setVisibility(View.GONE);
            }
            // Listeners are set again on every bind so that a recycled row acts on its current
            // booking and not on the one it showed before.
            holder.resend_sms.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // Sends the confirmation ID together with the stored customer code, so an
                        // SMS is only resent for confirmed bookings, the only ones with a visible
                        // link.
                        jsonObject.put("BkdId", child.BookingConfirmationID);
                        jsonObject.put("Custid", sharedpreference.getValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE));
                        new ResendSmsAsync(mActivity, jsonObject).execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            });

            // Edits the PIN using BookingID, not the confirmation ID.
            holder.edit_pin.setOnClickListener(v -> {

                showEditPinNoDialog(child.BookingID);
            });
            // A tap on the whole row acts only for two statuses. Rejected opens the reason dialog.
            // Approved with truck Pending either warns that nothing is confirmed yet, when the
            // confirmation ID is empty, or opens the truck dialog. Any other combination does
            // nothing.
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (child.BookingStatus.equals("Rejected")) {
                        showAlertRejection(child.Reason, getString(R.string.text_rejection_reason), child.DONumber, child.ReceiptNo, child.Flag);
                    } else if (child.BookingStatus.equals("Approved")) {
                        if (child.TruckNo.equals("Pending")) {
                            if (child.BookingConfirmationID.equals("")) {
                                supportFunction.showAlert(getString(R.string.text_truck_not_confirm), getString(R.string.text_alert));
                            } else {
                                showDialog(child.BookingConfirmationID);
                            }
                        }
                    }
                }
            });
            return convertView;
        }

        /**
         * One holder type serves both row kinds: group rows fill only booking_date, and child rows
         * fill the other fields.
         */
        class ViewHolder {
            TextView truck_no;
            TextView tv_driving_licence_no;
            TextView tv_booking_pin_number;
            TextView capacity;
            TextView receiptno_label;
            TextView receiptno;
            TextView booking_status;
            TextView resend_sms;
            TextView edit_pin;
            TextView booking_date;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Child count of one group, which is the size of the matching list in listChild.
            return this.listChild.get(groupPosition).size();
        }

        @Override
        public ParentModel getGroup(int groupPosition) {
            return this.listParent.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            // The group count follows listParent, which grows with each parsed date.
            return this.listParent.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // The group ID is its position, so the same position always gives the same ID.
            return groupPosition;
        }


        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final ParentModel group = getGroup(groupPosition);
            final ViewHolder holder;

            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
                // Group rows use their own layout, and each holds only the date text.
                convertView = infalInflater.inflate(R.layout.frag_booking_status_parent_cell, null);
                // Initialize the ViewHolder and set it as Tag
                holder = new ViewHolder();
                holder.booking_date = (TextView) convertView.findViewById(R.id.tv_date);
                convertView.setTag(holder);
            } else {
                // Recycle existing view
                holder = (ViewHolder) convertView.getTag();
            }
            // Bind the data with the holder.
            holder.booking_date.setText(group.BookingDate);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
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

    //display the alert for rejection cases
    private void showAlertRejection(String msg, String label, String DONumber, String ReceiptNo, String Flag) {
        try {
            // Builds a borderless dialog that shows the rejection reason with an OK button and a
            // contact link. Any exception while building it is caught and ignored, so no dialog
            // appears.
            View view = LayoutInflater.from(mActivity).inflate(R.layout.alert_dialog_rejection, null);
            final AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ColorDrawable dialogColor = new ColorDrawable(Color.TRANSPARENT);
            alertDialog.getWindow().setBackgroundDrawable(dialogColor);
            TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            TextView tv_ok = (TextView) view.findViewById(R.id.tv_Ok);
            TextView tv_contact = (TextView) view.findViewById(R.id.tv_contact_link);
            tv_title.setText(label);
            tv_msg.setText(msg);
            // A Flag other than 0 always hides the contact link. Flag 0 shows it unless the reason
            // is Self Cancelled in any case, and then the layout's own visibility is kept.
            if (!Flag.equals("0")) {
                tv_contact.setVisibility(View.GONE);
            }
            else if(!msg.equalsIgnoreCase("Self Cancelled"))
                tv_contact.setVisibility(View.VISIBLE);


            tv_ok.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            // Closes this alert before opening the query dialog, passing on the DO and receipt
            // numbers of the rejected booking.
            tv_contact.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    openCancelDialog(DONumber, ReceiptNo);
                }
            });
            // The view is set on the created dialog just before show, after all its listeners are
            // attached.
            alertDialog.setView(view);
            alertDialog.show();
        } catch (Exception e) {
        }
    }

    //dialog to send a query on a rejected booking
    public void openCancelDialog(final String DONumber, final String ReceiptNo) {

        // Creates a full-screen, light-themed dialog for typing a query about a rejected booking.
        // It is kept in the dialog field so ContactLinkAsync can close it on success.
        dialog = new Dialog(mActivity, android.R.style.Theme_Light_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog_rejection_comment);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_blackish)));
        // Both a tap outside and a tap on the outer frame cancel the dialog, so the form closes
        // when the dimmed area is touched.
        dialog.setCanceledOnTouchOutside(true);
        // Stretches the window to fill the screen so the semi-transparent background covers
        // everything behind it.
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        FrameLayout ll_dialog = (FrameLayout) dialog.findViewById(R.id.ll_dialog);
        final EditText comment = (EditText) dialog.findViewById(R.id.et_comment);
        ImageView iv_clean = (ImageView) dialog.findViewById(R.id.iv_clean);
        TextView tv_submit = (TextView) dialog.findViewById(R.id.tv_submit);
        TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        tv_submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a completely empty comment is refused. Any other text, spaces included,
                // goes on to a yes or no confirmation.
                if (comment.getText().toString().equals("")) {
                    supportFunction.showAlert(getString(R.string.enter_comment_confirm), getString(R.string.text_alert));
                } else {
                    View view = LayoutInflater.from(mActivity).inflate(R.layout.alert_dialog_two_button, null);
                    final AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    ColorDrawable dialogColor = new ColorDrawable(Color.TRANSPARENT);
                    alertDialog.getWindow().setBackgroundDrawable(dialogColor);
                    TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
                    TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                    TextView tv_yes = (TextView) view.findViewById(R.id.tv_yes);
                    TextView tv_no = (TextView) view.findViewById(R.id.tv_no);
                    tv_title.setText(getString(R.string.text_alert));
                    tv_msg.setText(getString(R.string.enter_submit_confirm));
                    // On yes, the customer code, DO number, receipt number and the untrimmed
                    // comment are sent as the query.
                    tv_yes.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("SAPCode", sharedpreference.getValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE));
                                jsonObject.put("DONumber", DONumber);
                                jsonObject.put("ReceiptNumber", ReceiptNo);
                                jsonObject.put("Query", comment.getText().toString());
                                // Only the confirmation closes here. The query dialog stays open
                                // until ContactLinkAsync reports success and dismisses it.
                                new ContactLinkAsync(mActivity, jsonObject).execute();
                                supportFunction.hideKeyboardeditText(mActivity, comment);
                                alertDialog.dismiss();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    tv_no.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            supportFunction.hideKeyboardeditText(mActivity, comment);
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.setView(view);
                    alertDialog.show();
                }
            }
        });
        // Clears the typed comment without closing the dialog.
        iv_clean.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                comment.setText("");
            }
        });
        tv_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // The outer frame acts as a close area around the form.
        ll_dialog.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });
        dialog.show();
    }

    @Override
    public void onRefresh() {
        // Called through MainActivity's refresh listener. It reloads the list with the current
        // stored selections.
        callServiceBookingStatus();
    }

    @Override
    public void doBack() {
        // Back goes to a new DashboardFragment that replaces this screen in the main container
        // with a slide animation. The transaction is not added to the back stack.
        FragmentManager manager = getFragmentManager();
        Fragment dashboard = new DashboardFragment();
        manager.beginTransaction()
                .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0)
                .replace(R.id.ll_container_main, dashboard, StaticVariables.DashboardFragment).commit();
    }

    /**
     * Kept as fields because inputvalidation reads the two PIN entries and closes this dialog
     * after the click handler has returned.
     */
    AlertDialog updatePinDialog;
    EditText update_pin_num;
    EditText update_confirm_pin_num;

    //displaying edit pin no dialog
    private void showEditPinNoDialog(String booking_id) {

        // Opens a dialog to set a new PIN for one booking. The booking ID is captured by the
        // update listener and passed to inputvalidation.
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View layout = inflater.inflate(R.layout.edit_pin_no_dialog, null);

        updatePinDialog = new AlertDialog.Builder(mActivity).create();

        updatePinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable dialogColor = new ColorDrawable(Color.TRANSPARENT);
        updatePinDialog.getWindow().setBackgroundDrawable(dialogColor);
        // Touching outside does not close it, so only the cancel or update buttons end the edit.
        updatePinDialog.setCanceledOnTouchOutside(false);

        update_pin_num = (EditText) layout.findViewById(R.id.et_update_pin_num);
        update_confirm_pin_num = (EditText) layout.findViewById(R.id.et_update_confirm_pin_num);
        TextView tv_update_ok = (TextView) layout.findViewById(R.id.tv_update);
        TextView tv_update_cancel = (TextView) layout.findViewById(R.id.tv_update_cancel);

        tv_update_cancel.setOnClickListener(v -> {

            // Hides the keyboard before dismissing, so it does not stay on screen after the dialog
            // is gone.
            SupportFunction.hideKeyboard(mActivity, update_pin_num);
            updatePinDialog.dismiss();
        });

        tv_update_ok.setOnClickListener(v -> {

            try {
                // Validation and the request both happen in inputvalidation. The dialog stays open
                // if validation fails.
                inputvalidation(booking_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        updatePinDialog.setView(layout);
        updatePinDialog.show();


    }

    // validate the entered pin and call the edit pin service
    private void inputvalidation(String booking_id) throws JSONException {
        // Checks in order: PIN entered, confirmation entered, and both equal after trimming. For
        // example, 1234 with a trailing space matches 1234. Only when all three pass are the
        // booking ID and trimmed PIN sent.
        if (update_pin_num.getText().toString().trim().isEmpty()) {
            supportFunction.showAlert(getString(R.string.text_update_enter_pin), getString(R.string.text_alert));
        } else if (update_confirm_pin_num.getText().toString().trim().isEmpty()) {
            supportFunction.showAlert(getString(R.string.text_update_enter_pin_confirm), getString(R.string.text_alert));
        } else if (!update_confirm_pin_num.getText().toString().trim().equals(update_pin_num.getText().toString().trim())) {
            // The confirmation and the PIN differ once surrounding spaces are removed.
            supportFunction.showAlert("Please Enter confirm pin no same as pin no ", "Alert");
        } else {
            // Put failures are only logged, so the task still runs with whatever entries were
            // added.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("BookingID", booking_id);
                jsonObject.put("BookPinNo", update_pin_num.getText().toString().trim());
            } catch (JSONException e) {
                Log.e("exception", e.getMessage());
            }

            // The dialog is dismissed right after the task starts, and the result is reported by
            // updatePinNo's own alerts.
            SupportFunction.hideKeyboard(mActivity, update_pin_num);

            new updatePinNo(mActivity, jsonObject).execute();
            updatePinDialog.dismiss();

        }
    }

    //displaying dialog to update truck
    private void showDialog(final String bookingConfirmationID) {
        try {
            // Opens a dialog to enter the truck number for an approved booking whose truck is
            // still Pending. Any exception while building it is caught and ignored.
            View view = LayoutInflater.from(mActivity).inflate(R.layout.alert_dialog_truck_no, null);
            final AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ColorDrawable dialogColor = new ColorDrawable(Color.TRANSPARENT);
            alertDialog.getWindow().setBackgroundDrawable(dialogColor);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            // Assigned before the truck-list task starts, because setTruckInEditText fills the
            // suggestions of whatever field this points to when the reply arrives.
            truck_no = (AutoCompleteTextView) view.findViewById(R.id.et_truck_no);
            TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

            tv_cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    supportFunction.hideKeyboardeditText(mActivity, truck_no);
                    alertDialog.dismiss();
                }
            });
            tv_submit.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // A blank or all-space entry is refused. Otherwise the dialog closes and
                        // the trimmed number is sent.
                        if (truck_no.getText().toString().trim().equals("")) {
                            supportFunction.showAlert(getString(R.string.text_enter_truck_no), getString(R.string.text_alert));
                        } else {
                            alertDialog.dismiss();
                            JSONObject jsonObject = new JSONObject();

                            jsonObject.put("BookingID", bookingConfirmationID);
                            // The update uses the confirmation ID as BookingID together with the
                            // customer's stored first mobile number.
                            jsonObject.put("MobileNo", sharedpreference.getValue_string(StaticVariables.CUSTOMER_MOBILE1));
                            jsonObject.put("TruckNo", truck_no.getText().toString().trim());
                            new UpdateTruckAsync(mActivity, jsonObject).execute();
                            supportFunction.hideKeyboardeditText(mActivity, truck_no);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Suggestions are loaded only when the stored location name equals Local. Other
            // customers type the number freely.
            if (sharedpreference.getValue_string(StaticVariables.CUSTOMER_LOCATION_NAME).equals("Local")) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject();
                    jsonObject.put("SAPCode", sharedpreference.getValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The type value truck is what setValueToDisplay checks before filling the field.
                new SelectTruckListAsync(jsonObject, "truck").execute();
            }
            alertDialog.setView(view);
            alertDialog.show();

        } catch (Exception e) {
        }
    }

    /**
     * Rebuilt for each truck-list reply. It holds the parsed Id and number pairs.
     */
    ArrayList<TruckNumberModel> al_truck_list;

    //set value to truck list
    public void setValueToDisplay(JSONObject jsonObject, String from) {
        try {
            // Created before setTruckInEditText runs, because that method appends to it without
            // creating it.
            al_truck_list = new ArrayList<TruckNumberModel>();

            // Only the truck type reads TruckList, so another type leaves the field unchanged.
            if (from.equals("truck")) {
                setTruckInEditText(jsonObject.getJSONArray("TruckList"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Points to the field in the most recently opened truck dialog. It is set in showDialog and
     * read by the list filler and the submit handler.
     */
    AutoCompleteTextView truck_no;
    ArrayList<String> al_truck_no;

    //set truck in edit text
    public void setTruckInEditText(JSONArray jsonArray_truck) {
        try {
            // An empty TruckList shows a no-trucks alert and leaves the field without suggestions.
            if (jsonArray_truck.length() > 0) {
                al_truck_no = new ArrayList<String>();
                for (int i = 0; i < jsonArray_truck.length(); i++) {
                    JSONObject jsonObject = jsonArray_truck.getJSONObject(i);
                    TruckNumberModel m = new TruckNumberModel();

                    // A missing Id or TruckNo throws JSONException, which stops the loop with the
                    // suggestions not yet set.
                    m.TruckID = jsonObject.getString("Id");
                    m.TruckNo = jsonObject.getString("TruckNo");
                    al_truck_list.add(m);
                    al_truck_no.add(m.TruckNo);

                }

                if (al_truck_no.size() > 0) {
                    // Checked again so that suggestions attach only for Local customers.
                    if (sharedpreference.getValue_string(StaticVariables.CUSTOMER_LOCATION_NAME).equals("Local")) {
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, android.R.layout.select_dialog_item, al_truck_no);
                        // A threshold of 1 shows matching truck numbers as soon as one character
                        // is typed.
                        truck_no.setThreshold(1);
                        truck_no.setAdapter(adapter);
                    }

                }

            } else {
                supportFunction.showAlert(getString(R.string.text_no_truck_available), getString(R.string.text_alert));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //***********************************************************************

    //returns select truck list asyncTask
    private class SelectTruckListAsync extends AsyncTask<String, Void, Void> {
        /**
         * Fetches the customer's trucks for the autocomplete. Unlike the other tasks, it treats a
         * reply as successful when its message text is Success, not when a status code matches.
         */
        ProgressDialog pd;
        String reply = "";
        String type = "";
        /**
         * status_flag drives onPostExecute: 1 no active network, 2 success, 3 network not
         * connected, 4 JSON error in the reply, 5 server refusal with its message, 6 null pointer
         * while handling the reply.
         */
        int status_flag;
        JSONObject jsonObject;
        int status;
        String message = "No data received";
        JSONObject data;

        public SelectTruckListAsync(JSONObject data, String type) {
            this.data = data;
            this.type = type;
        }

        @Override
        public void onPreExecute() {
            // The progress dialog cannot be dismissed by touch, so it stays up until onPostExecute
            // closes it.
            pd = new ProgressDialog(mActivity);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage(getString(R.string.text_wait_dialog));
            pd.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network getActiveNetworkInfo returns null. Calling on it throws
            // NullPointerException, which is turned into flag 1, while an existing but
            // disconnected network gives flag 3.
            NetworkInfo ni = cm.getActiveNetworkInfo();
            boolean isconn = false;
            try {
                isconn = ni.isConnectedOrConnecting();
                if (!isconn) {
                    status_flag = 3;
                }
            } catch (NullPointerException e) {
                isconn = false;
                status_flag = 1;
            }
            if (isconn) {
                try {
                    // The full address is the shared base link plus this service's path, and it is
                    // passed to PostData in the LINK header.
                    String url = ServerLinks.BASE_URL + ServerLinks.STATE_CATEGORY_TRUCK;

                    HashMap<String, String> param = new HashMap<String, String>();
                    // The JSON body goes in as text under the single form key parameter, the same
                    // way in every task here.
                    param.put("parameter", data.toString());
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("LINK", url);
                    PostData p = new PostData();
                    reply = p.post(param, headers);

                    System.out.println("state category truck service reply is" + reply);

                    JSONObject profile = new JSONObject(reply);
                    jsonObject = profile.getJSONObject(StaticVariables.JSON_ELVATIXCatStatTrucResult);
                    System.out.println("Msg is" + jsonObject.getString(StaticVariables.SERVER_MESSAGE));

                    // A reply without the expected result object or message key throws
                    // JSONException and gives flag 4.
                    if (jsonObject.getString(StaticVariables.SERVER_MESSAGE).equals("Success")) {

                        status_flag = 2;

                    } else {
                        message = jsonObject.getString(StaticVariables.SERVER_MESSAGE);
                        status_flag = 5;
                    }
                } catch (NullPointerException e) {
                    status_flag = 6;
                    e.printStackTrace();
                } catch (JSONException e) {
                    status_flag = 4;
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
            if (status_flag == 1) {
                supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));
            } else if (status_flag == 2) {
                // On success the result object is handed to setValueToDisplay along with the type
                // given at creation.
                setValueToDisplay(jsonObject, type);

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

    //************************************************************************
    //returns booking status
    private class BookingStatusAsync extends AsyncTask<String, Void, Void> {
        /**
         * Loads the booking list. It uses the same status_flag codes as the truck-list task and
         * counts status code 001 as success.
         */
        ProgressDialog pd;
        String reply = "";
        int status_flag;
        JSONObject jsonObject;
        int status;
        String message = "No data received";
        JSONObject data;

        public BookingStatusAsync(JSONObject data) {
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
            ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            boolean isconn = false;
            try {
                isconn = ni.isConnectedOrConnecting();
                if (!isconn) {
                    status_flag = 3;
                }
            } catch (NullPointerException e) {
                isconn = false;
                status_flag = 1;
            }
            if (isconn) {
                try {
                    String url = ServerLinks.BASE_URL + ServerLinks.BOOKINGS_STATUS;
                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("parameter", data.toString());
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("LINK", url);
                    PostData p = new PostData();
                    reply = p.post(param, headers);

                    System.out.println("BookingStatus Async reply is" + reply);

                    JSONObject profile = new JSONObject(reply);
                    jsonObject = profile.getJSONObject(StaticVariables.JSON_ELVATIXBookingStatusResult);
                    System.out.println("Msg is" + jsonObject.getString(StaticVariables.SERVER_MESSAGE));

                    // Any other status code shows the server's message as an alert and leaves the
                    // list as it was.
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
            pd.dismiss();
            if (status_flag == 1) {
                supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));
            } else if (status_flag == 2) {
                // The result object, not the whole reply, is parsed for StatusList.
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

    //***********************************************************************
    //class for truckupdate
    public class UpdateTruckAsync extends AsyncTask<String, Void, Void> {
        /**
         * Sends the truck number for a booking. It uses the same status_flag codes as the
         * truck-list task, with 001 as the success code.
         */
        ProgressDialog pd;
        Context context;
        String reply = "";
        int status_flag;
        JSONObject jsonObject;
        int status;
        String message = "No data received";
        JSONObject data;

        public UpdateTruckAsync(Context context, JSONObject data) {
            this.context = context;
            this.data = data;
        }


        @Override
        public void onPreExecute() {
            pd = new ProgressDialog(mActivity);
            pd.setCanceledOnTouchOutside(false);

            pd.setMessage("Please wait....");
            pd.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            boolean isconn = false;
            try {
                isconn = ni.isConnectedOrConnecting();
                if (!isconn) {
                    status_flag = 3;
                }
            } catch (NullPointerException e) {
                isconn = false;
                status_flag = 1;
            }
            if (isconn) {
                try {
                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("parameter", data.toString());

                    HashMap<String, String> headers = new HashMap<String, String>();
                    // The target address travels in the LINK header next to the parameter body.
                    headers.put("LINK", ServerLinks.BASE_URL + ServerLinks.UPDATE_TRUCK);

                    PostData p = new PostData();
                    reply = p.post(param, headers);

                    System.out.println("*** update truck link comment reply ***" + reply);

                    JSONObject profile = new JSONObject(reply);
                    jsonObject = profile.getJSONObject(StaticVariables.JSON_ELVATIXUpdateTruckResult);
                    System.out.println("Msg is" + jsonObject.getString(StaticVariables.SERVER_MESSAGE));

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
            pd.dismiss();
            if (status_flag == 1) {
                supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));
            } else if (status_flag == 2) {
                try {
                    // A done message of Success, in any case, shows the fixed success text. Any
                    // other done message is shown as given.
                    if (jsonObject.getString(StaticVariables.SERVER_MESSAGE_DONE).equalsIgnoreCase("Success"))
                        supportFunction.showAlert(getString(R.string.enter_success_truck_booking), getString(R.string.text_alert));
                    else
                        supportFunction.showAlert(jsonObject.getString(StaticVariables.SERVER_MESSAGE_DONE), getString(R.string.text_alert));
                    // Reloads the list so the row shows the new truck instead of Pending. A
                    // missing done key throws before this call, so no reload happens then.
                    callServiceBookingStatus();
                } catch (JSONException e) {
                    e.printStackTrace();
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


    //*************************************************************************************************************************
    public class ContactLinkAsync extends AsyncTask<String, Void, Void> {
        /**
         * Sends a query about a rejected booking. It uses the same flag codes, with 001 as
         * success.
         */
        ProgressDialog pd;
        Context context;
        String reply = "";
        int status_flag;
        JSONObject jsonObject;
        int status;
        String message = "No data received";
        JSONObject data;

        public ContactLinkAsync(Context context, JSONObject data) {
            this.context = context;
            this.data = data;
        }


        @Override
        public void onPreExecute() {
            pd = new ProgressDialog(mActivity);
            pd.setCanceledOnTouchOutside(false);

            pd.setMessage("Please wait....");
            pd.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            boolean isconn = false;
            try {
                isconn = ni.isConnectedOrConnecting();
                if (!isconn) {
                    status_flag = 3;
                }
            } catch (NullPointerException e) {
                isconn = false;
                status_flag = 1;
            }
            if (isconn) {
                try {
                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("parameter", data.toString());

                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("LINK", ServerLinks.BASE_URL + ServerLinks.CONTACT_LINK);

                    PostData p = new PostData();
                    reply = p.post(param, headers);

                    System.out.println("contact link comment reply is" + reply);

                    JSONObject profile = new JSONObject(reply);
                    jsonObject = profile.getJSONObject(StaticVariables.JSON_ELVATIXContactLinkResult);
                    System.out.println("Msg is" + jsonObject.getString(StaticVariables.SERVER_MESSAGE));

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
            pd.dismiss();
            if (status_flag == 1) {
                supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));
            } else if (status_flag == 2) {
                supportFunction.showAlert(getString(R.string.enter_success_query), getString(R.string.text_alert));
                try {
                    // Closes the query dialog only if it is still shown, then reloads the list.
                    // Any exception here is caught so that the success alert stays up.
                    if (dialog.isShowing())
                        dialog.dismiss();
                    callServiceBookingStatus();
                } catch (Exception e) {
                    e.printStackTrace();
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

    //***************************resend sms**********************************************

    public class ResendSmsAsync extends AsyncTask<String, Void, Void> {
        /**
         * Asks the server to resend the SMS for a confirmed booking. It uses the same flag codes
         * with 001 as success, and shows an alert without reloading.
         */
        ProgressDialog pd;
        Context context;
        String Receipt_Number;
        String reply = "";
        int status_flag;
        JSONObject jsonObject;
        int status;
        String message;
        JSONObject data;

        public ResendSmsAsync(Context context, JSONObject data) {
            this.context = context;
            this.data = data;


        }


        @Override
        public void onPreExecute() {
            pd = new ProgressDialog(mActivity);
            pd.setCanceledOnTouchOutside(false);

            pd.setMessage("Please wait....");
            pd.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            boolean isconn = false;
            try {
                isconn = ni.isConnectedOrConnecting();
                if (!isconn) {
                    status_flag = 3;
                }
            } catch (NullPointerException e) {
                isconn = false;
                status_flag = 1;
            }
            if (isconn) {
                try {

                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("parameter", data.toString());

                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("LINK", ServerLinks.BASE_URL + ServerLinks.RESEND_SMS);

                    PostData p = new PostData();
                    reply = p.post(param, headers);

                    System.out.println("*** Resend SMS Service reply is ***" + reply);


                    JSONObject profile = new JSONObject(reply);
                    jsonObject = profile.getJSONObject(StaticVariables.JSON_ELVATIXResendSmsRequestResult);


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
            pd.dismiss();
            if (status_flag == 1) {
                supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));
            } else if (status_flag == 2) {
                supportFunction.showAlert(getString(R.string.resend_msg_success), getString(R.string.text_alert));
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
     * Sends a new booking PIN. Its flags differ from the other tasks: 1 covers both no network and
     * a disconnected network, 2 is status 099, 3 is status 091 with the done message, and 5 is any
     * other status with the server message.
     */
    public class updatePinNo extends AsyncTask<String, Void, Void> {
        ProgressDialog pd;
        Context context;
        String reply = "";
        int status_flag;
        JSONObject jsonObject;
        int status;
        String message;
        JSONObject data;

        public updatePinNo(Context context, JSONObject data) {
            this.context = context;
            this.data = data;


        }


        @Override
        public void onPreExecute() {
            pd = new ProgressDialog(mActivity);
            pd.setCanceledOnTouchOutside(false);

            pd.setMessage("Please wait....");
            pd.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            boolean isconn = false;
            try {
                isconn = ni.isConnectedOrConnecting();
                if (!isconn) {
                    // A disconnected network also gets flag 1 here, so both cases show the
                    // network-error alert.
                    status_flag = 1;
                }
            } catch (NullPointerException e) {
                isconn = false;
                status_flag = 1;
            }
            if (isconn) {
                try {

                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("parameter", data.toString());

                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("LINK", ServerLinks.BASE_URL + ServerLinks.UPDATE_PIN_NO);

                    PostData p = new PostData();
                    reply = p.post(param, headers);

                    System.out.println("*** update pin no link comment reply ***" + reply);


                    JSONObject profile = new JSONObject(reply);
                    jsonObject = profile.getJSONObject(StaticVariables.JSON_ELVATIXUpdatePinResult);
                    System.out.println("Msg is" + jsonObject.optString(StaticVariables.SERVER_MESSAGE));

                    // Success is 099 here, not the 001 used by the other services.
                    if (jsonObject.getString(StaticVariables.SERVER_STATUS_CODE).equals("099")) {

                        status_flag = 2;

                    } else if (jsonObject.getString(StaticVariables.SERVER_STATUS_CODE).equals("091")) {
                        // For 091 the alert text comes from the done-message key, not the usual
                        // message key.
                        message = jsonObject.getString(StaticVariables.SERVER_MESSAGE_DONE);
                        status_flag = 3;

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
            pd.dismiss();
            if (status_flag == 1) {
                supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));
            } else if (status_flag == 2) {
                try {
                    // Shows the server's done message and reloads the list. A missing done key
                    // throws before the reload.
                    supportFunction.showAlert(jsonObject.getString(StaticVariables.SERVER_MESSAGE_DONE), getString(R.string.text_alert));
                    callServiceBookingStatus();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (status_flag == 3) {
                supportFunction.showAlert(message, getString(R.string.text_alert));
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
