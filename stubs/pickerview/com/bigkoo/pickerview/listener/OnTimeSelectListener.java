/*
 * Stand-in for Android-PickerView 4.1.9: called on confirm with the chosen time.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
