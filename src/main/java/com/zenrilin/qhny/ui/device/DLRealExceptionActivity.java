/*
 * Shows a paged, filterable list of power-distribution device readings for one unit, fetched as
 * JSON by POST requests built with OkHttpUtils and parsed with fastjson. onCreate reads the Intent
 * extras, binds the list and the pull-to-refresh layout, and loads page 1. It then fills the
 * station and switch pickers of the filter view. A pull resets to page 1 and replaces the rows,
 * while a load-more asks for the next page and appends to them. Picking a station or an alarm-only
 * status resets the page and reloads, so page, stationId and onlyAlarm are shared state that every
 * request reads at send time.
 */
package com.zenrilin.qhny.ui.device;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.adapter.CommonAdapter;
import com.zenrilin.qhny.adapter.ViewHolder;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.filter.DeviceFilterView;
import com.zenrilin.qhny.filter.model.FilterEntity;
import com.zenrilin.qhny.util.AppManager;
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

public class DLRealExceptionActivity extends BaseActivity {

    private DeviceFilterView realFilterView;
    private TextView tv_title,tv_no_data;
    private ListView exceptionList;
    private RefreshLayout refreshLayout;
    private CommonAdapter adapter;
    /**
     * page is 1-based and sent as pageIndex, so with pageSize 20 page 3 asks for rows 41 to 60;
     * pull-to-refresh sets it back to 1 and load-more raises it by one.
     */
    private int page = 1,pageSize = 20;
    /**
     * Holds the rows the adapter shows: replaced by the response array on each page-1 load and
     * grown in place by load-more.
     */
    private JSONArray dataList;
    /**
     * "-1" is the id of the "all" entry that both pickers put first, so a stationId of "-1"
     * matches the first entry of the station picker until the user picks another.
     */
    private String unitId = "-1",stationId = "-1",subSysId = "-1",title = "",key = "",deviceId="-1";
    /**
     * Overwritten in initView from the "onlyAlarm" extra, which defaults to false when absent, so
     * this initial true only lasts until then.
     */
    private boolean onlyAlarm = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dl_real_data);

        // Registers the activity with the app-wide AppManager list.
        AppManager.getAppManager().addActivity(this);

        // initView already sends the first list request, so the rows load in parallel with the
        // picker requests sent from initData.
        initView();
        initData();
        initTitle();
        initListener();
    }

    private void initView() {
        dataList = new JSONArray();
        // These extras are read before any request is built, because unitId goes into every
        // request body.
        unitId = getIntent().getStringExtra("unitId");
        subSysId = getIntent().getStringExtra("subSysId");
        onlyAlarm = getIntent().getBooleanExtra("onlyAlarm",false);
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
        // convert fills one row from one JSON record, and the adapter calls it for each visible
        // row.
        adapter = new CommonAdapter<JSONObject>(this, dataList, R.layout.adapter_dl_real_data_list_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject item) {

                LinearLayout ll_content = (LinearLayout) holder.getView(R.id.ll_content);
                // Alternates row backgrounds by even/odd position, so rows 0, 2, 4 are white and
                // 1, 3, 5 gray.
                if(position % 2 == 0){
                    ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
                }else {
                    ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_bg_gray));
                }
                holder.setText(R.id.tv_device,item.getString("SubStation"));
                TextView tv_net_status = (TextView) holder.getView(R.id.tv_net_status);
                // Only StatusId "1" gets the level-0 color; any other id, such as "0" or "2", gets
                // the level-2 color.
                if(item.getString("StatusId").equals("1")){
                    tv_net_status.setTextColor(mContext.getResources().getColor(R.color.color_level_0));
                }else {
                    tv_net_status.setTextColor(mContext.getResources().getColor(R.color.color_level_2));
                }
                // An empty string is shown as a dash so the cell never appears blank; the same
                // rule holds for each field below.
                if(item.getString("StatusName").equals("")){
                    tv_net_status.setText("—");
                }else {
                    tv_net_status.setText(item.getString("StatusName"));
                }
                TextView tv_type = (TextView) holder.getView(R.id.tv_type);
                if(item.getString("Address").equals("")){
                    tv_type.setText("开关: —");
                }else {
                    tv_type.setText("开关: " + item.getString("Address"));
                }
                TextView tv_switch = (TextView) holder.getView(R.id.tv_switch);
                if(item.getString("ShowText").equals("")){
                    tv_switch.setText("—");
                }else {
                    tv_switch.setText(item.getString("ShowText"));
                }
                TextView tv_dy = (TextView) holder.getView(R.id.tv_dy);
                if(item.getString("VoltageAB").equals("")){
                    tv_dy.setText("电压: —");
                }else {
                    tv_dy.setText("电压: " + item.getString("VoltageAB"));
                }
                TextView tv_dl = (TextView) holder.getView(R.id.tv_dl);
                if(item.getString("CurrentA").equals("")){
                    tv_dl.setText("电流: —");
                }else {
                    tv_dl.setText("电流: " + item.getString("CurrentA"));
                }
                TextView tv_collect_time = (TextView) holder.getView(R.id.tv_collect_time);
                // SourceTime and PowerCOS are checked for null before the empty-string test, so a
                // record with no such key also shows a dash.
                if(item.getString("SourceTime") == null){
                    tv_collect_time.setText("采集时间: —");
                }else {
                    if(item.getString("SourceTime").equals("")){
                        tv_collect_time.setText("采集时间: —");
                    }else {
                        tv_collect_time.setText("采集时间: " + item.getString("SourceTime"));
                    }
                }
                TextView tv_useful = (TextView) holder.getView(R.id.tv_useful);
                if(item.getString("PowerCOS") == null){
                    tv_useful.setText("有功功率: —");
                }else {
                    if(item.getString("PowerCOS").equals("")){
                        tv_useful.setText("有功功率: —");
                    }else {
                        tv_useful.setText("有功功率: " + item.getString("PowerCOS"));
                    }
                }
            }
        };
        exceptionList.setAdapter(adapter);
        exceptionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableAutoLoadMore(true);//开启自动加载功能（非必须）
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Posting with zero delay runs the reload on the layout's message queue after the
                // listener returns, not inside the refresh callback itself.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Resetting to 1 makes getRealListData replace the rows instead of
                        // appending to them.
                        page = 1;
                        getRealListData();
                    }
                }, 0);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Raised before the request. A load-more that fails on the network lowers
                        // it again.
                        page += 1;
                        loadMoreData();
                    }
                }, 0);
            }
        });
        // First load of page 1, sent with the stationId and onlyAlarm values in place at this
        // point.
        getRealListData();
    }

    /**
     * Loads page `page` and replaces the whole list with the result; used for the first load,
     * pull-to-refresh and every filter change.
     */
    private void getRealListData(){
        showProgress(true);
        final JSONObject object = new JSONObject();
        object.put("unitId",unitId);
        object.put("stationId",stationId);
        // The filter field holds key, which stays empty here, so the request filters only by unit,
        // station and alarm flag.
        object.put("isOnlyAlarm",onlyAlarm);
        object.put("filter",key);
        object.put("pageIndex",page);
        object.put("pageSize",pageSize);
        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getPowerRealTimeData())
                .content(object.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        dialog.hide();
                        // The refresh spinner is finished on both error and success so the pull
                        // gesture does not stay in its loading state.
                        refreshLayout.finishRefresh();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        JSONObject object = JSONObject.parseObject(s);
                        if(object.getBoolean("IsSuccess")){
                            // dataList now points to the array from the response, so a later
                            // load-more appends to these rows.
                            dataList = object.getJSONArray("Data");

                            // An empty Data array hides the list and shows the no-data text; one
                            // or more rows do the reverse.
                            if(dataList.size() > 0){
                                tv_no_data.setVisibility(View.GONE);
                                exceptionList.setVisibility(View.VISIBLE);
                            }else {
                                tv_no_data.setVisibility(View.VISIBLE);
                                exceptionList.setVisibility(View.GONE);
                            }
                            // AllCount is the server's total, not the number of rows loaded, so
                            // with title "Alarms" and AllCount 57 the title reads "Alarms(共57条)"
                            // even when only 20 rows are shown.
                            tv_title.setText(title + "(共" + object.getString("AllCount") + "条)");

                            adapter.setData(dataList);
                        }else {
                            // A failed result shows the server's Message, run through
                            // EscapeUtils.unescape first, and leaves the current rows as they are.
                            showDialog(EscapeUtils.unescape(object.getString("Message")));
                        }
                    }
                });
    }

    /**
     * Same request body as getRealListData, but it uses the already raised page and appends the
     * returned rows instead of replacing them.
     */
    private void loadMoreData(){
        showProgress(true);
        final JSONObject object = new JSONObject();
        object.put("unitId",unitId);
        object.put("stationId",stationId);
        object.put("isOnlyAlarm",onlyAlarm);
        object.put("filter",key);
        object.put("pageIndex",page);
        object.put("pageSize",pageSize);
        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getPowerRealTimeData())
                .content(object.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        // Undoes the increment made in onLoadMore so the next pull up asks for the
                        // same page again.
                        page -= 1;
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        JSONObject object = JSONObject.parseObject(s);
                        if(object.getBoolean("IsSuccess")){
                            JSONArray array = object.getJSONArray("Data");
                            // Appends to the same array the adapter was given, then hands it back
                            // through setData so the list redraws with the old and new rows.
                            dataList.addAll(array);
                            adapter.setData(dataList);
                        }else {
                            showDialog(EscapeUtils.unescape(object.getString("Message")));
                        }
                    }
                });
    }

    private void initTitle() {
        // Labels the two filter columns: the station picker and the switch picker.
        realFilterView.setTitle("变电所", "综保");
    }

    private void initData() {
        // Both picker requests run at the same time, each filling its own part of the filter view
        // when it answers.
        getStationListData();
        getStationSwitchData();
    }

    private void initListener() {
        realFilterView.setOnFilterClickListener(new DeviceFilterView.OnFilterClickListener() {
            @Override
            public void onFilterClick(int position) {
                // Opens the panel for the tapped filter column.
                realFilterView.show(position);
            }
        });

        realFilterView.setOnItemDeviceClickListener(new DeviceFilterView.OnItemDeviceClickListener() {
            @Override
            public void onItemDeviceClick(FilterEntity deviceEntity) {
                // A new station also narrows the switch picker, because getStationSwitchData sends
                // the new stationId, and the list reloads from page 1.
                stationId = deviceEntity.getValue();
                page = 1;
                getStationSwitchData();
                getRealListData();
            }
        });

        realFilterView.setOnItemParameterClickListener(new DeviceFilterView.OnItemParameterClickListener() {
            @Override
            public void onItemParameterClick(FilterEntity parameterEntity) {
            }
        });

        realFilterView.setOnItemStatusClickListener(new DeviceFilterView.OnItemStatusClickListener() {
            @Override
            public void onItemStatusClick(int type, String status) {
                // Only type 2 changes the alarm flag, set to true only when status is exactly
                // "true"; any other type reloads from page 1 with the flag unchanged.
                if(type == 2){
                    if(status.equals("true")){
                        onlyAlarm = true;
                    }else {
                        onlyAlarm = false;
                    }
                }
                page = 1;
                getRealListData();
            }
        });

        realFilterView.setOnItemTimeClickListener(new DeviceFilterView.OnItemTimeClickListener() {
            @Override
            public void onItemTimeClick(String start, String end) {
                // Shows only the end value as a short toast; the time filter is not added to any
                // request.
                Toast.makeText(DLRealExceptionActivity.this,end,Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open filter panel and leaves the activity only when no panel is
        // showing.
        if (realFilterView.isShowing()) {
            realFilterView.resetAllStatus();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Fills the station picker, with up to 1000 stations of the unit in a single page; failures
     * are ignored and leave the picker as it was.
     */
    public void getStationListData(){
        JSONObject object = new JSONObject();
        object.put("unitId",unitId);
        object.put("pageIndex", 1);
        object.put("pageSize", 1000);
        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().GetPowerStationInfo())
                .content(object.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        JSONObject object = JSONObject.parseObject(s);
                        if(object.getBoolean("IsSuccess")){
                            JSONArray in_array = object.getJSONArray("Data");
                            List<FilterEntity> deviceList = new ArrayList<>();
                            // The "all stations" entry comes first with value "-1", the same value
                            // stationId starts with.
                            deviceList.add(new FilterEntity("全部变电所","-1"));
                            for(int k = 0;k < in_array.size();k ++){
                                // Each station is shown by its Address and selected by its ID.
                                deviceList.add(new FilterEntity(in_array.getJSONObject(k).getString("Address"),in_array.getJSONObject(k).getString("ID")));
                            }
                            realFilterView.setDeviceData(deviceList);
                        }
                    }
                });
    }

    /**
     * Fills the switch picker for the current stationId, so with "-1" it lists the switches of the
     * whole unit; failures are ignored.
     */
    public void getStationSwitchData(){
        JSONObject object = new JSONObject();
        object.put("unitId",unitId);
        object.put("stationId",stationId);
        object.put("pageIndex", 1);
        object.put("pageSize", 1000);
        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().GetPowerStationSwitchInfo())
                .content(object.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        JSONObject object = JSONObject.parseObject(s);
                        if(object.getBoolean("IsSuccess")){
                            JSONArray array = object.getJSONArray("Data");
                            // array and in_array are read from the same Data field, so the two
                            // lists built below get the same entries.
                            JSONArray in_array = object.getJSONArray("Data");

                            List<FilterEntity> list = new ArrayList<>();
                            list.add(new FilterEntity("全部综保","-1"));
                            for(int k = 0;k < array.size();k ++){
                                // Each entry reads "(SubStation)Address" and carries the DeviceId
                                // as its value, so a record with SubStation "S1" and Address "K2"
                                // is shown as "(S1)K2".
                                list.add(new FilterEntity("(" + array.getJSONObject(k).getString("SubStation") + ")" + array.getJSONObject(k).getString("Address"),array.getJSONObject(k).getString("DeviceId")));
                            }

                            List<FilterEntity> secondList = new ArrayList<>();
                            secondList.add(new FilterEntity("全部综保","-1"));
                            for(int m = 0;m < in_array.size();m ++){
                                secondList.add(new FilterEntity("(" + in_array.getJSONObject(m).getString("SubStation") + ")" + in_array.getJSONObject(m).getString("Address"),in_array.getJSONObject(m).getString("DeviceId")));
                            }
                            // Both lists start with the "all switches" entry with value "-1".
                            realFilterView.setParameterData(list,secondList);
                        }
                    }
                });
    }
}
