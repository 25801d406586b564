/*
 * Shows a paged list of real-time power readings for one unit, and lets the user narrow it by
 * station and by an alarm-only switch. The unit id, title and alarm flag come from the launching
 * intent, and each query is posted as JSON to the real-time endpoint. Pull-to-refresh reloads page
 * 1 and replaces the list, while load-more asks for the next page and appends it. The filter panel
 * is filled from two more requests, one for stations and one for switch devices. The fields page,
 * stationId and onlyAlarm are shared state that every data request reads, and the filter callbacks
 * change them.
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

/**
 * Every request uses the same JSON envelope: the response's IsSuccess decides between reading Data
 * and showing the unescaped Message in a dialog.
 */
public class DLRealDataActivity extends BaseActivity {

    private TextView tv_title;
    private RefreshLayout refreshLayout;
    private ListView exceptionList;
    private JSONArray dataList;
    /**
     * One-based page index sent as pageIndex; reset to 1 by refresh and filter changes, raised by
     * load-more and lowered again when that load fails.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Overwritten from the intent in initView, which runs before any request is sent.
     */
    private String unitId = "-1";
    /**
     * "-1" matches the value of the "全部变电所" entry built in getStationListData, so the first load
     * and that entry query every station.
     */
    private String stationId = "-1";
    private String subSysId = "-1";
    private String title = "";
    private String key = "";
    private String deviceId = "-1";
    /**
     * Sent as isOnlyAlarm; set first from the intent and later from the status filter's third
     * option.
     */
    private boolean onlyAlarm = false;

