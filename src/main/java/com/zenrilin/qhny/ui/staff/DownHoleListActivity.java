/*
 * Shows a paged list of people for one unit by POSTing a JSON filter to the down-person endpoint
 * and rendering the rows through PersonAdapter. onCreate builds the screen and requests page 1.
 * Pull-to-refresh resets pageIndex and replaces the list, while load-more increments pageIndex,
 * appends rows, and rolls the counter back if that page fails. The filter fields are shared state:
 * they go to the filter screen, come back edited through onActivityResult, and every later request
 * sends them. Row taps open the staff detail screen, and the adapter's callbacks open the trail or
 * detail screens.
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
 * @ClassName DownHoleListActivity
 * @description: 井下人员明细
 **/
public class DownHoleListActivity extends BaseActivity implements PersonAdapter.ItemClickListener {

    private PersonAdapter adapter;
    /**
     * Holds every row shown. A first-page response replaces it, load-more extends it in place, and
     * row clicks index into it by list position.
     */
    private JSONArray dataList;
    private RefreshLayout refreshLayout;
    private ListView list_person;
    /**
     * Comes from the launching intent and is forwarded unchanged to every request and to the
     * filter screen.
     */
    private String unitId;
    /**
     * Read once from PreferenceManager in initView and sent as regionId in each request.
     */
    private int regionId;
    //做条件查询
    private String department = "";
    private String deviceId = "";
    private String dutyName = "";
    /**
     * Sent as conTxt in both requests. It is set only from the filter screen's "key" result and
     * stays empty before that.
     */
    private String key = "";
    /**
     * "-1" is what statusId and followType send until the filter screen returns other values.
     */
    private String statusId = "-1";
    private String followType = "-1";
    //默认当前页为1，每页最大为条数为5
    private int pageIndex = 1;
    private int pageSize = 5;
    private TextView tv_no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_list);
        initView();
    }

    private void initView() {
        // The adapter is bound to this initially empty array before the first request, whose
        // response later swaps in the server's rows.
        dataList = new JSONArray();
        unitId = getIntent().getStringExtra("unitId");
        String name = getIntent().getStringExtra("name");
        regionId = PreferenceManager.getInstance().getRegionId();
        tv_no_data = findViewById(R.id.tv_no_data);

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(name+"井下人员明细");

        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.left_in,R.anim.right_out);
            }
        });

        ImageView iv_filter = findViewById(R.id.iv_filter);
        iv_filter.setVisibility(View.VISIBLE);
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current filter values so the filter screen starts from them; type "2"
                // is forwarded as is. The answer returns through onActivityResult under request
                // code 120.
                Intent intent = new Intent(DownHoleListActivity.this, PersonSearchActivity.class);
                intent.putExtra("type","2");
                intent.putExtra("department",department);
                intent.putExtra("deviceId",deviceId);
                intent.putExtra("dutyName",dutyName);
                intent.putExtra("unitId",unitId);
                intent.putExtra("statusId",statusId);
                intent.putExtra("followType",followType);
                startActivityForResult(intent,120);
                overridePendingTransition(R.anim.right_in,R.anim.left_out);
            }
        });


        refreshLayout = findViewById(R.id.refreshLayout);
        // With auto load-more off, the next page is fetched only when the user pulls up
        // explicitly.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                //刷新的时候每次刷新当前第一页
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = 1;
                        getDownHolePerson(regionId,unitId,department,deviceId,dutyName,pageIndex,pageSize);
                    }
                }, 1000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //加载更多的时候去累加当前页数加一
                        pageIndex = pageIndex+1;
                        loadMoreData(regionId,unitId,department,deviceId,dutyName,pageIndex,pageSize);
                    }
                }, 1000);
            }
        });

        list_person = findViewById(R.id.list_person);
        adapter = new PersonAdapter(this, dataList);
        list_person.setAdapter(adapter);
        adapter.setItemClickListener(this);
        list_person.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DownHoleListActivity.this, StaffDetailActivity.class);
                // Serializes the clicked row to a JSON string so the detail screen receives the
                // whole record as one extra.
                intent.putExtra("staff",dataList.getJSONObject(position).toJSONString());
                startActivity(intent);
                overridePendingTransition(R.anim.right_in,R.anim.left_out);
            }
        });

        getDownHolePerson(regionId,unitId,department,deviceId,dutyName,pageIndex,pageSize);
    }

    /**
     * @Method getDownHolePerson
     * @description: 获取下井人员
     **/
    private void getDownHolePerson(int regionId, String unitId, String Department, String deviceId, String DutyName,int pageIndex,int pageSize) {

        // Requests the page given by pageIndex, using the passed region, unit, department, device
        // and duty values plus the statusId, followType and key fields read directly. On success
        // the Data array replaces dataList, decides between list and empty text by its size, and
        // goes to the adapter. A false IsSuccess shows the unescaped Message instead.
        showProgress(true);
        JSONObject json = new JSONObject();
        json.put("regionId",regionId);
        json.put("unitId",unitId);
        json.put("Department",Department);
        json.put("deviceId",deviceId);
        json.put("DutyName",DutyName);
        json.put("statusId",statusId);
        json.put("followType",followType);
        json.put("conTxt",key);
        json.put("pageIndex",pageIndex);
        json.put("pageSize",pageSize);
        OkHttpUtils
                .postString()
                .addHeader("Content-Type","application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDownPerson())
                .content(json.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Both callbacks hide the base class dialog and end the refresh animation
                        // first, so the spinner stops even when the request fails.
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        // The body is read as a JSON object carrying IsSuccess, Data and Message
                        // keys.
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        if (jsonObject.getBoolean("IsSuccess")){
                            // Replaces the field with the response array, so later load-more pages
                            // append to this new array.
                            dataList = jsonObject.getJSONArray("Data");
                            if (dataList.size()>0){
                                list_person.setVisibility(View.VISIBLE);
                                tv_no_data.setVisibility(View.GONE);
                            }else {
                                list_person.setVisibility(View.GONE);
                                tv_no_data.setVisibility(View.VISIBLE);
                            }
                            adapter.setData(dataList);
                        }else {
                            showDialog(EscapeUtils.unescape(jsonObject.getString("Message")));
                        }
                    }
                });

    }

    @Override
    public void itemCallBack(JSONObject json) {
        // Opens the trail screen for the row the adapter passes, forwarding its StaffId, UnitId,
        // DownTime, PassTime and StaffName as string extras.
        Intent intent = new Intent(DownHoleListActivity.this, TrailActivity.class);
        intent.putExtra("staffId",json.getString("StaffId"));
        intent.putExtra("unitId",json.getString("UnitId"));
        intent.putExtra("downTime",json.getString("DownTime"));
        intent.putExtra("passTime",json.getString("PassTime"));
        intent.putExtra("staffName",json.getString("StaffName"));
        startActivity(intent);
        overridePendingTransition(R.anim.right_in,R.anim.left_out);
    }

    @Override
    public void nameCallBack(JSONObject json) {
        // Same detail launch as a row tap, but it uses the row JSON handed over by the adapter's
        // name callback instead of a list position.
        Intent intent = new Intent(DownHoleListActivity.this, StaffDetailActivity.class);
        intent.putExtra("staff",json.toJSONString());
        startActivity(intent);
        overridePendingTransition(R.anim.right_in,R.anim.left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Filters and list change only for a result tagged 111 on request 120; any other code
        // leaves both untouched.
        if (requestCode==120&&resultCode==111){
            // Resetting to page 1 makes the filtered result replace the list instead of appending,
            // and the next load-more then asks for page 2.
            pageIndex = 1;
            dutyName = data.getStringExtra("dutyName");
            deviceId = data.getStringExtra("deviceId");
            department = data.getStringExtra("department");
            statusId = data.getStringExtra("statusId");
            key = data.getStringExtra("key");
            followType = data.getStringExtra("followType");

            getDownHolePerson(regionId,unitId,department,deviceId,dutyName,pageIndex,pageSize);
        }
    }

    /**
     * @Method loadMoreData
     * @description: 加载更多
     **/
    private void loadMoreData(int regionId, String unitId, String Department, String deviceId, String DutyName,int pageIndex,int pageSize) {
        // Builds the same body as getDownHolePerson for the incremented page. On success it
        // appends the page's rows to dataList and hands the whole list back to the adapter,
        // leaving the empty-text visibility as it was.
        showProgress(false);
        JSONObject json = new JSONObject();
        json.put("regionId",regionId);
        json.put("unitId",unitId);
        json.put("Department",Department);
        json.put("deviceId",deviceId);
        json.put("DutyName",DutyName);
        json.put("statusId",statusId);
        json.put("followType",followType);
        json.put("conTxt",key);
        json.put("pageIndex",pageIndex);
        json.put("pageSize",pageSize);
        OkHttpUtils
                .postString()
                .addHeader("Content-Type","application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDownPerson())
                .content(json.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        // Undoes the increment from the load-more handler. The field must be
                        // qualified because the pageIndex parameter shadows it.
                        DownHoleListActivity.this.pageIndex--;
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        if (jsonObject.getBoolean("IsSuccess")){
                            JSONArray jsonArray = jsonObject.getJSONArray("Data");
                            // Appends rather than replaces, so a page with no rows leaves the list
                            // unchanged.
                            dataList.addAll(jsonArray);
                            adapter.setData(dataList);
                        }else {
                            // A rejected page also rolls the counter back, so the same page is
                            // requested again next time.
                            DownHoleListActivity.this.pageIndex--;
                            showDialog(EscapeUtils.unescape(jsonObject.getString("Message")));
                        }
                    }
                });

    }
}
