/*
 * Drives the navigation drawer's menu. Each tapped entry swaps a fresh fragment into the host's
 * ll_container_main and then asks the host to close the drawer, through the CloseDrawer it was
 * attached to. onAttach requires the host activity to implement CloseDrawer, so that check runs
 * before any click can arrive. One entry instead expands or collapses a nested group of reply
 * links. Logout asks for confirmation in a dialog before it wipes stored preferences and shows the
 * login screen. Views are looked up once when the view is created, and the click handler and the
 * dialog then use the fields that step fills.
 */
package com.elvatix.mjunction.elvatix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import support.SharedPreferenceClass;
import support.StaticVariables;
import support.SupportFunction;

import utility.CloseDrawer;

public class Left_Menu extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach from the host activity. Every navigating case of onClick calls it, so it
     * must be non-null before the first click.
     */
    CloseDrawer closeDrawer;
    Activity mActivity;
    TextView bookingHistory, extendBookings, sendBookings, cancelBookings, bookingStatus;
    LinearLayout replyFromMj;
    SharedPreferenceClass sharedpreference;
    View view;
    SupportFunction supportFunction;
    /**
     * Tracks whether the nested reply group is expanded. It starts false, so the first tap on the
     * header expands the group and shows the minus icon.
     */
    boolean is_reply_from_mj_open = false;
    TextView reply_from_mj;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        view = inflater.inflate(R.layout.new_left_menu, container, false);
        contentViewDeclaration(view);
        return view;
    }

    /**
     * Runs from onCreateView, so the fragment is already attached and getActivity returns the
     * host. The preference and support helpers are built here, and each menu entry's clicks are
     * routed to this fragment's onClick.
     */
    private void contentViewDeclaration(View view) {
        mActivity = getActivity();
        sharedpreference = new SharedPreferenceClass(mActivity);
        supportFunction = new SupportFunction(mActivity);

        TextView tvHome = (TextView) view.findViewById(R.id.tv_home);
        TextView tvRefundRequest = (TextView) view.findViewById(R.id.tv_refund_request);
        TextView tvGeneralQuery = (TextView) view.findViewById(R.id.tv_general_query);
        TextView tvInvoicHistory = (TextView) view.findViewById(R.id.tv_invoice_history);
        TextView tvPaymentHistory = (TextView) view.findViewById(R.id.tv_payment_history);
        // Kept as a field because onClick toggles its visibility. Most other entries are needed
        // only here, to register the listener.
        replyFromMj = (LinearLayout) view.findViewById(R.id.ll_reply_from_mj);
        TextView tvAddBackStatus = (TextView) view.findViewById(R.id.tv_add_back_status);
        TextView tvRefundRequestMj = (TextView) view.findViewById(R.id.tv_refund_request_mj);
        TextView tvGeneralQueryMj = (TextView) view.findViewById(R.id.tv_general_query_mj);
        TextView tvLogout = (TextView) view.findViewById(R.id.tv_logout);
        reply_from_mj = (TextView) view.findViewById(R.id.tv_reply_from_mj);


        tvHome.setOnClickListener(this);
        tvRefundRequest.setOnClickListener(this);
        tvGeneralQuery.setOnClickListener(this);
        tvInvoicHistory.setOnClickListener(this);
        tvPaymentHistory.setOnClickListener(this);
        reply_from_mj.setOnClickListener(this);
        tvRefundRequestMj.setOnClickListener(this);
        tvGeneralQueryMj.setOnClickListener(this);
        tvAddBackStatus.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each navigating case follows the same pattern: replace the main container with a new
        // fragment under a fixed tag, then close the drawer. Pop animations are 0 and nothing is
        // added to the back stack, so the replaced fragment is dropped rather than kept for Back.
        switch (v.getId()) {
            case R.id.tv_booking_history:
                getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right,0, 0).replace(R.id.ll_container_main, new BookingHistoryFragment(), StaticVariables.BookingHistoryFragment).commit();
                closeDrawer.onCloseDrawer();
                break;

            case R.id.tv_home:

                // A stored category id of "1" selects the institutional dashboard; any other value
                // selects the location/product screen. Both are registered under the
                // SelectLocationProductFragment tag, which the list dialogs use to find the screen
                // that receives a pick.
                if(sharedpreference.getValue_string(StaticVariables.CATEGORY_ID).equals("1"))
                {
                    getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right,0, 0).replace(R.id.ll_container_main, new InstitutionalDashBoardFragment(), StaticVariables.SelectLocationProductFragment).commit();
                    closeDrawer.onCloseDrawer();
                }else {
                    getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right,0, 0).replace(R.id.ll_container_main, new SelectLocationProductFragment(), StaticVariables.SelectLocationProductFragment).commit();
                    closeDrawer.onCloseDrawer();
                }

                break;

            case R.id.tv_refund_request:
                getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right,0, 0).replace(R.id.ll_container_main, new RefundFragment(), StaticVariables.RefundFragment).commit();
                closeDrawer.onCloseDrawer();
                break;

            case R.id.tv_general_query:
                getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right,0, 0).replace(R.id.ll_container_main, new GeneralQueryFragment(), StaticVariables.GeneralQueryFragment).commit();
                closeDrawer.onCloseDrawer();
                break;

            case R.id.tv_invoice_history:
                getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right,0, 0).replace(R.id.ll_container_main, new InvoiceHistoryFragment(), StaticVariables.InvoiceHistoryFragment).commit();
                closeDrawer.onCloseDrawer();
                break;

            case R.id.tv_payment_history:
                getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right,0, 0).replace(R.id.ll_container_main, new PaymentHistoryFragment(), StaticVariables.PaymentHistoryFragment).commit();
                closeDrawer.onCloseDrawer();
                break;

            // Toggles the nested group rather than navigating, so the drawer stays open. The
            // right-hand icon flips between plus (collapsed) and minus (expanded), and the left
            // feedback icon stays the same.
            case R.id.tv_reply_from_mj:
                if (is_reply_from_mj_open) {
                    is_reply_from_mj_open = false;
                    reply_from_mj.setCompoundDrawablesWithIntrinsicBounds(R.drawable.left_menu_feedback, 0, R.drawable.ic_plus, 0);
                    replyFromMj.setVisibility(View.GONE);

                } else {
                    is_reply_from_mj_open = true;
                    reply_from_mj.setCompoundDrawablesWithIntrinsicBounds(R.drawable.left_menu_feedback, 0, R.drawable.ic_minus, 0);
                    replyFromMj.setVisibility(View.VISIBLE);

                }
                break;
            case R.id.tv_refund_request_mj:
                getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right,0, 0).replace(R.id.ll_container_main, new RefundReplyFromMjFragment(), StaticVariables.RefundReplyFromMjFragment).commit();
                closeDrawer.onCloseDrawer();
                break;
            case R.id.tv_general_query_mj:
                getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right,0, 0).replace(R.id.ll_container_main, new GeneralQueryFromMjFragment(), StaticVariables.GeneralQueryFromMjFragment).commit();
                closeDrawer.onCloseDrawer();
                break;
            case R.id.tv_add_back_status:
                getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right,0, 0).replace(R.id.ll_container_main, new AddBackStatusFragment(), StaticVariables.AddBackStatusFragment).commit();
                closeDrawer.onCloseDrawer();
                break;
            case R.id.tv_logout:
                // The drawer closes before the confirmation dialog opens, so choosing No leaves
                // the current screen as it was.
                closeDrawer.onCloseDrawer();

                logoutMethod();
                break;
        }
    }

    /**
     * Builds a two-button confirmation from a custom layout inside a plain AlertDialog. The title
     * feature is removed and the window background made transparent so only the inflated layout
     * shows.
     */
    private void logoutMethod() {
        LayoutInflater inflater= LayoutInflater.from(mActivity);
        View dialog_layout = inflater.inflate(R.layout.alert_dialog_two_button, null);

        final AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
        // requestWindowFeature has to run before the dialog is shown, and show happens only at the
        // end of this method.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final TextView tvMsg=(TextView)dialog_layout.findViewById(R.id.tv_msg);
        final TextView tvTitle=(TextView)dialog_layout.findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.text_alert));
        final TextView tvYes=(TextView)dialog_layout.findViewById(R.id.tv_yes);
        final TextView tvNo=(TextView)dialog_layout.findViewById(R.id.tv_no);

        tvMsg.setText(getString(R.string.text_logout));

        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();

                // The signed-in flag is cleared before all stored data is wiped. The login screen
                // then replaces whatever the container held.
                sharedpreference.setValue_boolean(StaticVariables.USER_SIGNED_IN,false);
                sharedpreference.clearData();
                getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right,0, 0).replace(R.id.ll_container_main, new LoginFragment(), StaticVariables.LoginFragment).commit();

            }
        });


        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // setView attaches the inflated layout whose buttons were wired above. show comes last, so
        // every listener is already in place.
        alertDialog.setView(dialog_layout);
        alertDialog.show();

    }

    /**
     * Both onAttach overloads assign closeDrawer, so the field is set whichever one the platform
     * calls. A host that does not implement CloseDrawer fails here, with a message naming that
     * host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            closeDrawer = (CloseDrawer) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement closeDrawer");
        }
    }

    /**
     * Covers platform versions that call only the Activity overload. The cast and the error are
     * the same as in the Context version.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
          closeDrawer  = (CloseDrawer) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement closeDrawer");
        }
    }
}
