/*
 * Shows the detail screen for one monitored point. It reads the point's JSON from the "content"
 * intent extra and picks analog or switch mode from whether TypeId starts with "1". It fills the
 * live value, status colour, start time and duration from that JSON at once. It then posts
 * deviceId and unitId to the device-info endpoint and, when the reply arrives, fills the code and
 * address plus either the limit thresholds or the two state names. The isAnalog flag is shared
 * state: initView sets it before setDeviceData reads it in the network callback.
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

/**
 * Builds its whole UI in initView, so every field below is assigned there before setValue or the
 * request callback writes to it.
 */
public class DeviceDetailActivity extends BaseActivity {
    private TextView tv_start_time;
    private TextView tv_time_long;
    private TextView tv_point_value;
    private TextView tv_point_status;
    private TextView tv_recent_chart;

    private TextView tv_device_number;
    private TextView tv_tag;
    private TextView tv_address;
    private TextView tv_address_type;

    //模拟量
    private TextView tv_type;
    private TextView tv_type_name;
    private TextView tv_up_alert;
    private TextView tv_down_alert;
    private TextView tv_up_alarm;
    private TextView tv_down_alarm;
    private TextView tv_up_off;
    private TextView tv_down_off;

    //开关量
    private TextView tv_status_zero;
    private TextView tv_status_one;
    private TextView tv_definition_time;
    private TextView tv_has_time;
    private TextView tv_last_change_time;
    private TextView tv_value_time;
    private String uniqueId = "";
    private String label = "";
    private String type = "";

