// Stand-in for AndroidPicker's wheelpicker (com.github.gzuliyujiang.wheelpicker, not served): a
// time of day.
package com.github.gzuliyujiang.wheelpicker.entity;

import java.util.Calendar;

/**
 * Keeps hour and minute only, unlike AndroidPicker's TimeEntity, which has seconds.
 */
public class TimeEntity {
    private int hour;
    private int minute;

    public static TimeEntity now() {
        Calendar calendar = Calendar.getInstance();
        TimeEntity entity = new TimeEntity();
        entity.hour = calendar.get(Calendar.HOUR_OF_DAY);
        entity.minute = calendar.get(Calendar.MINUTE);
        return entity;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }
}
