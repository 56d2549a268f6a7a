/*
 * Checks the automatic sign-out after fifteen minutes on the main screen. The test signs in
 * against a stub server and confirms that the auto-logout service was started. It runs that
 * service by hand, then moves the main looper's clock forward. The stored session flags are read
 * before and after the 900-second mark.
 */
package com.elvatix.mjunction.elvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import services.AutoLogout;
import stubserver.StubServer;
import support.SharedPreferenceClass;
import support.StaticVariables;

@RunWith(RobolectricTestRunner.class)
public class AutoLogoutTest {

    StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fifteenMinutesAfterTheMainScreenStartsItTheUserIsSignedOut() {
        MainActivity activity = AppDriver.signIn(server, "9876543210", "100234", StaticVariables.SelectLocationProductFragment);
        // Robolectric only records started services, so the intent is taken from the application's
        // shadow and its component is checked before the service is built.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AutoLogout.class.getName(), started.getComponent().getClassName());
        // The recorded service is never run on its own, so it is created and given one start
        // command here (flags 0, start id 1); its timer then waits on the main looper.
        Robolectric.buildService(AutoLogout.class, started).create().startCommand(0, 1);
        SharedPreferenceClass preferences = new SharedPreferenceClass(activity);

        // The main looper's clock is moved forward by 899 seconds, one second short of fifteen
        // minutes, and the tasks that fall due run; the user must still be signed in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(899));
        assertTrue(preferences.getValue_boolean(StaticVariables.USER_SIGNED_IN));
        // The one further second reaches 900 seconds, and the sign-out has to happen at exactly
        // that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(preferences.getValue_boolean(StaticVariables.USER_SIGNED_IN));
        // Signing out also blanks the stored customer code and sets a flag telling that the
        // sign-out was automatic.
        assertEquals("", preferences.getValue_string(StaticVariables.CUSTOMER_TISCO_SAP_CODE));
        assertTrue(preferences.getValue_boolean(StaticVariables.USER_AUTO_LOGGED_OUT));
    }
}
