/*
 * Exercises the almanac page, SecondFragment, as MainActivity shows it at start. Dates are chosen
 * through the picker dialog, the arrows and the today buttons. The lunar details shown are
 * compared with the com.nlf.calendar library's values for the same day. A last test covers the
 * offline panel of the page's web tabs. Each test gets a freshly built activity from start, which
 * that test calls again after changing connectivity.
 */
package com.lorvidor.calendar.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dimension.calendar.R;
import com.lorvidor.calendar.MainActivity;
import com.lorvidor.calendar.util.AlmanacUtils;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SecondFragmentTest {
    private MainActivity activity;
    private SecondFragment page;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = (SecondFragment) activity.getSupportFragmentManager().findFragmentByTag("almanac");
    }

    private String text(int id) {
        return ((TextView) page.findView(id)).getText().toString();
    }

    /**
     * Every click is followed by running queued main-looper work, so posted view updates land
     * before the assertions.
     */
    private void click(int id) {
        page.findView(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Collects matches depth first, parent before children, in child order. Tests index the
     * result, so indices follow the layout order of the dialog or page.
     */
    private static void collect(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    /**
     * setValue alone does not notify the wheel's listener. The private listener is therefore read
     * by reflection and called with the old and new values, as a user scroll would report them.
     */
    private static void turn(NumberPicker wheel, int value) {
        int old = wheel.getValue();
        wheel.setValue(value);
        NumberPicker.OnValueChangeListener listener = ReflectionHelpers.getField(wheel, "mOnValueChangeListener");
        listener.onValueChange(wheel, old, value);
    }

    /**
     * Same title format as the page: year, one-based month and day, each followed by its
     * character, e.g. 2024年2月10日.
     */
    private static String today() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月" + now.get(Calendar.DAY_OF_MONTH) + "日";
    }

    @Test
    public void pickerConfirmShowsTheDaysAlmanac() {
        click(R.id.llTitleDate);
        Dialog picker = ShadowDialog.getLatestDialog();
        List<View> wheels = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), NumberPicker.class, wheels);
        // The wheels in layout order are year, month and day. The month wheel is one-based, since
        // value 2 makes the header read 2024-02-10.
        turn((NumberPicker) wheels.get(0), 2024);
        turn((NumberPicker) wheels.get(1), 2);
        turn((NumberPicker) wheels.get(2), 10);
        List<View> texts = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), TextView.class, texts);
        // texts.get(1) is the header echoing the picked date and texts.get(2) confirms it; index 0
        // is used in the second dialog below.
        assertTrue(((TextView) texts.get(1)).getText().toString().startsWith("2024-02-10"));
        texts.get(2).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("2024年2月10日", text(R.id.tvTitleDate));
        // The picked day is not today, so the back-to-today button appears.
        assertEquals(View.VISIBLE, page.findView(R.id.btTitleToday).getVisibility());
        assertEquals("正月初一", text(R.id.tv_date));
        Spanned week = (Spanned) ((TextView) page.findView(R.id.tv_year_date)).getText();
        assertEquals("周六 第6周", week.toString());
        // The colored span starts at index 3, just after 周六 and its space, so only the week part
        // 第6周 is highlighted.
        assertEquals(3, week.getSpanStart(week.getSpans(0, week.length(), ForegroundColorSpan.class)[0]));
        Lunar lunar = Solar.fromYmd(2024, 2, 10).getLunar();
        assertEquals(String.join(" ", lunar.getDayYi()), text(R.id.tx_yi));
        assertEquals(String.join(" ", lunar.getDayJi()), text(R.id.tx_ji));
        assertEquals(lunar.getDayPositionCaiDesc(), text(R.id.tv_dirct_cai));
        assertEquals(lunar.getDayPositionXiDesc(), text(R.id.tv_dirct_xi));
        assertEquals(lunar.getDayPositionFuDesc(), text(R.id.tv_dirct_fu));
        assertEquals(lunar.getDayNaYin(), text(R.id.tx_wuxing));
        assertEquals(lunar.getPengZuGan() + lunar.getPengZuZhi(), text(R.id.tx_pengzu));
        click(R.id.tx_jishen);
        assertEquals(String.join(" ", lunar.getDayJiShen()), ShadowToast.getTextOfLatestToast());
        TextView hour = page.findView(R.id.layout0).findViewById(R.id.tv_bottom);
        // The first period cell shows 吉 when the library gives 吉 for that period's
        // getTianShenLuck, and 凶 otherwise. It stays gray because the picked day is not today.
        assertEquals("吉".equals(lunar.getTimes().get(0).getTianShenLuck()) ? "吉" : "凶", hour.getText().toString());
        assertEquals(Color.DKGRAY, hour.getCurrentTextColor());

        click(R.id.llTitleDate);
        texts.clear();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, texts);
        // Opened a second time, the picker's first TextView reads 回到今天; clicking it resets the
        // page to today and hides the today button again.
        assertEquals("回到今天", ((TextView) texts.get(0)).getText().toString());
        texts.get(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(today(), text(R.id.tvTitleDate));
        assertEquals(View.GONE, page.findView(R.id.btTitleToday).getVisibility());
    }

    @Test
    public void arrowsStepAndWrapAndTodayGoesBack() {
        // setDate takes a zero-based month: 11 is December, shown as 12月.
        page.setDate(2100, 11, 31, false);
        click(R.id.img_next_date);
        // Dates wrap at the ends of the range: stepping forward from 2100年12月31日 lands on
        // 1901年1月1日, and stepping back from there returns to it.
        assertEquals("1901年1月1日", text(R.id.tvTitleDate));
        click(R.id.img_pre_date);
        assertEquals("2100年12月31日", text(R.id.tvTitleDate));
        click(R.id.img_pre_date);
        assertEquals("2100年12月30日", text(R.id.tvTitleDate));
        click(R.id.btTitleToday);
        assertEquals(today(), text(R.id.tvTitleDate));
        click(R.id.img_next_date);
        // Both btTitleToday and llTitleToday return the page to today.
        click(R.id.llTitleToday);
        assertEquals(today(), text(R.id.tvTitleDate));
    }

    @Test
    public void onlyTodaysCurrentHourIsRed() {
        // Position, from 0 to 11, of the current period among the twelve cells checked below.
        int index = AlmanacUtils.getCurrentHourIndex();
        int[] cells = {R.id.layout0, R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4, R.id.layout5,
                R.id.layout6, R.id.layout7, R.id.layout8, R.id.layout9, R.id.layout10, R.id.layout11};
        for (int i = 0; i < 12; i++) {
            TextView top = page.findView(cells[i]).findViewById(R.id.tv_top);
            assertEquals(i == index ? Color.RED : Color.DKGRAY, top.getCurrentTextColor());
        }
        click(R.id.img_next_date);
        // After moving to tomorrow the same cell turns gray, so the red mark depends on the date
        // being today and not only on the hour.
        TextView top = page.findView(cells[index]).findViewById(R.id.tv_top);
        assertEquals(Color.DKGRAY, top.getCurrentTextColor());
    }

    @Test
    public void leapMonthShowsFiveCharactersAndShengMenCanBeCentral() {
        // onDateSelected also takes a zero-based month, so 2023, 2, 22 is 22 March 2023, the first
        // day of a leap second month, whose name has five characters.
        page.onDateSelected(2023, 2, 22);
        assertEquals("闰二月初一", text(R.id.tv_date));
        // 2025-01-29's day star is the one whose gate is 生: it stays in the centre palace.
        assertEquals("生", Solar.fromYmd(2025, 1, 29).getLunar().getDayNineStar().getBaMenInQiMen());
        // 0 here is January, so this selects 29 January 2025.
        page.onDateSelected(2025, 0, 29);
        assertEquals("中", text(R.id.tv_dirct_sheng));
    }

    @Test
    public void offlineTabsReloadOnceTheNetworkIsBack() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so connectivity can be restored later in the same test.
        android.net.NetworkInfo online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        // The activity built before this test saw the network, so start is called again to build
        // one that sees none.
        start();
        assertEquals(View.VISIBLE, page.findView(R.id.ll_load_again).getVisibility());
        assertEquals(View.GONE, page.findView(R.id.ll_content).getVisibility());
        // Retrying while still offline keeps the reload panel up.
        click(R.id.btn_load_again);
        assertEquals(View.VISIBLE, page.findView(R.id.ll_load_again).getVisibility());

        shadowOf(manager).setActiveNetworkInfo(online);
        click(R.id.btn_load_again);
        assertEquals(View.GONE, page.findView(R.id.ll_load_again).getVisibility());
        assertEquals(View.VISIBLE, page.findView(R.id.ll_content).getVisibility());
        List<View> webViews = new ArrayList<>();
        collect(page.findView(R.id.viewpager), WebView.class, webViews);
        // Once the network is back, a retry shows the content, and the first web tab has loaded a
        // URL ending in tab/news.
        assertTrue(shadowOf((WebView) webViews.get(0)).getLastLoadedUrl().endsWith("tab/news"));
    }
}
