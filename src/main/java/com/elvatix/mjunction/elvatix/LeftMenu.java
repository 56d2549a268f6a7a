/*
 * Builds the side navigation drawer: each menu entry, when tapped, swaps the fragment in the
 * host's ll_container_main container and then asks the host to close the drawer through
 * CloseDrawer. The host activity must implement CloseDrawer; onAttach stores it in closeDrawer,
 * and onClick relies on it. Send Bookings runs a chain of checks on values stored in
 * SharedPreferenceClass before opening SendBookingFragment, and the stored product values are
 * passed to that fragment as arguments. Logout asks for confirmation in a custom two-button
 * dialog, clears the stored data and shows LoginFragment. One entry expands or collapses a
 * sub-list in place without closing the drawer.
 */
package com.elvatix.mjunction.elvatix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import support.SharedPreferenceClass;
import support.StaticVariables;
import support.SupportFunction;

import utility.CloseDrawer;

/**
 * Implements CategoryInterface only with an empty getCategoryId, so category callbacks delivered
 * here have no effect.
 */
public class LeftMenu extends Fragment implements View.OnClickListener, CategoryInterface
{

    /**
     * The container holding the sub-entries under reply_from_mj; its visibility is toggled in
     * onClick.
     */
    LinearLayout replyFromMj;
    /**
     * Of these header views, only reply_from_mj is read again after setup, to swap its plus/minus
     * icon; the others are kept only so they can receive click listeners.
     */
    TextView sendBookings, bookingStatus, cancelBookings, extendBookings, bookingHistory, reply_from_mj;
    SupportFunction supportFunction;
    View view;
    Activity mActivity;
    SharedPreferenceClass sharedpreference;
    /**
     * Tracks whether the replyFromMj sub-list is expanded; it starts collapsed and is flipped on
     * each tap of reply_from_mj.
     */
    boolean is_reply_from_mj_open = false;
    /**
     * Host callback assigned in onAttach; every navigation case and logout call it to close the
     * drawer.
     */
    CloseDrawer closeDrawer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the framework attaches the returned view to container
        // itself.
        view = inflater.inflate(R.layout.left_menu, container, false);
        // Wiring runs here so every click target exists before the view is returned.
        contentViewDeclaration(view);
        return view;
    }

    public void contentViewDeclaration(View view)
    {
        // getActivity is non-null at this point because onCreateView runs only after the fragment
        // is attached.
        mActivity = getActivity();
        sharedpreference = new SharedPreferenceClass(mActivity);
        supportFunction = new SupportFunction(mActivity);

        TextView tv_home = (TextView) view.findViewById(R.id.tv_home);
        sendBookings = (TextView) view.findViewById(R.id.tv_send_bookings);
        bookingStatus = (TextView) view.findViewById(R.id.tv_booking_status);
        cancelBookings = (TextView) view.findViewById(R.id.tv_cancel_bookings);

        extendBookings = (TextView) view.findViewById(R.id.tv_extend_bookings);
        TextView refundRequest = (TextView) view.findViewById(R.id.tv_refund_request);
        TextView generalQuery = (TextView) view.findViewById(R.id.tv_general_query);
        bookingHistory = (TextView) view.findViewById(R.id.tv_booking_history);

        TextView invoiceHistory = (TextView) view.findViewById(R.id.tv_invoice_history);
        TextView paymentHistory = (TextView) view.findViewById(R.id.tv_payment_history);
        replyFromMj = (LinearLayout) view.findViewById(R.id.ll_reply_from_mj);
        TextView addbackStatus = (TextView) view.findViewById(R.id.tv_add_back_status);
        TextView refundRequestReply = (TextView) view.findViewById(R.id.tv_refund_request_mj);

        TextView generalQueryReply = (TextView) view.findViewById(R.id.tv_general_query_mj);
        TextView tv_logout = (TextView) view.findViewById(R.id.tv_logout);
        reply_from_mj = (TextView) view.findViewById(R.id.tv_reply_from_mj);
        TextView tvVts = (TextView) view.findViewById(R.id.tv_vts);

        RelativeLayout rl_message_center = (RelativeLayout) view.findViewById(R.id.rl_message_center);

        // Every entry uses this fragment as its listener, so all taps go through the single
        // onClick, which dispatches by view id.
        tv_home.setOnClickListener(this);
        sendBookings.setOnClickListener(this);
        bookingStatus.setOnClickListener(this);
        cancelBookings.setOnClickListener(this);

        extendBookings.setOnClickListener(this);
        refundRequest.setOnClickListener(this);
        generalQuery.setOnClickListener(this);
        bookingHistory.setOnClickListener(this);

        invoiceHistory.setOnClickListener(this);
        paymentHistory.setOnClickListener(this);
        reply_from_mj.setOnClickListener(this);
        refundRequestReply.setOnClickListener(this);

        generalQueryReply.setOnClickListener(this);
        addbackStatus.setOnClickListener(this);
        rl_message_center.setOnClickListener(this);
        tv_logout.setOnClickListener(this);

        tvVts.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Each navigation case follows the same pattern: replace ll_container_main with a new
        // fragment instance tagged from StaticVariables, using slide animations on enter and exit
        // and none on pop. No back-stack entry is added, so Back does not return to the previous
        // screen. The drawer is closed afterwards.
        switch (v.getId())
        {
            case R.id.tv_home:
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0)
                        .replace(R.id.ll_container_main, new SelectLocationProductFragment(), StaticVariables.SelectLocationProductFragment)
                        .commit();
                closeDrawer.onCloseDrawer();
                break;

            case R.id.tv_send_bookings:
                // The booking window must read "Open" (case ignored) before any other check runs;
                // otherwise only an alert is shown. In both cases the drawer closes.
                if (sharedpreference.getValue_string(StaticVariables.BookingWindowStatus).equalsIgnoreCase("Open"))
                    sendBookingmethod();
                else
                    supportFunction.showAlert(getString(R.string.booking_widow_close), getString(R.string.text_alert));
                closeDrawer.onCloseDrawer();
                break;

            case R.id.tv_booking_status:
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0)
                        .replace(R.id.ll_container_main, new BookingStatusFragment(), StaticVariables.BookingStatusFragment)
                        .commit();
                closeDrawer.onCloseDrawer();
                break;

            case R.id.tv_cancel_bookings:
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0)
                        .replace(R.id.ll_container_main, new CancelBookingFragment(), StaticVariables.CancelBookingFragment)
                        .commit();
                closeDrawer.onCloseDrawer();
                break;

            case R.id.tv_extend_bookings:
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0)
                        .replace(R.id.ll_container_main, new ExtendBookingFragment(), StaticVariables.ExtendBookingFragment)
                        .commit();
                closeDrawer.onCloseDrawer();
                break;

            case R.id.tv_refund_request:
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0)
                        .replace(R.id.ll_container_main, new RefundFragment(), StaticVariables.RefundFragment)
                        .commit();
                closeDrawer.onCloseDrawer();
                break;

            case R.id.tv_general_query:
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0)
                        .replace(R.id.ll_container_main, new GeneralQueryFragment(), StaticVariables.GeneralQueryFragment)
                        .commit();
                closeDrawer.onCloseDrawer();
                break;

            case R.id.tv_booking_history:
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0)
                        .replace(R.id.ll_container_main, new BookingHistoryFragment(), StaticVariables.BookingHistoryFragment)
                        .commit();
                closeDrawer.onCloseDrawer();
                break;

            case R.id.tv_invoice_history:
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0)
                        .replace(R.id.ll_container_main, new InvoiceHistoryFragment(), StaticVariables.InvoiceHistoryFragment)
                        .commit();
                closeDrawer.onCloseDrawer();
                break;

            case R.id.tv_payment_history:
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0)
                        .replace(R.id.ll_container_main, new PaymentHistoryFragment(), StaticVariables.PaymentHistoryFragment)
                        .commit();
                closeDrawer.onCloseDrawer();
                break;

            case R.id.tv_reply_from_mj:
                // Toggles the "reply from MJ" sub-menu
                if (is_reply_from_mj_open)
                {
                    // Collapsing swaps the trailing icon back to plus and hides the sub-list;
                    // unlike the other cases, this one leaves the drawer open.
                    is_reply_from_mj_open = false;
                    reply_from_mj.setCompoundDrawablesWithIntrinsicBounds(R.drawable.left_menu_feedback, 0, R.drawable.ic_plus, 0);
                    replyFromMj.setVisibility(View.GONE);
                }
                else
                {
                    // Expanding shows the minus icon and reveals the sub-entries so one can be
                    // picked from the same drawer.
                    is_reply_from_mj_open = true;
                    reply_from_mj.setCompoundDrawablesWithIntrinsicBounds(R.drawable.left_menu_feedback, 0, R.drawable.ic_minus, 0);
                    replyFromMj.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.tv_add_back_status:
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0)
                        .replace(R.id.ll_container_main, new AddBackStatusFragment(), StaticVariables.AddBackStatusFragment)
                        .commit();
                closeDrawer.onCloseDrawer();
                break;

            case R.id.tv_refund_request_mj:
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0)
                        .replace(R.id.ll_container_main, new RefundReplyFromMjFragment(), StaticVariables.RefundReplyFromMjFragment)
                        .commit();
                closeDrawer.onCloseDrawer();
                break;

            case R.id.tv_general_query_mj:
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0)
                        .replace(R.id.ll_container_main, new GeneralQueryFromMjFragment(), StaticVariables.GeneralQueryFromMjFragment)
                        .commit();
                closeDrawer.onCloseDrawer();
                break;

            case R.id.rl_message_center:
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0)
                        .replace(R.id.ll_container_main, new MessageFragment(), StaticVariables.MessageFragment)
                        .commit();
                closeDrawer.onCloseDrawer();
                break;

            case R.id.tv_logout:
                // The drawer is closed before the confirmation dialog appears, so the dialog is
                // shown over the content screen.
                closeDrawer.onCloseDrawer();
                logoutMethod();
                break;

            case R.id.tv_vts:
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0)
                        .replace(R.id.ll_container_main, new VehicleTrackingFragment(), StaticVariables.VehicleTrackingFragment)
                        .commit();
                closeDrawer.onCloseDrawer();
                break;
        }
    }

    /**
     * Builds a custom two-button confirm dialog from alert_dialog_two_button; nothing is cleared
     * unless the yes button is tapped.
     */
    private void logoutMethod()
    {
        LayoutInflater linf = LayoutInflater.from(mActivity);
        final View dialogView = linf.inflate(R.layout.alert_dialog_two_button, null);

        final AlertDialog alert = new AlertDialog.Builder(mActivity).create();
        // The title is removed and the window background made transparent so that only the
        // inflated layout's own frame is visible; both are set before show is called.
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView tv_msg = (TextView) dialogView.findViewById(R.id.tv_msg);
        TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.text_alert));
        TextView tv_yes = (TextView) dialogView.findViewById(R.id.tv_yes);
        TextView tv_no = (TextView) dialogView.findViewById(R.id.tv_no);

        tv_msg.setText(getString(R.string.text_logout));

        tv_yes.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is dismissed first, then the signed-in flag is written false, the
                // stored preference data is cleared and LoginFragment replaces the content.
                alert.dismiss();
                sharedpreference.setValue_boolean(StaticVariables.USER_SIGNED_IN, false);
                sharedpreference.clearData();
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0)
                        .replace(R.id.ll_container_main, new LoginFragment(), StaticVariables.LoginFragment)
                        .commit();
            }
        });
        tv_no.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // No only dismisses; the session values stay untouched.
                alert.dismiss();
            }
        });
        // The custom view is set just before show, after both button listeners are attached.
        alert.setView(dialogView);
        alert.show();
    }

    /**
     * Gatekeeper for Send Bookings: each check in order either shows an alert and stops, or moves
     * to the next. The order is network, then (if licensing applies) license number, expiry date
     * and permit limit, then the 27C flag, then the GST number. goToSendBooking is reached only
     * when every check applicable to the branch passes.
     */
    private void sendBookingmethod()
    {
        // Without network, no check runs at all and the user is taken to DashboardFragment instead
        // (see the else branch).
        if (supportFunction.isNetworkAvailable())
        {
            // LICENSE_APPLICABLE must equal "True" ignoring case to enter the license checks; any
            // other value skips straight to the 27C and GST checks below.
            if (sharedpreference.getValue_string(StaticVariables.LICENSE_APPLICABLE).equalsIgnoreCase("True"))
            {
                // An empty license number and "NA" are both treated as missing; either leads to
                // the text_license_no alert in the matching else.
                if (!sharedpreference.getValue_string(StaticVariables.DEALER_LICENSE_NUMBER).equals("")
                        && !sharedpreference.getValue_string(StaticVariables.DEALER_LICENSE_NUMBER).equals("NA"))
                {
                    // An empty expiry date gets its own alert before any date arithmetic is tried.
                    if (sharedpreference.getValue_string(StaticVariables.DEALER_LICENSE_EXPIRY_DATE).equals(""))
                        supportFunction.showAlert(getString(R.string.text_license_validity), getString(R.string.text_alert));
                    else
                    {
                        // Compares today's date from getCurrentDateFormat with the stored expiry
                        // date using the pattern "dd/MM/yyyy", so the expiry value must be stored
                        // in that pattern. A negative result is treated as expired.
                        long day = SupportFunction.dayBetween(SupportFunction.getCurrentDateFormat(), sharedpreference.getValue_string(StaticVariables.DEALER_LICENSE_EXPIRY_DATE), "dd/MM/yyyy");

                        if (day < 0)
                            supportFunction.showAlert(getString(R.string.text_license_validity_expire), getString(R.string.text_alert));
                        else
                        {
                            // When limits apply, the permit check sits in front of the same 27C
                            // and GST checks used in the else branch. For example, a stored limit
                            // of "0" gives 0 <= 0 and shows the alert, while "12.5" continues.
                            if (sharedpreference.getValue_string(StaticVariables.LIMIT_APPLICABLE).equalsIgnoreCase("True"))
                            {
                                // The stored CURRENT_PERMIT_LIMIT must be a string that
                                // Float.parseFloat accepts; zero and negative values block
                                // booking.
                                if (Float.parseFloat(sharedpreference.getValue_string(StaticVariables.CURRENT_PERMIT_LIMIT)) <= 0)
                                    supportFunction.showAlert(getString(R.string.text_permit_limit), getString(R.string.text_alert));
                                else
                                {
                                    // The 27C value "NO" (case ignored) blocks booking; any other
                                    // value, including an empty one, moves on to the GST check.
                                    if (sharedpreference.getValue_string(StaticVariables.SELECTED_PRODUCT_27C).equalsIgnoreCase("NO"))
                                        supportFunction.showAlert(getString(R.string.text_docvalid), getString(R.string.text_alert));
                                    else
                                    {

                                        // Only the exact text "Not provided by customer" (case
                                        // ignored) blocks booking here; an empty GST value does
                                        // not match it and so passes.
                                        if (!sharedpreference.getValue_string(StaticVariables.GST_NUMBER).equalsIgnoreCase("Not provided by customer"))
                                            goToSendBooking();
                                        else
                                            supportFunction.showAlert(getString(R.string.text_gst_not_provided), getString(R.string.text_alert));
                                    }
                                }
                            }
                            else
                            {
                                // Same 27C then GST sequence as the limit branch, used when limits
                                // do not apply.
                                if (sharedpreference.getValue_string(StaticVariables.SELECTED_PRODUCT_27C).equalsIgnoreCase("NO"))
                                    supportFunction.showAlert(getString(R.string.text_docvalid), getString(R.string.text_alert));
                                else
                                {

                                    if (!sharedpreference.getValue_string(StaticVariables.GST_NUMBER).equalsIgnoreCase("Not provided by customer"))
                                        goToSendBooking();
                                    else
                                        supportFunction.showAlert(getString(R.string.text_gst_not_provided), getString(R.string.text_alert));
                                }
                            }
                        }
                    }
                }
                else
                    supportFunction.showAlert(getString(R.string.text_license_no), getString(R.string.text_alert));
            }
            else
            {
                // With licensing not applicable, the license, expiry and permit checks are all
                // skipped; only the 27C and GST checks remain.
                if (sharedpreference.getValue_string(StaticVariables.SELECTED_PRODUCT_27C).equalsIgnoreCase("NO"))
                    supportFunction.showAlert(getString(R.string.text_docvalid), getString(R.string.text_alert));
                else
                {
                    if (!sharedpreference.getValue_string(StaticVariables.GST_NUMBER).equalsIgnoreCase("Not provided by customer"))
                        goToSendBooking();
                    else
                        supportFunction.showAlert(getString(R.string.text_gst_not_provided), getString(R.string.text_alert));
                }

            }
        }
        else
        {
            // Offline fallback: the dashboard replaces the content with no alert. This branch uses
            // the activity's fragment manager rather than the fragment's own.
            DashboardFragment dashboardFragment = new DashboardFragment();
            mActivity.getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0)
                    .replace(R.id.ll_container_main, dashboardFragment, StaticVariables.DashboardFragment)
                    .commit();
        }
    }

    /**
     * Passes the currently selected product's stored values to SendBookingFragment through its
     * arguments, all as strings taken from the preferences. The key names must match the names the
     * receiving fragment reads.
     */
    public void goToSendBooking()
    {
        try
        {
            SendBookingFragment sendBookingFragment = new SendBookingFragment();
            Bundle bndl = new Bundle();

            // Values are copied as stored, with no parsing or formatting; a missing preference is
            // passed on as whatever getValue_string returns for it.
            bndl.putString("Balance", sharedpreference.getValue_string(StaticVariables.SELECTED_PRODUCT_BALANCE_AMOUNT));
            bndl.putString("DONumber", sharedpreference.getValue_string(StaticVariables.SELECTED_PRODUCT_DO_NO));
            bndl.putString("DocValid", sharedpreference.getValue_string(StaticVariables.SELECTED_PRODUCT_27C));
            bndl.putString("Quantity", sharedpreference.getValue_string(StaticVariables.SELECTED_PRODUCT_QUANTITY));
            bndl.putString("Rate", sharedpreference.getValue_string(StaticVariables.SELECTED_PRODUCT_RATE));
            bndl.putString("ReconciledDate", sharedpreference.getValue_string(StaticVariables.SELECTED_PRODUCT_RECONCILIATION_DATE));
            // The arguments are set before the transaction is committed, so they are in place when
            // the new fragment starts.
            sendBookingFragment.setArguments(bndl);

            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0)
                    .replace(R.id.ll_container_main, sendBookingFragment, StaticVariables.SendBookingFragment)
                    .commit();
        }
        catch (NullPointerException e)
        {
            // A NullPointerException anywhere in building or committing the transaction is only
            // logged, and the current screen stays as it was.
            e.printStackTrace();
        }
    }

    /**
     * Casts the host to CloseDrawer so closeDrawer is ready before any click can arrive.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            closeDrawer = (CloseDrawer) context;
        }
        catch (ClassCastException e)
        {
            // A host that does not implement CloseDrawer fails here at attach time with its own
            // name in the message, rather than later on the first menu tap.
            throw new ClassCastException(context.toString()
                    + " must implement closeDrawer");
        }
    }

    /**
     * The Activity overload performs the same cast, so closeDrawer is assigned whichever onAttach
     * variant the platform calls.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            closeDrawer = (CloseDrawer) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString()
                    + " must implement closeDrawer");
        }
    }

    /**
     * Deliberately empty; this fragment takes no action on category ids.
     */
    @Override
    public void getCategoryId(String categoryId)
    {

    }
}
