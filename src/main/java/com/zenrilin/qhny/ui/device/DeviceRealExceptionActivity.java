/*
 * Shows a paged list of device real-time readings, filtered to alarms by default, for the unit and
 * subsystem passed in the launching intent, with a filter bar above the list. Start-up runs in a
 * fixed order: initView binds views and fires the first page request, initData asks for the device
 * and parameter options, and initListener wires the filter selections. The page counter and
 * dataList are shared. A refresh or filter change sets page to 1 and replaces the list, while
 * load-more raises page, appends, and lowers page again on failure. Picking a device updates
 * deviceId, reloads the parameter options and restarts the list.
 */
package com.zenrilin.qhny.ui.device;

import android.content.Intent;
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
import com.zenrilin.qhny.ui.safety.ChartDetailActivity;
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

public class DeviceRealExceptionActivity extends BaseActivity {

    /**
     * Array that backs the adapter. A first-page response replaces the reference, and later
     * load-more responses append to whichever array is current.
     */
    private JSONArray dataList;
    private TextView tv_title;
    private DeviceFilterView realFilterView;
    private TextView tv_no_data;
    private ListView list_record;
    private CommonAdapter adapter;
    private RefreshLayout refreshLayout;
    /**
     * Page number sent as pageIndex, starting at 1, with 20 rows per request, so the second load
     * asks for pageIndex 2.
     */
    private int page = 1, pageSize = 20;
    private String regionId = "-1";
    private String unitId = "-1";
    /**
     * "-1" matches the value of the "全部设备" option built in getDeviceListData, so the default is
     * the same as picking every device.
     */
    private String deviceId = "-1";
    private String subSysId = "";
    private String title = "";
    /**
     * Sent as onlyAlarm. Status filter type 2 sets it from the string "true" or any other value.
     */
    private boolean onlyAlarm = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_real_exception);
        // initView must run first: it assigns refreshLayout, adapter and the filter view that
        // initData's and initListener's callbacks use.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        dataList = new JSONArray();
        Intent intent = getIntent();
        // If an extra is absent, getStringExtra gives null and the field defaults are replaced by
        // null.
        subSysId = intent.getStringExtra("subSysId");
        unitId = intent.getStringExtra("unitId");

        tv_title = findViewById(R.id.tv_title);
        title = intent.getStringExtra("title");
        tv_title.setText(title);
        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        realFilterView = findViewById(R.id.real_filterView);
        realFilterView.hidePoint();
        realFilterView.hideTime();

        tv_no_data = findViewById(R.id.tv_no_data);
        list_record = findViewById(R.id.list_record);

        // Binds one JSON row per list item. Fields missing from the row are shown as an em dash,
        // not the text "null".
        adapter = new CommonAdapter<JSONObject>(DeviceRealExceptionActivity.this, dataList, R.layout.adapter_device_real_exception_list_item) {
            @Override
            public void convert(ViewHolder holder, final JSONObject object) {
                LinearLayout ll_content = holder.getView(R.id.ll_content);
                // Stripes rows by the position the adapter reports: even rows are white and odd
                // rows are gray, so rows 0 and 2 are white and row 1 is gray.
                if (adapter.getPosition() % 2 == 0) {
                    ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
                } else {
                    ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_bg_gray));
                }
                holder.setText(R.id.tv_device, object.getString("Address"));
                if (object.getString("Statusname") == null) {
                    holder.setText(R.id.tv_status, "—");
                } else {
                    holder.setText(R.id.tv_status, object.getString("Statusname"));
                }

                if (object.getString("Name") == null) {
                    holder.setText(R.id.tv_type, "参数: —");
                } else {
                    holder.setText(R.id.tv_type, "参数: " + object.getString("Name"));
                }
                if (object.getString("ShowText") == null) {
                    holder.setText(R.id.tv_value, "实时值: —");
                } else {
                    holder.setText(R.id.tv_value, "实时值: " + object.getString("ShowText"));
                }
                if (object.getString("SourceTime") == null) {
                    holder.setText(R.id.tv_collect_time, "采集时间: —");
                } else {
                    holder.setText(R.id.tv_collect_time, "采集时间: " + object.getString("SourceTime"));
                }

                TextView tv_chart = holder.getView(R.id.tv_chart);
                // The listener is set on every bind, so a recycled row view opens the chart for
                // the object it currently shows.
                tv_chart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(DeviceRealExceptionActivity.this, ChartDetailActivity.class);
                        intent.putExtra("deviceId", object.getString("DeviceId"));
                        intent.putExtra("unitId", unitId);
                        // String.valueOf turns a missing TypeId into "null", which gives false. A
                        // TypeId of "12" gives true.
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

        refreshLayout = findViewById(R.id.refreshLayout);
        // Lets the layout ask for the next page on its own when the list is scrolled to the
        // bottom.
        refreshLayout.setEnableAutoLoadMore(true);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A zero-delay post queues the reload on the layout's UI thread, so it runs after
                // the refresh callback returns.
                refreshLayout.getLayout().postDelayed(new Runnable() {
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
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page is raised before the request because loadMoreData reads it.
                        // Both of its failure paths lower it again so the same page can be
                        // retried.
                        page = page + 1;
                        loadMoreData();
                    }
                }, 0);
            }
        });

        // The first load runs only after refreshLayout is assigned, because the response handlers
        // call finishRefresh on it.
        getRealListData();
    }

    private void getRealListData() {
        showProgress(true);

        // Body shared with loadMoreData. Only page differs between the two requests.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("regionId", regionId);
        jsonObject.put("unitId", unitId);
        jsonObject.put("subSysId", subSysId);
        jsonObject.put("deviceId", deviceId);
        jsonObject.put("onlyAlarm", onlyAlarm);
        jsonObject.put("pageIndex", page);
        jsonObject.put("pageSize", pageSize);

        // Posts the body as JSON to the real-data URL that PreferenceManager supplies.
        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDeviceRealData())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The progress dialog is hidden and the refresh animation ended on both
                        // error and success, so the spinner stops either way.
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        JSONObject result = JSONObject.parseObject(response);
                        if (result.getBoolean("IsSuccess")) {
                            // The array from the response replaces dataList outright, so a refresh
                            // drops every row that earlier pages appended.
                            dataList = result.getJSONArray("Data");
                            // An empty first page shows the no-data text in place of the list.
                            if (dataList.size() > 0) {
                                tv_no_data.setVisibility(View.GONE);
                                list_record.setVisibility(View.VISIBLE);
                            } else {
                                tv_no_data.setVisibility(View.VISIBLE);
                                list_record.setVisibility(View.GONE);
                            }

                            // The server total goes into the title. For example, title "Alarms"
                            // with AllCount 57 shows "Alarms(共57条)".
                            tv_title.setText(title + "(共" + result.getString("AllCount") + "条)");

                            adapter.setData(dataList);
                        } else {
                            // The server message is unescaped by EscapeUtils before it is shown.
                            showDialog(EscapeUtils.unescape(result.getString("Message")));
                        }
                    }
                });
    }

    /**
     * Fetches the page already set by the load-more listener and appends its rows to dataList. It
     * does not touch the empty-state views or the title.
     */
    private void loadMoreData() {
        showProgress(true);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("regionId", regionId);
        jsonObject.put("unitId", unitId);
        jsonObject.put("subSysId", subSysId);
        jsonObject.put("deviceId", deviceId);
        jsonObject.put("onlyAlarm", onlyAlarm);
        jsonObject.put("pageIndex", page);
        jsonObject.put("pageSize", pageSize);

        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDeviceRealData())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        // finishLoadMore, not finishRefresh, ends the footer animation started by
                        // load-more.
                        refreshLayout.finishLoadMore();
                        // Undo the increment so a later load-more asks for the same page again.
                        // For example, a failed page 3 leaves page at 2.
                        page = page - 1;
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        JSONObject result = JSONObject.parseObject(response);
                        if (result.getBoolean("IsSuccess")) {
                            JSONArray data_more_list = result.getJSONArray("Data");
                            // addAll appends to the array the adapter already holds, then setData
                            // rebinds it. For example, after pages 1 and 2 it holds up to 40 rows.
                            dataList.addAll(data_more_list);

                            adapter.setData(dataList);
                        } else {
                            // A server-side failure also rolls the page back, as the network error
                            // path does.
                            page = page - 1;
                            showDialog(EscapeUtils.unescape(result.getString("Message")));
                        }
                    }
                });
    }

    /**
     * Both option requests run alongside the first list request started in initView. Nothing
     * orders the three responses.
     */
    private void initData() {
        getDeviceListData();
        getDeviceParameterData();
    }

    private void initListener() {
        realFilterView.setOnFilterClickListener(new DeviceFilterView.OnFilterClickListener() {
            @Override
            public void onFilterClick(int position) {
                // A tab tap opens that tab's panel. position is handed back to the filter view
                // unchanged.
                realFilterView.show(position);
            }
        });

        realFilterView.setOnItemDeviceClickListener(new DeviceFilterView.OnItemDeviceClickListener() {
            @Override
            public void onItemDeviceClick(FilterEntity entity) {
                // Picking a device narrows both the parameter options and the list, and the list
                // restarts at page 1.
                deviceId = entity.getValue();
                getDeviceParameterData();
                page = 1;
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
            public void onItemStatusClick(int type, String value) {
                // Only type 2 changes state. Any status choice still reloads from page 1 below.
                switch (type) {
                    case 1:
                        break;
                    case 2:
                        if (value.equals("true")) {
                            onlyAlarm = true;
                        } else {
                            onlyAlarm = false;
                        }
                        break;
                }
                page = 1;
                getRealListData();
            }
        });

        realFilterView.setOnItemTimeClickListener(new DeviceFilterView.OnItemTimeClickListener() {
            @Override
            public void onItemTimeClick(String startTime, String endTime) {
                // Time selection only shows the end time as a toast. It changes no request field.
                Toast.makeText(DeviceRealExceptionActivity.this, endTime, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While a filter panel is open, Back resets the filter view, which only the isShowing
        // check allows. Otherwise Back closes the activity.
        if (realFilterView.isShowing()) {
            realFilterView.resetAllStatus();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Loads up to 1000 devices on one page, with typeId -1, to fill the device filter.
     */
    public void getDeviceListData() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("unitId", unitId);
        jsonObject.put("subSysId", subSysId);
        jsonObject.put("typeId", -1);
        jsonObject.put("pageIndex", 1);
        jsonObject.put("pageSize", 1000);

        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDeviceInfoBindComBox())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        JSONObject result = JSONObject.parseObject(response);
                        if (result.getBoolean("IsSuccess")) {
                            JSONArray data_list = result.getJSONArray("Data");
                            List<FilterEntity> entities = new ArrayList<>();
                            // The leading "全部设备" entry carries "-1", the same value deviceId
                            // starts with.
                            entities.add(new FilterEntity("全部设备", "-1"));
                            for (int i = 0; i < data_list.size(); i++) {
                                FilterEntity entity = new FilterEntity(data_list.getJSONObject(i).getString("Address"),
                                        data_list.getJSONObject(i).getString("DeviceId"));

                                entities.add(entity);
                            }
                            realFilterView.setDeviceData(entities);
                        }
                    }

                    // On a network error the filter keeps whatever device options it already had.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }
                });
    }

    /**
     * Loads the parameters of the current deviceId, up to 1000 on one page, to fill the parameter
     * filter. It runs at start-up and again after each device pick.
     */
    public void getDeviceParameterData() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("unitId", unitId);
        jsonObject.put("subSysId", subSysId);
        jsonObject.put("deviceId", deviceId);
        jsonObject.put("pageIndex", 1);
        jsonObject.put("pageSize", 1000);

        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().GetDeviceParameterInfo())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        JSONObject result = JSONObject.parseObject(response);
                        if (result.getBoolean("IsSuccess")) {
                            JSONArray data_list = result.getJSONArray("Data");

                            List<FilterEntity> yc_entities = new ArrayList<>();
                            // Both option lists are built from the same Data array, so they hold
                            // the same entries.
                            JSONArray yx_list = result.getJSONArray("Data");
                            yc_entities.add(new FilterEntity("全部参数", "-1"));
                            for (int i = 0; i < data_list.size(); i++) {
                                // The label puts the device address in brackets before the
                                // parameter name. For example, address "A1" and name "Temp" give
                                // "(A1)Temp", with ParameterId as the value.
                                FilterEntity entity = new FilterEntity("(" + data_list.getJSONObject(i).getString("DeviceAddress") + ")" + data_list.getJSONObject(i).getString("Name"),
                                        data_list.getJSONObject(i).getString("ParameterId"));

                                yc_entities.add(entity);
                            }

                            List<FilterEntity> yx_entities = new ArrayList<>();
                            yx_entities.add(new FilterEntity("全部参数", "-1"));
                            for (int i = 0; i < yx_list.size(); i++) {
                                FilterEntity entity = new FilterEntity("(" + yx_list.getJSONObject(i).getString("DeviceAddress") + ")" + yx_list.getJSONObject(i).getString("Name"),
                                        yx_list.getJSONObject(i).getString("ParameterId"));

                                yx_entities.add(entity);
                            }
                            // Each list passed here starts with a "全部参数" entry whose value is
                            // "-1", followed by the parameters in response order.
                            realFilterView.setParameterData(yc_entities, yx_entities);
                        }
                    }

                    // On a network error the parameter options from the last successful call stay
                    // in place.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }
                });
    }
}
