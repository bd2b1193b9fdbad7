/*
 * getTabs builds a new list from the fixed table on every call. Each relative path is prefixed
 * with WeatherApi.server at call time, so a changed server value shows up in the next call.
 */
package com.lorvidor.calendar.ad;

import com.lorvidor.calendar.util.WeatherApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The information tabs, each [address, title], served from the server setting's address. */
public class TabConfig {
    private static final String[][] TABS = {{"tab/news", "资讯"}, {"tab/health", "养生"},
            {"tab/history", "历史上的今天"}};

    public List<List<String>> getTabs() {
        List<List<String>> tabs = new ArrayList<>();
        for (String[] tab : TABS) {
            // Arrays.asList gives a fixed-size [full address, title] pair, which
            // WeatherFragment.setData copies.
            tabs.add(Arrays.asList(WeatherApi.server + tab[0], tab[1]));
        }
        return tabs;
    }
}
