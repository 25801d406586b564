/*
 * Shows one alarm message in detail, starting from the JSON text passed in the "content" extra.
 * initView parses it, and setValue fills the status, time and duration rows from it at once.
 * getDeviceInfo then posts the deviceId and unitId to a device-info URL, and setDeviceData fills
 * the unit and limit rows or the discrete-state rows from the reply. A TypeId starting with "1"
 * marks the device as analog, which picks the panel, the chart label, the setDeviceData branch and
 * the flag sent to the chart screen. Opening the screen also records the message as read in a JSON
 * array kept in preferences.
 */
package com.zenrilin.qhny.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.ui.safety.ChartDetailActivity;
import com.zenrilin.qhny.util.AppManager;
import com.zenrilin.qhny.util.DateUtil;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.MediaType;

public class MessageDetailActivity extends BaseActivity {

    private TextView tv_address;

    private TextView tv_device_number;

    private TextView tv_value_time;

    private TextView tv_point_value;

    private TextView tv_point_status;

    private TextView tv_start_time;

    private TextView tv_time_long;

    private TextView tv_tag;

    private TextView tv_has_time;

    private TextView tv_address_type;

    private TextView tv_type;

    private TextView tv_type_name;

    private TextView tv_up_alert;

    private TextView tv_down_alert;

    private TextView tv_up_alarm;

    private TextView tv_down_alarm;

    private TextView tv_up_off;

    private TextView tv_down_off;

    private TextView tv_status_zero;

    private TextView tv_status_one;

    private TextView tv_definition_time;

    private String uniqueId = "";

    private String label = "";

    private String type = "";

    /**
     * Stays false when TypeId is absent, so such devices get the switch panel.
     */
    private boolean isAnalog = false;

    private TextView tv_last_change_time;

