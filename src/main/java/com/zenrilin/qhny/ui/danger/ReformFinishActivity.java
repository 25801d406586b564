/*
 * Lists hazard rectification records for the signed-in user's unit, fetched page by page from the
 * danger-by-status URL with a fixed SearchType, and lets the user act on a tapped row. initView
 * reads the user and unit IDs, wires the refresh layout and list, and loads page 1 through
 * getDangerData. Pull-to-refresh resets to page 1 and replaces the list, while pull-up increments
 * pageIndex and loadMoreData appends the next page. dataList and pageIndex are shared by these
 * callbacks and the row click handler, and pageIndex is decremented again when a load-more request
 * fails. Tapping a row offers three actions, each passing the row's JSON to another screen.
 */
package com.zenrilin.qhny.ui.danger;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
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
import com.zenrilin.qhny.util.AppManager;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.necer.ndialog.NDialog;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class ReformFinishActivity extends BaseActivity {

    private TextView tv_no_data;
    private ListView list_real;
    /**
     * Rows currently shown, in server order; replaced by getDangerData, appended to by
     * loadMoreData and indexed by position in the row click handler, so it must stay the same list
     * the adapter was last given.
     */
    private JSONArray dataList;
    /**
     * 1-based page number sent as pageIndex; it is changed before a request is built, because both
     * request methods read it into the URL.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    private RefreshLayout refreshLayout;
    private CommonAdapter adapter;
    /**
     * Sent unchanged as SearchType in every request.
     */
    private String searchType = "3";
    /**
     * userId and unitId are read once from the stored user info in initView and reused for every
     * page.
     */
    private int userId;
    private int unitId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reform_finish);
        AppManager.getAppManager().addActivity(this);

        initView();

    }

    private void initView() {
        dataList = new JSONArray();
        userId = PreferenceManager.getInstance().getUserInfo().getId();
        unitId = PreferenceManager.getInstance().getUserInfo().getUnitId();

        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        ((LinearLayout) findViewById(R.id.ll_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // With auto load more off, reaching the list end does not fetch by itself; only a pull-up
        // gesture calls onLoadMore.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {//刷新
            @Override
            public void onRefresh(final RefreshLayout layout) {
                // The request starts one second after the gesture, posted on the layout's view so
                // the Runnable runs on the UI thread.
                layout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Resetting to 1 makes the URL built in getDangerData ask for the first
                        // page, whatever page the list had reached.
                        pageIndex = 1;
                        getDangerData();//重新获取第1页数据
                    }
                }, 1000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {//加载
            @Override
            public void onLoadMore(final RefreshLayout layout) {
                layout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page number is advanced before the request, and both failure paths
                        // in loadMoreData subtract one: after pages 1 and 2, a failed pull-up goes
                        // to 3 and back to 2, so the next pull-up asks for 3 again.
                        pageIndex = pageIndex + 1;
                        loadMoreData();//加载更多
                    }
                }, 1000);
            }
        });

        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        list_real = (ListView) findViewById(R.id.data_list);
        // Row text is built straight from the JSON keys; apart from CheckDate these fields get no
        // dash, and in the concatenated lines a missing key appears as the word null.
        adapter = new CommonAdapter<JSONObject>(this, dataList, R.layout.adapter_reform_finish_list_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject obj) {
                holder.setText(R.id.tv_name, "(" + obj.getString("UnitName") + ")" + obj.getString("AreaName"));
                holder.setText(R.id.tv_code, "隐患代码: " + obj.getString("StdUniqueCode"));
                // A null or empty CheckDate shows a dash; otherwise only its first ten characters
                // are kept.
                if ((obj.getString("CheckDate") == null) || obj.getString("CheckDate").equals(""))
                    holder.setText(R.id.tv_appeal_time, "检查日期: —");
                else
                    holder.setText(R.id.tv_appeal_time, "检查日期: " + obj.getString("CheckDate").substring(0, 10));
                holder.setText(R.id.tv_reform_date, "整改期限: " + obj.getString("ReformDeadline"));
                holder.setText(R.id.tv_appeal_type, "申诉类型: " + getApplyStatus(obj));
                holder.setText(R.id.tv_reform_unit, "整改单位: " + obj.getString("ReformDepartName"));
                holder.setText(R.id.tv_level, obj.getString("StdDescrip"));
            }
        };
        list_real.setAdapter(adapter);

        list_real.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row is serialized once when tapped and captured by the dialog listener; this
                // string is the data extra that FinishActionActivity, ApplyDelayActivity and
                // ReformDetailActivity receive.
                final String data = dataList.getJSONObject(i).toJSONString();
                final String[] items = {"完成", "申请延期", "查看"};
                NDialog nDialog = new NDialog(ReformFinishActivity.this);
                nDialog.setTitle("选择操作")
                        .setTitleColor(Color.parseColor("#00c8aa"))
                        .setTitleSize(15)
                        .setItems(items)
                        .setItemGravity(Gravity.LEFT)
                        .setItemColor(Color.parseColor("#000000"))
                        .setItemHeigh(50)
                        .setItemSize(16)
                        .setDividerHeigh(1)
                        .setAdapter(null)
                        .setDividerColor(Color.parseColor("#c1c1c1"))
                        .setHasDivider(true)
                        .setOnChoiceListener(new NDialog.OnChoiceListener() {
                            @Override
                            public void onClick(String item, int which) {
                                Intent intent = new Intent();
                                // which is the position in items, so cases 0, 1 and 2 match 完成,
                                // 申请延期 and 查看; reordering items requires reordering the cases.
                                switch (which) {
                                    case 0:
                                        //完成
                                        intent.setClass(ReformFinishActivity.this, FinishActionActivity.class);
                                        intent.putExtra("data", data);
                                        startActivity(intent);
                                        break;
                                    case 1:
                                        //申请延期
                                        intent.setClass(ReformFinishActivity.this, ApplyDelayActivity.class);
                                        intent.putExtra("data", data);
                                        // Only the delay request is started for a result, with
                                        // request code 0.
                                        startActivityForResult(intent, 0);
                                        break;
                                    case 2:
                                        //查看
                                        intent.setClass(ReformFinishActivity.this, ReformDetailActivity.class);
                                        intent.putExtra("data", data);
                                        startActivity(intent);
                                        break;
                                }
                            }
                        }).create(300).show();

            }
        });

        // Initial load of page 1, made after the adapter and listeners exist so the response has a
        // list to fill.
        getDangerData();
    }

    private void getDangerData() {
        showProgress(true);
        // Example with unitId 5 and userId 7 on the first page: the base URL followed by
        // ?UnitID=5&UserId=7&SearchType=3&pageIndex=1&pageSize=20.
        String url = PreferenceManager.getInstance().getDangerByStatus() + "?UnitID=" + unitId + "&UserId=" + userId + "&SearchType=" + searchType + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;

        String cType = "application/json;charset=UTF-8";//内容类型
        OkHttpUtils.get()
                .addHeader("Content-Type", cType)
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        // finishRefresh is called on both outcomes so the pull-down indicator
                        // stops even when the request fails; pageIndex is already 1 here and needs
                        // no rollback.
                        refreshLayout.finishRefresh();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String s, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();//重新获取数据后关闭刷新
                        JSONObject obj = JSONObject.parseObject(s);
                        if (obj.getBoolean("IsSuccess")) {
                            // A successful refresh replaces dataList with the returned array
                            // rather than appending, then passes it to the adapter so the rows and
                            // the click positions use the same list.
                            dataList = obj.getJSONArray("Data");
                            // The empty-data text is toggled only here; loadMoreData leaves
                            // visibility as it is.
                            if (dataList.size() > 0) {
                                list_real.setVisibility(View.VISIBLE);
                                tv_no_data.setVisibility(View.GONE);
                            } else {
                                list_real.setVisibility(View.GONE);
                                tv_no_data.setVisibility(View.VISIBLE);
                            }
                            adapter.setData(dataList);
                        } else {
                            //Message是Unicode编码
                            showDialog(EscapeUtils.unescape(obj.getString("Message")));
                        }
                    }
                });
    }

    private void loadMoreData() {
        showProgress(false);
        String url = PreferenceManager.getInstance().getDangerByStatus() + "?UnitID=" + unitId + "&UserId=" + userId + "&SearchType=" + searchType + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;

        String cType = "application/json;charset=UTF-8";//内容类型
        OkHttpUtils.get()
                .addHeader("Content-Type", cType)
                .url(url)
                .build()
                .execute(new StringCallback() {//异步请求
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        // finishLoadMore ends the pull-up indicator on either outcome.
                        refreshLayout.finishLoadMore();//加载失败
                        pageIndex = pageIndex - 1;
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String s, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();//加载更多后关闭刷新
                        JSONObject obj = JSONObject.parseObject(s);
                        if (obj.getBoolean("IsSuccess")) {
                            JSONArray temp_list = obj.getJSONArray("Data");
                            // The new page is appended to the existing dataList, which is then
                            // passed to the adapter again so it redraws with the combined rows.
                            dataList.addAll(temp_list);
                            adapter.setData(dataList);
                        } else {
                            // Rolled back so the next pull-up requests the same page again.
                            pageIndex = pageIndex - 1;
                            //Message是Unicode编码
                            showDialog(EscapeUtils.unescape(obj.getString("Message")));
                        }
                    }
                });
    }

    /**
     * Builds the appeal label as type, then --, then status. ApplyType 0 to 3 map to their labels
     * and any other value gives an empty type; ApplyStatus 0 to 2 add their text and other values
     * add nothing. For example, ApplyType 1 with ApplyStatus 2 gives 延期申诉--未通过, and ApplyType 5
     * with ApplyStatus 0 gives --未处理.
     */
    private String getApplyStatus(JSONObject jsonObject) {
        String result1 = (jsonObject.getString("ApplyType").equals("0") ? "退回申诉" :
                (jsonObject.getString("ApplyType").equals("1") ? "延期申诉" :
                        (jsonObject.getString("ApplyType").equals("2") ? "修改隐患" :
                                (jsonObject.getString("ApplyType").equals("3") ? "删除隐患" : "")))) + "--";
        if (jsonObject.getString("ApplyStatus").equals("0"))
            result1 += "未处理";
        else if (jsonObject.getString("ApplyStatus").equals("1"))
            result1 += "已通过";
        else if (jsonObject.getString("ApplyStatus").equals("2"))
            result1 += "未通过";
        return result1;
    }
}
