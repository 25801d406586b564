/*
 * Filter screen that takes a time range, a status code, an adjust flag and a type from the
 * launching Intent, lets the user change them, and hands them back as an activity result. initView
 * reads the extras into fields, presets the widgets from them and wires the listeners. The date
 * picker writes picked times into startTime and endTime, and onClick keeps statusId in step with
 * the five status check boxes. The confirm button reads those fields plus the adjust box and
 * returns them under result code 101, so the caller sees only what the fields hold at that moment.
 */
package com.zenrilin.qhny.ui.safety;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.timepicker.DatePickDialogFull;
import com.zenrilin.qhny.timepicker.OnSureListener;
import com.zenrilin.qhny.timepicker.bean.DateType;
import com.zenrilin.qhny.util.AppManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间搜索 单选框
 */
public class TimeSearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both time boxes open the date picker on click; the returned times come from startTime and
     * endTime, not from any text typed into these boxes.
     */
    private EditText tv_start_time;
    private EditText tv_end_time;
    private String startTime;
    private String endTime;
    /**
     * Screen mode passed by the caller; "2" shows the exception row, any other value hides it.
     */
    private String type;
    private boolean isAdjust;
    private CheckBox cb_all;
    private CheckBox cb_alarm;
    private CheckBox cb_power_off;
    private CheckBox cb_trouble;
    private CheckBox cb_warm;
    private CheckBox cb_adjust;
    /**
     * Status code kept as a string and mapped to the boxes in initView: "-1" all, "3" alarm, "4"
     * power off, "5" trouble, "2" warm.
     */
    private String statusId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_search);
        AppManager.getAppManager().addActivity(this);
        initView();
    }


    private void initView() {

        // Every extra is read before any widget is touched, because the presets below depend on
        // type, statusId and isAdjust.
        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");
        type = getIntent().getStringExtra("type");
        statusId = getIntent().getStringExtra("statusId");
        isAdjust = getIntent().getBooleanExtra("isAdjust",false);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("筛选条件");
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        LinearLayout ll_exception = (LinearLayout) findViewById(R.id.ll_exception);
        if (type.equals("2")) {
            ll_exception.setVisibility(View.VISIBLE);
        } else {
            ll_exception.setVisibility(View.GONE);
        }

        cb_all = (CheckBox) findViewById(R.id.cb_all);
        cb_all.setOnClickListener(this);
        cb_alarm = (CheckBox) findViewById(R.id.cb_alarm);
        cb_alarm.setOnClickListener(this);
        cb_power_off = (CheckBox) findViewById(R.id.cb_power_off);
        cb_power_off.setOnClickListener(this);
        cb_trouble = (CheckBox) findViewById(R.id.cb_trouble);
        cb_trouble.setOnClickListener(this);
        cb_warm = (CheckBox) findViewById(R.id.cb_warm);
        cb_warm.setOnClickListener(this);

        // Checks the single box matching the incoming code; a code outside these five leaves every
        // box unchecked, and statusId keeps that code until a box is clicked.
        switch (statusId){
            case "-1":
                cb_all.setChecked(true);
                break;
            case "3":
                cb_alarm.setChecked(true);
                break;
            case "4":
                cb_power_off.setChecked(true);
                break;
            case "5":
                cb_trouble.setChecked(true);
                break;
            case "2":
                cb_warm.setChecked(true);
                break;
        }

        cb_adjust = (CheckBox) findViewById(R.id.cb_adjust);
        // The adjust box has no click listener; its state is read only when the confirm button is
        // pressed.
        cb_adjust.setChecked(isAdjust);

        tv_start_time = (EditText) findViewById(R.id.tv_start_time);
        tv_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag 0 routes the picked time to startTime; tag 1 below routes it to endTime.
                showDatePickDialog(DateType.TYPE_ALL, 0);
            }
        });

        tv_end_time = (EditText) findViewById(R.id.tv_end_time);
        tv_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickDialog(DateType.TYPE_ALL, 1);
            }
        });

        if (type.equals("1")) {
            tv_start_time.setText(startTime);
            tv_end_time.setText(endTime);
        } else {
            tv_start_time.setText(startTime);
            tv_end_time.setText(endTime);
        }

        Button btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller receives result code 101 with these four keys; finish() follows so
                // the result is delivered as this screen closes.
                boolean checked = cb_adjust.isChecked();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isAdjust", checked);
                bundle.putString("startTime", startTime);
                bundle.putString("endTime", endTime);
                bundle.putString("statusId",statusId);
                intent.putExtras(bundle);
                setResult(101, intent);
                finish();
            }
        });
    }

    /**
     * Builds a new picker on each call and writes the chosen time, formatted to minutes, into the
     * field and text box chosen by tag (0 for start, any other value for end).
     */
    private void showDatePickDialog(DateType type, final int tag) {
        DatePickDialogFull datePickDialog = new DatePickDialogFull(this);
        datePickDialog.setYearLimit(20);
        datePickDialog.setTitle("选择时间");
        datePickDialog.setType(type);
        datePickDialog.setMessageFormat("yyyy-MM-dd HH:mm");
        datePickDialog.setOnChangeListener(null);
        datePickDialog.setOnSureListener(new OnSureListener() {
            @Override
            public void onSure(Date date) {
                // Uses the same pattern passed to setMessageFormat: four-digit year, 24-hour clock
                // and no seconds.
                String str = dateToString(date, "yyyy-MM-dd HH:mm");
                if (tag == 0) {
                    startTime = str;
                    if (TimeSearchActivity.this.type.equals("1")) {
                        tv_start_time.setText(str);
                    } else {
                        tv_start_time.setText(str);
                    }
                } else {
                    endTime = str;
                    if (TimeSearchActivity.this.type.equals("1")) {
                        tv_end_time.setText(str);
                    } else {
                        tv_end_time.setText(str);
                    }
                }
            }
        });

        datePickDialog.show();
    }

    /**
     * Formats with a new SimpleDateFormat in the device's default locale and time zone; creating
     * one per call avoids sharing an instance of this non-thread-safe class.
     */
    private String dateToString(Date data, String formatType) {
        return new SimpleDateFormat(formatType).format(data);
    }


    /**
     * The status boxes act as a single choice: clicking one clears the other four. Unchecking the
     * clicked box sets statusId to "-1" (all).
     */
    @Override
    public void onClick(View v) {
        // Each case clears the other four boxes first, then derives statusId from the clicked
        // box's new state, which Android has already toggled before onClick runs.
        switch (v.getId()) {
            case R.id.cb_all:

                cb_alarm.setChecked(false);
                cb_power_off.setChecked(false);
                cb_trouble.setChecked(false);
                cb_warm.setChecked(false);

                // Unchecking cb_all leaves statusId as it is; it is already "-1", since cb_all
                // only becomes checked while statusId is "-1".
                if (cb_all.isChecked()) {
                    statusId = "-1";
                }
                break;
            case R.id.cb_alarm:

                cb_all.setChecked(false);
                cb_power_off.setChecked(false);
                cb_trouble.setChecked(false);
                cb_warm.setChecked(false);

                if (cb_alarm.isChecked()) {
                    statusId = "3";
                } else {
                    statusId = "-1";
                }
                break;
            case R.id.cb_power_off:

                cb_alarm.setChecked(false);
                cb_all.setChecked(false);
                cb_trouble.setChecked(false);
                cb_warm.setChecked(false);

                if (cb_power_off.isChecked()) {
                    statusId = "4";
                } else {
                    statusId = "-1";
                }
                break;
            case R.id.cb_trouble:

                cb_alarm.setChecked(false);
                cb_power_off.setChecked(false);
                cb_all.setChecked(false);
                cb_warm.setChecked(false);

                if (cb_trouble.isChecked()) {
                    statusId = "5";
                } else {
                    statusId = "-1";
                }
                break;
            case R.id.cb_warm:

                cb_alarm.setChecked(false);
                cb_power_off.setChecked(false);
                cb_all.setChecked(false);
                cb_trouble.setChecked(false);

                if (cb_warm.isChecked()) {
                    statusId = "2";
                } else {
                    statusId = "-1";
                }
                break;
        }
    }
}
