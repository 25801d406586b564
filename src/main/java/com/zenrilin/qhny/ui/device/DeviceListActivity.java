/*
 * Shows a paged list of devices for the unit passed in the launching intent, narrowed by a type
 * and a search text picked on DeviceSearchActivity. initView sets up the views, a
 * DeviceInfoAdapter that reports item actions back to this activity, and the refresh layout, then
 * makes the first request. Pull-down, the filter result and startup call getDeviceInfoData, which
 * replaces the list, while pull-up calls loadMoreData, which appends. Both read the shared
 * pageIndex and key fields, so the filter must be stored before either is called.
 */
package com.zenrilin.qhny.ui.device;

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
import com.zenrilin.qhny.adapter.DeviceInfoAdapter;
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

public class DeviceListActivity extends BaseActivity implements DeviceInfoAdapter.ItemClickListener {

    private RefreshLayout refreshLayout;
    private TextView tv_no_data;
    private ListView device_list;
    /**
     * pageIndex is 1-based. It is reset to 1 for a full reload, raised before a load-more and
     * lowered again when that load-more fails.
     */
    private int pageIndex = 1, pageSize = 20;
    /**
     * typeId starts at "-1" and key at empty, which is what the first request sends. typeName is
     * kept only to hand back to the filter screen.
     */
    private String unitId, key = "", typeId = "-1", typeName = "";
    private JSONArray dataList;
    private DeviceInfoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);

        initView();
    }

    private void initView() {
        dataList = new JSONArray();
        // unitId is set once here, and every request in this class sends it.
        unitId = getIntent().getStringExtra("unitId");

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("设备定义");
        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // The reverse slide animation mirrors the one used when opening the filter screen.
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        ImageView iv_filter = findViewById(R.id.iv_filter);
        iv_filter.setVisibility(View.VISIBLE);
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current type, type name and text are passed in so the filter screen opens
                // with them; its answer comes back in onActivityResult under request code 130.
                Intent intent = new Intent(DeviceListActivity.this, DeviceSearchActivity.class);
                intent.putExtra("typeId", typeId);
                intent.putExtra("typeName", typeName);
                intent.putExtra("key", key);
                startActivityForResult(intent, 130);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        tv_no_data = findViewById(R.id.tv_no_data);
        device_list = findViewById(R.id.device_list);

        adapter = new DeviceInfoAdapter(DeviceListActivity.this, dataList);
        // The activity itself receives the adapter's callbacks through the ItemClickListener
        // methods at the end of the class.
        adapter.setItemClickListener(this);
        device_list.setAdapter(adapter);
        device_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // The zero-delay post runs the reload after the refresh callback returns, and
                // pageIndex is reset so the result replaces the list.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = 1;
                        getDeviceInfoData(unitId, typeId);
                    }
                }, 0);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // pageIndex is raised before the request so loadMoreData fetches the next
                        // page; its failure paths step it back.
                        pageIndex += 1;
                        loadMoreData(unitId, typeId);
                    }
                }, 0);
            }
        });

        getDeviceInfoData(unitId, typeId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Filter chosen in DeviceSearchActivity
        if (requestCode == 130 && resultCode == 131) {
            // Result code 131 for request 130 carries the new filter, so paging restarts at 1 and
            // the list is fully reloaded. Other results keep the current filter.
            pageIndex = 1;

            key = data.getStringExtra("key");
            typeId = data.getStringExtra("typeId");
            typeName = data.getStringExtra("typeName");

            getDeviceInfoData(unitId, typeId);
        }
    }

    /**
     * Sends unit, type, search text (as conTxt), page and size as a JSON body. On success the
     * returned rows replace the list, and either the list or the no-data text is shown depending
     * on the row count. On failure the old rows stay and a dialog explains why.
     */
    private void getDeviceInfoData(String unitId, String typeId) {
        showProgress(true);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("unitId", unitId);
        jsonObject.put("typeId", typeId);
        jsonObject.put("conTxt", key);
        jsonObject.put("pageIndex", pageIndex);
        jsonObject.put("pageSize", pageSize);

        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDeviceDefinitionData())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The dialog and the refresh animation are ended before the outcome is
                        // handled, on both the error and the response path.
                        dialog.hide();
                        refreshLayout.finishRefresh();

                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();

                        JSONObject json = JSONObject.parseObject(response);
                        if (json.getBoolean("IsSuccess")) {
                            // Replacing dataList discards earlier pages, and later load-more
                            // responses append to this array.
                            dataList = json.getJSONArray("Data");
                            if (dataList.size() > 0) {
                                tv_no_data.setVisibility(View.GONE);
                                device_list.setVisibility(View.VISIBLE);
                            } else {
                                tv_no_data.setVisibility(View.VISIBLE);
                                device_list.setVisibility(View.GONE);
                            }

                            adapter.setData(dataList);
                        } else {
                            showDialog(EscapeUtils.unescape(json.getString("Message")));
                        }
                    }
                });
    }

    /**
     * Sends the same body as getDeviceInfoData for the already raised pageIndex. Returned rows are
     * appended and the no-data view is not touched, so an empty page leaves the list as it was.
     */
    private void loadMoreData(String unitId, String typeId) {
        showProgress(true);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("unitId", unitId);
        jsonObject.put("typeId", typeId);
        jsonObject.put("conTxt", key);
        jsonObject.put("pageIndex", pageIndex);
        jsonObject.put("pageSize", pageSize);

        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDeviceDefinitionData())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        // The page is rolled back so the next pull-up retries it. If page 3 fails,
                        // pageIndex returns to 2, and the next pull-up asks for 3 again.
                        pageIndex -= 1;

                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();

                        JSONObject json = JSONObject.parseObject(response);
                        if (json.getBoolean("IsSuccess")) {
                            JSONArray array = json.getJSONArray("Data");
                            dataList.addAll(array);

                            adapter.setData(dataList);
                        } else {
                            // A rejected page is undone the same way, and the server's Message is
                            // unescaped before display.
                            pageIndex -= 1;
                            showDialog(EscapeUtils.unescape(json.getString("Message")));
                        }
                    }
                });
    }

    @Override
    public void longCallBack(int position, View view) {

    }

    @Override
    public void numberCallBack(int number) {

    }

}
