/*
 * Displays one safety-risk record, received as a JSON string in the content extra, with one
 * labeled TextView per field. initView sets the title and the back button, then parses content and
 * hands it to setValue. setValue fills the eleven TextView fields that
 * SafetyRiskDetailActivity_ViewBinding assigns, so those fields must already be bound when
 * initView runs.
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

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class SafetyRiskDetailActivity extends BaseActivity {
    /**
     * Package-private so that SafetyRiskDetailActivity_ViewBinding can assign and clear them by
     * id.
     */
    TextView                tv_name;
    TextView                tv_content;
    TextView                tv_level;
    TextView                tv_response_depart;
    TextView                tv_measure;
    TextView                tv_check_date;
    TextView                tv_class;
    TextView                tv_check_depart;
    TextView                tv_finish_status;
    TextView                tv_out_unit;
    TextView                tv_checker;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safety_risk_detail);
        AppManager.getAppManager().addActivity(this);
        initView();
    }
    
    private void initView()
    {
        TextView title = findViewById(R.id.tv_title);
        title.setText("风险详情");
        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        // content is the row JSON string sent by the item click in SafetyRiskActivity; parseObject
        // turns it back into the object that setValue reads.
        String content = getIntent().getStringExtra("content");
        setValue(JSONObject.parseObject(content));
    }
    
    private void setValue(JSONObject jsonObject)
    {
        // UnitName, Address, Detail, RiskLevel and Reportor are joined without the null check used
        // for the other fields, so a missing key appears as the text null.
        tv_name.setText("("+jsonObject.getString("UnitName")+")"+jsonObject.getString("Address"));
        tv_content.setText("风险内容: " + jsonObject.getString("Detail"));
        tv_level.setText("风险等级: " + jsonObject.getString("RiskLevel"));
        // For the seven fields below, a null value shows a dash after the label, as in 管控措施: -; an
        // empty string is printed as it is.
        if (jsonObject.getString("PersonInCharge") != null)
        {
            tv_response_depart.setText("责任单位及人员: " + jsonObject.getString("PersonInCharge"));
        }
        else
        {
            tv_response_depart.setText("责任单位及人员: -");
        }
        if (jsonObject.getString("Measure") != null)
        {
            tv_measure.setText("管控措施: " + jsonObject.getString("Measure"));
        }
        else
        {
            tv_measure.setText("管控措施: -");
        }
        if (jsonObject.getString("CheckDate") != null)
        {
            // Shows the first 11 characters, as the list does; a non-null CheckDate shorter than
            // that makes substring throw.
            tv_check_date.setText("检查日期: " + jsonObject.getString("CheckDate")
                    .substring(0, 11));
        }
        else
        {
            tv_check_date.setText("检查日期: -");
        }
        if (jsonObject.getString("Shift") != null)
        {
            tv_class.setText("检查班次: " + jsonObject.getString("Shift"));
        }
        else
        {
            tv_class.setText("检查班次: -");
        }
        if (jsonObject.getString("PersonOfInspect") != null)
        {
            tv_check_depart.setText("检查单位及责任人: " + jsonObject.getString("PersonOfInspect"));
        }
        else
        {
            tv_check_depart.setText("检查单位及责任人: -");
        }
        if (jsonObject.getString("Status") != null)
        {
            tv_finish_status.setText("完成情况: " + jsonObject.getString("Status"));
        }
        else
        {
            tv_finish_status.setText("完成情况: -");
        }
        if (jsonObject.getString("ExternalUnit") != null)
        {
            tv_out_unit.setText("外委单位: " + jsonObject.getString("ExternalUnit"));
        }
        else
        {
            tv_out_unit.setText("外委单位: -");
        }
        tv_checker.setText("审核人及填报人: " + jsonObject.getString("Reportor"));
    }
    
    //保留两位小数
    public String formatNumber(double value)
    {
        // Gives two decimals and rounds halves away from zero: 1.125 gives 1.13, -1.125 gives
        // -1.13 and 0 gives 0.00.
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(value);
    }
}
