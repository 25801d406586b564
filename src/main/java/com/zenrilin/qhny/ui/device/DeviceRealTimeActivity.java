/*
 * Shows a paged list of real-time device readings for the unit and subsystem passed in the
 * launching Intent, fetched as JSON by POST and filtered by device and alarm status. onCreate runs
 * initView, then initData, then initListener. initView builds the list adapter and the
 * pull-to-refresh and load-more handlers, then requests the first page. initData fills the
 * filter's device and parameter options, and initListener wires the filter choices. The fields
 * page, deviceId, onlyAlarm and dataList are shared by all handlers. Each filter change resets
 * page to 1 and calls getRealListData, which replaces the rows, while loadMoreData appends the
 * next page and steps page back when a request fails.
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
 * @Description 设备实时  数据
 */
public class DeviceRealTimeActivity extends BaseActivity {

    /**
     * Filter bar offering device, parameter and status choices; its point and time filters are
     * hidden in initView.
     */
    private DeviceFilterView realFilterView;

    private TextView tv_no_data;
    private ListView list_record;
    private CommonAdapter adapter;
    private RefreshLayout refreshLayout;

    /**
     * Rows bound to the adapter: getRealListData replaces this array with the response array, and
     * loadMoreData appends to it.
     */
    private JSONArray dataList;

    private TextView tv_title;

    /**
     * Sent as pageIndex starting from 1; load-more raises it before the request, and both of
     * loadMoreData's failure paths lower it again so the same page is asked for next time.
     */
    private int page = 1; // 查询数据分页
    private int pageSize = 20; // 每次查询的条数

    /**
     * Sent unchanged in every real-time request; nothing in this class assigns it.
     */
    private String regionId = "-1";
    private String unitId = "";
    /**
     * "-1" is also the value of the "全部设备" option built in getDeviceListData, so all devices are
     * queried until the user picks one.
     */
    private String deviceId = "-1";
    private String subSysId = "";
    private String title = "";

    private boolean onlyAlarm = false; //默认false  true  查询只包括报警数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_real_time);
        // Order matters: initView creates the adapter, views and refreshLayout that the first
        // request's callbacks use, and initListener only attaches filter handlers afterwards.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        dataList = new JSONArray();
        // Both extras are copied into every request body sent by this class.
        subSysId = getIntent().getStringExtra("subSysId");
        unitId = getIntent().getStringExtra("unitId");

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
        realFilterView.hidePoint();
        realFilterView.hideTime();
        tv_no_data = findViewById(R.id.tv_no_data);

        list_record = findViewById(R.id.list_record);

