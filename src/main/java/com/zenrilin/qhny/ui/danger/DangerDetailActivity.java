/*
 * Loads one hazard record by the id passed in the launching intent and fills a detail screen with
 * its fields. initView wires the back button and pull-to-refresh, then starts the first load.
 * getData sends a GET request and hands the first element of the response's Data array to setData.
 * setData writes each field into its labelled TextView, using a dash when the value is missing.
 * Both the initial load and every pull go through getData, and its callbacks use the refreshLayout
 * field to end the refresh animation.
 */
package com.zenrilin.qhny.ui.danger;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.util.PreferenceManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class DangerDetailActivity extends BaseActivity {

    /**
     * Kept as a field so the asynchronous request callbacks in getData can call finishRefresh on
     * it.
     */
    private RefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView runs, because every findViewById call in
        // this class looks only inside it.
        setContentView(R.layout.activity_danger_detail);

        initView();
    }

    private void initView() {
        // Declared final so the refresh listener and delayed Runnable can capture it; the same id
        // is reused for every reload.
        final String dangerId = getIntent().getStringExtra("dangerId");
        ((TextView) findViewById(R.id.tv_title)).setText("隐患详情");
        ((LinearLayout) findViewById(R.id.ll_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Only pull-down refresh is used here; automatic load-more is switched off.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // The reload is posted to run 1000 ms after the pull starts. The refresh indicator
                // stays visible until one of getData's callbacks calls finishRefresh.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData(dangerId);
                    }
                }, 1000);
            }
        });
        // The first load runs without any pull, so the callbacks' finishRefresh call then has no
        // active refresh to end.
        getData(dangerId);
    }

    private void getData(String dangerId) {
        // A progress dialog is shown before the request, and each of the two callbacks hides it
        // again.
        showProgress(true);
        com.alibaba.fastjson.JSONObject jsonParam = new com.alibaba.fastjson.JSONObject();
        // The request URL is the detail address stored in PreferenceManager with the id appended
        // as the ID query parameter; for an id of 42 the request goes to that address plus
        // "?ID=42".
        OkHttpUtils
                .get()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDangerDetail() + "?ID=" + dangerId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Transport failures land here: the dialog is hidden and the refresh
                        // stopped before the failure message from the string resources is shown.
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        // 否则请求失败:如网络问题等
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        // The body is expected to be a JSON object with a boolean IsSuccess field
                        // and, when that is true, a Data array of records.
                        com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(response);
                        boolean isSuccess = jsonObject.getBoolean("IsSuccess");
                        if (isSuccess) {
                            JSONArray dataList = jsonObject.getJSONArray("Data");
                            // An empty Data array ends processing silently, so the screen keeps
                            // whatever text it already showed and no message appears.
                            if (dataList.isEmpty()) return;
                            // Only the first record is displayed; any further elements of Data are
                            // ignored.
                            com.alibaba.fastjson.JSONObject data = dataList.getJSONObject(0);
                            setData(data);
                        } else {
                            // When IsSuccess is false, the raw response text itself is shown in
                            // the dialog.
                            showDialog(response);
                        }
                    }
                });
    }

    /**
     * Every row follows the same rule. TextUtils.isEmpty treats a missing key (getString returns
     * null) and an empty string alike, and shows the label followed by an em dash. Otherwise the
     * label is followed by the value. For example, StdUniqueCode "A01" gives "隐患代码: A01", and an
     * absent StdUniqueCode gives "隐患代码: —".
     */
    private void setData(JSONObject data) {
        TextView tvCode = (TextView) findViewById(R.id.code);
        if (TextUtils.isEmpty(data.getString("StdUniqueCode"))) {
            tvCode.setText("隐患代码: —");
        } else {
            tvCode.setText("隐患代码: " + data.getString("StdUniqueCode"));
        }

        TextView tvStatus = (TextView) findViewById(R.id.status);
        if (TextUtils.isEmpty(data.getString("StatusName"))) {
            tvStatus.setText("隐患状态: —");
        } else {
            tvStatus.setText("隐患状态: " + data.getString("StatusName"));
        }

        TextView tvChargeUnit = (TextView) findViewById(R.id.charge_unit);
        if (TextUtils.isEmpty(data.getString("RespDepartName"))) {
            tvChargeUnit.setText("责任单位: —");
        } else {
            tvChargeUnit.setText("责任单位: " + data.getString("RespDepartName"));
        }

        TextView tvAddress = (TextView) findViewById(R.id.address);
        if (TextUtils.isEmpty(data.getString("AreaName"))) {
            tvAddress.setText("隐患地点: —");
        } else {
            tvAddress.setText("隐患地点: " + data.getString("AreaName"));
        }

        // Unlike the other rows, this one shows StdDescrip alone, with no label prefix, and a bare
        // dash when it is empty.
        TextView tvLevel = (TextView) findViewById(R.id.level);
        if (TextUtils.isEmpty(data.getString("StdDescrip"))) {
            tvLevel.setText("—");
        } else {
            tvLevel.setText(data.getString("StdDescrip"));
        }

        TextView tvRecord = (TextView) findViewById(R.id.record);
        if (TextUtils.isEmpty(data.getString("Descrip"))) {
            tvRecord.setText("隐患记录: —");
        } else {
            tvRecord.setText("隐患记录: " + data.getString("Descrip"));
        }

        TextView tvMoney = (TextView) findViewById(R.id.money);
        if (TextUtils.isEmpty(data.getString("ReformFines"))) {
            tvMoney.setText("处罚金额: —");
        } else {
            // The currency suffix is appended only when a value exists. ReformFines "500" shows
            // "处罚金额: 500元", while a missing value shows the dash with no unit.
            tvMoney.setText("处罚金额: " + data.getString("ReformFines") + "元");
        }

        TextView tvDelay = (TextView) findViewById(R.id.delay);
        // IsDelay is mapped rather than shown directly: "0" becomes 否, "1" becomes 是, and any
        // other value, including a missing one, leaves the dash. A JSON number 1 also matches,
        // because fastjson's getString turns it into "1".
        String status = "—";
        if ("0".equals(data.getString("IsDelay"))) {
            status = "否";
        } else if ("1".equals(data.getString("IsDelay"))) {
            status = "是";
        }
        // Because of the default above, this row always gets a value.
        tvDelay.setText("整改延期: " + status);

        TextView tvCheckedUnit = (TextView) findViewById(R.id.checked_unit);
        if (TextUtils.isEmpty(data.getString("CheckedDepartName"))) {
            tvCheckedUnit.setText("被检单位: —");
        } else {
            tvCheckedUnit.setText("被检单位: " + data.getString("CheckedDepartName"));
        }

        TextView tvCheckType = (TextView) findViewById(R.id.check_type);
        if (TextUtils.isEmpty(data.getString("CheckTypeName"))) {
            tvCheckType.setText("检查类型: —");
        } else {
            tvCheckType.setText("检查类型: " + data.getString("CheckTypeName"));
        }

        TextView tvChecker = (TextView) findViewById(R.id.checker);
        if (TextUtils.isEmpty(data.getString("CheckStaffs"))) {
            tvChecker.setText("检查人员: —");
        } else {
            tvChecker.setText("检查人员: " + data.getString("CheckStaffs"));
        }

        TextView tvAccompanyChecker = (TextView) findViewById(R.id.accompany_checker);
        if (TextUtils.isEmpty(data.getString("CheckPartners"))) {
            tvAccompanyChecker.setText("陪检人员: —");
        } else {
            tvAccompanyChecker.setText("陪检人员: " + data.getString("CheckPartners"));
        }

        TextView tvCheckTime = (TextView) findViewById(R.id.check_time);
        if (TextUtils.isEmpty(data.getString("CheckDate"))) {
            tvCheckTime.setText("检查时间: —");
        } else {
            tvCheckTime.setText("检查时间: " + data.getString("CheckDate"));
        }

        TextView tvRecordTime = (TextView) findViewById(R.id.record_time);
        if (TextUtils.isEmpty(data.getString("RecordTime"))) {
            tvRecordTime.setText("录入时间: —");
        } else {
            tvRecordTime.setText("录入时间: " + data.getString("RecordTime"));
        }

        TextView tvReformUnit = (TextView) findViewById(R.id.reform_unit);
        if (TextUtils.isEmpty(data.getString("ReformDepartName"))) {
            tvReformUnit.setText("整改单位: —");
        } else {
            tvReformUnit.setText("整改单位: " + data.getString("ReformDepartName"));
        }

        TextView tvReformCharger = (TextView) findViewById(R.id.reform_charger);
        if (TextUtils.isEmpty(data.getString("ReformStaffName"))) {
            tvReformCharger.setText("整改负责人: —");
        } else {
            tvReformCharger.setText("整改负责人: " + data.getString("ReformStaffName"));
        }

        TextView tvReformTime = (TextView) findViewById(R.id.reform_time);
        if (TextUtils.isEmpty(data.getString("ReformDeadline"))) {
            tvReformTime.setText("整改时间: —");
        } else {
            tvReformTime.setText("整改时间: " + data.getString("ReformDeadline"));
        }

        TextView tvReformTimes = (TextView) findViewById(R.id.reform_times);
        if (TextUtils.isEmpty(data.getString("ReformCount"))) {
            tvReformTimes.setText("整改次数: —");
        } else {
            // The count gets a 次 suffix only when present; for example, ReformCount "2" shows
            // "整改次数: 2次".
            tvReformTimes.setText("整改次数: " + data.getString("ReformCount") + "次");
        }

        TextView tvReformMoney = (TextView) findViewById(R.id.reform_money);
        if (TextUtils.isEmpty(data.getString("ReformFund"))) {
            tvReformMoney.setText("整改资金: —");
        } else {
            // Same pattern as the fine row: ReformFund is followed by 元 only when it is not empty.
            tvReformMoney.setText("整改资金: " + data.getString("ReformFund") + "元");
        }

        TextView tvReformTarget = (TextView) findViewById(R.id.reform_target);
        if (TextUtils.isEmpty(data.getString("ReformGoal"))) {
            tvReformTarget.setText("整改目标: —");
        } else {
            tvReformTarget.setText("整改目标: " + data.getString("ReformGoal"));
        }

        TextView tvReformMethod = (TextView) findViewById(R.id.reform_method);
        if (TextUtils.isEmpty(data.getString("ReformProgram"))) {
            tvReformMethod.setText("整改措施: —");
        } else {
            tvReformMethod.setText("整改措施: " + data.getString("ReformProgram"));
        }

        TextView tvReformMoneyDetail = (TextView) findViewById(R.id.reform_money_detail);
        if (TextUtils.isEmpty(data.getString("ReformFundDetail"))) {
            tvReformMoneyDetail.setText("整改资金明细: —");
        } else {
            tvReformMoneyDetail.setText("整改资金明细: " + data.getString("ReformFundDetail"));
        }

        TextView tvAcceptUnit = (TextView) findViewById(R.id.accept_unit);
        if (TextUtils.isEmpty(data.getString("AcceptDepartName"))) {
            tvAcceptUnit.setText("复查验收单位: —");
        } else {
            tvAcceptUnit.setText("复查验收单位: " + data.getString("AcceptDepartName"));
        }

        TextView tvAcceptPerson = (TextView) findViewById(R.id.accept_person);
        if (TextUtils.isEmpty(data.getString("AcceptStaffName"))) {
            tvAcceptPerson.setText("复查验收责任人: —");
        } else {
            tvAcceptPerson.setText("复查验收责任人: " + data.getString("AcceptStaffName"));
        }

        TextView tvAcceptStatus = (TextView) findViewById(R.id.accept_status);
        if (TextUtils.isEmpty(data.getString("ReAcceptResult"))) {
            tvAcceptStatus.setText("复查验收状况: —");
        } else {
            // ReAcceptResult is shown exactly as the server sends it, with no mapping like the one
            // used for IsDelay.
            tvAcceptStatus.setText("复查验收状况: " + data.getString("ReAcceptResult"));
        }

        TextView tvAcceptTime = (TextView) findViewById(R.id.accept_time);
        if (TextUtils.isEmpty(data.getString("AcceptDeadline"))) {
            tvAcceptTime.setText("复查验收时间: —");
        } else {
            // The review-acceptance time row is filled from the AcceptDeadline field.
            tvAcceptTime.setText("复查验收时间: " + data.getString("AcceptDeadline"));
        }
    }

}
