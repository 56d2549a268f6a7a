package com.elvatix.mjunction.elvatix;

import adapter.MessageApapter;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import model.MessageData;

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
 * The customer's unread messages, opened from the header's notification icon.
 */
public class UnreadNotificationFragment extends Fragment implements OnBackPressedListener, FragmentRefreshListener {

    Activity mActivity;
    SupportFunction supportFunction;
    SharedPreferenceClass sharedpreference;
    OnHeaderUpdateListener mHeaderListner;
    RecyclerView rvMessage;
    TextView noData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_unread_notification, container, false);
        mActivity = getActivity();
        supportFunction = new SupportFunction(mActivity);
        sharedpreference = new SharedPreferenceClass(mActivity);
        ((MainActivity) mActivity).setOnBackPressedListener(this);
        ((MainActivity) mActivity).setFragmentRefreshListener(this);
        mHeaderListner.doUpdateHeader(getString(R.string.text_unread_messages), true, true, true, true);
        MainActivity.message.setVisibility(View.GONE);

        rvMessage = (RecyclerView) view.findViewById(R.id.rv_message);
        rvMessage.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        noData = (TextView) view.findViewById(R.id.tv_no_data);
        onRefresh();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mHeaderListner = (OnHeaderUpdateListener) activity;
    }

    @Override
    public void onRefresh() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Customer_Id", sharedpreference.getValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new UnreadMessageAsync(jsonObject).execute();
    }

    @Override
    public void doBack() {
        // Back to the dashboard of the customer's kind, as from the message center.
        if (sharedpreference.getValue_string(StaticVariables.CATEGORY_ID).equals("1")) {
            getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0).replace(R.id.ll_container_main, new InstitutionalDashBoardFragment(), StaticVariables.InstitutionalDashBoardFragment).commit();
        } else {
            getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0).replace(R.id.ll_container_main, new DashboardFragment(), StaticVariables.DashboardFragment).commit();
        }
    }

    /**
     * status_flag: 1 no network, 2 shows the list, 4 unparseable reply, 5 the server's message,
     * 6 no data received.
     */
    private class UnreadMessageAsync extends AsyncTask<String, Void, Void> {
        JSONObject data, jsonObject;
        String message;
        ProgressDialog pd;
        int status_flag;

        public UnreadMessageAsync(JSONObject data) {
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
            if (!supportFunction.isNetworkAvailable()) {
                status_flag = 1;
                return null;
            }
            try {
                HashMap<String, String> parameter = new HashMap<String, String>();
                parameter.put("parameter", data.toString());
                HashMap<String, String> link = new HashMap<String, String>();
                link.put("LINK", ServerLinks.BASE_URL + ServerLinks.UNREAD_NOTIFICATION_LIST);
                String reply = new PostData().post(parameter, link);
                jsonObject = new JSONObject(reply).getJSONObject(StaticVariables.JSON_ELVATIXAppGetNotificationUnreadMessageDetailsResult);
                if (jsonObject.getString(StaticVariables.SERVER_STATUS_CODE).equals("001")) {
                    status_flag = 2;
                } else {
                    message = jsonObject.getString(StaticVariables.SERVER_MESSAGE_DONE);
                    status_flag = 5;
                }
            } catch (JSONException e) {
                status_flag = 4;
                e.printStackTrace();
            } catch (NullPointerException e) {
                status_flag = 6;
                e.printStackTrace();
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
                showList(jsonObject);
            } else if (status_flag == 4) {
                supportFunction.showAlert(getString(R.string.text_server_error), getString(R.string.text_alert));
            } else if (status_flag == 5) {
                supportFunction.showAlert(message, getString(R.string.text_alert));
            } else if (status_flag == 6) {
                supportFunction.showAlert(getString(R.string.text_no_data_received), getString(R.string.text_alert));
            }
        }
    }

    public void showList(JSONObject jsonObject) {
        try {
            ArrayList<MessageData> listData = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("notificationList");
            for (int i = 0; i < jsonArray.length(); i++) {
                listData.add(new Gson().fromJson(jsonArray.get(i).toString(), MessageData.class));
            }
            rvMessage.setAdapter(new MessageApapter(listData));
            rvMessage.setVisibility(listData.isEmpty() ? View.GONE : View.VISIBLE);
            noData.setVisibility(listData.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
            supportFunction.showAlert(getString(R.string.text_server_error), getString(R.string.text_alert));
        }
    }
}
