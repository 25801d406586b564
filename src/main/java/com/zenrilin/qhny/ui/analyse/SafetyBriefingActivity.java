/*
 * Shows a unit's daily safety briefing. It reads the unit id and name from the launching intent
 * and sets the date range to yesterday. It then posts two JSON requests: one for the scan summary,
 * handled by setData, and one for per-system device counts, handled by setDeviceData. Results are
 * kept in fields shared with the list adapters, so the radio buttons can switch the problem list
 * between all rows and alarm rows without a new request. The filter icon opens
 * SafetyBriefingSearchActivity with request code 252, and a result of 111 stores the new range and
 * repeats both requests.
 */
package com.zenrilin.qhny.ui.analyse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.adapter.CommonAdapter;
import com.zenrilin.qhny.adapter.ScanDutyExceptionAdapter;
import com.zenrilin.qhny.adapter.ScanExceptionAdapter;
import com.zenrilin.qhny.adapter.ScanGasAdapter;
import com.zenrilin.qhny.adapter.ScanOverAdapter;
import com.zenrilin.qhny.adapter.ScanUploadAdapter;
import com.zenrilin.qhny.adapter.ScanUploadLongestAdapter;
import com.zenrilin.qhny.adapter.ViewHolder;
import com.zenrilin.qhny.application.CMSApplication;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.util.DateUtil;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.zenrilin.qhny.view.CustomListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.MediaType;

public class SafetyBriefingActivity extends BaseActivity {

