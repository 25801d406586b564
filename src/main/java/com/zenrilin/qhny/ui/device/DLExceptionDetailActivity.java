/*
 * Shows a paged list of exception records for the unit and subsystem passed in the launching
 * intent, narrowed by device, parameter, an "only exceptions" flag and a date range that starts as
 * the last month. The filter view drives the queries. One request fills its device choices, and
 * another fills its parameter choices and runs again whenever a device is picked. Picking a
 * parameter, status or time reloads page one. Pull-to-refresh replaces the list from page one,
 * while load-more raises the shared page counter and appends. Every request posts a JSON body to a
 * URL from PreferenceManager and checks IsSuccess before reading Data.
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

public class DLExceptionDetailActivity extends BaseActivity {

    /**
     * 1-based page index sent as pageIndex; shared by refresh, load-more and
     * getExceptionDetailData, which always resets it to 1.
     */
    private int page = 1;
    private int pageSize = 20;

    private RefreshLayout refreshLayout;
    private ListView exceptionList;
    private CommonAdapter adapter;
    /**
     * Rows shown by the adapter; a refresh swaps in the reply's Data array, and load-more appends
     * into whichever array that was, so setData must be called after each change.
     */
    private JSONArray dataList;

    /**
     * "-1" matches the value of the "全部" entry added to the device choices, so a deviceId of "-1"
     * is the same as that entry being selected.
     */
    private String regionId = "-1";
    private String unitId = "";
    private String deviceId = "-1";
    /**
     * Reset to "-1" whenever a device is chosen; the parameter choices contain no entry with that
     * value.
     */
    private String parameterId = "-1";
    private String subSysId = "";

    private String beginDate = "";
    private String endDate = "";
    /**
     * Sent as onlyEx in every exception query; only the status item at position 2 changes it.
     */
    private boolean onlyEx = false;

    /**
     * Kept separately so the header can be rebuilt with the record count after each refresh.
     */
    private String title = "";
    
    private TextView tv_title;
    private TextView tv_no_data;

    private DeviceFilterView realFilterView;

    /**
     * Order matters: initView reads the intent extras and sets the default dates, which initData
     * and initTime then send to the server and the filter view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dl_exception_detail);
        AppManager.getAppManager().addActivity(this);
        initView();
        initData();
        initTitle();
        initTime();
        initListener();
    }

    private void initView() {
        dataList = new JSONArray();
        subSysId = getIntent().getStringExtra("subSysId");
        unitId = getIntent().getStringExtra("unitId");
        // Default range is one month back up to now; it is also what the filter view shows until
        // the user picks another range.
        beginDate = DateUtil.getOneMonthAgo();
        endDate = DateUtil.getCurrentTime();
        
        tv_title = findViewById(R.id.tv_title);
        title = getIntent().getStringExtra("title");
        tv_title.setText(title);
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        realFilterView = findViewById(R.id.real_filterView);

        tv_no_data = findViewById(R.id.tv_no_data);
        exceptionList = findViewById(R.id.data_list);
        adapter = new CommonAdapter<JSONObject>(this, dataList, R.layout.adapter_dl_exception_detail_list_item) {
            @Override
            public void convert(ViewHolder helper, JSONObject item) {
                LinearLayout ll_content = (LinearLayout) helper.getView(R.id.ll_content);
                // Even positions get a white background and odd positions get a gray one, giving
                // striped rows.
                if (position % 2 == 0) {
                    ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
                } else {
                    ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_bg_gray));
                }

                TextView tv_device = (TextView) helper.getView(R.id.tv_device);
                // Empty fields show a dash placeholder instead of blank text; the same pattern
                // repeats for the fields below.
                if (item.getString("Address").equals("")) {
                    tv_device.setText("—");
                } else {
                    tv_device.setText(item.getString("Address"));
                }

                helper.setText(R.id.tv_status, item.getString("StatusName"));

                TextView tv_type = (TextView) helper.getView(R.id.tv_type);
                if (item.getString("ParaName").equals("")) {
                    tv_type.setText("参数: —");
                } else {
                    tv_type.setText("参数: " + item.getString("ParaName"));
                }

                TextView tv_max_value = (TextView) helper.getView(R.id.tv_max_value);
                if (item.getString("MaxValue").equals("")) {
                    tv_max_value.setText("最大值: —");
                } else {
                    tv_max_value.setText("最大值: " + item.getString("MaxValue"));
                }

                TextView tv_start_time = (TextView) helper.getView(R.id.tv_start_time);
                if (item.getString("STime").equals("")) {
                    tv_start_time.setText("开始时间: —");
                } else {
                    tv_start_time.setText("开始时间: " + item.getString("STime"));
                }

                TextView tv_end_time = (TextView) helper.getView(R.id.tv_end_time);
                // ETime is checked for null before the empty test, so a missing end time and an
                // empty one both show the dash.
                if (item.getString("ETime") != null) {
                    if (!item.getString("ETime").equals("")) {
                        tv_end_time.setText("结束时间: " + item.getString("ETime"));
                    } else {
                        tv_end_time.setText("结束时间: —");
                    }
                } else {
                    tv_end_time.setText("结束时间: —");
                }

                TextView tv_last_time = (TextView) helper.getView(R.id.tv_last_time);
                // The duration is tested as a string for presence, then read as a long and
                // formatted by DateUtil.longToTime2.
                if (item.getString("AbnomalLong") == null) {
                    tv_last_time.setText("时长: —");
                } else {
                    if (!item.getString("AbnomalLong").equals("")) {
                        tv_last_time.setText("时长: " + DateUtil.longToTime2(item.getLong("AbnomalLong")));
                    } else {
                        tv_last_time.setText("时长: —");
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

        refreshLayout = findViewById(R.id.refreshLayout);
        // Lets the list trigger the load-more listener on its own when scrolled to the bottom.
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A zero delay still defers the reload to a later pass of the UI message queue
                // instead of running it inside the listener callback.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        getExceptionDetailData();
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
                        // The page is raised before the request; loadMoreData lowers it again on
                        // failure, so if page 3 fails the counter returns to 2 and the next
                        // attempt asks for 3 again.
                        page++;
                        loadMoreData();
                    }
                }, 0);
            }
        });

        // First load, sent with the default filters before the user touches the filter view.
        getExceptionDetailData();
    }

    /**
     * Builds the query from the current filter fields and replaces the whole list with the first
     * page of results.
     */
    private void getExceptionDetailData() {
        // the list is replaced, so always start again from the first page
        page = 1;
        showProgress(true);
        JSONObject json = new JSONObject();
        json.put("regionId", regionId);
        json.put("unitId", unitId);
        json.put("subSysId", subSysId);
        json.put("deviceId", deviceId);
        json.put("parameterId", parameterId);
        json.put("beginDate", beginDate);
        json.put("endDate", endDate);
        json.put("onlyEx", onlyEx);
        json.put("pageIndex", page);
        json.put("pageSize", pageSize);

        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDeviceExceptionDetailData())
                .content(json.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        // Ends the pull-to-refresh animation on failure as well, so the header
                        // does not keep spinning.
                        refreshLayout.finishRefresh();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        JSONObject json = JSONObject.parseObject(response);
                        if (json.getBoolean("IsSuccess")) {
                            // The reply's array becomes the list itself, so later load-more pages
                            // are appended to it.
                            dataList = json.getJSONArray("Data");

                            // An empty first page hides the list and shows the no-data text
                            // instead.
                            if (dataList.size() > 0) {
                                tv_no_data.setVisibility(View.GONE);
                                exceptionList.setVisibility(View.VISIBLE);
                            } else {
                                tv_no_data.setVisibility(View.VISIBLE);
                                exceptionList.setVisibility(View.GONE);
                            }

                            // AllCount is the server's total, not the page size; with title "X"
                            // and AllCount 57 the header reads "X(共57条)".
                            tv_title.setText(title + "(共" + json.getString("AllCount") + "条)");

                            adapter.setData(dataList);
                        } else {
                            showDialog(EscapeUtils.unescape(json.getString("Message")));
                        }
                    }
                });
    }

    /**
     * Sends the same filters as a refresh but with the already incremented page, then appends the
     * rows; the header count and the no-data text are left as they are.
     */
    private void loadMoreData() {
        showProgress(true);
        JSONObject json = new JSONObject();
        json.put("regionId", regionId);
        json.put("unitId", unitId);
        json.put("subSysId", subSysId);
        json.put("deviceId", deviceId);
        json.put("parameterId", parameterId);
        json.put("beginDate", beginDate);
        json.put("endDate", endDate);
        json.put("onlyEx", onlyEx);
        json.put("pageIndex", page);
        json.put("pageSize", pageSize);

        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDeviceExceptionDetailData())
                .content(json.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        // Undoes the increment made before the request so the failed page is asked
                        // for again next time.
                        page--;
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        JSONObject json = JSONObject.parseObject(response);
                        if (json.getBoolean("IsSuccess")) {
                            JSONArray data = json.getJSONArray("Data");
                            // Appends to the array taken from the last refresh; setData then hands
                            // the adapter that grown array.
                            dataList.addAll(data);
                            adapter.setData(dataList);
                        } else {
                            page--;
                            showDialog(EscapeUtils.unescape(json.getString("Message")));
                        }
                    }
                });
    }

    private void initTitle() {
        // Labels the two choice tabs of the filter view, for devices and for parameters.
        realFilterView.setTitle("综保", "参数");
    }

    private void initTime() {
        realFilterView.setTime(beginDate, endDate);
    }

    /**
     * Starts both choice requests; each is asynchronous and fills the filter view whenever its
     * reply arrives, in either order.
     */
    private void initData() {
        getDeviceListData();
        getDeviceParameterData();
        realFilterView.setTime(beginDate, endDate);
    }

    private void initListener() {
        // Tapping a filter tab opens the panel for that tab's position.
        realFilterView.setOnFilterClickListener(new DeviceFilterView.OnFilterClickListener() {
            @Override
            public void onFilterClick(int position) {
                realFilterView.show(position);
            }
        });
        realFilterView.setOnItemDeviceClickListener(new DeviceFilterView.OnItemDeviceClickListener() {
            @Override
            public void onItemDeviceClick(FilterEntity device) {
                // Choosing a device clears the parameter and narrows the parameter choices to that
                // device. The exception list is queried again once a parameter is picked, and that
                // query uses the new deviceId.
                deviceId= device.getValue();
                parameterId = "-1";
                getDeviceParameterData();
            }
        });
        realFilterView.setOnItemParameterClickListener(new DeviceFilterView.OnItemParameterClickListener() {
            @Override
            public void onItemParameterClick(FilterEntity parameter) {
                parameterId = parameter.getValue();
                getExceptionDetailData();
            }
        });
        realFilterView.setOnItemStatusClickListener(new DeviceFilterView.OnItemStatusClickListener() {
            @Override
            public void onItemStatusClick(int posi, String value) {
                // Only position 2 carries the flag: the string "true" sets it and any other value
                // clears it. Other positions leave onlyEx as it was but still reload the list.
                if (posi == 2) {
                    if (value.equals("true")) {
                        onlyEx = true;
                    } else {
                        onlyEx = false;
                    }
                }
                getExceptionDetailData();
            }
        });
        realFilterView.setOnItemTimeClickListener(new DeviceFilterView.OnItemTimeClickListener() {
            @Override
            public void onItemTimeClick(String start, String end) {
                // The dates are stored as the filter view gives them and then used by the reload
                // from page one.
                beginDate = start;
                endDate = end;
                getExceptionDetailData();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open filter panel by resetting it, and only leaves the screen when
        // no panel is showing.
        if (realFilterView.isShowing()) {
            realFilterView.resetAllStatus();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Asks for up to 1000 devices of every type (typeId -1) for this unit and subsystem in a
     * single page. Each becomes a choice labelled with its Address and valued by its DeviceId,
     * after an "全部" entry valued "-1". A failed request is ignored, so the device choices stay as
     * they were.
     */
    public void getDeviceListData() {
        JSONObject json = new JSONObject();
        json.put("unitId", unitId);
        json.put("subSysId", subSysId);
        json.put("typeId", -1);
        json.put("pageIndex", 1);
        json.put("pageSize", 1000);

        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDeviceInfoBindComBox())
                .content(json.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        JSONObject json = JSONObject.parseObject(response);
                        if (json.getBoolean("IsSuccess")) {
                            JSONArray deviceInfo = json.getJSONArray("Data");

                            List<FilterEntity> deviceList = new ArrayList<FilterEntity>();
                            deviceList.add(new FilterEntity("全部", "-1"));
                            for (int i = 0; i < deviceInfo.size(); i++) {
                                deviceList.add(new FilterEntity(deviceInfo.getJSONObject(i).getString("Address"),
                                        deviceInfo.getJSONObject(i).getString("DeviceId")));
                            }
                            realFilterView.setDeviceData(deviceList);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }
                });
    }

    /**
     * Asks for up to 1000 parameters of the current deviceId, so it must run after deviceId is
     * updated. Each choice is labelled "(DeviceAddress)Name" and valued by ParameterId; a device
     * address "A1" and name "Ia" give "(A1)Ia".
     */
    public void getDeviceParameterData() {
        JSONObject json = new JSONObject();
        json.put("unitId", unitId);
        json.put("subSysId", subSysId);
        json.put("deviceId", deviceId);
        json.put("pageIndex", 1);
        json.put("pageSize", 1000);

        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().GetDeviceParameterInfo())
                .content(json.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request clears both parameter lists, so choices for a
                        // previously selected device are not offered.
                        realFilterView.setParameterData(new ArrayList<FilterEntity>(), new ArrayList<FilterEntity>());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        JSONObject json = JSONObject.parseObject(response);
                        if (json.getBoolean("IsSuccess")) {
                            JSONArray parameterInfo = json.getJSONArray("Data");
                            // Both arrays are read from the same Data field, so the two lists
                            // passed to setParameterData are built from the same entries.
                            JSONArray parameterData = json.getJSONArray("Data");

                            List<FilterEntity> parameterList = new ArrayList<FilterEntity>();
                            for (int i = 0; i < parameterInfo.size(); i++) {
                                parameterList.add(new FilterEntity("(" + parameterInfo.getJSONObject(i).getString("DeviceAddress") + ")" + parameterInfo.getJSONObject(i).getString("Name"),
                                        parameterInfo.getJSONObject(i).getString("ParameterId")));
                            }
                            List<FilterEntity> changeList = new ArrayList<FilterEntity>();
                            for (int i = 0; i < parameterData.size(); i++) {
                                changeList.add(new FilterEntity("(" + parameterData.getJSONObject(i).getString("DeviceAddress") + ")" + parameterData.getJSONObject(i).getString("Name"),
                                        parameterData.getJSONObject(i).getString("ParameterId")));
                            }
                            realFilterView.setParameterData(parameterList, changeList);
                        }
                    }
                });
    }
}
