/*
 * Lets the user pick a start date and an end date for the safety briefing and returns them to the
 * caller. The incoming beginDate and endDate extras fill both fields, and the two fields hold the
 * current choice. Tapping a field opens a date picker, and its tag, 0 or 1, decides which date it
 * replaces. Confirm returns both dates with result code 111, which SafetyBriefingActivity checks
 * for, while the back button finishes without setting a result.
 */
package com.zenrilin.qhny.ui.analyse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

public class SafetyBriefingSearchActivity extends BaseActivity implements View.OnClickListener {

    private String beginDate;
    private String endDate;
    private EditText edit_start_date;
    private EditText edit_end_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safety_briefing_search);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    private void initView() {
        beginDate = getIntent().getStringExtra("beginDate");
        endDate = getIntent().getStringExtra("endDate");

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

        edit_start_date = (EditText) findViewById(R.id.edit_start_date);
        edit_start_date.setOnClickListener(this);
        edit_end_date = (EditText) findViewById(R.id.edit_end_date);
        edit_end_date.setOnClickListener(this);

        Button btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Both dates are returned whether or not the user changed them, so untouched
                // values go back as they were received.
                bundle.putString("beginDate", beginDate);
                bundle.putString("endDate", endDate);
                intent.putExtras(bundle);
                setResult(111, intent);
                finish();
            }
        });

        edit_start_date.setText(beginDate);
        edit_end_date.setText(endDate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_start_date:
                showDatePickDialog(DateType.TYPE_ALL, 0);
                break;
            case R.id.edit_end_date:
                showDatePickDialog(DateType.TYPE_ALL, 1);
                break;
        }
    }

    /**
     * 时间选择器
     */
    private void showDatePickDialog(DateType type, int tag) {
        // The dialog shows dates as yyyy-MM-dd, and the chosen Date is formatted the same way
        // before it is stored.
        DatePickDialogFull dialog = new DatePickDialogFull(this);
        dialog.setYearLimit(20);
        dialog.setTitle("选择时间");
        dialog.setType(type);
        dialog.setMessageFormat("yyyy-MM-dd");
        dialog.setOnChangeListener(null);
        dialog.setOnSureListener(new OnSureListener() {
            @Override
            public void onSure(Date date) {
                String returnStr = dateToString(date, "yyyy-MM-dd");
                // Tag 0 comes from the start field, and any other value is treated as the end
                // field.
                if (tag == 0) {
                    beginDate = returnStr;
                    edit_start_date.setText(returnStr);
                } else {
                    endDate = returnStr;
                    edit_end_date.setText(returnStr);
                }
            }
        });
        dialog.show();
    }

    /**
     * 将 Date 转换成 String 类型
     */
    private String dateToString(Date data, String formatType) {
        // A new SimpleDateFormat is built on each call and uses the default locale and time zone.
        return new SimpleDateFormat(formatType).format(data);
    }
}
