/*
 * Shows a paged list of run records for one selected device, fetched as JSON from a server and
 * narrowed by station, device and date range. onCreate builds the views, then starts two lookups
 * that fill the filter view's station and device menus. Picking a station reloads the device menu,
 * and picking a device or a time range resets page to 1 and loads the first page. Pull-to-refresh
 * reloads page 1, and load-more appends the next page to the shared dataList that the adapter
 * renders. Every request reads the shared fields unitId, deviceId, stationId, beginDate, endDate
 * and page.
 */
package com.zenrilin.qhny.ui.device;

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
import com.zenrilin.qhny.util.AppManager;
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

public class DLRunRecordActivity extends BaseActivity {
    private DeviceFilterView realFilterView;

    private CommonAdapter adapter;

    private TextView tv_title;

    private TextView tv_no_data;

    private ListView exceptionList;

    /**
     * Rows rendered by the adapter; a successful first-page response replaces this reference
     * outright, while load-more appends into whichever array it currently holds.
     */
    private JSONArray dataList;

    /**
     * One-based index sent as pageIndex; load-more increments it before its request and decrements
     * it again when that request fails, so it keeps naming the last page actually shown.
     */
    private int page = 1;

    private int pageSize = 20;

    private RefreshLayout refreshLayout;

    /**
     * unitId and subSysId are overwritten from the intent in initView; stationId "-1" matches the
     * value of the all-stations menu entry built in getStationListData.
     */
    private String unitId = "-1";
    /**
     * An empty deviceId means no device has been picked yet, and getRunRecordListData refuses to
     * send a request in that state.
     */
    private String deviceId = "";
    private String subSysId = "-1";
    private String stationId = "-1";
    private String beginDate = "";
    private String endDate = "";

