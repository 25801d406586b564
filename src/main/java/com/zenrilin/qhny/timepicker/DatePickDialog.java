/*
 * Builds five NumberPicker wheels in onCreate from the values stored by the setters, so the
 * setters must be called before the dialog is first shown. Each wheel change goes through
 * onValueChange, which resizes the day wheel to the chosen month, rewrites the message line and
 * passes the new date to the OnChangeListener. getSelectDate assembles the Date from the wheels.
 * It feeds the message, the change callback and, on confirm, the OnSureListener before the dialog
 * closes. Cancel closes without any callback. startDate, set through a subclass, chooses where the
 * wheels start.
 */
package com.zenrilin.qhny.timepicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.timepicker.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Bottom dialog with year, month, day, hour and minute wheels. The message line shows the
 * current choice in the message format; confirm hands the chosen Date (seconds 0) to the
 * OnSureListener. Wheels start at now.
 */
public class DatePickDialog extends Dialog implements NumberPicker.OnValueChangeListener {

    /**
     * The default range is 10 years either side of the current year; setYearLimit changes it.
     */
    private int yearLimit = 10;
    private String title = "";
    private DateType type = DateType.TYPE_ALL;
    private String messageFormat = "yyyy-MM-dd HH:mm";
    private OnChangeListener onChangeListener;
    private OnSureListener onSureListener;
    /** Where the wheels start; null means now. */
    protected Date startDate;

    private NumberPicker np_year, np_month, np_day, np_hour, np_minute;
    private TextView tv_message;

    public DatePickDialog(Context context) {
        // Uses the alert_dialog style from the app's resources.
        super(context, R.style.alert_dialog);
    }

    /**
     * The year wheel runs this many years either side of the current year.
     */
    public void setYearLimit(int yearLimit) {
        this.yearLimit = yearLimit;
    }

    /**
     * The title is shown only in onCreate, so a later call does not change a dialog already shown.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * TYPE_ALL, the only type, shows all five wheels.
     */
    public void setType(DateType type) {
        this.type = type;
    }

    public void setMessageFormat(String messageFormat) {
        this.messageFormat = messageFormat;
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    public void setOnSureListener(OnSureListener onSureListener) {
        this.onSureListener = onSureListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_date_pick);
        // Full width and wrapped height, placed at the bottom of the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);

        ((TextView) findViewById(R.id.tv_title)).setText(title);
        tv_message = (TextView) findViewById(R.id.tv_message);
        Calendar c = Calendar.getInstance();
        // The year is read before startDate is applied, so the year range centres on the current
        // year, not on startDate.
        int thisYear = c.get(Calendar.YEAR);
        if (startDate != null) {
            c.setTime(startDate);
        }
        np_year = wheel(R.id.np_year, thisYear - yearLimit, thisYear + yearLimit, c.get(Calendar.YEAR));
        // Calendar counts months from 0 and the wheel from 1, hence +1 here and -1 wherever the
        // wheel is read back.
        np_month = wheel(R.id.np_month, 1, 12, c.get(Calendar.MONTH) + 1);
        // The day range follows the start month, so a start in February of a non-leap year gives 1
        // to 28.
        np_day = wheel(R.id.np_day, 1, c.getActualMaximum(Calendar.DAY_OF_MONTH), c.get(Calendar.DAY_OF_MONTH));
        np_hour = wheel(R.id.np_hour, 0, 23, c.get(Calendar.HOUR_OF_DAY));
        np_minute = wheel(R.id.np_minute, 0, 59, c.get(Calendar.MINUTE));
        showMessage();

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSureListener != null) {
                    // onSure runs before dismiss, with the wheels' values at that moment.
                    onSureListener.onSure(getSelectDate());
                }
                dismiss();
            }
        });
    }

    private NumberPicker wheel(int id, int min, int max, int value) {
        NumberPicker picker = (NumberPicker) findViewById(id);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // a start date outside the year range is pulled to its nearest end
        picker.setValue(Math.max(min, Math.min(max, value)));
        // Keeps the wheel's inner text field from taking focus, so the soft keyboard does not
        // open.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(this);
        return picker;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (picker == np_year || picker == np_month) {
            // the day wheel follows the length of the chosen month
            Calendar c = Calendar.getInstance();
            // clear drops the time fields taken from now, and day 1 always exists, so only year
            // and month decide the month's length.
            c.clear();
            c.set(np_year.getValue(), np_month.getValue() - 1, 1);
            // NumberPicker pulls its value down to a smaller max, so 31 January moved to February
            // of a leap year lands on 29.
            np_day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        // Day, hour and minute changes skip the resize and only refresh the message and the
        // listener.
        showMessage();
        if (onChangeListener != null) {
            onChangeListener.onChanged(getSelectDate());
        }
    }

    private void showMessage() {
        tv_message.setText(new SimpleDateFormat(messageFormat).format(getSelectDate()));
    }

    private Date getSelectDate() {
        Calendar c = Calendar.getInstance();
        // clear zeroes seconds and milliseconds, so equal wheel values always give equal Dates.
        c.clear();
        c.set(np_year.getValue(), np_month.getValue() - 1, np_day.getValue(),
                np_hour.getValue(), np_minute.getValue(), 0);
        return c.getTime();
    }
}
