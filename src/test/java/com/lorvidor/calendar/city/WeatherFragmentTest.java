/*
 * Serves weather replies from a com.sun.net.httpserver server on a free loopback port and points
 * WeatherApi at it, so the weather page inside MainActivity can be tested through fetch, cache and
 * display. The handler counts requests and answers from the volatile status, reply and tempHigh
 * fields, which tests change before calling open. Each open builds a new MainActivity, shows the
 * weather tab and returns its WeatherFragment. await then waits for toasts, and rows are read and
 * rewritten through CityDao to set or check the cached copy and its refresh time.
 */
package com.lorvidor.calendar.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dimension.calendar.R;
import com.lorvidor.calendar.MainActivity;
import com.lorvidor.calendar.ad.AdConfig;
import com.lorvidor.calendar.ad.WebViewActivity;
import com.lorvidor.calendar.data.CityDao;
import com.lorvidor.calendar.util.WeatherApi;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WeatherFragmentTest {
    /**
     * Every forecast day in the reply uses this entry; json puts two of them in days.
     */
    private static final String DAY = "{\"date\":\"D\",\"tempHigh\":\"高温 9.0℃\"}";
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * status, tempHigh and reply are read on the HTTP server's own thread, not the test thread, so
     * they are volatile and can be changed between opens.
     */
    private volatile int status = 200;
    private volatile String tempHigh = "高温 8.0℃";
    private volatile String reply;
    private HttpServer server;
    private String oldServer;
    private CityDao dao;
    private MainActivity activity;
    private ActivityController<MainActivity> controller;

    /**
     * Builds the reply for 北京 with the given description and the current tempHigh. Tests compare
     * the stored row with this exact text, so both sides must build it the same way.
     */
    private String json(String description) {
        return "{\"city\":\"北京\",\"description\":\"" + description + "\",\"temperature\":\"2℃\",\"tempHigh\":\""
                + tempHigh + "\",\"tempLow\":\"低温 -3.0℃\",\"windDirection\":\"北风\",\"windLevel\":\"3级\","
                + "\"humidity\":\"40%\",\"days\":[" + DAY + "," + DAY + "]}";
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port on loopback; the chosen port is read back
        // below to build the address.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/weather", ex -> {
            requests.incrementAndGet();
            // reply wins when it is set. Otherwise a 200 gets a full json(晴) body and any other
            // status gets {}. Example: status 500 with no reply sends {} with code 500.
            byte[] body = (reply != null ? reply : status == 200 ? json("晴") : "{}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        oldServer = WeatherApi.server;
        // Ends with a slash because fetchWeather appends weather?city= directly.
        WeatherApi.server = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        dao = new CityDao(RuntimeEnvironment.getApplication());
        // Every test starts with 北京 stored under this postID, the key that setRow updates.
        dao.insert("北京", "101010100");
    }

    @After
    public void tearDown() {
        WeatherApi.server = oldServer;
        server.stop(0);
        // These AdConfig flags are static, so each is put back to the value the tests expect at
        // start.
        AdConfig.adEnabled = AdConfig.cleanAdVisible = true;
        AdConfig.externalBrowser = AdConfig.feedbackHidden = false;
    }

    private WeatherFragment open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.tab_weather).performClick();
        // Idling with a 600 ms step also runs tasks posted with a delay up to that long, not just
        // those due now.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // Returns the first WeatherFragment in this activity's fragment manager; pages of earlier
        // activities live in other managers and are never seen.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof WeatherFragment) return (WeatherFragment) f;
        }
        throw new AssertionError("no city page");
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of idling the main looper and sleeping 20 ms, about five seconds in
        // all, so work done on other threads can post back. The final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(WeatherFragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /**
     * refreshTime is in milliseconds, the same unit as currentTimeMillis; a null weatherInfo
     * clears the cached copy.
     */
    private void setRow(long refreshTime, String weatherInfo) {
        ContentValues values = new ContentValues();
        values.put("refreshTime", refreshTime);
        values.put("weatherInfo", weatherInfo);
        dao.update(values, "postID=?", new String[] {"101010100"});
    }

    @Test
    public void firstLoadFetchesStoresAndShows() throws Exception {
        WeatherFragment page = open();
        // The single success toast marks the end of the first fetch.
        await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(1, requests.get());
        assertEquals("北京 刷新成功...", ShadowToast.getTextOfLatestToast());
        try (Cursor c = dao.query(new String[] {"weatherInfo", "refreshTime"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(json("晴"), c.getString(0).trim());
            // The row holds the body exactly as served and was written within ten seconds of this
            // check.
            assertTrue(System.currentTimeMillis() - c.getLong(1) < 10000);
        }
        assertEquals("晴", text(page, R.id.weather_description));
        // Traced: tempHigh 高温 8.0℃ and tempLow 低温 -3.0℃ show as 8/-3 with one ℃ at the end.
        assertEquals("温度 8/-3℃", text(page, R.id.temp_high_low));
        assertEquals("风向 北风3级", text(page, R.id.temp_fx_fl));
        assertEquals("湿度 40%", text(page, R.id.temp_shidu));
        assertEquals("2℃", text(page, R.id.temperature));
        // Two forecast days give three list rows, one more than the days.
        assertEquals(1 + 2, ((ListView) page.getView().findViewById(R.id.drag_list)).getAdapter().getCount());
    }

    @Test
    public void pullToRefreshAsksAgainThoughTheCacheIsFresh() throws Exception {
        WeatherFragment page = open();
        await(() -> ShadowToast.shownToastCount() == 1);
        // Called directly, just after a fresh fetch; a second request still goes out.
        page.onRefresh();
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(2, requests.get());
    }

    @Test
    public void serverFailureShowsTheCachedCopyOrToasts() throws Exception {
        status = 500;
        // refreshTime 0 makes the cached copy old, so open fetches, gets a 500 and shows the
        // cached 阴 instead.
        setRow(0, json("阴"));
        WeatherFragment page = open();
        await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(1, requests.get());
        assertEquals("阴", text(page, R.id.weather_description));

        setRow(0, null);
        // With no cached copy, the failure can only be reported, so the second toast is the
        // failure message.
        page = open();
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("刷新失败...", ShadowToast.getTextOfLatestToast());

        status = 200;
        reply = "busy"; // a malformed answer keeps the cached copy and its age
        setRow(0, json("阴"));
        // Toast counts add up across the three opens of this test, hence the waits for 1, 2 and 3.
        page = open();
        await(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("阴", text(page, R.id.weather_description));
        try (Cursor c = dao.query(new String[] {"weatherInfo", "refreshTime"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(json("阴"), c.getString(0));
            assertEquals(0, c.getLong(1));
        }
    }

    @Test
    public void advertOpensTheBuiltInBrowserUnlessDisabled() throws Exception {
        WeatherFragment page = open();
        await(() -> ShadowToast.shownToastCount() == 1);
        // With ads enabled, the advert starts WebViewActivity with the ad address in the _url
        // extra.
        page.getView().findViewById(R.id.iv_clean_advertisement).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(AdConfig.getAdUrl(), started.getStringExtra("_url"));

        AdConfig.adEnabled = false;
        page.getView().findViewById(R.id.iv_clean_advertisement).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Counts threads whose stack passes through a class ending in $HeartbeatRunnable;
        // destroying the activity must bring that count down.
        long shaking = heartbeats();
        controller.destroy();
        await(() -> heartbeats() < shaking);
    }

    private static long heartbeats() {
        return Thread.getAllStackTraces().values().stream().filter(trace -> Arrays.stream(trace)
                .anyMatch(e -> e.getClassName().endsWith("$HeartbeatRunnable"))).count();
    }

    @Test
    public void refreshAgesByNetworkAndMalformedTemperature() throws Exception {
        // 8℃, unlike the 高温 8.0℃ form used elsewhere, is shown as -- for the high.
        tempHigh = "8℃";
        WeatherFragment page = open();
        await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("温度 --/-3℃", text(page, R.id.temp_high_low));

        network(ConnectivityManager.TYPE_WIFI);
        // The age at which a refresh is due depends on the connection type. On Wi-Fi a copy 31
        // minutes old is due and one 29 minutes old is not; on mobile the bounds are 121 and 119
        // minutes.
        assertTrue(due(page, 31));
        assertFalse(due(page, 29));
        network(ConnectivityManager.TYPE_MOBILE);
        assertTrue(due(page, 121));
        assertFalse(due(page, 119));
    }

    private void network(int type) {
        // Replaces the active network with a connected one of the given type before shouldRefresh
        // is asked.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, type, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    private boolean due(WeatherFragment page, int minutesAgo) throws Exception {
        // Backdates refreshTime by the given minutes, also clearing weatherInfo, then asks the
        // page's private shouldRefresh directly.
        setRow(System.currentTimeMillis() - minutesAgo * 60_000L, null);
        Method m = WeatherFragment.class.getDeclaredMethod("shouldRefresh");
        m.setAccessible(true); // private in the page; reflection only here
        return (Boolean) m.invoke(page);
    }
}
