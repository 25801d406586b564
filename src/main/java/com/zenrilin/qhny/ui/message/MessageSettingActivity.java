/*
 * Lets the user switch message notifications on or off and choose which alert conditions are
 * stored. The toggle writes the notification flag to PreferenceManager at once and starts or stops
 * NotificationService. The six checkboxes are persisted only when Save is pressed. saveData
 * encodes the checked boxes as a digit string plus a JSON array of condition objects and stores
 * both as one JSON string. initView reads that same string back and re-checks the boxes from its
 * digits, so both methods must agree on the "content" key and on which digit belongs to which box.
 */
package com.zenrilin.qhny.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.service.NotificationService;
import com.zenrilin.qhny.util.PreferenceManager;

/**
 * Serves as the shared click listener for all six checkboxes, though only boxes two and three
 * react to clicks.
 */
public class MessageSettingActivity extends BaseActivity implements View.OnClickListener{

    private ToggleButton tb_message;
    private CheckBox cb_type_one, cb_type_two, cb_type_three, cb_type_four, cb_type_five, cb_type_six;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_setting);
        initView();
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("消息设置");
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        tb_message = (ToggleButton) findViewById(R.id.tb_message);

        // The toggle starts from the saved flag, so reopening the screen shows the last choice.
        if (PreferenceManager.getInstance().getNotificationTag()){
            tb_message.setChecked(true);
        } else {
            tb_message.setChecked(false);
        }

        // This is a click listener, not a change listener, so setting the state with setChecked
        // above does not fire it. By the time onClick runs, isChecked already holds the new state.
        tb_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tb_message.isChecked()) {
                    toast("消息通知已开启");
                    PreferenceManager.getInstance().setNotificationTag(true);
                    startService();
                } else {
                    toast("消息通知已关闭");
                    PreferenceManager.getInstance().setNotificationTag(false);
                    stopService();
                }
            }
        });

        cb_type_one = (CheckBox) findViewById(R.id.cb_type_one);
        cb_type_one.setOnClickListener(this);
        cb_type_two = (CheckBox) findViewById(R.id.cb_type_two);
        cb_type_two.setOnClickListener(this);
        cb_type_three = (CheckBox) findViewById(R.id.cb_type_three);
        cb_type_three.setOnClickListener(this);
        cb_type_four = (CheckBox) findViewById(R.id.cb_type_four);
        cb_type_four.setOnClickListener(this);
        cb_type_five = (CheckBox) findViewById(R.id.cb_type_five);
        cb_type_five.setOnClickListener(this);
        cb_type_six = (CheckBox) findViewById(R.id.cb_type_six);
        cb_type_six.setOnClickListener(this);

        // Restores the boxes from the stored JSON. An empty stored string leaves content empty and
        // every box unchecked. Each digit from 1 to 6 maps to one box through contains, so digit
        // order does not matter: for example "134" checks boxes one, three and four.
        String content = "";
        String localScreenCondition = PreferenceManager.getInstance().getLocalScreenCondition();
        if (!localScreenCondition.equals("")){
            JSONObject localCondition = JSONObject.parseObject(localScreenCondition);
            content = localCondition.getString("content");
        }
        if (content.contains("1")){
            cb_type_one.setChecked(true);
        }
        if (content.contains("2")){
            cb_type_two.setChecked(true);
        }
        if (content.contains("3")){
            cb_type_three.setChecked(true);
        }
        if (content.contains("4")){
            cb_type_four.setChecked(true);
        }
        if (content.contains("5")){
            cb_type_five.setChecked(true);
        }
        if (content.contains("6")){
            cb_type_six.setChecked(true);
        }

        Button btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveData();
            }
        });
    }

    /**
     * Clicking box two clears box three, and clicking box three clears box two, whatever state the
     * clicked box ends in. Clicks on the other four boxes fall through the switch unchanged.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.cb_type_two:
                cb_type_three.setChecked(false);
                break;
            case R.id.cb_type_three:
                cb_type_two.setChecked(false);
                break;
        }
    }

    /**
     * Builds the digit string in box order, so boxes one, three and four give "134". It then maps
     * that string to at most one typeId 1010 condition and at most one typeId 1031 condition. The
     * result is saved as {"content": digits, "data": array}; with nothing checked, content is
     * empty and data is an empty array.
     */
    private void saveData() {
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject();
        JSONObject object1 = new JSONObject();
        StringBuilder builder = new StringBuilder();
        if (cb_type_one.isChecked()) {
            builder.append("1");
        }
        if (cb_type_two.isChecked()) {
            builder.append("2");
        }
        if (cb_type_three.isChecked()) {
            builder.append("3");
        }
        if (cb_type_four.isChecked()) {
            builder.append("4");
        }
        if (cb_type_five.isChecked()) {
            builder.append("5");
        }
        if (cb_type_six.isChecked()) {
            builder.append("6");
        }
        // The else-if chain takes the first matching combination, so branch order decides
        // overlapping cases. For example, "1234" hits the first branch (1, 2 and 3), "234" hits
        // the 2-and-4 branch before 3-and-4, and "23" falls through to the branch for 2 alone,
        // with value 3 and "<". If none of boxes one to four is checked, no 1010 object is added.
        String text = builder.toString();
        if (text.contains("1") && text.contains("2") && text.contains("3")) {
            object.put("typeId", "1010");
            object.put("valueType", "-1");
            object.put("value", "-1");
            object.put("time", "5");
            object.put("timeType", ">=");
            array.add(object);
        } else if (text.contains("1") && text.contains("3") && text.contains("4")) {
            object.put("typeId", "1010");
            object.put("value", "5");
            object.put("valueType", ">=");
            object.put("time", "-1");
            object.put("timeType", "-1");
            array.add(object);
        } else if (text.contains("1") && text.contains("2")) {
            object.put("typeId", "1010");
            object.put("value", "3");
            object.put("valueType", "<");
            object.put("time", "5");
            object.put("timeType", ">=");
            array.add(object);
        } else if (text.contains("1") && text.contains("3")) {
            object.put("typeId", "1010");
            object.put("value", "3");
            object.put("valueType", ">=");
            object.put("time", "-1");
            object.put("timeType", "-1");
            array.add(object);
        } else if (text.contains("1") && text.contains("4")) {
            object.put("typeId", "1010");
            object.put("value", "5");
            object.put("valueType", ">=");
            object.put("time", "-1");
            object.put("timeType", "-1");
            array.add(object);
        } else if (text.contains("2") && text.contains("4")) {
            object.put("typeId", "1010");
            object.put("value", "4");
            object.put("valueType", "=");
            object.put("time", "5");
            object.put("timeType", ">=");
            array.add(object);
        } else if (text.contains("3") && text.contains("4")) {
            object.put("typeId", "1010");
            object.put("value", "5");
            object.put("valueType", ">=");
            object.put("time", "-1");
            object.put("timeType", "-1");
            array.add(object);
        } else if (text.contains("1")) {
            object.put("typeId", "1010");
            object.put("value", "-1");
            object.put("valueType", "-1");
            object.put("time", "-1");
            object.put("timeType", "-1");
            array.add(object);
        } else if (text.contains("2")) {
            object.put("typeId", "1010");
            object.put("value", "3");
            object.put("valueType", "<");
            object.put("time", "5");
            object.put("timeType", ">=");
            array.add(object);
        } else if (text.contains("3")) {
            object.put("typeId", "1010");
            object.put("value", "3");
            object.put("valueType", ">=");
            object.put("time", "-1");
            object.put("timeType", "-1");
            array.add(object);
        } else if (text.contains("4")) {
            object.put("typeId", "1010");
            object.put("value", "5");
            object.put("valueType", ">=");
            object.put("time", "-1");
            object.put("timeType", "-1");
            array.add(object);
        }

        // Boxes five and six feed a separate typeId 1031 object, independent of the chain above.
        // Both checked gives the same object as five alone. Six alone keeps value 24 with ">=" but
        // sets time and timeType to "-1".
        if (text.contains("5") && text.contains("6")) {
            object1.put("typeId", "1031");
            object1.put("value", "24");
            object1.put("valueType", ">=");
            object1.put("time", "30");
            object1.put("timeType", ">=");
            array.add(object1);
        } else if (text.contains("5")) {
            object1.put("typeId", "1031");
            object1.put("value", "24");
            object1.put("valueType", ">=");
            object1.put("time", "30");
            object1.put("timeType", ">=");
            array.add(object1);
        } else if (text.contains("6")) {
            object1.put("typeId", "1031");
            object1.put("value", "24");
            object1.put("valueType", ">=");
            object1.put("time", "-1");
            object1.put("timeType", "-1");
            array.add(object1);
        }

        // Overwrites any earlier stored condition. The digit string is what initView reads back,
        // so both keys are written together.
        JSONObject object2 = new JSONObject();
        object2.put("content", builder.toString());
        object2.put("data", array);
        PreferenceManager.getInstance().setLocalScreenCondition(object2.toJSONString());
        toast("消息设置保存成功！");
    }

    /**
     * Called from the toggle listener only after the flag has been saved; the Intent names
     * NotificationService explicitly.
     */
    private void startService(){
        Intent intent = new Intent(MessageSettingActivity.this, NotificationService.class);
        startService(intent);
    }

    private void stopService(){
        Intent intent = new Intent(MessageSettingActivity.this, NotificationService.class);
        stopService(intent);
    }
}
