/*
 * Shows a horizontal bar chart of staff counts per address for one unit, and opens a person list
 * when a bar is tapped. initView sets up the chart and axes, then getWorkTypeDetail posts the
 * unitId from the fragment arguments to the device-person URL. The response rows with a non-empty
 * Address go into dataList, which both the XFormattedValue axis labeler and setDataHorizontal
 * read. Bars sit at x = index * 10, so the tap handler and the labeler divide by 10 to get back a
 * dataList index. isRedirect limits tapping to one launched activity per resume.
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
import com.github.mikephil.charting.charts.HorizontalBarChart;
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

import okhttp3.Call;
import okhttp3.MediaType;

public class WorkTypeFragment extends BaseFragment {

    private TextView tv_no_data;
    private HorizontalBarChart barChatInspect;
    /**
     * Axis label source; after a response it holds this same dataList instance, so labels line up
     * with the bars.
     */
    private XFormattedValue xFormattedValue;
    /**
     * Only rows with a non-empty Address; row i is drawn as the bar at x = i * 10.
     */
    private JSONArray dataList;
    private int curPosition = 0;
    /**
     * Cleared on the first tap and set again in onResume, so several taps before returning from
     * PersonListActivity start it only once.
     */
    private boolean isRedirect = true;
    private String unitId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_work_type, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        isRedirect = true;
    }

    private void initView(View view) {
        dataList = new JSONArray();
        xFormattedValue = new XFormattedValue(getActivity());
        // The fragment must be created with an arguments Bundle; getArguments() returns null
        // otherwise and this line throws.
        unitId = getArguments().getString("unitId");
        tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
        barChatInspect = (HorizontalBarChart) view.findViewById(R.id.chart_bar_type);
        barChatInspect.setDrawBarShadow(false);
        barChatInspect.getDescription().setEnabled(false);
        barChatInspect.setMaxVisibleValueCount(60);
        barChatInspect.setPinchZoom(false);
        barChatInspect.setDrawGridBackground(false);
        barChatInspect.setDrawValueAboveBar(true);
        barChatInspect.setDoubleTapToZoomEnabled(false);
        barChatInspect.getLegend().setEnabled(false);
        barChatInspect.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                if (e == null)
                    return;
                // bars are placed at x = index * 10
                curPosition = ((int) h.getX()) / 10;
                if (isRedirect) {
                    isRedirect = false;
                    Intent intent = new Intent(getActivity(), PersonListActivity.class);
                    intent.putExtra("unitId", unitId);
                    intent.putExtra("Department", "");
                    // DeviceId and the Address title come from the tapped row; Department and
                    // DutyName are sent empty.
                    intent.putExtra("deviceId", dataList.getJSONObject(curPosition).getString("DeviceId"));
                    intent.putExtra("DutyName", "");
                    intent.putExtra("title", dataList.getJSONObject(curPosition).getString("Address"));
                    startActivity(intent);
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        XAxis xAxis = barChatInspect.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(12f);
        xAxis.setValueFormatter(xFormattedValue);
        YAxis axisLeft = barChatInspect.getAxisLeft();
        axisLeft.setAxisMinimum(0);
        axisLeft.setDrawGridLines(false);
        axisLeft.setDrawAxisLine(false);
        axisLeft.setTextColor(Color.WHITE);
        YAxis axisRight = barChatInspect.getAxisRight();
        axisRight.setDrawAxisLine(true);
        axisRight.setDrawGridLines(true);
        axisRight.setAxisMinimum(0);
        // Pads the x range by half a bar width at each end so the first and last bars are not
        // clipped.
        barChatInspect.setFitBars(true);
        barChatInspect.animateY(1500);
        // Runs after the chart is configured, so the bars built from the response use these axis
        // and listener settings.
        getWorkTypeDetail(unitId);
    }

    private void getWorkTypeDetail(String unitId) {
        showProgress(false);
        JSONObject obj = new JSONObject();
        obj.put("unitId", unitId);
        // Sends {"unitId": unitId} as a JSON body; each callback hides the inherited dialog before
        // doing anything else.
        OkHttpUtils.postString().addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDevicePerson())
                .content(obj.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        dialog.hide();
                        // The callback can arrive after the fragment has left its activity, when
                        // getResources() would fail, so the dialog is only shown while attached.
                        if (getActivity() != null)
                            showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        dialog.hide();
                        JSONObject result = JSONObject.parseObject(s);
                        if(result.getBoolean("IsSuccess")) {
                            JSONArray jsonArray = result.getJSONArray("Data");
                            for(int j = 0; j < jsonArray.size(); j++) {
                                // Rows with an empty Address are dropped because both the axis
                                // label and the person-list title are taken from that field.
                                if(!jsonArray.getJSONObject(j).getString("Address").equals(""))
                                    dataList.add(jsonArray.getJSONObject(j));
                            }
                            // With no rows left, the no-data text replaces the chart.
                            if(dataList.size() == 0) {
                                tv_no_data.setVisibility(View.VISIBLE);
                                barChatInspect.setVisibility(View.GONE);
                            }else {
                                tv_no_data.setVisibility(View.GONE);
                                barChatInspect.setVisibility(View.VISIBLE);
                            }
                            xFormattedValue.setDataList(dataList, "Address");
                            // One label per bar; with 5 rows the axis gets 5 labels.
                            barChatInspect.getXAxis().setLabelCount(dataList.size());
                            setDataHorizontal(dataList);
                        }else {
                            showDialog(EscapeUtils.unescape(result.getString("Message")));
                        }
                    }
                });
    }

    /**
     * Builds one BarEntry per row with x = i * 10, y = StaffNum and the Address as entry data.
     * getIntValue yields 0 for a missing StaffNum. For example, rows with StaffNum 4 and 7 become
     * entries (0, 4) and (10, 7).
     */
    private void setDataHorizontal(JSONArray data) {
        ArrayList<BarEntry> values = new ArrayList<BarEntry>();
        for(int i = 0; i < data.size(); i++) {
            values.add(new BarEntry(i * 10, data.getJSONObject(i).getIntValue("StaffNum"), data.getJSONObject(i).getString("Address")));
        }
        // If the chart already holds a data set, its values are replaced and both the data and the
        // chart are told to recompute; otherwise a new styled data set is created.
        if (barChatInspect.getData() != null &&
                barChatInspect.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) barChatInspect.getData().getDataSetByIndex(0);
            set1.setValues(values);
            barChatInspect.getData().notifyDataChanged();
            barChatInspect.notifyDataSetChanged();
        } else {
            BarDataSet set1 = new BarDataSet(values, "");
            set1.setDrawIcons(false);
            set1.setColor(getResources().getColor(R.color.color_blue));
            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(set1);
            BarData barData = new BarData(dataSets);
            barData.setValueFormatter(new IntValueFormatter());
            barData.setValueTextSize(10f);
            // A width of 9 on the 10-unit spacing leaves a gap of 1 between neighbouring bars.
            barData.setBarWidth(9f);

            barChatInspect.setData(barData);
        }
    }
}