    /**
     * Sent as beginDate and endDate in both request bodies, in yyyy-MM-dd form when set by
     * getBeginTime, and replaced by the search screen's result.
     */
    private String beginDate;
    private String endDate;
    private String unitId;
    private String unitName;
    /**
     * Rows of ch4WarnCutSta with any nonzero alarm, cut or fault duration. The same instance is
     * cleared and refilled on each response, so an adapter holding it keeps seeing the current
     * rows.
     */
    private JSONArray alarmList;
    private RadioButton cb_all;
    private RadioButton cb_alarm;
    /**
     * Adapter of the problem list. It is null until the first scan response arrives, which is why
     * the radio listeners check it before use.
     */
    private ScanExceptionAdapter exceptionAdapter;
    private CommonAdapter deviceAdapter;
    /**
     * Backing list of deviceAdapter, refilled in place by setDeviceData.
     */
    private JSONArray deviceList;
    /**
     * Full problem list from the latest scan. The field is reassigned on each response, and the
     * all button reads it at click time, so it gets the newest array.
     */
    private JSONArray ch4WarnCutSta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safety_briefing);
        initView();
    }

    /**
     * Creates the three arrays before any listener or adapter can touch them, wires the header,
     * filter and radio buttons, and only then starts both requests.
     */
    private void initView() {
        alarmList = new JSONArray();
        ch4WarnCutSta = new JSONArray();
        deviceList = new JSONArray();
        unitId = getIntent().getStringExtra("unitId");
        unitName = getIntent().getStringExtra("unitName");
        // Records today's date in preferences under the safety briefing date tag.
        PreferenceManager.getInstance().setSafetyBriefingDateTag(DateUtil.getCurrentDate());
        // Both ends of the default range are yesterday, so the first load covers a single day.
        beginDate = getBeginTime();
        endDate = getBeginTime();

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(unitName + "每日安全简报");
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        ImageView iv_filter = (ImageView) findViewById(R.id.iv_filter);
        iv_filter.setVisibility(View.VISIBLE);
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SafetyBriefingActivity.this, SafetyBriefingSearchActivity.class);
                intent.putExtra("beginDate", beginDate);
                intent.putExtra("endDate", endDate);
                startActivityForResult(intent, 252);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        cb_all = (RadioButton) findViewById(R.id.cb_all);
        // The two buttons are kept mutually exclusive by hand: checking one unchecks the other and
        // swaps the problem list's data. The event for becoming unchecked is ignored because b is
        // false.
        cb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    cb_alarm.setChecked(false);
                    if (exceptionAdapter != null) exceptionAdapter.setData(ch4WarnCutSta);
                }
            }
        });
        cb_alarm = (RadioButton) findViewById(R.id.cb_alarm);
        cb_alarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    cb_all.setChecked(false);
                    if (exceptionAdapter != null) exceptionAdapter.setData(alarmList);
                }
            }
        });
        CustomListView deviceAbnomal = (CustomListView) findViewById(R.id.list_device);
        // Each row shows its number (deviceAdapter.getPosition() plus one) with SystemName, then
        // the alarm, fault and cut counts. A missing or empty count is shown as a dash instead of
        // null or a blank.
        deviceAbnomal.setAdapter(deviceAdapter = new CommonAdapter<JSONObject>(this, deviceList, R.layout.adapter_device_exception_brief_list_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject jsonObject) {
                holder.setText(R.id.tv_date, (deviceAdapter.getPosition() + 1) + "、" + jsonObject.getString("SystemName"));
                if(jsonObject.getString("AlarmNum") != null && !jsonObject.getString("AlarmNum").equals("")){
                    holder.setText(R.id.tv_alarm, "报警次数: " + jsonObject.getString("AlarmNum"));
                }else {
                    holder.setText(R.id.tv_alarm, "报警次数: —");
                }
                if(jsonObject.getString("FaultNum") != null && !jsonObject.getString("FaultNum").equals("")){
                    holder.setText(R.id.tv_fault, "故障次数: " + jsonObject.getString("FaultNum"));
                }else {
                    holder.setText(R.id.tv_fault, "故障次数: —");
                }
                if(jsonObject.getString("CutNum") != null && !jsonObject.getString("CutNum").equals("")) {
                    holder.setText(R.id.tv_cut, "断电次数: " + jsonObject.getString("CutNum"));
                }else {
                    holder.setText(R.id.tv_cut, "断电次数: —");
                }
            }
        });
        // The two requests start back to back without waiting for each other, so their responses
        // can arrive in either order. Each response fills its own part of the screen.
        getDiagnoseScanResult(unitId);
        getDeviceExceptionData(unitId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 252 matches the request code sent from the filter icon, and 111 is the code
        // SafetyBriefingSearchActivity sets on confirm. Leaving that screen by its back button
        // returns no such code, so the old range stays.
        if (requestCode == 252 && resultCode == 111) {
            beginDate = data.getStringExtra("beginDate");
            endDate = data.getStringExtra("endDate");
            // Both the scan summary and the device list are requested again for the new range.
            getDiagnoseScanResult(unitId);
            getDeviceExceptionData(unitId);
        }
    }

    /**
     * 分析诊断扫描结果
     */
    private void getDiagnoseScanResult(String unitID) {
        // The body is a JSON object with unitId, beginDate and endDate, posted to the URL stored
        // in PreferenceManager.
        showProgress(false);
        JSONObject obj = new JSONObject();
        obj.put("unitId", unitID);
        obj.put("beginDate", beginDate);
        obj.put("endDate", endDate);

        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getHistoryInspectData())
                .content(obj.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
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
                        JSONObject returnObj = JSONObject.parseObject(response);
                        // The server reports failure through the IsSuccess flag rather than the
                        // HTTP status, so its Message is unescaped and shown in a dialog. A
                        // transport failure shows the generic request_failure string instead.
                        if (returnObj.getBoolean("IsSuccess")) {
                            JSONObject dataObj = returnObj.getJSONObject("Data");
                            setData(dataObj);
                        } else {
                            showDialog(EscapeUtils.unescape(returnObj.getString("Message")));
                        }
                    }
                });
    }

    /**
     * Fills every section of the briefing from one scan response. Each key read here is expected
     * to hold an array, and ch4WarnCutSta must have at least one element because its first entry
     * supplies the totals. An empty cutSta shows zero interruptions.
     */
    private void setData(JSONObject obj) {
        JSONArray overStaff = obj.getJSONArray("overStaff");
        ch4WarnCutSta = obj.getJSONArray("ch4WarnCutSta");
        JSONArray ch4Over = obj.getJSONArray("ch4Over3");
        JSONArray dutyAbnomal = obj.getJSONArray("dutyAbnomal");
        JSONArray cutDetail = obj.getJSONArray("cutDetail");
        JSONArray cutSta = obj.getJSONArray("cutSta");

        /**
         * 问题列表
         */
        alarmList.clear();
        // Example: a row with AlarmTotalSecond 0, CutTotalSecond 0 and FaultTotalSecond 120 is
        // kept, while a row with all three at 0 is dropped. getLongValue reads a missing key as 0.
        for(int i = 0; i < ch4WarnCutSta.size(); i++){
            long alarmSecord = ch4WarnCutSta.getJSONObject(i).getLongValue("AlarmTotalSecond");
            long cutTime = ch4WarnCutSta.getJSONObject(i).getLongValue("CutTotalSecond");
            long faultTime = ch4WarnCutSta.getJSONObject(i).getLongValue("FaultTotalSecond");
            if(alarmSecord != 0 || cutTime != 0 || faultTime != 0){
                alarmList.add(ch4WarnCutSta.getJSONObject(i));
            }
        }
        ListView list_exception = (ListView) findViewById(R.id.exception_list);
        // A new adapter is built on every response and shows the list of the checked radio button.
        list_exception.setAdapter(exceptionAdapter = new ScanExceptionAdapter(this, cb_all.isChecked() ? ch4WarnCutSta : alarmList));

        /**
         * 安全监控—瓦斯超过3%
         */
        ListView gas_list = (ListView) findViewById(R.id.gas_list);
        TextView tv_title_gas4 = (TextView) findViewById(R.id.tv_title_gas);
        // A section title is rewritten with the (无) suffix only when its list is empty. Otherwise
        // the text from the layout stays.
        if(ch4Over.size() == 0){
            tv_title_gas4.setText("2、安全监控—瓦斯超过3%(无)");
        }
        gas_list.setAdapter(new ScanGasAdapter(this, ch4Over));

        ListView over_load_list = (ListView) findViewById(R.id.over_load_list);
        TextView tv_title_overload = (TextView) findViewById(R.id.tv_title_overload);
        if(overStaff.size() == 0){
            tv_title_overload.setText("4、人员定位—超员明细(无)");
        }
        over_load_list.setAdapter(new ScanOverAdapter(this, overStaff));

        ListView duty_exception_list = (ListView) findViewById(R.id.duty_exception_list);
        TextView tv_title_duty = (TextView) findViewById(R.id.tv_title_duty);
        JSONArray exceptionList = new JSONArray();
        for(int i = 0; i < dutyAbnomal.size(); i++){
            JSONObject object = dutyAbnomal.getJSONObject(i);
            // A duty entry counts as an exception when its LeaderTime or CaptainTime string is
            // exactly "0".
            if (object.getString("LeaderTime").equals("0") || object.getString("CaptainTime").equals("0")) {
                exceptionList.add(object);
            }
        }
        if(exceptionList.size() == 0){
            tv_title_duty.setText("5、人员定位—出勤异常列表(无)");
        }
        duty_exception_list.setAdapter(new ScanDutyExceptionAdapter(this, exceptionList));

        ListView upload_list = (ListView) findViewById(R.id.upload_list);
        TextView tv_title_upload = (TextView) findViewById(R.id.tv_title_upload);
        if(cutSta.size() == 0){
            tv_title_upload.setText("6、系统联网—上传中断统计(无)");
        }
        upload_list.setAdapter(new ScanUploadAdapter(this, cutSta));

        ListView upload_longest_list = (ListView) findViewById(R.id.upload_longest_list);
        TextView tv_title_cut = (TextView) findViewById(R.id.tv_title_cut);
        if(cutDetail.size() == 0){
            tv_title_cut.setText("7、系统联网—中断时间最长5条记录(无)");
        }
        upload_longest_list.setAdapter(new ScanUploadLongestAdapter(this, cutDetail));


        // The view time is the current moment in whole seconds since the epoch, formatted by
        // DateUtil.formatTimeHasSeconds.
        String replydate = System.currentTimeMillis() / 1000 + "";
        replydate = DateUtil.formatTimeHasSeconds(Long.parseLong(replydate));
        TextView tv_time_scope = (TextView) findViewById(R.id.tv_time_scope);
        // Only beginDate appears in this heading, even when the chosen range spans several days.
        tv_time_scope.setText(unitName + beginDate  + "日安全简报");
        TextView time_scope = (TextView) findViewById(R.id.tv_cruise_time);
        time_scope.setText("查看时间：" + replydate);
        TextView tv_alarm = (TextView) findViewById(R.id.tv_alarm);
        int alarmTotalCount = ch4WarnCutSta.getJSONObject(0).getIntValue("AlarmTotalCount");
        // Each summary counter turns red only when it is positive. Nothing in this method sets any
        // other color.
        if(alarmTotalCount > 0){
            tv_alarm.setTextColor(getResources().getColor(R.color.color_font_red));
        }
        tv_alarm.setText(alarmTotalCount + "");
        TextView tv_cute = (TextView) findViewById(R.id.tv_cute);
        int cutTotalCount = ch4WarnCutSta.getJSONObject(0).getIntValue("CutTotalCount");
        if(cutTotalCount > 0){
            tv_cute.setTextColor(getResources().getColor(R.color.color_font_red));
        }
        tv_cute.setText(cutTotalCount + "");
        TextView tv_fault = (TextView) findViewById(R.id.tv_fault);
        int faultTotalCount = ch4WarnCutSta.getJSONObject(0).getIntValue("FaultTotalCount");
        if(faultTotalCount > 0){
            tv_fault.setTextColor(getResources().getColor(R.color.color_font_red));
        }
        tv_fault.setText(faultTotalCount + "");
        TextView tv_gas = (TextView) findViewById(R.id.tv_gas);
        if(ch4Over.size() > 0){
            tv_gas.setTextColor(getResources().getColor(R.color.color_font_red));
        }
        tv_gas.setText(ch4Over.size() + "");
        TextView tv_over_load = (TextView) findViewById(R.id.tv_over_load);
        if(overStaff.size() > 0){
            tv_over_load.setTextColor(getResources().getColor(R.color.color_font_red));
        }
        tv_over_load.setText(overStaff.size() + "");

        TextView tv_over_times = (TextView) findViewById(R.id.tv_over_times);
        // OverTimeTime is summed as an int here and shown bare and with 人次. The rate further down
        // sums the same field as a long.
        int overTime = 0;
        for (int i = 0; i < dutyAbnomal.size(); i++) {
            overTime += dutyAbnomal.getJSONObject(i).getIntValue("OverTimeTime");
        }
        if(overTime > 0){
            tv_over_times.setTextColor(getResources().getColor(R.color.color_font_red));
        }
        tv_over_times.setText(overTime + "");

        TextView tv_no_leader = (TextView) findViewById(R.id.tv_no_leader);
        // Counts entries whose LeaderTime reads as 0. The count is shown twice: bare here and with
        // 天 in tv_no_leader2. Captain days below follow the same pattern.
        int leaderDayCount = 0;
        for (int i = 0; i < dutyAbnomal.size(); i++) {
            if(dutyAbnomal.getJSONObject(i).getIntValue("LeaderTime") == 0) {
                leaderDayCount +=1;
            }
        }
        if(leaderDayCount > 0){
            tv_no_leader.setTextColor(getResources().getColor(R.color.color_font_red));
        }
        tv_no_leader.setText(leaderDayCount + "");

        TextView tv_no_team = (TextView) findViewById(R.id.tv_no_team);
        int captainDayCount = 0;
        for (int i = 0; i < dutyAbnomal.size(); i++) {
            if(dutyAbnomal.getJSONObject(i).getIntValue("CaptainTime") == 0) {
                captainDayCount += 1;
            }
        }
        if(captainDayCount > 0){
            tv_no_team.setTextColor(getResources().getColor(R.color.color_font_red));
        }
        tv_no_team.setText(captainDayCount + "");

        TextView tv_disrupt_times = (TextView) findViewById(R.id.tv_disrupt_times);
        // Only the first cutSta row is read for the interruption count and duration, and an empty
        // array shows 0 for both.
        int diffCount = cutSta.size() > 0 ? cutSta.getJSONObject(0).getIntValue("DiffCount") : 0;
        if(diffCount > 0){
            tv_disrupt_times.setTextColor(getResources().getColor(R.color.color_font_red));
        }
        tv_disrupt_times.setText(diffCount + "");
        TextView tv_disrupt_time = (TextView) findViewById(R.id.tv_disrupt_time);
        long timeLong = cutSta.size() > 0 ? cutSta.getJSONObject(0).getLongValue("TimeLong") : 0;
        if(timeLong > 0){
            tv_disrupt_time.setTextColor(getResources().getColor(R.color.color_font_red));
        }
        tv_disrupt_time.setText(DateUtil.longToTime3(timeLong));

        TextView tv_over_load2 = (TextView) findViewById(R.id.tv_over_load2);
        if(overStaff.size() > 0){
            tv_over_load2.setTextColor(getResources().getColor(R.color.color_font_red));
        }
        tv_over_load2.setText(overStaff.size() + "次");
        TextView tv_over_load_time = (TextView) findViewById(R.id.tv_over_load_time);
        // The overstaffing duration is the sum of every overStaff row's totalSeconds, passed to
        // DateUtil.longToTime3 for display.
        long totalSeconds = 0;
        for(int i = 0; i < overStaff.size(); i++){
            totalSeconds += overStaff.getJSONObject(i).getLongValue("totalSeconds");
        }
        if(totalSeconds > 0){
            tv_over_load_time.setTextColor(getResources().getColor(R.color.color_font_red));
        }
        tv_over_load_time.setText(DateUtil.longToTime3(totalSeconds));

        TextView tv_over_times2 = (TextView) findViewById(R.id.tv_over_times2);
        if(overTime > 0){
            tv_over_times2.setTextColor(getResources().getColor(R.color.color_font_red));
        }
        tv_over_times2.setText(overTime + "人次");
        TextView tv_time_rate = (TextView) findViewById(R.id.tv_time_rate);
        long overTimeTime = 0;
        for (int i = 0; i < dutyAbnomal.size(); i++) {
            overTimeTime += dutyAbnomal.getJSONObject(i).getLongValue("OverTimeTime");
        }
        double time = 0;
        for (int i = 0; i < dutyAbnomal.size(); i++) {
            double dd = dutyAbnomal.getJSONObject(i).getDoubleValue("TotalTime");
            time += dd;
        }
        // The rate is total OverTimeTime over total TotalTime, times 100. Sums of 30 and 240 give
        // 3000 / 240 = 12.5, shown as 12.50%. The quotient is computed before the check but is
        // displayed only when time is positive; otherwise 0% is shown.
        double bb = overTimeTime * 100;
        double cc = bb / time;
        if(time > 0){
            tv_time_rate.setTextColor(getResources().getColor(R.color.color_font_red));
        }
        if(time > 0){
            tv_time_rate.setText(formatNumber(cc) + "%");
        }else {
            tv_time_rate.setText("0%");
        }
        TextView tv_no_leader2 = (TextView) findViewById(R.id.tv_no_leader2);
        if(leaderDayCount > 0){
            tv_no_leader2.setTextColor(getResources().getColor(R.color.color_font_red));
        }
        tv_no_leader2.setText(leaderDayCount + "天");
        TextView tv_no_team2 = (TextView) findViewById(R.id.tv_no_team2);
        if(captainDayCount > 0){
            tv_no_team2.setTextColor(getResources().getColor(R.color.color_font_red));
        }
        tv_no_team2.setText(captainDayCount + "天");
    }

    /**
     * 设备运行情况接口
     */
    private void getDeviceExceptionData(String unit) {
        showProgress(false);
        JSONObject obj = new JSONObject();
        obj.put("unitId", unit);
        obj.put("beginDate", beginDate);
        obj.put("endDate", endDate);

        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDeviceExceptionData())
                .content(obj.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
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
                        JSONObject returnObj = JSONObject.parseObject(response);
                        if (returnObj.getBoolean("IsSuccess")) {
                            // This endpoint puts its rows under lowercase data, unlike Data in the
                            // scan response.
                            JSONArray dataJsonArray = returnObj.getJSONArray("data");
                            setDeviceData(dataJsonArray);
                        } else {
                            showDialog(EscapeUtils.unescape(returnObj.getString("Message")));
                        }
                    }
                });
    }

    /**
     * Rebuilds deviceList in place and hands it to the adapter again, so the list shows only the
     * latest response's rows.
     */
    private void setDeviceData(JSONArray array) {
        deviceList.clear();
        for (int i = 0; i < array.size(); i++) {
            String systemName = array.getJSONObject(i).getString("SystemName");
            // When CMSApplication.platformTag is 3, rows named 瓦斯抽采 or 水文监测 fall into the empty
            // branch and are skipped. Every other platform keeps all rows.
            if(CMSApplication.platformTag == 3){
                //该平台不显示瓦斯抽采、水文监测
                if(systemName.equals("瓦斯抽采") || systemName.equals("水文监测")){
                }else {
                    deviceList.add(array.getJSONObject(i));
                }
            }else {
                deviceList.add(array.getJSONObject(i));
            }
        }
        deviceAdapter.setData(deviceList);
    }

    /**
     * 格式化数字
     */
    public String formatNumber(double num) {
        // Two fixed decimals with half-up rounding: 12.5 gives 12.50 and 0.125 gives 0.13.
        DecimalFormat format = new DecimalFormat("0.00");
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(num);
    }

    /**
     * 返回当前月的第一天
     */
    public String getMonthBegin() {
        // Builds year-MM-01 from the current calendar. Months below 10 get a leading zero, so
        // month 5 becomes 05.
        String str = "";
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);//获取年份
        int month = c.get(Calendar.MONTH) + 1;//获取月份
        if (month >= 10) {
            str = String.valueOf(month);
        } else {
            str = "0" + month;
        }
        return year + "-" + str + "-01";
    }

    /**
     * 获取昨天的时间
     */
    private String getBeginTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // Setting the day to today minus one relies on Calendar being lenient by default: on the
        // first of a month the day becomes 0, which rolls back to the last day of the previous
        // month. The result is formatted as yyyy-MM-dd in the default time zone.
        int day = calendar.get(Calendar.DATE);

        Calendar instance = Calendar.getInstance();
        instance.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), day - 1);
        String format1 = format.format(instance.getTime());
        return format1;
    }
}