    /**
     * Base title from the intent; a successful first-page load appends the total record count to
     * it.
     */
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dl_run_record);
        AppManager.getAppManager().addActivity(this);
        initView();
        initData();
        initTitle();
        initTime();
        initListener();
    }

    private void initView() {
        dataList = new JSONArray();
        // getStringExtra returns null when the extra is absent, so the "-1" defaults survive only
        // if the caller supplies these values.
        subSysId = getIntent().getStringExtra("subSysId");
        unitId = getIntent().getStringExtra("unitId");
        // The date range defaults to the start of the current month through now; initTime later
        // copies these into the filter view.
        beginDate = DateUtil.getTimeOfMonthStartString();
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

        exceptionList = findViewById(R.id.data_list);
        adapter = new CommonAdapter<JSONObject>(this, dataList, R.layout.adapter_dl_run_record_list_item) {
            @Override
            public void convert(ViewHolder holder, final JSONObject dataObject) {
                LinearLayout ll_content = holder.getView(R.id.ll_content);
                // Alternates row shading by position: rows 0, 2, 4 get white and rows 1, 3, 5 get
                // gray.
                if (position % 2 == 0) {
                    ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
                } else {
                    ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_bg_gray));
                }
                holder.setText(R.id.tv_device, "("+dataObject.getString("SubstationName")+")"+dataObject.getString("Address"));
                TextView tv_net_status = holder.getView(R.id.tv_net_status);
                // Only a StatusId of exactly "1" gets the color_level_0 color; every other value
                // gets color_level_2.
                if(dataObject.getString("StatusId").equals("1")){
                    tv_net_status.setTextColor(mContext.getResources().getColor(R.color.color_level_0));
                }else{
                    tv_net_status.setTextColor(mContext.getResources().getColor(R.color.color_level_2));
                }
                // An empty StateName is shown as a dash so the cell never looks blank.
                if(dataObject.getString("StateName").equals("")){
                    tv_net_status.setText("—");
                }else{
                    tv_net_status.setText(dataObject.getString("StateName"));
                }
                TextView tv_state = holder.getView(R.id.tv_status);
                // Colours the status cell color_level_0 only when ShowText equals 分闸; any other
                // text gets color_level_2.
                if(dataObject.getString("ShowText").equals("分闸")){
                    tv_state.setTextColor(mContext.getResources().getColor(R.color.color_level_0));
                }else{
                    tv_state.setTextColor(mContext.getResources().getColor(R.color.color_level_2));
                }
                if(dataObject.getString("ShowText").equals("")) {
                    tv_state.setText("—");
                }else{
                    tv_state.setText(dataObject.getString("ShowText"));
                }
                TextView tv_dy = holder.getView(R.id.tv_dy);
                // Voltage and current keep their label and show a dash after it when the value is
                // empty.
                if(dataObject.getString("VoltageAB").equals("")) {
                    tv_dy.setText("电压: —");
                }else{
                    tv_dy.setText("电压: "+dataObject.getString("VoltageAB"));
                }
                TextView tv_dl = holder.getView(R.id.tv_dl);
                if(dataObject.getString("CurrentA").equals("")) {
                    tv_dl.setText("电流: —");
                }else{
                    tv_dl.setText("电流: "+dataObject.getString("CurrentA"));
                }
                TextView tv_collect_time = holder.getView(R.id.tv_collect_time);
                // SourceTime is checked for null before the empty test, so a missing key and an
                // empty string both show the dash placeholder.
                if(dataObject.getString("SourceTime")==null){
                    tv_collect_time.setText("采集时间: —");
                }else if(!dataObject.getString("SourceTime").equals("")) {
                    tv_collect_time.setText("采集时间: "+dataObject.getString("SourceTime"));
                }else{
                    tv_collect_time.setText("采集时间: —");
                }
                TextView tv_useful = holder.getView(R.id.tv_useful);
                // PowerCOS follows the same null-then-empty check as SourceTime.
                if(dataObject.getString("PowerCOS")==null){
                    tv_useful.setText("有功功率: —");
                }else if(!dataObject.getString("PowerCOS").equals("")) {
                    tv_useful.setText("有功功率: "+dataObject.getString("PowerCOS"));
                }else{
                    tv_useful.setText("有功功率: —");
                }
            }
        };
        exceptionList.setAdapter(adapter);
        //点击事件
        exceptionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Row clicks are registered but do nothing.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableAutoLoadMore(true);
        //下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // A zero delay still defers the reload to a later pass of the UI message loop,
                // after this listener has returned.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh always restarts from the first page, so the response replaces
                        // the list instead of extending it.
                        page = 1;
                        getRunRecordListData();
                    }
                }, 0);
            }
        });
        //加载下一页
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page advances before the request; for example, page 2 becomes 3, and
                        // if that request fails it drops back to 2.
                        page = page + 1;
                        loadMoreData();
                    }
                }, 0);
            }
        });
    }

    /**
     * 获取综保运行记录列表
     */
    private void getRunRecordListData() {
        // Without a chosen device there is nothing to query; finishRefresh still runs so a
        // pull-to-refresh header does not keep spinning.
        if (deviceId.equals("")) {
            toast("请选择综保");
            refreshLayout.finishRefresh();
            return;
        }
        // Both callbacks hide the progress dialog and end the refresh, whichever way the request
        // ends.
        showProgress(true);
        JSONObject object = new JSONObject();
        object.put("unitId", unitId);
        object.put("deviceId", deviceId);
        object.put("beginDate", beginDate);
        object.put("endDate", endDate);
        // With page 1 and pageSize 20, the server is asked for records 1 to 20 of the filtered
        // range.
        object.put("pageIndex", page);
        object.put("pageSize", pageSize);
        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getSwitchRunRecordData())
                .content(object.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        if (jsonObject.getBoolean("IsSuccess")) {
                            // The list reference is swapped for the response array, and the
                            // adapter is pointed at it, so later load-more pages append to this
                            // new array.
                            dataList = jsonObject.getJSONArray("Data");
                            if (dataList.size() > 0) {
                                tv_no_data.setVisibility(View.GONE);
                                exceptionList.setVisibility(View.VISIBLE);
                            } else {
                                tv_no_data.setVisibility(View.VISIBLE);
                                exceptionList.setVisibility(View.GONE);
                            }
                            // The title becomes the base title plus the server's AllCount; a later
                            // load-more does not change it.
                            tv_title.setText(title+"(共"+jsonObject.getString("AllCount")+"条)");
                            adapter.setData(dataList);
                        } else {
                            // The server message is unescaped before it is displayed.
                            showDialog(EscapeUtils.unescape(jsonObject.getString("Message")));
                        }
                    }
                });
    }

    /**
     * 加载更多综保运行记录
     */
    private void loadMoreData() {
        // Sends the same filter fields as the first-page request, but with the page already
        // advanced by the load-more listener.
        showProgress(true);
        JSONObject object = new JSONObject();
        object.put("unitId", unitId);
        object.put("deviceId", deviceId);
        object.put("beginDate", beginDate);
        object.put("endDate", endDate);
        object.put("pageIndex", page);
        object.put("pageSize", pageSize);
        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getSwitchRunRecordData())
                .content(object.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        page = page - 1;
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        if (jsonObject.getBoolean("IsSuccess")) {
                            JSONArray array = jsonObject.getJSONArray("Data");
                            // New rows are appended to the existing ones; for example, 20 shown
                            // plus 20 returned gives 40, and an empty Data leaves the list
                            // unchanged.
                            dataList.addAll(array);
                            adapter.setData(dataList);
                        } else {
                            // A rejected page is rolled back so the next load-more asks for the
                            // same page again.
                            page = page - 1;
                            showDialog(EscapeUtils.unescape(jsonObject.getString("Message")));
                        }
                    }
                });
    }

    private void initTitle() {
        // Sets the labels of the filter view's station and device menus.
        realFilterView.setTitle("变电所", "综保");
    }

    private void initTime() {
        realFilterView.setTime(beginDate, endDate);
    }

    private void initData() {
        // The two lookups are independent asynchronous requests; the device lookup starts with
        // stationId still "-1".
        getStationListData();
        getStationSwitchData();
    }

    private void initListener() {
        //点击条件选择菜单
        realFilterView.setOnFilterClickListener(new DeviceFilterView.OnFilterClickListener() {
            @Override
            public void onFilterClick(int position) {
                // Opens the menu for the tapped filter position.
                realFilterView.show(position);
            }
        });
        //设备选择菜单
        realFilterView.setOnItemDeviceClickListener(new DeviceFilterView.OnItemDeviceClickListener() {
            @Override
            public void onItemDeviceClick(FilterEntity entity) {
                // Choosing a station updates only stationId and reloads the device menu; the
                // record list is not fetched until a device is chosen.
                stationId = entity.getValue();
                getStationSwitchData();
            }
        });
        //参数选择菜单
        realFilterView.setOnItemParameterClickListener(new DeviceFilterView.OnItemParameterClickListener() {
            @Override
            public void onItemParameterClick(FilterEntity entity) {
                // The selected entry's value is the DeviceId set in getStationSwitchData; choosing
                // it starts a fresh first-page load.
                deviceId = entity.getValue();
                page = 1;
                getRunRecordListData();
            }
        });
        // Status menu selections are ignored on this screen.
        realFilterView.setOnItemStatusClickListener(new DeviceFilterView.OnItemStatusClickListener() {
            @Override
            public void onItemStatusClick(int position, String value) {

            }
        });
        //时间选择菜单
        realFilterView.setOnItemTimeClickListener(new DeviceFilterView.OnItemTimeClickListener() {
            @Override
            public void onItemTimeClick(String beginTime, String endTime) {
                // A new date range replaces both bounds and reloads from page 1.
                beginDate = beginTime;
                endDate = endTime;
                page = 1;
                getRunRecordListData();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open filter menu and only leaves the screen when no menu is
        // showing.
        if (realFilterView.isShowing()) {
            realFilterView.resetAllStatus();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Requests up to 1000 stations in a single page and builds the station menu, with an
     * all-stations entry at the top whose value "-1" resets stationId when it is picked; request
     * errors are silently ignored.
     */
    public void getStationListData() {
        JSONObject object = new JSONObject();
        object.put("unitId", unitId);
        object.put("pageIndex", 1);
        object.put("pageSize", 1000);
        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().GetPowerStationInfo())
                .content(object.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        if (jsonObject.getBoolean("IsSuccess")) {
                            JSONArray array = jsonObject.getJSONArray("Data");

                            List<FilterEntity> areaList = new ArrayList<>();
                            areaList.add(new FilterEntity("全部变电所", "-1"));
                            for (int i = 0; i < array.size(); i++) {
                                // Each station entry is labelled by its Address and carries the
                                // station ID as its value, which becomes stationId when that entry
                                // is picked.
                                areaList.add(new FilterEntity(array.getJSONObject(i).getString("Address"), array.getJSONObject(i).getString("ID")));
                            }
                            realFilterView.setDeviceData(areaList);
                        }
                    }
                });
    }

    /**
     * Requests up to 1000 devices for the current stationId and fills the device menu; unlike the
     * station lookup, a network error here shows a dialog.
     */
    public void getStationSwitchData() {
        JSONObject object = new JSONObject();
        object.put("unitId", unitId);
        object.put("stationId", stationId);
        object.put("pageIndex", 1);
        object.put("pageSize", 1000);
        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().GetPowerStationSwitchInfo())
                .content(object.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        if (jsonObject.getBoolean("IsSuccess")) {
                            JSONArray array = jsonObject.getJSONArray("Data");
                            // Both lists are read from the same Data array, so setParameterData
                            // receives two lists of the same entries.
                            JSONArray array2 = jsonObject.getJSONArray("Data");
                            List<FilterEntity> areaList = new ArrayList<>();
                            for (int i = 0; i < array.size(); i++) {
                                // Each entry is labelled "(SubStation)Address" and carries
                                // DeviceId as its value, matching the "(SubstationName)Address"
                                // format used by the list rows.
                                areaList.add(new FilterEntity("(" + array.getJSONObject(i).getString("SubStation") + ")" + array.getJSONObject(i).getString("Address"), array.getJSONObject(i).getString("DeviceId")));
                            }
                            List<FilterEntity> areaList2 = new ArrayList<>();
                            for (int i = 0; i < array2.size(); i++) {
                                areaList2.add(new FilterEntity("(" + array2.getJSONObject(i).getString("SubStation") + ")" + array2.getJSONObject(i).getString("Address"), array2.getJSONObject(i).getString("DeviceId")));
                            }
                            realFilterView.setParameterData(areaList, areaList2);
                        }
                    }
                });
    }
}
