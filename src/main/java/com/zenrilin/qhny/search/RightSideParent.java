/*
 * Builds the filter panel from its layout and wires its controls. Tapping the start or end field
 * opens a DatePickDialog, and the confirmed date is written into that field as yyyy-MM-dd HH:mm.
 * Reset empties both fields, confirm passes both texts to CloseMenuCallBack.confirmCallBack, and
 * back calls closeMean. The two fields hold the only state, and setTime fills them from outside.
 * setCloseMenuCallBack has to be called before back or confirm is tapped, since those handlers
 * call the callback directly.
 */
package com.zenrilin.qhny.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.timepicker.DatePickDialog;
import com.zenrilin.qhny.timepicker.OnSureListener;
import com.zenrilin.qhny.timepicker.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Side panel of the chart screens in the right drawer: a start and an end time, picked with the
 * date dialog, handed to CloseMenuCallBack on confirm; back closes the panel.
 */
public class RightSideParent extends LinearLayout {

    private EditText tv_start_time, tv_end_time;
    private CloseMenuCallBack menuCallBack;

    public RightSideParent(Context context) {
        super(context);
        // Inflates straight into this layout, so findViewById in initView finds the layout's
        // views.
        LayoutInflater.from(context).inflate(R.layout.layout_right_side_parent, this, true);
        setOrientation(VERTICAL);
        initView();
    }

    private void initView() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("筛选条件");
        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuCallBack.closeMean();
            }
        });
        tv_start_time = findViewById(R.id.tv_start_time);
        tv_start_time.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag 0 sends the picked date to the start field, and tag 1 sends it to the end
                // field.
                showDatePickDialog(DateType.TYPE_ALL, 0);
            }
        });
        tv_end_time = findViewById(R.id.tv_end_time);
        tv_end_time.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickDialog(DateType.TYPE_ALL, 1);
            }
        });
        Button btn_reset = findViewById(R.id.btn_reset);
        btn_reset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset only empties the fields; the chart is not told until confirm is tapped.
                tv_start_time.setText("");
                tv_end_time.setText("");
            }
        });
        Button btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the texts as they stand, so either may be empty after a reset or if no
                // date was picked.
                menuCallBack.confirmCallBack(tv_start_time.getText().toString(), tv_end_time.getText().toString());
            }
        });
    }

    /** Shows the range the chart was last asked for. */
    public void setTime(String startTime, String endTime) {
        // The fields are found in the constructor, so this can be called any time after
        // construction.
        tv_start_time.setText(startTime);
        tv_end_time.setText(endTime);
    }

    /**
     * tag 0 fills the start field; any other tag fills the end field.
     */
    private void showDatePickDialog(DateType type, final int tag) {
        DatePickDialog dialog = new DatePickDialog(getContext());
        // The year wheel spans 20 years either side of the current year, 41 years in all.
        dialog.setYearLimit(20);
        dialog.setTitle("选择时间");
        dialog.setType(type);
        // Uses the same pattern as the field text, so the dialog's preview matches what lands in
        // the field.
        dialog.setMessageFormat("yyyy-MM-dd HH:mm");
        // No live updates are wanted; only the confirmed date is used.
        dialog.setOnChangeListener(null);
        dialog.setOnSureListener(new OnSureListener() {
            @Override
            public void onSure(Date date) {
                // The dialog's date has zero seconds, so formatting to the minute loses nothing.
                String dateText = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
                if (tag == 0) {
                    tv_start_time.setText(dateText);
                } else {
                    tv_end_time.setText(dateText);
                }
            }
        });
        dialog.show();
    }

    public void setCloseMenuCallBack(CloseMenuCallBack menuCallBack) {
        this.menuCallBack = menuCallBack;
    }

    public interface CloseMenuCallBack {
        void closeMean();

        void confirmCallBack(String startTime, String endTime);
    }
}
