/*
 * Shows a single penalty record that the caller passes as a JSON string in the "content" intent
 * extra. onCreate sets the layout and registers the activity with AppManager before initView,
 * because initView looks up views in that layout. initView sets the title and back button, parses
 * the extra with fastjson and hands the object to setValue. setValue writes one labelled line per
 * field into the bound TextViews, putting "-" where an optional field is absent, so the @BindView
 * fields must already be bound when it runs.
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

public class PunishmentDetailActivity extends BaseActivity {

    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_content)
    TextView tv_content;
    @BindView(R.id.tv_punish_depart)
    TextView tv_punish_depart;
    @BindView(R.id.tv_punish_point)
    TextView tv_punish_point;
    @BindView(R.id.tv_punish_money)
    TextView tv_punish_money;
    @BindView(R.id.tv_measure)
    TextView tv_measure;
    @BindView(R.id.tv_punish_date)
    TextView tv_punish_date;
    @BindView(R.id.tv_punish_result)
    TextView tv_punish_result;
    @BindView(R.id.tv_check_depart)
    TextView tv_check_depart;
    @BindView(R.id.tv_out_unit)
    TextView tv_out_unit;
    @BindView(R.id.tv_checker)
    TextView tv_checker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punishment_detail);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("处罚详情");
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing first and then overriding the transition replaces the default exit
                // animation with left_in/right_out for this close.
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        // The extra must hold a JSON object, because setValue reads keys from the parsed result
        // without a check of its own.
        String dataContent = getIntent().getStringExtra("content");
        JSONObject jsonData = JSONObject.parseObject(dataContent);
        setValue(jsonData);
    }

    private void setValue(JSONObject jsonData) {
        // UnitName, Detail, PersonInCharge and Reportor have no "-" fallback; Java string
        // concatenation turns null into "null", so a missing key shows as that word.
        tv_name.setText("(" + jsonData.getString("UnitName") + ")" + jsonData.getString("Detail"));
        if (jsonData.getString("Gauge") != null) tv_content.setText("处罚依据: " + jsonData.getString("Gauge"));
        else tv_content.setText("处罚依据: -");
        tv_punish_depart.setText("被罚单位: " + jsonData.getString("PersonInCharge"));
        if (jsonData.getString("PenaltyScore") != null) tv_punish_point.setText("处罚分值: " + jsonData.getString("PenaltyScore"));
        else tv_punish_point.setText("处罚分值: -");
        if (jsonData.getString("PenaltyAmount") != null) tv_punish_money.setText("处罚金额: " + jsonData.getString("PenaltyAmount"));
        else tv_punish_money.setText("处罚金额: -");
        if (jsonData.getString("PenaltyOther") != null) tv_measure.setText("处罚措施: " + jsonData.getString("PenaltyOther"));
        else tv_measure.setText("处罚措施: -");
        // substring(0, 11) keeps the first eleven characters, so a value shaped like "YYYY-MM-DD
        // hh:mm:ss" shows as "YYYY-MM-DD " with its trailing space; a non-null value shorter than
        // eleven characters throws StringIndexOutOfBoundsException.
        if (jsonData.getString("EffectDate") != null) tv_punish_date.setText("处罚时间: " + jsonData.getString("EffectDate").substring(0, 11));
        else tv_punish_date.setText("处罚时间: -");
        if (jsonData.getString("EffectResult") != null) tv_punish_result.setText("处罚结果: " + jsonData.getString("EffectResult"));
        else tv_punish_result.setText("处罚结果: -");
        if (jsonData.getString("PersonOfInspect") != null) tv_check_depart.setText("监察单位: " + jsonData.getString("PersonOfInspect"));
        else tv_check_depart.setText("监察单位: -");
        if (jsonData.getString("ExternalUnit") != null) tv_out_unit.setText("外委单位: " + jsonData.getString("ExternalUnit"));
        else tv_out_unit.setText("外委单位: -");
        tv_checker.setText("审核人及填报人: " + jsonData.getString("Reportor"));
    }

    /**
     * Formats to exactly two decimals with half-up rounding and at least one integer digit: 0.125
     * gives "0.13", 2.5 gives "2.50", 1234.5 gives "1234.50" with no grouping. The decimal
     * separator follows the default locale.
     */
    public String formatNumber(double value) {
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(value);
    }
}
