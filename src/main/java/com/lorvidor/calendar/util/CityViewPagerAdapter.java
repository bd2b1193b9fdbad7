/*
 * Feeds a ViewPager one city.WeatherFragment per stored city. setCities compares only the ordered
 * codes, so fresh rows for the same cities do not rebuild the pages, but a change in membership or
 * order does. getItemPosition returns POSITION_NONE, so each notifyDataSetChanged rebuilds every
 * page instead of keeping old fragments. position is only stored and returned to callers; the
 * adapter itself never reads it.
 */
package com.lorvidor.calendar.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lorvidor.calendar.city.WeatherFragment;
import com.lorvidor.calendar.data.City;

import java.util.ArrayList;
import java.util.List;

/** A weather page per city; the one-argument constructor keeps setUserVisibleHint reaching them. */
public class CityViewPagerAdapter extends FragmentStatePagerAdapter {
    private List<City> cities = new ArrayList<>();
    private int position;

    public CityViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /** Rebuilds the pages when the cities (by code, in order) differ from the current ones. */
    public void setCities(List<City> newCities) {
        // For example, [A, B] to [B, A] rebuilds the pages, while new objects with codes [A, B]
        // keep the old list and pages.
        if (!codes(newCities).equals(codes(cities))) {
            cities = newCities;
            notifyDataSetChanged();
        }
    }

    private static List<String> codes(List<City> list) {
        List<String> codes = new ArrayList<>();
        for (City city : list) {
            codes.add(city.getPostId());
        }
        return codes;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getCurrentPosition() {
        return position;
    }

    @Override
    public Fragment getItem(int position) {
        // Each page gets the City as it was when the page was created; a later setCities with the
        // same codes never reaches it.
        return WeatherFragment.newInstance(cities.get(position));
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
