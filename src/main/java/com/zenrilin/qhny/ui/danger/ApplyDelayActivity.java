/*
 * Asks for a later rectification deadline for one hazard. initView reads the hazard ID from the
 * "data" extra and makes a tap on the deadline box open a date-time picker; the confirm button
 * calls submit. submit requires both the deadline and the reason, then posts hazardId, the staff
 * ID, delayTime and applyReason as JSON to the applyDelay address. Success shows a toast and
 * closes the screen; a failure shows a dialog and keeps what was typed.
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

/**
 * Screen that asks for more time to rectify a hazard. The user picks the new deadline, gives the
 * reason, and posts both to the server.
 */
public class ApplyDelayActivity extends BaseActivity {

    /**
     * edt_delay_time gets its text from the picker, in the same text format that is later sent as
     * delayTime.
     */
    private EditText edt_delay_time, edt_mark;

    private String hazardId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_delay);
        initView();
    }

    private void initView() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("申请延期");
        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The "data" extra is the tapped row of ReformFinishActivity as a JSON object.
        JSONObject json = JSONObject.parseObject(getIntent().getStringExtra("data"));
        hazardId = json.getString("ID");

        edt_delay_time = findViewById(R.id.edt_delay_time);
        // Tapping the deadline box opens the picker, and the chosen time replaces the box's text.
        edt_delay_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickDialog();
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

    private void showDatePickDialog() {
        TimePickerBuilder pickerBuilder = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Formats the choice as year-month-day hour:minute:second, and this string is what
                // submit sends as delayTime.
                edt_delay_time.setText(DateUtil.getStringDate(date, "yyyy-MM-dd HH:mm:ss"));
            }
        });
        // Six true flags turn on all six picker columns, from year down to second, to match the
        // six fields of the text format.
        boolean[] types = new boolean[]{true, true, true, true, true, true};
        // isCyclic(false) makes each column stop at its ends instead of wrapping round. Each tap
        // builds and shows a new picker.
        pickerBuilder.setType(types)
                .setItemVisibleCount(6)
                .setLineSpacingMultiplier(1.5f)
                .setContentTextSize(18)
                .isCenterLabel(false)
                .isAlphaGradient(true)
                .isCyclic(false).build().show();
    }

    /**
     * The new deadline and the reason are both required.
     */
    private void submit() {
        // The deadline is checked first, so when both fields are empty only the deadline message
        // appears.
        if (edt_delay_time.getText().toString().isEmpty()) {
            toast("请选择延期时间");
            return;
        }
        if (edt_mark.getText().toString().isEmpty()) {
            toast("请填写延期原因");
            return;
        }
        JSONObject params = new JSONObject();
        params.put("hazardId", hazardId);
        params.put("staffId", PreferenceManager.getInstance().getUserInfo().getId());
        // Sent as the formatted text shown in the box, not as a timestamp.
        params.put("delayTime", edt_delay_time.getText().toString());
        params.put("applyReason", edt_mark.getText().toString());

        // Hidden first thing in both callbacks.
        showProgress(true);
        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().applyDelay())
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
                        // Success shows a toast and closes the screen; IsSuccess false leaves both
                        // fields filled in, so the user can submit again.
                        if (json.getBoolean("IsSuccess")) {
                            toast("提交成功！");
                            finish();
                        } else {
                            // The server's Message is unescaped before it is shown.
                            showDialog(EscapeUtils.unescape(json.getString("Message")));
                        }
                    }
                });
    }
}
