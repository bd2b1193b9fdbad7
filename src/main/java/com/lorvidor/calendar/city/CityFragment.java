/*
 * Builds a city screen that has a swipeable pager of saved cities, a dot indicator and a title
 * showing the selected city's name, plus a second tabbed pager of WeatherFragment pages built from
 * TabConfig. initViews finds the views, sets up the feedback and agreement dialogs and the city
 * pager, and ends by building the tabs. Each onShow under MainActivity reloads cities from
 * CityDao, and updateCities then keeps the selected page pointing at a sensible city. When no city
 * is saved, loadCities either opens QueryCityActivity directly or first runs the Permissions
 * activity for a result. onActivityResult records a refusal in the "showalert" preferences so that
 * later empty loads skip the permission step.
 */
package com.lorvidor.calendar.city;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.lorvidor.calendar.ManagerCityActivity;
import com.lorvidor.calendar.QueryCityActivity;
import com.lorvidor.calendar.ad.AdConfig;
import com.lorvidor.calendar.ad.TabConfig;
import com.lorvidor.calendar.ad.WeatherFragment;
import com.lorvidor.calendar.data.City;
import com.lorvidor.calendar.data.CityDao;
import com.lorvidor.calendar.ui.XCircleIndicator;
import com.lorvidor.calendar.util.CityUtils;
import com.lorvidor.calendar.util.CityViewPagerAdapter;
import com.lorvidor.calendar.util.ConnectionUtils;
import com.lorvidor.calendar.util.NetworkUtils;
import com.lorvidor.calendar.util.Permissions;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 第三个fragment
 */
public class CityFragment extends BaseFragment  {
    private LinearLayout titleDateLayout;
    private ViewPager mainViewPager, contentPager;
    private CityViewPagerAdapter pagerAdapter;
    private TabPagerAdapter tabAdapter;
    private TabLayout tabLayout;
    /**
     * The cities the main pager currently shows. It is null until the first updateCities, and the
     * page-change listener indexes it by page position, so it must stay in step with the list
     * given to pagerAdapter.
     */
    private List<City> cities;
    private XCircleIndicator indicator;
    private LinearLayout loadAgainLayout, contentLayout;
    private TextView loadAgainButton;
    TextView titleDate;
    TextView agreementTv;
    TextView feedbackTv;
    /**
     * Replaced with a new CityDao on every queryCities call.
     */
    protected CityDao cityDao;
    @Override
    public void setupStatusBar() {
        h.i0(this)
                .B();
    }

    /**
     * Before the pager has reported a primary item, the adapter falls back to tab 0. The cast
     * holds because TabPagerAdapter only ever creates WeatherFragment pages.
     */
    private WeatherFragment currentWeatherFragment() {
        return (WeatherFragment) tabAdapter.getPrimaryFragment();
    }

