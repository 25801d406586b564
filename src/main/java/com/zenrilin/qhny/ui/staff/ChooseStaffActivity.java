/*
 * Lets the user pick one staff member, optionally filtered by search text, and returns the choice
 * to the calling screen. initView reads key, staffId, unitId and department from the intent, wires
 * refresh, load-more and the search box, and then requests page 1. Three request methods post the
 * same JSON body to one URL and differ only in what they do with the response.
 * getStaffFromDepartment and refreshData replace the list through setStaffData, while loadMoreData
 * appends through setMoreStaffData. The shared pageIndex and key fields decide which page and
 * filter each request sends. Tapping a row finishes with result code 122, carrying the name,
 * staffId and current search text.
 */
package com.zenrilin.qhny.ui.staff;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.adapter.CommonPopupAdapter;
import com.zenrilin.qhny.adapter.ViewHolder;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.bean.PopupInfo;
import com.zenrilin.qhny.util.AppManager;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

public class ChooseStaffActivity extends BaseActivity {
    private ListView listView;
    private CommonPopupAdapter<PopupInfo> adapter;
    private List<PopupInfo> staffList;
    /**
     * The already-chosen staff member's id, parsed from the staffId extra, or -1 when none; rows
     * whose id equals it are drawn checked.
     */
    private int id;
    private String unitId;
    private String staffId = "";
    /**
     * The current search text; refresh and load-more send it as conTxt, and it is handed back in
     * the result so the caller can restore the search.
     */
    private String key = "";
    private EditText edit_search;
    private int pageIndex = 1;
    /**
     * Each request asks the server for page pageIndex with 20 rows.
     */
    private int pageSize = 20;
    private RefreshLayout refreshLayout;
    private TextView tv_no_data;
    private String department;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_staff);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    private void initView() {
        staffList = new ArrayList<>();
        key = getIntent().getStringExtra("key");
        staffId = getIntent().getStringExtra("staffId");
        unitId = getIntent().getStringExtra("unitId");
        department = getIntent().getStringExtra("department");
        // A non-empty staffId must be numeric, because Integer.parseInt throws
        // NumberFormatException otherwise; "12" gives id 12, while null or "" gives -1.
        if (staffId != null && !staffId.equals("")) {
            id = Integer.parseInt(staffId);
        } else {
            id = -1;
        }
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("选择人员");
        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        tv_no_data = findViewById(R.id.tv_no_data);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = 1;
                        // Refresh sends key as stored, so after the box is cleared it sends an
                        // empty string where the search path sends null.
                        refreshData(unitId, department, key);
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
                        // pageIndex is raised before the request and lowered again in
                        // loadMoreData's onError, so a failed load retries the same page; at page
                        // 2 a pull asks for page 3, and a network failure sets it back to 2.
                        pageIndex++;
                        loadMoreData(unitId, department, key);
                    }
                }, 1000);
            }
        });
        edit_search = findViewById(R.id.edit_search);
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reissues the search from page 1 without a progress
                // dialog. Empty text sends a null filter. The stored key is also what refresh and
                // load-more send.
                key = edit_search.getText().toString();
                pageIndex = 1;
                if (!key.equals("")) {
                    getStaffFromDepartment(unitId, department, key, false);
                } else {
                    getStaffFromDepartment(unitId, department, null, false);
                }
            }
        });
        // Setting the text here fires the watcher above, which starts a search before the initial
        // request at the end of initView; both responses replace the list, so whichever arrives
        // last decides what is shown.
        if (key != null && !key.equals("")) {
            edit_search.setText(key);
        }
        listView = findViewById(R.id.list_view);
        // Each row's view is cast to a CheckBox; its checked state is set on every bind, true only
        // when the item's id equals id.
        adapter = new CommonPopupAdapter<PopupInfo>(this, staffList, R.layout.popup_list_item) {
            @Override
            public void convert(ViewHolder holder, final PopupInfo item) {
                final CheckBox convertView = (CheckBox) holder.getConvertView();
                if (item.id == id) {
                    convertView.setChecked(true);
                } else {
                    convertView.setChecked(false);
                }
                convertView.setText(item.name);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("name", item.name);
                        // The id is returned as a string, e.g. 7 becomes "7", the same form this
                        // screen parses from its staffId extra; key is the live box text, not the
                        // stored field.
                        bundle.putString("staffId", "" + item.id);
                        bundle.putString("key", edit_search.getText().toString());
                        intent.putExtras(bundle);
                        // The caller must check result code 122 to read these extras.
                        setResult(122, intent);
                        finish();
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        getStaffFromDepartment(unitId, department, key, true);
    }

    /**
     * 查询责任人
     */
    private void getStaffFromDepartment(final String unitId, final String departName, String conTxt, boolean showProgress) {
        showProgress(showProgress);
        JSONObject object = new JSONObject();
        object.put("unitId", unitId);
        object.put("departName", departName);
        object.put("conTxt", conTxt);
        object.put("pageIndex", pageIndex);
        object.put("pageSize", pageSize);
        OkHttpUtils.postString().addHeader("Content-Type", "application/json;charset=UTF-8").url(PreferenceManager.getInstance().getStaffFromDepartment())
                .content(object.toString()).mediaType(MediaType.parse("application/json; charset=UTF-8")).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.hide();
                showDialog(getResources().getString(R.string.request_failure));
            }

            @Override
            public void onResponse(String response, int id) {
                dialog.hide();
                JSONObject object1 = JSONObject.parseObject(response);
                if (object1.getBoolean("IsSuccess")) {
                    setStaffData(object1.getJSONArray("Data"));
                } else {
                    showDialog(EscapeUtils.unescape(object1.getString("Message")));
                }
            }
        });
    }

    /**
     * Sends the same request as getStaffFromDepartment without a dialog and also ends the refresh
     * header on both outcomes; the result replaces the list.
     */
    private void refreshData(final String unitId, final String departName, String conTxt) {
        showProgress(false);
        JSONObject object = new JSONObject();
        object.put("unitId", unitId);
        object.put("departName", departName);
        object.put("conTxt", conTxt);
        object.put("pageIndex", pageIndex);
        object.put("pageSize", pageSize);
        OkHttpUtils.postString().addHeader("Content-Type", "application/json;charset=UTF-8").url(PreferenceManager.getInstance().getStaffFromDepartment())
                .content(object.toString()).mediaType(MediaType.parse("application/json; charset=UTF-8")).build().execute(new StringCallback() {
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
                JSONObject object1 = JSONObject.parseObject(response);
                if (object1.getBoolean("IsSuccess")) {
                    setStaffData(object1.getJSONArray("Data"));
                } else {
                    showDialog(EscapeUtils.unescape(object1.getString("Message")));
                }
            }
        });
    }

    /**
     * Clears staffList and refills it from data, switching between the list and the no-data label:
     * an empty array shows the label and hides the list, while three rows show the list with three
     * entries.
     */
    private void setStaffData(JSONArray data) {
        staffList.clear();
        if (data.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            tv_no_data.setVisibility(View.GONE);
        } else {
            tv_no_data.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        for (int i = 0; i < data.size(); i++) {
            // Only Id and Name are kept from each row.
            PopupInfo popupInfo = new PopupInfo(data.getJSONObject(i).getIntValue("Id"), data.getJSONObject(i).getString("Name"));
            staffList.add(popupInfo);
        }
        adapter.setData(staffList);
    }

    /**
     * Requests page pageIndex and appends the result through setMoreStaffData, ending the
     * load-more header on both outcomes; only a network error rolls pageIndex back.
     */
    private void loadMoreData(final String unitId, final String departName, String conTxt) {
        showProgress(false);
        JSONObject object = new JSONObject();
        object.put("unitId", unitId);
        object.put("departName", departName);
        object.put("conTxt", conTxt);
        object.put("pageIndex", pageIndex);
        object.put("pageSize", pageSize);
        OkHttpUtils.postString().addHeader("Content-Type", "application/json;charset=UTF-8").url(PreferenceManager.getInstance().getStaffFromDepartment())
                .content(object.toString()).mediaType(MediaType.parse("application/json; charset=UTF-8")).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.hide();
                refreshLayout.finishLoadMore();
                // Undoes the increment made in the load-more listener, so the next pull asks for
                // the same page.
                pageIndex--;
                showDialog(getResources().getString(R.string.request_failure));
            }

            @Override
            public void onResponse(String response, int id) {
                dialog.hide();
                refreshLayout.finishLoadMore();
                JSONObject object1 = JSONObject.parseObject(response);
                if (object1.getBoolean("IsSuccess")) {
                    setMoreStaffData(object1.getJSONArray("Data"));
                } else {
                    showDialog(EscapeUtils.unescape(object1.getString("Message")));
                }
            }
        });
    }

    /**
     * Appends without clearing and leaves visibility alone, so an empty page keeps the list as it
     * was; 20 rows followed by 5 give 25 entries.
     */
    private void setMoreStaffData(JSONArray data) {
        for (int i = 0; i < data.size(); i++) {
            PopupInfo popupInfo = new PopupInfo(data.getJSONObject(i).getIntValue("Id"), data.getJSONObject(i).getString("Name"));
            staffList.add(popupInfo);
        }
        // The same list instance goes back to the adapter after each change, whether the list was
        // replaced or appended to.
        adapter.setData(staffList);
    }
}
