/*
 * Shows the detail screen for one device point that arrives as a JSON string in the "content"
 * intent extra, then adds more fields from a server reply. onCreate inflates the layout and calls
 * initView, which reads the extra, decides from TypeId whether the point is analog or switch-type,
 * and binds the views. It then fills the status area through setValue and posts deviceId and
 * unitId through getDeviceInfo. On a successful reply setDeviceData fills either the analog limit
 * thresholds or the two discrete state labels, so isAnalog must be set before either of them runs.
 */
package com.zenrilin.qhny.ui.safety;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.util.AppManager;
import com.zenrilin.qhny.util.DateUtil;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.MediaType;

public class ExceptionDetailActivity extends BaseActivity {

    private TextView tv_start_time, tv_time_long;

    private TextView tv_point_value;
    private TextView tv_point_status, tv_recent_chart;

    private String uniqueId = "";
    private String label = "";
    private String type = "";

    private TextView tv_device_number, tv_tag, tv_address, tv_address_type;
    private TextView tv_type, tv_type_name, tv_up_alert, tv_down_alert;
    private TextView tv_up_alarm, tv_down_alarm, tv_up_off, tv_down_off;
    private TextView tv_status_zero, tv_status_one, tv_definition_time;
    private TextView tv_has_time, tv_last_change_time, tv_value_time;
    /**
     * Set only in initView from TypeId. It stays false when TypeId is absent, so such points get
     * the switch panel, the status-chart label and the DiscreteV1/DiscreteV2 branch.
     */
    private boolean isAnalog = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detail);
        AppManager.getAppManager().addActivity(this);

        initView();
    }

    private void initView() {
        // The parsed extra is used twice: for the ids and type here, and by setValue for the alarm
        // and status fields.
        JSONObject jsonObject = JSONObject.parseObject(getIntent().getStringExtra("content"));
        String deviceId = jsonObject.getString("DeviceId");
        String unitId = jsonObject.getString("UnitId");
        // A TypeId starting with "1" (for example "101") marks an analog point; any other value
        // (for example "201") marks a switch point. A null TypeId leaves the default false.
        if (jsonObject.getString("TypeId") != null) {
            if (jsonObject.getString("TypeId").startsWith( "1")) {
                isAnalog = true;
            } else {
                isAnalog = false;
            }
        }

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("设备详情");

        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Pairs finish with the left_in/right_out animation so leaving slides the opposite
                // way from entering.
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_time_long = (TextView) findViewById(R.id.tv_time_long);


        tv_point_value = (TextView) findViewById(R.id.tv_point_value);
        tv_point_status = (TextView) findViewById(R.id.tv_point_status);
        tv_recent_chart = (TextView) findViewById(R.id.tv_recent_chart);

        tv_device_number = (TextView) findViewById(R.id.tv_device_number);
        tv_tag = (TextView) findViewById(R.id.tv_tag);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_address_type = (TextView) findViewById(R.id.tv_address_type);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_type_name = (TextView) findViewById(R.id.tv_type_name);
        tv_up_alert = (TextView) findViewById(R.id.tv_up_alert);
        tv_down_alert = (TextView) findViewById(R.id.tv_down_alert);
        tv_up_alarm = (TextView) findViewById(R.id.tv_up_alarm);
        tv_down_alarm = (TextView) findViewById(R.id.tv_down_alarm);
        tv_up_off = (TextView) findViewById(R.id.tv_up_off);
        tv_down_off = (TextView) findViewById(R.id.tv_down_off);

        tv_status_zero = (TextView) findViewById(R.id.tv_status_zero);
        tv_status_one = (TextView) findViewById(R.id.tv_status_one);
        tv_definition_time = (TextView) findViewById(R.id.tv_definition_time);
        tv_has_time = (TextView) findViewById(R.id.tv_has_time);
        tv_last_change_time = (TextView) findViewById(R.id.tv_last_change_time);

        tv_value_time = (TextView) findViewById(R.id.tv_value_time);

        LinearLayout ll_switch = (LinearLayout) findViewById(R.id.ll_switch);
        LinearLayout ll_analog = (LinearLayout) findViewById(R.id.ll_analog);

        // Exactly one of the two panels is visible: the analog panel holds the limit thresholds
        // and the switch panel holds the state labels that setDeviceData fills.
        if (isAnalog) {
            ll_analog.setVisibility(View.VISIBLE);
            ll_switch.setVisibility(View.GONE);
        } else {
            ll_analog.setVisibility(View.GONE);
            ll_switch.setVisibility(View.VISIBLE);
        }

        // The "type" extra carries the isAnalog boolean, not the TypeId string. deviceId and
        // unitId are the same ids that getDeviceInfo posts.
        tv_recent_chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExceptionDetailActivity.this, ChartDetailActivity.class);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("unitId", unitId);
                intent.putExtra("type", isAnalog);
                startActivity(intent);
            }
        });

        // setValue uses only the intent data, so this part of the screen is filled before the
        // network request starts and stays filled if it fails.
        setValue(jsonObject);

        getDeviceInfo(deviceId,unitId);
    }

    //设置数据
    private void setValue(JSONObject jsonObject) {
        // An empty MaxValue shows a dash. The comparison is called on the returned string, so the
        // key has to be present in the extra.
        if (!jsonObject.getString("MaxValue").equals(""))
            tv_point_value.setText("期间最值: " + jsonObject.getString("MaxValue"));
        else
            tv_point_value.setText("期间最值: —");

        tv_value_time.setVisibility(View.GONE);
        tv_value_time.setText("数据采集时间: " + jsonObject.getString("SourceTime"));

        if (jsonObject.getString("TypeId") != null) {
            if (jsonObject.getString("TypeId").startsWith("1")) {
                tv_recent_chart.setText("近期曲线图");
            } else {
                tv_recent_chart.setText("近期状态图");
            }
        }

        String  statusId = jsonObject.getString("StatusId");

        // StatusId "1" hides the alarm start time and duration; any other value shows them. A null
        // StatusId leaves them as the layout defines.
        if (statusId != null) {
            if (statusId.equals("1")) {
                tv_start_time.setVisibility(View.GONE);
                tv_time_long.setVisibility(View.GONE);
            } else {
                tv_start_time.setVisibility(View.VISIBLE);
                tv_time_long.setVisibility(View.VISIBLE);
            }
        }

        // STime is handled like MaxValue: an empty string shows a dash, and the key must be
        // present.
        if (jsonObject.getString("STime").equals(""))
            tv_start_time.setText("报警开始时间: —");
        else
            tv_start_time.setText("报警开始时间: " + jsonObject.getString("STime"));


        // AlarmLong is read as a long and turned into display text by DateUtil.longToTime2.
        tv_time_long.setText("报警持续时间: " + DateUtil.longToTime2(jsonObject.getLong("AlarmLong")));

        tv_type_name.setText("类型: " + jsonObject.getString("DeviceTypeName"));

        // A default colour is set first, and every branch below then overrides it. A null or
        // unlisted status is gray, "1" is level 0 and "2" is level 1. "3", "4", "5", "20" and "23"
        // are level 2, so "4" gives level 2 and "7" gives gray.
        tv_point_status.setTextColor(getResources().getColor(R.color.color_level_2));
        if(statusId == null){
            tv_point_status.setTextColor(getResources().getColor(R.color.color_font_gray));
        } else if(statusId.equals("1")){
            tv_point_status.setTextColor(getResources().getColor(R.color.color_level_0));
        } else if(statusId.equals("2")){
            tv_point_status.setTextColor(getResources().getColor(R.color.color_level_1));
        } else if(statusId.equals("20") || statusId.equals("3")  || statusId.equals("4")  || statusId.equals("5") || statusId.equals("23")){
            tv_point_status.setTextColor(getResources().getColor(R.color.color_level_2));
        } else {
            tv_point_status.setTextColor(getResources().getColor(R.color.color_font_gray));
        }
        tv_point_status.setText(jsonObject.getString("StatusName"));
    }

    /**
     * Accepts an optional sign, then one or more digits, then an optional fraction with at least
     * one digit. matches() tests the whole string, so "-12.5" passes while "12.", ".5" and "1e3"
     * fail.
     */
    private boolean isDigital(String str) {
        Pattern pattern = Pattern.compile("^[-+]?[0-9]+(\\.[0-9]+)?$");
        Matcher isNum = pattern.matcher(str);
        if (isNum.matches()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Always gives two decimals with half-up rounding: 3 gives "3.00" and 0.125 gives "0.13". The
     * pattern uses the default locale's symbols, so the separator follows the device locale.
     */
    public String formatNumber(double num){
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);

        return df.format(num);
    }

    private void getDeviceInfo(String deviceId, String unitId) {
        // Both callbacks below call dialog.hide(), so the progress shown here is closed on success
        // and on error alike.
        showProgress( false);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("deviceId",deviceId);
        jsonObject.put("unitId", unitId);

        // The body is a JSON object with deviceId and unitId. The endpoint URL comes from
        // PreferenceManager, so this screen has no address of its own.
        OkHttpUtils.postString().addHeader("Content-Type","application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDeviceInfo())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.hide();
                showDialog(getResources().getString(R.string.request_failure));
            }

            @Override
            public void onResponse(String response, int id) {
                dialog.hide();
                JSONObject jsonObject = JSONObject.parseObject(response);
                // When IsSuccess is true, only the nested Data object goes to setDeviceData.
                // Otherwise Message is passed through EscapeUtils.unescape and shown in a dialog,
                // and the detail fields keep their layout text.
                boolean isSuccees = jsonObject.getBoolean("IsSuccess");
                if (isSuccees) {
                    setDeviceData(jsonObject.getJSONObject("Data"));
                } else {
                    showDialog(EscapeUtils.unescape(jsonObject.getString("Message")));
                }
            }
        });
    }

    private void setDeviceData(JSONObject jsonObject) {
        // Builds the header as "(Code)Address"; for example, Code "A01" and Address "East" give
        // "(A01)East".
        tv_device_number.setText("(" + jsonObject.getString("Code") + ")" + jsonObject.getString("Address"));

        // The branch follows isAnalog from the intent's TypeId, not any field of the reply, so the
        // reply has to match that type.
        if (isAnalog) {
            JSONObject type = jsonObject.getJSONObject("Type");
            // A missing Unit shows a dash instead of the text "null".
            if (type.getString("Unit") == null)
                tv_type.setText("单位: —");
            else
                tv_type.setText("单位: " + type.getString("Unit"));

            // UAlarm holds the upper limits CutRe, Alarm and Cut, each formatted through
            // formatNumber; an Alarm of 1.5 shows "1.50". When UAlarm is absent, all three upper
            // views keep their layout text.
            JSONObject uAlarm = jsonObject.getJSONObject("UAlarm");

            if (uAlarm != null) {
                // getFloat returns a boxed Float, so a missing key is null and shows a dash
                // instead of being formatted.
                if (uAlarm.getFloat("CutRe") == null)
                    tv_up_alert.setText("上限预警: —");
                else
                    tv_up_alert.setText("上限预警: " + formatNumber(uAlarm.getFloat("CutRe")));

                if (uAlarm.getFloat("Alarm") == null)
                    tv_up_alarm.setText("上限报警: —");
                else
                    tv_up_alarm.setText("上限报警: " + formatNumber(uAlarm.getFloat("Alarm")));

                if (uAlarm.getFloat("Cut") == null)
                    tv_up_off.setText("上限断电: —");
                else
                    tv_up_off.setText("上限断电: " + formatNumber(uAlarm.getFloat("Cut")));
            }

            // DAlarm has the same CutRe, Alarm and Cut keys as UAlarm but fills the lower-limit
            // views. Its null handling is also the same: an absent object leaves them untouched
            // and an absent key shows a dash.
            JSONObject dAlarm = jsonObject.getJSONObject("DAlarm");
            if (dAlarm != null) {
                if (dAlarm.getFloat("CutRe") == null)
                    tv_down_alert.setText("下限预警: —");
                else
                    tv_down_alert.setText("下限预警: " + formatNumber(dAlarm.getFloat("CutRe")));

                if (dAlarm.getFloat("Alarm") == null)
                    tv_down_alarm.setText("下限报警: —");
                else
                    tv_down_alarm.setText("下限报警: " + formatNumber(dAlarm.getFloat("Alarm")));

                if (dAlarm.getFloat("Cut") == null)
                    tv_down_off.setText("下限断电: —");
                else
                    tv_down_off.setText("下限断电: " + formatNumber(dAlarm.getFloat("Cut")));
            }

        } else {
            // DiscreteV1 fills the state-0 label and DiscreteV2 the state-1 label; a missing or
            // empty StatusName shows a dash.
            JSONObject discreteV1 = jsonObject.getJSONObject("DiscreteV1");
            if (discreteV1.getString("StatusName") == null || discreteV1.getString("StatusName").equals(""))
                tv_status_zero.setText("—");
            else
                tv_status_zero.setText(discreteV1.getString("StatusName"));

            JSONObject discreteV2 = jsonObject.getJSONObject("DiscreteV2");
            if (discreteV2.getString("StatusName") == null || discreteV2.getString("StatusName").equals(""))
                tv_status_one.setText("—");
            else
                tv_status_one.setText(discreteV2.getString("StatusName"));
        }
    }
}
