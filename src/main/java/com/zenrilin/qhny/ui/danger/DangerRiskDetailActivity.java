/*
 * Shows a single hazard record that the list screen passes as a JSON string in the content extra.
 * initView sets the title and the back button, parses the extra and hands it to setValue, which
 * writes a labelled line into each annotated TextView. setValue needs those fields bound, so
 * binding must happen before initView runs.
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

import butterknife.BindView;

public class DangerRiskDetailActivity extends BaseActivity {

    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_content)
    TextView tv_content;
    @BindView(R.id.tv_level)
    TextView tv_level;
    @BindView(R.id.tv_response_depart)
    TextView tv_response_depart;
    @BindView(R.id.tv_measure)
    TextView tv_measure;
    @BindView(R.id.tv_check_date)
    TextView tv_check_date;
    @BindView(R.id.tv_class)
    TextView tv_class;
    @BindView(R.id.tv_check_depart)
    TextView tv_check_depart;
    @BindView(R.id.tv_finish_status)
    TextView tv_finish_status;
    @BindView(R.id.tv_out_unit)
    TextView tv_out_unit;
    @BindView(R.id.tv_checker)
    TextView tv_checker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safety_risk_detail);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    private void initView(){
        ((TextView)findViewById(R.id.tv_title)).setText("风险详情");

        ((LinearLayout) findViewById(R.id.ll_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        String item = getIntent().getStringExtra("content");
        // The content extra must hold a JSON object, as DangerRiskActivity supplies it.
        JSONObject object = JSONObject.parseObject(item);
        setValue(object);
    }
    private void setValue(JSONObject object){
        // UnitName, Address, Detail, HazardLevel and Reportor are shown as returned, with no
        // fallback. The other fields show "-" when their key is absent or null.
        tv_name.setText("(" + object.getString("UnitName") + ")" + object.getString("Address"));
        tv_content.setText("隐患内容: " + object.getString("Detail"));
        tv_level.setText("隐患等级: " + object.getString("HazardLevel"));
        if (object.getString("PersonInCharge") != null){
            tv_response_depart.setText("责任单位及人员: " + object.getString("PersonInCharge"));
        }else {
            tv_response_depart.setText("责任单位及人员: -");
        }
        if (object.getString("Measure") != null){
            tv_measure.setText("管控措施: " + object.getString("Measure"));
        }else {
            tv_measure.setText("管控措施: -");
        }
        if (object.getString("CheckDate") != null){
            // Keeps the first 11 characters, the same cut the list screen uses, so a present value
            // must be at least that long.
            tv_check_date.setText("检查日期: " + object.getString("CheckDate").substring(0,11));
        }else {
            tv_check_date.setText("检查日期: -");
        }
        if (object.getString("Shift") != null){
            tv_class.setText("检查班次: " + object.getString("Shift"));
        }else {
            tv_class.setText("检查班次: -");
        }
        if (object.getString("PersonOfInspect") != null){
            tv_check_depart.setText("检查单位及责任人: " + object.getString("PersonOfInspect"));
        }else {
            tv_check_depart.setText("检查单位及责任人: -");
        }
        if (object.getString("Status") != null){
            tv_finish_status.setText("完成情况: " + object.getString("Status"));
        }else {
            tv_finish_status.setText("完成情况: -");
        }
        if (object.getString("ExternalUnit") != null){
            tv_out_unit.setText("外委单位: " + object.getString("ExternalUnit"));
        }else {
            tv_out_unit.setText("外委单位: -");
        }
        tv_checker.setText("审核人及填报人: " + object.getString("Reportor"));
    }

    //格式化小数
    public  String formatNumber( double number){
        DecimalFormat format = new DecimalFormat("0.00");
        format.setRoundingMode(RoundingMode.HALF_UP);
        String number2String = format.format(number);
        return number2String;
    }

}
