/*
 * Builds a read-only historical inspection report for one unit from a JSON string passed in the
 * launching Intent. onCreate inflates the layout and calls initView, which sets the title and back
 * button, parses the "result" extra and hands the object to initData. initData pulls six arrays
 * out of that object and binds each to its own ListView adapter. It then derives the summary
 * counters and durations for the header text views from the same arrays. The report is built once
 * at creation and is not reloaded afterwards.
 */
package com.zenrilin.qhny.ui.analyse;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.adapter.ScanDutyExceptionAdapter;
import com.zenrilin.qhny.adapter.ScanExceptionAdapter;
import com.zenrilin.qhny.adapter.ScanGasAdapter;
import com.zenrilin.qhny.adapter.ScanOverAdapter;
import com.zenrilin.qhny.adapter.ScanUploadAdapter;
import com.zenrilin.qhny.adapter.ScanUploadLongestAdapter;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.util.DateUtil;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Calendar;

public class ScanHisResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result_his);
        initView();
    }

    private void initView() {
        String title = getIntent().getStringExtra("unitName");
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(title+"历史巡察报告");
        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        // The "result" extra is expected to be a JSON object containing the overStaff,
        // ch4WarnCutSta, ch4Over3, dutyAbnomal, cutDetail and cutSta arrays that initData reads.
        JSONObject object = JSONObject.parseObject(getIntent().getStringExtra("result"));
        initData(object);
    }

    /**
     * Every figure here comes from the parsed object plus three Intent extras: startTime for the
     * inspection-time line, and startDate and endDate for the covered range.
     */
    private void initData(JSONObject object) {
        String times = getIntent().getStringExtra("startTime");
        JSONArray overStaffList = object.getJSONArray("overStaff");
        JSONArray ch4WarnCutList = object.getJSONArray("ch4WarnCutSta");
        JSONArray ch4Over3List = object.getJSONArray("ch4Over3");
        JSONArray dutyList = object.getJSONArray("dutyAbnomal");
        JSONArray longTimeList = object.getJSONArray("cutDetail");
        JSONArray cutStaList = object.getJSONArray("cutSta");
        ListView exceptionList = findViewById(R.id.exception_list);
        ScanExceptionAdapter exceptionAdapter = new ScanExceptionAdapter(this,ch4WarnCutList);
        exceptionList.setAdapter(exceptionAdapter);
        ListView gasList = findViewById(R.id.gas_list);
        ScanGasAdapter gasAdapter = new ScanGasAdapter(this,ch4Over3List);
        gasList.setAdapter(gasAdapter);
        ListView overList = findViewById(R.id.over_load_list);
        ScanOverAdapter overAdapter = new ScanOverAdapter(this,overStaffList);
        overList.setAdapter(overAdapter);
        ListView dutyExceptionList = findViewById(R.id.duty_exception_list);
        JSONArray dutyExceptionArray = new JSONArray();
        // A day goes into the duty-exception list if either LeaderTime or CaptainTime is the
        // string "0". A day with both at "0" still appears only once, so this list can be shorter
        // than the two day counts below added together.
        for (int i = 0; i < dutyList.size(); i++) {
            JSONObject dutyDay = dutyList.getJSONObject(i);
            if(dutyDay.getString("LeaderTime").equals("0")
                    ||dutyDay.getString("CaptainTime").equals("0")){
                dutyExceptionArray.add(dutyDay);
            }
        }
        ScanDutyExceptionAdapter dutyExceptionAdapter = new ScanDutyExceptionAdapter(this,dutyExceptionArray);
        dutyExceptionList.setAdapter(dutyExceptionAdapter);
        ListView uploadList = findViewById(R.id.upload_list);
        ScanUploadAdapter uploadAdapter = new ScanUploadAdapter(this,cutStaList);
        uploadList.setAdapter(uploadAdapter);
        ListView uploadLongestList = findViewById(R.id.upload_longest_list);
        ScanUploadLongestAdapter uploadLongestAdapter = new ScanUploadLongestAdapter(this,longTimeList);
        uploadLongestList.setAdapter(uploadLongestAdapter);
        String startTime = getIntent().getStringExtra("startDate");
        String endTime = getIntent().getStringExtra("endDate");
        //设置时间范围
        TextView time_scope = findViewById(R.id.tv_time_scope);
        time_scope.setText(startTime+" 到 "+endTime);

        TextView tv_cruise_time = findViewById(R.id.tv_cruise_time);
        tv_cruise_time.setText("巡察时间："+times);

        TextView alarm = findViewById(R.id.tv_alarm);
        // The alarm, power-cut and fault totals are read from the first row of ch4WarnCutSta, so
        // that array is expected to hold at least one row here.
        alarm.setText("报警合计: "+ch4WarnCutList.getJSONObject(0).getString("AlarmTotalCount"));

        TextView cute = findViewById(R.id.tv_cute);
        cute.setText("断电合计: "+ch4WarnCutList.getJSONObject(0).getString("CutTotalCount"));

        TextView fault = findViewById(R.id.tv_fault);
        fault.setText("故障合计: "+ch4WarnCutList.getJSONObject(0).getString("FaultTotalCount"));

        TextView gas = findViewById(R.id.tv_gas);
        // The gas and over-staffing figures are plain row counts: each row of ch4Over3 or
        // overStaff counts as one event.
        gas.setText("瓦斯超3%(次): "+ch4Over3List.size());

        TextView over_load = findViewById(R.id.tv_over_load);
        over_load.setText("全矿超员(次): "+overStaffList.size());

        TextView over_times = findViewById(R.id.tv_over_times);
        // Overtime person-times are the sum of OverTimeTime over all duty days; for example, days
        // with 2, 0 and 3 give 5. The same total is reused for the second overtime label further
        // down.
        int overTimes = 0;
        for (int i = 0; i < dutyList.size(); i++) {
            int time = dutyList.getJSONObject(i).getIntValue("OverTimeTime");
            overTimes += time;
        }
        over_times.setText("入井超时(人次): "+overTimes);

        TextView no_leader = findViewById(R.id.tv_no_leader);
        int leaderTimes = 0;
        // Counts days whose LeaderTime reads as integer 0. The captain loop below does the same
        // for CaptainTime, and both totals are shown again with a day unit at the end.
        for (int i = 0; i < dutyList.size(); i++) {
            int time = dutyList.getJSONObject(i).getIntValue("LeaderTime");
            if(time==0){
                leaderTimes++;
            }
        }
        no_leader.setText("无领导带班日: "+leaderTimes);

        TextView no_team = findViewById(R.id.tv_no_team);
        int teamTimes = 0;
        for (int i = 0; i < dutyList.size(); i++) {
            int time = dutyList.getJSONObject(i).getIntValue("CaptainTime");
            if(time==0){
                teamTimes++;
            }
        }
        no_team.setText("无队干跟班日: "+teamTimes);

        TextView diff_times = findViewById(R.id.tv_disrupt_times);
        // The totals come from the first row of cutSta; an empty cutSta shows zero.
        diff_times.setText("中断次数: "+(cutStaList.size() > 0 ? cutStaList.getJSONObject(0).getString("DiffCount") : "0"));

        TextView diff_time = findViewById(R.id.tv_disrupt_time);
        long diffTime = cutStaList.size() > 0 ? cutStaList.getJSONObject(0).getLongValue("TimeLong") : 0;
        diff_time.setText("中断时长: "+ DateUtil.longToTime3(diffTime));

        TextView over_load2 = findViewById(R.id.tv_over_load2);
        over_load2.setText("全矿超员: "+overStaffList.size()+"次");

        TextView over_load_time = findViewById(R.id.tv_over_load_time);
        long diffTime1 = 0;
        // Over-staffing duration is the sum of totalSeconds across all overStaff rows, formatted
        // through DateUtil.longToTime3 like the interruption duration above.
        for (int i = 0; i < overStaffList.size(); i++) {
            diffTime1 += overStaffList.getJSONObject(i).getLongValue("totalSeconds");
        }
        over_load_time.setText("超员时长:"+DateUtil.longToTime3(diffTime1));

        TextView over_times2 = findViewById(R.id.tv_over_times2);
        over_times2.setText("入井超时: "+overTimes+"人次");

        TextView time_rate = findViewById(R.id.tv_time_rate);
        // Recomputes the OverTimeTime total as a long, so the percentage below uses the same
        // numerator as the overtime count.
        long timeRate = 0;
        for (int i = 0; i < dutyList.size(); i++) {
            long time = dutyList.getJSONObject(i).getLongValue("OverTimeTime");
            timeRate += time;
        }
        double sumAllTime = 0;
        for (int i = 0; i < dutyList.size(); i++) {
            sumAllTime += dutyList.getJSONObject(i).getDoubleValue("TotalTime");
        }
        // The ratio is computed before the zero check, and the label shows it only when total time
        // is positive. For example, an OverTimeTime sum of 2 and a TotalTime sum of 6 give 200 / 6
        // = 33.333…, displayed as "33.33%". With no duty rows the label falls back to "0%".
        double time1 = timeRate*100 / sumAllTime;
        if(sumAllTime>0){
            time_rate.setText("超时占比: "+formatNumber(time1)+"%");
        }else {
            time_rate.setText("超时占比: 0%");
        }

        TextView no_leader2 = findViewById(R.id.tv_no_leader2);
        no_leader2.setText("无领导带班: "+leaderTimes+"天");

        TextView no_team2 = findViewById(R.id.tv_no_team2);
        no_team2.setText("无队干跟班: "+teamTimes+"天");
    }

    /**
     * Always gives two decimals with half-up rounding, so 12.5 becomes "12.50" and 7 becomes
     * "7.00".
     */
    public String formatNumber(double num){
        DecimalFormat df = new DecimalFormat("0.00");//设置保留位数
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(num);
    }

    /**
     * Builds the first day of the current month as year-MM-01 text. Calendar.MONTH is zero-based,
     * hence the +1, and single-digit months get a leading zero, so the month value 2 ends up as
     * "-03-01".
     */
    public String getMonthBegin() {
        String date = "";
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        date = year + "-";
        if (month >= 10) {
            date += month;
        } else {
            date += "0" + month;
        }
        date += "-01";
        return date;
    }
}
