package support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.elvatix.mjunction.elvatix.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Helpers shared by the screens: alerts, network check, keyboard, dates and units
 */

public class SupportFunction {

    Activity mActivity;

    public SupportFunction(Activity activity) {
        mActivity = activity;
    }

    /**
     * Shows the message under the title; only OK closes it.
     */
    public void showAlert(String msg, String title) {
        final View view = LayoutInflater.from(mActivity).inflate(R.layout.alert_dialog_layout, null);
        final AlertDialog builder = new AlertDialog.Builder(mActivity).create();
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.setCancelable(false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_msg)).setText(msg);
        view.findViewById(R.id.tv_Ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.setView(view);
        builder.show();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public void action_barColor(Activity activity) {
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.colorPrimaryDark));
    }

    public static void hideKeyboardeditText(Activity activity, EditText editText) {
        hideKeyboard(activity, editText);
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int GetPixelFromDips(Context context, float dips) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips,
                context.getResources().getDisplayMetrics());
    }

    public static CharSequence fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static boolean isTextViewHasvalue(TextView textView) {
        return !textView.getText().toString().trim().equals("");
    }

    public static boolean isEditTextHasvalue(EditText editText) {
        return InputValidation.isEditTextHasvalue(editText);
    }

    /**
     * Today as yyyy-MM-dd.
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
    }

    /**
     * Today as dd/MM/yyyy.
     */
    public static String getCurrentDateFormat() {
        return new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
    }

    /**
     * Days from fromDate to toDate, both read with the pattern; negative when toDate is earlier.
     */
    public static long dayBetween(String fromDate, String toDate, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        try {
            Date from = format.parse(fromDate);
            Date to = format.parse(toDate);
            return TimeUnit.MILLISECONDS.toDays(to.getTime() - from.getTime());
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The server's dd/MM/yyyy date as dd-MM-yyyy; any other text comes back as it is.
     */
    public String parseDateToddMMyyyy(String time) {
        try {
            Date date = new SimpleDateFormat("dd/MM/yyyy").parse(time);
            return new SimpleDateFormat("dd-MM-yyyy").format(date);
        } catch (ParseException e) {
            return time;
        }
    }
}
