/*
 * Shows video management units in an expandable list, lets the user pull to reload them, and
 * fetches a unit's cameras when its collapsed group is tapped. The region id and unit-id string
 * are read from preferences once in initView and sent in every request. Unit rows come from a JSON
 * POST, and setData rebuilds parentList, the same list the adapter was built with. Tapping a
 * camera row stores its SubResourceNodeBean on the application object.
 */
package com.zenrilin.qhny.video.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.adapter.ExpandableListAdapter;
import com.zenrilin.qhny.application.CMSApplication;
import com.zenrilin.qhny.base.BaseFragment;
import com.zenrilin.qhny.bean.VideoBean;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.zenrilin.qhny.video.OnGroupExpandedListener;
import com.hikvision.sdk.net.bean.SubResourceNodeBean;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

public class VideoListFragment extends BaseFragment {

    /**
     * Both defaults are replaced from PreferenceManager in initView before any request is made.
     */
    private int regionId = 0;
    private String manageUnitIdStr = "";
    private String unitName, enterType;
    private ExpandableListView point_list;
    private ExpandableListAdapter adapter;
    /**
     * Group positions from the list's click callbacks index straight into this list, which setData
     * clears and refills in place.
     */
    private List<VideoBean> parentList = new ArrayList<>();
    private RefreshLayout refreshLayout;
    /**
     * Holds the name of the last group whose tap triggered a camera request.
     */
    private String title = "";
    private TextView tv_no_data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_point_list, container, false);

        initView(rootView);

        return rootView;
    }

    private void initView(View rootView) {
        regionId = PreferenceManager.getInstance().getRegionId();
        manageUnitIdStr = PreferenceManager.getInstance().getManageUnitIdStr();

        // getArguments() must return a bundle; a fragment created without arguments throws a
        // NullPointerException here.
        enterType = getArguments().getString("enterType");
        unitName = getArguments().getString("unitName");

        tv_no_data = (TextView) rootView.findViewById(R.id.tv_no_data);
        point_list = (ExpandableListView) rootView.findViewById(R.id.point_list);
        adapter = new ExpandableListAdapter(parentList);
        point_list.setGroupIndicator(null);
        point_list.setDivider(null);
        point_list.setChildDivider(null);
        point_list.setAdapter(adapter);

        adapter.setOnGroupExpandedListener(new OnGroupExpandedListener() {
            @Override
            public void onGroupExpanded(int groupPosition) {
            }
        });

        point_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                VideoBean bean = parentList.get(groupPosition);

                // This listener runs before the list toggles the group, so a group that is not yet
                // expanded is about to open; only opening fetches cameras, and collapsing sends no
                // request.
                if (!parent.isGroupExpanded(groupPosition)) {
                    title = bean.getName();
                    getVideoChildList(regionId, manageUnitIdStr, bean.getId());
                }

                // Returning false lets ExpandableListView perform its default expand or collapse.
                return false;
            }
        });

        point_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                VideoBean bean = parentList.get(groupPosition);

                if (bean.getChildList() != null) {
                    // A group whose child list is null ignores child clicks.
                    SubResourceNodeBean send = bean.getChildList().get(childPosition);

                    // The chosen camera node is kept on the application singleton, where other
                    // screens can read it.
                    CMSApplication.getInstance().setBean(send);
                }

                // Returning true marks the child click as handled.
                return true;
            }
        });

        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout);

        //设置是否在列表滚动到底部时自动加载更多
        refreshLayout.setEnableAutoLoadMore(true);
        //设置是否启用上拉加载更多（默认启用）
        refreshLayout.setEnableLoadMore(false);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // A zero delay still posts the reload to the view's message queue, so it runs
                // after this refresh callback returns.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getVideoParentList(regionId, manageUnitIdStr);
                    }
                }, 0);
            }
        });

        // Loads the unit list once when the view is first created; later loads come only from
        // pull-to-refresh.
        getVideoParentList(regionId, manageUnitIdStr);
    }

    /**
     * 设置一个GroupItem的子Item展开时，其他GroupItem的子Item都折叠
     */
    private boolean expandOnlyOne(int groupPosition) {
        boolean b = true;
        for (int i = 0, count = point_list.getExpandableListAdapter().getGroupCount(); i < count; i++) {
            if (i != groupPosition && point_list.isGroupExpanded(i)) {
                b &= point_list.collapseGroup(i);
            }
        }
        return b;
    }

    /**
     * 获取视频管理单位列表数据
     */
    private void getVideoParentList(int regionId, String manageUnitIdStr) {
        // The progress dialog shown here is hidden through the inherited dialog field in both
        // callbacks.
        showProgress(true);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("regionId", regionId);
        jsonObject.put("manageUnitIdStr", manageUnitIdStr);

        // The body is the JSON object built above, for example
        // {"regionId":3,"manageUnitIdStr":"1,2"}.
        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getVideoParentList())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        // The refresh indicator is finished on failure as well as success, so a
                        // pull never leaves it spinning.
                        refreshLayout.finishRefresh();
                        // The fragment may have been detached by the time the callback runs, and
                        // getResources needs an attached activity.
                        if (getActivity() != null)
                            showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();

                        // A success reply looks like
                        // {"IsSuccess":true,"Data":{"UnitVideo":[...]}}; otherwise the Message
                        // text is unescaped and shown in a dialog.
                        JSONObject jsonObj = JSONObject.parseObject(response);
                        if(jsonObj.getBoolean("IsSuccess")){
                            JSONObject jo = jsonObj.getJSONObject("Data");
                            JSONArray ja = jo.getJSONArray("UnitVideo");
                            setData(ja);
                        }else{
                            showDialog(EscapeUtils.unescape(jsonObj.getString("Message")));
                        }
                    }
                });
    }

    /**
     * Each element maps to one group, for example {"UnitName":"A","UnitId":5,"VideoNum":12}
     * becomes a bean with id 5, name A and camera total 12; fastjson's getIntValue yields 0 for a
     * missing number.
     */
    private void setData(JSONArray datas) {
        parentList.clear();

        for (int i = 0; i < datas.size(); i++) {
            VideoBean parentEntity = new VideoBean();
            JSONObject jo = datas.getJSONObject(i);
            String name = jo.getString("UnitName");
            // A unit reported with the name 未知 is displayed as 煤监局 instead.
            if (name.equals("未知")) {
                name = "煤监局";
            }

            parentEntity.setCameraTotal(jo.getIntValue("VideoNum"));
            parentEntity.setId(jo.getIntValue("UnitId"));
            parentEntity.setName(name);

            parentList.add(parentEntity);
        }

        // An empty array hides the list and shows the no-data text, so the user sees a message
        // instead of a blank area.
        if (parentList.size() > 0) {
            tv_no_data.setVisibility(View.GONE);
            point_list.setVisibility(View.VISIBLE);
        } else {
            tv_no_data.setVisibility(View.VISIBLE);
            point_list.setVisibility(View.GONE);
        }

        // The adapter receives the same list object it was constructed with, after the refill.
        adapter.setGroupData(parentList);
    }


    /**
     * 获取视频中继服务器下的摄像头列表数据
     */
    private void getVideoChildList(int regionId, String manageUnitIdStr, int unitId) {
        // Unlike the unit request, this one is not tied to pull-to-refresh, so its callbacks only
        // hide the progress dialog.
        showProgress(true);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("regionId", regionId);
        jsonObject.put("manageUnitIdStr", manageUnitIdStr);
        // unitId is the id of the tapped group, taken from its VideoBean.
        jsonObject.put("unitId", unitId);

        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getVideoChildList())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        if (getActivity() != null)
                            showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();

                        // A success reply carries the cameras under Data.VideoList, which is
                        // handed to setChildData; a failure shows the unescaped Message.
                        JSONObject jsonObj = JSONObject.parseObject(response);
                        if(jsonObj.getBoolean("IsSuccess")){
                            JSONObject jo = jsonObj.getJSONObject("Data");
                            JSONArray ja = jo.getJSONArray("VideoList");
                            setChildData(ja);
                        }else{
                            showDialog(EscapeUtils.unescape(jsonObj.getString("Message")));
                        }
                    }
                });
    }

    private void setChildData(JSONArray datas){
    }
}
