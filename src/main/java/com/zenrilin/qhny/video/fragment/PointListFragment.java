/*
 * Shows camera resource groups from the video platform SDK in an expandable list and reports the
 * chosen camera to a host listener. On creation and on each pull-to-refresh, getRootControlCenter
 * fetches the root control center. getSubResourceList then fetches the root's direct children, and
 * setData, setAllData or setSingleData filters them into parentList, the group list the adapter
 * displays. Expanding a collapsed group calls getChildData, which stores that group's children on
 * its VideoBean. Clicking a child puts the SDK node into the CMSApplication singleton and passes a
 * "group—child" label to the FinishClickListener.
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
import com.zenrilin.qhny.util.PreferenceManager;
import com.zenrilin.qhny.video.MacUtil;
import com.zenrilin.qhny.video.OnGroupExpandedListener;
import com.zenrilin.qhny.video.UIUtils;
import com.hikvision.sdk.VMSNetSDK;
import com.hikvision.sdk.net.bean.LoginData;
import com.hikvision.sdk.net.bean.RootCtrlCenter;
import com.hikvision.sdk.net.bean.SubResourceNodeBean;
import com.hikvision.sdk.net.bean.SubResourceParam;
import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;
import com.hikvision.sdk.utils.SDKUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class PointListFragment extends BaseFragment {
    private ExpandableListView point_list;
    private TextView tv_no_data;
    private RefreshLayout refreshLayout;
    private ExpandableListAdapter adapter;

    /**
     * Groups shown by the adapter. Each sub-resource reply clears and refills it, and
     * setSingleData may replace it with a new list object, so reach it through this field rather
     * than through a kept reference.
     */
    private List<VideoBean> parentList = new ArrayList<VideoBean>();

    /**
     * Name of the group most recently opened. A child click uses the name of the child's own group.
     */
    private String title = "";

    /**
     * Both come from the fragment arguments. enterType "2" limits groups to those matching
     * unitName; any other value shows all nodes or the nodes matching the stored list. If either
     * is null when a reply with nodes arrives, a toast is shown and no groups are built.
     */
    private String enterType,unitName;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_point_list, container, false);
        initView(view);
        return view;
    }


    private void initView(View root) {
        // getArguments() must be non-null, so the fragment has to be created with a Bundle; a
        // missing key only leaves the field null.
        enterType = getArguments().getString("enterType");
        unitName = getArguments().getString("unitName");
        tv_no_data  = root.findViewById(R.id.tv_no_data);

        point_list = root.findViewById(R.id.point_list);
        // The adapter gets parentList here and is handed it again through setGroupData after every
        // change.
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

                VideoBean parentNode = parentList.get(groupPosition);
                int nodeType = parentNode.getNodeType();
                int id1 = parentNode.getId();

                // The click fires before the default toggle, so a collapsed state here means the
                // group is about to open. Children are fetched again on every opening and never on
                // closing.
                boolean groupExpanded = parent.isGroupExpanded(groupPosition);
                if(!groupExpanded) {
                    title = parentNode.getName();
                    getChildData(nodeType,id1,groupPosition);
                }
                // Returning false lets ExpandableListView perform its own expand or collapse.
                return false;
            }
        });

        point_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                VideoBean parentNode = parentList.get(groupPosition);
                // The child list stays null until getChildData receives a non-empty reply, so
                // clicks before that do nothing.
                if(parentNode.getChildList() != null){
                    SubResourceNodeBean node = parentNode.getChildList().get(childPosition);
                    // The selected SDK node travels through the application singleton; the
                    // listener gets only the display label. For example, group "North" and child
                    // "Cam1" give "North—Cam1".
                    CMSApplication.getInstance().setBean(node);
                    finishListener.clickCallBack(parentNode.getName() + "—" + node.getName());
                }
                // Returning true marks the child click as handled.
                return true;
            }
        });


        refreshLayout = root.findViewById(R.id.refreshLayout);
        // Load-more is switched off on the next line, so only pull-to-refresh is active.
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A zero delay still queues the reload on the layout's message queue, so it runs
                // after the listener returns rather than inside it.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getRootControlCenter();
                    }
                }, 0);
            }
        });




        // Initial load; the same chain runs again on each refresh.
        getRootControlCenter();
    }



