/*
 * Shows a paged list of run records for one device parameter over a date range, with the device,
 * parameter and range chosen in a filter panel. On creation the device list and parameter list are
 * fetched into the filter. Records load only once both a device and a parameter are picked,
 * because both start at -1 and getRunRecordData will not query until they are set. Pull-to-refresh
 * and filter changes request page 1 through getRunRecordData, which replaces the shared dataList.
 * Pull-up increments page and calls loadMoreData, which appends to that list.
 */
package com.zenrilin.qhny.ui.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.adapter.CommonAdapter;
import com.zenrilin.qhny.adapter.ViewHolder;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.filter.DeviceFilterView;
import com.zenrilin.qhny.filter.model.FilterEntity;
import com.zenrilin.qhny.ui.safety.ChartDetailActivity;
import com.zenrilin.qhny.util.DateUtil;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

public class DeviceRunRecordActivity extends BaseActivity {

    private DeviceFilterView realFilterView;
    private RefreshLayout refreshLayout;
    private TextView tv_no_data, tv_title;
    private ListView list_record;

    private CommonAdapter adapter;
    /**
     * Backing array for the list; getRunRecordData swaps in the server's array and loadMoreData
     * appends to whichever array is current.
     */
    private JSONArray dataList;

    /**
     * 1-based pageIndex sent to the server; reset to 1 on refresh or filter change, raised by one
     * per load-more and lowered again if that request fails.
     */
    private int page = 1;
    private int pageSize = 20;