    /**
     * Stays false when TypeId is absent, so the switch panel and "近期状态图" behaviour are the
     * default; it also chooses which branch setDeviceData fills.
     */
    private boolean isAnalog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detail);
        AppManager.getAppManager().addActivity(this);
        // initView also starts the network request, so the request is sent once per onCreate.
        initView();
    }

    private void initView() {
        // The extra is expected to be a JSON object string; every value shown before the server
        // reply comes from this object.
        String object = getIntent().getStringExtra("content");
        JSONObject jsonObject = JSONObject.parseObject(object);
        final String deviceId = jsonObject.getString("DeviceId");
        final String unitId = jsonObject.getString("UnitId");
        // Only the first character of TypeId is tested: "1005" selects analog, while "2001" or
        // "12x" follow the same rule (the latter counts as analog).
        if (jsonObject.getString("TypeId") != null) {
            if (jsonObject.getString("TypeId").startsWith("1")) {
                isAnalog = true;
            } else {
                isAnalog = false;
            }
        }
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("设备详情");
        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Plays the reverse slide so closing mirrors the opening transition.
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        tv_start_time = findViewById(R.id.tv_start_time);
        tv_time_long = findViewById(R.id.tv_time_long);
        tv_point_value = findViewById(R.id.tv_point_value);
        tv_point_status = findViewById(R.id.tv_point_status);
        tv_recent_chart = findViewById(R.id.tv_recent_chart);

        tv_device_number = findViewById(R.id.tv_device_number);
        tv_tag = findViewById(R.id.tv_tag);
        tv_address = findViewById(R.id.tv_address);
        tv_address_type = findViewById(R.id.tv_address_type);

        tv_type = findViewById(R.id.tv_type);
        tv_type_name = findViewById(R.id.tv_type_name);
        tv_up_alert = findViewById(R.id.tv_up_alert);
        tv_down_alert = findViewById(R.id.tv_down_alert);
        tv_up_alarm = findViewById(R.id.tv_up_alarm);
        tv_down_alarm = findViewById(R.id.tv_down_alarm);
        tv_up_off = findViewById(R.id.tv_up_off);
        tv_down_off = findViewById(R.id.tv_down_off);
        tv_status_zero = findViewById(R.id.tv_status_zero);
        tv_status_one = findViewById(R.id.tv_status_one);

        tv_definition_time = findViewById(R.id.tv_definition_time);
        tv_has_time = findViewById(R.id.tv_has_time);
        tv_last_change_time = findViewById(R.id.tv_last_change_time);
        tv_value_time = findViewById(R.id.tv_value_time);

        LinearLayout ll_switch = findViewById(R.id.ll_switch);
        LinearLayout ll_analog = findViewById(R.id.ll_analog);
        // Exactly one of the two panels is visible, matching the fields setDeviceData later fills.
        if (isAnalog) {
            ll_analog.setVisibility(View.VISIBLE);
            ll_switch.setVisibility(View.GONE);
        } else {
            ll_analog.setVisibility(View.GONE);
            ll_switch.setVisibility(View.VISIBLE);
        }

        tv_recent_chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DeviceDetailActivity.this, ChartDetailActivity.class);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("unitId", unitId);
                // The mode is passed as a boolean under the key "type", not as the raw TypeId.
                intent.putExtra("type", isAnalog);
                startActivity(intent);
            }
        });

        // setValue runs first so the screen shows data passed in at once; getDeviceInfo then fills
        // the remaining fields asynchronously.
        setValue(jsonObject);
        getDeviceInfo(deviceId, unitId);
    }

    private void setValue(JSONObject data) {
        tv_point_value.setText("实时值: " + data.getString("ShowText"));
        tv_value_time.setText("数据采集时间: " + data.getString("SourceTime"));
        // Repeats the TypeId prefix test from initView, so the chart label always agrees with
        // isAnalog; a null TypeId leaves the layout's own text.
        if (data.getString("TypeId") != null) {
            if (data.getString("TypeId").startsWith("1")) {
                tv_recent_chart.setText("近期曲线图");
            } else {
                tv_recent_chart.setText("近期状态图");
            }
        }
        String StatusId = data.getString("StatusId");
        // StatusId "1" hides the start-time and duration rows; any other non-null value shows
        // them, and a null StatusId leaves their layout visibility untouched.
        if (StatusId != null) {
            if (StatusId.equals("1")) {
                tv_start_time.setVisibility(View.GONE);
                tv_time_long.setVisibility(View.GONE);
            } else {
                tv_start_time.setVisibility(View.VISIBLE);
                tv_time_long.setVisibility(View.VISIBLE);
            }
        }

        tv_type_name.setText("类型: " + data.getString("TypeName"));

        // A default colour is set first and then replaced by the branch below: "1" maps to level
        // 0, "2" to level 1, the listed codes to level 2, and anything else (including null) to
        // grey.
        tv_point_status.setTextColor(getResources().getColor(R.color.color_level_2));
        if ("1".equals(StatusId)) {
            tv_point_status.setTextColor(getResources().getColor(R.color.color_level_0));
        } else if ("2".equals(StatusId)) {
            tv_point_status.setTextColor(getResources().getColor(R.color.color_level_1));
        } else if ("20".equals(StatusId) || "3".equals(StatusId)
                || "4".equals(StatusId) || "5".equals(StatusId)
                || "21".equals(StatusId) || "23".equals(StatusId)
                || "31".equals(StatusId) || "30".equals(StatusId)) {
            tv_point_status.setTextColor(getResources().getColor(R.color.color_level_2));
        } else {
            tv_point_status.setTextColor(getResources().getColor(R.color.color_font_gray));
        }
        tv_point_status.setText(data.getString("StatusName"));

        // StatusName becomes the prefix of the start-time and duration labels; a null name becomes
        // an empty prefix.
        String StatusName = "";
        if (data.getString("StatusName") == null) {
            StatusName = "";
        } else {
            StatusName = data.getString("StatusName");
        }

        // The checks run in this order and the first match wins, because a shortened name such as
        // "断电" no longer contains the later words; e.g. "上限断电报警" becomes "断电". A name that is
        // exactly two characters is kept as is.
        if (StatusName.contains("断电") && StatusName.length() > 2) {
            StatusName = "断电";
        }
        if (StatusName.contains("报警") && StatusName.length() > 2) {
            StatusName = "报警";
        }
        if (StatusName.contains("故障") && StatusName.length() > 2) {
            StatusName = "故障";
        }

        // Zero marks "unknown start"; it stays zero when AlarmBeginTime is missing, null or empty,
        // and the duration then shows a dash.
        long startTime = 0;
        if (data.containsKey("AlarmBeginTime")) {
            if (data.getString("AlarmBeginTime") == null || data.getString("AlarmBeginTime").equals("")) {
                tv_start_time.setText(StatusName + "开始时间: —");
            } else {
                tv_start_time.setText(StatusName + "开始时间: " + data.getString("AlarmBeginTime"));
            }

            if (data.getString("AlarmBeginTime") == null || data.getString("AlarmBeginTime").equals("")) {
                startTime = 0;
            } else {
                // DateUtil converts the timestamp text to a long, and the same converter is used
                // for SourceTime, so the subtraction below compares like with like.
                startTime = DateUtil.getStringToDate2(data.getString("AlarmBeginTime"));
            }
        }
        long endTime = 0;

        // SourceTime, the collection time of the current value, serves as the end of the duration.
        if (data.getString("SourceTime") == null || data.getString("SourceTime").equals("")) {
            endTime = 0;
        } else {
            endTime = DateUtil.getStringToDate2(data.getString("SourceTime"));
        }

        // -1 marks "no duration"; a value is computed only when both ends are positive. E.g. start
        // 1000 and end 4000 give 3000, which is passed to DateUtil.getTimeDistance; if end is
        // earlier than start the result is negative and a dash is shown.
        long time = -1;
        if (startTime > 0 && endTime > 0) {
            time = endTime - startTime;
        }

        if (time >= 0) {
            tv_time_long.setText(StatusName + "持续时间: " + DateUtil.getTimeDistance(time));
        } else {
            tv_time_long.setText(StatusName + "持续时间: —");
        }
    }

    private boolean isDigital(String str) {
        Pattern pattern = Pattern.compile("^[-+]?[0-9]+(\\.[0-9]+)?$");
        Matcher matcher = pattern.matcher(str);
        if (matcher.matches()) {
            return true;
        }
        return false;
    }

    /**
     * Always gives two decimals with half-up rounding, e.g. 3.456 becomes "3.46" and 2.5 becomes
     * "2.50"; the float thresholds are widened to double before formatting.
     */
    public String formatNumber(double num) {
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(num);
    }

    private void getDeviceInfo(String deviceId, String unitId) {
        // The progress shown here is hidden at the start of both callbacks, before any result or
        // error is handled.
        showProgress(false);
        JSONObject param = new JSONObject();
        param.put("deviceId", deviceId);
        param.put("unitId", unitId);
        // Sends a JSON body of the form {"deviceId":..,"unitId":..} to the device-info URL held by
        // PreferenceManager.
        OkHttpUtils.postString().addHeader("Content-Type", "application/json;charset=UTF-8").
                url(PreferenceManager.getInstance().getDeviceInfo()).
                content(param.toString()).
                mediaType(MediaType.parse("application/json;charset=UTF-8")).
                build().
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, final Exception e, int id) {
                        dialog.hide();
                        // On a transport failure only a generic message is shown; the fields
                        // filled by setValue stay as they are.
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        // The reply is expected to carry an IsSuccess flag, a Data object on
                        // success, and an escaped Message otherwise, which EscapeUtils.unescape
                        // turns back into readable text.
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        if (jsonObject.getBoolean("IsSuccess")) {
                            setDeviceData(jsonObject.getJSONObject("Data"));
                        } else {
                            showDialog(EscapeUtils.unescape(jsonObject.getString("Message")));
                        }
                    }
                });
    }

    /**
     * Runs in the request callback and reads isAnalog, which initView has already set, to decide
     * which group of labels to fill.
     */
    private void setDeviceData(JSONObject object) {
        //设备编号
        tv_device_number.setText("(" + object.getString("Code") + ")" + object.getString("Address"));

        // 模拟量
        if (isAnalog) {
            // A null or empty Unit shows a dash instead of a blank unit.
            JSONObject type = object.getJSONObject("Type");
            if (type.getString("Unit") == null) {
                tv_type.setText("单位: —");
            } else {
                if (type.getString("Unit").equals("")) {
                    tv_type.setText("单位: —");
                } else {
                    tv_type.setText("单位: " + type.getString("Unit"));
                }
            }

            //上限
            JSONObject uAlarm = object.getJSONObject("UAlarm");
            // When UAlarm is absent, the three upper-limit labels keep their layout text. Inside
            // it, CutRe fills the warning label, Alarm the alarm label and Cut the power-off
            // label; each missing value shows a dash and each present one is formatted by
            // formatNumber.
            if (uAlarm != null) {
                if (uAlarm.getFloat("CutRe") == null) {
                    tv_up_alert.setText("上限预警: —");
                } else {
                    tv_up_alert.setText("上限预警: " + formatNumber(uAlarm.getFloat("CutRe")));
                }
                if (uAlarm.getFloat("Alarm") == null) {
                    tv_up_alarm.setText("上限报警: —");
                } else {
                    tv_up_alarm.setText("上限报警: " + formatNumber(uAlarm.getFloat("Alarm")));
                }
                if (uAlarm.getFloat("Cut") == null) {
                    tv_up_off.setText("上限断电: —");
                } else {
                    tv_up_off.setText("上限断电: " + formatNumber(uAlarm.getFloat("Cut")));
                }
            }

            //下限
            JSONObject dAlarm = object.getJSONObject("DAlarm");
            // Mirrors the upper-limit block with DAlarm, using the same key-to-label mapping for
            // the lower limits.
            if (dAlarm != null) {
                if (dAlarm.getFloat("CutRe") == null) {
                    tv_down_alert.setText("下限预警: —");
                } else {
                    tv_down_alert.setText("下限预警: " + formatNumber(dAlarm.getFloat("CutRe")));
                }
                if (dAlarm.getFloat("Alarm") == null) {
                    tv_down_alarm.setText("下限报警: —");
                } else {
                    tv_down_alarm.setText("下限报警: " + formatNumber(dAlarm.getFloat("Alarm")));
                }
                if (dAlarm.getFloat("Cut") == null) {
                    tv_down_off.setText("下限断电: —");
                } else {
                    tv_down_off.setText("下限断电: " + formatNumber(dAlarm.getFloat("Cut")));
                }
            }
        } else {
            // DiscreteV1 names the state shown in the status-zero label, and DiscreteV2 names the
            // status-one label. A missing or empty name shows a dash.
            JSONObject discreteV1 = object.getJSONObject("DiscreteV1");
            // If the DiscreteV1 object itself is absent, the status-zero label keeps its layout
            // text rather than showing a dash.
            if (discreteV1 != null) {
                if (discreteV1.getString("StatusName") == null || discreteV1.getString("StatusName").equals("")) {
                    tv_status_zero.setText("—");
                } else {
                    tv_status_zero.setText(discreteV1.getString("StatusName"));
                }
            }
            JSONObject discreteV2 = object.getJSONObject("DiscreteV2");
            // The same rule holds for DiscreteV2 and the status-one label.
            if (discreteV2 != null) {
                if (discreteV2.getString("StatusName") == null || discreteV2.getString("StatusName").equals("")) {
                    tv_status_one.setText("—");
                } else {
                    tv_status_one.setText(discreteV2.getString("StatusName"));
                }
            }
        }
    }
}
