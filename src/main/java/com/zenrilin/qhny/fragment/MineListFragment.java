/*
 * Builds a three-level list of areas, counties and mines from the mine list stored in
 * PreferenceManager, shows it in a ListView, and opens MineHomeActivity when a mine is tapped.
 * initView parses the same JSON three times, because getAreaList and getCityList remove rows and
 * keys in place and each level needs its own copies. When CMSApplication.platformTag is 1,
 * initData rewrites SubBureauId for one county before grouping. getCityList then nests mines under
 * counties by CountyId, and getAllList nests counties under areas by SubBureauId. Pull-to-refresh
 * only ends its animation after a second and reloads nothing.
 */
package com.zenrilin.qhny.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.MainActivity;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.adapter.MineListAdapter;
import com.zenrilin.qhny.application.CMSApplication;
import com.zenrilin.qhny.base.BaseFragment;
import com.zenrilin.qhny.ui.safety.MineHomeActivity;
import com.zenrilin.qhny.util.PreferenceManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class MineListFragment extends BaseFragment implements MineListAdapter.ItemClickListener{

    private MainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine_list, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        TextView topTv = view.findViewById(R.id.tv_home);
        topTv.setText(getResources().getString(R.string.app_name));

        activity = (MainActivity) getActivity();

        // Serializing and reparsing gives three separate arrays, so stripping keys from area rows
        // does not touch the county or mine rows.
        String mineList = PreferenceManager.getInstance().getMineList().toJSONString();
        JSONArray areaJsonArray = JSONArray.parseArray(mineList);
        JSONArray cityJsonArray = JSONArray.parseArray(mineList);
        JSONArray mineJsonArray = JSONArray.parseArray(mineList);

        // The rewrite is applied to all three copies so the changed SubBureauId matches at every
        // level.
        if (CMSApplication.platformTag == 1) {
            initData(areaJsonArray);
            initData(cityJsonArray);
            initData(mineJsonArray);
        }

        JSONArray areaList = getAreaList(areaJsonArray);
        // getAllList matches on the SubBureauId that getCityList leaves on county rows, so this
        // call has to come first.
        JSONArray cityList = getCityList(cityJsonArray, mineJsonArray);
        JSONArray jsonArray = getAllList(areaList, cityList);

        ListView listView = (ListView) view.findViewById(R.id.list_choose_mine);
        MineListAdapter mineListAdapter = new MineListAdapter(getActivity(), jsonArray);
        listView.setAdapter(mineListAdapter);
        mineListAdapter.setItemClickListener(this);

        RefreshLayout refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Ends the refresh animation after 1000 ms without reloading any data.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                }, 1000);
            }
        });
    }

    /**
     * Keeps the first row for each SubBureauId. j runs downward so remove(j) never shifts rows not
     * yet visited; for example, ids [A,B,A,A] become [A,B]. Rows with a null SubBureauId are never
     * removed. Id, Name, CountyId and CountyName are then stripped, leaving only area-level keys.
     */
    public JSONArray getAreaList(JSONArray area) {
        for (int i = 0; i < area.size() - 1; i++) {
            for (int j = area.size() - 1; j > i; j--) {
                if (area.getJSONObject(j).getString("SubBureauId") != null && area.getJSONObject(i).getString("SubBureauId") != null) {
                    if (area.getJSONObject(j).getString("SubBureauId")
                            .equals(area.getJSONObject(i).getString("SubBureauId"))) {
                        area.remove(j);
                    }
                }
            }
        }

        for (int i = 0; i < area.size(); i++) {
            area.getJSONObject(i).remove("Id");
            area.getJSONObject(i).remove("Name");
            area.getJSONObject(i).remove("CountyId");
            area.getJSONObject(i).remove("CountyName");
        }
        return area;
    }

    /**
     * Deduplicates counties by CountyId in the same way and strips Id and Name. Each county then
     * gets a "mineList" of the mine rows with the same CountyId, so mines with X, X, Y put two
     * under X and one under Y. A county with a null CountyId gets an empty list.
     */
    public JSONArray getCityList(JSONArray county, JSONArray mine) {
        for (int i = 0; i < county.size() - 1; i++) {
            for (int j = county.size() - 1; j > i; j--) {
                if (county.getJSONObject(j).getString("CountyId") != null && county.getJSONObject(i).getString("CountyId") != null) {
                    if (county.getJSONObject(j).getString("CountyId")
                            .equals(county.getJSONObject(i).getString("CountyId"))) {
                        county.remove(j);
                    }
                }
            }
        }

        for (int i = 0; i < county.size(); i++) {
                county.getJSONObject(i).remove("Id");
                county.getJSONObject(i).remove("Name");
        }

        for (int i = 0; i < county.size(); i++) {
            JSONArray mineJson = new JSONArray();
            for (int j = 0; j < mine.size(); j++) {
                if (mine.getJSONObject(j).getString("CountyId") != null && county.getJSONObject(i).getString("CountyId") != null) {
                    if (mine.getJSONObject(j).getString("CountyId")
                            .equals(county.getJSONObject(i).getString("CountyId")))
                        mineJson.add(mine.getJSONObject(j));
                }
            }
            county.getJSONObject(i).put("mineList", mineJson);
        }

        return county;
    }

    /**
     * Adds to each area a "cityList" of the county rows sharing its SubBureauId. A county whose
     * SubBureauId is null is not placed under any area.
     */
    public JSONArray getAllList(JSONArray areaList, JSONArray cityList) {
        for (int i = 0; i < areaList.size(); i++) {
            JSONArray cityJson = new JSONArray();
            for (int j = 0; j < cityList.size(); j++) {
                if (cityList.getJSONObject(j).getString("SubBureauId") != null && areaList.getJSONObject(i).getString("SubBureauId") != null) {
                    if (cityList.getJSONObject(j).getString("SubBureauId")
                            .equals(areaList.getJSONObject(i).getString("SubBureauId")))
                        cityJson.add(cityList.getJSONObject(j));
                }
            }
            areaList.getJSONObject(i).put("cityList", cityJson);
        }
        return areaList;
    }

    /**
     * Changes rows in place: every row whose CountyId is "503010" gets SubBureauId "5030". Rows
     * without CountyId are skipped.
     */
    public void initData(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.size(); i++) {
            if (jsonArray.getJSONObject(i).getString("CountyId") != null) {
                if (jsonArray.getJSONObject(i).getString("CountyId").equals("503010")) {
                    jsonArray.getJSONObject(i).put("SubBureauId", "5030");
                }
            }
        }
    }

    @Override
    public void clickCallBack(JSONObject jsonObject) {
        Intent intent = new Intent(getActivity(), MineHomeActivity.class);
        intent.putExtra("name", jsonObject.getString("Name"));
        intent.putExtra("unitId", jsonObject.getString("Id"));
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
