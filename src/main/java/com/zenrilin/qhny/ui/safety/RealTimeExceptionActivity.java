/*
 * Lists real-time device exception records for one unit, fetched by POSTing a JSON body to the
 * real-time data address 20 rows at a time. The unit, status, type and title come from intent
 * extras; SSSearchActivity can return a new key, type and status with result 111, which restarts
 * at page 1. Refresh replaces dataList with page 1, while load-more increments pageIndex, appends
 * the next page and steps pageIndex back when the call fails. A row tap opens DeviceDetailActivity
 * with the row's JSON, and the adapter's own callback opens ChartDetailActivity for that row's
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
import com.zenrilin.qhny.adapter.RealTimeExceptionAdapter;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.util.DateUtil;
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
 * Implements the adapter's ItemClickListener so clickCallBack receives positions from
 * RealTimeExceptionAdapter, separate from the ListView row click.
 */
public class RealTimeExceptionActivity extends BaseActivity implements RealTimeExceptionAdapter.ItemClickListener{

    private ListView detectionList;
    private JSONArray dataList;
    private RealTimeExceptionAdapter adapter;
    private RefreshLayout refreshLayout;
    private TextView tv_no_data;
    /**
     * typeId, statusId and key are sent in every request body (key as "conText"); typeName only
     * travels to and from the filter screen.
     */
    private String typeId = "";
    private String key = "";
    private String statusId = "";
    private String typeName = "";
    private String unitId;
    private String title;

    private int pageIndex = 1;
    /**
     * Twenty rows per request; with pageIndex 3 the server is asked for the third block of 20.
     */
    private int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_exception);
        initView();
    }

    private void initView() {
        dataList = new JSONArray();

        // These extras seed the first request; only the filter result can change typeId and
        // statusId afterwards, while unitId stays fixed.
        unitId = getIntent().getStringExtra("unitId");
        statusId = getIntent().getStringExtra("statusId");
        typeId = getIntent().getStringExtra("typeId");
        title = getIntent().getStringExtra("title");

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(title);

        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        ImageView iv_filter = (ImageView) findViewById(R.id.iv_filter);
        iv_filter.setVisibility(View.VISIBLE);
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RealTimeExceptionActivity.this,SSSearchActivity.class);
                intent.putExtra("typeId",typeId);
                intent.putExtra("typeName",typeName);
                intent.putExtra("statusId",statusId);
                intent.putExtra("key",key);
                // Request code 150 is matched in onActivityResult together with result code 111.
                startActivityForResult(intent,150);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        tv_no_data = (TextView) findViewById(R.id.tv_no_data);

        detectionList = (ListView) findViewById(R.id.address_list);
        // The adapter starts with the empty array; setItemClickListener(this) routes its callback
        // into clickCallBack.
        adapter = new RealTimeExceptionAdapter(this, dataList);
        adapter.setItemClickListener(this);
        detectionList.setAdapter(adapter);
        detectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(RealTimeExceptionActivity.this,DeviceDetailActivity.class);
                // The whole row is serialized to a JSON string and passed as "content".
                intent.putExtra("content",dataList.getJSONObject(position).toJSONString());
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // With auto load-more on, the footer fires as soon as the list is scrolled to its end,
        // without an extra pull.
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A zero delay still posts to the UI queue, so the reload runs after the listener
                // returns.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = 1;
                        getRealExceptionListData(unitId,typeId,statusId);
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
                        // pageIndex moves forward before the request; loadMoreData moves it back
                        // on failure, e.g. page 1 shown, pull → 2, error → 1, next pull asks for 2
                        // again.
                        pageIndex++;
                        loadMoreData(unitId,typeId,statusId);
                    }
                }, 0);
            }
        });
        getRealExceptionListData(unitId,typeId,statusId);
    }

    @Override
    public void clickCallBack(int position) {
        // The DeviceId, UnitId and analog flag of the tapped row go to the chart screen. position
        // must index an existing entry in dataList.
        JSONObject row = dataList.getJSONObject(position);
        Intent intent = new Intent(this,ChartDetailActivity.class);
        intent.putExtra("deviceId",row.getString("DeviceId"));
        intent.putExtra("unitId",row.getString("UnitId"));
        // True when TypeId begins with "1", e.g. "1003" gives true and "2001" gives false; the row
        // must have a TypeId or startsWith throws.
        intent.putExtra("type",row.getString("TypeId").startsWith("1"));
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 150)
            if (resultCode == 111) {
                // The filter result restarts paging at 1 and keeps the original unitId, so the new
                // list is the first page for the same unit.
                pageIndex = 1;
                key = data.getStringExtra("key");
                typeId = data.getStringExtra("typeId");
                statusId = data.getStringExtra("statusId");
                typeName = data.getStringExtra("typeName");
                getRealExceptionListData(unitId,typeId,statusId);
            }

    }

    /**
     * The body holds unitId, the fixed subSysId "1001", typeId, statusId, pageIndex, pageSize and
     * the search text as "conText", sent as a JSON POST.
     */
    private void getRealExceptionListData(String unitId,String typeId,String statusId) {
        showProgress(true);
        JSONObject json = new JSONObject();
        json.put("unitId",unitId);
        json.put("subSysId","1001");
        json.put("typeId",typeId);
        json.put("statusId",statusId);
        json.put("pageIndex",pageIndex);
        json.put("pageSize",pageSize);
        json.put("conText",key);
        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getRealTimeData())
                .content(json.toString())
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
                        JSONObject object = JSONObject.parseObject(response);
                        // IsSuccess must be present; getBoolean returns a Boolean and a missing
                        // key would fail when it is unboxed for the if.
                        if (object.getBoolean("IsSuccess")) {
                            // Replaces dataList with the "Data" array, so a refresh or a new
                            // filter shows only the first page.
                            dataList = object.getJSONArray("Data");
                            if (dataList.size() > 0) {
                                tv_no_data.setVisibility(View.GONE);
                                detectionList.setVisibility(View.VISIBLE);
                            } else {
                                tv_no_data.setVisibility(View.VISIBLE);
                                detectionList.setVisibility(View.GONE);
                            }
                            adapter.setData(dataList);
                        } else {
                            // On IsSuccess false the server's Message is unescaped and shown, and
                            // the current list stays as it was.
                            showDialog(EscapeUtils.unescape(object.getString("Message")));
                        }
                    }
                });
    }

    /**
     * Same body as getRealExceptionListData but for the already advanced pageIndex; rows are
     * appended instead of replacing the list.
     */
    private void loadMoreData(String unitId,String typeId,String statusId) {
        showProgress(true);
        JSONObject json = new JSONObject();
        json.put("unitId",unitId);
        json.put("subSysId","1001");
        json.put("typeId",typeId);
        json.put("statusId",statusId);
        json.put("pageIndex",pageIndex);
        json.put("pageSize",pageSize);
        json.put("conText",key);
        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getRealTimeData())
                .content(json.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        // Undoes the increment made by the load-more listener, so the next attempt
                        // asks for the same page.
                        pageIndex--;
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        JSONObject object = JSONObject.parseObject(response);
                        if (object.getBoolean("IsSuccess")) {
                            JSONArray newArray = object.getJSONArray("Data");
                            // The new rows are appended to the array the adapter already shows, so
                            // earlier positions keep their rows.
                            dataList.addAll(newArray);
                            adapter.setData(dataList);
                        } else {
                            // A refused page is also rolled back, leaving pageIndex at the last
                            // page that loaded.
                            pageIndex--;
                            showDialog(EscapeUtils.unescape(object.getString("Message")));
                        }
                    }
                });
    }
}
