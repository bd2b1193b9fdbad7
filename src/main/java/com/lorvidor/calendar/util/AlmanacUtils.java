/*
 * Almanac facts for one day are read from the Lunar held by a LunarCalendar and formatted as
 * display strings or small maps. Most methods pass one library value through, or join several with
 * fixed separators. List-valued facts are joined with spaces under two short keys. getDirections
 * and getHourLuck compute their results, and getCurrentHourIndex and isToday read the device clock
 * in the default time zone.
 */
package com.lorvidor.calendar.util;

import android.content.Context;
import android.text.TextUtils;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.LunarTime;
import com.nlf.calendar.NineStar;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlmanacUtils {
    // Palace directions in Luo Shu flying order: 中 乾 兑 艮 离 坎 坤 震 巽.
    private static final String[] FLY_DIRECTIONS = {"中", "西北", "正西", "东北", "正南", "正北", "西南", "正东", "东南"};

    /**
     * An empty list becomes an empty string under its key, not a missing key.
     */
    private static Map<String, String> pair(String key1, List<String> terms1, String key2, List<String> terms2) {
        Map<String, String> map = new HashMap<>();
        map.put(key1, TextUtils.join(" ", terms1));
        map.put(key2, TextUtils.join(" ", terms2));
        return map;
    }

    public static Map<String, String> getYiJi(LunarCalendar lc) {
        return pair("yi", lc.getLunar().getDayYi(), "ji", lc.getLunar().getDayJi());
    }

    public static String getDirections(LunarCalendar lc) {
        Lunar l = lc.getLunar();
        // The nine palaces are walked in flying order: palace k holds star (day + k) mod 9, and
        // the palace whose star has 生 as its Qi Men gate gives the direction. For example, day
        // index 4 and k = 2 give star 6, placed at 正西. If no star matches, sheng stays empty; if
        // several did, the last one would win.
        int day = l.getDayNineStar().getIndex();
        String sheng = "";
        for (int k = 0; k < 9; k++) {
            if ("生".equals(NineStar.fromIndex((day + k) % 9).getBaMenInQiMen())) {
                sheng = FLY_DIRECTIONS[k];
            }
        }
        // The four entries are joined with "&", each written as a label, a dash and a value.
        return "财神—" + l.getDayPositionCaiDesc() + "&喜神—" + l.getDayPositionXiDesc()
                + "&福神—" + l.getDayPositionFuDesc() + "&生门—" + sheng;
    }

    public static String getWuXing(LunarCalendar lc) {
        return lc.getLunar().getDayNaYin();
    }

    public static String getChongSha(LunarCalendar lc) {
        Lunar l = lc.getLunar();
        // Four day values are combined in the form 冲X(YZ)煞W, with no spaces.
        return "冲" + l.getDayChongShengXiao() + "(" + l.getDayChongGan() + l.getDayChong() + ")煞" + l.getDaySha();
    }

    public static String getZhiShen(LunarCalendar lc) {
        return lc.getLunar().getDayTianShen() + "(" + lc.getLunar().getDayTianShenType() + ")";
    }

    public static String getShieShen(LunarCalendar lc) {
        return lc.getLunar().getZhiXing();
    }

    public static String getPengZu(LunarCalendar lc) {
        // The stem line and the branch line are separated by a newline.
        return lc.getLunar().getPengZuGan() + "\n" + lc.getLunar().getPengZuZhi();
    }

    public static Map<String, String> getJiXiongShen(LunarCalendar lc) {
        return pair("js", lc.getLunar().getDayJiShen(), "xs", lc.getLunar().getDayXiongSha());
    }

    public static String getTaiShen(LunarCalendar lc) {
        return lc.getLunar().getDayPositionTai();
    }

    public static String getXingXiu(LunarCalendar lc) {
        return lc.getLunar().getXiu() + "宿(" + lc.getLunar().getXiuLuck() + ")";
    }

    /**
     * Each of the twelve double hours gets 1 when its tian shen luck is 吉 and 0 otherwise. Entries
     * 0 to 11 of getTimes are read, so the list must hold at least twelve.
     */
    public static int[] getHourLuck(LunarCalendar lc) {
        List<LunarTime> times = lc.getLunar().getTimes();
        int[] luck = new int[12];
        for (int i = 0; i < 12; i++) {
            luck[i] = "吉".equals(times.get(i).getTianShenLuck()) ? 1 : 0;
        }
        return luck;
    }

    public static int getCurrentHourIndex() {
        // Maps the 24-hour clock to twelve two-hour slots, with 23:00 and 0:00 sharing slot 0.
        // Traced: hour 23 gives 24 / 2 = 12, and 12 % 12 = 0; hour 0 gives 1 / 2 = 0; hours 1 and
        // 2 give 1; hour 13 gives 7.
        return (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) / 2 % 12;
    }

    /**
     * Compares year and day of year in the default time zone, so any time on the same calendar day
     * counts.
     */
    public static boolean isToday(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && c.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isNetworkAvailable(Context context) {
        return ConnectionUtils.isConnected(context);
    }
}
