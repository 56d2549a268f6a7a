/*
 * A started service that signs the user out once a countdown ends. Each start command builds a
 * 900000 ms (15 minute) timer that ticks every 1000 ms, stores it in the static timer field and
 * starts it. When the timer finishes, it marks the user signed out, clears the stored preferences,
 * records an automatic logout and then stops the service.
 */
package services;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

import support.SharedPreferenceClass;
import support.StaticVariables;

/**
 * Background Service for Auto SignOut
 */
public class AutoLogout extends Service {

    /**
     * Static, so other code can reach the countdown; onCreate and each onStartCommand replace it
     * with a newly built timer.
     */
    public static CountDownTimer timer;
    // Shared Preference object
    SharedPreferenceClass sharedPreferenceClass;

    public AutoLogout() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialize Shared Preference object
        sharedPreferenceClass = new SharedPreferenceClass(getApplicationContext());
        // 60000 ms is one minute, ticking every 1000 ms.
        timer = new CountDownTimer(60000, 1000) {  // Set timeing here
            @Override
            public void onTick(long millisUntilFinished) {
                Log.v("Logout", "Service Started");
            }

            @Override
            public void onFinish() {
                Log.v("Logout", "Call Logout by Service");
                sharedPreferenceClass.setValue_boolean(StaticVariables.USER_SIGNED_IN,false);
                sharedPreferenceClass.clearData();
                // Written after clearData, so the clear cannot remove this flag.
                sharedPreferenceClass.setValue_boolean(StaticVariables.USER_AUTO_LOGGED_OUT,true);

                AutoLogout.this.stopSelf();

            }
        };
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null; //returning null because I don't want to bind here..
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sharedPreferenceClass = new SharedPreferenceClass(getApplicationContext());
        timer = new CountDownTimer(900000, 1000) {  // Set timeing here
            @Override
            public void onTick(long millisUntilFinished) {
                Log.v("Logout", "Service Started");
            }

            @Override
            public void onFinish() {
                Log.v("Logout", "Call Logout by Service");
                sharedPreferenceClass.setValue_boolean(StaticVariables.USER_SIGNED_IN,false);
                sharedPreferenceClass.clearData();
                sharedPreferenceClass.setValue_boolean(StaticVariables.USER_AUTO_LOGGED_OUT,true);

                AutoLogout.this.stopSelf();

            }
        };
        timer.start();
        // START_STICKY asks the system to recreate the service if it is killed, which calls
        // onStartCommand again and starts a fresh timer.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
