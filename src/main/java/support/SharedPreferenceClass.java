package support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored session and profile values, all in one preferences file
 */

public class SharedPreferenceClass {

    private static final String PREFERENCE_NAME = "elvatix_preference";
    private SharedPreferences sharedPreferences;

    public SharedPreferenceClass(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    // A missing key reads as "", so callers can compare the result directly.
    public String getValue_string(String key) {
        return sharedPreferences.getString(key, "");
    }

    public void setValue_string(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public boolean getValue_boolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public void setValue_boolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public long getValue_long(String key) {
        return sharedPreferences.getLong(key, 0);
    }

    public void setValue_long(String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }

    public void clearData() {
        sharedPreferences.edit().clear().apply();
    }
}
