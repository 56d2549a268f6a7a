package com.elvatix.mjunction.elvatix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.StaticVariables;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void nobodySignedInSeesTheLoginScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        AppDriver.fragment(activity, StaticVariables.LoginFragment);
        assertEquals(activity.getString(R.string.text_authentication),
                AppDriver.text(activity.getWindow().getDecorView(), R.id.tv_header));
    }
}