    /**
     * Decodes the stream as UTF-8 and rebuilds the text line by line, appending "\n" after every
     * line. Input "a\nb" therefore comes back as "a\nb\n". An IOException during reading is
     * printed, and the text read up to that point is returned.
     */
    public static String readStream(InputStream is) {
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(is, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BufferedReader br = new BufferedReader(isr);
        String data = "";
        StringBuffer sb = new StringBuffer(data);
        try {
            while ((data = br.readLine()) != null) {

                sb.append(data);
                sb.append("\n");
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Creates one tab per inner list from TabConfig. setupWithViewPager links tab taps to pager
     * swipes, and the tab titles come from TabPagerAdapter.getPageTitle. Connectivity is checked
     * only once, here.
     */
    private void initTabs() {
        List<List<String>> dataList = new TabConfig().getTabs();
        tabAdapter = new TabPagerAdapter(getChildFragmentManager(), dataList);
        contentPager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(contentPager);
        tabLayout.setTabsFromPagerAdapter(tabAdapter);
        if (ConnectionUtils.isConnected(activity)) {
            loadAgainLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            loadAgainLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            loadAgainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ConnectionUtils.isConnected(activity)) {
                        loadAgainLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        // The tabs were created while offline, so the visible WeatherFragment is
                        // asked to refresh once the connection is back.
                        currentWeatherFragment().refresh();
                    } else {
                        loadAgainLayout.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
    //读取asset文件里的文件
    public static String readAsset(Context context, String path) {
        // Returns null when the asset cannot be opened, because data is only assigned after a
        // successful open. Callers pass the result straight to TextView.setText.
        InputStream is = null;
        String data = null;
        try {
            is = context.getAssets().open(path);
            data = readStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }


    @Override
    protected void initViews() {
        // updateCities, the page listener and the click handlers below all use these fields, so
        // they must be assigned before any city load runs.
        mainViewPager = (ViewPager) findView(R.id.main_viewpager);
        tabLayout = (TabLayout) findView(R.id.tabs);
        contentPager = (ViewPager) findView(R.id.viewpager);
        loadAgainLayout = (LinearLayout) findView(R.id.ll_load_again);
        contentLayout = (LinearLayout) findView(R.id.ll_content);
        loadAgainButton = (TextView) findView(R.id.btn_load_again);
        titleDate = (TextView) findView(R.id.tvTitleDate);
        titleDateLayout = (LinearLayout) findView(R.id.llTitleDate);
        agreementTv=(TextView) findView(R.id.yxzc_tv);
        feedbackTv=(TextView) findView(R.id.yjfk_tv);
        // The feedback entry is shown or hidden by the AdConfig flag; the agreement entry is
        // always visible.
        if (!AdConfig.isFeedbackHidden()) {
            feedbackTv.setVisibility(View.VISIBLE);
        } else {
            feedbackTv.setVisibility(View.GONE);
        }
        agreementTv.setVisibility(View.VISIBLE);
        // A new feedback dialog is inflated on every tap. Its confirm button only shows a
        // thank-you toast and dismisses the dialog; nothing entered in the layout is read.
        feedbackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog feedbackDialog;
                final View view = LayoutInflater.from(getActivity()).inflate(R.layout.suggest_dialog, null, false);
                feedbackDialog = new Dialog(getActivity());
                TextView sureTv = view.findViewById(R.id.sure_tv);
                sureTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getActivity(), "感谢您提出宝贵的意见", Toast.LENGTH_SHORT).show();
                        feedbackDialog.dismiss();
                    }
                });

                //获取Dialog窗口对象
                Window dialogWindow = feedbackDialog.getWindow();
                // The window is fetched before setContentView, but gravity is only applied to it
                // afterwards, just before show.
                feedbackDialog.setContentView(view);
                feedbackDialog.setCancelable(true);
                //设置dialog居中
                dialogWindow.setGravity(Gravity.CENTER);
                //显示dialog
                feedbackDialog.show();
            }
        });
        // Opens a small chooser dialog with two links. Each link dismisses the chooser, then shows
        // an AlertDialog whose body is read from an asset text file every time it is clicked.
        agreementTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog agreementDialog;
                final View view = LayoutInflater.from(getActivity()).inflate(R.layout.doalog_yinsi_xieyi, null, false);
                agreementDialog = new Dialog(getActivity());

                TextView xieyiTv = view.findViewById(R.id.xieyi_tv);
                TextView yinsiTv = view.findViewById(R.id.yinsi_tv);
                xieyiTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        agreementDialog.dismiss();
                        //点击了协议
                        String value = readAsset(getActivity(), "xy.txt");
                        String string = "(量子日历)用户协议";

                        //自定义构建样式
                        final View alertView = LayoutInflater.from(getActivity()).inflate(R.layout.alert, null);
                        //构建一个dialog
                        final Dialog alertDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).setView(alertView).show();
                        //设置内容
                        TextView title = alertView.findViewById(R.id.tv_title);
                        TextView content = alertView.findViewById(R.id.tv_content);
                        title.setText(string);
                        content.setText(value);


                        alertDialog.setCancelable(true);

                        TextView quitTv = alertView.findViewById(R.id.tv_quit);
                        TextView cancleTv = alertView.findViewById(R.id.tv_cancle);

