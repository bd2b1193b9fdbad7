/*
 * Checks the main screen's first state and its tab switching. At start the almanac fragment is
 * shown with today's date as its title and the weather fragment is hidden. Clicks on the two tabs
 * then swap which of them is hidden.
 */
package com.lorvidor.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dimension.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsOnTheAlmanacAndSwitchesPages() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment almanac = activity.getSupportFragmentManager().findFragmentByTag("almanac");
        Fragment weather = activity.getSupportFragmentManager().findFragmentByTag("weather");
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from zero, so on January 5 it returns 0, and adding one gives the
        // expected title year年1月5日.
        String title = now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月"
                + now.get(Calendar.DAY_OF_MONTH) + "日";
        assertEquals(title, ((TextView) almanac.getView().findViewById(R.id.tvTitleDate)).getText().toString());
        assertFalse(almanac.isHidden());
        assertTrue(weather.isHidden());
        // ImmersionBar's init makes the status bar transparent.
        assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());

        activity.findViewById(R.id.tab_weather).performClick();
        // The tab click's effect is asserted only after the pending main-looper work has run.
        ShadowLooper.idleMainLooper();
        assertTrue(almanac.isHidden());
        assertFalse(weather.isHidden());
        // isShown also requires every ancestor to be visible, so this checks the page is really on
        // screen and not merely unhidden.
        assertTrue(weather.getView().isShown());

        activity.findViewById(R.id.tab_almanac).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(almanac.isHidden());
        assertTrue(weather.isHidden());
    }
}
