// Stand-in for AndroidPicker's wheelview (com.github.gzuliyujiang.wheelview, not served): a wheel
// of numbers from start to end in steps, over Android's NumberPicker.
package com.github.gzuliyujiang.wheelview.widget;

import android.content.Context;
import android.widget.NumberPicker;

public class NumberWheelView extends NumberPicker {
    private int[] numbers = new int[0];

    public NumberWheelView(Context context) {
        super(context);
    }

    public void setRange(int start, int end, int step) {
        int count = (end - start) / step + 1;
        numbers = new int[count];
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = start + i * step;
            labels[i] = numbers[i] < 10 ? "0" + numbers[i] : String.valueOf(numbers[i]);
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(count - 1);
        setDisplayedValues(labels);
    }

    /** Selects the wheel's number nearest to the given one. */
    public void setDefaultValue(int number) {
        int best = 0;
        for (int i = 1; i < numbers.length; i++) {
            if (Math.abs(numbers[i] - number) < Math.abs(numbers[best] - number)) best = i;
        }
        setValue(best);
    }

    public int getSelectedNumber() {
        return numbers[getValue()];
    }
}
