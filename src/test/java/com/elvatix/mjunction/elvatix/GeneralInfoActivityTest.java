/*
 * Robolectric test that a notice set on the stub server is shown, rendered from its HTML, when the
 * app starts from Splash, and that proceeding from it opens MainActivity on the login screen.
 */
package com.elvatix.mjunction.elvatix;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import support.StaticVariables;

@RunWith(RobolectricTestRunner.class)
public class GeneralInfoActivityTest {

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
    public void noticeFromTheStartShowsItsHtmlAndProceedOpensTheMainScreen() {
        // The stub reports a notice carrying this HTML; the app's start-up path is expected to
        // open the info screen for it.
        server.setInfo(true, "<h3>Notice</h3><p>Loading stops on <b>Sunday</b>.</p>");
        Robolectric.buildActivity(Splash.class).setup();

        GeneralInfoActivity info = AppDriver.next(GeneralInfoActivity.class);
        View screen = info.getWindow().getDecorView();
        assertEquals(info.getString(R.string.header_general_info), AppDriver.text(screen, R.id.tv_header));
        // HTML rendering turns the heading and paragraph into blocks separated by a blank line and
        // drops the bold tags; trim removes trailing line breaks.
        assertEquals("Notice\n\nLoading stops on Sunday.", AppDriver.text(screen, R.id.tv_info).trim());

        AppDriver.click(screen, R.id.tv_proceed);
        MainActivity main = AppDriver.next(MainActivity.class);
        // The returned fragment is unused; the call only waits for the login screen to show.
        AppDriver.fragment(main, StaticVariables.LoginFragment);
    }
}
