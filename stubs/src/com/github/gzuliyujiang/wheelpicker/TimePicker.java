// Stand-in for AndroidPicker's wheelpicker (com.github.gzuliyujiang.wheelpicker, not served): a
// small working replacement, a dialog holding an hour wheel and a minute wheel (TimeWheelLayout);
// OK calls the listener back with the picked hour and minute (second 0).
package com.github.gzuliyujiang.wheelpicker;

import android.app.Activity;
import android.app.AlertDialog;

import com.github.gzuliyujiang.wheelpicker.contract.OnTimePickedListener;
import com.github.gzuliyujiang.wheelpicker.widget.TimeWheelLayout;

public class TimePicker {
    private final Activity activity;
    private final TimeWheelLayout wheelLayout;
    private OnTimePickedListener onTimePickedListener;

    public TimePicker(Activity activity) {
        this.activity = activity;
        this.wheelLayout = new TimeWheelLayout(activity);
    }

    public TimeWheelLayout getWheelLayout() {
        return wheelLayout;
    }

    public void setOnTimePickedListener(OnTimePickedListener listener) {
        this.onTimePickedListener = listener;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setView(wheelLayout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (onTimePickedListener != null) {
                        onTimePickedListener.onTimePicked(wheelLayout.getHourWheelView().getSelectedNumber(),
                                wheelLayout.getMinuteWheelView().getSelectedNumber(), 0);
                    }
                })
                .show();
    }
}
