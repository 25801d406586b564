/*
 * Shows a paged list of staff records fetched by POSTing a JSON query to the endpoint from
 * PreferenceManager.getDownPerson(), filtered by the unit, department, device and duty values
 * passed in through the launching Intent. The first page loads at startup. Pull-to-refresh and a
 * result from the filter screen both reset pageIndex to 1 and replace the list through
 * getDownHolePerson, while pull-up calls loadMoreData to append the next page. Both request
 * methods build the same query from the shared filter fields, so filters changed in
 * onActivityResult also apply to later pages. Tapping a row or a name opens a detail screen, and
 * the adapter's item callback opens a trail screen.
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
 * 井下人员列表，通过Unit
 */
public class PersonListActivity extends BaseActivity implements PersonAdapter.ItemClickListener
{

    /**
     * Pages start at 1; onLoadMore raises this before requesting and loadMoreData lowers it by one
     * again when the request errors or the server reports failure.
     */
    private int pageIndex = 1; // 页码
    private int pageSize = 10; // 每页个数
    /**
     * Sent unchanged in every query until the filter screen returns a replacement value.
     */
    private String statusId = "-1";
    private String followType = "-1";
    /**
     * Stays null, and is sent as null in conTxt, until the filter screen returns a key.
     */
    private String key; // 过滤关键字

    private ListView list_person;
    private PersonAdapter adapter;
    /**
     * The adapter is built with this instance, but getDownHolePerson swaps in the server's Data
     * array and hands it to adapter.setData. loadMoreData appends to whichever array is current,
     * and row clicks index into it by position.
     */
    private JSONArray dataList;
    private RefreshLayout refreshLayout;
    private TextView tv_no_data;