    private DeviceFilterView realFilterView;
    private CommonAdapter adapter;
    private TextView tv_no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dl_real_data);
        AppManager.getAppManager().addActivity(this);
        initView();
        initData();
        initTitle();
        initListener();
    }

    private void initView() {
        dataList = new JSONArray();
        // A missing extra makes this null rather than the "-1" default, and null is what the
        // requests would then send.
        unitId = getIntent().getStringExtra("unitId");
        subSysId = getIntent().getStringExtra("subSysId");
        onlyAlarm = getIntent().getBooleanExtra("onlyAlarm", false);
        tv_title = findViewById(R.id.tv_title);
        title = getIntent().getStringExtra("title");
        tv_title.setText(title);
        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        realFilterView = findViewById(R.id.real_filterView);
        tv_no_data = findViewById(R.id.tv_no_data);
        exceptionList = findViewById(R.id.data_list);
        adapter = new CommonAdapter<JSONObject>(this, dataList, R.layout.adapter_dl_real_data_list_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject jsonObject) {
                LinearLayout ll_content = holder.getView(R.id.ll_content);
                // Alternates row backgrounds, white for even positions and gray for odd ones, e.g.
                // rows 0 and 2 white, row 1 gray.
                if (position % 2 == 0) {
                    ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
                } else {
                    ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_bg_gray));
                }
                holder.setText(R.id.tv_device, jsonObject.getString("SubStation"));
                TextView tv_net_status = holder.getView(R.id.tv_net_status);
                // StatusId "1" gets the level-0 color; any other value gets the level-2 color.
                if (jsonObject.getString("StatusId").equals("1")) {
                    tv_net_status.setTextColor(mContext.getResources().getColor(R.color.color_level_0));
                } else {
                    tv_net_status.setTextColor(mContext.getResources().getColor(R.color.color_level_2));
                }

                // Throughout convert, an empty field is shown as an em dash so that the row layout
                // keeps a value in every slot.
                if(jsonObject.getString("StatusName").equals("")) {
                    tv_net_status.setText("—");
                } else {
                    tv_net_status.setText(jsonObject.getString("StatusName"));
                }

                TextView tv_type = holder.getView(R.id.tv_type);
                if (jsonObject.getString("Address").equals("")) {
                    tv_type.setText("开关: —");
                } else {
                    tv_type.setText("开关: " + jsonObject.getString("Address"));
                }

                TextView tv_switch = holder.getView(R.id.tv_switch);
                if (jsonObject.getString("ShowText").equals("")) {
                    tv_switch.setText("—");
                } else {
                    tv_switch.setText(jsonObject.getString("ShowText"));
                }

                TextView tv_dy = holder.getView(R.id.tv_dy);
                if (jsonObject.getString("VoltageAB").equals("")) {
                    tv_dy.setText("电压: —");
                } else {
                    tv_dy.setText("电压: " + jsonObject.getString("VoltageAB"));
                }
                TextView tv_dl = holder.getView(R.id.tv_dl);
                if (jsonObject.getString("CurrentA").equals("")) {
                    tv_dl.setText("电流: —");
                } else {
                    tv_dl.setText("电流: " + jsonObject.getString("CurrentA"));
                }
                TextView tv_collect_time = holder.getView(R.id.tv_collect_time);
                // SourceTime and PowerCOS are also checked for null, so a missing key shows the
                // dash too instead of the text "null".
                if (jsonObject.getString("SourceTime")!=null) {
                    if(jsonObject.getString("SourceTime").equals("")) {
                        tv_collect_time.setText("采集时间: —");
                    } else {
                        tv_collect_time.setText("采集时间: " + jsonObject.getString("SourceTime"));
                    }
                } else {
                    tv_collect_time.setText("采集时间: " + "—");
                }

                TextView tv_useful = holder.getView(R.id.tv_useful);
               if (jsonObject.getString("PowerCOS") == null) {
                   tv_useful.setText("有功功率: —");
               } else {
                   if (jsonObject.getString("PowerCOS").equals("")) {
                       tv_useful.setText("有功功率: —");
                   } else {
                       tv_useful.setText("有功功率: " + jsonObject.getString("PowerCOS"));
                   }
               }
            }
        };
        exceptionList.setAdapter(adapter);
        // Row taps are handled by an empty listener, so tapping a row has no effect.
        exceptionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });

        refreshLayout = findViewById(R.id.refreshLayout);
        // With auto load-more on, scrolling to the bottom fires the load-more listener below
        // without a pull gesture.
        refreshLayout.setEnableAutoLoadMore(true);//开启列表滚动到最底部时自动加载更多
        //下拉刷新事件监听
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A delay of 0 posts the work to the view's message queue, so it runs after the
                // current refresh callback returns rather than inside it.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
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
                        // The page is raised before the request; loadMoreData's failure paths
                        // lower it again so the next attempt asks for the same page.
                        page++;
                        loadMoreData();
                    }
                }, 0);
            }
        });

        // First load, done while the filter data from initData may still be in flight.
        getRealListData();
    }

    private void getRealListData() {
        // Each response and error path hides the shared dialog and ends the refresh animation, so
        // the spinner stops whether or not the request succeeds.
        showProgress(true);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("unitId", unitId);
        jsonObject.put("stationId", stationId);
        jsonObject.put("isOnlyAlarm", onlyAlarm);
        jsonObject.put("filter", key);
        jsonObject.put("pageIndex", page);
        jsonObject.put("pageSize", pageSize);
        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getPowerRealTimeData())
                .content(jsonObject.toString())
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
                            // Replaces the list with the new page's array instead of appending to
                            // it. loadMoreData later appends to this same array, e.g. a 20-row
                            // first page plus a 15-row second page gives 35 rows.
                            dataList = jsonObject.getJSONArray("Data");
                            if (dataList.size() > 0) {
                                tv_no_data.setVisibility(View.GONE);
                                exceptionList.setVisibility(View.VISIBLE);
                            } else {
                                tv_no_data.setVisibility(View.VISIBLE);
                                exceptionList.setVisibility(View.GONE);
                            }
                            // The title shows the server's total count, not the number of loaded
                            // rows, e.g. "Title(共57条)" even when only 20 rows are loaded.
                            tv_title.setText(title + "(共" + jsonObject.getString("AllCount") + "条)");
                            adapter.setData(dataList);
                        } else {
                            showDialog(EscapeUtils.unescape(jsonObject.getString("Message")));
                        }
                    }
                });
    }

    /**
     * Sends the same body as getRealListData with the already raised page. The only difference is
     * how the result is used: the returned Data is appended rather than used to replace the list.
     */
    private void loadMoreData() {
        showProgress(true);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("unitId", unitId);
        jsonObject.put("stationId", stationId);
        jsonObject.put("isOnlyAlarm", onlyAlarm);
        jsonObject.put("filter", key);
        jsonObject.put("pageIndex", page);
        jsonObject.put("pageSize", pageSize);
        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getPowerRealTimeData())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        // Uses finishLoadMore instead of finishRefresh, because this request was
                        // started by the load-more gesture.
                        refreshLayout.finishLoadMore();
                        // Rolls the page back so the failed page is requested again next time
                        // instead of being skipped.
                        page--;
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        if (jsonObject.getBoolean("IsSuccess")) {
                            JSONArray array = jsonObject.getJSONArray("Data");
                            // An empty Data array adds nothing, and the list and title are left
                            // unchanged.
                            dataList.addAll(array);
                            adapter.setData(dataList);
                        } else {
                            page--;
                            showDialog(EscapeUtils.unescape(jsonObject.getString("Message")));
                        }
                    }
                });
    }

    private void initTitle() {
        // Labels the filter panel's station tab and switch-device tab.
        realFilterView.setTitle("变电所", "综保");
    }

    private void initData() {
        // Both filter lists load in parallel with the first data request; the switch list uses the
        // initial stationId of "-1".
        getStationListData();
        getStationSwitchData();
    }

    private void initListener() {
        realFilterView.setOnFilterClickListener(new DeviceFilterView.OnFilterClickListener() {
            @Override
            public void onFilterClick(int index) {
                // Opens the panel for the tapped tab index.
                realFilterView.show(index);
            }
        });
        realFilterView.setOnItemDeviceClickListener(new DeviceFilterView.OnItemDeviceClickListener() {
            @Override
            public void onItemDeviceClick(FilterEntity entity) {
                // The value of the chosen FilterEntity is the station ID, or "-1" for the
                // all-stations entry.
                stationId = entity.getValue();
                page = 1;
                // Reloads the switch list so that it is scoped to the new station, then reloads
                // the data from page 1.
                getStationSwitchData();
                getRealListData();
            }
        });
        realFilterView.setOnItemParameterClickListener(new DeviceFilterView.OnItemParameterClickListener() {
            @Override
            public void onItemParameterClick(FilterEntity entity) {

            }
        });
        realFilterView.setOnItemStatusClickListener(new DeviceFilterView.OnItemStatusClickListener() {
            @Override
            public void onItemStatusClick(int selectIndex, String switchContent) {
                // Only option 2 changes the alarm filter, and it maps the string "true" to true
                // and any other string to false. Any status choice still resets to page 1 and
                // reloads.
                if (selectIndex == 2) {
                    if (switchContent.equals("true")) {
                        onlyAlarm = true;
                    } else {
                        onlyAlarm = false;
                    }
                }
                page = 1;
                getRealListData();
            }
        });
        realFilterView.setOnItemTimeClickListener(new DeviceFilterView.OnItemTimeClickListener() {
            @Override
            public void onItemTimeClick(String startTime, String endTime) {
                // Time selection only shows the end time in a toast; it does not change the query.
                Toast.makeText(DLRealDataActivity.this, endTime, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While the filter panel is open, Back resets and closes the panel instead of leaving the
        // screen.
        if (realFilterView.isShowing()) {
            realFilterView.resetAllStatus();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 变电所列表
     */
    public void getStationListData() {
        // Asks for up to 1000 stations in one page, so the dropdown holds at most that many
        // entries after the all-stations entry.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("unitId", unitId);
        jsonObject.put("pageIndex", 1);
        jsonObject.put("pageSize", 1000);
        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().GetPowerStationInfo())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    // Failures are ignored here, and the station dropdown keeps whatever it had
                    // before.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        if (jsonObject.getBoolean("IsSuccess")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("Data");
                            List<FilterEntity> deviceList = new ArrayList<>();
                            // The "-1" entry comes first so that choosing it sets stationId back
                            // to all stations.
                            deviceList.add(new FilterEntity("全部变电所", "-1"));
                            for (int i = 0; i < jsonArray.size(); i++) {
                                // Each entry shows the station's Address and carries its ID, which
                                // becomes stationId when chosen.
                                deviceList.add(new FilterEntity(jsonArray.getJSONObject(i).getString("Address"), jsonArray.getJSONObject(i).getString("ID")));
                            }
                            realFilterView.setDeviceData(deviceList);
                        }
                    }
                });
    }

    /**
     * 综保列表
     */
    public void getStationSwitchData() {
        // Scoped by the current stationId, so with "-1" it lists switch devices across all
        // stations.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("unitId", unitId);
        jsonObject.put("stationId", stationId);
        jsonObject.put("pageIndex", 1);
        jsonObject.put("pageSize", 1000);
        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().GetPowerStationSwitchInfo())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    // Failures are ignored, and the previous device lists stay in the panel.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        if (jsonObject.getBoolean("IsSuccess")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("Data");
                            JSONArray jsonArray2 = jsonObject.getJSONArray("Data");
                            // Two lists with the same entries are built from the same Data array
                            // and passed as the status and parameter lists. Each label reads
                            // "(SubStation)Address" and each value is the DeviceId, with a "-1"
                            // all-devices entry first.
                            List<FilterEntity> statusList = new ArrayList<>();
                            statusList.add(new FilterEntity("全部综保", "-1"));
                            for (int i = 0; i < jsonArray.size(); i++) {
                                statusList.add(new FilterEntity("(" + jsonArray.getJSONObject(i).getString("SubStation") + ")" + jsonArray.getJSONObject(i).getString("Address"), jsonArray.getJSONObject(i).getString("DeviceId")));
                            }

                            List<FilterEntity> parameterList = new ArrayList<>();
                            parameterList.add(new FilterEntity("全部综保", "-1"));
                            for (int i = 0; i < jsonArray2.size(); i++) {
                                parameterList.add(new FilterEntity("(" + jsonArray2.getJSONObject(i).getString("SubStation") + ")" + jsonArray2.getJSONObject(i).getString("Address"), jsonArray2.getJSONObject(i).getString("DeviceId")));
                            }
                            realFilterView.setParameterData(statusList, parameterList);
                        }
                    }
                });
    }
}
