/*
 * Stand-in for Android-PickerView 4.1.9: wheels for the fields asked by setType (year 1900-2100,
 * month, day, hour, minute, second), starting at the current time; confirm gives the chosen Date.
 */
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};
    /** first value shown on each wheel */
    private static final int[] FIRST = {START_YEAR, 1, 1, 0, 0, 0};

    private final NumberPicker[] pickers = new NumberPicker[6];

    public TimePickerView(PickerOptions options) {
        super(options);
        Calendar now = Calendar.getInstance();
        int[] last = {END_YEAR, 12, now.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59};
        for (int i = 0; i < 6; i++) {
            pickers[i] = addWheel();
            pickers[i].setVisibility(options.type[i] ? View.VISIBLE : View.GONE);
            // Calendar months count from 0, the wheel from 1
            int value = now.get(FIELDS[i]) + (i == 1 ? 1 : 0);
            fill(pickers[i], values(i, last[i]), value - FIRST[i]);
        }
        NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(pickers[2], values(2, selected().getActualMaximum(Calendar.DAY_OF_MONTH)), pickers[2].getValue());
            }
        };
        pickers[0].setOnValueChangedListener(dayRange);
        pickers[1].setOnValueChangedListener(dayRange);
    }

    private static String[] values(int field, int last) {
        String[] values = new String[last - FIRST[field] + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = (FIRST[field] + i) + LABELS[field];
        }
        return values;
    }

    /** The wheels' time; a day past the month's end is cut to its last day. */
    private Calendar selected() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(pickers[0].getValue() + START_YEAR, pickers[1].getValue(), 1);
        int day = Math.min(pickers[2].getValue() + 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.DAY_OF_MONTH, day);
        for (int i = 3; i < 6; i++) {
            calendar.set(FIELDS[i], pickers[i].getValue());
        }
        return calendar;
    }

    @Override
    protected void onConfirm(View confirm) {
        options.timeSelectListener.onTimeSelect(selected().getTime(), confirm);
    }
}
