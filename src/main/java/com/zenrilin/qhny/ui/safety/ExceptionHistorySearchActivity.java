/*
 * Lets the user edit the filter values for an exception history search and hands them back to the
 * caller as result extras. initView reads every filter from the launching intent, fills the text
 * fields and check boxes from those values, and attaches the listeners. After that, the check box
 * clicks, the type list reply and the date dialog update the string fields directly, while the
 * four range fields and the search text are read back only when confirm is pressed. Confirm packs
 * all fourteen values into a Bundle under the same keys they arrived with, so the caller can
 * relaunch this screen with the returned extras.
 */
package com.zenrilin.qhny.ui.safety;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
 * The activity is its own click listener only for the eight check boxes; every other clickable
 * view gets an anonymous listener in initView.
 */
public class ExceptionHistorySearchActivity extends BaseActivity implements View.OnClickListener {
    private CheckBox cb_normal, cb_alarm, cb_power_off, cb_trouble, cb_isDebug, cb_down_limit,
            cb_gas3, cb_gas5;
    private TextView tv_device_label;
    private EditText edit_search, edit_value_start, edit_value_end, edit_long_start,
            edit_long_end, edt_start_time, edt_end_time;
    /**
     * Current filter state, all held as strings: the flags use "1" for on and "0" for off,
     * statusId holds a comma-separated code list or "-1" once a status box is cleared, and an
     * empty range string leaves its field untouched.
     */
    private String typeId = "", typeName, statusId = "", beginDate, endDate, exMinLong,
            exMaxLong, isDebug, isDownLimit, exMaxValue, exMinValue, key, isGas3, isGas5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_exception_history);
        AppManager.getAppManager().addActivity(this);
        initView();

    }

    /**
     * Must run after setContentView, because every findViewById call depends on the inflated
     * layout. The extras are read first so that each view can be filled as soon as it is found.
     */
    private void initView() {
        typeId = getIntent().getStringExtra("typeId");
        typeName = getIntent().getStringExtra("typeName");
        statusId = getIntent().getStringExtra("statusId");
        beginDate = getIntent().getStringExtra("beginDate");
        endDate = getIntent().getStringExtra("endDate");
        exMinLong = getIntent().getStringExtra("exMinLong");
        exMaxLong = getIntent().getStringExtra("exMaxLong");
        isDebug = getIntent().getStringExtra("isDebug");
        isDownLimit = getIntent().getStringExtra("isDownLimit");
        exMaxValue = getIntent().getStringExtra("exMaxValue");
        exMinValue = getIntent().getStringExtra("exMinValue");
        key = getIntent().getStringExtra("key");
        isGas3 = getIntent().getStringExtra("isGas3");
        isGas5 = getIntent().getStringExtra("isGas5");

        edit_search = findViewById(R.id.edit_search);
        edit_value_start = findViewById(R.id.edit_value_start);
        edit_value_end = findViewById(R.id.edit_value_end);
        edit_long_start = findViewById(R.id.edit_long_start);
        edit_long_end = findViewById(R.id.edit_long_end);
        tv_device_label = findViewById(R.id.tv_device_label);
        // A missing or empty typeName falls back to the all-types label, the same label the gas
        // boxes restore when they are unchecked.
        if (null != typeName && !typeName.equals("")) {
            tv_device_label.setText(typeName);
        } else {
            tv_device_label.setText("所有类型");
        }
        // The caller must pass exMaxValue, exMinValue, exMaxLong, exMinLong, isDebug, isDownLimit,
        // isGas3 and isGas5 as non-null strings, since equals is called on them with no null
        // check, unlike typeName and key.
        if (!exMaxValue.equals("")) {
            edit_value_end.setText(exMaxValue);
        }
        if (!exMinValue.equals("")) {
            edit_value_start.setText(exMinValue);
        }
        if (!exMaxLong.equals("")) {
            edit_long_end.setText(exMaxLong);
        }
        if (!exMinLong.equals("")) {
            edit_long_start.setText(exMinLong);
        }

        cb_normal = findViewById(R.id.cb_normal);
        cb_normal.setOnClickListener(this);
        cb_alarm = findViewById(R.id.cb_alarm);
        cb_alarm.setOnClickListener(this);
        cb_power_off = findViewById(R.id.cb_power_off);
        cb_power_off.setOnClickListener(this);
        cb_trouble = findViewById(R.id.cb_trouble);
        cb_trouble.setOnClickListener(this);
        cb_isDebug = findViewById(R.id.cb_isDebug);
        cb_isDebug.setOnClickListener(this);
        cb_down_limit = findViewById(R.id.cb_down_limit);
        cb_down_limit.setOnClickListener(this);
        cb_gas3 = findViewById(R.id.cb_gas3);
        cb_gas3.setOnClickListener(this);
        cb_gas5 = findViewById(R.id.cb_gas5);
        cb_gas5.setOnClickListener(this);
        // Only the exact string "1" checks a flag box; any other value leaves it unchecked, and
        // the field keeps its incoming value until the box is clicked.
        if (isDebug.equals("1")) {
            cb_isDebug.setChecked(true);
        }
        if (isDownLimit.equals("1")) {
            cb_down_limit.setChecked(true);
        }
        if (null != key && !key.equals("")) {
            edit_search.setText(key);
        }
        if (isGas3.equals("1")) {
            cb_gas3.setChecked(true);
        }
        if (isGas5.equals("1")) {
            cb_gas5.setChecked(true);
        }
        // Only the four exact code lists that the status boxes produce are recognised. For
        // example, "20,21,22" checks only the alarm box, while "-1" or any other value leaves all
        // four unchecked.
        if (statusId != null) {
            switch (statusId) {
                case "10,11,12":
                    cb_normal.setChecked(true);
                    break;
                case "20,21,22":
                    cb_alarm.setChecked(true);
                    break;
                case "30,31,32":
                    cb_power_off.setChecked(true);
                    break;
                case "23":
                    cb_trouble.setChecked(true);
                    break;
            }
        }
        //标题
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("筛选条件");
        RelativeLayout rl_device_label = findViewById(R.id.rl_device_label);
        // Starts the type list with request code 600 and the current typeId; the choice comes back
        // through onActivityResult.
        rl_device_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ExceptionHistorySearchActivity.this, TypeListActivity.class);
                intent.putExtra("typeId", typeId);
                startActivityForResult(intent, 600);
            }
        });
        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        Button btn_confirm = findViewById(R.id.btn_confirm);
        // The text fields are read here rather than tracked on each edit, so their contents at the
        // moment of confirm are what is returned. The other values were already kept current by
        // the listeners. Result code 211 is what the caller receives.
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exMaxLong = edit_long_end.getText().toString();
                exMinLong = edit_long_start.getText().toString();
                exMaxValue = edit_value_end.getText().toString();
                exMinValue = edit_value_start.getText().toString();
                key = edit_search.getText().toString();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("typeId", typeId);
                bundle.putString("statusId", statusId);
                bundle.putString("typeName", typeName);
                bundle.putString("beginDate", beginDate);
                bundle.putString("endDate", endDate);
                bundle.putString("exMinLong", exMinLong);
                bundle.putString("exMaxLong", exMaxLong);
                bundle.putString("isDebug", isDebug);
                bundle.putString("isDownLimit", isDownLimit);
                bundle.putString("exMinValue", exMinValue);
                bundle.putString("exMaxValue", exMaxValue);
                bundle.putString("key", key);
                bundle.putString("isGas3", isGas3);
                bundle.putString("isGas5", isGas5);
                intent.putExtras(bundle);
                setResult(211, intent);
                finish();
            }
        });
        edt_start_time = findViewById(R.id.edt_start_time);
        edt_start_time.setText(beginDate);
        // Both date fields open the same dialog and differ only by tag: 0 for the start time and 1
        // for the end time.
        edt_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickDialog(DateType.TYPE_ALL, 0);
            }
        });
        edt_end_time = findViewById(R.id.edt_end_time);
        edt_end_time.setText(endDate);
        edt_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickDialog(DateType.TYPE_ALL, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a reply to request 600 with result code 101 is used; any other return keeps the
        // current type. The reply's value becomes typeId, and its name becomes both typeName and
        // the label.
        if (600 == requestCode && 101 == resultCode) {
            String mValue = data.getStringExtra("value");
            String mName = data.getStringExtra("name");
            typeId = mValue;
            typeName = mName;
            tv_device_label.setText(mName);
        }

    }

    /**
     * By the time this runs, the check box has already toggled itself, so isChecked reports the
     * new state that each branch copies into the string fields.
     */
    @Override
    public void onClick(View view) {
        // The four status boxes behave as a radio group: each clears the other three. Unchecking
        // the active box sets statusId to "-1" (all).
        switch (view.getId()) {
            case R.id.cb_normal:
                cb_alarm.setChecked(false);
                cb_power_off.setChecked(false);
                cb_trouble.setChecked(false);
                if (cb_normal.isChecked()) {
                    statusId = "10,11,12";
                } else {
                    statusId = "-1";
                }
                break;
            case R.id.cb_trouble:
                cb_alarm.setChecked(false);
                cb_power_off.setChecked(false);
                cb_normal.setChecked(false);
                if (cb_trouble.isChecked()) {
                    statusId = "23";
                } else {
                    statusId = "-1";
                }
                break;
            case R.id.cb_alarm:
                cb_normal.setChecked(false);
                cb_power_off.setChecked(false);
                cb_trouble.setChecked(false);
                if (cb_alarm.isChecked()) {
                    statusId = "20,21,22";
                } else {
                    statusId = "-1";
                }
                break;
            case R.id.cb_power_off:
                cb_alarm.setChecked(false);
                cb_normal.setChecked(false);
                cb_trouble.setChecked(false);
                if (cb_power_off.isChecked()) {
                    statusId = "30,31,32";
                } else {
                    statusId = "-1";
                }
                break;
            // The debug and lower-limit boxes are independent toggles that only set their own
            // flag.
            case R.id.cb_isDebug:
                if (cb_isDebug.isChecked()) {
                    isDebug = "1";
                } else {
                    isDebug = "0";
                }
                break;
            case R.id.cb_down_limit:
                if (cb_down_limit.isChecked()) {
                    isDownLimit = "1";
                } else {
                    isDownLimit = "0";
                }
                break;
            // The two gas boxes exclude each other and drive the type filter. Checking one fixes
            // typeId to "1010", sets the label and puts 3 or 5 into the lower value field;
            // unchecking it resets the type to all types, even one picked from the list, and
            // empties that field. For example, checking gas 5 while gas 3 is on unchecks gas 3,
            // sets isGas3 to "0" and isGas5 to "1", and puts 5 into the lower value field.
            case R.id.cb_gas3:
                cb_gas5.setChecked(false);
                isGas5 = "0";
                if (cb_gas3.isChecked()) {
                    isGas3 = "1";
                    typeId = "1010";
                    typeName = "瓦斯";
                    tv_device_label.setText("瓦斯");
                    edit_value_start.setText("3");
                }else {
                    isGas3 = "0";
                    typeId = "";
                    typeName = "";
                    tv_device_label.setText("所有类型");
                    edit_value_start.setText("");
                }
                break;
            case R.id.cb_gas5:
                cb_gas3.setChecked(false);
                isGas3 = "0";
                if (cb_gas5.isChecked()) {
                    isGas5 = "1";
                    typeId = "1010";
                    typeName = "瓦斯";
                    tv_device_label.setText("瓦斯");
                    edit_value_start.setText("5");
                }else {
                    isGas5 = "0";
                    typeId = "";
                    typeName = "";
                    tv_device_label.setText("所有类型");
                    edit_value_start.setText("");
                }
                break;
        }
    }

    /**
     * On confirm, the dialog's Date is formatted to minute precision and stored with its field:
     * tag 0 updates beginDate and the start field, and any other tag updates endDate and the end
     * field.
     */
    private void showDatePickDialog(DateType type, final int tag) {
        DatePickDialogFull dialog = new DatePickDialogFull(this);
        //年份设置
        dialog.setYearLimit(20);
        //设置标题
        dialog.setTitle("选择时间");
        //设置类型
        dialog.setType(type);
        //消息格式设置
        dialog.setMessageFormat("yyyy-MM-dd HH:mm");
        //设置选择回调
        dialog.setOnChangeListener(null);
        //设置点击确定按钮回调
        dialog.setOnSureListener(new OnSureListener() {
            @Override
            public void onSure(final Date date) {
                // Uses the same pattern as the dialog message, so the stored string matches what
                // the dialog showed.
                String mDate = dateToString(date, "yyyy-MM-dd HH:mm");
                if (tag == 0) {
                    beginDate = mDate;
                    edt_start_time.setText(mDate);
                } else {
                    endDate = mDate;
                    edt_end_time.setText(mDate);
                }
            }
        });
        dialog.show();
    }

    private String dateToString(Date date, String style) {
        // A new SimpleDateFormat is built on each call with the default locale and time zone, so
        // the text shows the picked moment in local time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(style);
        return simpleDateFormat.format(date);
    }
}
