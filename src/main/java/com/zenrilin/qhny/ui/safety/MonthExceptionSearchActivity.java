/*
 * A filter form for an exception search. It receives the current filter values as string intent
 * extras, fills its fields, checkboxes and type label from them, and lets the user change them.
 * Confirming returns every value in a result intent with code 211. The device type comes back from
 * TypeListActivity through request 600, and the start and end times come from a date picker
 * dialog. The String fields are the state shared by the click handlers, onActivityResult and the
 * confirm button, which reads them last.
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

public class MonthExceptionSearchActivity extends BaseActivity implements View.OnClickListener {


    private EditText edit_search, edit_value_start, edit_value_end, edit_long_start, edit_long_end;
    private TextView tv_device_label;
    private CheckBox cb_all, cb_normal, cb_alarm, cb_power_off, cb_trouble, cb_isDebug, cb_down_limit, cb_gas3, cb_gas5;
    /**
     * The empty-string defaults do not last: initView replaces every field with its intent extra,
     * and getStringExtra gives null for any key the caller left out.
     */
    private String typeId = "", statusId = "", typeName;
    private String beginDate;
    private String endDate;
    private String exMinLong;
    private String exMaxLong;
    /**
     * The flag fields (isDebug, isDownLimit, isGas3, isGas5) use "1" for on and "0" for off once a
     * box is clicked, and stay null if they were never passed or clicked.
     */
    private String isDebug;
    private String isDownLimit;
    private String exMaxValue;
    private String exMinValue;
    private String key;
    private String isGas3;
    private String isGas5;
    private EditText edt_start_time;
    private EditText edt_end_time;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_exception_month);
        AppManager.getAppManager().addActivity(this);
        // initView calls findViewById, so it must run after setContentView or every lookup returns
        // null.
        initView();

    }

    private void initView() {
        // Every extra is read before any view is touched, so the prefill checks below can test the
        // fields for null or empty.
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
        // An absent or empty typeName shows the "all types" label, which is the same text the gas
        // boxes restore when they are unchecked.
        if (typeName == null || typeName.isEmpty()) {
            tv_device_label.setText("所有类型");
        } else {
            tv_device_label.setText(typeName);
        }
        // Only non-empty values are written, so a missing extra leaves the layout's own text in
        // the field.
        if (exMaxValue != null && !exMaxValue.isEmpty()) {
            edit_value_end.setText(exMaxValue);
        }
        if (exMinValue != null && !exMinValue.isEmpty()) {
            edit_value_start.setText(exMinValue);
        }
        if (exMaxLong != null && !exMaxLong.isEmpty()) {
            edit_long_end.setText(exMaxLong);
        }
        if (exMinLong != null && !exMinLong.isEmpty()) {
            edit_long_start.setText(exMinLong);
        }

        cb_all = findViewById(R.id.cb_all);
        cb_all.setOnClickListener(this);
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

        // A flag checks its box only when it equals "1" exactly; null, "0" or any other value
        // leaves the box unchecked.
        if (isDebug != null && isDebug.equals("1")) {
            cb_isDebug.setChecked(true);
        }
        if (isDownLimit != null && isDownLimit.equals("1")) {
            cb_down_limit.setChecked(true);
        }

        if (key != null && !key.isEmpty()) {
            edit_search.setText(key);
        }
        if (isGas3 != null && isGas3.equals("1")) {
            cb_gas3.setChecked(true);
        }
        if (isGas5 != null && isGas5.equals("1")) {
            cb_gas5.setChecked(true);
        }


        // statusId holds a comma-separated list of status codes, and each known list maps to one
        // box. An unknown value such as "23,30" matches no case, so all five boxes stay unchecked
        // while statusId is still returned unchanged.
        if (statusId != null) {
            switch (statusId) {
                case "-1":
                    cb_all.setChecked(true);
                    break;
                case "20,21,22":
                    cb_alarm.setChecked(true);
                    break;
                case "10,11,12":
                    cb_normal.setChecked(true);
                    break;
                case "30,31,32":
                    cb_power_off.setChecked(true);
                    break;
                case "23":
                    cb_trouble.setChecked(true);
                    break;
                default:
                    break;
            }
        }

        TextView tv_title = this.findViewById(R.id.tv_title);

        tv_title.setText("筛选条件");
        RelativeLayout rl_device_label = findViewById(R.id.rl_device_label);
        rl_device_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MonthExceptionSearchActivity.this, TypeListActivity.class);
                // The current typeId is passed to the list screen, and request code 600 is the one
                // onActivityResult waits for.
                intent.putExtra("typeId", typeId);
                startActivityForResult(intent, 600);
            }
        });
        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes without calling setResult, so the caller gets the default
                // cancelled result and none of the edits made here.
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        Button btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The four range fields and the keyword are read only here, at confirm time, so
                // typing in them changes no field until then. Blank fields give "", not null, and
                // the text is not checked to be numeric.
                exMaxLong = edit_long_end.getText().toString();
                exMinLong = edit_long_start.getText().toString();
                exMaxValue = edit_value_end.getText().toString();
                exMinValue = edit_value_start.getText().toString();
                key = edit_search.getText().toString();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Every key read in initView is written back, so the caller can pass this bundle
                // straight into the next launch and the form opens with the same filters.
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
                // The caller must check for result code 211 to tell a confirmed filter from a back
                // press.
                setResult(211, intent);
                finish();
            }
        });

        edt_start_time = findViewById(R.id.edt_start_time);
        // The date strings are shown exactly as passed; after a pick they take the picker's
        // "yyyy-MM-dd HH:mm" form.
        edt_start_time.setText(beginDate);
        edt_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag 0 makes the picker write beginDate and the start field; any other tag writes
                // endDate.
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
        // Any other request or result code is ignored, so the previous type and label stay in
        // place.
        if (requestCode == 600 && resultCode == 101) {

            String value = data.getStringExtra("value");
            String name = data.getStringExtra("name");
            // A type picked here does not uncheck a gas box, so isGas3 or isGas5 can still be "1"
            // while typeId names a different type.
            typeId = value;
            typeName = name;
            tv_device_label.setText(name);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The five status boxes behave like radio buttons: clicking one unchecks the other
            // four. statusId falls back to "-1" (all) when the clicked box ends up unchecked.
            case R.id.cb_all:
                cb_alarm.setChecked(false);
                cb_power_off.setChecked(false);
                cb_trouble.setChecked(false);
                cb_normal.setChecked(false);
                // When cb_all is unchecked, statusId is left as it was. For example, checking
                // cb_all sets "-1", and unchecking it again keeps "-1" with all five status boxes
                // empty.
                if (cb_all.isChecked()) {
                    statusId = "-1";
                }

                break;
            case R.id.cb_alarm:
                cb_normal.setChecked(false);
                cb_power_off.setChecked(false);
                cb_trouble.setChecked(false);
                cb_all.setChecked(false);
                if (cb_alarm.isChecked()) {
                    statusId = "20,21,22";
                } else {
                    statusId = "-1";
                }
                break;
            case R.id.cb_normal:
                cb_alarm.setChecked(false);
                cb_power_off.setChecked(false);
                cb_trouble.setChecked(false);
                cb_all.setChecked(false);
                if (cb_normal.isChecked()) {
                    statusId = "10,11,12";
                } else {
                    statusId = "-1";
                }

                break;
            case R.id.cb_power_off:
                cb_alarm.setChecked(false);
                cb_normal.setChecked(false);
                cb_trouble.setChecked(false);
                cb_all.setChecked(false);
                if (cb_power_off.isChecked()) {
                    statusId = "30,31,32";
                } else {
                    statusId = "-1";
                }
                break;

            case R.id.cb_trouble:
                cb_alarm.setChecked(false);
                cb_power_off.setChecked(false);
                cb_normal.setChecked(false);
                cb_all.setChecked(false);
                if (cb_trouble.isChecked()) {
                    statusId = "23";
                } else {
                    statusId = "-1";
                }

                break;

            // The debug and down-limit boxes toggle on their own and do not touch the status boxes
            // or each other.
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
            // The two gas boxes exclude each other: a click on either clears the other and sets
            // its flag to "0" before this box's state is applied.
            case R.id.cb_gas3:
                cb_gas5.setChecked(false);
                isGas5 = "0";
                if (cb_gas3.isChecked()) {
                    isGas3 = "1";
                    // Checking a gas box fixes the type to 1010 and overwrites the lower value
                    // bound. For example, if the start field holds "8", checking gas3 replaces it
                    // with "3".
                    typeId = "1010";
                    typeName = "瓦斯";
                    tv_device_label.setText("瓦斯");
                    edit_value_start.setText("3");
                } else {
                    // Unchecking a gas box also drops any type chosen earlier from the list and
                    // clears the lower bound, not just the values this box set.
                    typeName = "";
                    typeId = "";
                    isGas3 = "0";
                    tv_device_label.setText("所有类型");
                    edit_value_start.setText("");
                }
                break;
            case R.id.cb_gas5:
                cb_gas3.setChecked(false);
                isGas3 = "0";
                if (cb_gas5.isChecked()) {
                    // This matches the gas3 branch except that the lower bound becomes "5".
                    typeId = "1010";
                    typeName = "瓦斯";
                    isGas5 = "1";
                    tv_device_label.setText("瓦斯");
                    edit_value_start.setText("5");
                } else {
                    typeName = "";
                    typeId = "";
                    tv_device_label.setText("所有类型");
                    edit_value_start.setText("");
                    isGas5 = "0";
                }
                break;
            default:
                break;
        }
    }

    private void showDatePickDialog(DateType type, int tag) {
        // A new dialog is built on every tap, so nothing from an earlier pick carries over except
        // the text already in the fields.
        DatePickDialogFull dialog = new DatePickDialogFull(this);
        //设置上下年分限制
        dialog.setYearLimit(20);
        dialog.setTitle("选择时间");
        dialog.setType(type);
        dialog.setMessageFormat("yyyy-MM-dd HH:mm");
        // With no change listener, the field and date fields are updated only when the user
        // confirms in the dialog.
        dialog.setOnChangeListener(null);
        dialog.setOnSureListener(new OnSureListener() {
            @Override
            public void onSure(Date date) {
                // The date is formatted with the same pattern as the dialog's message format, so
                // the field shows what the dialog showed, e.g. "2021-03-05 14:07".
                String time = dateToString(date, "yyyy-MM-dd HH:mm");
                // tag is captured by this listener when the dialog is built, so each dialog writes
                // to the field that opened it.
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
     * The second parameter is the SimpleDateFormat pattern. A new formatter is made on each call
     * with the default locale and time zone, so no formatter is shared between calls.
     */
    private String dateToString(Date date, String yyyyMMddHHmm) {

        SimpleDateFormat sdf = new SimpleDateFormat(yyyyMMddHHmm);

        String str = sdf.format(date);

        return str;

    }
}