        // Each row shows the device address, the name (a dash when absent) and the value text (a
        // dash when null or empty), coloured by StatusId.
        adapter = new CommonAdapter<JSONObject>(this, dataList, R.layout.adapter_device_real_time_list_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject itemData) {
                LinearLayout ll_content = (LinearLayout) holder.getView(R.id.ll_content);
                // Backgrounds alternate by adapter position: position 0 is white, 1 gray, 2 white,
                // and so on.
                if (adapter.getPosition() % 2 == 0) {
                    ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
                } else {
                    ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_bg_gray));
                }


                holder.setText(R.id.tv_device, itemData.getString("Address"));
                if (itemData.getString("Name") == null) {
                    holder.setText(R.id.tv_address, "—");
                } else {
                    holder.setText(R.id.tv_address, itemData.getString("Name"));
                }
                if (itemData.getString("StatusId") != null) {
                    String StatusId = itemData.getString("StatusId");
                    TextView tv_value = (TextView) holder.getView(R.id.tv_value);
                    // StatusId "1" gets color_level_0 and any other value color_level_2; when
                    // StatusId is missing the text colour is not set here.
                    if (StatusId.equals("1")) {
                        tv_value.setTextColor(mContext.getResources().getColor(R.color.color_level_0));
                    } else {
                        tv_value.setTextColor(mContext.getResources().getColor(R.color.color_level_2));
                    }
                }

                if (itemData.getString("ShowText") == null || itemData.getString("ShowText").equals("")) {
                    holder.setText(R.id.tv_value, "—");
                } else {
                    holder.setText(R.id.tv_value, itemData.getString("ShowText"));
                }

            }
        };
        list_record.setAdapter(adapter);
        list_record.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableAutoLoadMore(true);//是否启用上拉加载功能
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A zero delay still posts the reload to the layout's message queue, so it runs
                // after the listener callback returns.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Pull-to-refresh always restarts at page 1, so the response replaces
                        // every loaded row.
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
                        // Raised before the request; loadMoreData lowers it again if the request
                        // fails.
                        page = page + 1;
                        loadMoreData();
                    }
                }, 0);
            }
        });

        // The first page is requested as soon as the views exist, before the filter option lists
        // have arrived.
        getRealListData();
    }

    private void initData() {
        // Both requests run independently; their results only fill the filter options and their
        // errors are ignored.
        getDeviceListData();
        getDeviceParameterData();
    }

    private void initListener() {
        realFilterView.setOnFilterClickListener(new DeviceFilterView.OnFilterClickListener() {
            @Override
            public void onFilterClick(int position) {
                realFilterView.show(position);
            }
        });

        realFilterView.setOnItemDeviceClickListener(new DeviceFilterView.OnItemDeviceClickListener() {
            @Override
            public void onItemDeviceClick(FilterEntity entity) {
                // Picking a device reloads that device's parameter options and page 1 of the
                // readings.
                deviceId = entity.getValue();
                page = 1;
                getDeviceParameterData();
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
            public void onItemStatusClick(int position, String status) {
                // Position 1 keeps onlyAlarm as it is; position 2 sets it only when status is
                // exactly "true"; every position then refetches page 1.
                if (position == 1) {
                    //不做处理
                } else if (position == 2) {
                    //是否报警存在的查询
                    if (status.equals("true")) {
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
                Toast.makeText(DeviceRealTimeActivity.this, endTime, Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open filter panel; only when none is showing does it leave the
        // activity.
        if (realFilterView.isShowing()) {
            realFilterView.resetAllStatus();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * 获取设备实时数据
     */
    private void getRealListData() {
        showProgress(true);
        // Body carries region, unit, subsystem, device, alarm-only flag and paging; loadMoreData
        // sends the same keys with the raised page.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("regionId", regionId);
        jsonObject.put("unitId", unitId);
        jsonObject.put("subSysId", subSysId);
        jsonObject.put("deviceId", deviceId);
        jsonObject.put("onlyAlarm", onlyAlarm);
        jsonObject.put("pageIndex", page);
        jsonObject.put("pageSize", pageSize);

        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDeviceRealData())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {


                    @Override
                    public void onError(Call call, Exception e, int i) {
                        //数据请求失败，callback是UI线程
                        dialog.hide();
                        // The refresh indicator is finished whether the fetch came from a pull or
                        // from a filter change.
                        refreshLayout.finishRefresh();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        //数据请求成功，callback是UI线程
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        JSONObject object = JSONObject.parseObject(response);
                        if (object.getBoolean("IsSuccess")) {
                            // The new array replaces all earlier pages; the empty-state text shows
                            // instead of the list when it has no rows.
                            dataList = object.getJSONArray("Data");
                            if (dataList.size() > 0) {
                                tv_no_data.setVisibility(View.GONE);
                                list_record.setVisibility(View.VISIBLE);
                            } else {
                                tv_no_data.setVisibility(View.VISIBLE);
                                list_record.setVisibility(View.GONE);
                            }

                            // AllCount is the server's total, not the number of rows loaded; for
                            // AllCount 57 the title reads title + "(共57条)".
                            tv_title.setText(title + "(共" + object.getString("AllCount") + "条)");
                            adapter.setData(dataList);
                        } else {
                            // The server message is unescaped by EscapeUtils before it is shown.
                            showDialog(EscapeUtils.unescape(object.getString("Message")));
                        }
                    }
                });
    }


    /**
     * 加载更多的数据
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

        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDeviceRealData())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {


                    @Override
                    public void onError(Call call, Exception e, int i) {
                        //数据请求失败，callback是UI线程
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        // Undoing the increment keeps page in step with the loaded rows: if page 3
                        // fails, page returns to 2 and the next load-more asks for 3 again.
                        page = page - 1;
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        //数据请求成功，callback是UI线程
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        JSONObject object = JSONObject.parseObject(response);
                        if (object.getBoolean("IsSuccess")) {
                            JSONArray array = object.getJSONArray("Data");
                            // Rows are appended to the current list; the title count and the
                            // empty-state view are left as they are.
                            dataList.addAll(array);
                            adapter.setData(dataList);
                        } else {
                            page = page - 1;
                            showDialog(EscapeUtils.unescape(object.getString("Message")));
                        }
                    }
                });
    }


    /**
     * 设备数据
     */
    public void getDeviceListData() {
        // Device options come from one page of up to 1000 entries, with typeId -1.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("unitId", unitId);
        jsonObject.put("subSysId", subSysId);
        jsonObject.put("typeId", -1);
        jsonObject.put("pageIndex", 1);
        jsonObject.put("pageSize", 1000);
        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDeviceInfoBindComBox())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        //数据请求成功，callback是UI线程
                        JSONObject object = JSONObject.parseObject(response);
                        if (object.getBoolean("IsSuccess")) {
                            JSONArray array = object.getJSONArray("Data");
                            List<FilterEntity> deviceList = new ArrayList<>();
                            // The first option carries "-1", matching the default deviceId; each
                            // later option is labelled by Address and carries DeviceId as its
                            // value.
                            deviceList.add(new FilterEntity("全部设备", "-1"));
                            for (int i = 0; i < array.size(); i++) {
                                deviceList.add(new FilterEntity(array.getJSONObject(i).getString("Address"), array.getJSONObject(i).getString("DeviceId")));
                            }
                            realFilterView.setDeviceData(deviceList);
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        //数据请求失败，callback是UI线程

                    }
                });

    }


    /**
     * 设备参数
     */
    public void getDeviceParameterData() {
        // The query is scoped to the current deviceId, which is why the device filter handler
        // calls this again after each choice.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("unitId", unitId);
        jsonObject.put("subSysId", subSysId);
        jsonObject.put("deviceId", deviceId);
        jsonObject.put("pageIndex", 1);
        jsonObject.put("pageSize", 1000);
        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().GetDeviceParameterInfo())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        //数据请求成功，callback是UI线程
                        JSONObject object = JSONObject.parseObject(response);
                        if (object.getBoolean("IsSuccess")) {
                            JSONArray array = object.getJSONArray("Data");
                            // Both arrays are read from the same Data key, so the two lists built
                            // below end up with the same entries and are passed together to
                            // setParameterData.
                            JSONArray array1 = object.getJSONArray("Data");
                            List<FilterEntity> deviceList = new ArrayList<>();
                            deviceList.add(new FilterEntity("全部参数", "-1"));
                            for (int i = 0; i < array.size(); i++) {
                                // Labels read "(DeviceAddress)Name", for example "(12)" followed
                                // by the name, with ParameterId as the value; the list starts with
                                // a "-1" option for all parameters.
                                deviceList.add(new FilterEntity("(" + array.getJSONObject(i).getString("DeviceAddress") + ")" + array.getJSONObject(i).getString("Name"), array.getJSONObject(i).getString("ParameterId")));
                            }
                            List<FilterEntity> deviceList1 = new ArrayList<>();
                            deviceList1.add(new FilterEntity("全部参数", "-1"));
                            for (int i = 0; i < array1.size(); i++) {
                                deviceList1.add(new FilterEntity("(" + array1.getJSONObject(i).getString("DeviceAddress") + ")" + array1.getJSONObject(i).getString("Name"), array1.getJSONObject(i).getString("ParameterId")));
                            }
                            realFilterView.setParameterData(deviceList, deviceList1);
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        //数据请求失败，callback是UI线程

                    }
                });

    }

}
