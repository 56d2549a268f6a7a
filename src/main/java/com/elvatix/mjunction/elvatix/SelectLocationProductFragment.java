/*
 * Walks the user through picking a location, then a source, then a product, shows that product's
 * price, and on proceed stores the six chosen ids and names in shared preferences before swapping
 * in a DashboardFragment. Tapping location posts one request whose reply opens the location list
 * and also fills the source cache, so the source field needs no request of its own; tapping
 * product posts the chosen location and source ids for a product list. The three public select
 * callbacks take the chosen list and position, write the id and name fields, and, for a product,
 * start the price request that fills the price panel. Three AsyncTask subclasses follow one
 * pattern: show a progress dialog, check connectivity, post, record an integer status flag, then
 * turn that flag into an alert or a render call on the UI thread. A back press shows a confirm
 * dialog that can close the whole task.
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

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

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
 * Registers itself as MainActivity's back-press listener, so doBack replaces the default back
 * handling while this screen is shown.
 */
public class SelectLocationProductFragment extends Fragment implements View.OnClickListener, OnBackPressedListener {
    Activity mActivity;
    SharedPreferenceClass sharedpreference;
    SupportFunction supportFunction;
    TelephonyManager tm;

    /**
     * The three fields are tapped, not typed into: their text is set only by the select callbacks
     * and cleared when an earlier choice changes, and onClick's isEditTextHasvalue checks on this
     * text enforce the location, source, product order.
     */
    EditText location, source, product;
    /**
     * Only product_price_ll changes visibility here: each new selection hides it and a price reply
     * shows it again.
     */
    LinearLayout product_price_ll, excise_duty_ll, vat_ll, total_price_ll, tax_structure_ll;
    ImageView procced;
    /**
     * excise_duty, vat and total_price show GST, cess and total amount instead when the price
     * reply says GST applies, with label1 to label3 relabelled to match.
     */
    TextView base_price, excise_duty, vat, total_price, tax_structure, alert_marquee_msg;
    TextView label1, label2, label3;

    /**
     * Null until the first location reply is parsed; the source list is filled from that same
     * reply, so it stays null or empty until location has been tapped once.
     */
    ArrayList<LocationProductSourceData> al_location_list = null;
    ArrayList<LocationProductSourceData> al_source_list = null;
    ArrayList<LocationProductSourceData> al_product_list = null;

