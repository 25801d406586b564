/*
 * Builds a dashboard fragment that fetches region statistics over HTTP and shows them as a
 * two-tile monthly alarm/fault grid, a grouped bar chart, a line chart and four donut charts.
 * initView reads the region, unit and date range from preferences and configures every chart. It
 * then fires eight GET requests, one per chart or tile, and each StringCallback parses its JSON on
 * the main thread. Most callbacks hand the result to a matching set method, while
 * getMonthAlarmData writes its tile directly. The tiles share alarmList by index: 0 is filled by
 * getMonthAlarmData and 1 by setAlarmTotalData. The same requests rerun on pull-to-refresh and,
 * minus the monthly alarm request, when a notification broadcast with isUpdate equal to 1 reaches
 * the handler.
 */
package com.zenrilin.qhny.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.adapter.CommonAdapter;
import com.zenrilin.qhny.adapter.ViewHolder;
import com.zenrilin.qhny.base.BaseFragment;
import com.zenrilin.qhny.constant.CMSConstant;
import com.zenrilin.qhny.fragment.location.IntValueFormatter;
import com.zenrilin.qhny.ui.safety.MonthExceptionActivity;
import com.zenrilin.qhny.util.DateUtil;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PieValueFormatter;
import com.zenrilin.qhny.util.PreferenceManager;
import com.zenrilin.qhny.view.BarChartMarkView;
import com.zenrilin.qhny.view.CustomGridView;
import com.zenrilin.qhny.view.LineChartMarkView;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;

/**
 * The fields below are assigned in initView and read later by the asynchronous request callbacks,
 * which run after onCreateView has returned.
 */
public class BigDataFragment extends BaseFragment {

    /**
     * Grouped bar chart holding two data sets, alarms first and faults second; setChartFaultData
     * relies on that order when it updates an existing chart in place.
     */
    private BarChart chartFault;
    /**
     * Donut chart of alarm counts by sensor category, filled by setPieData from the first row of
     * the region breakdown.
     */
    private PieChart chartAlarm;
    /**
     * Line chart of new hazard counts per month; setLineMarkerView reads this field, so it must be
     * assigned before initDangerChart runs.
     */
    private LineChart chartDanger;
    /**
     * Donut chart of hazards by type, filled by setHiddenPieData; it shows its own no-data text
     * until a non-empty result arrives.
     */
    private PieChart chartHidden;
    /**
     * Donut chart of risks by type, filled by setRiskPieData.
     */
    private PieChart chartRisk;
    /**
     * Donut chart of violations by type, filled by setThreePieData; it has its own no-data text
     * like chartHidden.
     */
    private PieChart chartThree;
    /**
     * Pull-to-refresh container; the request callbacks call finishRefresh on success and failure,
     * so the indicator ends as soon as the first of them completes.
     */
    private RefreshLayout refreshLayout;
    /**
     * Registered on the host activity in initBroadCastReceiver and unregistered in onDestroy; the
     * null check there stops a second registration while this instance exists.
     */
    private MyBroadcastReceiver broadcastReceiver;

    private int regionId; // 地区id
    private int unitId;   // 用户单位id
    /**
     * beginDate and endDate are computed once in initView, so pull-to-refresh and broadcast
     * reloads keep the range set when the view was created.
     */
    private String beginDate;  // 隐患开始时间
    private String endDate;    // 隐患结束时间
    private String currentDate;  // 当前时间

