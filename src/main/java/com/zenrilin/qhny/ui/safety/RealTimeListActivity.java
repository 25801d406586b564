/*
 * Shows a paged, pull-to-refresh list of monitoring points for the unit given by the unitId extra,
 * fetched by posting a JSON query to the real-time data URL. getRealListData fetches page 1 and
 * replaces the list. loadMoreData fetches the next page and appends it. Both send the same filter
 * state held in key, typeId and statusId. The filter icon opens SSSearchActivity, and its result
 * (code 111) resets paging and reloads the list. Tapping a row opens the device detail screen with
 * that row's JSON, and the adapter's property callback opens the chart screen for the row's
 * device.
 */
package com.zenrilin.qhny.ui.safety;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.adapter.DetectionAdapter;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * 实时状态列表Activity
 */

public class RealTimeListActivity extends BaseActivity implements DetectionAdapter.ItemClickListener {

    private ListView detectionList;
    private DetectionAdapter adapter;
    private RefreshLayout refreshLayout;
    /**
     * 1-based page number sent with every request. Refresh and filter changes reset it to 1.
     * Load-more raises it before the request and lowers it again if that request fails, so a
     * failed page 3 leaves it at 2.
     */
    private int pageIndex = 1;//当前页码
    private int pageSize = 20;//页面大小
    private String unitId;
    /**
     * Rows shown by the adapter and looked up by click position. A refresh replaces this reference
     * with the response's Data array, and load-more appends to whichever array is current.
     */
    private JSONArray dataList;
    /**
     * Search text from the filter screen, sent as conText; it is empty until a filter is
     * confirmed.
     */
    private String key = "";//模糊查询
    /**
     * Only passed back to the filter screen as a label; it starts null, which SSSearchActivity
     * shows as the all-types text.
     */
    private String typeName;
    /**
     * "-1" is sent until the filter screen returns a value.
     */
    private String typeId = "-1";//设备类型Id
    /**
     * Starts at "-1", the same value SSSearchActivity returns when no status box is checked, so
     * that box pre-filling skips it.
     */
    private String statusId = "-1";
    private TextView tv_no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_time_data);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Created before the adapter is built, so the adapter and the click handlers hold a
        // non-null array before the first response arrives.
        dataList = new JSONArray();
        //设置标题
        Intent i = getIntent();
        // Read once here and reused by every refresh, page load and filter reload.
        unitId = i.getStringExtra("unitId");
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("监测点");

        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        ImageView iv_filter = findViewById(R.id.iv_filter);
        iv_filter.setVisibility(View.VISIBLE);
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(RealTimeListActivity.this, SSSearchActivity.class);
                //回传
                i.putExtra("typeId", typeId);
                i.putExtra("typeName", typeName);
                i.putExtra("statusId", statusId);
                i.putExtra("key", key);
                // Request code 110 is matched in onActivityResult together with result 111, which
                // SSSearchActivity sets on confirm. Leaving that screen by its back button sets no
                // result, so the list is not reloaded.
                startActivityForResult(i, 110);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        tv_no_data = findViewById(R.id.tv_no_data);
        detectionList = findViewById(R.id.address_list);
        adapter = new DetectionAdapter(this, dataList);
        // Registers this activity for the adapter's numberCallBack and propertyCallBack events.
        adapter.setItemClickListener(this);
        detectionList.setAdapter(adapter);
        detectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(RealTimeListActivity.this, DeviceDetailActivity.class);
                // The whole row is serialized to a JSON string, so the detail screen receives
                // every field the list got.
                intent.putExtra("content", dataList.getJSONObject(i).toJSONString());
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        //刷新监听
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Posting with zero delay runs the reload on a later pass of the view's message
                // queue instead of inside the listener call.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reset before the fetch because getRealListData sends pageIndex as it
                        // stands.
                        pageIndex = 1;
                        getRealListData(unitId, typeId, statusId);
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
                        // Raised before the request so loadMoreData asks for the next page; its
                        // failure paths undo this.
                        pageIndex += 1;
                        loadMoreData(unitId, typeId, statusId);
                    }
                }, 0);
            }
        });

        //获取远程数据
        getRealListData(unitId, typeId, statusId);
    }

    @Override
    public void numberCallBack(int position) {
        // Same navigation as a row tap: opens the detail screen with the row serialized as JSON.
        Intent intent = new Intent(RealTimeListActivity.this, DeviceDetailActivity.class);
        intent.putExtra("content", dataList.getJSONObject(position).toJSONString());
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Opens the chart screen for the row's device. type is true only when TypeId is present and
     * starts with "1", so "1002" gives true, while "2001" or a missing TypeId gives false.
     */
    @Override
    public void propertyCallBack(int position) {
        //获取deviceId
        boolean type = dataList.getJSONObject(position).getString("TypeId") != null && dataList
                .getJSONObject(position).getString("TypeId").startsWith("1");
        String deviceId = dataList.getJSONObject(position).getString("DeviceId");
        // This local unitId comes from the row and shadows the field, so the chart gets the
        // device's own unit.
        String unitId = dataList.getJSONObject(position).getString("UnitId");
        Intent intent = new Intent(RealTimeListActivity.this, ChartDetailActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("unitId", unitId);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Filter values are applied only for request 110 with result 111; any other result leaves
        // both the filter and the list unchanged.
        if (requestCode == 110 && resultCode == 111) {
            // The reload must start at the first page of the new query.
            pageIndex = 1;
            //获取候选值
            key = data.getStringExtra("key");
            typeId = data.getStringExtra("typeId");
            statusId = data.getStringExtra("statusId");
            typeName = data.getStringExtra("typeName");
            //刷新数据信息
            getRealListData(unitId, typeId, statusId);
        }
    }

    /**
     * 获取实时信息列表
     */
    private void getRealListData(String unitId, String typeId, String statusId) {
        // Shows the progress dialog that both callbacks close through dialog.hide().
        showProgress(true);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("unitId", unitId);
        jsonObject.put("subSysId", "1001");
        jsonObject.put("typeId", typeId);
        jsonObject.put("statusId", statusId);
        jsonObject.put("conText", key);
        jsonObject.put("pageIndex", pageIndex);
        jsonObject.put("pageSize", pageSize);
        // Posts the query as a JSON body to the URL held by PreferenceManager; the callbacks below
        // update the UI with the outcome.
        OkHttpUtils.postString().addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getRealTimeData())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        // Stops the refresh animation and keeps the current list and pageIndex as
                        // they were.
                        refreshLayout.finishRefresh();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        // On success the whole list is replaced, and the empty-state text and the
                        // ListView are swapped depending on whether Data has rows.
                        if (jsonObject.getBoolean("IsSuccess")) {
                            // Reassigns the field, so later clicks and load-more appends work on
                            // this new array.
                            dataList = jsonObject.getJSONArray("Data");
                            if (dataList.size() > 0) {
                                tv_no_data.setVisibility(View.GONE);
                                detectionList.setVisibility(View.VISIBLE);
                            } else {
                                tv_no_data.setVisibility(View.VISIBLE);
                                detectionList.setVisibility(View.GONE);
                            }
                            adapter.setData(dataList);
                        } else {
                            String message = jsonObject.getString("Message");
                            // The server message goes through EscapeUtils.unescape before it is
                            // shown.
                            showDialog(EscapeUtils.unescape(message));
                        }
                    }
                });
    }

    /**
     * 加载更多信息
     *
     * @param unitId
     * @param typeId
     */
    private void loadMoreData(String unitId, String typeId, String statusId) {
        // Sends the same query as getRealListData, but with the pageIndex already raised by
        // onLoadMore, and appends the result instead of replacing the list.
        showProgress(true);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("unitId", unitId);
        jsonObject.put("subSysId", "1001");
        jsonObject.put("typeId", typeId);
        jsonObject.put("statusId", statusId);
        jsonObject.put("conText", key);
        jsonObject.put("pageIndex", pageIndex);
        jsonObject.put("pageSize", pageSize);
        OkHttpUtils.postString().addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getRealTimeData())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        // Undoes the raise from onLoadMore so the next attempt asks for the same
                        // page again.
                        pageIndex -= 1;
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        if (jsonObject.getBoolean("IsSuccess")) {
                            JSONArray array = jsonObject.getJSONArray("Data");
                            // Appends to the current array. The empty-state view is not touched
                            // here, so an empty Data page leaves the screen as it was.
                            dataList.addAll(array);
                            adapter.setData(dataList);
                        } else {
                            // A rejected page is rolled back the same way as a failed request.
                            pageIndex -= 1;
                            String message = jsonObject.getString("Message");
                            showDialog(EscapeUtils.unescape(message));
                        }

                    }
                });
    }


}
