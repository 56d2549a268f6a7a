package com.elvatix.mjunction.elvatix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The start: runs the launcher activity as the host starts it, against the stand-in server, and
 * prints the screen it reaches. Run with: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        StubServer server = AppDriver.startServer();
        Activity activity = Robolectric.buildActivity(Splash.class).setup().get();
        // Follow each screen the app opens until it stays on one for about two seconds.
        for (int quiet = 0; quiet < 20; quiet++) {
            AppDriver.waitFor(() -> true);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The permission request has no component: it is not a screen of the app.
            if (intent != null && intent.getComponent() != null) {
                quiet = 0;
                activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        TextView header = (TextView) activity.findViewById(R.id.tv_header);
        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.ll_container_main);
        System.out.println("Screen: " + activity.getClass().getSimpleName()
                + (header == null ? "" : ", header \"" + header.getText() + "\"")
                + (fragment == null ? "" : ", fragment " + fragment.getTag()));
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