    /**
     * Adapter for the two-tile grid; setData is called again after each tile value changes so the
     * grid redraws with the new numbers.
     */
    private CommonAdapter alarmAdapter;
    /**
     * Backing list for the grid: index 0 is the monthly alarm tile and index 1 the monthly fault
     * tile. Both start with '*' as their number until a callback overwrites it by index.
     */
    private JSONArray alarmList;


    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that built the fragment; messages come only from MyBroadcastReceiver.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1 triggers a reload. This path reruns seven requests but not
            // getMonthAlarmData, so the alarm tile keeps its previous number while the fault tile
            // updates.
            if (msg.what == 1) {
                // 更新页面属性
                getAlarmTotal();
                getAlarmChartData();
                getAlarmPercentData();

                getDangerChangeData();
                getHiddenPercentData();
                getRiskPercentData();
                getThreePercentData();
            }
        }
    };

    /**
     * Wires views and starts all requests before registering the receiver; the requests are
     * asynchronous, so their callbacks run after this method returns the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_big_data, container, false);
        initView(view);
        initBroadCastReceiver();
        return view;
    }

    /**
     * Order matters here: preferences and dates are read first because the request URLs embed
     * them, and every chart is configured before any request is fired, since the callbacks write
     * into the chart fields.
     */
    private void initView(View view) {
        // 读取用户配置信息
        regionId = PreferenceManager.getInstance().getRegionId();
        // getUserInfo() is dereferenced directly, so stored user info must exist before this
        // fragment creates its view.
        unitId = PreferenceManager.getInstance().getUserInfo().getUnitId();
        // These two dates bound the hazard trend request to the current year as DateUtil defines
        // it; they are not recomputed on refresh.
        beginDate = DateUtil.getTimeOfYearStart();
        endDate = DateUtil.getTimeOfYearEnd();
        currentDate = DateUtil.getCurrentDate();

        TextView tv_home = view.findViewById(R.id.tv_home);
        tv_home.setText(getResources().getString(R.string.app_name));

        // 实例化控件
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Load-more is disabled so that only the pull-down gesture triggers a reload.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The reload is posted 1000 ms later on the layout's handler, and the indicator
                // stays until a request callback calls finishRefresh. Unlike the broadcast path,
                // this one also reruns getMonthAlarmData, so both tiles update.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 刷新数据
                        getAlarmTotal();
                        getAlarmChartData();
                        getAlarmPercentData();

                        getDangerChangeData();
                        getHiddenPercentData();
                        getRiskPercentData();
                        getThreePercentData();

                        getMonthAlarmData();
                    }
                }, 1000);
            }
        });

        // Tile order is fixed here and relied on by index elsewhere: getMonthAlarmData writes
        // index 0 and setAlarmTotalData writes index 1, so reordering these entries would swap the
        // numbers.
        alarmList = new JSONArray();
        JSONObject jsonAlarm = new JSONObject();
        jsonAlarm.put("name", "当月报警统计");
        jsonAlarm.put("image", R.mipmap.ic_bj);
        jsonAlarm.put("number", "*");
        alarmList.add(jsonAlarm);

        JSONObject jsonFault = new JSONObject();
        jsonFault.put("name", "当月故障统计");
        jsonFault.put("image", R.mipmap.ic_gz);
        jsonFault.put("number", "*");
        alarmList.add(jsonFault);

        CustomGridView grid_produce = view.findViewById(R.id.grid_produce);
        // convert reads number as a string, so the integer stored by a callback shows as its
        // decimal text and the initial '*' shows until then; image is read back as the drawable
        // resource id.
        alarmAdapter = new CommonAdapter<JSONObject>(getActivity(), alarmList, R.layout.adapter_produce_grid_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject json) {
                holder.setText(R.id.tv_title, json.getString("name"));
                holder.setText(R.id.tv_number, json.getString("number"));
                holder.setImageResource(R.id.iv_icon, json.getIntValue("image"));
            }
        };
        grid_produce.setAdapter(alarmAdapter);
        grid_produce.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked tile is looked up by grid position in alarmList, and its name picks
                // the status filter: the fault tile's name sends '23', the other tile sends
                // '20,21,22'.
                JSONObject json = alarmList.getJSONObject(position);
                String name = json.getString("name");
                String stateId = name.contains("故障") ? "23" : "20,21,22";
                // The local userId is sent under the extra key unitId; both it and typeId are
                // '-1', and the value and time bounds go out as empty strings.
                String userId = "-1";
                String typeId = "-1";

                // 跳转设备异常记录明细
                Intent intent = new Intent(getActivity(), MonthExceptionActivity.class);
                intent.putExtra("statusId", stateId);
                intent.putExtra("unitId", userId);
                intent.putExtra("typeId", typeId);
                intent.putExtra("minValue", "");
                intent.putExtra("maxValue", "");
                intent.putExtra("minTime", "");
                intent.putExtra("maxTime", "");
                intent.putExtra("title", "设备异常记录明细");
                startActivity(intent);
            }
        });

        // 实例化图表
        chartFault = view.findViewById(R.id.chart_fault);
        // initFaultChart ends by calling setBarMarkerView, which reads chartFault, so the field is
        // assigned first.
        initFaultChart();
        chartAlarm = view.findViewById(R.id.chart_alarm);
        initPieChart(chartAlarm);
        chartDanger = view.findViewById(R.id.chart_danger);
        initDangerChart(chartDanger);
        chartHidden = view.findViewById(R.id.chart_pie_danger);
        initHiddenPieChart(chartHidden);
        chartRisk = view.findViewById(R.id.chart_risk);
        initRiskPieChart(chartRisk);
        chartThree = view.findViewById(R.id.chart_three);
        initThreePieChart(chartThree);

        // 获取图表数据
        getAlarmTotal();
        // The requests start together and may complete in any order; each callback updates only
        // its own chart or tile, and they share only the progress dialog and the refresh layout.
        getAlarmChartData();
        getAlarmPercentData();

        getDangerChangeData();
        getHiddenPercentData();
        getRiskPercentData();
        getThreePercentData();

        // This is the only request started with showProgress(true); the others pass false.
        getMonthAlarmData();
    }

    /**
     * 查询报警总数相关信息
     */
    private void getAlarmTotal() {
        // The start switches from DateUtil.getLastMonthDate() to DateUtil.getCurrentMonthDate()
        // once the day of the month passes 26: on day 26 the earlier start is kept, on day 27 the
        // later one is used.
        String startDate = DateUtil.getLastMonthDate();
        if(DateUtil.getCurrentDay()>26){
            startDate = DateUtil.getCurrentMonthDate();
        }

        // This local endDate shadows the year-end field, so the total runs up to today rather than
        // to the end of the year.
        String endDate = DateUtil.getCurrentDate();

        // Shows the base class progress dialog; both callbacks of this request hide it again.
        showProgress(false);
        // This query names the region areaId, while the other region requests use regionId;
        // ConDebug=0 and AlarmReasonId=-1 are sent as fixed values.
        OkHttpUtils.get().addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getAlarmTotalData()+"?areaId="+regionId+"&beginDate="+startDate+"&endDate="+endDate+"&ConDebug=0&AlarmReasonId=-1")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.hide();
                refreshLayout.finishRefresh();
                if (getActivity() != null)
                    toast(getResources().getString(R.string.request_failure));
            }

            @Override
            public void onResponse(String response, int id) {
                dialog.hide();
                refreshLayout.finishRefresh();

                // A response without a rows key leaves tile 1 unchanged; with rows present,
                // setAlarmTotalData fills it.
                JSONObject json = JSONObject.parseObject(response);
                if (json.containsKey("rows")) {
                    setAlarmTotalData(json.getJSONArray("rows"));
                }
            }
        });
    }

    /**
     * 设置报警总数相关信息
     *
     * @param data 数据
     */
    private void setAlarmTotalData(JSONArray data) {
        // Only the first row is read, and getIntValue yields 0 when AllFaultTotalCount is absent,
        // so such a row shows 0 instead of '*'. An empty or null array changes no tile but the
        // adapter is still refreshed.
        if(data!=null && !data.isEmpty()){
            JSONObject json = alarmList.getJSONObject(1);
            json.put("number", data.getJSONObject(0).getIntValue("AllFaultTotalCount"));
        }
        alarmAdapter.setData(alarmList);
    }

    /**
     * 查询报警图相关信息
     */
    private void getAlarmChartData() {
        // The response carries two per-month arrays that feed the grouped bar chart.
        showProgress(false);
        OkHttpUtils.get().addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getAlarmChartData()+"?regionId="+regionId+"&conDebug=0")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.hide();
                refreshLayout.finishRefresh();
                if (getActivity() != null)
                    toast(getResources().getString(R.string.request_failure));
            }

            @Override
            public void onResponse(String response, int id) {
                // A response arriving after the fragment has left its activity is dropped before
                // any view or resource is touched.
                if (getActivity() == null) return;
                dialog.hide();
                refreshLayout.finishRefresh();
                JSONObject json = JSONObject.parseObject(response);
                // Only a successful response reaches setAlarmChartData; otherwise the bar chart
                // keeps whatever it showed before.
                if (json.getBoolean("IsSuccess")) {
                    setAlarmChartData(json.getJSONObject("Result"));
                }
            }
        });
    }

    /**
     * 设置报警图相关信息
     *
     * @param result 数据
     */
    private void setAlarmChartData(JSONObject result) {
        // NowAlarm becomes the first data set and NowFault the second; each array position i is
        // drawn at x = i.
        JSONArray lastData1 = result.getJSONArray("NowAlarm");
        JSONArray lastData2 = result.getJSONArray("NowFault");
        setChartFaultData(lastData1, lastData2);
    }

    /**
     * 初始化报警图
     */
    private void initFaultChart() {
        // 隐藏描述文本标签
        chartFault.getDescription().setEnabled(false);
        // 是否响应双击事件
        chartFault.setDoubleTapToZoomEnabled(false);
        // 是否允许X、Y轴同时缩放
        chartFault.setPinchZoom(false);
        // 条形阴影是否在数据区域下绘制
        chartFault.setDrawBarShadow(false);
        // 是否绘制图表背景
        chartFault.setDrawGridBackground(false);

        Legend mLegend = chartFault.getLegend();  // 设置比例图标示，就是那个一组y的value的
        mLegend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);  // 垂直方向位置
        mLegend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);  // 水平方向位置
        mLegend.setOrientation(Legend.LegendOrientation.HORIZONTAL);  // 设置比例位置风格
        mLegend.setDrawInside(true);   // 图例是否绘制在图表内部
        mLegend.setYOffset(0f);
        mLegend.setXOffset(10f);  // 图例X方向偏移
        mLegend.setYEntrySpace(0f);
        mLegend.setTextSize(12f);
        mLegend.setTextColor(ColorTemplate.getHoloBlue());

        XAxis xAxis = chartFault.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);  // X轴文字位置
        xAxis.setGranularity(1f);  // 设置坐标轴的最小间隔
        // Centred labels are needed because groupBars moves each group to span x from i to i + 1,
        // putting its label at the group centre i + 0.5.
        xAxis.setCenterAxisLabels(true);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The float position is truncated and then shifted by one, so a centred label at
                // 0.5 reads '1月' and one at 11.5 reads '12月'.
                return (int) value + 1 + "月";
            }
        });
        xAxis.setTextSize(10f);
        xAxis.setTextColor(ColorTemplate.getHoloBlue());
        xAxis.setDrawGridLines(false);

        YAxis mLeftYAxis = chartFault.getAxisLeft();  // 左侧Y轴设置
        mLeftYAxis.setDrawGridLines(false);
        // Pins the axis floor at 0 so bars start from the baseline whatever the smallest count is.
        mLeftYAxis.setAxisMinimum(0f);
        mLeftYAxis.setTextSize(12f);
        mLeftYAxis.setTextColor(ColorTemplate.getHoloBlue());
        // 关闭右侧Y轴显示
        YAxis mRightYAxis = chartFault.getAxisRight();
        mRightYAxis.setEnabled(false);

        // 图标刷新
        chartFault.invalidate();
        // Called last so the marker picks up the month formatter installed above.
        setBarMarkerView();
    }

    /**
     * Builds the tap marker from the x-axis formatter so marker and axis show the same month text;
     * it must run after that formatter is set.
     */
    public void setBarMarkerView() {
        // X轴标签值格式化处理
        IAxisValueFormatter formatter = chartFault.getXAxis().getValueFormatter();
        BarChartMarkView mv = new BarChartMarkView(getActivity(), formatter);
        mv.setChartView(chartFault);
        chartFault.setMarker(mv);
        chartFault.invalidate();
    }

    /**
     * 设置图标数据
     *
     * @param data1 报警数据
     * @param data2 故障数据
     */
    private void setChartFaultData(JSONArray data1, JSONArray data2) {
        // values1 collects alarms and values2 faults, both using the array index as the x value.
        ArrayList<BarEntry> values1 = new ArrayList<>();
        ArrayList<BarEntry> values2 = new ArrayList<>();

        // The loop length comes from data2 while data1 is read at the same index, so the two
        // arrays are expected to have the same length.
        for (int i = 0; i < data2.size(); i++) {
            float index = i;
            // getIntValue turns a null array element into 0, so a missing month is drawn as an
            // empty bar.
            int number1 = data1.getIntValue(i);
            values1.add(new BarEntry(index, number1));
            int number2 = data2.getIntValue(i);
            values2.add(new BarEntry(index, number2));
        }

        // On a repeat load the two existing data sets are updated in place, keeping their colours
        // and legend labels. notifyDataChanged recomputes the data bounds and notifyDataSetChanged
        // refreshes the chart before it is redrawn.
        if (chartFault.getData() != null &&
                chartFault.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) chartFault.getData().getDataSetByIndex(0);
            BarDataSet set2 = (BarDataSet) chartFault.getData().getDataSetByIndex(1);
            set1.setValues(values1);
            set2.setValues(values2);
            chartFault.getData().notifyDataChanged();
            chartFault.notifyDataSetChanged();
        } else {
            // The first load builds both data sets with their legend labels, colours and white
            // value text.
            BarDataSet set1 = new BarDataSet(values1, "报警");
            set1.setColor(getResources().getColor(R.color.bar_chart_07));
            set1.setValueTextSize(10f);
            set1.setValueTextColor(getResources().getColor(R.color.white));

            BarDataSet set2 = new BarDataSet(values2, "故障");
            set2.setColor(getResources().getColor(R.color.bar_chart_08));
            set2.setValueTextSize(10f);
            set2.setValueTextColor(getResources().getColor(R.color.white));

            BarData data = new BarData(set1, set2);
            data.setValueFormatter(new IntValueFormatter());
            chartFault.setData(data);
        }

        // specify the width each bar should have
        chartFault.getBarData().setBarWidth(0.43f);
        // restrict the x-axis range
        chartFault.getXAxis().setAxisMinimum(0);

        // (barWidth 0.43f + barSpace 0.03f) * 2 + groupSpace 0.08f = groupWidth 1.00f
        chartFault.getXAxis().setAxisMaximum(data1.size());
        // One label per group, with exact label positions not forced.
        chartFault.getXAxis().setLabelCount(data1.size(), false);
        // groupBars lays bars out using the width set above, so it must come after setBarWidth. It
        // places the pair for month i between x = i and x = i + 1.
        chartFault.groupBars(0, 0.08f, 0.03f);
        chartFault.invalidate();
    }

    /**
     * 初始化饼图
     *
     * @param pieChart 饼图对象
     */
    private void initPieChart(PieChart pieChart) {
        WindowManager wm = (WindowManager) getActivity().getSystemService(getActivity().WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        // Slices show raw counts rather than percentages, matching the count total drawn in the
        // centre.
        pieChart.setUsePercentValues(false);
        pieChart.getDescription().setEnabled(false);  // 隐藏描述文本标签

        pieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
        pieChart.setDragDecelerationFrictionCoef(0.95f);  // 图标减速摩擦系数

        pieChart.setExtraOffsets(10, 10, 10, 10);  // 设置图标区域的上下左右偏移量

        pieChart.setHoleColor(Color.TRANSPARENT);  // 设置环的颜色
        pieChart.setTransparentCircleColor(Color.TRANSPARENT); // 设置环围着起来部分的透明色
        pieChart.setTransparentCircleAlpha(110); // 设置环围起来部分的透明度
        pieChart.setDrawHoleEnabled(true); // 在PieChart中间设置一个孔
        pieChart.setHoleRadius(50f); // 设置孔的半径部分
        pieChart.setTransparentCircleRadius(50f); // 设置半透明圈的半径
        pieChart.setDrawCenterText(true); // 绘制中心文本
        pieChart.setRotationAngle(0); // 设置初始旋转角度变换
        pieChart.setRotationEnabled(true); // 是否可以旋转
        pieChart.setHighlightPerTapEnabled(true); // 设置是否会在选择给定值时增加额外的和扩展一段
        pieChart.setCenterTextSize(13); // 绘制中心文本文字大小

        Legend mLegend = pieChart.getLegend();  // 设置比例图标示，就是那个一组y的value的
        mLegend.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);  // 垂直方向位置
        mLegend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);  // 水平方向位置
        mLegend.setOrientation(Legend.LegendOrientation.VERTICAL);  // 设置比例位置风格
        mLegend.setTextColor(getActivity().getResources().getColor(R.color.color_font_06));
        mLegend.setTextSize(12f);
        mLegend.setDrawInside(false);  // 图例是否绘制在图表内部
        mLegend.setEnabled(true); // 是否显示比例图

        // 图标刷新
        pieChart.invalidate();
    }

    /**
     * Builds the two-line centre label: the given text on the first line enlarged 1.2 times and
     * the total word below it at normal size, all in the legend colour. For '42次' (3 characters)
     * the first span covers [0,3) and the second [3,6), which includes the newline.
     */
    private SpannableString generateCenterSpannableText(String number) {

        SpannableString s = new SpannableString(number + "\n总数");
        s.setSpan(new RelativeSizeSpan(1.2f), 0, number.length(), 0);
        s.setSpan(new RelativeSizeSpan(1f), number.length(), s.length(), 0);
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_font_06)), 0, s.length(), 0);
        return s;
    }

    /**
     * 查询报警类型图相关信息
     */
    private void getAlarmPercentData() {
        // The response holds region breakdowns; only the rows under Result.Regions are charted.
        showProgress(false);
        OkHttpUtils.get().addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getAlarmTypeChartData()+"?regionId="+regionId+"&conDebug=0")
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                // Failures here show a dialog rather than a toast, and these chart callbacks do
                // not hide the progress dialog; that is done by the callbacks of getAlarmTotal,
                // getAlarmChartData and getMonthAlarmData.
                if (getActivity() != null)
                    showDialog(getResources().getString(R.string.request_failure));
                refreshLayout.finishRefresh();
            }

            @Override
            public void onResponse(String response, int id) {
                if (getActivity() == null) return;
                refreshLayout.finishRefresh();
                JSONObject json = JSONObject.parseObject(response);
                if (json.getBoolean("IsSuccess")) {
                    // The rows array is handed on whole; setPieData decides which row it uses.
                    JSONArray jsonArray = json.getJSONObject("Result").getJSONObject("Regions").getJSONArray("rows");
                    setPieData(jsonArray, chartAlarm);
                }
            }
        });
    }

    /**
     * 设置报警类型图相关信息
     *
     * @param data 数据
     */
    private void setPieData(JSONArray data, PieChart chart) {

        // Empty or null data leaves the chart untouched, so earlier slices or the no-data state
        // remain.
        if(data!=null && !data.isEmpty()){

            // Only the first row is used; its six category totals are copied into name/number
            // pairs so the loop below can treat them uniformly.
            JSONObject result=data.getJSONObject(0);
            JSONArray dataArray = new JSONArray();

            JSONObject item1 = new JSONObject();
            item1.put("name", "瓦斯");
            item1.put("number", result.getIntValue("GasAlarmTotalCount"));
            dataArray.add(item1);

            JSONObject item2 = new JSONObject();
            item2.put("name", "一氧化碳");
            item2.put("number", result.getIntValue("COAlarmTotalCount"));
            dataArray.add(item2);

            JSONObject item3 = new JSONObject();
            item3.put("name", "温度");
            item3.put("number", result.getIntValue("TempAlarmTotalCount"));
            dataArray.add(item3);

            JSONObject item4 = new JSONObject();
            item4.put("name", "烟雾");
            item4.put("number", result.getIntValue("SmogAlarmTotalCount"));
            dataArray.add(item4);

            JSONObject item5 = new JSONObject();
            item5.put("name", "局扇");
            item5.put("number", result.getIntValue("FanAlarmTotalCount"));
            dataArray.add(item5);

            JSONObject item6 = new JSONObject();
            item6.put("name", "分站");
            item6.put("number", result.getIntValue("StationAlarmTotalCount"));
            dataArray.add(item6);

            ArrayList<PieEntry> entries = new ArrayList<>();
            int count = 0;
            // Categories whose count is 0 or missing are skipped, so they get neither a slice nor
            // a legend entry, and count sums only what is drawn. For gas 3, CO 0, temperature 2
            // and the rest 0, two slices appear and the centre reads '5次'.
            for (int i = 0; i < dataArray.size(); i++) {
                int number = dataArray.getJSONObject(i).getIntValue("number");
                if (number > 0) {
                    entries.add(new PieEntry(dataArray.getJSONObject(i).getIntValue("number")
                            , dataArray.getJSONObject(i).getString("name")));
                    count += dataArray.getJSONObject(i).getIntValue("number");
                }
            }

            PieDataSet dataSet = new PieDataSet(entries, "");
            dataSet.setSliceSpace(0f);  // 每块的间距
            dataSet.setSelectionShift(5f);

            // The centre shows the summed count with its unit through generateCenterSpannableText.
            chart.setCenterText(generateCenterSpannableText(count + "次"));
            chart.setCenterTextTypeface(Typeface.DEFAULT_BOLD);

            // 饼图Color
            ArrayList<Integer> list = new ArrayList<>();
            // Five colours serve up to six slices; MPAndroidChart picks colours by slice index
            // modulo the list size, so a sixth slice reuses the first colour.
            list.add(getResources().getColor(R.color.line_chart_01));
            list.add(getResources().getColor(R.color.line_chart_02));
            list.add(getResources().getColor(R.color.line_chart_03));
            list.add(getResources().getColor(R.color.line_chart_04));
            list.add(getResources().getColor(R.color.line_chart_05));
            dataSet.setColors(list);

            dataSet.setValueLinePart1OffsetPercentage(80.f); // 折线中第一段起始位置相对于百分比饼图偏移量
            dataSet.setValueLinePart1Length(0.6f); // 折线中第一段长度占比例图半径
            dataSet.setValueLinePart2Length(0.6f);  // 折线中第二段长度占比例图半径
            // Values are drawn outside the slices, joined to them by the leader lines shaped
            // above.
            dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
            dataSet.setValueLineWidth(1.5f); // 连接线的粗细
            dataSet.setValueLineColor(getResources().getColor(R.color.color_font_06));  // 连接线的颜色
            dataSet.setValueFormatter(new PieValueFormatter("次"));

            PieData data1 = new PieData(dataSet);
            data1.setValueTextSize(13f);
            data1.setValueTextColor(getResources().getColor(R.color.color_font_06));
            chart.setData(data1);

            // undo all highlights
            chart.highlightValues(null);
            chart.invalidate();
        }
    }

    /**
     * 初始化隐患变化图
     *
     * @param dangerChart 隐患变化图对象
     */
    private void initDangerChart(LineChart dangerChart) {
        // 隐藏描述文本标签
        dangerChart.getDescription().setEnabled(false);

        // 设置动画效果
        dangerChart.animateX(1500);

        // 设置是否双击放大
        dangerChart.setDoubleTapToZoomEnabled(false);

        //设置x轴
        XAxis xAxis = dangerChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // 字体大小
        xAxis.setTextSize(11f);
        // 设置X轴的刻度数量
        xAxis.setLabelCount(10);
        // X轴字体颜色
        xAxis.setTextColor(getResources().getColor(R.color.color_font_white));
        // 在表格上绘制网格线
        xAxis.setDrawGridLines(false);
        // 绘制轴线
        xAxis.setDrawAxisLine(true);
        // Same month formatter as the bar chart, but these labels are not centred, so the point at
        // x = 0 is labelled '1月' directly.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return (int) value + 1 + "月";
            }
        });

        //设置左侧Y轴
        YAxis leftYAxis = dangerChart.getAxisLeft();
        // The y axis starts at 0 regardless of the smallest count.
        leftYAxis.setAxisMinimum(0f);
        leftYAxis.setDrawGridLines(true);
        // 字体大小
        leftYAxis.setTextSize(12f);
        // Y轴字体颜色
        leftYAxis.setTextColor(getResources().getColor(R.color.color_font_white));

        //设置右侧Y轴
        YAxis rightYAxis = dangerChart.getAxisRight();
        rightYAxis.setEnabled(false);

        Legend l = dangerChart.getLegend();

        // 设置图例显示的位置
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setTextSize(12f);
        l.setTextColor(ColorTemplate.getHoloBlue());

        // setLineMarkerView reads the chartDanger field, not the parameter, so the marker lands on
        // that field's chart whatever is passed in.
        setLineMarkerView();
    }

    /**
     * Mirrors setBarMarkerView for the line chart, reusing its x-axis month formatter for the
     * marker text.
     */
    public void setLineMarkerView() {
        // X轴标签值格式化处理
        IAxisValueFormatter formatter = chartDanger.getXAxis().getValueFormatter();
        LineChartMarkView mv = new LineChartMarkView(getActivity(), formatter);
        mv.setChartView(chartDanger);
        chartDanger.setMarker(mv);
        chartDanger.invalidate();
    }

    /**
     * 查询隐患变化图相关信息
     */
    private void getDangerChangeData() {
        // Sends the beginDate and endDate range computed in initView together with the region,
        // unit and fixed zero filters.
        showProgress(false);
        OkHttpUtils.get().addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDangerChangeChartData()+"?begin="+beginDate+"&end="+endDate+"&regionId="+regionId+"&unitId="+unitId+"&mineType=0&mineSize=0&hazardSource=0&hazardType=0")
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                if (getActivity() != null)
                    showDialog(getResources().getString(R.string.request_failure));
                refreshLayout.finishRefresh();
            }

            @Override
            public void onResponse(String response, int id) {
                if (getActivity() == null) return;
                refreshLayout.finishRefresh();
                JSONObject json = JSONObject.parseObject(response);
                if (json.getBoolean("IsSuccess")) {
                    // The rows under Result go to setDangerChartData, which plots NewNum per row.
                    JSONArray jsonArray = json.getJSONObject("Result").getJSONArray("rows");
                    setDangerChartData(chartDanger, jsonArray);
                }
            }
        });
    }

    /**
     * 填充图标数据
     *
     * @param chart     数据
     * @param dataArray 数据
     */
    private void setDangerChartData(LineChart chart, JSONArray dataArray) {
        // 显示数据，去掉最后一条
        JSONArray newData = new JSONArray();
        // Copies every row except the last. For 13 rows this gives 12 points at x 0 to 11,
        // labelled '1月' to '12月'; for an empty array the bound is -1 and nothing is copied.
        for (int i = 0; i < dataArray.size() - 1; i++) {
            newData.add(dataArray.getJSONObject(i));
        }

        ArrayList<Entry> values = new ArrayList<>();

        for (int i = 0; i < newData.size(); i++) {
            // getIntValue gives 0 for a row without NewNum, so that month plots at zero.
            int number = newData.getJSONObject(i).getIntValue("NewNum");
            values.add(new Entry(i, number));
        }

        // create a dataset and give it a type
        String title = DateUtil.getCurrentDate().substring(0, 4) + "年隐患逐月统计(次)";
        // The legend title takes the first four characters of DateUtil's current date as the year.
        LineDataSet set1 = new LineDataSet(values, title);
        set1.setLineWidth(1.5f);
        set1.setCircleRadius(2.5f);
        set1.setHighLightColor(Color.rgb(244, 117, 117));
        // The filled area under the line is painted with the fade_blue drawable set below instead
        // of a flat colour.
        set1.setDrawFilled(true);
        set1.setValueTextSize(10f);
        set1.setValueTextColor(getResources().getColor(R.color.color_font_white));
        Drawable drawable = getResources().getDrawable(R.drawable.fade_blue);
        set1.setFillDrawable(drawable);

        // Point labels go through formatNumber, so 2.5 shows as '3' and 2.4 as '2'.
        set1.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIindex, ViewPortHandler viewPortHandler) {
                return formatNumber(value);
            }
        });

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the datasets
        // create a data object with the datasets
        LineData data1 = new LineData(dataSets);

        // set data
        chart.setData(data1);

        // A fresh LineData replaces the chart's data on every load, whereas the bar chart updates
        // its existing data sets in place.
        chart.refreshDrawableState();
        chart.invalidate();
    }

    /**
     * Rounds to a whole number with HALF_UP, so halves move away from zero: 2.5 gives '3' and -2.5
     * gives '-3'. A new DecimalFormat is built on each call.
     */
    public String formatNumber(double number) {
        DecimalFormat format = new DecimalFormat("0");
        format.setRoundingMode(RoundingMode.HALF_UP); //设置为四舍五入模式
        String result = format.format(number);
        return result;
    }

    /**
     * 初始化隐患饼图
     *
     * @param pieChart 隐患饼图对象
     */
    private void initHiddenPieChart(PieChart pieChart) {
        WindowManager wm = (WindowManager) getActivity().getSystemService(getActivity().WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        // This text shows while the chart has no data; an empty or null result never reaches
        // setData, so it stays until real data arrives.
        pieChart.setNoDataText("暂无隐患数据");

        pieChart.setUsePercentValues(false);
        pieChart.getDescription().setEnabled(false);  // 隐藏描述文本标签

        pieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
        pieChart.setDragDecelerationFrictionCoef(0.95f);  // 图标减速摩擦系数

        pieChart.setExtraOffsets(10, 10, 10, 10);  // 设置图标区域的上下左右偏移量

        pieChart.setHoleColor(Color.TRANSPARENT);  // 设置环的颜色
        pieChart.setTransparentCircleColor(Color.TRANSPARENT); // 设置环围着起来部分的透明色
        pieChart.setTransparentCircleAlpha(110); // 设置环围起来部分的透明度
        pieChart.setDrawHoleEnabled(true); // 在PieChart中间设置一个孔
        pieChart.setHoleRadius(50f); // 设置孔的半径部分
        pieChart.setTransparentCircleRadius(50f); // 设置半透明圈的半径
        pieChart.setDrawCenterText(true); // 绘制中心文本
        pieChart.setRotationAngle(0); // 设置初始旋转角度变换
        pieChart.setRotationEnabled(true); // 是否可以旋转
        pieChart.setHighlightPerTapEnabled(true); // 设置是否会在选择给定值时增加额外的和扩展一段
        pieChart.setCenterTextSize(13); // 绘制中心文本文字大小

        Legend mLegend = pieChart.getLegend();  // 设置比例图标示，就是那个一组y的value的
        mLegend.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);  // 垂直方向位置
        mLegend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);  // 水平方向位置
        mLegend.setOrientation(Legend.LegendOrientation.VERTICAL);  // 设置比例位置风格
        mLegend.setTextColor(getActivity().getResources().getColor(R.color.color_font_06));
        mLegend.setTextSize(12f);
        mLegend.setDrawInside(false);  // 图例是否绘制在图表内部
        mLegend.setEnabled(true); // 是否显示比例图

        // 图标刷新
        pieChart.invalidate();
    }

    /**
     * 查询隐患类型图相关信息
     */
    private void getHiddenPercentData() {
        // The hazard breakdown is requested for today's date only, with no region or unit
        // parameter.
        showProgress(false);
        OkHttpUtils.get().addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getHiddenTypeChartData()+"?Date="+DateUtil.getCurrentDate())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (getActivity() != null)
                    showDialog(getResources().getString(R.string.request_failure));
                refreshLayout.finishRefresh();
            }

            @Override
            public void onResponse(String response, int id) {
                if (getActivity() == null) return;
                refreshLayout.finishRefresh();
                JSONObject json = JSONObject.parseObject(response);
                // getBooleanValue treats a missing IsSuccess as false, where the other requests
                // read it with getBoolean.
                if (json.getBooleanValue("IsSuccess")) {
                    JSONArray jsonArray = json.getJSONObject("Result").getJSONArray("rows");
                    setHiddenPieData(jsonArray, chartHidden);
                }
            }
        });
    }

    /**
     * 设置隐患类型图相关信息
     *
     * @param data 数据
     */
    private void setHiddenPieData(JSONArray data, PieChart chart) {
        // A row becomes a slice only with a positive count and a non-null HazardTypeName; the
        // centre total sums just those rows and uses the '个' suffix.
        if (data != null && !data.isEmpty()) {
            ArrayList<PieEntry> entries = new ArrayList<>();
            int count = 0;

            for (int i = 0; i < data.size(); i++) {
                int number = data.getJSONObject(i).getIntValue("count");
                String name = data.getJSONObject(i).getString("HazardTypeName");
                if (number > 0 && name != null) {
                    entries.add(new PieEntry(data.getJSONObject(i).getIntValue("count")
                            , data.getJSONObject(i).getString("HazardTypeName")));
                    count += data.getJSONObject(i).getIntValue("count");
                }
            }

            PieDataSet dataSet = new PieDataSet(entries, "");
            dataSet.setSliceSpace(0f);  // 每块的间距
            dataSet.setSelectionShift(5f);

            chart.setCenterText(generateCenterSpannableText(count + "个"));
            chart.setCenterTextTypeface(Typeface.DEFAULT_BOLD);

            // 饼图Color
            ArrayList<Integer> list = new ArrayList<>();
            // Ten colours are picked by slice index modulo the list size, so an eleventh hazard
            // type reuses the first colour.
            list.add(getResources().getColor(R.color.line_chart_01));
            list.add(getResources().getColor(R.color.line_chart_02));
            list.add(getResources().getColor(R.color.line_chart_03));
            list.add(getResources().getColor(R.color.line_chart_04));
            list.add(getResources().getColor(R.color.line_chart_05));
            list.add(getResources().getColor(R.color.line_chart_06));
            list.add(getResources().getColor(R.color.line_chart_07));
            list.add(getResources().getColor(R.color.line_chart_08));
            list.add(getResources().getColor(R.color.line_chart_09));
            list.add(getResources().getColor(R.color.line_chart_10));
            dataSet.setColors(list);

            dataSet.setValueLinePart1OffsetPercentage(80.f); // 折线中第一段起始位置相对于百分比饼图偏移量
            dataSet.setValueLinePart1Length(0.6f); // 折线中第一段长度占比例图半径
            dataSet.setValueLinePart2Length(0.6f);  // 折线中第二段长度占比例图半径
            dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
            dataSet.setValueLineWidth(1.5f); // 连接线的粗细
            dataSet.setValueLineColor(getResources().getColor(R.color.color_font_06));  // 连接线的颜色
            dataSet.setValueFormatter(new PieValueFormatter("个"));

            PieData data1 = new PieData(dataSet);
            data1.setValueTextSize(13f);
            data1.setValueTextColor(getResources().getColor(R.color.color_font_06));
            chart.setData(data1);

            // undo all highlights
            chart.highlightValues(null);
            chart.invalidate();
        }
    }


    /**
     * 初始化风险饼图
     *
     * @param pieChart 风险饼图对象
     */
    private void initRiskPieChart(PieChart pieChart) {
        WindowManager wm = (WindowManager) getActivity().getSystemService(getActivity().WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        pieChart.setUsePercentValues(false);
        pieChart.getDescription().setEnabled(false);  // 隐藏描述文本标签

        pieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
        pieChart.setDragDecelerationFrictionCoef(0.95f);  // 图标减速摩擦系数

        pieChart.setExtraOffsets(10, 10, 10, 10);  // 设置图标区域的上下左右偏移量

        pieChart.setHoleColor(Color.TRANSPARENT);  // 设置环的颜色
        pieChart.setTransparentCircleColor(Color.TRANSPARENT); // 设置环围着起来部分的透明色
        pieChart.setTransparentCircleAlpha(110); // 设置环围起来部分的透明度
        pieChart.setDrawHoleEnabled(true); // 在PieChart中间设置一个孔
        pieChart.setHoleRadius(50f); // 设置孔的半径部分
        pieChart.setTransparentCircleRadius(50f); // 设置半透明圈的半径
        pieChart.setDrawCenterText(true); // 绘制中心文本
        pieChart.setRotationAngle(0); // 设置初始旋转角度变换
        pieChart.setRotationEnabled(true); // 是否可以旋转
        pieChart.setHighlightPerTapEnabled(true); // 设置是否会在选择给定值时增加额外的和扩展一段
        pieChart.setCenterTextSize(13); // 绘制中心文本文字大小

        Legend mLegend = pieChart.getLegend();  // 设置比例图标示，就是那个一组y的value的
        mLegend.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);  // 垂直方向位置
        mLegend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);  // 水平方向位置
        mLegend.setOrientation(Legend.LegendOrientation.VERTICAL);  // 设置比例位置风格
        mLegend.setTextColor(getActivity().getResources().getColor(R.color.color_font_06));
        mLegend.setTextSize(12f);
        mLegend.setDrawInside(false);  // 图例是否绘制在图表内部
        mLegend.setEnabled(true); // 是否显示比例图

        // 图标刷新
        pieChart.invalidate();
    }

    /**
     * 查询风险类型图
     */
    private void getRiskPercentData() {
        // Risk types are requested for today's date only, like the hazard breakdown.
        showProgress(false);
        OkHttpUtils.get().addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getRiskTypeChartData()+"?Date="+DateUtil.getCurrentDate())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (getActivity() != null)
                    showDialog(getResources().getString(R.string.request_failure));
                refreshLayout.finishRefresh();
            }

            @Override
            public void onResponse(String response, int id) {
                if (getActivity() == null) return;
                refreshLayout.finishRefresh();
                JSONObject json = JSONObject.parseObject(response);
                if (json.getBoolean("IsSuccess")) {
                    JSONArray jsonArray = json.getJSONObject("Result").getJSONArray("rows");
                    setRiskPieData(jsonArray, chartRisk);

                }
            }
        });
    }

    /**
     * 设置风险类型图相关信息
     *
     * @param data 数据
     */
    private void setRiskPieData(JSONArray data, PieChart chart) {
        // Every row becomes a slice with no filtering, so a zero count or a null TypeName still
        // yields an entry, and count sums all rows.
        if (data != null && !data.isEmpty()) {
            ArrayList<PieEntry> entries = new ArrayList<>();

            int count = 0;
            for (int i = 0; i < data.size(); i++) {
                entries.add(new PieEntry(data.getJSONObject(i).getIntValue("count")
                        , data.getJSONObject(i).getString("TypeName")));
                count += data.getJSONObject(i).getIntValue("count");
            }

            PieDataSet dataSet = new PieDataSet(entries, "");
            dataSet.setSliceSpace(0f);  // 每块的间距
            dataSet.setSelectionShift(5f);
            chart.setCenterText(generateCenterSpannableText(count + "个"));
            chart.setCenterTextTypeface(Typeface.DEFAULT_BOLD);

            // 饼图Color
            ArrayList<Integer> list = new ArrayList<>();
            list.add(getResources().getColor(R.color.line_chart_01));
            list.add(getResources().getColor(R.color.line_chart_02));
            list.add(getResources().getColor(R.color.line_chart_03));
            list.add(getResources().getColor(R.color.line_chart_04));
            list.add(getResources().getColor(R.color.line_chart_05));
            list.add(getResources().getColor(R.color.line_chart_06));
            list.add(getResources().getColor(R.color.line_chart_07));
            list.add(getResources().getColor(R.color.line_chart_08));
            list.add(getResources().getColor(R.color.line_chart_09));
            list.add(getResources().getColor(R.color.line_chart_10));
            dataSet.setColors(list);

            dataSet.setValueLinePart1OffsetPercentage(80.f); // 折线中第一段起始位置相对于百分比饼图偏移量
            // Leader line segments here are 0.5 of the radius, shorter than the 0.6 used by the
            // alarm and hazard charts.
            dataSet.setValueLinePart1Length(0.5f); // 折线中第一段长度占比例图半径
            dataSet.setValueLinePart2Length(0.5f);  // 折线中第二段长度占比例图半径
            dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
            dataSet.setValueLineWidth(1.5f); // 连接线的粗细
            dataSet.setValueLineColor(getResources().getColor(R.color.color_font_06));  // 连接线的颜色
            dataSet.setValueFormatter(new PieValueFormatter("个"));

            PieData data1 = new PieData(dataSet);
            data1.setValueTextSize(13f);
            data1.setValueTextColor(getResources().getColor(R.color.color_font_06));
            chart.setData(data1);

            // undo all highlights
            chart.highlightValues(null);
            chart.invalidate();
        }
    }


    /**
     * 初始化三违图
     *
     * @param pieChart 三违对象
     */
    private void initThreePieChart(PieChart pieChart) {
        WindowManager wm = (WindowManager) getActivity().getSystemService(getActivity().WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        // Shown until setThreePieData receives a non-empty result.
        pieChart.setNoDataText("暂无三违数据");
        pieChart.setUsePercentValues(false);
        pieChart.getDescription().setEnabled(false);  // 隐藏描述文本标签

        pieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
        pieChart.setDragDecelerationFrictionCoef(0.95f);  // 图标减速摩擦系数

        pieChart.setExtraOffsets(10, 10, 10, 10);  // 设置图标区域的上下左右偏移量

        pieChart.setHoleColor(Color.TRANSPARENT);  // 设置环的颜色
        pieChart.setTransparentCircleColor(Color.TRANSPARENT); // 设置环围着起来部分的透明色
        pieChart.setTransparentCircleAlpha(110); // 设置环围起来部分的透明度
        pieChart.setDrawHoleEnabled(true); // 在PieChart中间设置一个孔
        pieChart.setHoleRadius(50f); // 设置孔的半径部分
        pieChart.setTransparentCircleRadius(50f); // 设置半透明圈的半径
        pieChart.setDrawCenterText(true); // 绘制中心文本
        pieChart.setRotationAngle(0); // 设置初始旋转角度变换
        pieChart.setRotationEnabled(true); // 是否可以旋转
        pieChart.setHighlightPerTapEnabled(true); // 设置是否会在选择给定值时增加额外的和扩展一段
        pieChart.setCenterTextSize(13); // 绘制中心文本文字大小

        Legend mLegend = pieChart.getLegend();  // 设置比例图标示，就是那个一组y的value的
        mLegend.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);  // 垂直方向位置
        mLegend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);  // 水平方向位置
        mLegend.setOrientation(Legend.LegendOrientation.VERTICAL);  // 设置比例位置风格
        mLegend.setTextColor(getActivity().getResources().getColor(R.color.color_font_06));
        mLegend.setTextSize(12f);
        mLegend.setDrawInside(false);  // 图例是否绘制在图表内部
        mLegend.setEnabled(true); // 是否显示比例图

        // 图标刷新
        pieChart.invalidate();
    }

    /**
     * 获取三违数据
     */
    private void getThreePercentData() {
        showProgress(false);
        // The window runs from DateUtil.getLastMonthDate() to today, without the day-27 switch
        // used by getAlarmTotal and getMonthAlarmData.
        OkHttpUtils.get().addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getThreeChartData()+"?regionId="+regionId+"&beginDate="+DateUtil.getLastMonthDate()+"&endDate="+DateUtil.getCurrentDate())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (getActivity() != null)
                    showDialog(getResources().getString(R.string.request_failure));
                refreshLayout.finishRefresh();
            }

            @Override
            public void onResponse(String response, int id) {
                if (getActivity() == null) return;
                refreshLayout.finishRefresh();
                JSONObject json = JSONObject.parseObject(response);
                if (json.getBoolean("IsSuccess")) {
                    JSONArray jsonArray = json.getJSONObject("Result").getJSONArray("rows");
                    setThreePieData(jsonArray, chartThree);
                }
            }
        });
    }

    /**
     * Builds the violation donut in the same shape as setHiddenPieData, reading ViolationTypeName
     * and tcount, using the '次' suffix in the centre and cycling five colours over the slices.
     */
    private void setThreePieData(JSONArray data, PieChart chart) {
        if (data != null && !data.isEmpty()) {
            ArrayList<PieEntry> entries = new ArrayList<>();
            int count = 0;

            for (int i = 0; i < data.size(); i++) {
                String name = data.getJSONObject(i).getString("ViolationTypeName");
                int number = data.getJSONObject(i).getIntValue("tcount");

                // Rows need a non-null name and a positive count; for rows (A, 4), (null, 2) and
                // (B, 0), only A is drawn and the centre reads '4次'.
                if (name != null && number > 0) {
                    entries.add(new PieEntry(data.getJSONObject(i).getIntValue("tcount")
                            , data.getJSONObject(i).getString("ViolationTypeName")));
                    count += data.getJSONObject(i).getIntValue("tcount");
                }
            }

            PieDataSet dataSet = new PieDataSet(entries, "");
            dataSet.setSliceSpace(0f);  // 每块的间距
            dataSet.setSelectionShift(5f);

            chart.setCenterText(generateCenterSpannableText(count + "次"));
            chart.setCenterTextTypeface(Typeface.DEFAULT_BOLD);

            // 饼图Color
            ArrayList<Integer> list = new ArrayList<>();
            list.add(getResources().getColor(R.color.line_chart_01));
            list.add(getResources().getColor(R.color.line_chart_02));
            list.add(getResources().getColor(R.color.line_chart_03));
            list.add(getResources().getColor(R.color.line_chart_04));
            list.add(getResources().getColor(R.color.line_chart_05));
            dataSet.setColors(list);

            dataSet.setValueLinePart1OffsetPercentage(80.f); // 折线中第一段起始位置相对于百分比饼图偏移量
            dataSet.setValueLinePart1Length(0.5f); // 折线中第一段长度占比例图半径
            dataSet.setValueLinePart2Length(0.5f);  // 折线中第二段长度占比例图半径
            dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
            dataSet.setValueLineWidth(1.5f); // 连接线的粗细
            dataSet.setValueLineColor(getResources().getColor(R.color.color_font_06));  // 连接线的颜色
            dataSet.setValueFormatter(new PieValueFormatter("次"));

            PieData data1 = new PieData(dataSet);
            data1.setValueTextSize(13f);
            data1.setValueTextColor(getResources().getColor(R.color.color_font_06));
            chart.setData(data1);

            // undo all highlights
            chart.highlightValues(null);
            chart.invalidate();
        }
    }

    /**
     * 查询设备报警记录数据
     */
    private void getMonthAlarmData() {
        // Both callbacks of this request hide the dialog shown here.
        showProgress(true);
        // From day 27 on the month counts from this month's 26th, as the fault tile's does.
        String startDate = DateUtil.getCurrentDay() > 26 ? DateUtil.getCurrentMonthDate() : getLastMonthDate();
        // Start is this class's getLastMonthDate (the 26th of last month) or, from day 27,
        // DateUtil.getCurrentMonthDate(); the end is today at 00:00. The status list matches the
        // alarm tile's click filter. Only page 1 with up to 100 rows is asked for, but the tile
        // shows Result.total, not the number of rows returned.
        String url = PreferenceManager.getInstance().getMonthExceptionData() +
                "?RegionId="+regionId+"&UnitId=-1&TypeId=-1&StatusList=20,21,22" +
                "&BeginDate="+startDate+" 00:00" +
                "&EndDate="+getCurrentTime()+" 00:00" +
                "&ExMinLong=&ExMaxLong=&AlarmReasonId=0&OnlyEviGas=0" +
                "&MinValue=&MaxValue=&ConDebug=0&DownAlarm=1&NoBusTypeSwitch=1&ConText=&page=1&rows=100";

        OkHttpUtils.get().addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(url)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.hide();
                refreshLayout.finishRefresh();
                if (getActivity() != null)
                    showDialog(getResources().getString(R.string.request_failure));
            }

            @Override
            public void onResponse(String response, int id) {
                if (getActivity() == null) return;
                dialog.hide();
                refreshLayout.finishRefresh();
                JSONObject json = JSONObject.parseObject(response);
                if (json.getBoolean("IsSuccess")) {
                    JSONObject object = json.getJSONObject("Result");
                    // Writes into tile 0, the alarm tile; getIntValue yields 0 when total is
                    // absent.
                    JSONObject json2 = alarmList.getJSONObject(0);
                    json2.put("number", object.getIntValue("total"));
                    alarmAdapter.setData(alarmList);
                } else {
                    // On failure the server message is passed through EscapeUtils.unescape before
                    // being shown.
                    showDialog(EscapeUtils.unescape(json.getString("Message")));
                }
            }
        });
    }

    // 获取当前日期
    private String getCurrentTime() {
        // Formats today as yyyy-MM-dd in the default time zone; getMonthAlarmData appends ' 00:00'
        // to it for its end bound.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar curDate = Calendar.getInstance();
        return formatter.format(curDate.getTime());
    }

    // 获取上个月26号时间
    private String getLastMonthDate(){
        //获取当前系统时间
        long date = System.currentTimeMillis();
        final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // calendar supplies the current year and month; curDate also starts at now, and its time
        // of day is dropped by the date-only pattern.
        calendar.setTime(new Date(date));
        Calendar curDate = Calendar.getInstance();
        curDate.set(Calendar.YEAR,calendar.get(Calendar.YEAR));
        // Calendar.set only records fields and recomputes at getTime, after the day is already 26,
        // so a current day of 31 cannot spill into another month. In January the month becomes -1,
        // which the lenient calendar rolls to December of the previous year.
        curDate.set(Calendar.MONTH, calendar.get(Calendar.MONTH)-1);  // 默认取上一个月
        curDate.set(Calendar.DATE, 26);

        return sdf1.format(curDate.getTime());
    }


    /**
     * Returns early when a receiver already exists, so repeated calls register at most one
     * receiver.
     */
    private void initBroadCastReceiver() {
        // 注册广播接收者
        if (broadcastReceiver != null)
            return;
        broadcastReceiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(CMSConstant.BROADCAST_NOTIFICATION);
        // Registered on the activity rather than the fragment, so getActivity() must be non-null
        // here, which holds during onCreateView.
        getActivity().registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Unregisters the receiver and drops pending reload messages so no reload runs after the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null)
            getActivity().unregisterReceiver(broadcastReceiver);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Inner class, so it reaches the fragment's handler directly; it turns each matching
     * notification broadcast into a handler message.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(CMSConstant.BROADCAST_NOTIFICATION)) {
                Message msg = Message.obtain();
                // The isUpdate extra becomes msg.what, 0 when absent, and the handler reloads only
                // for 1.
                msg.what = intent.getIntExtra("isUpdate", 0);
                if (handler != null)
                    handler.sendMessage(msg);
            }
        }
    }

}
