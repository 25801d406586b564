/*
 * Lists records fetched page by page from the address PreferenceManager.getDangerByStatus()
 * returns, queried by the user's unit id, user id and SearchType "2", and lets the user act on
 * each row. Pull-to-refresh resets pageIndex to 1 and calls getDangerData, which replaces the
 * list; pull-up advances pageIndex and calls loadMoreData, which appends; both share pageIndex,
 * dataList and the adapter, and both start after a one-second delay. Tapping a row opens a
 * three-choice dialog that starts one of three activities with that row's JSON. The first page is
 * requested at the end of initView, once the adapter and listeners exist.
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

public class ReformConfirmActivity extends BaseActivity {

    private CommonAdapter adapter;
    /**
     * The rows the adapter shows and the item click reads by position; getDangerData replaces this
     * reference with the server's array and loadMoreData appends to it, each time passing it back
     * to adapter.setData.
     */
    private JSONArray dataList;
    private ListView list_real;
    private RefreshLayout refreshLayout;
    /**
     * One-based page sent as pageIndex; refresh resets it to 1, load-more raises it before the
     * request and lowers it again if the request fails.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    private TextView tv_no_data;
    private int userId;
    private int unitId;
    /**
     * Sent unchanged as the SearchType query parameter by both loaders.
     */
    private String searchType = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reform_confirm);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    private void initView() {
        dataList = new JSONArray();
        // User and unit ids are read once here, so every request from this screen uses the values
        // held at creation.
        userId = PreferenceManager.getInstance().getUserInfo().getId();
        unitId = PreferenceManager.getInstance().getUserInfo().getUnitId();
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getIntent().getStringExtra("title"));
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // With auto load-more off, the next page is fetched only on an explicit pull-up, not on
        // reaching the end of the list.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The request starts 1000 ms after the pull; pageIndex is reset inside the delayed
                // runnable, which runs on the UI thread just before the load.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = 1;
                        getDangerData();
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
                        // The page number is advanced before loadMoreData builds its URL, so after
                        // the first load a pull-up asks for pageIndex=2 with pageSize=20.
                        pageIndex++;
                        loadMoreData();
                    }
                }, 1000);
            }
        });
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        list_real = (ListView) findViewById(R.id.data_list);
        adapter = new CommonAdapter<JSONObject>(ReformConfirmActivity.this, dataList, R.layout.adapter_reform_confirm_list_item) {
            @Override
            public void convert(ViewHolder holder, final JSONObject object) {
                holder.setText(R.id.tv_name, "(" + object.getString("UnitName") + ")" + object.getString("AreaName"));
                holder.setText(R.id.tv_code, "隐患代码: " + object.getString("StdUniqueCode"));
                // A CheckDate longer than eleven characters is cut to its first eleven; a shorter
                // non-empty value is shown whole, and a null or empty one leaves tv_check_date
                // untouched.
                if (object.getString("CheckDate") != null && !object.getString("CheckDate").equals("")) {
                    if (object.getString("CheckDate").length() > 11) {
                        holder.setText(R.id.tv_check_date, "检查日期: " + object.getString("CheckDate").substring(0, 11));
                    } else {
                        holder.setText(R.id.tv_check_date, "检查日期: " + object.getString("CheckDate"));
                    }
                }
                holder.setText(R.id.tv_reform_deadline, "整改期限: " + object.getString("ReformDeadline"));
                holder.setText(R.id.tv_reform_status, "申诉状态: " + getApplyStatus(object));
                holder.setText(R.id.tv_level, object.getString("StdDescrip"));
            }
        };
        list_real.setAdapter(adapter);
        list_real.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The row is serialized from dataList at click time, so it reflects the latest
                // loaded data; this relies on list positions matching dataList indexes.
                final String data = dataList.getJSONObject(position).toJSONString();
                final String[] stringItems = {"确认", "申请退回", "查看"};
                final NDialog nDialog = new NDialog(ReformConfirmActivity.this);
                nDialog.setTitle("选择操作").setTitleColor(Color.parseColor("#00c8aa")).setTitleSize(15).setItems(stringItems)
                        .setItemGravity(Gravity.LEFT).setItemColor(Color.parseColor("#000000")).setItemHeigh(50).setItemSize(16)
                        .setDividerHeigh(1).setAdapter(null).setDividerColor(Color.parseColor("#c1c1c1"))
                        .setHasDivider(true).setOnChoiceListener(new NDialog.OnChoiceListener() {
                    @Override
                    public void onClick(String string, int which) {
                        Intent intent = new Intent();
                        // which follows the order of stringItems: 0 opens ConfirmActionActivity, 1
                        // opens ApplyBackActivity for a result with request code 0, 2 opens
                        // ReformDetailActivity; each receives the row's JSON under "data".
                        switch (which) {
                            case 0:
                                intent.setClass(ReformConfirmActivity.this, ConfirmActionActivity.class);
                                intent.putExtra("data", data);
                                startActivity(intent);
                                break;
                            case 1:
                                intent.setClass(ReformConfirmActivity.this, ApplyBackActivity.class);
                                intent.putExtra("data", data);
                                startActivityForResult(intent, 0);
                                break;
                            case 2:
                                intent.setClass(ReformConfirmActivity.this, ReformDetailActivity.class);
                                intent.putExtra("data", data);
                                startActivity(intent);
                                break;
                        }
                    }
                }).create(300).show();
            }
        });
        getDangerData();
    }

    /**
     * Loads page pageIndex and replaces the whole list with it; used for the first load and for
     * pull-to-refresh.
     */
    private void getDangerData() {
        showProgress(true);
        OkHttpUtils.get().addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDangerByStatus() + "?UnitID=" + unitId + "&UserId=" + userId + "&SearchType=" + searchType + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The progress dialog and refresh header are closed on failure as well as
                        // on response, so the screen does not stay in a loading state.
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        JSONObject object = JSONObject.parseObject(response);
                        // A false IsSuccess shows the server's Message after EscapeUtils.unescape
                        // and leaves the current list unchanged.
                        if (object.getBoolean("IsSuccess")) {
                            dataList = object.getJSONArray("Data");
                            // An empty page hides the list and shows tv_no_data; a non-empty one
                            // reverses that.
                            if (dataList.size() > 0) {
                                list_real.setVisibility(View.VISIBLE);
                                tv_no_data.setVisibility(View.GONE);
                            } else {
                                list_real.setVisibility(View.GONE);
                                tv_no_data.setVisibility(View.VISIBLE);
                            }
                            adapter.setData(dataList);
                        } else {
                            showDialog(EscapeUtils.unescape(object.getString("Message")));
                        }
                    }
                });
    }

    /**
     * Fetches the page pageIndex already points at and appends its rows to dataList; unlike
     * getDangerData it does not toggle the empty-state views.
     */
    private void loadMoreData() {
        showProgress(false);
        OkHttpUtils.get().addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDangerByStatus() + "?UnitID=" + unitId + "&UserId=" + userId + "&SearchType=" + searchType + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        // Rolling back keeps pageIndex on the last page that loaded: if page 3
                        // fails it returns to 2, and the next pull-up asks for 3 again.
                        pageIndex--;
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        JSONObject object = JSONObject.parseObject(response);
                        if (object.getBoolean("IsSuccess")) {
                            JSONArray array = object.getJSONArray("Data");
                            // Rows are appended as they arrive, so an empty page adds nothing
                            // while pageIndex stays advanced.
                            dataList.addAll(array);
                            adapter.setData(dataList);
                        } else {
                            pageIndex--;
                            showDialog(EscapeUtils.unescape(object.getString("Message")));
                        }
                    }
                });
    }

    //申请类型--处理状态
    private String getApplyStatus(JSONObject object) {
        // Builds "type--status" from the two codes; a code outside the listed values adds nothing,
        // so ApplyType "1" with ApplyStatus "9" yields "延期申诉--". equals is called on the values
        // directly, so each row needs both keys.
        String result = "";
        if (object.getString("ApplyType").equals("0")) result += "退回申诉";
        else if (object.getString("ApplyType").equals("1")) result += "延期申诉";
        else if (object.getString("ApplyType").equals("2")) result += "修改隐患";
        else if (object.getString("ApplyType").equals("3")) result += "删除隐患";
        result += "--";
        if (object.getString("ApplyStatus").equals("0")) result += "未处理";
        else if (object.getString("ApplyStatus").equals("1")) result += "已通过";
        else if (object.getString("ApplyStatus").equals("2")) result += "未通过";
        return result;
    }
}
