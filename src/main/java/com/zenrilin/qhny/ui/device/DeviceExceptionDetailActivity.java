/*
 * Shows a paged list of device exception records for the unit and subsystem passed in the
 * launching Intent, with a DeviceFilterView that narrows the query by device, parameter, status
 * flag and time range. The filter values live in activity fields, and every list request sends all
 * of them to the URL from PreferenceManager.getDeviceExceptionDetailData().
 * getExceptionDetailData() fetches page 1 and replaces the list, while loadMoreData() fetches the
 * page held in page and appends it. The filter's device and parameter choices come from two
 * separate requests started in initData(), and picking a device reloads the parameter choices for
 * that device.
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

/**
 * Screen state is kept in plain fields that the request builders read, so a filter pick only has
 * to update a field and then trigger a reload.
 */
public class DeviceExceptionDetailActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    /**
     * A 1-based page index sent as pageIndex: refresh and filter reloads reset it to 1, and
     * load-more raises it before the request and lowers it again when the request fails.
     */
    private int page = 1;
    private int pageSize = 20;

    private TextView tv_title;
    private TextView tv_no_data;
    private DeviceFilterView realFilterView;

    /**
     * Sent as "-1" on every exception query, since nothing in this class assigns it another value.
     */
    private String regionId = "-1";
    private String unitId = "";
    /**
     * "-1" is the same value the all-devices and all-parameters filter entries carry, so the first
     * query and choosing those entries send the same id.
     */
    private String deviceId = "-1";
    private String parameterId = "-1";
    private String subSysId = "";
    private String beginDate = "";
    private String endDate = "";
    /**
     * Changed only by status picks of filterType 2, and sent as the boolean onlyEx on each
     * exception query.
     */
    private boolean onlyEx = false;
    private String title = "";

    /**
     * Backs the adapter. The first-page response swaps in the server's array, and load-more
     * appends to whichever array is current.
     */
    private JSONArray dataList;
    private CommonAdapter adapter;
    private ListView exceptionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_exception_detail);
        AppManager.getAppManager().addActivity(this);

        // initView must run first because it finds realFilterView, which initData and initListener
        // use, and it already starts the first page request.
        initView();
        initData();
        initListener();
    }

    private void initView() {

        dataList = new JSONArray();
        subSysId = getIntent().getStringExtra("subSysId");
        unitId = getIntent().getStringExtra("unitId");
        // The first range runs from the start of the month to now, and initData passes the same
        // pair to the filter so its time display matches the first query.
        beginDate = DateUtil.getTimeOfMonthStartString();
        endDate = DateUtil.getCurrentTime();

        tv_title = (TextView) findViewById(R.id.tv_title);
        // The Intent title is kept in a field because each first-page response rebuilds the header
        // from it plus the total count.
        title = getIntent().getStringExtra("title");
        tv_title.setText(title);

        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        realFilterView = (DeviceFilterView) findViewById(R.id.real_filterView);

        tv_no_data = (TextView) findViewById(R.id.tv_no_data);

        exceptionList = (ListView) findViewById(R.id.data_list);
        // Each row is a JSONObject from the server's Data array, and empty fields are shown as a
        // dash.
        adapter = new CommonAdapter<JSONObject>(this, dataList, R.layout.adapter_device_exception_detail_list_item) {
            @Override
            public void convert(ViewHolder viewHolder, JSONObject itemEntity) {

                LinearLayout ll_content = viewHolder.getView(R.id.ll_content);
                // Row backgrounds alternate by even and odd position: rows 0, 2 and 4 are white,
                // rows 1 and 3 are gray.
                if (position % 2 == 0) {
                    ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
                } else {
                    ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_bg_gray));
                }

                TextView tv_device = viewHolder.getView(R.id.tv_device);
                // Address, ParaName, MaxValue and STime are only compared against the empty
                // string, while ETime and AbnomalLong below are also checked for null before that
                // comparison.
                if (itemEntity.getString("Address").equals("")) {
                    tv_device.setText("—");
                } else {
                    tv_device.setText(itemEntity.getString("Address"));
                }

                viewHolder.setText(R.id.tv_status, itemEntity.getString("StatusName"));

                TextView tv_type = viewHolder.getView(R.id.tv_type);
                if (itemEntity.getString("ParaName").equals("")) {
                    tv_type.setText("参数: —");
                } else {
                    tv_type.setText("参数: " + itemEntity.getString("ParaName"));
                }

                TextView tv_max_value = viewHolder.getView(R.id.tv_max_value);
                if (itemEntity.getString("MaxValue").equals("")) {
                    tv_max_value.setText("最大值: —");
                } else {
                    tv_max_value.setText("最大值: " + itemEntity.getString("MaxValue"));
                }

                TextView tv_start_time = viewHolder.getView(R.id.tv_start_time);
                if (itemEntity.getString("STime").equals("")) {
                    tv_start_time.setText("开始时间: —");
                } else {
                    tv_start_time.setText("开始时间: " + itemEntity.getString("STime"));
                }

                TextView tv_end_time = viewHolder.getView(R.id.tv_end_time);
                if (itemEntity.getString("ETime") == null) {
                    tv_end_time.setText("结束时间: —");
                } else {
                    if (!itemEntity.getString("ETime").equals("")) {
                        tv_end_time.setText("结束时间: " + itemEntity.getString("ETime"));
                    } else {
                        tv_end_time.setText("结束时间: —");
                    }
                }

                TextView tv_last_time = viewHolder.getView(R.id.tv_last_time);
                // AbnomalLong is read as text for the null and empty checks and then as a long,
                // which DateUtil.longToTime2 turns into the duration text; a missing or empty
                // value shows 时长: —.
                if (itemEntity.getString("AbnomalLong") == null) {
                    tv_last_time.setText("时长: —");
                } else {
                    if (!itemEntity.getString("AbnomalLong").equals("")) {
                        tv_last_time.setText("时长: " + DateUtil.longToTime2(itemEntity.getLong("AbnomalLong")));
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

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Auto load-more lets the list ask for the next page when it is scrolled to the end, which
        // goes through the OnLoadMoreListener below.
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The reload is posted to the layout's message queue with no delay instead of
                // running inside the listener callback.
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
                        // page is raised before loadMoreData reads it, so after page 1 the first
                        // load-more sends pageIndex 2.
                        page++;
                        loadMoreData();
                    }
                }, 0);
            }
        });

        // The first request for the screen, sent with the Intent's unitId and subSysId and the
        // default month-to-now range.
        getExceptionDetailData();
    }


    private void getExceptionDetailData() {

        // the list is replaced with the response, so always start from the first page
        page = 1;

        // The progress shown here is hidden by dialog.hide() in both callbacks, and both also
        // finish the refresh so the pull header does not stay open on error.
        showProgress(true);

        JSONObject params = new JSONObject();
        params.put("regionId", regionId);
        params.put("unitId", unitId);
        params.put("subSysId", subSysId);
        params.put("deviceId", deviceId);
        params.put("parameterId", parameterId);
        params.put("beginDate", beginDate);
        params.put("endDate", endDate);
        params.put("onlyEx", onlyEx);
        // This is always 1 because of the reset above, even when a filter listener calls this
        // after several load-more pages.
        params.put("pageIndex", page);
        params.put("pageSize", pageSize);

        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDeviceExceptionDetailData())
                .content(params.toString())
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
                        // IsSuccess decides the branch; when it is false, the server's Message is
                        // unescaped and shown and the list is left unchanged.
                        JSONObject object = JSONObject.parseObject(response);
                        boolean isSuccess = object.getBoolean("IsSuccess");
                        if (isSuccess) {
                            // The field now points at the server's array, so later loadMoreData
                            // calls append to it.
                            dataList = object.getJSONArray("Data");
                            if (dataList.size() > 0) {
                                tv_no_data.setVisibility(View.GONE);
                                exceptionList.setVisibility(View.VISIBLE);
                            } else {
                                tv_no_data.setVisibility(View.VISIBLE);
                                exceptionList.setVisibility(View.GONE);
                            }

                            // AllCount is the server's total, not the number of rows loaded: with
                            // title "A" and AllCount 35 the header reads A(共35条) even while only
                            // 20 rows are shown.
                            tv_title.setText(title + "(共" + object.getString("AllCount") + "条)");
                            adapter.setData(dataList);
                        } else {
                            showDialog(EscapeUtils.unescape(object.getString("Message")));
                        }
                    }
                });
    }

    private void loadMoreData() {

        showProgress(true);

        JSONObject params = new JSONObject();
        params.put("regionId", regionId);
        params.put("unitId", unitId);
        params.put("subSysId", subSysId);
        params.put("deviceId", deviceId);
        params.put("parameterId", parameterId);
        params.put("beginDate", beginDate);
        params.put("endDate", endDate);
        params.put("onlyEx", onlyEx);
        // pageIndex is the value already raised by the load-more listener; the rest of the body is
        // the same filter set as the first-page query.
        params.put("pageIndex", page);
        params.put("pageSize", pageSize);

        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDeviceExceptionDetailData())
                .content(params.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        // finishLoadMore is used here instead of finishRefresh because the
                        // load-more gesture starts this request.
                        refreshLayout.finishLoadMore();
                        // Undoes the increment so the next attempt asks for the same page: a
                        // failure on page 3 sets page back to 2, and the next load-more sends 3
                        // again.
                        page--;
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        JSONObject object = JSONObject.parseObject(response);
                        boolean isSuccess = object.getBoolean("IsSuccess");
                        if (isSuccess) {
                            JSONArray array = object.getJSONArray("Data");
                            // Rows are appended, but the title count and the no-data view are not
                            // updated here, so they keep the values from the last first-page
                            // response.
                            dataList.addAll(array);
                            adapter.setData(dataList);
                        } else {
                            // A server-side failure rolls page back the same way a network error
                            // does.
                            page--;
                            showDialog(EscapeUtils.unescape(object.getString("Message")));
                        }
                    }
                });
    }

    private void initData() {
        // Both filter-option requests start without waiting for each other, and
        // getDeviceParameterData sends deviceId while it is still "-1", so it asks for the
        // parameters of all devices.
        getDeviceListData();
        getDeviceParameterData();
        realFilterView.setTime(beginDate, endDate);
    }

    private void initListener() {
        realFilterView.setOnFilterClickListener(new DeviceFilterView.OnFilterClickListener() {
            @Override
            public void onFilterClick(int type) {
                // The filter view opens the panel for the tapped filter type.
                realFilterView.show(type);
            }
        });

        realFilterView.setOnItemDeviceClickListener(new DeviceFilterView.OnItemDeviceClickListener() {
            @Override
            public void onItemDeviceClick(FilterEntity filterEntity) {
                // Choosing a device clears the parameter and reloads the parameter choices for that
                // device. The exception list is queried with the new deviceId on the next
                // parameter, status or time pick, or on a pull to refresh.
                deviceId = filterEntity.getValue();
                parameterId = "-1";
                getDeviceParameterData();
            }
        });

        realFilterView.setOnItemParameterClickListener(new DeviceFilterView.OnItemParameterClickListener() {
            @Override
            public void onItemParameterClick(FilterEntity filterEntity) {
                parameterId = filterEntity.getValue();
                getExceptionDetailData();
            }
        });

        realFilterView.setOnItemStatusClickListener(new DeviceFilterView.OnItemStatusClickListener() {
            @Override
            public void onItemStatusClick(int filterType, String itemName) {

                // Only filterType 2 changes onlyEx: itemName "true" sets it and any other name
                // clears it. Other types leave onlyEx as it is but still reload page 1.
                if (filterType == 2) {
                    if (itemName.equals("true")) {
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
            public void onItemTimeClick(String startTime, String endTime) {
                // The picked range replaces the month-start default and is sent on this query and
                // every later one.
                beginDate = startTime;
                endDate = endTime;
                getExceptionDetailData();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While a filter panel is open, Back closes it through resetAllStatus instead of leaving
        // the screen.
        if (realFilterView.isShowing()) {
            realFilterView.resetAllStatus();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 获取设备数据
     */
    public void getDeviceListData() {

        JSONObject params = new JSONObject();
        params.put("unitId", unitId);
        params.put("subSysId", subSysId);
        // typeId -1 and a single page of 1000 rows fetch the device choices in one request, so the
        // choice list holds at most what that one page returns.
        params.put("typeId", -1);
        params.put("pageIndex", 1);
        params.put("pageSize", 1000);

        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDeviceInfoBindComBox())
                .content(params.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        JSONObject object = JSONObject.parseObject(response);
                        boolean isSuccess = object.getBoolean("IsSuccess");
                        if (isSuccess) {
                            JSONArray array = object.getJSONArray("Data");

                            List<FilterEntity> list = new ArrayList<>();
                            // The first entry is the all-devices choice with value "-1", matching
                            // the default deviceId; each server row follows with Address as the
                            // label and DeviceId as the value.
                            FilterEntity filterEntity = new FilterEntity("全部设备", "-1");
                            list.add(filterEntity);
                            for (int i = 0; i < array.size(); i++) {
                                FilterEntity deviceEntity = new FilterEntity(array.getJSONObject(i).getString("Address"), array.getJSONObject(i).getString("DeviceId"));
                                list.add(deviceEntity);
                            }

                            realFilterView.setDeviceData(list);
                        }
                    }
                });

    }

    /**
     * 获取设备参数
     */
    public void getDeviceParameterData() {

        JSONObject params = new JSONObject();
        params.put("unitId", unitId);
        params.put("subSysId", subSysId);
        params.put("deviceId", deviceId);
        params.put("pageIndex", 1);
        params.put("pageSize", 1000);

        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().GetDeviceParameterInfo())
                .content(params.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure the filter still gets two lists that each hold only the
                        // all-parameters entry, so the only choice left gives parameterId the
                        // value "-1".
                        List<FilterEntity> emptyList_1 = new ArrayList<>();
                        emptyList_1.add(new FilterEntity("全部参数", "-1"));
                        List<FilterEntity> emptyList_2 = new ArrayList<>();
                        emptyList_2.add(new FilterEntity("全部参数", "-1"));
                        realFilterView.setParameterData(emptyList_1, emptyList_2);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        JSONObject object = JSONObject.parseObject(response);
                        boolean isSuccess = object.getBoolean("IsSuccess");
                        if (isSuccess) {
                            JSONArray parameterArray = object.getJSONArray("Data");

                            List<FilterEntity> parameterList_1 = new ArrayList<>();
                            // array1 is read from the same Data key as parameterArray, so the two
                            // lists built below hold the same entries, each labelled
                            // (DeviceAddress)Name with ParameterId as the value.
                            JSONArray array1 = object.getJSONArray("Data");
                            FilterEntity filterEntity = new FilterEntity("全部参数", "-1");
                            parameterList_1.add(filterEntity);
                            for (int i = 0; i < parameterArray.size(); i++) {
                                FilterEntity parameterEntity_1 = new FilterEntity("(" + parameterArray.getJSONObject(i).getString("DeviceAddress") + ")" + parameterArray.getJSONObject(i).getString("Name"), parameterArray.getJSONObject(i).getString("ParameterId"));
                                parameterList_1.add(parameterEntity_1);
                            }

                            List<FilterEntity> parameterList_2 = new ArrayList<>();
                            FilterEntity filterEntity_2 = new FilterEntity("全部参数", "-1");
                            parameterList_2.add(filterEntity_2);
                            for (int j = 0; j < array1.size(); j++) {
                                FilterEntity parameterEntity_2 = new FilterEntity("(" + array1.getJSONObject(j).getString("DeviceAddress") + ")" + array1.getJSONObject(j).getString("Name"), array1.getJSONObject(j).getString("ParameterId"));
                                parameterList_2.add(parameterEntity_2);
                            }

                            // Both lists start with the all-parameters entry, so a response with 3
                            // parameters gives two lists of 4 entries each.
                            realFilterView.setParameterData(parameterList_1, parameterList_2);
                        }
                    }
                });

    }

}
