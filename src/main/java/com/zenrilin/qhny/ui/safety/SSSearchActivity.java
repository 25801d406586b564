/*
 * Lets the user edit the real-time list's filter (search text, point type and one status) and
 * returns it to the caller. initView pre-fills the screen from the caller's extras. The type row
 * opens TypeListActivity with request 108, and a 101 result replaces typeId and typeName. The
 * status checkboxes set statusId through onClick. The confirm button reads the search box and
 * finishes with result 111 and all four values; the back button finishes without setting a result.
 */
package com.zenrilin.qhny.ui.safety;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.util.AppManager;

public class SSSearchActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox cb_normal;
    private CheckBox cb_alarm;
    private CheckBox cb_power_off;
    private CheckBox cb_trouble;
    private EditText edit_search;
    private String key;
    private TextView tv_point_type;
    /**
     * These initial values are overwritten in initView by the caller's extras, which are null if
     * the caller did not send them.
     */
    private String typeId = "";
    private String statusId = "";
    private String typeName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_ss);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {

        Intent intent = getIntent();
        // Keeping the caller's values means confirming without changes returns them unchanged.
        key = intent.getStringExtra("key");
        typeId = intent.getStringExtra("typeId");
        typeName = intent.getStringExtra("typeName");
        statusId = intent.getStringExtra("statusId");

        tv_point_type = findViewById(R.id.tv_point_type);
        edit_search = findViewById(R.id.edit_search);
        // A null or empty type name shows the all-types label instead.
        if (typeName != null && !typeName.equals("")) {
            tv_point_type.setText(typeName);
        } else {
            tv_point_type.setText("所有类型");
        }
        if (key != null && !key.equals("")) {
            edit_search.setText(key);
        }
        cb_normal = findViewById(R.id.cb_normal);
        cb_normal.setOnClickListener(this);
        cb_alarm = findViewById(R.id.cb_alarm);
        cb_alarm.setOnClickListener(this);
        cb_power_off = findViewById(R.id.cb_power_off);
        cb_power_off.setOnClickListener(this);
        cb_trouble = findViewById(R.id.cb_trouble);
        cb_trouble.setOnClickListener(this);


        // Only status ids "2" to "5" check a box. The caller's starting "-1" falls to the default
        // branch and leaves all four boxes unchecked.
        if (statusId != null && !statusId.equals("")) {
            switch (statusId) {
                case "2":
                    cb_normal.setChecked(true);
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
                default:
                    break;
            }
        }

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("筛选条件");

        RelativeLayout relativeLayout = findViewById(R.id.rl_point_type);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SSSearchActivity.this, TypeListActivity.class);
                // Sends the current type to the type list; the choice comes back in
                // onActivityResult under request 108.
                intent.putExtra("typeId", typeId);
                startActivityForResult(intent, 108);
            }
        });

        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        Button btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search text is read from the box at confirm time, so a cleared box returns
                // an empty string.
                key = edit_search.getText().toString();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("key", key);
                bundle.putString("typeId", typeId);
                bundle.putString("statusId", statusId);
                bundle.putString("typeName", typeName);
                intent.putExtras(bundle);
                // Result code 111 is what RealTimeListActivity checks before it applies the
                // filter.
                setResult(111, intent);
                finish();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 101 result from the type list changes the type; backing out of it keeps the
        // previous typeId and typeName.
        if (requestCode == 108 && resultCode == 101) {
            String value = data.getStringExtra("value");
            String name = data.getStringExtra("name");
            // value becomes the typeId sent with the list request; name only sets the label.
            typeId = value;
            typeName = name;
            tv_point_type.setText(name);
            Log.e("类型: ", typeId);
        }
    }

    @Override
    public void onClick(View v) {

        // The checkboxes act as a single choice: a click clears the other three, and statusId is
        // set to the clicked box's id when it ends up checked, or to "-1" when it ends up unchecked.
        switch (v.getId()) {
            // Example: with Alarm checked, tapping Normal unchecks Alarm and sets "2"; tapping
            // Normal again leaves it unchecked and sets "-1".
            case R.id.cb_normal:
                cb_alarm.setChecked(false);
                cb_power_off.setChecked(false);
                cb_trouble.setChecked(false);
                if (cb_normal.isChecked()) {
                    statusId = "2";
                } else {
                    statusId = "-1";
                }
                break;
            case R.id.cb_alarm:
                cb_normal.setChecked(false);
                cb_power_off.setChecked(false);
                cb_trouble.setChecked(false);
                if (cb_alarm.isChecked()) {
                    statusId = "3";
                } else {
                    statusId = "-1";
                }
                break;
            case R.id.cb_power_off:
                cb_alarm.setChecked(false);
                cb_normal.setChecked(false);
                cb_trouble.setChecked(false);
                if (cb_power_off.isChecked()) {
                    statusId = "4";
                } else {
                    statusId = "-1";
                }
                break;
            case R.id.cb_trouble:
                cb_alarm.setChecked(false);
                cb_power_off.setChecked(false);
                cb_normal.setChecked(false);
                if (cb_trouble.isChecked()) {
                    statusId = "5";
                } else {
                    statusId = "-1";
                }
                break;
        }

    }
}
