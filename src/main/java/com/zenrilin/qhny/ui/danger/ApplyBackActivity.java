/*
 * Asks for a hazard to be returned and requires a reason. initView takes the hazard ID from the
 * "data" extra, and the confirm button calls submit. submit checks the reason, builds a JSON body
 * of hazardId, the current user's staff ID and the reason, and posts it to the applyReturn
 * address. A successful response shows a toast and closes the screen; a network error or IsSuccess
 * false shows a dialog and keeps the screen open, so the user can try again.
 */
package com.zenrilin.qhny.ui.danger;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * Screen that asks for a hazard handed to the user's department to be returned. The user gives the
 * reason and posts the request to the server.
 */
public class ApplyBackActivity extends BaseActivity {

    /**
     * Reason box; its text is read twice, once for the empty check and once for the request body.
     */
    private EditText edt_mark;

    /**
     * Read once in initView and sent unchanged with every submit.
     */
    private String hazardId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_back);
        initView();
    }

    private void initView() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("申请退回");
        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The "data" extra is the tapped row of ReformConfirmActivity as a JSON object.
        JSONObject json = JSONObject.parseObject(getIntent().getStringExtra("data"));
        // Only the row's "ID" field is used on this screen.
        hazardId = json.getString("ID");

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
     * The reason is required.
     */
    private void submit() {
        // Only an empty string is rejected; a reason made only of spaces passes the check and is
        // sent as typed.
        if (edt_mark.getText().toString().isEmpty()) {
            toast("请填写退回原因");
            return;
        }
        JSONObject params = new JSONObject();
        params.put("hazardId", hazardId);
        // staffId is the ID of the user info held by PreferenceManager.
        params.put("staffId", PreferenceManager.getInstance().getUserInfo().getId());
        params.put("applyReason", edt_mark.getText().toString());

        // Hidden first thing in both callbacks, before any toast or dialog.
        showProgress(true);
        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().applyReturn())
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
                        if (json.getBoolean("IsSuccess")) {
                            toast("提交成功！");
                            // The screen closes after success without setting a result for the
                            // caller.
                            finish();
                        } else {
                            // The server's Message is unescaped before it is shown.
                            showDialog(EscapeUtils.unescape(json.getString("Message")));
                        }
                    }
                });
    }
}
