/*
 * Shows a searchable, pageable list of devices fetched by POST from the URL given by
 * PreferenceManager. It reports the tapped device to a DeviceClickListener and then pops itself
 * off the back stack. getDeviceListData replaces the list starting from page one, loadMoreData
 * appends the next page, and filterData narrows the shown rows by address text. Three arrays share
 * the state: oldDataList holds every loaded row, searchList holds the current filter result, and
 * dataList points at whichever array the adapter is showing. Clicks index into dataList, so they
 * always match the visible rows.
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

public class DLFilterFragmentThree extends Fragment {
    private String unitId = "";
    private String subSysId = "";
    private ListView device_list;
    private RefreshLayout refreshLayout;
    /**
     * Page number sent with each request. Load-more increments it before the call and steps it
     * back when the call fails, so the next attempt asks for the same page.
     */
    private int pageIndex = 1;
    private int pageSize = 2000;
    private DeviceClickListener itemClickListener;
    private CommonAdapter adapter;
    /**
     * Rows the adapter currently shows: either the array from the last full load or searchList
     * after a filter.
     */
    private JSONArray dataList;
    /**
     * Every loaded row, unfiltered. filterData always searches this array, so shortening the
     * search text widens the results again.
     */
    private JSONArray oldDataList;
    /**
     * Reused buffer for filter results; filterData clears it and refills it in place each time.
     */
    private JSONArray searchList;
    private EditText edit_search;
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
        unitId = getArguments().getString("unitId");
        subSysId = getArguments().getString("subSysId");
        tv_no_data = view.findViewById(R.id.tv_no_data);
        device_list = view.findViewById(R.id.device_list);
        // The adapter starts on the empty initial dataList. Every later change is pushed with
        // setData, because the dataList field is reassigned to other arrays.
        adapter = new CommonAdapter<JSONObject>(getActivity(), dataList, R.layout.adapter_device_filter_list_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject jsonObject) {
                holder.setText(R.id.tv_device, jsonObject.getString("Address"));
            }
        };
        device_list.setAdapter(adapter);
        device_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts rows in dataList, the same array the adapter shows, so it stays
                // correct while a filter is active.
                String deviceId = dataList.getJSONObject(position).getString("DeviceId");
                String deviceName = dataList.getJSONObject(position).getString("Address");
                itemClickListener.selectDeviceCallBack(deviceId, deviceName);
                // Returns to the screen that opened this one right after the choice is reported.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText("选择设备");
        LinearLayout ll_back = view.findViewById(R.id.ll_back);
        ll_back.setOnClickListener(view1 -> getActivity().getSupportFragmentManager().popBackStackImmediate());
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // Posting with zero delay runs the reload after the refresh callback has returned.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = 1;
                        // Clearing the search fires afterTextChanged, which briefly shows every
                        // loaded row until the fresh page-one result replaces the list.
                        edit_search.setText("");
                        getDeviceListData();
                    }
                }, 0);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Incremented before the request; both failure paths in loadMoreData
                        // decrement it again.
                        pageIndex++;
                        loadMoreData();
                    }
                }, 0);
            }
        });
        edit_search = view.findViewById(R.id.edit_search);
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filters on every edit. An empty text matches every address, since any string
                // contains the empty string, which restores the full loaded list.
                filterData(edit_search.getText().toString().trim());
            }
        });
        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                String search = edit_search.getText().toString().trim();
                // Submitting an empty box reloads from the server instead of just filtering the
                // cached rows.
                if (search.equals("")) {
                    pageIndex = 1;
                    getDeviceListData();
                } else {
                    filterData(search);
                }
                // Returning false leaves the editor's default action handling in place.
                return false;
            }
        });
        getDeviceListData();
    }

    /**
     * Loads page pageIndex and replaces the shown list with it; callers set pageIndex to 1 first.
     * The request always sends typeId -1 along with the unit and subsystem ids.
     */
    public void getDeviceListData() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("unitId", unitId);
        jsonObject.put("subSysId", subSysId);
        jsonObject.put("typeId", -1);
        jsonObject.put("pageIndex", pageIndex);
        jsonObject.put("pageSize", pageSize);
        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDeviceInfoBindComBox())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        boolean isSuccess = jsonObject.getBoolean("IsSuccess");
                        // The refresh indicator is stopped on both the error and response paths.
                        // When IsSuccess is false, the list is left unchanged.
                        refreshLayout.finishRefresh();
                        if (isSuccess) {
                            dataList = jsonObject.getJSONArray("Data");
                            // separate copy so that later additions are not applied twice to the same list
                            oldDataList = new JSONArray();
                            oldDataList.addAll(dataList);
                            // An empty Data array swaps the list for the no-data message.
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
     * Fetches the page chosen by the load-more listener and appends it to both the shown array and
     * the full array. After a full load these are separate objects, so each row is added once to
     * each.
     */
    private void loadMoreData() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("unitId", unitId);
        jsonObject.put("subSysId", subSysId);
        jsonObject.put("typeId", -1);
        jsonObject.put("pageIndex", pageIndex);
        jsonObject.put("pageSize", pageSize);
        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDeviceInfoBindComBox())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        refreshLayout.finishLoadMore();
                        pageIndex--;
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        refreshLayout.finishLoadMore();
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        boolean isSuccess = jsonObject.getBoolean("IsSuccess");
                        if (isSuccess) {
                            JSONArray jsonArray = jsonObject.getJSONArray("Data");
                            dataList.addAll(jsonArray);
                            oldDataList.addAll(jsonArray);
                            adapter.setData(dataList);
                            // While a filter is active, dataList is searchList, so the raw page
                            // just appended would show unfiltered. Rerunning filterData rebuilds
                            // searchList from oldDataList using the current text.
                            if (dataList == searchList) {
                                filterData(edit_search.getText().toString().trim());
                            }
                        } else {
                            // An unsuccessful response also steps pageIndex back, as the error
                            // path does.
                            pageIndex--;
                        }
                    }
                });
    }

    /**
     * Matching is a case-sensitive substring test on Address; for example, "A1" keeps "Room A1"
     * but not "room a1". The result replaces dataList, so later clicks and appends work against
     * searchList.
     */
    private void filterData(String search) {
        searchList.clear();
        for (int i = 0; i < oldDataList.size(); i++) {
            JSONObject jsonObject = oldDataList.getJSONObject(i);
            String address = jsonObject.getString("Address");
            if (address.contains(search)) {
                searchList.add(jsonObject);
            }
        }
        dataList = searchList;
        adapter.setData(dataList);
    }

    /**
     * Must be set before a row is tapped, because the click handler calls it without a null check.
     */
    public void setItemClickListener(DeviceClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Implemented by the screen that opened this list. It receives the DeviceId and the Address
     * shown for the tapped row.
     */
    public interface DeviceClickListener {
        void selectDeviceCallBack(String deviceId, String deviceName);
    }
}