    /**
     * Written by the select callbacks, sent in later requests and saved on proceed. Clearing a
     * text field doesn't reset these ids; it is the cleared text that forces a new pick before
     * proceed passes.
     */
    String location_id, source_id, product_id, location_name, source_name, product_name;
    OnHeaderUpdateListener mHeaderListner;
    /**
     * Holds the DO_Y_N value of the last price reply; new selections don't reset it.
     */
    String dono_yes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is bound to fields before returning, so click handlers never see null views.
        View rootView = inflater.inflate(R.layout.frag_select_location_product, container, false);
        contentViewDeclaration(rootView);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mHeaderListner = (OnHeaderUpdateListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement HeaderInterface");
        }
    }

    /**
     * Needs the host to be a MainActivity, for the static message view and the back-listener cast.
     * It hides that shared message view, sets the header title with the given flags, binds every
     * view and routes all four taps to onClick.
     */
    public void contentViewDeclaration(View v) {
        MainActivity.message.setVisibility(View.GONE);
        mActivity = getActivity();
        supportFunction = new SupportFunction(mActivity);
        sharedpreference = new SharedPreferenceClass(mActivity);
        tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        ((MainActivity) mActivity).setOnBackPressedListener(this);
        mHeaderListner.doUpdateHeader(getString(R.string.text_select_loc_prod), true, false, false, true);
        product_price_ll = (LinearLayout) v.findViewById(R.id.ll_product_price);
        excise_duty_ll = (LinearLayout) v.findViewById(R.id.ll_excise_duty);
        vat_ll = (LinearLayout) v.findViewById(R.id.ll_vat);
        total_price_ll = (LinearLayout) v.findViewById(R.id.ll_total_price);
        tax_structure_ll = (LinearLayout) v.findViewById(R.id.ll_tax_structure);
        location = (EditText) v.findViewById(R.id.et_location);
        source = (EditText) v.findViewById(R.id.et_source);
        product = (EditText) v.findViewById(R.id.et_product);
        procced = (ImageView) v.findViewById(R.id.iv_procced);
        base_price = (TextView) v.findViewById(R.id.tv_base_price);
        excise_duty = (TextView) v.findViewById(R.id.tv_excise_duty);
        vat = (TextView) v.findViewById(R.id.tv_vat);
        total_price = (TextView) v.findViewById(R.id.tv_total_price);
        tax_structure = (TextView) v.findViewById(R.id.tv_tax_structure);

        label1 = (TextView) v.findViewById(R.id.tv_label1);
        label2 = (TextView) v.findViewById(R.id.tv_label2);
        label3 = (TextView) v.findViewById(R.id.tv_label3);

        location.setOnClickListener(this);
        source.setOnClickListener(this);
        product.setOnClickListener(this);
        procced.setOnClickListener(this);

        alert_marquee_msg = (TextView) v.findViewById(R.id.tv_alert_msg);
        // A TextView marquee scrolls only while the view is selected, so this starts the alert
        // text scrolling.
        alert_marquee_msg.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each tap sends a fresh request with a fixed TaxId of "1" and the customer code from
            // preferences; nothing is cached between taps.
            case R.id.et_location: {
                JSONObject data = null;
                try {
                    data = new JSONObject();
                    data.put("TaxId", "1");
                    data.put("SAPCode", sharedpreference.getValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The reply both opens the location dialog and rebuilds al_source_list, replacing
                // any earlier source cache.
                SelectLocationProductAsync selectLocationProductAsync = new SelectLocationProductAsync(data, "location");
                selectLocationProductAsync.execute();
            }
            break;

            case R.id.et_source: {
                // Product text is cleared before any check, so tapping source always forces a new
                // product pick, even when the alert below stops the dialog.
                product.setText("");

                if (!InputValidation.isEditTextHasvalue(location)) {
                    supportFunction.showAlert(getString(R.string.text_enter_location_confirm), getString(R.string.text_alert));
                    break;
                }

                try {
                    // No request is made here: sources come from the cache filled by the location
                    // reply. An empty list opens nothing, and a null list (location never loaded)
                    // is caught and only logged.
                    if (al_source_list.size() > 0) {
                        ListDialog dialog = new ListDialog();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", al_source_list);
                        bundle.putString("type", "source_list");
                        dialog.setArguments(bundle);
                        dialog.show(getFragmentManager(), StaticVariables.ListDialog);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            break;

            case R.id.et_product: {
                if (!InputValidation.isEditTextHasvalue(location)) {
                    supportFunction.showAlert(getString(R.string.text_enter_location_confirm), getString(R.string.text_alert));
                    break;
                }

                if (!InputValidation.isEditTextHasvalue(source)) {
                    supportFunction.showAlert(getString(R.string.text_enter_source_confirm), getString(R.string.text_alert));
                    break;
                }

                // The ids come from the last select callbacks; a fresh request is posted on every
                // tap, so the product list always matches the current location and source.
                JSONObject data = null;
                try {
                    data = new JSONObject();
                    data.put("SourceID", source_id);
                    data.put("LocationID", location_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SelectProductAsync selectProductAsync = new SelectProductAsync(data, "product");
                selectProductAsync.execute();
            }
            break;

            case R.id.iv_procced: {
                // The checks run in selection order, so the alert names the first step still
                // missing.
                if (!InputValidation.isEditTextHasvalue(location)) {
                    supportFunction.showAlert(getString(R.string.text_enter_location_confirm), getString(R.string.text_alert));
                    break;
                }

                if (!InputValidation.isEditTextHasvalue(source)) {
                    supportFunction.showAlert(getString(R.string.text_enter_source_confirm), getString(R.string.text_alert));
                    break;
                }

                if (!InputValidation.isEditTextHasvalue(product)) {
                    supportFunction.showAlert(getString(R.string.text_enter_product_confirm), getString(R.string.text_alert));
                    break;
                }

                // dono_yes is set only by a product price response, and stays null while no price
                // has come. Only a value of "No" blocks moving on.
                if ("No".equals(dono_yes)) {
                    supportFunction.showAlert(getString(R.string.text_no_dono), getString(R.string.text_alert));
                    break;
                }

                // All six values are written before the dashboard is shown, so that screen can
                // read the current selection from preferences.
                sharedpreference.setValue_string(StaticVariables.SELECTED_LOCATION_ID, location_id);
                sharedpreference.setValue_string(StaticVariables.SELECTED_LOCATION_NAME, location_name);
                sharedpreference.setValue_string(StaticVariables.SELECTED_SOURCE_ID, source_id);
                sharedpreference.setValue_string(StaticVariables.SELECTED_SOURCE_NAME, source_name);
                sharedpreference.setValue_string(StaticVariables.SELECTED_PRODUCT_ID, product_id);
                sharedpreference.setValue_string(StaticVariables.SELECTED_PRODUCT_NAME, product_name);

                DashboardFragment dashboardFragment = new DashboardFragment();
                // replace is committed without addToBackStack, so back on the dashboard doesn't
                // bring this fragment back through the fragment stack.
                mActivity.getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0).replace(R.id.ll_container_main, dashboardFragment, StaticVariables.DashboardFragment).commit();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Picking a location invalidates both later steps: the price panel is hidden and the source
     * and product texts are cleared. The position must lie within the list, or get throws
     * IndexOutOfBoundsException.
     */
    public void onLocationTypeSelect(ArrayList<LocationProductSourceData> ar_list_doc, int position) {
        product_price_ll.setVisibility(View.GONE);

        source.setText("");
        product.setText("");

        location_id = ar_list_doc.get(position).LocationID;
        location_name = ar_list_doc.get(position).LocationName;
        location.setText(location_name);
    }

    /**
     * Product text needs no clearing here, since the source tap that opened this dialog has
     * already cleared it.
     */
    public void onSourceTypeSelect(ArrayList<LocationProductSourceData> ar_list_doc, int position) {
        product_price_ll.setVisibility(View.GONE);
        source_id = ar_list_doc.get(position).SourceID;
        source_name = ar_list_doc.get(position).SourceName;
        source.setText(source_name);
    }

    /**
     * A product pick at once posts source, product and location ids plus the customer code as
     * CustID; the price panel stays hidden until that reply arrives.
     */
    public void onProductTypeSelect(ArrayList<LocationProductSourceData> ar_list_doc, int position) {
        product_price_ll.setVisibility(View.GONE);
        product_id = ar_list_doc.get(position).ProductID;
        product_name = ar_list_doc.get(position).ProductName;
        product.setText(product_name);

        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("SourceID", source_id);
            data.put("ProductID", product_id);
            data.put("LocationID", location_id);
            data.put("CustID", sharedpreference.getValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ProductPriceAsync productPriceAsync = new ProductPriceAsync(data);
        productPriceAsync.execute();
    }

    /**
     * Rebuilds both caches from one reply. The location dialog opens even for an empty
     * LocationList, and it opens before SourceList is read, so if SourceList is absent the
     * JSONException is only logged, the dialog stays open and al_source_list stays empty.
     */
    public void setValueToDisplay(JSONObject jsonObject, String type) {
        try {
            al_location_list = new ArrayList<>();
            al_source_list = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("LocationList");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj_ = jsonArray.getJSONObject(i);
                LocationProductSourceData data = new LocationProductSourceData();
                data.LocationID = obj_.getString("LocationID");
                data.LocationName = obj_.getString("LocationName");
                al_location_list.add(data);
            }

            ListDialog dialog = new ListDialog();
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", al_location_list);
            bundle.putString("type", "location_list");
            dialog.setArguments(bundle);
            dialog.show(getFragmentManager(), StaticVariables.ListDialog);

            JSONArray jsonArray1 = jsonObject.getJSONArray("SourceList");
            for (int i = 0; i < jsonArray1.length(); i++) {
                JSONObject obj_ = jsonArray1.getJSONObject(i);
                LocationProductSourceData data = new LocationProductSourceData();
                data.SourceID = obj_.getString("SourceID");
                data.SourceName = obj_.getString("SourceName");
                al_source_list.add(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty Product_List shows a no-product alert rather than an empty dialog. Any exception
     * during parsing is only logged, leaving whatever list was built so far.
     */
    public void setValueToDisplayProduct(JSONObject jsonObject, String type) {
        try {
            al_product_list = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("Product_List");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj_ = jsonArray.getJSONObject(i);
                LocationProductSourceData data = new LocationProductSourceData();
                data.ProductID = obj_.getString("ProductID");
                data.ProductName = obj_.getString("ProductName");
                al_product_list.add(data);
            }
            if (al_product_list.size() > 0) {
                ListDialog dialog = new ListDialog();
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", al_product_list);
                bundle.putString("type", "product_list");
                dialog.setArguments(bundle);
                dialog.show(getFragmentManager(), StaticVariables.ListDialog);
            } else {
                supportFunction.showAlert(getString(R.string.text_no_product_available), getString(R.string.text_alert));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null object does nothing. org.json getString throws JSONException when a key is absent, so
     * the != null checks don't cover missing keys: a missing key ends the method at that point,
     * with the panel already made visible and later fields left as before.
     */
    public void setValueToDisplayProductPrice(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                product_price_ll.setVisibility(View.VISIBLE);
                if (jsonObject.getString("DO_Y_N") != null) {
                    dono_yes = jsonObject.getString("DO_Y_N");
                }
                if (jsonObject.getString("Rate") != null) {
                    base_price.setText(jsonObject.getString("Rate"));
                }

                // The GST branch is taken when GST_Y_N equals "Yes" in any case; its three values
                // are shown as received, with no percent sign and no local calculation.
                if (jsonObject.getString("GST_Y_N") != null && jsonObject.getString("GST_Y_N").equalsIgnoreCase("Yes")) {
                    label1.setText(getResources().getString(R.string.text_gst));
                    label2.setText(getResources().getString(R.string.text_cess));
                    label3.setText(getResources().getString(R.string.text_total_amount));

                    excise_duty.setText(jsonObject.getString("GST"));
                    vat.setText(jsonObject.getString("CESS"));
                    total_price.setText(jsonObject.getString("TotalAmount"));
                } else {
                    // The non-GST branch shows ED and TaxPercent as percentages and works out the
                    // total locally instead of taking one from the reply.
                    label1.setText(getResources().getString(R.string.lbl_excise_duty));
                    label2.setText(getResources().getString(R.string.lbl_vat));
                    label3.setText(getResources().getString(R.string.lbl_total_price));
                    if (jsonObject.getString("ED") != null) {
                        excise_duty.setText(jsonObject.getString("ED") + "%");
                    }
                    if (jsonObject.getString("TaxPercent") != null) {
                        vat.setText(jsonObject.getString("TaxPercent") + "%");
                    }
                    if (jsonObject.getString("Rate") != null && jsonObject.getString("ED") != null && jsonObject.getString("TaxPercent") != null) {
                        float rate_value = Float.parseFloat(jsonObject.getString("Rate"));
                        float rate_excise = Float.parseFloat(jsonObject.getString("ED"));
                        float vat_value = Float.parseFloat(jsonObject.getString("TaxPercent"));

                        // Excise is applied first, then VAT on the result. Rate 100, ED 10,
                        // TaxPercent 5 gives 100 × 1.10 × 1.05 = 115.5, computed in float
                        // arithmetic.
                        float total_float = rate_value * (1 + (rate_excise / 100)) * (1 + (vat_value / 100));
                        // The float is rounded half-up to one decimal, so 115.5 stays 115.5; the
                        // currency formatter then renders it with two fraction digits, as 115.50
                        // with the currency sign.
                        BigDecimal bd = new BigDecimal(total_float).setScale(1, BigDecimal.ROUND_HALF_UP);

                        // The country code "in" is normalised to "IN" by Locale, giving the
                        // Indian-English currency format.
                        NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("en", "in"));
                        System.out.println(format.format(new BigDecimal(String.valueOf(bd))));
                        total_price.setText(format.format(new BigDecimal(String.valueOf(bd))));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the location list and source list in one request. status_flag codes: 1 no active
     * network, 2 success, 3 network present but not connected, 4 JSON parse failure, 5 server
     * message other than "Success", 6 NullPointerException while posting or parsing.
     */
    private class SelectLocationProductAsync extends AsyncTask<String, Void, Void> {
        int status = 0, status_flag = 0;
        JSONObject data, jsonObject;
        String type, reply, message = "No data received";
        ProgressDialog pd;

        public SelectLocationProductAsync(JSONObject data, String type) {
            this.data = data;
            this.type = type;
        }

        @Override
        public void onPreExecute() {
            // Built on the UI thread before doInBackground starts; a touch outside doesn't cancel
            // it, so it stays until onPostExecute dismisses it.
            pd = new ProgressDialog(mActivity);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage(getString(R.string.text_wait_dialog));
            pd.show();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no default network; the call on it
            // below then throws, and that is caught as flag 1.
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            boolean isConnected = false;
            try {
                isConnected = activeNetworkInfo.isConnectedOrConnecting();
                if (!isConnected) {
                    status_flag = 3;
                }
            } catch (NullPointerException e) {
                status_flag = 1;
            }
            if (isConnected) {
                try {
                    String URL = ServerLinks.BASE_URL + ServerLinks.SOURCE_LOCATION;

                    HashMap<String, String> params = new HashMap<>();
                    // If building the request JSON failed, data is null, toString throws here and
                    // the request ends as flag 6.
                    params.put("parameter", data.toString());
                    HashMap<String, String> linkData = new HashMap<>();
                    linkData.put("LINK", URL);

                    // Post data to URL
                    PostData post = new PostData();
                    reply = post.post(params, linkData);
                    System.out.println("*** Location Source service reply is ***" + reply);
                    jsonObject = new JSONObject(reply);
                    // The useful payload sits under one wrapper key; the server message must equal
                    // "Success" exactly, with matching case, for flag 2.
                    jsonObject = jsonObject.getJSONObject(StaticVariables.JSON_ELVATIXSourceLocationResult);
                    if (jsonObject.getString(StaticVariables.SERVER_MESSAGE).equals("Success")) {
                        status_flag = 2;
                    } else {
                        // The server's own message replaces the default text and is shown in the
                        // flag 5 alert.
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
            // Each flag maps to one alert or, for 2, to rendering the data.
            if (status_flag == 1) {
                supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));
            } else if (status_flag == 2) {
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

    /**
     * Same flow as the location task but posts the chosen location and source ids to the
     * product-list link; flag 2 hands the unwrapped object to setValueToDisplayProduct, and the
     * status codes mean the same.
     */
    private class SelectProductAsync extends AsyncTask<String, Void, Void> {
        int status = 0, status_flag = 0;
        JSONObject data, jsonObject;
        String type, reply, message = "No data received";
        ProgressDialog pd;

        public SelectProductAsync(JSONObject data, String type) {
            this.data = data;
            this.type = type;
        }

        @Override
        public void onPreExecute() {
            pd = new ProgressDialog(mActivity);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage(getString(R.string.text_wait_dialog));
            pd.show();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            boolean isConnected = false;
            try {
                isConnected = activeNetworkInfo.isConnectedOrConnecting();
                if (!isConnected) {
                    status_flag = 3;
                }
            } catch (NullPointerException e) {
                status_flag = 1;
            }
            if (isConnected) {
                try {
                    String URL = ServerLinks.BASE_URL + ServerLinks.PRODUCT_LIST;
                    HashMap<String, String> params = new HashMap<>();
                    params.put("parameter", data.toString());
                    HashMap<String, String> linkData = new HashMap<>();
                    linkData.put("LINK", URL);

                    // Post data to URL
                    PostData post = new PostData();
                    reply = post.post(params, linkData);
                    System.out.println("*** Product List service reply is ***" + reply);
                    jsonObject = new JSONObject(reply);
                    // The product list comes under its own wrapper key, distinct from the location
                    // reply's.
                    jsonObject = jsonObject.getJSONObject(StaticVariables.JSON_ELVATIXProdListResult);
                    System.out.println("Msg is" + jsonObject.getString(StaticVariables.SERVER_MESSAGE));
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
            // Flags map to the same alerts as in the location task; flag 2 opens the product list
            // or the no-product alert.
            pd.dismiss();
            if (status_flag == 1) {
                supportFunction.showAlert(getString(R.string.text_network_error), getString(R.string.text_alert));
            } else if (status_flag == 2) {
                setValueToDisplayProduct(jsonObject, type);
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
     * Posts the four ids for the selected product's price. Takes no type, since its reply has only
     * one consumer, setValueToDisplayProductPrice.
     */
    private class ProductPriceAsync extends AsyncTask<String, Void, Void> {
        int status = 0, status_flag = 0;
        JSONObject data, jsonObject;
        String reply, message = "No data received";
        ProgressDialog pd;

        public ProductPriceAsync(JSONObject data) {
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
        protected Void doInBackground(String... arg0) {
            // Same connectivity gate and flags as the other two tasks.
            ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            boolean isConnected = false;
            try {
                isConnected = activeNetworkInfo.isConnectedOrConnecting();
                if (!isConnected) {
                    status_flag = 3;
                }
            } catch (NullPointerException e) {
                status_flag = 1;
            }
            if (isConnected) {
                try {
                    String URL = ServerLinks.BASE_URL + ServerLinks.PRODUCT_PRICE;

                    HashMap<String, String> params = new HashMap<>();
                    params.put("parameter", data.toString());
                    HashMap<String, String> linkData = new HashMap<>();
                    linkData.put("LINK", URL);

                    // Post data to URL
                    PostData post = new PostData();
                    reply = post.post(params, linkData);
                    System.out.println("*** Product Price reply is ***" + reply);
                    jsonObject = new JSONObject(reply);
                    // The reply is unwrapped only down to the result object here; the price object
                    // inside is taken in onPostExecute.
                    jsonObject = jsonObject.getJSONObject(StaticVariables.JSON_ELVATIXProdPriceResult);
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
                try {
                    // If ProductPrice_List is absent the exception is only logged and nothing is
                    // shown, so the panel stays hidden as the product select callback left it.
                    JSONObject priceObject = jsonObject.getJSONObject("ProductPrice_List");
                    setValueToDisplayProductPrice(priceObject);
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

    /**
     * One holder type serves all three lists; each list fills only its own id and name pair and
     * leaves the other fields null.
     */
    public static class LocationProductSourceData {
        public String LocationID, LocationName, SourceID, SourceName, ED, ProductID, ProductName, TaxPercent, Rate, DoNOYes, Surcharge;
    }

    @Override
    public void doBack() {
        final View dialogView = LayoutInflater.from(mActivity).inflate(R.layout.alert_dialog_two_button, null);
        final AlertDialog builder = new AlertDialog.Builder(mActivity).create();
        // The title feature is removed and the window background made transparent before show, so
        // only the inflated layout's own title and background appear.
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tv_msg = (TextView) dialogView.findViewById(R.id.tv_msg);
        TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.text_alert));
        TextView tv_yes = (TextView) dialogView.findViewById(R.id.tv_yes);
        TextView tv_no = (TextView) dialogView.findViewById(R.id.tv_no);
        tv_msg.setText(getString(R.string.text_exit));
        builder.setView(dialogView);
        builder.show();

        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Activity.finishAffinity exists from API 16; ActivityCompat covers older
                // releases. Either way this activity and those below it in the same task are
                // finished, closing the app's stack rather than going back one screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mActivity.finishAffinity();
                } else {
                    ActivityCompat.finishAffinity(mActivity);
                }
                builder.dismiss();
            }
        });
        tv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing no only closes the dialog and leaves the current selection as it is.
                builder.dismiss();
            }
        });
    }
}
