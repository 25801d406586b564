/*
 * Lets the user pick a start and end time for an exception search and returns them to the caller.
 * Both times arrive as intent extras and are shown in two fields; tapping a field opens a picker,
 * and confirming a date there replaces that time. The confirm button returns both times in a
 * Bundle with result code 111, while back finishes without setting a result.
 */
package com.zenrilin.qhny.ui.safety;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.timepicker.DatePickDialog;
import com.zenrilin.qhny.timepicker.OnSureListener;
import com.zenrilin.qhny.timepicker.bean.DateType;
import com.zenrilin.qhny.util.AppManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ExceptionSearchActivity extends BaseActivity implements View.OnClickListener {
    private EditText edit_start_date,edit_end_date;
    private String beginDate,endDate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exception_search);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    /**
     * The extras are read first, but the fields are filled only at the end, after their click
     * listeners are attached.
     */
    private void initView() {
        beginDate = getIntent().getStringExtra("beginDate");
        endDate = getIntent().getStringExtra("endDate");
        //标题
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("筛选条件");
        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in,R.anim.right_out);
            }
        });
        edit_start_date = findViewById(R.id.edit_start_date);
        edit_start_date.setOnClickListener(this);
        edit_end_date = findViewById(R.id.edit_end_date);
        edit_end_date.setOnClickListener(this);
        Button btn_confirm = findViewById(R.id.btn_confirm);
        // Returns beginDate and endDate as last set from the extras or the picker, not from the
        // field text.
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("beginDate",beginDate);
                bundle.putString("endDate",endDate);
                intent.putExtras(bundle);
                setResult(111,intent);
                finish();
            }
        });
        edit_start_date.setText(beginDate);
        edit_end_date.setText(endDate);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_start_date:
                showDatePickDialog(DateType.TYPE_ALL, 0);
                break;
            case R.id.edit_end_date:
                showDatePickDialog(DateType.TYPE_ALL, 1);
                break;
        }
    }

    /**
     * Uses the seconds pattern for both the dialog message and the stored string, so the two stay
     * consistent. Tag 0 updates beginDate and the start field, and any other tag updates endDate
     * and the end field.
     */
    private void showDatePickDialog(DateType type, final int tag) {
        DatePickDialog dialog = new DatePickDialog(this);
        //年份设置
        dialog.setYearLimit(20);
        //设置标题
        dialog.setTitle("选择时间");
        //设置类型
        dialog.setType(type);
        //消息格式设置
        dialog.setMessageFormat("yyyy-MM-dd HH:mm:ss");
        //设置选择回调
        dialog.setOnChangeListener(null);
        //设置点击确定按钮回调
        dialog.setOnSureListener(new OnSureListener() {
            @Override
            public void onSure(final Date date) {
                String mDate = dateToString(date, "yyyy-MM-dd HH:mm:ss");
                if (tag == 0) {
                    beginDate = mDate;
                    edit_start_date.setText(mDate);
                } else {
                    endDate = mDate;
                    edit_end_date.setText(mDate);
                }
            }
        });
        dialog.show();
    }

    private String dateToString(Date date, String style) {
        // Creates a new formatter on each call, using the default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(style);
        return simpleDateFormat.format(date);
    }
}