                        // Only the second button is visible; it is relabelled and dismisses the
                        // dialog. Because setCancelable(true) is set, the back key also closes it.
                        quitTv.setVisibility(View.GONE);
                        cancleTv.setText("好的");
                        quitTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                        cancleTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });

                    }
                });

                yinsiTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        agreementDialog.dismiss();
                        //点击了隐私政策
                        String value = readAsset(getActivity(), "ys.txt");
                        String string = "(量子日历)隐私政策";

                        //自定义构建样式
                        final View alertView = LayoutInflater.from(getActivity()).inflate(R.layout.alert, null);
                        //构建一个dialog
                        final Dialog alertDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).setView(alertView).show();
                        //设置内容
                        TextView title = alertView.findViewById(R.id.tv_title);
                        TextView content = alertView.findViewById(R.id.tv_content);
                        title.setText(string);
                        content.setText(value);


                        alertDialog.setCancelable(true);

                        TextView quitTv = alertView.findViewById(R.id.tv_quit);
                        TextView cancleTv = alertView.findViewById(R.id.tv_cancle);

                        // As in the agreement dialog, the first button is hidden and the
                        // relabelled second button closes it.
                        quitTv.setVisibility(View.GONE);
                        cancleTv.setText("好的");
                        quitTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                        cancleTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                    }
                });
                //获取Dialog窗口对象
                Window dialogWindow = agreementDialog.getWindow();
                agreementDialog.setContentView(view);
                agreementDialog.setCancelable(true);
                //设置dialog居中
                dialogWindow.setGravity(Gravity.CENTER);
                //显示dialog
                agreementDialog.show();
            }
        });
        //指示器
        indicator = (XCircleIndicator) findView(R.id.indicator);
        // The city pages use the activity's fragment manager, while the tab pages use
        // getChildFragmentManager.
        pagerAdapter = new CityViewPagerAdapter(activity.getSupportFragmentManager());
        mainViewPager.setAdapter(pagerAdapter);
        // On each page change the title and indicator follow the new position. This assumes cities
        // has at least as many entries as the adapter has pages.
        mainViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setTitle(cities.get(position).getName());
                indicator.setCurrentPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

        // This sets the indicator for whatever the adapter holds before any city load.
        // updateCities resets it once the cities are known.
        indicator.setPageCount(pagerAdapter.getCount(), 0);
        indicator.setCurrentPage(0);
        // Tapping the title opens city management only when NetworkUtils reports a type other than
        // 0. Type 0 is handled as "no network" with a toast.
        titleDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("1213124", "1");
                if (NetworkUtils.getNetworkType(getActivity()) == 0) {
                    Toast.makeText(getActivity(), "您的网络不给力哦！", Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.d("1213124", "2");
                startActivity(new Intent(getActivity(), ManagerCityActivity.class));

            }
        });
        // The tabs are built last, after all the views they use have been found.
        initTabs();
    }
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_third, container, false);
    }
    @Override
    protected void onFirstShow() {
        super.onFirstShow();


    }

    /**
     * Cities are reloaded every time the fragment is shown, but only under MainActivity;
     * updateCities checks for the same host.
     */
    @Override
    protected void onShow() {
        super.onShow();
        if (activity instanceof MainActivity) {
            loadCities();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the startActivityForResult call in loadCities. Any result other
        // than RESULT_OK stores "ok2" = true, so the next empty load goes straight to
        // QueryCityActivity. Either way, the user is sent on to QueryCityActivity now.
        if (requestCode == 0) {
            // back from permission request
            if (resultCode != Activity.RESULT_OK) {
                SharedPreferences sharedPreferences = getActivity()
                        .getSharedPreferences("showalert", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("ok2", true);
                editor.commit();
                Toast.makeText(getActivity(), "自动定位当前所处位置需要此设备的位置信息权限！如不想授予权限请手动选择城市!",
                        Toast.LENGTH_LONG).show();
            }
            startActivity(new Intent(getActivity(), QueryCityActivity.class));
        }
    }



    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume under the same page name, so each visible period is
        // reported as one page view.
        MobclickAgent.onPageEnd("ThirdFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ThirdFragment");
    }

    /**
     * Passes null selection arguments, so every stored city row is returned. Rows are sorted by
     * orderIndex ascending, which sets the order of the pager pages.
     */
    protected List<City> queryCities() {
        cityDao = new CityDao(getActivity());
        List<City> cities = CityUtils.toCityList(cityDao.query(null, null,
                null, "orderIndex ASC"));
        return cities;
    }

    public void loadCities() {
        List<City> newCities = queryCities();
        // Prints the list to standard error each time it loads.
        System.err.println(newCities.toString());
        // compare against the previous list before replacing it
        updateCities(newCities);
        // updateCities assigns this field only under MainActivity, so this line also covers other
        // hosts.
        cities = newCities;
        // With no saved city, the "ok2" flag decides the route. If it is set, the user has already
        // refused the permission, so a toast and QueryCityActivity follow. Otherwise the
        // Permissions activity is started with request code 0, and its result arrives in
        // onActivityResult.
        if (cities.isEmpty()) {
            SharedPreferences sharedPreferences = getActivity()
                    .getSharedPreferences("showalert", Context.MODE_PRIVATE);
            boolean ok2 = sharedPreferences.getBoolean("ok2", false);
            if (ok2) {
                Toast.makeText(getActivity(), "自动定位当前所处位置需要此设备的位置信息权限！如不想授予权限请手动选择城市!",
                        Toast.LENGTH_LONG).show();
                startActivity(new Intent(getActivity(), QueryCityActivity.class));
            } else {
                Intent intent = new Intent(getActivity(), Permissions.class);
                Bundle bundle = new Bundle();
                bundle.putStringArray("APP_PERMISSIONS", Permissions.PERMISSIONS);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
            }
        }
    }

    public void setTitle(String title) {
        titleDate.setText(title);
    }

    /**
     * Chooses the page to show after a reload. An empty or missing old list selects 0. A longer
     * new list selects its last entry: old [A,B,C] becoming [A,B,C,D] selects index 3. Otherwise
     * the old selection is looked up by name: on C in [A,B,C], the new list [A,C] selects 1. If
     * the name is gone, as with B when [A,B] becomes [A], it falls back to 0.
     */
    public void updateCities(List<City> cities) {
        if (activity instanceof MainActivity) {
            int current = mainViewPager.getCurrentItem();
            if (this.cities == null || this.cities.size() == 0) {
                current = 0;
            } else {
                String currentCity = this.cities.get(current).getName();
                if (this.cities.size() < cities.size()) {
                    current = cities.size() - 1;
                } else {
                    boolean find = false;
                    for (int i = 0; i < cities.size(); i++) {
                        if (currentCity.equals(cities.get(i).getName())) {
                            current = i;
                            find = true;
                            break;
                        }
                    }
                    if (!find) {
                        current = 0;
                    }
                }
            }
            // The list is stored and pushed to the adapter before the pager moves, so the page
            // listener reads the new list.
            this.cities = cities;
            pagerAdapter.setCities(cities);
            pagerAdapter.setPosition(current);
            mainViewPager.setCurrentItem(current);
            // Keeps every city page alive off screen. With no cities this passes -1, which
            // ViewPager raises to its default limit of 1.
            mainViewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
            indicator.setPageCount(pagerAdapter.getCount(), current);
            // The dots only appear when there is more than one city to swipe between.
            if (this.cities.size() > 1) {
                indicator.setVisibility(View.VISIBLE);
            } else {
                indicator.setVisibility(View.GONE);
            }
            if (this.cities.isEmpty()) {
                setTitle("--");
            } else {
                // The title is taken from the adapter's position, which was set just above, and
                // "--" is shown when no city exists.
                setTitle(this.cities.get(pagerAdapter.getCurrentPosition())
                        .getName());
            }
        }
    }

    /**
     * Creates every tab's WeatherFragment up front in the constructor and returns the same
     * instances from getItem. Each inner list is handed to its fragment whole, and its element 1
     * is the tab title, so every inner list needs at least two entries.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();
        private List<List<String>> titles;
        private Fragment primaryFragment;

        public TabPagerAdapter(FragmentManager fm, List<List<String>> titles) {
            super(fm);
            this.titles = titles;
            for (List<String> value : titles) {
                WeatherFragment weatherFragment = new WeatherFragment();
                weatherFragment.setData(value);
                fragments.add(weatherFragment);
            }
        }

        @Override
        public int getCount() {
            // fragments is initialised at declaration, so the null check never picks 0 here; the
            // count equals the number of inner lists passed in.
            return fragments != null ? fragments.size() : 0;
        }

        @Override
        public Fragment getItem(int pos) {
            return fragments.get(pos);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position).get(1);
        }

        /**
         * Caches tab 0 as the primary page when the pager has not yet reported one, so
         * currentWeatherFragment has something to refresh even before layout.
         */
        Fragment getPrimaryFragment() {
            if (primaryFragment == null) {
                primaryFragment = getItem(0);
            }
            return primaryFragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // The pager calls this with the object for the current page, which is the fragment
            // this adapter supplied, so the cache follows the visible tab.
            primaryFragment = (Fragment) object;
        }


    }


}
