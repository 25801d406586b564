/*
 * Shows a unit's staff-positioning summary: a four-cell count grid, a grid of feature shortcuts,
 * and a bar chart of per-hour in-well durations. onCreateView runs initView, which reads the unit
 * id and region, builds both grids and starts two JSON POST requests, then runs initChart to
 * configure the chart and its listeners. The getLocationData response flows into setWarnData,
 * which fills the counts and sets unitName. The getDownTimeData response flows into setData, which
 * creates or updates the chart dataset. Selecting a bar stores a minute window in stopMin/stopMax,
 * and a double tap passes that window to a detail screen; pull-to-refresh repeats both requests.
 */
package com.zenrilin.qhny.fragment.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.adapter.CommonAdapter;
import com.zenrilin.qhny.adapter.ViewHolder;
import com.zenrilin.qhny.application.CMSApplication;
import com.zenrilin.qhny.base.BaseFragment;
import com.zenrilin.qhny.fragment.location.IntValueFormatter;
import com.zenrilin.qhny.ui.staff.DownHoleListActivity;
import com.zenrilin.qhny.ui.staff.DownHoleSearchActivity;
import com.zenrilin.qhny.ui.staff.DownWellListActivity;
import com.zenrilin.qhny.ui.staff.DutyDetailListActivity;
import com.zenrilin.qhny.ui.staff.DutyOfDayActivity;
import com.zenrilin.qhny.ui.staff.LocationActivity;
import com.zenrilin.qhny.ui.staff.LocationChartDetailActivity;
import com.zenrilin.qhny.ui.staff.TrailHistoryActivity;
import com.zenrilin.qhny.ui.staff.WebGISActivity;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.zenrilin.qhny.view.CustomGridView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * 人员定位统计
 */
public class LocationFragment extends BaseFragment {

    /**
     * Configured in initChart and filled by setData; initChart runs after initView has already
     * started the requests.
     */
    private BarChart mChart;
    private RefreshLayout refreshLayout;
    /**
     * Four entries in a fixed order: working staff, shift leaders, daily attendance, abnormal
     * staff. setWarnData writes counts by index 0 to 3, and the grid click switch relies on the
     * same order.
     */
    private JSONArray staffList;//人员统计列表
    /**
     * Kept as a field so setWarnData can push the updated staffList back into the grid.
     */
    private CommonAdapter staffAdapter;//人员统计

    /**
     * Shortcut entries. The click handler reads entries back by position and switches on that
     * position, so the insertion order in initView is the mapping.
     */
    private JSONArray dataList;//数据列表
    private String unitId;
    /**
     * Stays null until setWarnData runs, so a tap before the first successful response puts null
     * into intents and makes titles start with "null".
     */
    private String unitName;
    /**
     * Read once from preferences in initView and reused on every refresh.
     */
    private int regionId;

