/*
 * Wraps one solar date and its Lunar from the lunar library and formats the lunar date and year
 * for display. Both constructors take a month starting at 1; the Calendar constructor adds 1 to
 * Calendar.MONTH to get there. getLunar is package-private, so only classes in util reach the
 * library object.
 */
package com.lorvidor.calendar.util;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class LunarCalendar {
    /**
     * Index 0 is empty so that Calendar.DAY_OF_WEEK, 1 for Sunday to 7 for Saturday, indexes the
     * array directly: 1 gives 周日.
     */
    public static final String[] weekNames = {"", "周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /**
     * Index 0 is empty, so 子时 is at 1. getCurrentHourIndex gives 0 for 23:00 and 0:00, one below
     * this array's index for the same hour.
     */
    public static final String[] hourNames = {"", "子时", "丑时", "寅时", "卯时", "辰时", "巳时",
            "午时", "未时", "申时", "酉时", "戌时", "亥时"};

    private final Lunar lunar;
    private final Date time;

    public LunarCalendar(Calendar calendar) {
        this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    public LunarCalendar(int year, int month, int day) {
        lunar = Solar.fromYmd(year, month, day).getLunar();
        // GregorianCalendar months start at 0, hence month - 1; the stored time is local midnight
        // of that day.
        time = new GregorianCalendar(year, month - 1, day).getTime();
    }

    Lunar getLunar() {
        return lunar;
    }

    public String getLunarDateString() {
        return lunar.getYearInGanZhi() + "年" + getLunarTitle();
    }

    public String getLunarTitle() {
        return lunar.getMonthInChinese() + "月" + lunar.getDayInChinese();
    }

    public String getYearText() {
        return lunar.getYearInGanZhi() + "年 【" + lunar.getYearShengXiao() + "年】";
    }

    public Date getTime() {
        return time;
    }
}
