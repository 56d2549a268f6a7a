/*
 * A screen for picking a delivery location before the institutional dashboard. Tapping the
 * location field starts SelectLocationProductAsync, which posts a JSON body with the stored
 * customer code and waits for the reply. On success, setValueToDisplay turns the "LocationList"
 * array into rows and shows them in a ListDialogInstitutional. onLocationTypeSelect takes a chosen
 * row into location_id, location_name and the field text. The proceed arrow checks the field,
 * saves the id and name to preferences and swaps the main container to
 * InstitutionalDashBoardFragment. The back button is routed here through MainActivity and asks
 * before finishing the task.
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
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.InputValidation;
import support.PostData;
import support.ServerLinks;
import support.SharedPreferenceClass;
import support.StaticVariables;
import support.SupportFunction;

import utility.OnBackPressedListener;
import utility.OnHeaderUpdateListener;

/**
 * Fields are shared across the callbacks: onClick reads what the selection callbacks wrote, and
 * the async task reads mActivity and supportFunction from the enclosing fragment.
 */
public class SelectInstitutionalLocationProductFragment extends Fragment implements View.OnClickListener,OnBackPressedListener {
    Activity mActivity;
    SupportFunction supportFunction;
    SharedPreferenceClass sharedpreference;
    OnHeaderUpdateListener mHeaderListner;
    TextView alert_marquee_msg;
    EditText location,product,source;
    ImageView procced;
    /**
     * location_id and location_name are written only by onLocationTypeSelect; proceed stores them
     * as they stand at the moment of the tap.
     */
    String source_id,source_name,location_id,location_name,product_id,product_name;
    TelephonyManager tm;
    /**
     * al_location_list is rebuilt from scratch on every successful reply, so repeated taps never
     * append to an older list.
     */
    ArrayList<SelectLocationProductFragment.LocationProductSourceData> al_location_list = null,al_source_list=null,al_product_list=null;
    String dono_yes;
    TextView label1,label2,label3,base_price,total_price,excise_duty,tax_structure,vat;

    LinearLayout product_price_ll, total_price_ll,excise_duty_ll,tax_structure_ll,vat_ll;


    /**
     * onAttach has already run by now, so mHeaderListner is set before contentViewDeclaration uses
     * it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_select_institutional_location_product, container, false);
        contentViewDeclaration(view);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnHeaderUpdateListener; any other host makes the
            // cast fail, and the exception is rethrown with the activity's name in its message.
            mHeaderListner = (OnHeaderUpdateListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement HeaderInterface");
        }
    }

    // get widget ids from layout
    public void contentViewDeclaration(View view)
    {
        // mActivity is captured here and is used later by the async task, the progress dialog and
        // the back dialog.
        mActivity = getActivity();
        supportFunction= new SupportFunction(mActivity);
        sharedpreference=new SharedPreferenceClass(mActivity);
        tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        ((MainActivity) mActivity).setOnBackPressedListener(this);

        mHeaderListner.doUpdateHeader(getString(R.string.text_select_loc_prod),true,false,false,true);

        location = (EditText) view.findViewById(R.id.et_location);
        source = (EditText) view.findViewById(R.id.et_source);
        product = (EditText) view.findViewById(R.id.et_product);

        procced = (ImageView) view.findViewById(R.id.iv_procced);

        // Only the location field and the arrow get listeners here; the source and product fields
        // get none in this method.
        location.setOnClickListener(this);
        procced.setOnClickListener(this);

        alert_marquee_msg = (TextView) view.findViewById(R.id.tv_alert_msg);
        // A TextView scrolls as a marquee only while it is selected, so this starts the alert
        // message moving.
        alert_marquee_msg.setSelected(true);

    }

    @Override
    public void onClick(View v) { // Handle clicks for all the view
        switch(v.getId()) {
            case R.id.et_location:
                // display list of LOCATION in dialog
                JSONObject object =null;
                try {

                    // Request body holds "TaxId" as "1" and the customer code read from
                    // preferences; if put throws, the partly filled object is still sent.
                    object =new JSONObject();

                    object.put("TaxId", "1");
                    object.put("SAPCode",sharedpreference.getValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE) );
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The "location" type string travels through the task and is passed on to
                // setValueToDisplay.
                new SelectLocationProductAsync(object,"location").execute();

                break;

            case R.id.iv_procced:
                // Only the field's text is checked, not location_id.
                if (!InputValidation.isEditTextHasvalue(location))
                {
                    supportFunction.showAlert(getString(R.string.text_enter_location_confirm), getString(R.string.text_alert));
                }
                else
                {
                    // The choice is saved before the transaction, so the dashboard can read it
                    // from preferences.
                    sharedpreference.setValue_string(StaticVariables.SELECTED_LOCATION_ID,location_id);
                    sharedpreference.setValue_string(StaticVariables.SELECTED_LOCATION_NAME,location_name);

                    Fragment fragment = new InstitutionalDashBoardFragment();
                    // replace() drops this fragment from the container, with slide animations on
                    // enter and exit and none (0, 0) on pop; the transaction is committed without
                    // addToBackStack.
                    mActivity.getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_left,R.animator.slide_out_right,0,0).replace(R.id.ll_container_main, fragment, StaticVariables.DashboardFragment).commit();
                }

                break;
        }
    }

    /**
     * position must be a valid index into ar_list_doc, otherwise get throws
     * IndexOutOfBoundsException; e.g. position 1 in a two-row list takes the second row's
     * LocationID and LocationName.
     */
    public void onLocationTypeSelect(ArrayList<SelectLocationProductFragment.LocationProductSourceData> ar_list_doc, int position)
    {
        location_id= ar_list_doc.get(position).LocationID;
        location_name=  ar_list_doc.get(position).LocationName;
        location.setText(location_name);

    }