//展开一组时折叠其他组
    private boolean expandOnlyOne(int group) {
        int groupCount = point_list.getExpandableListAdapter().getGroupCount();
        boolean flag = true;
        for (int i = 0; i < groupCount; i++) {
            if (i != group && point_list.isGroupExpanded(i)) {
                flag &= point_list.collapseGroup(i);
            }
        }
        return flag;
    }




    //获取根控制中心信息
    public void getRootControlCenter() {
        // On failure this requests a new login and ends the refresh spinner but does not retry, so
        // the list reloads only on the next refresh. On success the root's node-type string is
        // parsed as an int, and that type and the root id are used to ask for the root's children.
        VMSNetSDK.getInstance().getRootCtrlCenterInfo(1, 1, 999, new OnVMSNetSDKBusiness() {
            @Override
            public void onFailure() {
                loginOpt();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                if (result instanceof RootCtrlCenter) {
                    RootCtrlCenter rootCtrlCenter = (RootCtrlCenter) result;
                    String nodeType = rootCtrlCenter.getNodeType();
                    int id = rootCtrlCenter.getId();
                    getSubResourceList(Integer.parseInt(nodeType), id);
                }
            }
        });
    }


    //获取资源下一级资源列表
    private void getSubResourceList(int NodeType, int id) {
        // Fetches the root's direct children, which become the groups. The refresh spinner is
        // stopped on both outcomes.
        VMSNetSDK.getInstance().getSubResourceList(1, 999, 1,
                NodeType, String.valueOf(id),
                new OnVMSNetSDKBusiness() {
                @Override
                public void onFailure() {
                    super.onFailure();
                    refreshLayout.finishRefresh();
                }

                @Override
                public void onSuccess(Object result) {
                    refreshLayout.finishRefresh();
                    super.onSuccess(result);
                    if (result instanceof SubResourceParam) {
                        SubResourceParam subResourceParam = (SubResourceParam) result;
                        List<SubResourceNodeBean> nodeList = subResourceParam.getNodeList();
                        // Old groups are dropped and the adapter updated before any check. A null
                        // or empty reply, or a toast return below, therefore leaves an empty list,
                        // and the no-data text visibility is changed only inside the set* methods.
                        parentList.clear();
                        adapter.setGroupData(parentList);
                        if (nodeList != null && nodeList.size() > 0) {
                            // Users with type id 200 or 60 see every node unless enterType is "2".
                            // Other users see only nodes matching names in
                            // PreferenceManager.getMineList() (setData). Both paths use
                            // setSingleData for enterType "2".
                            if(PreferenceManager.getInstance().getUserInfo().getTypeId() == 200 || PreferenceManager.getInstance().getUserInfo().getTypeId() == 60){
                                // These null checks run only when the reply has nodes, and they
                                // return before any filtering.
                                if(enterType == null){
                                    toast("播放类型不能为空");
                                    return;
                                }
                                if(unitName == null){
                                    toast("煤矿名称不能为空");
                                    return;
                                }
                                if(enterType.equals("2")){
                                    setSingleData(nodeList,unitName);
                                }else {
                                    setAllData(nodeList);
                                }

                            }else {
                                if(enterType == null){
                                    toast("播放类型不能为空");
                                    return;
                                }
                                if(unitName == null){
                                    toast("煤矿名称不能为空");
                                    return;
                                }
                                if(enterType.equals("2")){
                                    setSingleData(nodeList,unitName);
                                }else {
                                    setData(nodeList);
                                }
                            }
                        }
                    }
                }
            }
        );
    }


    //获取其他子资源列表
    private void getChildData( int nodeType ,int id,final int position){
        // The progress dialog is cancelled on both outcomes.
        UIUtils.showLoadingProgressDialog(getActivity(), R.string.loading_process_tip);
        // The group is captured now, before the request, so the reply updates the group that was
        // clicked.
        final VideoBean group = parentList.get(position);
        VMSNetSDK.getInstance().getSubResourceList(1,999,1,nodeType,String.valueOf(id), new OnVMSNetSDKBusiness(){
            @Override
            public void onFailure() {
                super.onFailure();
                UIUtils.cancelProgressDialog();
            }

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                UIUtils.cancelProgressDialog();
                if (result instanceof SubResourceParam) {
                    SubResourceParam subResourceParam = (SubResourceParam) result;
                    List<SubResourceNodeBean> nodeList = subResourceParam.getNodeList();
                    // An empty or null reply leaves the group's previous child list, possibly
                    // null, in place.
                    if(nodeList != null && nodeList.size() > 0){
                        // The group was captured when it was clicked. The reply is written to that
                        // group, even if a refresh has since rebuilt the list.
                        group.setChildList(nodeList);
                        adapter.setGroupData(parentList);
                    }
                }
            }
        });
    }


    /**
     * Receives the label of the selected camera. It must be set before any child click, because
     * onChildClick calls it directly.
     */
    private FinishClickListener finishListener;

    public void setFinishClickListener(FinishClickListener finishListener) {
        this.finishListener = finishListener;
    }
    public interface FinishClickListener{
        void clickCallBack(String title);
    }

    /**
     * Builds groups from the nodes whose names match an entry's "Name" in the stored list, using
     * the same prefix rule as setSingleData. The outer loop runs over the stored entries, so
     * groups appear in entry order, and a node matching several entries is added once per matching
     * entry.
     */
    private void setData(List<SubResourceNodeBean> nodeList){
        JSONArray minelist = PreferenceManager.getInstance().getMineList();

        for(int i = 0; i < minelist.size() ; i++){
           JSONObject jsonObject =  minelist.getJSONObject(i);
           String name = jsonObject.getString("Name");
            // Entries whose Name is null are skipped.
            if(name != null){
                for(SubResourceNodeBean node : nodeList){
                    if(node.getName() != null) {
                        // A name of up to 2 characters must appear whole in the entry name;
                        // 3-character names match on their first 2 characters and longer names on
                        // their first 3. For example, node "ABCDE" matches entry "XABCY" because
                        // "ABC" occurs in it.
                        if (node.getName().length() <= 2) {
                            if (name.equals(node.getName()) || name.contains(node.getName())) {
                                // Copies the SDK node's fields into a VideoBean, the type the
                                // adapter displays; the same copy is repeated in each branch here
                                // and in setAllData and setSingleData.
                                VideoBean videoBean = new VideoBean();
                                videoBean.setCameraOnline(node.getCameraOnline());
                                videoBean.setCameraTotal(node.getCameraTotal());
                                videoBean.setGroupId(node.getGroupId());
                                videoBean.setId(node.getId());
                                videoBean.setIsOnline(node.getIsOnline());
                                videoBean.setName(node.getName());
                                videoBean.setNodeType(node.getNodeType());
                                videoBean.setPid(node.getPid());
                                videoBean.setState(node.getState());
                                videoBean.setSysCode(node.getSysCode());
                                videoBean.setUserCapability(node.getUserCapability());
                                parentList.add(videoBean);
                            }
                        } else if (node.getName().length() > 2 && node.getName().length() <= 3) {
                            if (name.equals(node.getName()) || name.contains(node.getName().substring(0, 2))) {
                                VideoBean videoBean = new VideoBean();
                                videoBean.setCameraOnline(node.getCameraOnline());
                                videoBean.setCameraTotal(node.getCameraTotal());
                                videoBean.setGroupId(node.getGroupId());
                                videoBean.setId(node.getId());
                                videoBean.setIsOnline(node.getIsOnline());
                                videoBean.setName(node.getName());
                                videoBean.setNodeType(node.getNodeType());
                                videoBean.setPid(node.getPid());
                                videoBean.setState(node.getState());
                                videoBean.setSysCode(node.getSysCode());
                                videoBean.setUserCapability(node.getUserCapability());
                                parentList.add(videoBean);
                            }
                        } else if (node.getName().length() > 3) {
                            if (name.equals(node.getName()) || name.contains(node.getName().substring(0, 3))) {
                                VideoBean videoBean = new VideoBean();
                                videoBean.setCameraOnline(node.getCameraOnline());
                                videoBean.setCameraTotal(node.getCameraTotal());
                                videoBean.setGroupId(node.getGroupId());
                                videoBean.setId(node.getId());
                                videoBean.setIsOnline(node.getIsOnline());
                                videoBean.setName(node.getName());
                                videoBean.setNodeType(node.getNodeType());
                                videoBean.setPid(node.getPid());
                                videoBean.setState(node.getState());
                                videoBean.setSysCode(node.getSysCode());
                                videoBean.setUserCapability(node.getUserCapability());
                                parentList.add(videoBean);
                            }
                        }
                    }
                }
            }

        }

        // Shows the empty-state text instead of the list when nothing matched.
        if(parentList.size() > 0){
            tv_no_data.setVisibility(View.GONE);
            point_list.setVisibility(View.VISIBLE);
        }else {
            tv_no_data.setVisibility(View.VISIBLE);
            point_list.setVisibility(View.GONE);
        }
        adapter.setGroupData(parentList);
    }


    /**
     * Turns every node into a group in reply order, with no filtering.
     */
    private void setAllData(List<SubResourceNodeBean> nodeList){
        for(int i = 0; i < nodeList.size() ; i++){
            SubResourceNodeBean node = nodeList.get(i);

            VideoBean videoBean = new VideoBean();
            videoBean.setCameraOnline(node.getCameraOnline());
            videoBean.setCameraTotal(node.getCameraTotal());
            videoBean.setGroupId(node.getGroupId());
            videoBean.setId(node.getId());
            videoBean.setIsOnline(node.getIsOnline());
            videoBean.setName(node.getName());
            videoBean.setNodeType(node.getNodeType());
            videoBean.setPid(node.getPid());
            videoBean.setState(node.getState());
            videoBean.setSysCode(node.getSysCode());
            videoBean.setUserCapability(node.getUserCapability());
            parentList.add(videoBean);

        }

        if(parentList.size() > 0){
            tv_no_data.setVisibility(View.GONE);
            point_list.setVisibility(View.VISIBLE);
        }else {
            tv_no_data.setVisibility(View.VISIBLE);
            point_list.setVisibility(View.GONE);
        }
        adapter.setGroupData(parentList);
    }

    //登录视频服务器
    private void loginOpt() {
        // Logs in with the host, account and password kept in preferences plus this device's MAC
        // address from MacUtil.
        String host = PreferenceManager.getInstance().getVideoServerAddress();
        String user = PreferenceManager.getInstance().getVideoServerAccount();
        String pwd = PreferenceManager.getInstance().getVideoServerPassword();
        String mac = MacUtil.getMac(getActivity());
        VMSNetSDK.getInstance().Login(host, user, pwd, mac, new OnVMSNetSDKBusiness() {
            @Override
            public void onFailure() {
                // getActivity() is null once the fragment is detached, and in that case the toast
                // is skipped.
                if (getActivity() != null) {
                    toast("视频服务器登录异常");
                }
            }

            @Override
            public void onSuccess(Object result) {
                if (result instanceof LoginData) {
                    LoginData loginData = (LoginData) result;
                    SDKUtil.analystVersionInfo(loginData.getVersion());
                }
            }
        });
    }

    /**
     * Keeps the nodes whose names match unitName by the prefix rule described in setData, in reply
     * order; each node is added at most once.
     */
    private void setSingleData(List<SubResourceNodeBean> nodeList,String unitName){

            for(int i = 0; i < nodeList.size() ; i++){
                SubResourceNodeBean node = nodeList.get(i);
                if(node.getName() != null) {
                    if (node.getName().length() <= 2) {
                        if (unitName.equals(node.getName()) || unitName.contains(node.getName())) {
                            VideoBean videoBean = new VideoBean();
                            videoBean.setCameraOnline(node.getCameraOnline());
                            videoBean.setCameraTotal(node.getCameraTotal());
                            videoBean.setGroupId(node.getGroupId());
                            videoBean.setId(node.getId());
                            videoBean.setIsOnline(node.getIsOnline());
                            videoBean.setName(node.getName());
                            videoBean.setNodeType(node.getNodeType());
                            videoBean.setPid(node.getPid());
                            videoBean.setState(node.getState());
                            videoBean.setSysCode(node.getSysCode());
                            videoBean.setUserCapability(node.getUserCapability());
                            parentList.add(videoBean);
                        }
                    } else if (node.getName().length() > 2 && node.getName().length() <= 3) {
                        if (unitName.equals(node.getName()) || unitName.contains(node.getName().substring(0, 2))) {
                            VideoBean videoBean = new VideoBean();
                            videoBean.setCameraOnline(node.getCameraOnline());
                            videoBean.setCameraTotal(node.getCameraTotal());
                            videoBean.setGroupId(node.getGroupId());
                            videoBean.setId(node.getId());
                            videoBean.setIsOnline(node.getIsOnline());
                            videoBean.setName(node.getName());
                            videoBean.setNodeType(node.getNodeType());
                            videoBean.setPid(node.getPid());
                            videoBean.setState(node.getState());
                            videoBean.setSysCode(node.getSysCode());
                            videoBean.setUserCapability(node.getUserCapability());
                            parentList.add(videoBean);
                        }
                    } else if (node.getName().length() > 3) {
                        if (unitName.equals(node.getName()) || unitName.contains(node.getName().substring(0, 3))) {
                            VideoBean videoBean = new VideoBean();
                            videoBean.setCameraOnline(node.getCameraOnline());
                            videoBean.setCameraTotal(node.getCameraTotal());
                            videoBean.setGroupId(node.getGroupId());
                            videoBean.setId(node.getId());
                            videoBean.setIsOnline(node.getIsOnline());
                            videoBean.setName(node.getName());
                            videoBean.setNodeType(node.getNodeType());
                            videoBean.setPid(node.getPid());
                            videoBean.setState(node.getState());
                            videoBean.setSysCode(node.getSysCode());
                            videoBean.setUserCapability(node.getUserCapability());
                            parentList.add(videoBean);
                        }
                    }
                }

        }

        // When there is more than one match and unitName contains the fixed marker text, only
        // groups whose names also contain it are kept; otherwise the matches stand. For example,
        // with matches A and B where only B's name has the marker, only B remains.
        if (parentList.size() > 1) {
            List<VideoBean> newList=new ArrayList<>();
            if (unitName.contains("先锋")) {
                for (VideoBean videoBean:parentList) {
                    // getName() is non-null here, because only nodes with a name were added above.
                    if (videoBean.getName().contains("先锋")) {
                        VideoBean newBean = new VideoBean();
                        newBean.setCameraOnline(videoBean.getCameraOnline());
                        newBean.setCameraTotal(videoBean.getCameraTotal());
                        newBean.setGroupId(videoBean.getGroupId());
                        newBean.setId(videoBean.getId());
                        newBean.setIsOnline(videoBean.getIsOnline());
                        newBean.setName(videoBean.getName());
                        newBean.setNodeType(videoBean.getNodeType());
                        newBean.setPid(videoBean.getPid());
                        newBean.setState(videoBean.getState());
                        newBean.setSysCode(videoBean.getSysCode());
                        newBean.setUserCapability(videoBean.getUserCapability());
                        newList.add(newBean);
                    }
                }
                // The old list is cleared and the field now points at the new list, which the
                // adapter receives below; any holder of the old list sees it empty.
                parentList.clear();
                parentList=newList;
            }
        }

        if(parentList.size() > 0){
            tv_no_data.setVisibility(View.GONE);
            point_list.setVisibility(View.VISIBLE);
        }else {
            tv_no_data.setVisibility(View.VISIBLE);
            point_list.setVisibility(View.GONE);
        }
        adapter.setGroupData(parentList);
    }
}