    /**
     * Replaced by the "unitId" extra in initView, so the -1 here is only a placeholder until then.
     */
    private String unitId = "-1";//单位id
    /**
     * -1 means no device chosen yet; getRunRecordData checks for it and skips the request.
     */
    private String deviceId = "-1";//设备id
    /**
     * -1 means no parameter chosen; set back to -1 whenever a new device is picked.
     */
    private String parameterId = "-1";//参数id
    private String subSysId = "";
    private String beginDate = "";
    private String endDate = "";
    /**
     * Sent as-is in every record request; nothing in this class changes it from false.
     */
    private boolean pre5Min = false;

    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_run_record);

        initView();
        initData();
        initListener();
    }

    private void initView() {
        dataList = new JSONArray();

        // Both extras are read before any request, since every request body includes them.
        subSysId = getIntent().getStringExtra("subSysId");
        unitId = getIntent().getStringExtra("unitId");
        //开始时间为这个月的第一天
        beginDate = DateUtil.getTimeOfMonthStartString();
        //结束时间为当前时间
        endDate = DateUtil.getCurrentTime();

        tv_title = findViewById(R.id.tv_title);
        title = getIntent().getStringExtra("title");
        tv_title.setText(title);

        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        realFilterView = findViewById(R.id.real_filterView);
        tv_no_data = findViewById(R.id.tv_no_data);
        list_record = findViewById(R.id.list_record);
        // The adapter is built over the same dataList instance; later responses hand it the new or
        // grown array through setData.
        adapter = new CommonAdapter<JSONObject>(this, dataList, R.layout.adapter_device_run_record_list_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject object) {
                LinearLayout ll_content = holder.getView(R.id.ll_content);
                // Alternates row backgrounds by the adapter's current position: even rows white,
                // odd rows gray.
                if (adapter.getPosition() % 2 == 0) {
                    ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
                } else {
                    ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_bg_gray));
                }

                TextView tv_device = holder.getView(R.id.tv_device);
                if (object.getString("Address").equals("")) {
                    tv_device.setText("—");
                } else {
                    tv_device.setText(object.getString("Address"));
                }

                // The status colour changes only when ParaStatusId is present: "1" gets the
                // level_0 colour and any other value gets level_2.
                if (object.getString("ParaStatusId") != null){
                    String type = object.getString("ParaStatusId");

                    TextView tv_status = holder.getView(R.id.tv_status);
                    if (type.equals("1")){
                        tv_status.setTextColor(mContext.getResources().getColor(R.color.color_level_0));
                    }else {
                        tv_status.setTextColor(mContext.getResources().getColor(R.color.color_level_2));
                    }
                }

                // Each text field falls back to a dash when its key is missing, so a sparse record
                // still fills every row slot.
                if (object.getString("StatusName") == null) {
                    holder.setText(R.id.tv_status, "—");
                } else {
                    holder.setText(R.id.tv_status, object.getString("StatusName"));
                }

                if (object.getString("ParaName") == null) {
                    holder.setText(R.id.tv_type, "参数: —");
                } else {
                    holder.setText(R.id.tv_type, "参数: "+object.getString("ParaName"));
                }

                if (object.getString("ParaShowText") == null) {
                    holder.setText(R.id.tv_value, "实时值: —");
                } else {
                    holder.setText(R.id.tv_value, "实时值: "+object.getString("ParaShowText"));
                }

                if (object.getString("ParaValueTime") == null) {
                    holder.setText(R.id.tv_collect_time, "采集时间: —");
                } else {
                    holder.setText(R.id.tv_collect_time, "采集时间: "+object.getString("ParaValueTime"));
                }

                TextView tv_chart = holder.getView(R.id.tv_chart);
                tv_chart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //图表
                        Intent intent = new Intent(DeviceRunRecordActivity.this, ChartDetailActivity.class);
                        // Opens the chart for this row's device with the page's unitId.
                        intent.putExtra("deviceId", object.getString("DeviceId"));
                        intent.putExtra("unitId", unitId);
                        // Passes a boolean, not the id. String.valueOf turns a missing TypeId into
                        // "null", so TypeId "12" gives true while "21" or a missing value gives
                        // false.
                        intent.putExtra("type", String.valueOf(object.getString("TypeId")).startsWith("1"));
                        startActivity(intent);
                    }
                });
            }
        };
        list_record.setAdapter(adapter);
        list_record.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        //下拉刷新
        refreshLayout = findViewById(R.id.refreshLayout);
        // Lets the layout start load-more by itself when the list is scrolled to the bottom, which
        // reaches the OnLoadMoreListener below.
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // A zero delay still posts the work to the main looper, so the request starts
                // after the listener returns rather than inside it.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        // 刷新数据
                        getRunRecordData();
                    }
                }, 0);
            }
        });
        //上拉加载
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Advanced before loadMoreData reads it for pageIndex; its onError undoes
                        // this so a retry asks for the same page.
                        page++;

                        // 加载数据
                        loadMoreData();
                    }
                }, 0);
            }
        });
    }

    //获取设备数据
    private void getRunRecordData(){
        // Stops the refresh spinner before returning, otherwise a pull-to-refresh without a
        // selection would spin forever.
        if (deviceId.equals("-1")){
            toast("请选择设备");
            refreshLayout.finishRefresh();
            return;
        }

        if (parameterId.equals("-1")){
            toast("请选择监测参数");
            refreshLayout.finishRefresh();
            return;
        }

        // The progress dialog shown here is hidden in both callbacks through the inherited dialog
        // field.
        showProgress(true);
        JSONObject map = new JSONObject();
        map.put("unitId", unitId);
        map.put("subSysId", subSysId);
        map.put("deviceId", deviceId);
        map.put("parameterId", parameterId);
        map.put("beginDate", beginDate);
        map.put("endDate", endDate);
        map.put("pre5Min", pre5Min);
        map.put("pageIndex", page);
        map.put("pageSize", pageSize);

        OkHttpUtils.postString().addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDeviceRunRecordData())
                .content(map.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int i) {
                dialog.hide();
                refreshLayout.finishRefresh();
                showDialog(getResources().getString(R.string.request_failure));
            }

            @Override
            public void onResponse(String s, int i) {
                dialog.hide();
                refreshLayout.finishRefresh();
                JSONObject object = JSONObject.parseObject(s);
                // On success the whole list is replaced, so a refresh after several load-mores
                // drops the appended pages.
                if (object.getBoolean("IsSuccess")) {
                    dataList = object.getJSONArray("Data");

                    // Toggles between the empty label and the list; an empty Data array shows the
                    // label.
                    if (dataList.size() > 0){
                        tv_no_data.setVisibility(View.GONE);
                        list_record.setVisibility(View.VISIBLE);
                    }else {
                        tv_no_data.setVisibility(View.VISIBLE);
                        list_record.setVisibility(View.GONE);
                    }
                    // Appends the server's AllCount total to the title passed in the intent, so
                    // the count covers every page rather than just this one.
                    tv_title.setText(title+"(共"+object.getString("AllCount")+"条)");

                    adapter.setData(dataList);
                } else {
                    // The server's Message is unescaped through EscapeUtils before it is shown.
                    showDialog(EscapeUtils.unescape(object.getString("Message")));
                }
            }
        });
    }

    //加载更多设备数据
    private void loadMoreData() {
        showProgress(true);
        JSONObject map = new JSONObject();
        map.put("unitId", unitId);
        map.put("subSysId", subSysId);
        map.put("deviceId", deviceId);
        map.put("parameterId", parameterId);
        map.put("beginDate", beginDate);
        map.put("endDate", endDate);
        map.put("pre5Min", pre5Min);
        map.put("pageIndex", page);
        map.put("pageSize", pageSize);

        OkHttpUtils.postString().addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDeviceRunRecordData())
                .content(map.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int i) {
                dialog.hide();
                // Ends the load-more spinner and rolls page back so the failed page is requested
                // again next time.
                refreshLayout.finishLoadMore();
                page--;
                showDialog(getResources().getString(R.string.request_failure));
            }

            @Override
            public void onResponse(String s, int i) {
                dialog.hide();
                refreshLayout.finishLoadMore();
                JSONObject object = JSONObject.parseObject(s);
                if (object.getBoolean("IsSuccess")) {
                    JSONArray array = object.getJSONArray("Data");
                    // Appends the new page to the existing array; setData is then called with the
                    // same array so the list redraws with the extra rows.
                    dataList.addAll(array);
                    adapter.setData(dataList);
                } else {
                    showDialog(EscapeUtils.unescape(object.getString("Message")));
                }
            }
        });
    }

    private void initData() {
        // Both lookups are asynchronous; the parameter request goes out with deviceId still -1,
        // before any device is picked.
        getDeviceListData();
        getDeviceParameterData();

        // Shows the default range, from the start of this month to now, in the filter.
        realFilterView.setTime(beginDate, endDate);
    }

    private void initListener() {
        realFilterView.setOnFilterClickListener(new DeviceFilterView.OnFilterClickListener() {
            @Override
            public void onFilterClick(int position) {
                // Opens the filter tab matching the clicked position.
                realFilterView.show(position);
            }
        });
        realFilterView.setOnItemDeviceClickListener(new DeviceFilterView.OnItemDeviceClickListener() {
            @Override
            public void onItemDeviceClick(FilterEntity entity) {
                // Choosing a device clears the parameter and refetches the device's parameters, so
                // records load again once a new parameter is picked.
                deviceId = entity.getValue();
                parameterId = "-1";
                getDeviceParameterData();
            }
        });
        realFilterView.setOnItemParameterClickListener(new DeviceFilterView.OnItemParameterClickListener() {
            @Override
            public void onItemParameterClick(FilterEntity entity) {
                // Picking a parameter starts again at page 1 and loads right away;
                // getRunRecordData still needs a device to be chosen.
                parameterId = entity.getValue();
                page = 1;
                getRunRecordData();
            }
        });
        // Status choices are accepted but change nothing here.
        realFilterView.setOnItemStatusClickListener(new DeviceFilterView.OnItemStatusClickListener() {
            @Override
            public void onItemStatusClick(int position, String name) {
            }
        });
        realFilterView.setOnItemTimeClickListener(new DeviceFilterView.OnItemTimeClickListener() {
            @Override
            public void onItemTimeClick(String startTime, String endTime) {
                // A new range replaces both dates and reloads from page 1 with the current device
                // and parameter.
                beginDate = startTime;
                endDate = endTime;
                page = 1;
                getRunRecordData();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes an open filter panel first; only a second back leaves the screen.
        if (realFilterView.isShowing()) {
            realFilterView.resetAllStatus();
        } else {
            super.onBackPressed();
        }
    }

    //获取设备列表
    public void getDeviceListData() {
        JSONObject map = new JSONObject();
        map.put("unitId", unitId);
        map.put("subSysId", subSysId);
        map.put("typeId", -1);
        map.put("pageIndex", 1);
        map.put("pageSize", 1000);

        OkHttpUtils.postString().addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDeviceInfoBindComBox())
                .content(map.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int i) {

            }

            @Override
            public void onResponse(String s, int i) {
                JSONObject object = JSONObject.parseObject(s);
                if (object.getBoolean("IsSuccess")) {
                    JSONArray array = object.getJSONArray("Data");

                    //设备
                    List<FilterEntity> deviceData = new ArrayList<>();
                    // Each device becomes a filter entry with Address as the label and DeviceId as
                    // the value that onItemDeviceClick stores.
                    for (int j = 0; j < array.size(); j++) {
                        deviceData.add(new FilterEntity(array.getJSONObject(j).getString("Address"),
                                array.getJSONObject(j).getString("DeviceId")));
                    }

                    realFilterView.setDeviceData(deviceData);
                }
            }
        });
    }

    //获取设备参数
    public void getDeviceParameterData() {
        JSONObject map = new JSONObject();
        map.put("unitId", unitId);
        map.put("subSysId", subSysId);
        map.put("deviceId", deviceId);
        map.put("pageIndex", 1);
        map.put("pageSize", 1000);

        OkHttpUtils.postString().addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().GetDeviceParameterInfo())
                .content(map.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int i) {
                // On failure both lists are emptied, so parameters from a previously picked device
                // cannot be chosen.
                realFilterView.setParameterData(new ArrayList<FilterEntity>(), new ArrayList<FilterEntity>());
            }

            @Override
            public void onResponse(String s, int i) {
                JSONObject object = JSONObject.parseObject(s);
                if (object.getBoolean("IsSuccess")) {
                    //参数
                    JSONArray array = object.getJSONArray("Data");
                    // Reads the same "Data" key as array, so both lists built below hold the same
                    // entries.
                    JSONArray defaultArray = object.getJSONArray("Data");

                    List<FilterEntity> parameterData = new ArrayList<>();
                    for (int j = 0; j < array.size(); j++) {
                        // Label is the device address in parentheses followed by the name:
                        // DeviceAddress "A1" and Name "Temp" give "(A1)Temp", with ParameterId as
                        // the value.
                        parameterData.add(new FilterEntity("(" + array.getJSONObject(j).getString("DeviceAddress") + ")"
                                + array.getJSONObject(j).getString("Name"),
                                array.getJSONObject(j).getString("ParameterId")));
                    }

                    //默认参数
                    List<FilterEntity> defaultParameterData = new ArrayList<>();
                    for (int j = 0; j < defaultArray.size(); j++) {
                        defaultParameterData.add(new FilterEntity("(" + defaultArray.getJSONObject(j).getString("DeviceAddress") + ")"
                                + defaultArray.getJSONObject(j).getString("Name"),
                                defaultArray.getJSONObject(j).getString("ParameterId")));
                    }

                    realFilterView.setParameterData(parameterData, defaultParameterData);
                }
            }
        });
    }
}
