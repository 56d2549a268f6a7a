package utility;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Device details sent with a booking
 */

public class Constant {

    /**
     * The device id, or "" where the phone does not let it be read.
     */
    public static String getDeviceIMEI(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = telephonyManager.getDeviceId();
            return deviceId == null ? "" : deviceId;
        } catch (SecurityException e) {
            return "";
        }
    }
}
