/*
 * Lists the staff of one unit, filtered by the stopMin and stopMax bounds passed in the intent, in
 * pages fetched from the down-person endpoint. The filter fields start empty or "-1" and are
 * replaced when PersonSearchActivity returns result code 111. getDownHolePerson loads a page and
 * swaps it in as the whole list. loadMoreData appends the next page and steps pageIndex back when
 * that request fails. Both send the same JSON body built from the current fields. Tapping a row or
 * a name opens StaffDetailActivity, and the adapter's item callback opens TrailActivity with the
 * person's ids and times.
 */
package com.zenrilin.qhny.ui.staff;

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
import com.zenrilin.qhny.adapter.PersonAdapter;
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
 * 入井时长人员明细界面
 */
public class LocationChartDetailActivity extends BaseActivity implements PersonAdapter.ItemClickListener {

    private PersonAdapter adapter;
    /**
     * Holds the rows shown by the adapter and read by the row click listener. A page-1 response
     * replaces this reference with the server's array, while load-more appends to it.
     */
    private JSONArray dataList;
    private String department = "";
    private String deviceId = "";
    private String dutyName = "";
    private String unitId;
    /**
     * A 1-based page counter. Refresh and a new filter set it back to 1, and each load-more raises
     * it before the request. Every request sends pageSize 5 with it.
     */
    private int pageIndex = 1;
    private int pageSize = 5;
    private RefreshLayout refreshLayout;
    private ListView list_person;
    private String key = "";
    private int regionId;
    /**
     * statusId and followType are sent as "-1" until the filter screen hands back other values.
     */
    private String statusId = "-1";
    private String followType = "-1";
    private String stopMin, stopMax;
    private TextView tv_no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_list);
        initView();
    }

    private void initView() {
        dataList = new JSONArray();
        String name = getIntent().getStringExtra("name");

        regionId = PreferenceManager.getInstance().getRegionId();
        unitId = getIntent().getStringExtra("unitId");
        stopMin = getIntent().getStringExtra("stopMin");
        stopMax = getIntent().getStringExtra("stopMax");

        tv_no_data = findViewById(R.id.tv_no_data);

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(name + "入井时长人员明细");
        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        // The filter button passes the current filter values to the search screen. Request code
        // 120 is matched again in onActivityResult.
        ImageView iv_filter = findViewById(R.id.iv_filter);
        iv_filter.setVisibility(View.VISIBLE);
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //实现条件筛选功能
                Intent intent = new Intent(LocationChartDetailActivity.this, PersonSearchActivity.class);
                intent.putExtra("type","2");
                intent.putExtra("department", department);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("dutyName", dutyName);
                intent.putExtra("unitId", unitId);
                intent.putExtra("statusId", statusId);
                intent.putExtra("followType", followType);
                startActivityForResult(intent, 120);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        refreshLayout = findViewById(R.id.refreshLayout);
        // Disables auto-loading, so the next page loads only when the user pulls up explicitly.
        refreshLayout.setEnableAutoLoadMore(false);
        //刷新数据
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Each request runs one second after the gesture. Here refreshLayout is the
                // listener's parameter, not the field.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Going back to page 1 means the response replaces the whole list instead
                        // of appending to it.
                        pageIndex = 1;
                        getDownHolePerson(regionId, unitId, department, deviceId, dutyName, pageIndex, pageSize);
                    }
                }, 1000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The field is raised before the request, and loadMoreData receives the
                        // new value so it can undo the step if the request fails.
                        pageIndex += 1;
                        loadMoreData(regionId, unitId, department, deviceId, dutyName, pageIndex, pageSize);
                    }
                }, 1000);
            }
        });
        list_person = findViewById(R.id.list_person);
        //初始化适配器
        adapter = new PersonAdapter(LocationChartDetailActivity.this, dataList);
        list_person.setAdapter(adapter);
        // Two click paths are set up: the adapter's callbacks (itemCallBack, nameCallBack) and
        // this whole-row listener.
        adapter.setItemClickListener(this);
        list_person.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //跳转至人员详情界面
                Intent intent = new Intent(LocationChartDetailActivity.this, StaffDetailActivity.class);
                // Position i indexes dataList, the array last handed to adapter.setData, and its
                // row is sent on as a JSON string.
                intent.putExtra("staff", dataList.getJSONObject(i).toJSONString());
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        //获取人员列表
        getDownHolePerson(regionId, unitId, department, deviceId, dutyName, pageIndex, pageSize);
    }

    /**
     * 获取人员信息
     */
    private void getDownHolePerson(int regionId, String unitId, String department, String deviceId,
                                   String dutyName, int pageIndex, int pageSize) {
        showProgress(true);
        JSONObject param = new JSONObject();
        param.put("regionId", regionId);
        param.put("unitId", unitId);
        // Department and DutyName are capitalised in the body while the other keys are not. The
        // search key travels as conTxt, and stopMin/stopMax come from the intent on every request.
        param.put("Department", department);
        param.put("deviceId", deviceId);
        param.put("DutyName", dutyName);
        param.put("statusId", statusId);
        param.put("followType", followType);
        param.put("conTxt", key);
        param.put("pageIndex", pageIndex);
        param.put("pageSize", pageSize);
        param.put("stopMin", stopMin);
        param.put("stopMax", stopMax);
        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDownPerson())
                .content(param.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network error the spinner is hidden and the refresh animation ends.
                        // The list keeps whatever it showed before.
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        JSONObject result = JSONObject.parseObject(response);
                        // IsSuccess decides between showing Data and showing the server's Message.
                        boolean success = result.getBoolean("IsSuccess");
                        if (success) {
                            // The field now points at the new page's array. An empty array hides
                            // the list and shows the no-data text instead.
                            dataList = result.getJSONArray("Data");
                            if (dataList.size() > 0) {
                                list_person.setVisibility(View.VISIBLE);
                                tv_no_data.setVisibility(View.GONE);
                            } else {
                                list_person.setVisibility(View.GONE);
                                tv_no_data.setVisibility(View.VISIBLE);
                            }
                            // 刷新数据
                            adapter.setData(dataList);
                        } else {
                            // The server's Message is unescaped by EscapeUtils before it is shown.
                            showDialog(EscapeUtils.unescape(result.getString("Message")));
                        }
                    }
                });
    }

    @Override
    public void itemCallBack(JSONObject object) {
        //跳转至巡查轨迹回放页面
        Intent intent = new Intent(LocationChartDetailActivity.this, TrailActivity.class);
        intent.putExtra("staffId", object.getString("StaffId"));
        intent.putExtra("unitId",object.getString("UnitId"));
        intent.putExtra("downTime",object.getString("DownTime"));
        intent.putExtra("passTime",object.getString("PassTime"));
        intent.putExtra("staffName",object.getString("StaffName"));
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void nameCallBack(JSONObject object) {
        //跳转至人员详情界面
        Intent intent = new Intent(LocationChartDetailActivity.this, StaffDetailActivity.class);
        intent.putExtra("staff", object.toJSONString());
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 111 from request 120 applies new filters. Any other return leaves the
        // current filters and list unchanged.
        if (requestCode == 120 && resultCode == 111) {
            //获取传回值，根据回传参数刷新数据
            pageIndex = 1;
            dutyName = data.getStringExtra("dutyName");
            deviceId = data.getStringExtra("deviceId");
            department = data.getStringExtra("department");
            statusId = data.getStringExtra("statusId");
            key = data.getStringExtra("key");
            followType = data.getStringExtra("followType");
            getDownHolePerson(regionId, unitId, department, deviceId, dutyName, pageIndex, pageSize);
        }
    }

    /**
     * 加载更多数据
     */
    private void loadMoreData(int regionId, String unitId, String department, String deviceId,
                              String dutyName, int pageIndex, int pageSize) {
        showProgress(false);
        JSONObject param = new JSONObject();
        param.put("regionId", regionId);
        param.put("unitId", unitId);
        param.put("Department", department);
        param.put("deviceId", deviceId);
        param.put("DutyName", dutyName);
        param.put("statusId", statusId);
        param.put("followType", followType);
        param.put("conTxt", key);
        param.put("pageIndex", pageIndex);
        param.put("pageSize", pageSize);
        param.put("stopMin", stopMin);
        param.put("stopMax", stopMax);
        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDownPerson())
                .content(param.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        // The field is compared with the page this request asked for, so the
                        // rollback is skipped if a refresh or a new filter has already reset it.
                        // For example, a failed request for page 3 brings the field back to 2, and
                        // the next load-more asks for 3 again.
                        if (LocationChartDetailActivity.this.pageIndex == pageIndex) {
                            LocationChartDetailActivity.this.pageIndex -= 1;
                        }
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        JSONObject result = JSONObject.parseObject(response);
                        boolean success = result.getBoolean("IsSuccess");
                        if (success) {
                            JSONArray array = result.getJSONArray("Data");
                            // The new rows are appended to the current list, so an empty page adds
                            // nothing to what is shown.
                            dataList.addAll(array);
                            // 刷新数据
                            adapter.setData(dataList);
                        } else {
                            // A server-reported failure rolls back the page counter under the same
                            // check as a network error.
                            if (LocationChartDetailActivity.this.pageIndex == pageIndex) {
                                LocationChartDetailActivity.this.pageIndex -= 1;
                            }
                            showDialog(EscapeUtils.unescape(result.getString("Message")));
                        }
                    }
                });
    }
}
