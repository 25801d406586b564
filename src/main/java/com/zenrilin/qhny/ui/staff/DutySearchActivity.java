/*
 * Shows a two-field date-time filter prefilled from the beginDate and endDate extras, and returns
 * the chosen values with result code 121. Tapping either box opens a picker whose confirmed time,
 * formatted to the minute, overwrites the matching field and box. Confirm returns the fields, not
 * the box text, so only passed-in or picked values go back.
 */
package com.zenrilin.qhny.ui.staff;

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

public class DutySearchActivity extends BaseActivity implements View.OnClickListener {

    private EditText edt_start_time, edt_end_time;

    /**
     * Values returned on confirm; they start as the extras and change only through the picker.
     */
    private String beginDate, endDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duty_search);
        AppManager.getAppManager().addActivity(this);//管理activity栈
        initView();
    }

    private void initView() {
        beginDate = getIntent().getStringExtra("beginDate");
        endDate = getIntent().getStringExtra("endDate");

        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("筛选条件");

        LinearLayout backLL = (LinearLayout) findViewById(R.id.ll_back);
        backLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                DutySearchActivity.this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        edt_start_time = (EditText) findViewById(R.id.edt_start_time);
        edt_start_time.setOnClickListener(this);
        edt_end_time = (EditText) findViewById(R.id.edt_end_time);
        edt_end_time.setOnClickListener(this);

        Button btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both keys are always put, even when a value is null because it was neither
                // passed in nor picked.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("beginDate", beginDate);
                bundle.putString("endDate", endDate);
                intent.putExtras(bundle);
                // DutyOfDayActivity reacts to this code when it comes back for its request 151.
                setResult(121, intent);
                finish();
            }
        });

        // Boxes show the incoming range; TextView.setText shows a missing extra as empty.
        edt_start_time.setText(beginDate);
        edt_end_time.setText(endDate);
    }

    /**
     * Tag 0 sets the start and any other value the end. The stored string uses the display's
     * minute pattern, so 5 minutes past 8 is kept as 08:05.
     */
    private void showDatePickDialog(DateType type, final int tag) {
        final DatePickDialogFull dialog = new DatePickDialogFull(this);
        dialog.setYearLimit(20); // 限制年份范围
        dialog.setTitle("选择时间");
        dialog.setType(type);
        // 自定义返回时间格式
        dialog.setMessageFormat("yyyy-MM-dd HH:mm");
        dialog.setOnChangeListener(null); // 时间监听
        dialog.setOnSureListener(new OnSureListener() { // 确定按钮回调
            @Override
            public void onSure(Date date) {
                String time = dateToString(date, "yyyy-MM-dd HH:mm");
                if (tag == 0) {
                    beginDate = time;
                    edt_start_time.setText(time);
                } else {
                    endDate = time;
                    edt_end_time.setText(time);
                }
            }
        });
        dialog.show();
    }

    /**
     * A new formatter is built on each call and uses the device's default locale and time zone.
     */
    private String dateToString(Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each box passes its own tag, so the shared picker writes back to the right field.
            case R.id.edt_start_time:
                showDatePickDialog(DateType.TYPE_ALL, 0);
                break;
            case R.id.edt_end_time:
                showDatePickDialog(DateType.TYPE_ALL, 1);
                break;
        }
    }

}
