/*
 * Exercises the city weather page, CityFragment, inside MainActivity together with the screens it
 * leads to: the permission request, city search and city management. Cities live in the
 * application's database through CityDao, which those screens write and the tests read back. Tests
 * seed rows before open and call restart so the page picks up rows changed elsewhere. Every
 * weather request is sent away from the configured server, and static settings changed by a test
 * are put back afterwards.
 */
package com.lorvidor.calendar.city;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dimension.calendar.R;
import com.lorvidor.calendar.MainActivity;
import com.lorvidor.calendar.ManagerCityActivity;
import com.lorvidor.calendar.QueryCityActivity;
import com.lorvidor.calendar.ad.AdConfig;
import com.lorvidor.calendar.data.City;
import com.lorvidor.calendar.data.CityDao;
import com.lorvidor.calendar.util.CityUtils;
import com.lorvidor.calendar.util.Permissions;
import com.lorvidor.calendar.util.WeatherApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CityFragmentTest {
    /**
     * Captured when the test instance is built, which happens before noServer runs, so restore can
     * put back the configured address.
     */
    private final String server = WeatherApi.server;
    private final CityDao dao = new CityDao(RuntimeEnvironment.getApplication());
    private ActivityController<MainActivity> main;
    private MainActivity activity;
    private CityFragment page;

    @Before
    public void noServer() {
        // Every weather request in this class goes to loopback port 1 instead of the configured
        // server.
        WeatherApi.server = "http://127.0.0.1:1/";
    }

    @After
    public void restore() {
        WeatherApi.server = server;
        // AdConfig.feedbackHidden is static and outlives the activity, so a test that sets it
        // would otherwise hide the feedback entry in later tests.
        AdConfig.feedbackHidden = false;
    }

    private void open() {
        // Each call builds a fresh MainActivity, clicks the weather tab and runs the queued work,
        // so the page is showing before tests touch its views.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        activity.findViewById(R.id.tab_weather).performClick();
        ShadowLooper.idleMainLooper();
        page = (CityFragment) activity.getSupportFragmentManager().findFragmentByTag("weather");
    }

    private void restart() {
        // Drives a full pause, stop, restart, start and resume cycle. The tests rely on the page
        // rereading the stored cities along this path, since titles change only after it.
        main.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
    }

    /** Drains a's started activities; counts class c. */
    private static int started(Activity a, Class<?> c) {
        int n = 0;
        // getNextStartedActivity removes each intent it returns, so the loop empties the queue.
        // With Permissions and then QueryCityActivity queued, counting QueryCityActivity gives 1,
        // and a second call then gives 0 for either class.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            n += c.getName().equals(i.getComponent().getClassName()) ? 1 : 0;
        }
        return n;
    }

    private static QueryCityActivity query(String text) {
        // Builds a fresh search screen, types the text and presses the action button; the caller
        // then inspects the result list or the latest toast.
        QueryCityActivity q = Robolectric.buildActivity(QueryCityActivity.class).setup().get();
        ((EditText) q.findViewById(R.id.query_input)).setText(text);
        q.findViewById(R.id.action_button).performClick();
        return q;
    }

    @Test
    public void noCityAsksPermissionThenOpensQueryOnce() {
        open();
        // With no city stored, opening the page starts an activity for result that carries the
        // app's permission list under APP_PERMISSIONS.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertArrayEquals(Permissions.PERMISSIONS, request.getStringArrayExtra("APP_PERMISSIONS"));
        assertEquals(1, started(activity, Permissions.class));
        // The result is delivered between pause and resume, as Android does when returning from
        // another activity. Even a cancelled result sets the ok2 flag and opens the search exactly
        // once.
        main.pause();
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        main.resume();
        assertTrue(activity.getSharedPreferences("showalert", 0).getBoolean("ok2", false));
        assertEquals(1, started(activity, QueryCityActivity.class));
    }

    @Test
    public void queryStoresCitiesThePageShows() {
        open();
        // Three searches cover the three outcomes. Empty input only toasts, a name with no match
        // toasts a not-found message, and a prefix lists matches; clicking the first match stores
        // it and closes the screen.
        query("");
        assertEquals("请输入城市名", ShadowToast.getTextOfLatestToast());
        query("巴黎");
        assertEquals("没有找到该城市", ShadowToast.getTextOfLatestToast());
        QueryCityActivity q = query("北");
        shadowOf((ListView) q.findViewById(R.id.city_list)).performItemClick(0);
        assertTrue(q.isFinishing());
        assertEquals("[北京]", CityUtils.toCityList(dao.query(null, null, null, null)).toString());
        restart();
        assertEquals("北京", page.titleDate.getText().toString());
        // One stored city leaves the page indicator gone; a second city makes it visible.
        assertEquals(View.GONE, page.findView(R.id.indicator).getVisibility());
        shadowOf((ListView) query("上").findViewById(R.id.city_list)).performItemClick(0);
        restart();
        assertEquals(View.VISIBLE, page.findView(R.id.indicator).getVisibility());
        // After 上海 is added, both the pager and the indicator's private currentPage sit on index
        // 1, the city just added, and the title follows it.
        assertEquals(1, ((ViewPager) page.findView(R.id.main_viewpager)).getCurrentItem());
        assertEquals(1, (int) ReflectionHelpers.getField(page.findView(R.id.indicator), "currentPage"));
        assertEquals("上海", page.titleDate.getText().toString());
    }

    @Test
    public void managerDeletionUpdatesListAndPage() {
        // Two rows are stored before open, so the page starts with cities and the no-city
        // permission path is not taken.
        dao.insert("北京", "101010100");
        dao.insert("上海", "101020100");
        open();
        ListView list = Robolectric.buildActivity(ManagerCityActivity.class).setup().get()
                .findViewById(R.id.city_list);
        // A long press on row 0 deletes that city at once. The list shrinks to the remaining city,
        // and the same row is gone from the database.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals(1, list.getCount());
        assertEquals("上海", list.getItemAtPosition(0).toString());
        assertEquals("[上海]", CityUtils.toCityList(dao.query(null, null, null, null)).toString());
        restart();
        assertEquals("上海", page.titleDate.getText().toString());
        assertEquals(1, ((ViewPager) page.findView(R.id.main_viewpager)).getAdapter().getCount());
    }

    @Test
    public void titleTapNeedsNetworkThenOpensManager() {
        dao.insert("北京", "101010100");
        open();
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // The original network info is kept in net so the second tap can run with connectivity
        // restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Without an active network the title tap only toasts and starts no manager screen; with
        // one, exactly one ManagerCityActivity is started.
        page.findView(R.id.llTitleDate).performClick();
        assertEquals("您的网络不给力哦！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, started(activity, ManagerCityActivity.class));
        shadowOf(cm).setActiveNetworkInfo(net);
        page.findView(R.id.llTitleDate).performClick();
        assertEquals(1, started(activity, ManagerCityActivity.class));
    }

    @Test
    public void feedbackThanksAndCanBeHidden() {
        open();
        page.feedbackTv.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sure_tv).performClick();
        assertEquals("感谢您提出宝贵的意见", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // Set only after the first page is built; the second open builds a new activity whose page
        // must hide the feedback entry.
        AdConfig.feedbackHidden = true;
        open();
        assertEquals(View.GONE, page.feedbackTv.getVisibility());
    }

    @Test
    public void agreementShowsAssetText() {
        open();
        page.agreementTv.performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        // Choosing the agreement entry closes the chooser and opens a second dialog whose body
        // equals the xy.txt asset as read by CityFragment.readAsset.
        chooser.findViewById(R.id.xieyi_tv).performClick();
        Dialog text = ShadowDialog.getLatestDialog();
        assertFalse(chooser.isShowing());
        assertEquals(CityFragment.readAsset(activity, "xy.txt"),
                ((TextView) text.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("好的", ((TextView) text.findViewById(R.id.tv_cancle)).getText().toString());
    }

    @Test
    public void updateCitiesKeepsCurrentCity() {
        open();
        ViewPager pager = (ViewPager) page.findView(R.id.main_viewpager);
        City a = new City("A", "1", null), b = new City("B", "2", null),
                c = new City("C", "3", null);
        // Traced: with [A, B] and the pager on B, shrinking to [B] leaves index 0 showing B.
        // Growing to [B, A, C] moves the pager to index 2, the last entry. Dropping B to leave [A,
        // C] keeps C, now at index 1, as the title.
        page.updateCities(Arrays.asList(a, b));
        pager.setCurrentItem(1);
        page.updateCities(Arrays.asList(b));
        assertEquals(0, pager.getCurrentItem());
        assertEquals("B", page.titleDate.getText().toString());
        page.updateCities(Arrays.asList(b, a, c));
        assertEquals(2, pager.getCurrentItem());
        page.updateCities(Arrays.asList(a, c));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("C", page.titleDate.getText().toString());
    }
}
