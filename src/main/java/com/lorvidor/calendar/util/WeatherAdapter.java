/*
 * Lists the coming days of one or more WeatherInfo objects, each as two text lines: date and
 * description, then high and low. addData appends, so several infos pile up unless clear came
 * first. clear only raises a flag and the list is emptied at the next addData, so days is only
 * ever changed by the thread calling addData.
 */
package com.lorvidor.calendar.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvidor.calendar.data.WeatherInfo;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/** The coming days of the weather shown. */
public class WeatherAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<WeatherInfo> days = new ArrayList<>();
    /**
     * volatile so a clear from another thread is seen by the next addData.
     */
    private volatile boolean cleared = false;

    public WeatherAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * May run off the main thread, so it only marks the days as stale; the next addData on the
     * main thread drops them.
     */
    public void clear() {
        cleared = true;
    }

    public void addData(WeatherInfo info) {
        // For example, with [d1, d2] shown, clear and then addData of [d3] shows [d3]; without the
        // clear it shows [d1, d2, d3]. Until that addData the old days stay on screen.
        if (cleared) {
            days.clear();
            cleared = false;
        }
        try {
            days.addAll(info.getDays());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public WeatherInfo getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list offers one; both lines are set every time, so no
        // text from an earlier day remains.
        View view = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        WeatherInfo day = days.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(day.getDate() + " " + day.getDescription());
        ((TextView) view.findViewById(android.R.id.text2)).setText(day.getTempHigh() + " / " + day.getTempLow());
        return view;
    }
}
