/*
 * Shows the handling records of one hazard as a list, fetched by a JSON POST to the deal-data
 * endpoint from PreferenceManager. initView reads the address, unit, hazard and seriousness extras
 * from the launching Intent, sets the title, wires up the list and pull-to-refresh, then loads
 * once. A refresh resets pageIndex to 1 and reloads. The reply is read through IsSuccess, Data and
 * Message: on success Data replaces the list, and otherwise the unescaped Message is shown in a
 * dialog.
 */
package com.zenrilin.qhny.ui.danger;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.adapter.HiddenDangerDealAdapter;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.util.AppManager;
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
 * 隐患处理明细*/

public class HiddenDangerDealActivity extends BaseActivity implements HiddenDangerDealAdapter.ItemClickListener{
    /**
     * Sent as pageIndex in the request body; only a refresh assigns it, and it always resets it to
     * 1.
     */
    private int pageIndex=1;
    private int pageSize=20;
    /**
     * Rows handed to the adapter. getDangerData replaces this array and loadMoreData appends to
     * it.
     */
    private JSONArray dataList;
    private TextView tv_no_data;
    private ListView dangerList;
    private HiddenDangerDealAdapter adapter;
    private RefreshLayout refreshLayout;
    /**
     * Filters taken from the launching Intent and copied unchanged into every request body;
     * isSerious goes out under the key IsSerious.
     */
    private String unitId;
    private String isSerious;
    private String hazardId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hidden_danger_deal);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    private void initView() {
        dataList=new JSONArray();
        String address=getIntent().getStringExtra("address");
        unitId=getIntent().getStringExtra("unitId");
        hazardId=getIntent().getStringExtra("hazardId");
        isSerious=getIntent().getStringExtra("isSerious");

        ((TextView)findViewById(R.id.tv_title)).setText(address+"隐患处理明细");
        LinearLayout ll_back=(LinearLayout)findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.left_in,R.anim.right_out);
            }
        });
        tv_no_data=(TextView)findViewById(R.id.tv_no_data);
        dangerList=(ListView)findViewById(R.id.hidden_danger_deal_list);
        adapter=new HiddenDangerDealAdapter(HiddenDangerDealActivity.this,dataList);
        adapter.setItemClickListener(this);
        dangerList.setAdapter(adapter);
        dangerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });

        refreshLayout=(RefreshLayout)findViewById(R.id.refreshLayout);
        refreshLayout.setEnableAutoLoadMore(true);//开启列表滚动到底部自动加载更多

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // A zero-delay post queues the reload on the layout's UI thread to run after this
                // callback returns.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex=1;
                        getDangerData();
                    }
                }, 0);
            }
        });

        // 加载更多时不请求数据，只结束加载动画
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // Closes the load-more footer after 500 ms on the layout's queue.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshlayout.finishLoadMore();
                    }
                }, 500);
            }
        });
        getDangerData();
    }

    /*获取隐患处理数据*/
    private void getDangerData() {
        showProgress(true);

        // unitId, hazardId and IsSerious select the records, and pageIndex and pageSize page them.
        // For example, pageIndex 1 with pageSize 20 asks for the first 20.
        JSONObject postParam=new JSONObject();
        postParam.put("unitId",unitId);
        postParam.put("hazardId",hazardId);
        postParam.put("IsSerious",isSerious);
        postParam.put("pageIndex", pageIndex);
        postParam.put("pageSize", pageSize);

        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDangerDealData())
                .content(postParam.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        dialog.hide();
                        // Stops the refresh animation on both the error and success paths, so a
                        // pull never leaves the spinner running.
                        refreshLayout.finishRefresh();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String json, int i) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        JSONObject jsonObject =JSONObject.parseObject(json);
                        // IsSuccess decides whether Data or the server's Message is shown; on
                        // failure the current list is left as it was.
                        if(jsonObject.getBoolean("IsSuccess")){
                            // Replaces the list with the returned rows, and an empty result
                            // switches to the no-data text.
                            dataList= jsonObject.getJSONArray("Data");
                            if(dataList.size()>0){
                                tv_no_data.setVisibility(View.GONE);
                                dangerList.setVisibility(View.VISIBLE);
                            }else {
                                tv_no_data.setVisibility(View.VISIBLE);
                                dangerList.setVisibility(View.GONE);
                            }
                            adapter.setData(dataList);
                        }else {
                            // The server's Message is unescaped with EscapeUtils before it is
                            // shown.
                            showDialog(EscapeUtils.unescape(jsonObject.getString("Message")));
                        }
                    }
                });
    }

    /*加载更多数据*/
    private void loadMoreData() {
        // Sends the same body as getDangerData with the current pageIndex. On success the Data
        // rows are appended to dataList rather than replacing it, and the adapter gets the merged
        // list.
        showProgress(true);
        JSONObject postParam=new JSONObject();
        postParam.put("unitId",unitId);
        postParam.put("hazardId",hazardId);
        postParam.put("IsSerious",isSerious);
        postParam.put("pageIndex", pageIndex);
        postParam.put("pageSize", pageSize);

        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDangerDealData())
                .content(postParam.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        dialog.hide();
                        // Ends the load-more footer and leaves pageIndex unchanged before
                        // reporting the failure.
                        refreshLayout.finishLoadMore();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String json, int i) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        JSONObject jsonObject =JSONObject.parseObject(json);
                        if(jsonObject.getBoolean("IsSuccess")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("Data");
                            dataList.addAll(jsonArray);
                            adapter.setData(dataList);
                        }else {
                            showDialog(EscapeUtils.unescape(jsonObject.getString("Message")));
                        }
                    }
                });

    }

    /**
     * Required by HiddenDangerDealAdapter.ItemClickListener; it performs nothing here.
     */
    @Override
    public void clickCallBack(int position) {

    }
}
