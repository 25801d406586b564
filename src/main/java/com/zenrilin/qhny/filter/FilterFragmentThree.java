/*
 * Lets the user pick a device from a paged list fetched from the server and filtered locally by
 * code. Each page is requested by POSTing unitId, typeId, pageIndex and pageSize as JSON. A
 * first-page load replaces the lists, and a load-more appends to them and reapplies the search
 * text. oldDataList holds every loaded row, while dataList is what the adapter shows and is
 * rebuilt by filterData on each change of the search box. A tap sends the row's Address, DeviceId
 * and Code to the DeviceClickListener and pops back to the previous page, so setItemClickListener
 * must be called before any row is tapped.
 */
package com.zenrilin.qhny.filter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.adapter.ChooseDeviceAdapter;
import com.zenrilin.qhny.util.PreferenceManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

public class FilterFragmentThree extends Fragment {

    private TextView tv_no_data;
    private EditText edit_search;
    private ListView device_list;
    private ChooseDeviceAdapter adapter;
    /**
     * dataList is the list shown and indexed by taps; oldDataList is every row loaded so far and
     * is the source for filtering.
     */
    private JSONArray dataList, oldDataList;
    private RefreshLayout refreshLayout;
    /**
     * One-based page number sent with each request; 20 rows are asked for per page.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    private String key = "";
    private String typeId = "", unitId;
    private DeviceClickListener itemClickListener;
    /**
     * Reused buffer for filter results; after filterData runs, dataList refers to this same array.
     */
    private JSONArray searchList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_three, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        dataList = new JSONArray();
        oldDataList = new JSONArray();
        searchList = new JSONArray();
        typeId = getArguments().getString("typeId");
        unitId = getArguments().getString("unitId");
        tv_no_data = view.findViewById(R.id.tv_no_data);
        device_list = view.findViewById(R.id.device_list);
        adapter = new ChooseDeviceAdapter(getActivity(), dataList);
        device_list.setAdapter(adapter);
        device_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes dataList, which matches the adapter because each new
                // dataList is also passed to adapter.setData.
                String typeName = dataList.getJSONObject(position).getString("Address");
                String deviceId = dataList.getJSONObject(position).getString("DeviceId");
                String pointNumber = dataList.getJSONObject(position).getString("Code");
                itemClickListener.selectDeviceCallBack(typeName, deviceId, pointNumber);
                // Returns at once to the fragment below on the back stack, after the listener has
                // stored the choice.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText("选择设备标签");
        LinearLayout ll_back = view.findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A zero delay only moves the work to a later turn of the message loop, after the
                // refresh callback returns.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = 1;
                        // Clearing the text fires afterTextChanged, which shows all of oldDataList
                        // until the reload answer replaces it.
                        edit_search.setText("");
                        getDeviceInfoData(unitId, typeId);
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
                        // Incremented before the request; onError steps it back so a failed page
                        // is requested again on the next load-more.
                        pageIndex++;
                        loadMoreData(unitId, typeId);
                    }
                }, 0);
            }
        });
        edit_search = view.findViewById(R.id.edit_search);
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters on every text change against the rows already loaded, without a request.
                filterData(edit_search.getText().toString().trim());
            }
        });
        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String content = edit_search.getText().toString().trim();
                // Reloads the first page from the server. The request carries only
                // unitId, typeId and paging. Returning false leaves the editor's default action to
                // run.
                pageIndex = 1;
                getDeviceInfoData(unitId, typeId);
                return false;
            }
        });
        // Loads page 1 as soon as the view is built.
        getDeviceInfoData(unitId, typeId);
    }

    /**
     * Sends a body such as {"unitId":…,"typeId":…,"pageIndex":1,"pageSize":20} to the URL from
     * PreferenceManager; a successful answer replaces both lists with its Data array.
     */
    private void getDeviceInfoData(String unitId, String typeId) {
        JSONObject obj = new JSONObject();
        obj.put("unitId", unitId);
        obj.put("typeId", typeId);
        obj.put("pageIndex", pageIndex);
        obj.put("pageSize", pageSize);
        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDeviceDefinitionData()).content(obj.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure only the spinner stops; the list shown stays as it was.
                refreshLayout.finishRefresh();
            }

            @Override
            public void onResponse(String response, int id) {
                refreshLayout.finishRefresh();
                JSONObject o = JSONObject.parseObject(response);
                Log.e("设备定义数据：", response);
                // When IsSuccess is false nothing changes apart from the stopped spinner.
                if (o.getBoolean("IsSuccess")) {
                    // The new rows are shown as received; the current search text is not applied
                    // here.
                    dataList = o.getJSONArray("Data");
                    // separate copy, so that loading more pages does not add each item twice
                    oldDataList = new JSONArray();
                    oldDataList.addAll(dataList);
                    // An empty first page swaps the list for the no-data text.
                    if (dataList.size() > 0) {
                        tv_no_data.setVisibility(View.GONE);
                        device_list.setVisibility(View.VISIBLE);
                    } else {
                        tv_no_data.setVisibility(View.VISIBLE);
                        device_list.setVisibility(View.GONE);
                    }
                    adapter.setData(dataList);
                }
            }
        });
    }

    /**
     * Same request as getDeviceInfoData, using the already incremented pageIndex. Rows from a
     * successful answer are appended to both lists and the result is filtered again. The no-data
     * view is not updated here.
     */
    private void loadMoreData(String unitId, String typeId) {
        JSONObject obj = new JSONObject();
        obj.put("unitId", unitId);
        obj.put("typeId", typeId);
        obj.put("pageIndex", pageIndex);
        obj.put("pageSize", pageSize);
        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDeviceDefinitionData()).content(obj.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                pageIndex--;
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onResponse(String response, int id) {
                refreshLayout.finishLoadMore();
                JSONObject o = JSONObject.parseObject(response);
                Log.e("设备定义数据：", response);
                if (o.getBoolean("IsSuccess")) {
                    JSONArray array = o.getJSONArray("Data");
                    // oldDataList is the list that counts, because filterData below rebuilds
                    // dataList from it.
                    dataList.addAll(array);
                    oldDataList.addAll(array);
                    // Reapplies the current search, so appended rows that don't match stay hidden.
                    filterData(edit_search.getText().toString().trim());
                }
            }
        });
    }

    public void setItemClickListener(DeviceClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * typeName carries the device's Address and pointNumber its Code.
     */
    public interface DeviceClickListener {
        void selectDeviceCallBack(String typeName, String deviceId, String pointNumber);
    }

    private void filterData(String keyWord) {
        // Keeps rows whose Code contains keyWord as a case-sensitive substring. An empty keyword
        // keeps every row, because any string contains the empty string. For example, keyword "01"
        // keeps codes "A01" and "0123" and drops "A10".
        searchList.clear();
        JSONObject jsonObject;
        for (int i = 0; i < oldDataList.size(); i++) {
            jsonObject = oldDataList.getJSONObject(i);
            if (jsonObject.getString("Code").contains(keyWord)) {
                searchList.add(jsonObject);
            }
        }
        // dataList now is searchList itself, so the next call's clear empties the shown list too
        // before refilling it.
        dataList = searchList;
        adapter.setData(dataList);
    }


}
