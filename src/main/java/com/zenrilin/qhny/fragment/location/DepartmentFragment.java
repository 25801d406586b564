/*
 * Shows, for one unit, a horizontal bar chart of a per-department count and opens a person list
 * for the tapped department. initView reads unitId from the fragment arguments, configures the
 * chart and immediately posts that id to the department endpoint. The response's Data array
 * becomes both the label source for the x-axis formatter and the bar values. Bars sit at x = index
 * * 10, so a tap's x divided by 10 recovers the row in dataList. A flag closed on the first tap
 * and reopened in onResume lets only one PersonListActivity start per visit.
 */
package com.zenrilin.qhny.fragment.location;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseFragment;
import com.zenrilin.qhny.ui.staff.PersonListActivity;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.zenrilin.qhny.view.MyMarkerView;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

public class DepartmentFragment extends BaseFragment {

    private HorizontalBarChart barChatInspect;
    private XFormattedValue xFormattedValue;
    /**
     * Rows from the last successful response, in bar order; starts as an empty array until
     * onResponse replaces it.
     */
    private JSONArray dataList;
    private int curPosition = 0;
    private String unitId;
    private TextView tv_no_data;
    /**
     * Gate for starting PersonListActivity: cleared on the first tap and set again in onResume, so
     * further taps before this fragment resumes start nothing.
     */
    private boolean isRedirect = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_department, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the tap gate once the user comes back from the person list or any other screen,
        // so the chart can navigate again.
        isRedirect = true;
    }

    private void initView(View view) {
        dataList = new JSONArray();
        xFormattedValue = new XFormattedValue(getActivity());
        // Needs the arguments bundle to be set; unitId is sent as the request body and passed on
        // as an extra to the person list.
        unitId = getArguments().getString("unitId");
        tv_no_data = view.findViewById(R.id.tv_no_data);
        barChatInspect = view.findViewById(R.id.chart_bar_department);
        barChatInspect.setDrawBarShadow(false);
        barChatInspect.getDescription().setEnabled(false);
        barChatInspect.setMaxVisibleValueCount(60);
        barChatInspect.setPinchZoom(false);
        barChatInspect.setDrawGridBackground(false);
        barChatInspect.setDrawValueAboveBar(true);
        barChatInspect.setDoubleTapToZoomEnabled(false); // 双击缩放
        Legend legend = barChatInspect.getLegend();
        legend.setEnabled(false);
        barChatInspect.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight h) {
                if (null == entry) {
                    return;
                }
                // Reverses the x = i * 10 placement from setDataHorizontal: a tap on the third bar
                // has x 20, and 20 / 10 gives row 2.
                curPosition = (int) h.getX() / 10;
                if (isRedirect) {
                    isRedirect = false;
                    Intent intent = new Intent(getActivity(), PersonListActivity.class);
                    intent.putExtra("unitId", unitId);
                    // The department name goes out twice, as the filter and as the screen title,
                    // while the device and duty filters are sent empty.
                    intent.putExtra("Department", dataList.getJSONObject(curPosition).getString("DepartName"));
                    intent.putExtra("deviceId", "");
                    intent.putExtra("DutyName", "");
                    intent.putExtra("title", dataList.getJSONObject(curPosition).getString("DepartName"));
                    startActivity(intent);
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.layout_custom_marker_view);
        mv.setChartView(barChatInspect); // For bounds control
        XAxis xAxis = barChatInspect.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(12f);
        xAxis.setValueFormatter(xFormattedValue);

        YAxis leftAxis = barChatInspect.getAxisLeft();
        // Bars grow from zero, so the value axis never starts above the smallest count.
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setTextColor(Color.WHITE);

        YAxis rightAxis = barChatInspect.getAxisRight();
        rightAxis.setDrawAxisLine(true);
        rightAxis.setDrawGridLines(true);
        rightAxis.setAxisMinimum(0f);

        barChatInspect.setFitBars(true); // make the x-axis fit exactly all bars
        barChatInspect.animateY(1500);
        // The request runs once per created view, after the chart is configured, so the response
        // has a ready chart to fill.
        getDepartmentDetail(unitId);
    }

    private void getDepartmentDetail(String unitId) {
        showProgress(false);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("unitId", unitId);
        // Posts a JSON body of the form {"unitId": id} to the department URL held by
        // PreferenceManager; both callbacks hide dialog before doing anything else.
        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDepartmentPerson())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        // getResources needs the fragment attached, so the failure dialog is only
                        // shown while an activity exists.
                        if (getActivity() != null)
                            showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        // When IsSuccess is false, the server's Message is passed through
                        // EscapeUtils.unescape and shown, and the chart is left as it was.
                        if (jsonObject.getBoolean("IsSuccess")) {
                            dataList = jsonObject.getJSONArray("Data");
                            if (dataList.size() == 0) {
                                tv_no_data.setVisibility(View.VISIBLE);
                                barChatInspect.setVisibility(View.GONE);
                            } else {
                                tv_no_data.setVisibility(View.GONE);
                                barChatInspect.setVisibility(View.VISIBLE);
                            }
                            // Labels are prepared before the bars, one per row, so each bar at x =
                            // i * 10 can be labelled with its department name.
                            xFormattedValue.setDataList(dataList, "DepartName");
                            barChatInspect.getXAxis().setLabelCount(dataList.size());
                            // With no rows the chart stays hidden and only a toast appears;
                            // setDataHorizontal is skipped.
                            if (dataList.size() > 0) {
                                setDataHorizontal(dataList);
                            } else {
                                toast(getResources().getString(R.string.request_no_data));
                            }
                        } else {
                            showDialog(EscapeUtils.unescape(jsonObject.getString("Message")));
                        }
                    }
                });
    }

    /**
     * Builds one bar per row: x is i * 10, height is WellNum (fastjson getIntValue gives 0 when
     * the key is absent) and the name is kept as the entry's data. If the chart already holds a
     * data set, its values are swapped in and both data and chart are notified so the axis ranges
     * are recomputed; otherwise a new blue data set is created.
     */
    private void setDataHorizontal(JSONArray dataLists) {
        ArrayList<BarEntry> values = new ArrayList<>();
        for (int i = 0; i < dataLists.size(); i++) {
            values.add(new BarEntry(i * 10, dataLists.getJSONObject(i).getIntValue("WellNum"), dataLists.getJSONObject(i).getString("DepartName")));
        }
        BarDataSet set1;
        if (barChatInspect.getData() != null && barChatInspect.getData().getDataSetCount() > 0) {
            set1 = (BarDataSet) barChatInspect.getData().getDataSetByIndex(0);
            set1.setValues(values);
            barChatInspect.getData().notifyDataChanged();
            barChatInspect.notifyDataSetChanged();
        } else {
            set1 = new BarDataSet(values, "");
            set1.setDrawIcons(false);
            set1.setColor(getResources().getColor(R.color.color_blue));
            List<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);
            BarData data = new BarData(dataSets);
            // Value labels above the bars show whole numbers only.
            data.setValueFormatter(new IntValueFormatter());
            data.setValueTextSize(10f);
            // Width 9 on a spacing of 10 leaves a gap of 1 between neighbouring bars; for example
            // bar 1, centred at 10, covers x 5.5 to 14.5.
            data.setBarWidth(9f);
            barChatInspect.setData(data);
        }
    }
}
