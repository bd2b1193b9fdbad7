/*
 * Shows the lunar almanac for one selected day, with a tabbed pager of WeatherFragment pages below
 * it. The shared selectedDate is moved by the arrow buttons, the today controls and the date
 * picker. Each of these ends in onDateSelected, which rewrites the title through setDate (only
 * under MainActivity) and fills every almanac view through bindDayInfo. initViews must run before
 * any of these, since they write to the views it looks up. When there is no network the pager
 * content is swapped for a retry layout, and page analytics start in onResume and end in onPause.
 */
package com.lorvidor.calendar.city;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import b.b.a.h;

import com.dimension.calendar.R;
import com.google.android.material.tabs.TabLayout;
import com.lorvidor.calendar.MainActivity;
import com.lorvidor.calendar.ad.TabConfig;
import com.lorvidor.calendar.ad.WeatherFragment;
import com.lorvidor.calendar.util.AlmanacUtils;
import com.lorvidor.calendar.util.LunarCalendar;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SecondFragment extends BaseFragment {
    private TextView dateText;
    private TextView wuxingText;
    private TextView chongshaText;
    private TextView zhishenText;
    private TextView shieshenText;
    private TextView pengzuText;
    private TextView jishenText;
    private TextView taishenText;
    private TextView xiongshenText;
    private TextView xingxiuText;
    private TextView yearText;
    private TextView yearDateText;
    /**
     * Twelve hour cells, bound in bindCell by index 0 to 11.
     */
    private View cell0, cell1, cell2, cell3, cell4, cell5, cell6, cell7, cell8, cell9, cell10, cell11;
    private TextView yiText;
    private TextView jiText;
    private TextView caiDirectionText;
    private TextView shengDirectionText;
    private TextView xiDirectionText;
    private TextView fuDirectionText;
    /**
     * The one date shared by navigation, the picker and the title. It starts at the current
     * moment, and set(year, month, day) later changes only its date fields, so the time of day
     * stays as it was.
     */
    private Calendar selectedDate = Calendar.getInstance();
    private TextView titleDateText;
    private TextView titleDateNText;
    private LinearLayout titleDateLayout;
    private Button todayButton;
    private LinearLayout todayLayout;
    /**
     * Holds 1 when setDate is called with chineseTitle false and 0 otherwise; it picks between the
     * dotted and the 年月日 title strings.
     */
    private int titleFormat;
    private LunarCalendar currentLunar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LinearLayout loadAgainLayout;
    private LinearLayout contentLayout;
    private TextView loadAgainButton;
    private ImageView prevDateImage;
    private ImageView nextDateImage;
    /**
     * Bounds of the supported year range; they limit the picker and are where the day arrows wrap.
     */
    public static int minYear = 1901;
    public static int maxYear = 2100;
    private TabPagerAdapter pagerAdapter;

    /**
     * Builds and shows a date picker that starts at the given date (clamped into the supported
     * range), reports the chosen day to onDateSelected, and offers a control that jumps back to
     * today.
     */
    private void showDatePicker(Date date) {
        int colorPrimary = getResources().getColor(R.color.colorPrimary);
        final a.a.a.a.a_2 picker = new a.a.a.a.a_2(getActivity());

        picker.v(new SimpleDateFormat("yyyy-MM-dd").format(date));//设置默认日期

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int  year = calendar.get(Calendar.YEAR);
        int  month = calendar.get(Calendar.MONTH) + 1;
        int  day = calendar.get(Calendar.DAY_OF_MONTH);

        picker.f(true);
        picker.F(true);
        picker.y(a.a.a.c.a_2.c(getActivity(), 10.0F));
        picker.t(-4473925);
        picker.s("回到今天");
        picker.u(colorPrimary);
        picker.w(colorPrimary);
        picker.x(colorPrimary);
        picker.D(colorPrimary);
        picker.E(colorPrimary);
        picker.C(colorPrimary);
        // The outer limits are the first day of minYear and the last day of maxYear.
        picker.u0(maxYear, 12, 31);
        picker.v0(minYear, 1, 1);

        // Clamp the starting date: a year of 2150 starts the picker at 2100-12-31, and a year of
        // 1890 starts it at 1901-01-01.
        if (year > maxYear) {
            picker.w0(maxYear, 12, 31);
        } else if (year < minYear){
            picker.w0(minYear, 1, 1);
        } else {
            picker.w0(year, month, day);
        }

        picker.B(false);
        picker.q0(false);
        picker.s0(new a.a.a.a.a_2.h() {
            @Override
            public void b(String year1, String month, String day) {

                // The picker delivers strings with a 1-based month, so one is taken off to match
                // Calendar's 0-based month: "03" becomes 2 (March).
                onDateSelected(
                    Integer.parseInt(year1),
                    Integer.parseInt(month) - 1,
                    Integer.parseInt(day));
            }
        });
        // In each scroll callback, the changed value takes its own slot in the dash-joined
        // year-month-day string, and the other two slots are read back from the picker.
        picker.t0(new a.a.a.a.a_2.g() {
            @Override
            public void a(int numberIndex, String month) {
                picker.v(picker.j0() + "-" + month + "-" + picker.f0());
            }

            @Override
            public void b(int numberIndex, String year1) {
                picker.v(year1 + "-" + picker.i0() + "-" + picker.f0());
            }

            @Override
            public void c(int numberIndex, String day) {
                picker.v(picker.j0() + "-" + picker.i0() + "-" + day);
            }
        });
        picker.k();
        // Its click sets today's date through goToToday before a() is called on the picker.
        picker.m().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToToday();
                picker.a();
            }
        });
    }

    /**
     * Fills every almanac view for the given day from one LunarCalendar, so each AlmanacUtils
     * lookup sees the same lunar date.
     */
    private void bindDayInfo(Calendar calendar)
    {
        LunarCalendar lunar = new LunarCalendar(calendar);
        String lunarDateStr = lunar.getLunarDateString();
        // Only the tail of the lunar string is kept: 5 characters when it contains the leap-month
        // mark 闰, else 4. For example, a 12-character string without 闰 yields characters 8 to 11.
        int count = lunarDateStr.contains("闰") ? 5 : 4;
        String date = lunarDateStr.substring(lunarDateStr.length() - count);
        // The font is loaded from assets again on every bind.
        Typeface fontL = Typeface.createFromAsset(getActivity().getAssets(), "fonts/kt.ttf");
        dateText.setTypeface(fontL);
        dateText.setText(date);

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) and indexes weekNames directly, so the
        // array needs at least eight entries.
        String format = LunarCalendar.weekNames[calendar.get(Calendar.DAY_OF_WEEK)] + " " + "第" + calendar.get(Calendar.WEEK_OF_YEAR) + "周";
        SpannableString spannableString = new SpannableString(format);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF0000"));
        // Colors red everything from index 3 to the end. With a two-character week name plus the
        // space, that is the 第N周 part.
        spannableString.setSpan(colorSpan, 3, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        yearDateText.setText(spannableString);
        yearText.setText(lunar.getYearText());

        Map<String, String> yiJiMap = AlmanacUtils.getYiJi(lunar);
        // If the map is null, the yi and ji views keep the text of the previously bound day.
        if (yiJiMap != null) {
            String yi = yiJiMap.get("yi");
            String ji = yiJiMap.get("ji");

            if (yi != null && yi.length() > 0) {
                yiText.setText(yi);
            } else {
                yiText.setText("无");
            }
            if (ji != null && ji.length() > 0) {
                jiText.setText(ji);
            } else {
                jiText.setText("无");
            }
        }

        // Entries are joined by "&", and each one's value follows an em dash. An entry without "—"
        // would make index 1 out of bounds. An entry naming none of the four gods is ignored.
        String dirctString = AlmanacUtils.getDirections(lunar);
        String[] dirctList = dirctString.split("&");
        for(int i = 0; i < dirctList.length; i++) {
            String dirct = dirctList[i];
            String dirctValue = dirct.split("—")[1];
            if (dirct.contains("财神")) {
                caiDirectionText.setText(dirctValue);
            } else if (dirct.contains("喜神")) {
                xiDirectionText.setText(dirctValue);
            } else if (dirct.contains("福神")) {
                fuDirectionText.setText(dirctValue);
            } else if (dirct.contains("生门")) {
                shengDirectionText.setText(dirctValue);
            }
        }

        String wuxing = AlmanacUtils.getWuXing(lunar);
        wuxingText.setText(wuxing);

        String chongsha = AlmanacUtils.getChongSha(lunar);
        chongshaText.setText(chongsha);

        String zhishen = AlmanacUtils.getZhiShen(lunar);
        zhishenText.setText(zhishen);

        String shieshen = AlmanacUtils.getShieShen(lunar);
        shieshenText.setText(shieshen);

        // Line breaks are stripped so the text shows as a single run.
        String pengzu = AlmanacUtils.getPengZu(lunar).replaceAll("\n", "");
        pengzuText.setText(pengzu);

        Map<String, String> jiXiongMap = AlmanacUtils.getJiXiongShen(lunar);
        // A null map leaves both god views, and their click listeners, as they were for the
        // previous day.
        if (jiXiongMap != null) {
            final String js = jiXiongMap.get("js");
            final String xs = jiXiongMap.get("xs");

            if (js != null && js.length() > 0) {
                jishenText.setText(js);
                // Tapping opens a long toast with the full text. The listener is attached only
                // when the text is non-empty, and dropped otherwise.
                jishenText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(activity, js, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                jishenText.setText("无");
                jishenText.setOnClickListener(null);
            }
            if (xs != null && xs.length() > 0) {
                xiongshenText.setText(xs);
                xiongshenText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(activity, xs, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
               // Clearing the listener keeps a tap from showing the previous day's text.
               xiongshenText.setText("无");
               xiongshenText.setOnClickListener(null);
            }
        }

        String taishenString = AlmanacUtils.getTaiShen(lunar);
        taishenText.setText(taishenString);

        String xingxiuString = AlmanacUtils.getXingXiu(lunar);
        xingxiuText.setText(xingxiuString);

        bindCell(0, cell0, lunar);
        bindCell(1, cell1, lunar);
        bindCell(2, cell2, lunar);
        bindCell(3, cell3, lunar);
        bindCell(4, cell4, lunar);
        bindCell(5, cell5, lunar);
        bindCell(6, cell6, lunar);
        bindCell(7, cell7, lunar);
        bindCell(8, cell8, lunar);
        bindCell(9, cell9, lunar);
        bindCell(10, cell10, lunar);
        bindCell(11, cell11, lunar);
    }

    /**
     * Moves the shared date to today's date and rebinds through onDateSelected, which also
     * rewrites the title under MainActivity.
     */
    private void goToToday() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        selectedDate.set(year, month, day);
        onDateSelected(year, month, day);
    }

    /**
     * The cast assumes every pager page is a WeatherFragment, which holds for pages built by
     * TabPagerAdapter.
     */
    private WeatherFragment getCurrentPage() {
        return (WeatherFragment)pagerAdapter.getPrimaryFragment();
    }

    /**
     * Creates one WeatherFragment page per tab list from TabConfig and links the pager to the
     * tabs. It then shows either the content or the retry layout, based on a network check made
     * once here.
     */
    private void setupPager() {
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), new TabConfig().getTabs());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);

        if (AlmanacUtils.isNetworkAvailable(activity)) {
            loadAgainLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            loadAgainLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            // The retry listener is attached only when setup happens offline. Each tap checks the
            // network again and reloads only the page currently shown.
            loadAgainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AlmanacUtils.isNetworkAvailable(activity)) {
                        loadAgainLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);

                        getCurrentPage().reload();
                    } else {
                        loadAgainLayout.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Under MainActivity this rewrites selectedDate and the title. chineseTitle false gives
     * titleFormat 1, the 年月日 form.
     */
    private void notifyDateChanged(int year, int month, int day) {
        if (activity instanceof MainActivity) {
            setDate(year, month, day, false);
        }
    }

    /**
     * Writes the hour name and its luck into one cell and highlights it red when it is the current
     * hour of today.
     */
    public void bindCell(int index, View cell, LunarCalendar lunar) {
        TextView tv_top = cell.findViewById(R.id.tv_top);
        TextView tv_bottom = cell.findViewById(R.id.tv_bottom);
        // hourNames is read from index 1, so cells 0 to 11 show entries 1 to 12.
        tv_top.setText(LunarCalendar.hourNames[index + 1]);
        int jiXiong = AlmanacUtils.getHourLuck(lunar)[index];
        String zt = "凶";
        // A luck value of 1 shows 吉; any other value shows 凶.
        if (jiXiong == 1) { //吉
            zt = "吉";
        }
        tv_bottom.setText(zt);
        // Both conditions are needed: the current hour index alone would also highlight that hour
        // on any other day.
        if (AlmanacUtils.getCurrentHourIndex() == index && AlmanacUtils.isToday(lunar.getTime())) {
            tv_bottom.setTextColor(Color.RED);
            tv_top.setTextColor(Color.RED);
            cell.findViewById(R.id.line).setBackgroundColor(Color.RED);
        }else {
            tv_bottom.setTextColor(Color.DKGRAY);
            tv_top.setTextColor(Color.DKGRAY);
            cell.findViewById(R.id.line).setBackgroundColor(Color.DKGRAY);
        }
    }

    @Override
    public void setupStatusBar() {
        h.i0(this).B();
    }

    /**
     * Looks up every view and wires the title, arrow and today controls. It ends by setting up the
     * pager, which needs tabLayout, viewPager and the retry views found just above.
     */
    @Override
    protected void initViews() {
        prevDateImage =  (ImageView) findView(R.id.img_pre_date);
        nextDateImage = (ImageView) findView(R.id.img_next_date);

        prevDateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrows act only when hosted by MainActivity.
                if (activity instanceof MainActivity) {
                    goToPreviousDay();
                }
            }
        });
        nextDateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity instanceof MainActivity) {
                    goToNextDay();
                }
            }
        });

        titleDateText = (TextView) findView(R.id.tvTitleDate);
        titleDateNText = (TextView) findView(R.id.tvTitleDateN);
        titleDateLayout = (LinearLayout) findView(R.id.llTitleDate);

        todayButton = (Button) findView(R.id.btTitleToday);
        todayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToToday();
            }
        });
        todayLayout = (LinearLayout) findView(R.id.llTitleToday);
        todayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToToday();
            }
        });

        dateText = (TextView) findView(R.id.tv_date);
        yearText = (TextView) findView(R.id.tv_year);
        yearDateText = (TextView) findView(R.id.tv_year_date);
        yiText = (TextView) findView(R.id.tx_yi);
        jiText = (TextView) findView(R.id.tx_ji);
        caiDirectionText = (TextView) findView(R.id.tv_dirct_cai);
        xiDirectionText = (TextView) findView(R.id.tv_dirct_xi);
        fuDirectionText = (TextView) findView(R.id.tv_dirct_fu);
        shengDirectionText = (TextView) findView(R.id.tv_dirct_sheng);
        wuxingText = (TextView) findView(R.id.tx_wuxing);
        chongshaText = (TextView) findView(R.id.tx_chongsha);
        zhishenText = (TextView) findView(R.id.tx_zhishen);
        shieshenText = (TextView) findView(R.id.tx_shieshen);
        pengzuText = (TextView) findView(R.id.tx_pengzu);
        jishenText = (TextView) findView(R.id.tx_jishen);
        taishenText = (TextView) findView(R.id.tx_taishen);
        xiongshenText = (TextView) findView(R.id.tx_xiongshen);
        xingxiuText = (TextView) findView(R.id.tx_xingxiu);

        cell0 = findView(R.id.layout0);
        cell1 = findView(R.id.layout1);
        cell2 = findView(R.id.layout2);
        cell3 = findView(R.id.layout3);
        cell4 = findView(R.id.layout4);
        cell5 = findView(R.id.layout5);
        cell6 = findView(R.id.layout6);
        cell7 = findView(R.id.layout7);
        cell8 = findView(R.id.layout8);
        cell9 = findView(R.id.layout9);
        cell10 = findView(R.id.layout10);
        cell11 = findView(R.id.layout11);

        tabLayout = (TabLayout) findView(R.id.tabs);
        viewPager = (ViewPager) findView(R.id.viewpager);

        loadAgainLayout = (LinearLayout) findView(R.id.ll_load_again);
        contentLayout = (LinearLayout) findView(R.id.ll_content);
        loadAgainButton = (TextView)findView(R.id.btn_load_again);

        // Only the solar title line stays visible, and the today layout is shown.
        titleDateNText.setVisibility(View.GONE);
        todayLayout.setVisibility(View.VISIBLE);
        titleDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(selectedDate.getTime());
            }
        });

        setupPager();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_second, container,false);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        if (activity instanceof MainActivity) {
            // getSelectedCalendar already rebinds through onDateSelected, and the calendar it
            // returns is bound again here.
            bindDayInfo(getSelectedCalendar());
        }
    }

    @Override
    protected void onHidden() {
        super.onHidden();
    }

    /**
     * Updates the title and selectedDate first, then binds the almanac for a calendar built from
     * the current moment with its date fields replaced.
     */
    @Override
    public void onDateSelected(int year, int month, int day) {
        notifyDateChanged(year, month, day);
        Calendar curCalendar = Calendar.getInstance();
        // Calendar recomputes only when read, so setting the three fields in a row gives the
        // intended date even on the 31st. For example, month index 1 and day 10 give February 10
        // rather than an overflow into March.
        curCalendar.set(Calendar.YEAR, year);
        curCalendar.set(Calendar.MONTH, month);
        curCalendar.set(Calendar.DAY_OF_MONTH, day);
        bindDayInfo(curCalendar);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SecondFragment");
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SecondFragment");
    }

    /**
     * Adding one day rolls month and year over. Past 2100-12-31 the date becomes 1901-01-01, and
     * before 1901-01-01 it becomes 2100-12-31.
     */
    public void goToNextDay() {
        // Adding a day rolls month and year over as needed.
        selectedDate.add(Calendar.DATE, 1);
        int year = selectedDate.get(Calendar.YEAR);
        // wrap around the supported year range
        if (year > maxYear) {
            selectedDate.set(minYear, Calendar.JANUARY, 1);
        } else if (year < minYear) {
            selectedDate.set(maxYear, Calendar.DECEMBER, 31);
        }

        System.err.println(selectedDate.toString());

        // Called for its side effect of rebinding the views and title; the returned calendar is
        // not used.
        getSelectedCalendar();
    }

    /**
     * Mirrors goToNextDay with a step of minus one day, so 1901-01-01 goes back to 2100-12-31.
     */
    public void goToPreviousDay() {
        selectedDate.add(Calendar.DATE, -1);
        int year = selectedDate.get(Calendar.YEAR);

        // wrap around the supported year range
        if (year > maxYear) {
            selectedDate.set(minYear, Calendar.JANUARY, 1);
        } else if (year < minYear) {
            selectedDate.set(maxYear, Calendar.DECEMBER, 31);
        }

        System.err.println(selectedDate.toString());

        getSelectedCalendar();
    }

    public Calendar getSelectedCalendar() {
        // Every read of the selected date also rebinds the almanac views and, under MainActivity,
        // rewrites the title through setDate.
        onDateSelected(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH),
                selectedDate.get(Calendar.DATE));
        return selectedDate;
    }

    /**
     * Years outside minYear to maxYear return early and leave selectedDate, the today button and
     * the title unchanged, although titleFormat is still updated.
     */
    public void setDate(int year, int month, int day, boolean chineseTitle) {
        if (chineseTitle) {
            titleFormat = 0;
        } else {
            titleFormat = 1;
        }

        if (year > maxYear || year < minYear) {
            return;
        }

        selectedDate.set(year, month, day);

        // The today button is hidden while today is selected.
        if (AlmanacUtils.isToday(selectedDate.getTime())) {
            todayButton.setVisibility(View.GONE);
        } else {
            todayButton.setVisibility(View.VISIBLE);
        }

        // The month arrives 0-based, so one is added for display and for LunarCalendar. For
        // example, year Y, month index 2 and day 5 give "Y.3.5", or "Y年3月5日" when titleFormat is
        // 1.
        String solarTitle1 = year + "." + (month + 1) + "." + day;
        currentLunar = new LunarCalendar(year, (month + 1), day);
        String solarTitle2 = year + "年" + (month + 1) + "月" + day + "日";
        String solarTitle3 = titleFormat == 1 ? solarTitle2 : solarTitle1;
        titleDateText.setText(solarTitle3);
        titleDateNText.setText(currentLunar.getLunarTitle());
    }

    /**
     * Holds one WeatherFragment per title list, built up front, and tracks the page the pager last
     * made primary.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments = new ArrayList<>();

        private List<List<String>> titles;

        private Fragment primaryFragment;

        /**
         * Before the pager has called setPrimaryItem, this returns the first page.
         */
        Fragment getPrimaryFragment() {
            if (primaryFragment == null) {
                primaryFragment = getItem(0);
            }
            return primaryFragment;
        }

        public TabPagerAdapter(FragmentManager fm, List<List<String>> titles) {
            super(fm);
            this.titles = titles;
            for(List<String> title : titles) {
                WeatherFragment titleItem = new WeatherFragment();
                titleItem.setData(title);
                fragments.add(titleItem);
            }
        }

        @Override
        public int getCount() {
            return (fragments != null) ? fragments.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each title list must hold at least two entries, since the tab label is entry 1.
            return titles.get(position).get(1);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Records the page currently shown so a retry reloads that page.
            this.primaryFragment = (Fragment) object;
        }
    }
}
