/*
 * Starts the splash activity against a stub server whose oldest accepted version is set in each
 * test, and checks where the app goes from there. When the installed version is not below the
 * oldest accepted one, the app moves on to the main activity's login fragment. When it is below,
 * an update dialog appears and no activity starts. The dialog's update button opens the store's
 * market link, or the store's web page when no app can handle that link.
 */
package com.elvatix.mjunction.elvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import support.StaticVariables;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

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
    public void installedVersionEqualToTheOldestAcceptedGoesOnToTheLoginScreen() {
        // The installed versionCode is 19; the seed's OldVersion is 19 and its InfoStatus false.
        server.setOldVersion(19);
        // Building with setup runs the activity through create, start and resume before the next
        // screen is awaited.
        Robolectric.buildActivity(Splash.class).setup();

        MainActivity main = AppDriver.next(MainActivity.class);
        AppDriver.fragment(main, StaticVariables.LoginFragment);
    }

    /** Starts the app with an installed version older than the oldest accepted; returns the update dialog. */
    private Dialog updateDialog() {
        // 20 is one above the installed versionCode of 19, so the installed version counts as too
        // old.
        server.setOldVersion(20);
        Robolectric.buildActivity(Splash.class).setup();

        // The dialog is recognised by its update view, so any other dialog shown first does not
        // end the wait.
        Dialog dialog = AppDriver.waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest.isShowing() && latest.findViewById(R.id.tv_update) != null ? latest : null;
        });
        // A further wait lets pending work run once more, so the check that no activity started is
        // not made too early.
        AppDriver.waitFor(() -> true);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        return dialog;
    }

    @Test
    public void olderInstalledVersionShowsTheUpdateDialogWhichOpensTheStore() {
        Dialog dialog = updateDialog();
        AppDriver.click(dialog.getWindow().getDecorView(), R.id.tv_update);
        // Robolectric records the started intent without launching it, so its action and data can
        // be read directly.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.elvatix.mjunction.elvatix", store.getData().toString());
    }

    @Test
    public void withoutAStoreAppTheUpdateOpensTheStoresWebPage() {
        Dialog dialog = updateDialog();
        // Only a browser is installed: it handles the web page, nothing handles the market scheme.
        String page = "https://play.google.com/store/apps/details?id=com.elvatix.mjunction.elvatix";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        // checkActivities(true) makes Robolectric refuse to start an activity that no registered
        // app resolves, so the market intent fails and only the web address registered above can
        // be opened.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        AppDriver.click(dialog.getWindow().getDecorView(), R.id.tv_update);
        assertEquals(page, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString());
    }
}
