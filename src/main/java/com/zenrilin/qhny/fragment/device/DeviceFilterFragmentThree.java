/*
 * Shows a paged, searchable list of devices for one unit and subsystem, and hands the chosen
 * device's id and address to a listener before popping itself off the back stack. initView reads
 * the "unitId" and "subSysId" arguments, wires the adapter, refresh, load-more and search
 * handlers, then requests page 1. Every fetched row is kept in oldDataList, while dataList is
 * whatever the adapter currently shows: the full list or searchList, the filtered list that
 * filterData rebuilds. Refresh and load-more share pageIndex, which getDeviceListData and
 * loadMoreData send with a fixed pageSize of 20. setItemClickListener must be called before a row
 * is tapped.
 */
package com.zenrilin.qhny.fragment.device;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.zenrilin.qhny.adapter.CommonAdapter;
import com.zenrilin.qhny.adapter.ViewHolder;
import com.zenrilin.qhny.util.PreferenceManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

public class DeviceFilterFragmentThree extends Fragment {
    private ListView device_list;
    private RefreshLayout refreshLayout;

    private EditText edit_search;
    /**
     * Rows the adapter shows and that item clicks index into; it refers either to the last fetched
     * array or to searchList itself, not to a copy.
     */
    private JSONArray dataList;
    /**
     * Filtered rows, rebuilt in place by filterData; it stays one instance so the identity checks
     * in loadMoreData can tell when a search is active.
     */
    private JSONArray searchList;
    /**
     * All rows fetched so far, unfiltered; filterData searches this list.
     */
    private JSONArray oldDataList;
    /**
     * 1-based page sent with each request; raised before a load-more and lowered again if that
     * request fails.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    private CommonAdapter adapter;
    private String subSysId = "";
    private String unitId = "";
    private DeviceClickListener itemClickListener;
    private TextView tv_no_data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_three, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        dataList = new JSONArray();
        searchList = new JSONArray();
        oldDataList = new JSONArray();
        // The arguments bundle must be present here, since both ids are read from it without a
        // check.
        unitId = getArguments().getString("unitId");
        subSysId = getArguments().getString("subSysId");

        tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
        device_list = (ListView) view.findViewById(R.id.device_list);
        // The adapter starts on the empty dataList; each later change to dataList is passed
        // through adapter.setData, so rows and click positions stay aligned.
        adapter = new CommonAdapter<JSONObject>(getActivity(), dataList, R.layout.adapter_device_filter_list_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject info) {
                holder.setText(R.id.tv_device, info.getString("Address"));
            }
        };
        device_list.setAdapter(adapter);
        device_list.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        // Reading from dataList matches the tapped row because every assignment to
                        // dataList is followed by adapter.setData with the same array.
                        String deviceId = dataList.getJSONObject(position).getString("DeviceId");
                        String address = dataList.getJSONObject(position).getString("Address");
                        itemClickListener.selectDeviceCallBack(deviceId, address);
                        getActivity().getSupportFragmentManager().popBackStackImmediate();

                    }
                }
        );

        ((TextView) view.findViewById(R.id.tv_title)).setText("选择设备");
        ((LinearLayout) view.findViewById(R.id.ll_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStackImmediate();

            }
        });
        //获取 RefreshLayout
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);

        // 设置是否启用列表惯性滑动到底部时自动加载更多
        refreshLayout.setEnableAutoLoadMore(true);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Posting with zero delay runs the reload after this callback returns, from the
                // view's message queue.
                refreshlayout.getLayout().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                pageIndex = 1;
                                // Clearing the text fires afterTextChanged, so filterData("")
                                // first shows every row of oldDataList; the response from
                                // getDeviceListData then replaces the list.
                                edit_search.setText("");
                                getDeviceListData();
                            }
                        }, 0);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                refreshlayout.getLayout().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Example: with pages 1 and 2 loaded, pageIndex becomes 3 and
                                // loadMoreData requests page 3 of 20 rows.
                                pageIndex += 1;
                                loadMoreData();
                            }
                        }, 0);
            }
        });

        edit_search = (EditText) view.findViewById(R.id.edit_search);
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filters on every edit, over rows already loaded, without a new request.
                String keyWord = edit_search.getText().toString().trim();
                filterData(keyWord);
            }
        });

        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                String keyWord = edit_search.getText().toString().trim();
                // An empty keyword from the keyboard action reloads page 1 from the server instead
                // of filtering; returning false leaves the action unconsumed so default keyboard
                // handling still runs.
                if (keyWord.equals("")) {
                    pageIndex = 1;
                    getDeviceListData();
                } else {
                    filterData(keyWord);
                }

                return false;
            }
        });
        getDeviceListData();

    }

    /**
     * Requests the page in pageIndex and replaces both lists with the result, so callers set
     * pageIndex to 1 first; typeId is always sent as -1.
     */
    public void getDeviceListData() {
        JSONObject data = new JSONObject();
        data.put("unitId", unitId);
        data.put("subSysId", subSysId);
        data.put("typeId", -1);
        data.put("pageIndex", pageIndex);
        data.put("pageSize", pageSize);
        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDeviceInfoBindComBox())
                .content(data.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Stops the refresh indicator on failure and keeps the rows already shown.
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        JSONObject obj = JSONObject.parseObject(response);
                        refreshLayout.finishRefresh();
                        // A reply without IsSuccess leaves the current list unchanged; on success
                        // an empty Data array swaps the list for the no-data label.
                        if (obj.getBoolean("IsSuccess")) {
                            dataList = obj.getJSONArray("Data");
                            oldDataList = obj.getJSONArray("Data");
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
     * Sends the same request as getDeviceListData but appends the page instead of replacing; the
     * caller must have raised pageIndex already.
     */
    private void loadMoreData() {
        JSONObject data = new JSONObject();
        data.put("unitId", unitId);
        data.put("subSysId", subSysId);
        data.put("typeId", -1);
        data.put("pageIndex", pageIndex);
        data.put("pageSize", pageSize);
        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDeviceInfoBindComBox())
                .content(data.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Undoes the increment from onLoadMore so the next attempt asks for the
                        // same page, e.g. 3 goes back to 2.
                        pageIndex -= 1;
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        refreshLayout.finishLoadMore();
                        JSONObject obj = JSONObject.parseObject(response);
                        if (obj.getBoolean("IsSuccess")) {
                            JSONArray list = obj.getJSONArray("Data");
                            // While a search is active dataList is searchList, and new rows must
                            // not be added straight into the filtered list.
                            if (dataList != searchList) {
                                dataList.addAll(list);
                            }
                            // both fields may point to the same array after a refresh
                            if (oldDataList != dataList) {
                                oldDataList.addAll(list);
                            }

                            // During a search the filter is rerun over oldDataList so newly loaded
                            // rows that match the current text appear; otherwise the grown full
                            // list is shown.
                            if (dataList == searchList) {
                                filterData(edit_search.getText().toString().trim());
                            } else {
                                adapter.setData(dataList);
                            }
                        } else {
                            // A reply without IsSuccess also rolls the page back.
                            pageIndex -= 1;
                        }
                    }
                });
    }

    /**
     * Keeps rows of oldDataList whose Address contains keyWord, case-sensitive, then shows them.
     * Example: rows "A-101" and "B-202" with keyword "10" keep only "A-101"; an empty keyword
     * keeps every row, because every string contains "".
     */
    private void filterData(String keyWord) {
        // Cleared in place rather than replaced, so the identity checks in loadMoreData keep
        // working.
        searchList.clear();
        for (int i = 0; i < oldDataList.size(); i++) {
            JSONObject obj = oldDataList.getJSONObject(i);
            String title = obj.getString("Address");
            if (title.contains(keyWord)) {
                searchList.add(obj);
            }
        }
        dataList = searchList;
        adapter.setData(dataList);
    }

    public void setItemClickListener(DeviceClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Receives the tapped row's DeviceId and Address; the parameter named name carries the
     * address.
     */
    public interface DeviceClickListener {
        void selectDeviceCallBack(String deviceId, String name);
    }
}