    /**
     * Index of the selected bar. Because setData uses the array index as x, this is also the hour
     * slot.
     */
    private int curPosition = 0;//图表点击的X坐标
    /**
     * Both bounds stay empty strings until a bar is selected, so a double tap before any selection
     * sends empty bounds.
     */
    private String stopMin = "";//图表点击X坐标的起始分钟
    private String stopMax = "";//图表点击X坐标的结束分钟

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loaction, container, false);
        // initView must run first because it creates the lists and adapters that the network
        // callbacks later write into.
        initView(view);
        initChart(view);
        return view;
    }

    /**
     * 初始化控件
     */
    private void initView(View view) {
        dataList = new JSONArray();
        Bundle bundle = getArguments();
        // The fragment must be created with an arguments Bundle that carries "unitId". Both
        // requests and every launched screen use this value.
        unitId = bundle.getString("unitId");
        regionId = PreferenceManager.getInstance().getRegionId();

        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        // This screen only refreshes; it has no paging.
        refreshLayout.setEnableAutoLoadMore(false);//关闭上拉加载更多
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout layout) {
                // Both requests reload after a 1000 ms delay, and each callback calls
                // finishRefresh on its own. The spinner stops when the first request completes.
                layout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getLocationData(unitId);
                        // Refresh reuses the regionId read at creation rather than reading
                        // preferences again.
                        getDownTimeData(unitId, regionId);
                    }
                }, 1000);
            }
        });

        //人员统计
        staffList = new JSONArray();
        // "*" is a placeholder shown until setWarnData replaces each number with the server's
        // count.
        JSONObject jsStaff = new JSONObject();
        jsStaff.put("name", "作业人员");
        jsStaff.put("number", "*");
        staffList.add(jsStaff);
        jsStaff = new JSONObject();
        jsStaff.put("name", "带班跟班");
        jsStaff.put("number", "*");
        staffList.add(jsStaff);
        jsStaff = new JSONObject();
        jsStaff.put("name", "当日出勤");
        jsStaff.put("number", "*");
        staffList.add(jsStaff);
        jsStaff = new JSONObject();
        jsStaff.put("name", "异常人员");
        jsStaff.put("number", "*");
        staffList.add(jsStaff);

        CustomGridView gridStaff = view.findViewById(R.id.grid_staff);
        // Each cell shows the entry's name as its title and its current number. Numbers may be
        // strings or an int, and both are read through getString.
        staffAdapter = new CommonAdapter<JSONObject>(getActivity(), staffList, R.layout.adapter_home_grid_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject item) {
                holder.setText(R.id.tv_title, item.getString("name"));
                holder.setText(R.id.tv_number, item.getString("number"));
            }
        };
        gridStaff.setAdapter(staffAdapter);
        gridStaff.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent;
                // Positions follow the staffList order. Cases 1 and 3 open the same list screen
                // and differ only by filter: statusId "-1" with followType "1" for shift leaders,
                // and statusId "15" with followType "-1" for abnormal staff.
                switch (position) {
                    case 0://作业人员
                        intent = new Intent(getActivity(), LocationActivity.class);
                        intent.putExtra("unitId", unitId);
                        intent.putExtra("name", unitName);
                        startActivity(intent);
                        break;
                    case 1://带班跟班
                        intent = new Intent(getActivity(), DownWellListActivity.class);
                        intent.putExtra("unitId", unitId);
                        intent.putExtra("statusId", "-1");
                        intent.putExtra("followType", "1");
                        intent.putExtra("title", unitName + "带班跟班");
                        startActivity(intent);
                        break;
                    case 2://当日出勤
                        intent = new Intent(getActivity(), DutyOfDayActivity.class);
                        intent.putExtra("unitId", unitId);
                        intent.putExtra("title", unitName + "当日出勤");
                        startActivity(intent);
                        break;
                    case 3://异常人员
                        intent = new Intent(getActivity(), DownWellListActivity.class);
                        intent.putExtra("unitId", unitId);
                        intent.putExtra("statusId", "15");
                        intent.putExtra("followType", "-1");
                        intent.putExtra("title", unitName + "异常人员");
                        startActivity(intent);
                        break;
                }
            }
        });

        //定位功能列表
        JSONObject jsLocation = new JSONObject();
        // "image" holds a drawable resource id. The adapter reads it back with getIntValue to set
        // the icon.
        jsLocation.put("name", "人员分布");
        jsLocation.put("image", R.mipmap.jxry);
        dataList.add(jsLocation);
        jsLocation = new JSONObject();
        jsLocation.put("name", "人员明细");
        jsLocation.put("image", R.mipmap.dbgb);
        dataList.add(jsLocation);
        jsLocation = new JSONObject();
        jsLocation.put("name", "出勤统计");
        jsLocation.put("image", R.mipmap.cqtj);
        dataList.add(jsLocation);
        jsLocation = new JSONObject();
        jsLocation.put("name", "出勤明细");
        jsLocation.put("image", R.mipmap.drcq);
        dataList.add(jsLocation);
        jsLocation = new JSONObject();
        jsLocation.put("name", "历史轨迹");
        jsLocation.put("image", R.mipmap.rygj);
        dataList.add(jsLocation);
        jsLocation = new JSONObject();
        jsLocation.put("name", "人员查询");
        jsLocation.put("image", R.mipmap.staff_search);
        dataList.add(jsLocation);
        jsLocation = new JSONObject();
        jsLocation.put("name", "GIS融合");
        jsLocation.put("image", R.mipmap.icon_gis);
        CustomGridView gridTable = view.findViewById(R.id.grid_table);
        // The shortcut grid binds each entry's name to tv_item and its resource id to iv_icon.
        gridTable.setAdapter(new CommonAdapter<JSONObject>(getActivity(), dataList, R.layout.adapter_more_grid_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject item) {
                holder.setText(R.id.tv_item, item.getString("name"));
                holder.setImageResource(R.id.iv_icon, item.getIntValue("image"));
            }
        });
        gridTable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent;
                // The tapped entry's name is read up front and used as a screen title in the
                // switch below.
                String itemName = dataList.getJSONObject(position).getString("name");
                // Each case corresponds to the entry added at that index in dataList above.
                switch (position) {
                    case 0:
                        intent = new Intent(getActivity(), LocationActivity.class);
                        intent.putExtra("unitId", unitId);
                        intent.putExtra("name", unitName);
                        startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent(getActivity(), DownHoleListActivity.class);
                        intent.putExtra("unitId", unitId);
                        intent.putExtra("name", unitName);
                        startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(getActivity(), DutyOfDayActivity.class);
                        intent.putExtra("unitId", unitId);
                        intent.putExtra("title", unitName + "出勤统计");
                        startActivity(intent);
                        break;
                    case 3:
                        // Attendance detail takes the unit name as "name", while the statistics
                        // screen above takes a composed "title".
                        intent = new Intent(getActivity(), DutyDetailListActivity.class);
                        intent.putExtra("unitId", unitId);
                        intent.putExtra("name", unitName);
                        startActivity(intent);
                        break;
                    case 4:
                        intent = new Intent(getActivity(), TrailHistoryActivity.class);
                        intent.putExtra("unitId", unitId);
                        startActivity(intent);
                        break;
                    case 5:
                        intent = new Intent(getActivity(), DownHoleSearchActivity.class);
                        intent.putExtra("unitId", unitId);
                        intent.putExtra("name", unitName);
                        startActivity(intent);
                        break;
                    case 6:
                        intent = new Intent(getActivity(), WebGISActivity.class);
                        intent.putExtra("mUrl", PreferenceManager.getInstance().getStaffGIS());
                        intent.putExtra("mTitle", itemName);
                        startActivity(intent);
                        break;
                }
            }
        });

        // First load. It uses the same two requests as pull-to-refresh, without the delay.
        getLocationData(unitId);
        getDownTimeData(unitId, regionId);
    }

    private void initChart(View view) {
        mChart = view.findViewById(R.id.chart_bar);
        // Value labels are drawn above bars, and the left axis starts at 0 (see below), so labels
        // sit over positive bars.
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);

        mChart.getDescription().setEnabled(false);

        // 图表中显示的条目超过60个时不再绘制数值
        mChart.setMaxVisibleValueCount(60);

        mChart.setPinchZoom(false);

        mChart.setDrawGridBackground(false);//不绘制背景网格
        // Double-tap zoom is turned off so the double-tap gesture is left for opening the detail
        // screen below.
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setNoDataText("暂无数据");

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // A granularity of 1 keeps x-axis labels on whole bar indices, since bars sit at x = 0, 1,
        // 2, …
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);
        xAxis.setTextColor(getResources().getColor(R.color.color_font_08));

        YAxis leftAxis = mChart.getAxisLeft();
        // Asks for about 8 labels without forcing the exact count, so the chart may pick rounder
        // steps.
        leftAxis.setLabelCount(8, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // Leaves 15% headroom above the tallest bar so its value label fits.
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMinimum(0f); // 这样图表总是从0开始
        leftAxis.setTextColor(getResources().getColor(R.color.color_font_08));
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        Legend l = mChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
        l.setTextColor(getResources().getColor(R.color.color_font_08));

        // Of the gesture callbacks, only the double tap does anything; the others are empty.
        mChart.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

            }

            @Override
            public void onChartLongPressed(MotionEvent me) {

            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {
                // Opens the chart detail with the window from the most recent bar selection.
                // Selection and double tap are separate events, so the window may come from an
                // earlier tap.
                Intent intent = new Intent(getActivity(), LocationChartDetailActivity.class);
                intent.putExtra("unitId", unitId);
                intent.putExtra("name", unitName);
                intent.putExtra("stopMin", stopMin);
                intent.putExtra("stopMax", stopMax);
                startActivity(intent);
            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {

            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {

            }
        });
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // A null entry means no bar was hit, so the previous window is kept.
                if (e == null) return;
                // Each bar spans 60 minutes. For example, selecting x = 3 gives stopMin "180" and
                // stopMax "240".
                curPosition = (int) h.getX();
                stopMin = (curPosition * 60) + "";
                stopMax = ((curPosition + 1) * 60) + "";
                // Index 24 leaves the upper bound open: stopMin becomes "1440" and stopMax is
                // empty.
                if (curPosition == 24) {
                    stopMax = "";
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * 设置图表数据
     *
     * @param data 返回数据值
     */
    private void setData(JSONArray data) {
        // Each array element becomes one bar, at x = its index and with height equal to its
        // integer value. An empty array gives a dataset with no entries.
        ArrayList<BarEntry> values = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            float val = (float) data.getInteger(i);
            values.add(new BarEntry(i, val));
        }
        // On refresh, the existing first dataset is updated in place, and both the data and the
        // chart are notified so the new values are used.
        if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
            BarDataSet set = (BarDataSet) mChart.getData().getDataSetByIndex(0);
            set.setValues(values);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
        } else {
            // The first build needs getResources for colors, which requires the fragment to be
            // attached to an activity, so a response that arrives after detaching is dropped.
            if (getActivity() == null) return;
            BarDataSet set = new BarDataSet(values, "人员入井时长");
            set.setDrawIcons(false);
            set.setColor(getResources().getColor(R.color.color_font_08));
            //设置显示图形上面的数值
            set.setValueFormatter(new IntValueFormatter());
            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set);

            BarData mBarData = new BarData(dataSets);
            mBarData.setValueTextSize(10f);
            mBarData.setValueTextColor(getResources().getColor(R.color.color_font_08));
            // Bars are 1 unit apart, so a width of 0.9 leaves a gap of 0.1 between neighbours.
            mBarData.setBarWidth(.9f);

            mChart.setData(mBarData);
        }
    }

    /**
     * 获取定位统计数据
     *
     * @param unitId 单位id
     */
    private void getLocationData(String unitId) {
        // Both requests call showProgress and hide the same dialog, so the first to finish closes
        // it.
        showProgress(false);
        JSONObject json = new JSONObject();
        // The body is only {"unitId": ...}, posted as JSON to the URL stored in preferences.
        json.put("unitId", unitId);
        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getMineData())
                .content(json.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        // The toast is shown only while attached, because a detached fragment has
                        // no context to show it.
                        if (getActivity() != null)
                            toast("服务器繁忙，请稍后再试！");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        JSONObject json = JSONObject.parseObject(response);
                        // When IsSuccess is true, Data goes to setWarnData. Otherwise the server's
                        // Message is unescaped and shown in a dialog.
                        if (json.getBoolean("IsSuccess")) {
                            JSONObject jsResult = json.getJSONObject("Data");
                            setWarnData(jsResult);
                        } else {
                            showDialog(EscapeUtils.unescape(json.get("Message").toString()));
                        }
                    }
                });
    }

    /**
     * @param data 返回数据结果
     */
    private void setWarnData(JSONObject data) {
        //当前单位名
        unitName = data.getJSONArray("unitBasicInfo").getJSONObject(0).getString("Name");
        //人员统计
        staffList.getJSONObject(0).put("number", data.getString("staffInWellNum"));
        // The shift-leader count is the number of comma-separated names in minerStr plus three
        // follow counts. For example, minerStr "a,b,c" with followNum 2, ajFollowNum 1 and
        // otherFollowNum 0 gives 3 + 2 + 1 + 0 = 6.
        int locationNum = 0;
        // A null or empty minerStr counts as zero. Without this check, "".split(",") would yield
        // one element and count a phantom person.
        if (data.getString("minerStr") != null && !data.getString("minerStr").equals("")) {
            locationNum = data.getString("minerStr").split(",").length;
        }
        // getIntValue turns a missing count into 0, so absent fields do not break the sum.
        locationNum += data.getIntValue("followNum") + data.getIntValue("ajFollowNum") + data.getIntValue("otherFollowNum");
        staffList.getJSONObject(1).put("number", locationNum);
        staffList.getJSONObject(2).put("number", data.getString("dayWellNum"));
        staffList.getJSONObject(3).put("number", data.getString("staffInWellAlarmNum"));
        // Hands the updated list back to the adapter so the grid redraws with the new numbers.
        staffAdapter.setData(staffList);
    }

    /**
     * 获取人员入井时长数据
     *
     * @param unitId   单位id
     * @param regionId 区域id
     */
    private void getDownTimeData(String unitId, int regionId) {
        showProgress(false);
        JSONObject json = new JSONObject();
        json.put("unitId", unitId);
        json.put("regionId", regionId);
        // uid "-1" is sent together with unitId and regionId in the body.
        json.put("uid", "-1");
        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDownTimeData())
                .content(json.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        if (getActivity() != null)
                            toast("服务器繁忙，请稍后再试！");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        JSONObject json = JSONObject.parseObject(response);
                        if (json.getBoolean("IsSuccess")) {
                            JSONObject jsData = json.getJSONObject("Data");
                            // Only the "Y" array of Data is read; its values become bar heights in
                            // index order.
                            JSONArray jsY = jsData.getJSONArray("Y");
                            setData(jsY);
                        } else {
                            showDialog(EscapeUtils.unescape(json.get("Message").toString()));
                        }
                    }
                });
    }

    /**
     * 按返回键关闭页面
     *
     * @param keyCode 按键码
     * @param event   按键事件
     */
    public void onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the key-down event of Back, so the matching key-up does not run it again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Sets the application-wide flag before finishing the host activity. The activity
            // closes with the left_in/right_out transition.
            CMSApplication.getInstance().setIsMineBack(true);
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }
}