    /**
     * Read once from preferences in initView and never reassigned, so every request uses the same
     * region.
     */
    private int regionId;
    // query
    private String unitId;
    private String department;
    private String deviceId;
    private String dutyName;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_list);
        initView();
    }

    private void initView()
    {
        dataList = new JSONArray();

        // Any missing extra comes back as null from getStringExtra and is sent in the query as
        // null.
        unitId = getIntent().getStringExtra("unitId");
        regionId = PreferenceManager.getInstance().getRegionId();
        department = getIntent().getStringExtra("Department");
        deviceId = getIntent().getStringExtra("deviceId");
        dutyName = getIntent().getStringExtra("DutyName");

        String title = getIntent().getStringExtra("title");
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        ((TextView) findViewById(R.id.tv_title)).setText(title + "井下人员");
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
                // The animation is set right after finish so the exit plays as a slide instead of
                // the default transition.
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        ImageView iv_filter = (ImageView) findViewById(R.id.iv_filter);
        iv_filter.setVisibility(View.VISIBLE);
        iv_filter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(PersonListActivity.this, PersonSearchActivity.class);
                // The current filter values are passed so the search screen can start from them;
                // request code 110 is matched in onActivityResult together with result code 111.
                intent.putExtra("type", "2");
                intent.putExtra("department", department);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("dutyName", dutyName);
                intent.putExtra("unitId", unitId);
                intent.putExtra("statusId", statusId);
                intent.putExtra("followType", followType);
                startActivityForResult(intent, 110);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // With auto load disabled, the next page is fetched only on an explicit pull-up.
        refreshLayout.setEnableAutoLoadMore(false);// 关闭自动加载更多
        refreshLayout.setOnRefreshListener(new OnRefreshListener()//下拉刷新
        {
            @Override
            public void onRefresh(RefreshLayout refreshLayout)
            {
                // The reload runs 1000 ms after the pull gesture, posted on the refresh layout's
                // view, and always restarts from page 1.
                refreshLayout.getLayout().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        pageIndex = 1;
                        getDownHolePerson(regionId, unitId, department, deviceId, dutyName, pageIndex, pageSize);
                    }
                }, 1000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener()
        {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout)
            {
                refreshLayout.getLayout().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The increment comes before the request, so loadMoreData receives the new
                        // page number; after the first page (1), the first pull-up asks for page
                        // 2.
                        pageIndex += 1;
                        loadMoreData(regionId, unitId, department, deviceId, dutyName, pageIndex, pageSize);
                    }
                }, 1000);
            }
        });

        // list
        list_person = (ListView) findViewById(R.id.list_person);
        adapter = new PersonAdapter(this, dataList);
        list_person.setAdapter(adapter);

        // Routes the adapter's item and name callbacks to itemCallBack and nameCallBack below.
        adapter.setItemClickListener(this);

        list_person.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(PersonListActivity.this, StaffDetailActivity.class);
                // The position maps straight into dataList, which matches the adapter's rows
                // because each response passes dataList to setData.
                intent.putExtra("staff", dataList.getJSONObject(position).toJSONString());
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        // The first load uses the initial pageIndex of 1 and the filters taken from the Intent.
        getDownHolePerson(regionId, unitId, department, deviceId, dutyName, pageIndex, pageSize);
    }

    /**
     * 井下人员查询
     */
    private void getDownHolePerson(int regionId, String unitId, String department, String deviceId, String dutyName, int pageIndex, int pageSize)
    {
        // The dialog hidden in both callbacks below is inherited from BaseActivity.
        showProgress(true);
        JSONObject param = new JSONObject();
        param.put("regionId", regionId);
        param.put("unitId", unitId);
        param.put("Department", department); // 所属部门ID
        param.put("deviceId", deviceId);
        param.put("DutyName", dutyName);
        param.put("statusId", statusId); // 人员状态
        param.put("followType", followType);
        param.put("conTxt", key);
        param.put("pageIndex", pageIndex);
        param.put("pageSize", pageSize);

        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDownPerson())
                .content(param.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        dialog.hide();
                        // finishRefresh is called on the error path as well so the pull-down
                        // indicator stops even when the request fails.
                        refreshLayout.finishRefresh();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id)
                    {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        JSONObject json = JSONObject.parseObject(response);
                        boolean isSuccess = json.getBoolean("IsSuccess");
                        if (isSuccess)
                        {
                            // The page replaces the whole list, and its size decides the empty
                            // state; a Data array with 0 entries hides the ListView and shows
                            // tv_no_data.
                            dataList = json.getJSONArray("Data");
                            if (dataList.size() > 0)
                            {
                                list_person.setVisibility(View.VISIBLE);
                                tv_no_data.setVisibility(View.GONE);
                            }
                            else
                            {
                                list_person.setVisibility(View.GONE);
                                tv_no_data.setVisibility(View.VISIBLE);
                            }
                            adapter.setData(dataList);
                        }
                        else
                        {
                            // The server's Message text is run through EscapeUtils.unescape before
                            // it is shown.
                            showDialog(EscapeUtils.unescape(json.getString("Message")));
                        }
                    }
                });
    }

    @Override
    public void itemCallBack(JSONObject value)
    {
        Intent intent = new Intent(PersonListActivity.this, TrailActivity.class);
        intent.putExtra("staffId", value.getString("StaffId"));
        intent.putExtra("unitId", value.getString("UnitId"));
        intent.putExtra("downTime", value.getString("DownTime"));
        intent.putExtra("passTime", value.getString("PassTime"));
        intent.putExtra("staffName", value.getString("StaffName"));
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void nameCallBack(JSONObject value)
    {
        Intent intent = new Intent(PersonListActivity.this, StaffDetailActivity.class);
        intent.putExtra("staff", value.toJSONString());
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 111 for request 110 applies new filters; any other result leaves the filters
        // as they were and triggers no reload.
        if (requestCode == 110 && resultCode == 111)
        {
            // Resetting to page 1 makes the filtered query replace the list rather than continue
            // from the old page count.
            pageIndex = 1;//筛选的时候 pageIndex
            // Each filter is overwritten with the returned extra, and becomes null if the search
            // screen omits it; unitId is sent to that screen but not read back.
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
     * 上拉加载
     */
    private void loadMoreData(int regionId, String unitId, String department, String deviceId, String dutyName, int pageIndex, int pageSize)
    {
        showProgress(false);
        JSONObject param = new JSONObject();
        param.put("regionId", regionId);
        param.put("unitId", unitId);
        param.put("Department", department); // 所属部门ID
        param.put("deviceId", deviceId);
        param.put("DutyName", dutyName);
        param.put("statusId", statusId); // 人员状态
        param.put("followType", followType);
        param.put("conTxt", key);
        param.put("pageIndex", pageIndex);
        param.put("pageSize", pageSize);

        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDownPerson())
                .content(param.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        dialog.hide();
                        // The outer-class qualifier is needed because the parameter pageIndex
                        // shadows the field. The decrement undoes the bump from onLoadMore, so a
                        // failure at page 3 returns the counter to 2 and the next pull-up asks for
                        // page 3 again.
                        PersonListActivity.this.pageIndex -= 1;
                        refreshLayout.finishLoadMore();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id)
                    {
                        dialog.hide();
                        // finishLoadMore runs before parsing so the pull-up indicator stops
                        // whatever the response holds.
                        refreshLayout.finishLoadMore();
                        JSONObject json = JSONObject.parseObject(response);
                        boolean isSuccess = json.getBoolean("IsSuccess");
                        if (isSuccess)
                        {
                            JSONArray data = json.getJSONArray("Data");
                            // The new page is appended to the current array, and passing that same
                            // array to setData redraws the list with old and new rows.
                            dataList.addAll(data);
                            adapter.setData(dataList);
                        }
                        else
                        {
                            // Same rollback as in onError: a page the server rejected is requested
                            // again on the next pull-up.
                            PersonListActivity.this.pageIndex -= 1;
                            showDialog(EscapeUtils.unescape(json.getString("Message")));
                        }
                    }
                });
    }
}
