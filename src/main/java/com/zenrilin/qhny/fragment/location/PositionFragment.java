/*
 * Shows, for one unit, a horizontal bar chart of a per-duty count and opens a person list filtered
 * by the tapped duty. initView reads unitId from the arguments, configures the chart and posts the
 * id to the position endpoint. The returned Data rows feed both the x-axis label formatter, keyed
 * by DutyName, and the bar entries. Row i is drawn at x = i * 10, which the tap listener divides
 * back into a row index. The isRedirect flag, cleared on a tap and restored in onResume, keeps
 * repeated taps from stacking person-list screens.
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

public class PositionFragment extends BaseFragment {

    private HorizontalBarChart barChatInspect;
    private XFormattedValue xFormattedValue;
    /**
     * Holds the duty rows in the same order as the bars, so a bar's index reads its row directly;
     * empty until a response arrives.
     */
    private JSONArray dataList;
    private int curPosition = 0;
    private String unitId;
    private TextView tv_no_data;
    /**
     * True while a tap may open the person list; only the first tap after each resume passes.
     */
    private boolean isRedirect = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_position, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming, for example after the person list closes, lets the next tap navigate again.
        isRedirect = true;
    }

    private void initView(View view) {
        dataList = new JSONArray();
        xFormattedValue = new XFormattedValue(getActivity());
        // unitId from the arguments is both the request key and the filter handed to
        // PersonListActivity.
        unitId = getArguments().getString("unitId");
        tv_no_data = view.findViewById(R.id.tv_no_data);
        barChatInspect = view.findViewById(R.id.chart_bar_position);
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
                // Integer division maps the tapped bar back to its row: a bar at x 40 gives row 4.
                curPosition = (int) h.getX() / 10;
                if (isRedirect) {
                    isRedirect = false;
                    Intent intent = new Intent(getActivity(), PersonListActivity.class);
                    intent.putExtra("unitId", unitId);
                    // Here the duty name filters the list and also titles it, while department and
                    // device filters go out empty.
                    intent.putExtra("Department", "");
                    intent.putExtra("deviceId", "");
                    intent.putExtra("DutyName", dataList.getJSONObject(curPosition).getString("DutyName"));
                    intent.putExtra("title", dataList.getJSONObject(curPosition).getString("DutyName"));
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

        YAxis leftAxis = barChatInspect.getAxisLeft();
        // Starting the value axis at zero keeps bar lengths proportional to the counts.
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
        // Sent as the last step of setup, so the chart is configured before onResponse calls
        // setDataHorizontal.
        getPositionDetail(unitId);
    }

    private void getPositionDetail(String unitId) {
        showProgress(false);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("unitId", unitId);
        // Posts {"unitId": id} as JSON to the position URL from PreferenceManager; both outcomes
        // hide dialog first.
        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getPositionPerson())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        // The resource lookup needs an attached fragment, so the error dialog is
                        // skipped once the activity is gone.
                        if (getActivity() != null)
                            showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        // A failed result shows the unescaped server Message instead and keeps the
                        // old chart content.
                        if (jsonObject.getBoolean("IsSuccess")) {
                            dataList = jsonObject.getJSONArray("Data");
                            // An empty Data array swaps the chart for the no-data text; any rows
                            // bring the chart back.
                            if (dataList.size() == 0) {
                                tv_no_data.setVisibility(View.VISIBLE);
                                barChatInspect.setVisibility(View.GONE);
                            } else {
                                tv_no_data.setVisibility(View.GONE);
                                barChatInspect.setVisibility(View.VISIBLE);
                            }
                            // The formatter gets the rows and the DutyName key before the chart is
                            // filled, with one axis label per row.
                            xFormattedValue.setDataList(dataList, "DutyName");
                            barChatInspect.getXAxis().setLabelCount(dataList.size());
                            // Called even for an empty array; the loop then adds no entries, so
                            // the data set ends up with no bars.
                            setDataHorizontal(dataList);
                        } else {
                            showDialog(EscapeUtils.unescape(jsonObject.getString("Message")));
                        }
                    }
                });
    }

    /**
     * One bar per duty row at x = i * 10, sized by WellNum (0 when missing) and carrying the duty
     * name as entry data. An existing first data set is reused and refreshed through both notify
     * calls; on the first load a new blue set is built.
     */
    private void setDataHorizontal(JSONArray dataLists) {
        ArrayList<BarEntry> values = new ArrayList<>();
        for (int i = 0; i < dataLists.size(); i++) {
            values.add(new BarEntry(i * 10, dataLists.getJSONObject(i).getIntValue("WellNum"), dataLists.getJSONObject(i).getString("DutyName")));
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
            // Values drawn on the bars are cut to integers by IntValueFormatter.
            data.setValueFormatter(new IntValueFormatter());
            data.setValueTextSize(10f);
            // A bar width of 9 against a step of 10 leaves one unit of space between bars, so row
            // 2 spans x 15.5 to 24.5.
            data.setBarWidth(9f);
            barChatInspect.setData(data);
        }
    }
}
