/*
 * Shows the details of one risk point. initView reads the Id from the JSON in the "content" extra,
 * sets the header and looks up fourteen TextViews. getDetailSeriousData then posts that id to the
 * risk-detail endpoint. On success, the first element of the response's Data array goes to
 * setValue, which fills the views with labelled text and uses a dash for empty fields. The view
 * lookups must happen before the request, because setValue writes to those fields from the
 * callback.
 */
package com.zenrilin.qhny.ui.danger;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.util.AppManager;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.MediaType;

public class RiskDetailActivity extends BaseActivity {

    private TextView tv_unit_name;
    private TextView tv_risk_type;
    private TextView tv_risk_name;
    private TextView tv_risk_level;
    private TextView tv_work_area;
    private TextView tv_risk_address;
    private TextView tv_expect_effect;
    private TextView tv_risk_date;
    private TextView tv_responsible;
    private TextView tv_response_depart;
    private TextView tv_find_method;
    private TextView tv_connect_person;
    private TextView tv_risk_describe;
    private TextView tv_control_method;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risk_detail);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    private void initView() {
        String content = getIntent().getStringExtra("content");
        JSONObject jsonObject = JSONObject.parseObject(content);
        // Only Id is taken from the extra; every value shown comes from the server response.
        String id = jsonObject.getString("Id");
        String title = "风险详情";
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

        tv_unit_name = findViewById(R.id.tv_unit_name);
        tv_risk_type = findViewById(R.id.tv_risk_type);
        tv_risk_name = findViewById(R.id.tv_risk_name);
        tv_risk_level = findViewById(R.id.tv_risk_level);
        tv_work_area = findViewById(R.id.tv_work_area);
        tv_risk_address = findViewById(R.id.tv_risk_address);
        tv_expect_effect = findViewById(R.id.tv_expect_effect);
        tv_risk_date = findViewById(R.id.tv_risk_date);
        tv_responsible = findViewById(R.id.tv_responsible);
        tv_response_depart = findViewById(R.id.tv_response_depart);
        tv_find_method = findViewById(R.id.tv_find_method);
        tv_connect_person = findViewById(R.id.tv_connect_person);
        tv_risk_describe = findViewById(R.id.tv_risk_describe);
        tv_control_method = findViewById(R.id.tv_control_method);
        // Called last because its callback calls setValue, which needs all the views looked up
        // above.
        getDetailSeriousData(id);
    }

    private void getDetailSeriousData(String id) {
        showProgress(true);
        final JSONObject jsonObject = new JSONObject();
        // The request body is the JSON object {"id": id}, sent as the POST content.
        jsonObject.put("id", id);

        OkHttpUtils.postString().addHeader("Content-Type", "application/json;charset=UTF-8").url(PreferenceManager.getInstance().getRiskDetail()).content(jsonObject.toString()).mediaType(MediaType.parse("application/json; charset=UTF-8")).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure a generic message is shown and the views keep their layout text.
                dialog.hide();
                showDialog(getResources().getString(R.string.request_failure));
            }

            @Override
            public void onResponse(String response, int id) {
                dialog.hide();
                JSONObject jsonObject = JSONObject.parseObject(response);
                boolean isSuccess = jsonObject.getBoolean("IsSuccess");
                if (isSuccess) {
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    // An empty Data array leaves the views unchanged, and when there are several
                    // entries only index 0 is used.
                    if (jsonArray.size() > 0) {
                        JSONObject object = jsonArray.getJSONObject(0);
                        setValue(object);
                    }
                } else {
                    // The server's message is unescaped before it is shown.
                    showDialog(EscapeUtils.unescape(jsonObject.getString("Message")));
                }
            }
        });
    }

    private void setValue(JSONObject jsonObject) {
        tv_unit_name.setText("所属煤矿: " + jsonObject.getString("UnitName"));
        tv_risk_type.setText("风险点类别: " + jsonObject.getString("RiskPointTypeName"));
        tv_risk_name.setText(jsonObject.getString("Name"));
        // An empty RiskPointLevelName shows a dash instead of a value, and the optional fields
        // below follow the same pattern.
        if (!jsonObject.getString("RiskPointLevelName").equals("")) {
            tv_risk_level.setText("风险点级别: " + jsonObject.getString("RiskPointLevelName"));
        } else {
            tv_risk_level.setText("风险点级别: —");
        }

        if (!jsonObject.getString("WorkingFaceName").equals("")) {
            tv_work_area.setText(jsonObject.getString("WorkingFaceName"));
        } else {
            tv_work_area.setText("—");
        }

        if (!jsonObject.getString("AddressText").equals("")) {
            tv_risk_address.setText(jsonObject.getString("AddressText"));
        } else {
            tv_risk_address.setText("—");
        }
        if (!jsonObject.getString("ExpectedEffectName").equals("")) {
            tv_expect_effect.setText("期望效果: " + jsonObject.getString("ExpectedEffectName"));
        } else {
            tv_expect_effect.setText("期望效果: —");
        }
        if (!jsonObject.getString("StartDate").equals("")) {
            String start, end;
            // A value longer than 12 characters is cut to its first 11, and a shorter one becomes
            // empty. For example, a 19-character value keeps 11 characters, while a 10-character
            // value leaves nothing before the dash.
            if (jsonObject.getString("StartDate").length() > 12) {
                start = jsonObject.getString("StartDate").substring(0, 11);
            } else {
                start = "";
            }
            // EndDate is checked on its own, so one side of the period can be empty while the
            // other is shown.
            if (jsonObject.getString("EndDate").length() > 12) {
                end = jsonObject.getString("EndDate").substring(0, 11);
            } else {
                end = "";
            }
            tv_risk_date.setText("风险期: " + start + "—" + end);
        } else {
            tv_risk_date.setText("风险期: —");
        }
        if (!jsonObject.getString("ChargeDepartName").equals("")) {
            tv_responsible.setText("负责人: " + jsonObject.getString("ChargeDepartName"));
        } else {
            tv_responsible.setText("负责人: —");
        }
        if (!jsonObject.getString("ResponsibleDepartName").equals("")) {
            tv_response_depart.setText("责任单位: " + jsonObject.getString("ResponsibleDepartName"));
        } else {
            tv_response_depart.setText("责任单位: —");
        }
        if (!jsonObject.getString("FindingMethodName").equals("")) {
            tv_find_method.setText("查找方式: " + jsonObject.getString("FindingMethodName"));
        } else {
            tv_find_method.setText("查找方式: —");
        }
        if (!jsonObject.getString("LinkOfficerName").equals("")) {
            tv_connect_person.setText("分局联络人: " + jsonObject.getString("LinkOfficerName"));
        } else {
            tv_connect_person.setText("分局联络人: —");
        }
        // Description and control measures are shown as received, with no placeholder.
        tv_risk_describe.setText("风险点描述: " + jsonObject.getString("DescribeText"));
        tv_control_method.setText("风险点管控措施: " + jsonObject.getString("ControlText"));

    }


    /**
     * 正则表达式验证 验证是否为数字（整数或小数）
     *
     * @param str
     * @return true 是数字
     */
    private boolean isDigital(String str) {
        // Accepts an optional sign, at least one digit and an optional fraction that has at least
        // one digit: "-12.5" and "+3" match, while "12." and ".5" do not. The pattern is compiled
        // on every call.
        String reg = "^[-+]?[0-9]+(\\.[0-9]+)?$";
        Pattern pattern = Pattern.compile(reg);
        java.util.regex.Matcher matcher = pattern.matcher(str);
        if (matcher.matches()) {
            return true;
        }
        return false;
    }

    /**
     * Two decimals with HALF_UP rounding, so 0.125 gives "0.13" and 3 gives "3.00".
     */
    public String formatNumber(double value) {
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(value);
    }
}
