// Stand-in for AndroidPicker's wheelpicker (com.github.gzuliyujiang.wheelpicker, not served): the
// hour and minute wheels side by side, 24-hour, 0-23 and 0-59 until setRange says otherwise.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.gzuliyujiang.wheelpicker.entity.TimeEntity;
import com.github.gzuliyujiang.wheelview.widget.NumberWheelView;

public class TimeWheelLayout extends LinearLayout {
    private final NumberWheelView hourWheelView;
    private final NumberWheelView minuteWheelView;

    public TimeWheelLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        hourWheelView = new NumberWheelView(context);
        hourWheelView.setRange(0, 23, 1);
        minuteWheelView = new NumberWheelView(context);
        minuteWheelView.setRange(0, 59, 1);
        TextView colon = new TextView(context);
        colon.setText(":");
        addView(hourWheelView);
        addView(colon);
        addView(minuteWheelView);
    }

    public NumberWheelView getHourWheelView() {
        return hourWheelView;
    }

    public NumberWheelView getMinuteWheelView() {
        return minuteWheelView;
    }

    public void setDefaultValue(TimeEntity time) {
        hourWheelView.setDefaultValue(time.getHour());
        minuteWheelView.setDefaultValue(time.getMinute());
    }

    /** Only mode 0 (24-hour, no second wheel) is offered here, which is what these wheels are. */
    public void setTimeMode(int timeMode) {
    }
}