    /**
     * Records the chosen source id and name and shows the name in the source field after hiding
     * the price row.
     */
    public void onSourceTypeSelect(ArrayList<SelectLocationProductFragment.LocationProductSourceData> ar_list_doc, int position)
    {
        product_price_ll.setVisibility(View.GONE);

        source_id= ar_list_doc.get(position).SourceID;
        source_name=  ar_list_doc.get(position).SourceName;
        source.setText(source_name);

    }

    /**
     * Records the chosen product the same way and builds a JSON object from the current source,
     * product and location ids plus the customer code.
     */
    public void onProductTypeSelect(ArrayList<SelectLocationProductFragment.LocationProductSourceData> ar_list_doc, int position)
    {
        product_price_ll.setVisibility(View.GONE);

        product_id= ar_list_doc.get(position).ProductID;
        product_name=  ar_list_doc.get(position).ProductName;
        product.setText(product_name);

        try {

            JSONObject object =null;

            object =new JSONObject();

            object.put("SourceID", source_id);
            object.put("ProductID", product_id);
            object.put("LocationID", location_id);
            object.put("CustID", sharedpreference.getValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE));

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Every LocationList entry must carry string LocationID and LocationName; a missing key or a
     * missing array throws JSONException, which is only printed, so no dialog appears. For
     * example, a two-entry array yields two rows and a dialog listing them, while an empty array
     * shows a dialog with no rows.
     */
    public void setValueToDisplay(JSONObject jsonObject,String type)
    {

        try
        {
            al_location_list=new ArrayList<SelectLocationProductFragment.LocationProductSourceData>();
            al_source_list=new ArrayList<SelectLocationProductFragment.LocationProductSourceData>();

            JSONArray jsonArray = jsonObject.getJSONArray("LocationList");

            for (int i=0;i<jsonArray.length();i++){
                JSONObject result = jsonArray.getJSONObject(i);

                SelectLocationProductFragment.LocationProductSourceData data = new SelectLocationProductFragment.LocationProductSourceData();

                data.LocationID=result.getString("LocationID");
                data.LocationName=result.getString("LocationName");

                al_location_list.add(data);
            }

            ListDialogInstitutional newFragment = new ListDialogInstitutional();
            Bundle args = new Bundle();
            args.putSerializable("data",al_location_list);
            // The dialog is always told "location_list" here, whatever type was passed in.
            args.putString("type", "location_list");

            newFragment.setArguments(args);
            // The dialog is shown through this fragment's manager under the ListDialog tag.
            newFragment.show(getFragmentManager(), StaticVariables.ListDialog);

        }

        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Statuses: 1 means no network info, 2 success, 3 a network known but not connected, 4 bad or
     * unexpected JSON, 5 shows the server message as sent, 6 means a null reply.
     */
    private class SelectLocationProductAsync extends AsyncTask<String, Void,Void>
    {
        String reply;
        ProgressDialog pd;
        /**
         * status_flag starts at 0 and is set once by doInBackground; onPostExecute then acts only
         * on values 1 to 6.
         */
        int status_flag,status;
        JSONObject jsonObject;
        String message = "No data received";

        JSONObject data;
        String type;
        public SelectLocationProductAsync(JSONObject data,String type) {
            this.data =data;
            this.type=type;
        }

        @Override
        public void onPreExecute() {
            // Built on the UI thread before the request; outside touches cannot close it, and
            // onPostExecute dismisses it.
            pd = new ProgressDialog(mActivity);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage(getString(R.string.text_wait_dialog));
            pd.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            ConnectivityManager connectivity = (ConnectivityManager)
                    mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo may return null when no network is active; the
            // NullPointerException from calling into it is caught below and becomes status 1.
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            boolean result = false;


            try {
                result = info.isConnectedOrConnecting();
                if (!result) {
                    status_flag = 3; // network not connected
                }
            }
            catch(NullPointerException e)
            {
                status_flag = 1; // cant check network
            }

            // The request is sent only when a network is connected or connecting; otherwise the
            // flag already set (1 or 3) reaches onPostExecute.
            if(result == true) {

                try {

                    String link = ServerLinks.BASE_URL+ServerLinks.SOURCE_LOCATION;
                    HashMap<String, String> hashobj = new HashMap<String, String>();
                    // The JSON body is sent as a string under "parameter", and the URL is passed
                    // separately under "LINK".
                    hashobj.put("parameter",data.toString());

                    HashMap<String, String> hashobj1 = new HashMap<String, String>();
                    hashobj1.put("LINK",link);
                    reply= new PostData().post(hashobj, hashobj1);

                    System.out.println("*** Location Source service reply is ***" + reply);

                    JSONObject jsonObj = new JSONObject(reply);

                    // Any missing key or unparseable reply raises JSONException and gives status 4
                    // instead.
                    jsonObject=jsonObj.getJSONObject(StaticVariables.JSON_ELVATIXSourceLocationResult);

                    // The match is exact and case-sensitive: only the text "Success" counts; any
                    // other server message is shown to the user as it came.
                    if(jsonObject.getString(StaticVariables.SERVER_MESSAGE).equals("Success"))
                    {
                        status_flag=2; // success
                    }
                    else
                    {
                        status_flag=5; // failed message
                        message = jsonObject.getString(StaticVariables.SERVER_MESSAGE);
                    }
                }
                catch (NullPointerException e)
                {
                    e.printStackTrace();
                    status_flag=6; // no data received from server
                }
                catch (JSONException e) {
                    status_flag=4; // service problem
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
            pd.dismiss(); // dismiss dialog

            // onPostExecute runs on the UI thread; exactly one branch runs for a given flag, and
            // only status 2 passes the parsed result on with the request's type.
            if(status_flag==1)
            {
                supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));
            }

            else if(status_flag==2)
            {
                setValueToDisplay(jsonObject,type);
            }

            else if(status_flag==3)
            {
                supportFunction.showAlert(getString(R.string.text_connection_error), getString(R.string.text_alert));
            }

            else if(status_flag==4)
            {
                supportFunction.showAlert(getString(R.string.text_server_error), getString(R.string.text_alert));
            }

            else if(status_flag==5)
            {
                supportFunction.showAlert(message, getString(R.string.text_alert));
            }
            else if(status_flag==6)
            {
                supportFunction.showAlert(getString(R.string.text_no_data_received), getString(R.string.text_alert));
            }

        }
    }

    // Data structure
    public static class LocationProductSourceData {
        /**
         * A plain holder of public string fields with no logic of its own.
         */
        public String SourceID,SourceName,LocationID,LocationName,ProductName,ProductID,Rate,ED,DoNOYes,Surcharge,TaxPercent;
    }

    @Override
    public void doBack() {
        // A two-button layout is inflated into a dialog whose title bar is removed, so the layout
        // supplies its own title row.
        final View view=LayoutInflater.from(mActivity).inflate(R.layout.alert_dialog_two_button,null);
        final  AlertDialog builder =new AlertDialog.Builder(mActivity).create();
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // for set transperent background
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        // A transparent window background lets only the inflated layout's own shape show.
        builder.getWindow().setBackgroundDrawable(colorDrawable);

        TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.text_alert));

        final TextView tv_yes = (TextView) view.findViewById(R.id.tv_yes);
        TextView tv_no = (TextView) view.findViewById(R.id.tv_no);

        tv_msg.setText(getString(R.string.text_exit));

        builder.setView(view);
        builder.show();

        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // finishAffinity closes this activity and every activity below it in the same
                    // task with the same affinity.
                    mActivity.finishAffinity();
                } else {
                    // finishAffinity exists only from API 16; below that the compat helper is
                    // used.
                    ActivityCompat.finishAffinity(mActivity);
                }
                // The dialog is closed explicitly; finishing the activity does not close it by
                // itself.
                builder.dismiss();

            }
        });

        tv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; the fragment and its state are left as they were.
                builder.dismiss();
            }
        });
    }
}
