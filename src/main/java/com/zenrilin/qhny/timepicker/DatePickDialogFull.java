package com.zenrilin.qhny.timepicker;

import android.content.Context;

import java.util.Date;

/**
 * DatePickDialog that can also start its wheels at a given date.
 */
public class DatePickDialogFull extends DatePickDialog {

    public DatePickDialogFull(Context context) {
        super(context);
    }

    /**
     * Where the wheels start; null starts them at now.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }
}