    private TextView tv_recent_chart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detail);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    private void initView() {
        JSONObject object = JSONObject.parseObject(getIntent().getStringExtra("content"));
        final String deviceId = object.getString("DeviceId");
        final String unitId = object.getString("UnitId");
        // A TypeId such as "12" sets analog; "2" or "" leave the switch layout.
        if (object.getString("TypeId") != null) {
            if (object.getString("TypeId").startsWith("1")) {
                isAnalog = true;
            } else {
                isAnalog = false;
            }
        }
        ((TextView) findViewById(R.id.tv_title)).setText("设备详情");
        ((LinearLayout) findViewById(R.id.ll_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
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
        if (isAnalog) {
            ll_analog.setVisibility(View.VISIBLE);
            ll_switch.setVisibility(View.GONE);
        } else {
            ll_analog.setVisibility(View.GONE);
            ll_switch.setVisibility(View.VISIBLE);
        }
        tv_recent_chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MessageDetailActivity.this, ChartDetailActivity.class);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("unitId", unitId);
                // Passed as a boolean extra named "type", so the chart screen gets the same analog
                // choice made here.
                intent.putExtra("type", isAnalog);
                startActivity(intent);
            }
        });
        setValue(object);
        // setValue fills what the message itself carries first, so those rows are shown while the
        // request for limits and units is in flight.
        getDeviceInfo(deviceId, unitId);

        //添加到已读数据
        String list = PreferenceManager.getInstance().getLocalReadData();
        // The read key joins DeviceId and AlarmBeginTime as plain text; with DeviceId "D7" and no
        // begin time it becomes "D7null".
        String value = object.getString("DeviceId") + object.getString("AlarmBeginTime");
        // An empty stored string means nothing has been read yet, so a new one-element array is
        // saved. Otherwise the key is added only if absent, which keeps each key once, and the
        // array is saved back either way.
        if (!list.equals("")) {
            JSONArray array = JSONArray.parseArray(list);
            if (!array.contains(value)) {
                array.add(value);
            }
            PreferenceManager.getInstance().setLocalReadData(array.toJSONString());
        } else {
            JSONArray array = new JSONArray();
            array.add(value);
            PreferenceManager.getInstance().setLocalReadData(array.toJSONString());
        }

    }

    /**
     * Fills the live value, the sample time, the status text and colour, and the alarm start time
     * and duration, all from the message JSON with no network call.
     */
    private void setValue(JSONObject object) {
        tv_point_value.setText("实时值: " + object.getString("ShowText"));
        tv_value_time.setText("数据采集时间: " + object.getString("SourceTime"));
        if (object.getString("TypeId") != null) {
            if (object.getString("TypeId").startsWith("1")) {
                tv_recent_chart.setText("近期曲线图");
            } else {
                tv_recent_chart.setText("近期状态图");
            }
        }
        String statusId = object.getString("StatusId");
        // StatusId "1" hides the start and duration rows. A null StatusId leaves their visibility
        // as the layout set it.
        if (statusId != null) {
            if (statusId.equals("1")) {
                tv_start_time.setVisibility(View.GONE);
                tv_time_long.setVisibility(View.GONE);
            } else {
                tv_start_time.setVisibility(View.VISIBLE);
                tv_time_long.setVisibility(View.VISIBLE);
            }
        }
        tv_type_name.setText("类型: " + object.getString("TypeName"));

        // The chain below always overwrites this default. "1", "2", the listed alarm ids, and all
        // other ids (including null) each pick one colour; for example "23" gives color_level_2
        // and null gives gray.
        tv_point_status.setTextColor(getResources().getColor(R.color.color_level_2));
        if ("1".equals(statusId)) {
            tv_point_status.setTextColor(getResources().getColor(R.color.color_level_0));
        } else if ("2".equals(statusId)) {
            tv_point_status.setTextColor(getResources().getColor(R.color.color_level_1));
        } else if ("20".equals(statusId) || "3".equals(statusId) || "4".equals(statusId) || "5".equals(statusId) || "23".equals(statusId) || "31".equals(statusId)) {
            tv_point_status.setTextColor(getResources().getColor(R.color.color_level_2));
        } else {
            tv_point_status.setTextColor(getResources().getColor(R.color.color_font_gray));
        }

        tv_point_status.setText(object.getString("StatusName"));
        String alarmText = "";
        if (object.getString("StatusName") == null) {
            alarmText = "";
        } else {
            alarmText = object.getString("StatusName");
        }

        // A status name longer than two characters that contains one of these keywords is cut down
        // to the keyword, which then prefixes the time labels. The checks run in order, so a name
        // holding both 断电 and 报警 ends as 断电, because the later checks need a length over two.
        if (alarmText.contains("断电") && alarmText.length() > 2) {
            alarmText = "断电";
        }
        if (alarmText.contains("报警") && alarmText.length() > 2) {
            alarmText = "报警";
        }
        if (alarmText.contains("故障") && alarmText.length() > 2) {
            alarmText = "故障";
        }

        //开始时间和持续时间
        long startTime = 0;
        long endTime = 0;
        // -1 marks an unknown duration; only a value of zero or more is formatted.
        long longTime = -1;
        // Without the AlarmBeginTime key, the start-time text is never set and startTime stays 0.
        if (object.containsKey("AlarmBeginTime")) {
            if (object.getString("AlarmBeginTime") != null && !object.getString("AlarmBeginTime").equals("")) {
                tv_start_time.setText(alarmText + "开始时间: " + object.getString("AlarmBeginTime"));
            } else {
                tv_start_time.setText(alarmText + "开始时间: —");
            }
            if (object.getString("AlarmBeginTime") != null && !object.getString("AlarmBeginTime").equals("")) {
                startTime = DateUtil.getStringToDate2(object.getString("AlarmBeginTime"));
            }
        }
        if (object.getString("SourceTime") != null && !object.getString("SourceTime").equals("")) {
            endTime = DateUtil.getStringToDate2(object.getString("SourceTime"));
        }
        // A duration is computed only when both times parsed to positive values. For example, a
        // start of 1000 ms and an end of 61000 ms give 60000. An end before the start gives a
        // negative value, which shows a dash.
        if (startTime > 0 && endTime > 0) {
            longTime = endTime - startTime;
        }
        if (longTime >= 0) {
            tv_time_long.setText(alarmText + "持续时间: " + DateUtil.getTimeDistance(longTime));
        } else {
            tv_time_long.setText(alarmText + "持续时间: —");
        }
    }

    /**
     * Accepts an optional sign, digits, and an optional fraction with at least one digit: "-3.5"
     * matches, while "3." and ".5" do not.
     */
    private boolean isDigital(String str) {
        String reg = "^[-+]?[0-9]+(\\.[0-9]+)?$";
        return Pattern.compile(reg).matcher(str).matches();
    }

    /**
     * Always two decimals with half-up rounding: 1.5 gives "1.50" and 0.125 gives "0.13". The
     * separator follows the default locale.
     */
    public String formatNumber(double num) {
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(num);
    }

    /**
     * Sends {"deviceId","unitId"} as a JSON body to the URL stored in preferences. Both callbacks
     * hide the progress dialog first. A failure shows the request-failure text, a reply with
     * IsSuccess false shows its unescaped Message, and a successful reply passes its Data object
     * to setDeviceData.
     */
    private void getDeviceInfo(String deviceId, String unitId) {
        showProgress(false);
        JSONObject object = new JSONObject();
        object.put("deviceId", deviceId);
        object.put("unitId", unitId);
        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDeviceInfo())
                .content(object.toString())
                .mediaType(MediaType.parse("application/json;charset=UTF-8"))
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
     * Sets the header as "(Code)Address". Analog devices show the unit and the upper and lower
     * limits, where CutRe, Alarm and Cut map to warning, alarm and power-off; a null value shows a
     * dash, and a missing UAlarm or DAlarm leaves its three rows as they were. Other devices show
     * the names of the two discrete states.
     */
    private void setDeviceData(JSONObject object) {
        tv_device_number.setText("(" + object.getString("Code") + ")" + object.getString("Address"));
        if (isAnalog) {
            JSONObject typeOpen = object.getJSONObject("Type");
            if (typeOpen.getString("Unit") == null) {
                tv_type.setText("单位: —");
            } else if (typeOpen.getString("Unit").equals("")) {
                tv_type.setText("单位: —");
            } else {
                tv_type.setText("单位: " + typeOpen.getString("Unit"));
            }

            JSONObject uAlarm = object.getJSONObject("UAlarm");
            if (uAlarm != null) {
                if (uAlarm.getFloat("CutRe") == null) {
                    tv_up_alert.setText("上限预警: —");
                } else {
                    // getFloat returns a Float, which is widened to double here, so an Alarm of
                    // 12.5 shows "12.50".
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

            JSONObject dAlarm = object.getJSONObject("DAlarm");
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
            // DiscreteV1 fills the zero-state row and DiscreteV2 the one-state row. When either
            // object is missing, its row keeps the layout text.
            JSONObject discreteV1 = object.getJSONObject("DiscreteV1");
            if (discreteV1 != null) {
                // A missing or empty StatusName shows a dash instead of blank text.
                if (discreteV1.getString("StatusName") == null || discreteV1.getString("StatusName").equals("")) {
                    tv_status_zero.setText("—");
                } else {
                    tv_status_zero.setText(discreteV1.getString("StatusName"));
                }
            }

            JSONObject discreteV2 = object.getJSONObject("DiscreteV2");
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
