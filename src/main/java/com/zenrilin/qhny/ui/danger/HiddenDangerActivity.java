/*
 * Shows a paged list of hidden-danger records for one unit, fetched by GET from the endpoint
 * PreferenceManager supplies and filtered by a date range and several category ids. initView reads
 * the unit and date defaults, wires up the list, the filter button and pull-to-refresh, then loads
 * page 1. A refresh reloads page 1 and replaces the list, while scrolling to the bottom advances
 * pageIndex and appends the next page. The filter button hands the current filter state to
 * HiddenDangerSearchActivity, and onActivityResult copies the returned state back into the fields
 * and reloads from page 1.
 */
package com.zenrilin.qhny.ui.danger;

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
import com.zenrilin.qhny.adapter.HiddenDangerAdapter;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.util.AppManager;
import com.zenrilin.qhny.util.DateUtil;
import com.zenrilin.qhny.util.PreferenceManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 隐患查询*/

public class HiddenDangerActivity extends BaseActivity implements HiddenDangerAdapter.ItemClickListener{
    /**
     * Current page, starting at 1. Refresh and a new filter reset it to 1, and load-more adds one.
     * It subtracts one again if the request fails, so the next attempt asks for the same page.
     */
    private int pageIndex=1;
    private int pageSize=20;
    /**
     * Default region, replaced in initView by the region stored in PreferenceManager.
     */
    private int regionId=63;
    /**
     * Sent as mineType on every request; nothing in this class changes it.
     */
    private String mineType="0";
    /**
     * Unit filter kept as a string for the URL. initView overwrites it with the unitId extra, and
     * the search screen receives and returns it as an int.
     */
    private String unitId="-1";
    /**
     * Display names of the chosen filters. They only travel to and from the search screen; the
     * request URL uses the matching numeric id fields instead.
     */
    private String dangerType="";
    private String fixStatus="";
    private String dangerLevel="";
    private String dangerResource="";
    private String fixType="";
    private String beginDate="";
    private String endDate="";
    private String unitName;
    /**
     * Numeric filter ids, sent as hazardType, hazardReformStatus, hazardLevel, hazardSource and
     * hazardReformType. 0 is both the starting value and the fallback when the search screen
     * returns none.
     */
    private int dangerTypeId=0;
    private int fixStatusId=0;
    private int dangerLevelId=0;
    private int dangerResourceId=0;
    private int fixTypeId=0;
    /**
     * Rows currently shown. The item click handler indexes into this array, so it must stay the
     * same list that was last passed to adapter.setData.
     */
    private JSONArray dataList;
    private TextView tv_no_data;
    private ListView dangerList;
    private HiddenDangerAdapter adapter;
    private RefreshLayout refreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hidden_danger);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    private void initView() {
        // Starts empty so the adapter has data to bind before the first response arrives.
        dataList=new JSONArray();
        regionId=PreferenceManager.getInstance().getRegionId();
        // Default begin and end dates come from DateUtil; only a result from the search screen
        // replaces them.
        beginDate= DateUtil.getTimeOfYearStart();
        endDate=DateUtil.getCurrentDate();
        unitId=getIntent().getStringExtra("unitId");
        unitName=getIntent().getStringExtra("unitName");

        ((TextView)findViewById(R.id.tv_title)).setText("隐患查询");
        LinearLayout ll_back=(LinearLayout)findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.left_in,R.anim.right_out);
            }
        });
        ImageView iv_filter=(ImageView)findViewById(R.id.iv_filter);
        iv_filter.setVisibility(View.VISIBLE);
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(HiddenDangerActivity.this,HiddenDangerSearchActivity.class);
                intent.putExtra("beginDate",beginDate);
                intent.putExtra("endDate",endDate);
                intent.putExtra("dangerType",dangerType);
                intent.putExtra("fixStatus",fixStatus);
                intent.putExtra("dangerLevel",dangerLevel);
                intent.putExtra("dangerResource",dangerResource);
                intent.putExtra("fixType",fixType);
                intent.putExtra("unitName",unitName);
                intent.putExtra("dangerTypeId",dangerTypeId);
                intent.putExtra("fixStatusId",fixStatusId);
                intent.putExtra("dangerLevelId",dangerLevelId);
                intent.putExtra("dangerResourceId",dangerResourceId);
                intent.putExtra("fixTypeId",fixTypeId);
                // unitId is held as a string but sent to the search screen as an int, so it must
                // contain a parseable integer at this point.
                intent.putExtra("unitId",Integer.parseInt(unitId));
                // Request code 1000 is the value onActivityResult checks for.
                startActivityForResult(intent,1000);
                overridePendingTransition(R.anim.right_in,R.anim.left_out);
            }
        });
        tv_no_data=(TextView)findViewById(R.id.tv_no_data);
        dangerList=(ListView)findViewById(R.id.hidden_danger_list);
        adapter=new HiddenDangerAdapter(HiddenDangerActivity.this,dataList);
        adapter.setItemClickListener(this);
        dangerList.setAdapter(adapter);
        dangerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent=new Intent(HiddenDangerActivity.this,HiddenDangerDetailActivity.class);
                // The detail screen receives the whole tapped row as a JSON string under
                // "content".
                intent.putExtra("content",dataList.getJSONObject(i).toJSONString());
                startActivity(intent);
                overridePendingTransition(R.anim.right_in,R.anim.left_out);
            }
        });

        refreshLayout=(RefreshLayout)findViewById(R.id.refreshLayout);
        refreshLayout.setEnableAutoLoadMore(true);//开启列表滚动到底部自动加载更多

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // A zero-delay post queues the reload on the layout's UI thread to run after this
                // callback returns, instead of running it inside the callback.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex=1;
                        getDangerData();
                    }
                }, 0);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page advances before the request. For example, after page 1 this
                        // asks for page=2&rows=20, and loadMoreData's onError steps it back to 1.
                        pageIndex+=1;
                        loadMoreData();
                    }
                }, 0);
            }
        });
        // Initial load, using pageIndex 1 and the default filters.
        getDangerData();
    }

    /*获取隐患数据*/
    private void getDangerData() {
        showProgress(true);
        // Builds the GET query from every filter field, with checkYear fixed at 0. page and rows
        // carry pageIndex and pageSize, so page 3 with 20 rows covers records 41 to 60.
        String url=PreferenceManager.getInstance().getHiddenDangerData2()+"?checkYear=0&beginDate="
                +beginDate+"&endDate="+endDate+"&unitId="+unitId+"&regionId="
                +regionId+"&mineType="+mineType+"&hazardSource="+dangerResourceId+"&hazardType="
                +dangerTypeId+"&hazardReformType="+fixTypeId+"&hazardReformStatus="+fixStatusId+
                "&hazardLevel="+dangerLevelId+"&page="+ pageIndex +"&rows="+pageSize;
        OkHttpUtils
                .get()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Hides the progress dialog opened by showProgress and stops the refresh
                        // animation before reporting the failure.
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String json, int i) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        JSONObject jsonObject =JSONObject.parseObject(json);
                        // Replaces the whole list with this page's rows, which is why refresh and
                        // filter changes reset pageIndex to 1 first. Later load-more calls append
                        // to this same array.
                        dataList= jsonObject.getJSONArray("rows");
                        // An empty page shows the no-data text in place of the list.
                        if(dataList.size()>0){
                            tv_no_data.setVisibility(View.GONE);
                            dangerList.setVisibility(View.VISIBLE);
                        }else {
                            tv_no_data.setVisibility(View.VISIBLE);
                            dangerList.setVisibility(View.GONE);
                        }
                        adapter.setData(dataList);
                    }
                });
    }

    /*加载更多数据*/
    private void loadMoreData() {
        showProgress(true);
        // Same query as getDangerData, but with the pageIndex that onLoadMore has just advanced.
        String url=PreferenceManager.getInstance().getHiddenDangerData2()+"?checkYear=0&beginDate="
                +beginDate+"&endDate="+endDate+"&unitId="+unitId+"&regionId="
                +regionId+"&mineType="+mineType+"&hazardSource="+dangerResourceId+"&hazardType="
                +dangerTypeId+"&hazardReformType="+fixTypeId+"&hazardReformStatus="+fixStatusId+
                "&hazardLevel="+dangerLevelId+"&page="+ pageIndex +"&rows="+pageSize;
        OkHttpUtils
                .get()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        pageIndex-=1;
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String json, int i) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        JSONObject jsonObject =JSONObject.parseObject(json);
                        JSONArray jsonArray=jsonObject.getJSONArray("rows");
                        // Appends to whichever array dataList currently holds, then hands it back
                        // to the adapter. An empty page adds nothing and leaves the views'
                        // visibility as it was.
                        dataList.addAll(jsonArray);
                        adapter.setData(dataList);
                    }
                });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Filters change only for request 1000 with result code 111; any other result keeps the
        // current filters and list.
        if (requestCode == 1000){
            if(resultCode == 111){
                pageIndex=1;
                beginDate=data.getStringExtra("beginDate");
                endDate=data.getStringExtra("endDate");
                dangerType=data.getStringExtra("dangerType");
                fixStatus=data.getStringExtra("fixStatus");
                dangerLevel=data.getStringExtra("dangerLevel");
                dangerResource=data.getStringExtra("dangerResource");
                fixType=data.getStringExtra("fixType");
                unitName=data.getStringExtra("unitName");
                dangerTypeId=data.getIntExtra("dangerTypeId",0);
                fixStatusId=data.getIntExtra("fixStatusId",0);
                dangerLevelId=data.getIntExtra("dangerLevelId",0);
                dangerResourceId=data.getIntExtra("dangerResourceId",0);
                fixTypeId=data.getIntExtra("fixTypeId",0);
                // Converts the returned int back to the string form the URL uses; a missing extra
                // gives "0".
                unitId=data.getIntExtra("unitId",0)+"";
                // pageIndex was reset above, so this replaces the list with page 1 under the new
                // filters.
                getDangerData();
            }
        }
    }

    /**
     * Required by HiddenDangerAdapter.ItemClickListener; row taps are handled by the ListView
     * listener instead.
     */
    @Override
    public void clickCallBack(int position) {

    }
}
