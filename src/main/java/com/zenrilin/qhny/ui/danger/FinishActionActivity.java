/*
 * Lets the user record that a hazard's rectification is finished. The hazard ID comes from the
 * JSON passed in the "data" intent extra, the finish time is picked with a date-time picker that
 * fills a text field, and a remark is typed freely. Confirm runs submit, which requires a finish
 * time and posts the four fields as a JSON body. The screen closes only when the server reports
 * IsSuccess; otherwise the server's Message is unescaped and shown in a dialog. Back and cancel
 * just finish the activity.
 */
package com.zenrilin.qhny.ui.danger;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.util.DateUtil;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Date;

import okhttp3.Call;
import okhttp3.MediaType;

public class FinishActionActivity extends BaseActivity {

    /**
     * The finish time is filled only by the picker callback; the remark is sent as typed, and an
     * empty remark is allowed.
     */
    private EditText edt_finish_time, edt_mark;

    /**
     * Taken from the "ID" key of the launching intent's JSON and sent unchanged as hazardId in
     * submit.
     */
    private String hazardId;
    private int userId, unitId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_action);
        initView();
    }

    private void initView() {
        userId = PreferenceManager.getInstance().getUserInfo().getId();
        unitId = PreferenceManager.getInstance().getUserInfo().getUnitId();

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("整改完成");
        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The launching screen must pass a JSON object string under "data". The ID is read once
        // here, so submit does not go back to the intent later.
        JSONObject json = JSONObject.parseObject(getIntent().getStringExtra("data"));
        hazardId = json.getString("ID");

        edt_finish_time = findViewById(R.id.edt_finish_time);
        edt_finish_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickDialog(0);
            }
        });

        edt_mark = findViewById(R.id.edt_mark);

        Button btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        Button btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Builds and shows a new picker on each call. The tag selects which field receives the result;
     * only 0 is handled, so any other tag discards the choice.
     */
    private void showDatePickDialog(final int tag) {

        TimePickerBuilder pickerBuilder = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {

                // Formats to seconds precision; this string is what submit later sends as
                // reformFinishTime.
                String time = DateUtil.getStringDate(date, "yyyy-MM-dd HH:mm:ss");
                if (tag == 0) {
                    edt_finish_time.setText(time);
                }
            }
        });
        // All six columns are enabled so year through second can be picked, matching the seconds
        // in the format above.
        boolean[] types = new boolean[]{true, true, true, true, true, true};
        pickerBuilder.setType(types)
                .setItemVisibleCount(6)
                .setLineSpacingMultiplier(1.5f)
                .setContentTextSize(18)
                .isCenterLabel(false)
                .isAlphaGradient(true)
                .isCyclic(false).build().show();
    }


    /**
     * The finish time is the only required input; an empty remark is still sent, as an empty
     * string.
     */
    private void submit() {
        if (edt_finish_time.getText().toString().isEmpty()) {
            toast("请选择完成时间");
            return;
        }
        JSONObject params = new JSONObject();
        params.put("hazardId", hazardId);
        // staffId is read from the stored user info at submit time rather than from the userId
        // field.
        params.put("staffId", PreferenceManager.getInstance().getUserInfo().getId());
        params.put("reformFinishTime", edt_finish_time.getText().toString());
        params.put("reformRemark", edt_mark.getText().toString());

        // The dialog is hidden in both callbacks, so neither success nor failure leaves it on
        // screen.
        showProgress(true);
        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().reformFinishConfirm())
                .content(params.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        JSONObject json = JSONObject.parseObject(response);
                        // Only a true IsSuccess closes the screen; on failure the user keeps their
                        // input and can retry.
                        if (json.getBoolean("IsSuccess")) {
                            toast("提交成功！");
                            finish();
                        } else {
                            showDialog(EscapeUtils.unescape(json.getString("Message")));
                        }
                    }
                });
    }
}
