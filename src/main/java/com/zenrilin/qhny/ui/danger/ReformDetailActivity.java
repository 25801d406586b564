/*
 * Shows a read-only detail page for one rectification record whose fields arrive as a JSON string
 * in the "data" intent extra, which ReformFinishActivity fills from a tapped list row. onCreate
 * inflates the layout and then calls initView. initView sets the page title, makes the back row
 * close the screen, parses the extra once and writes each field into its own labelled TextView.
 * Each value is looked up by key with getString; an empty result shows a dash in place of the
 * value, and a few numeric fields get a unit suffix only when a value is present.
 */
package com.zenrilin.qhny.ui.danger;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseActivity;

/**
 * Has no fields; all state is the parsed JSON held in a local variable of initView, so the page is
 * rebuilt from the intent each time the activity is created.
 */
public class ReformDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView runs, since every findViewById there looks up a
        // view in this layout.
        setContentView(R.layout.activity_reform_detail);

        initView();
    }

    /**
     * Reuses one TextView variable, reassigning it for each field block; each block reads the key,
     * tests it with TextUtils.isEmpty, and reads it again to build the text.
     */
    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("整改确认详情");
        ((LinearLayout) findViewById(R.id.ll_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        // fastjson's getString returns the stored value's toString(), so numeric fields such as
        // ReformFines or ReformCount arrive as text, e.g. 200 becomes "200".
        JSONObject obj = JSONObject.parseObject(intent.getStringExtra("data"));

        TextView tv = (TextView)findViewById(R.id.code);
        // A missing, null or empty value gets the dash.
        if (TextUtils.isEmpty(obj.getString("StdUniqueCode")))
            tv.setText("隐患代码: —");
        else
            tv.setText("隐患代码: " + obj.getString("StdUniqueCode"));

        tv = (TextView)findViewById(R.id.status);
        if (TextUtils.isEmpty(obj.getString("StatusName")))
            tv.setText("隐患状态: —");
        else
            tv.setText("隐患状态: " + obj.getString("StatusName"));

        tv = (TextView)findViewById(R.id.charge_unit);
        if (TextUtils.isEmpty(obj.getString("RespDepartName")))
            tv.setText("责任单位: —");
        else
            tv.setText("责任单位: " + obj.getString("RespDepartName"));

        tv = (TextView)findViewById(R.id.address);
        if (TextUtils.isEmpty(obj.getString("AreaName")))
            tv.setText("隐患地点: —");
        else
            tv.setText("隐患地点: " + obj.getString("AreaName"));

        tv = (TextView)findViewById(R.id.level);
        if (TextUtils.isEmpty(obj.getString("StdDescrip")))
            tv.setText("隐患分级: —");
        else
            tv.setText("隐患分级: " + obj.getString("StdDescrip"));

        tv = (TextView)findViewById(R.id.record);
        if (TextUtils.isEmpty(obj.getString("Descrip")))
            tv.setText("隐患记录: —");
        else
            tv.setText("隐患记录: " + obj.getString("Descrip"));

        // The 元 suffix is added only in the non-empty branch: ReformFines 200 shows 处罚金额: 200元,
        // while a missing value shows 处罚金额: — with no unit.
        tv = (TextView)findViewById(R.id.money);
        if (TextUtils.isEmpty(obj.getString("ReformFines")))
            tv.setText("处罚金额: —");
        else
            tv.setText("处罚金额: " + obj.getString("ReformFines") + "元");

        tv = (TextView)findViewById(R.id.delay);
        // IsDelay is matched as text: "0" shows 否, "1" shows 是, and any other value, including
        // "" or a missing key, shows the dash.
        tv.setText("整改延期: " + ("0".equals(obj.getString("IsDelay")) ? "否" :
                "1".equals(obj.getString("IsDelay")) ? "是" : "—"));

        tv = (TextView)findViewById(R.id.checked_unit);
        if (TextUtils.isEmpty(obj.getString("CheckedDepartName")))
            tv.setText("被检单位: —");
        else
            tv.setText("被检单位: " + obj.getString("CheckedDepartName"));

        tv = (TextView)findViewById(R.id.check_type);
        if (TextUtils.isEmpty(obj.getString("CheckTypeName")))
            tv.setText("检查类型: —");
        else
            tv.setText("检查类型: " + obj.getString("CheckTypeName"));

        tv = (TextView)findViewById(R.id.checker);
        if (TextUtils.isEmpty(obj.getString("CheckStaffs")))
            tv.setText("检查人员: —");
        else
            tv.setText("检查人员: " + obj.getString("CheckStaffs"));

        tv = (TextView)findViewById(R.id.accompany_checker);
        if (TextUtils.isEmpty(obj.getString("CheckPartners")))
            tv.setText("陪检人员: —");
        else
            tv.setText("陪检人员: " + obj.getString("CheckPartners"));

        // CheckDate is shown in full here, while the list row in ReformFinishActivity keeps only
        // its first ten characters.
        tv = (TextView)findViewById(R.id.check_time);
        if (TextUtils.isEmpty(obj.getString("CheckDate")))
            tv.setText("检查时间: —");
        else
            tv.setText("检查时间: " + obj.getString("CheckDate"));

        tv = (TextView)findViewById(R.id.record_time);
        if (TextUtils.isEmpty(obj.getString("RecordTime")))
            tv.setText("录入时间: —");
        else
            tv.setText("录入时间: " + obj.getString("RecordTime"));

        tv = (TextView)findViewById(R.id.reform_unit);
        if (TextUtils.isEmpty(obj.getString("ReformDepartName")))
            tv.setText("整改单位: —");
        else
            tv.setText("整改单位: " + obj.getString("ReformDepartName"));

        tv = (TextView)findViewById(R.id.reform_charger);
        if (TextUtils.isEmpty(obj.getString("ReformStaffName")))
            tv.setText("整改负责人: —");
        else
            tv.setText("整改负责人: " + obj.getString("ReformStaffName"));

        tv = (TextView)findViewById(R.id.reform_time);
        if (TextUtils.isEmpty(obj.getString("ReformDeadline")))
            tv.setText("整改时间: —");
        else
            tv.setText("整改时间: " + obj.getString("ReformDeadline"));

        // ReformCount gets the 次 suffix the same way, e.g. 3 gives 整改次数: 3次.
        tv = (TextView)findViewById(R.id.reform_times);
        if (TextUtils.isEmpty(obj.getString("ReformCount")))
            tv.setText("整改次数: —");
        else
            tv.setText("整改次数: " + obj.getString("ReformCount") + "次");

        // ReformFund uses 元 like ReformFines; ReformFundDetail below is shown as plain text with
        // no suffix.
        tv = (TextView)findViewById(R.id.reform_money);
        if (TextUtils.isEmpty(obj.getString("ReformFund")))
            tv.setText("整改资金: —");
        else
            tv.setText("整改资金: " + obj.getString("ReformFund") + "元");

        tv = (TextView)findViewById(R.id.reform_target);
        if (TextUtils.isEmpty(obj.getString("ReformGoal")))
            tv.setText("整改目标: —");
        else
            tv.setText("整改目标: " + obj.getString("ReformGoal") );

        tv = (TextView)findViewById(R.id.reform_method);
        if (TextUtils.isEmpty(obj.getString("ReformProgram")))
            tv.setText("整改措施: —");
        else
            tv.setText("整改措施: " + obj.getString("ReformProgram"));

        tv = (TextView)findViewById(R.id.reform_money_detail);
        if (TextUtils.isEmpty(obj.getString("ReformFundDetail")))
            tv.setText("整改资金明细: —");
        else
            tv.setText("整改资金明细: " + obj.getString("ReformFundDetail"));

        tv = (TextView)findViewById(R.id.accept_unit);
        if (TextUtils.isEmpty(obj.getString("AcceptDepartName")))
            tv.setText("复查验收单位: —");
        else
            tv.setText("复查验收单位: " + obj.getString("AcceptDepartName"));

        tv = (TextView)findViewById(R.id.accept_person);
        if (TextUtils.isEmpty(obj.getString("AcceptStaffName")))
            tv.setText("复查验收责任人: —");
        else
            tv.setText("复查验收责任人: " + obj.getString("AcceptStaffName"));

        // ReAcceptResult is shown as the received text, unlike IsDelay above, which is mapped from
        // codes.
        tv = (TextView)findViewById(R.id.accept_status);
        if (TextUtils.isEmpty(obj.getString("ReAcceptResult")))
            tv.setText("复查验收状况: —");
        else
            tv.setText("复查验收状况: " + obj.getString("ReAcceptResult"));

        tv = (TextView)findViewById(R.id.accept_time);
        if (TextUtils.isEmpty(obj.getString("AcceptDeadline")))
            tv.setText("复查验收时间: —");
        else
            tv.setText("复查验收时间: " + obj.getString("AcceptDeadline"));
    }
}
