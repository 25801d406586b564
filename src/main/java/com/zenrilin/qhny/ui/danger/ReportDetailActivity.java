/*
 * Displays one report entry passed in from ReportActivity as JSON text in the "content" extra.
 * initView sets the header and back button, parses the extra and hands the object to setValue,
 * which writes its fields into the TextViews. Those package-private fields are assigned by
 * ReportDetailActivity_ViewBinding, so that binding must be in place before setValue runs.
 */
package com.zenrilin.qhny.ui.danger;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.util.AppManager;
import com.zenrilin.qhny.util.PreferenceManager;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class ReportDetailActivity extends BaseActivity {

    TextView tv_name;
    TextView tv_content;
    TextView tv_report_date;
    TextView tv_report_unit;
    TextView tv_report_file;
    TextView tv_file_address;
    TextView tv_out_unit;
    TextView tv_checker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    private void initView() {
        String title = "通报详情";
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(title);

        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        // The extra holds the row that ReportActivity's item click handler serialized.
        String content = getIntent().getStringExtra("content");
        JSONObject jsonObject = JSONObject.parseObject(content);
        setValue(jsonObject);
    }

    private void setValue(JSONObject jsonObject) {
        tv_name.setText("(" + jsonObject.getString("UnitName") + ")" + jsonObject.getString("Detail"));
        if (jsonObject.getString("PersonInCharge") != null) {
            tv_content.setText("工作要求: " + jsonObject.getString("PersonInCharge"));
        } else {
            tv_content.setText("工作要求: " + "-");
        }
        if (jsonObject.getString("CheckDate") != null) {
            // As in the list row, only the first 11 characters of CheckDate are shown.
            tv_report_date.setText("通报时间: " + jsonObject.getString("CheckDate").substring(0, 11));
        } else {
            tv_report_date.setText("通报时间: " + "-");
        }
        if (jsonObject.getString("PersonOfInspect") != null) {
            tv_report_unit.setText("通报单位: " + jsonObject.getString("PersonOfInspect"));
        } else {
            tv_report_unit.setText("通报单位: " + "-");
        }
        if (jsonObject.getString("FileName") != null) {
            tv_report_file.setText(jsonObject.getString("FileName"));
        } else {
            tv_report_file.setText("-");
        }
        // A non-empty FileAddress is appended to the configured server address to form the
        // displayed value. Otherwise tv_file_address keeps whatever text its layout gives it.
        if (jsonObject.getString("FileAddress") != null && !jsonObject.getString("FileAddress").isEmpty()) {
            tv_file_address.setText(PreferenceManager.getInstance().getServerAddress() + jsonObject.getString("FileAddress"));
        }
        if (jsonObject.getString("ExternalUnit") != null && !jsonObject.getString("ExternalUnit").isEmpty()) {
            tv_out_unit.setText("外委单位: " + jsonObject.getString("ExternalUnit"));
        } else {
            tv_out_unit.setText("外委单位: " + "-");
        }
        tv_checker.setText("审核人及填报人: " + jsonObject.getString("Reportor"));
    }

    /**
     * Formats to two decimals with HALF_UP rounding: 3 gives "3.00" and 0.125 gives "0.13".
     */
    public String formatNumber(double value) {
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(value);
    }

}
