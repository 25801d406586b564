/*
 * Builds a two-level list of video resource nodes fetched through the Hikvision VMSNetSDK, and
 * reports which child resource the user picks. Loading runs as a chain of callbacks:
 * getRootControlCenter queries the root control center, getChildList lists its direct children,
 * and getSubResourceList fetches the children of each node after the first and filters them into
 * parentList, which the adapter shows as groups. A group's children are fetched by getChildData
 * each time the group is opened. Clicking a child stores it in CMSApplication and passes a
 * "group—child" label to the listener set through setFinishClickListener. Which groups appear
 * depends on the stored user type and on the enterType and unitName arguments; pull-to-refresh
 * restarts the chain, and a failed root query triggers a fresh login.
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

/**
 * 重庆点位列表fragment
 */
public class CQPointListFragment extends BaseFragment {
    private ExpandableListView point_list;
    private ExpandableListAdapter adapter;
    /**
     * The adapter is handed this same list instance, and the loaders change it in place, so each
     * change is followed by adapter.setGroupData to redraw. Groups pile up across sub-resource
     * responses and are cleared only when getChildList receives a new top-level response.
     */
    private List<VideoBean> parentList = new ArrayList<>();
    /**
     * onChildClick calls this directly, so it must be set through setFinishClickListener before
     * any child can be clicked.
     */
    private FinishClickListener finishListener;
    /**
     * Name of the group last opened by a click. A chosen child is labelled with its own group's
     * name instead.
     */
    private String title = "";
    /**
     * Shown in place of the list whenever the built group list is empty.
     */
    private TextView tv_no_data;
    /**
     * The load callbacks call finishRefresh when they complete or fail, so the pull-to-refresh
     * spinner stops.
     */
    private RefreshLayout refreshLayout;
    /**
     * Fragment argument; the value "2" selects single-station mode, where only nodes matching
     * unitName are listed and the header group is left out.
     */
    private String enterType;
    /**
     * Fragment argument holding the name that node names are matched against in single-station
     * mode; if it is null, every sub-resource response is dropped with a toast, whatever the mode.
     */
    private String unitName;

    /**
     * getArguments() must be non-null here, because initView reads both arguments before it starts
     * the first load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_point_list, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // These are read first because the loaders started at the end of initView branch on them;
        // a missing key leaves the field null.
        enterType = getArguments().getString("enterType");
        unitName = getArguments().getString("unitName");

        tv_no_data = view.findViewById(R.id.tv_no_data);
        point_list = view.findViewById(R.id.point_list);
        adapter = new ExpandableListAdapter(parentList);
        // Removing the built-in group indicator and dividers leaves all group and child drawing to
        // the adapter.
        point_list.setGroupIndicator(null);
        point_list.setDivider(null);
        point_list.setChildDivider(null);
        point_list.setAdapter(adapter);

        //分组展开监听
        adapter.setOnGroupExpandedListener(new OnGroupExpandedListener() {
            @Override
            public void onGroupExpanded(int groupPosition) {
            }
        });

        //分组点击
        point_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                //获取点击的组
                VideoBean bean = parentList.get(groupPosition);
                int nodeType = bean.getNodeType();
                int pid = bean.getId();
                //判断是否已展开过了 展开了就直接显示不需要加载子数据
                boolean groupExpanded = parent.isGroupExpanded(groupPosition);
                if (!groupExpanded) {
                    title = bean.getName();
                    getChildData(nodeType, pid, groupPosition);
                }
                return false;
            }
        });

        //子节点点击
        point_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The children come from the group's childList, which getChildData fills. If it is
                // null, the click is consumed with no effect. Example: group "North" and child
                // "Gate 1" produce the label "North—Gate 1". Returning true marks the click as
                // handled.
                VideoBean bean = parentList.get(groupPosition);
                if (bean.getChildList() != null) {
                    SubResourceNodeBean subBean = bean.getChildList().get(childPosition);
                    CMSApplication.getInstance().setBean(subBean);
                    finishListener.clickCallBack(bean.getName() + "—" + subBean.getName());
                }
                return true;
            }
        });

        // Auto load-more is switched on but load-more itself is disabled, so pull-to-refresh is
        // the only gesture that reloads.
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        // 启用加载时自动加载功能
        refreshLayout.setEnableAutoLoadMore(true);
        //禁用加载功能
        refreshLayout.setEnableLoadMore(false);

        //下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // A zero delay still queues the reload on the layout's message queue, so it runs
                // after onRefresh returns rather than inside it.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getRootControlCenter();
                    }
                }, 0);
            }
        });

        //首次进入获取数据
        getRootControlCenter();
    }


    /**
     * 折叠除指定分组外的其他已展开分组
     */
    private boolean expandOnlyOne(int groupPosition) {
        // Collapses every expanded group except groupPosition. The flag starts true and is ANDed
        // with each collapseGroup result, so the method returns false if any collapse reports
        // false, and true when no other group was open.
        boolean all = true;
        int groupCount = point_list.getExpandableListAdapter().getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            if (i != groupPosition && point_list.isGroupExpanded(i)) {
                all &= point_list.collapseGroup(i);
            }
        }
        return all;
    }

    /**
     * 查询根控制中心信息，失败时重新登录
     */
    public void getRootControlCenter() {
        // A RootCtrlCenter result passes its id and node type to getChildList; the node type
        // arrives as a string and must parse as a decimal integer, or parseInt throws. On failure
        // the method logs in again and stops the spinner without repeating the query, so the list
        // is rebuilt only on the next refresh or fragment creation.
        VMSNetSDK.getInstance().getRootCtrlCenterInfo(1, 1, 999, new OnVMSNetSDKBusiness() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                if (o instanceof RootCtrlCenter) {
                    RootCtrlCenter rootCtrlCenter = (RootCtrlCenter) o;
                    int nodeType = Integer.parseInt(rootCtrlCenter.getNodeType());
                    int pid = rootCtrlCenter.getId();
                    getChildList(nodeType, pid);
                }
            }

            @Override
            public void onFailure() {
                loginOpt();
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * 获取子节点资源列表
     */
    private void getChildList(int nodeType, int id) {
        // Clearing parentList and pushing it to the adapter first makes the old groups disappear
        // before the new responses arrive. The first node may become a header group, and each
        // later node triggers getSubResourceList, whose responses add their filtered children as
        // further groups.
        VMSNetSDK.getInstance().getSubResourceList(1, 999, 1, nodeType, String.valueOf(id), new OnVMSNetSDKBusiness() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                if (o instanceof SubResourceParam) {
                    parentList.clear();
                    adapter.setGroupData(parentList);
                    SubResourceParam resourceParam = (SubResourceParam) o;
                    List<SubResourceNodeBean> nodeList = resourceParam.getNodeList();
                    if (nodeList == null || nodeList.isEmpty()) {
                        refreshLayout.finishRefresh();
                        tv_no_data.setVisibility(View.VISIBLE);
                        point_list.setVisibility(View.GONE);
                        adapter.setGroupData(parentList);
                        return;
                    }
                    //第一个节点作为父节点
                    SubResourceNodeBean bean = nodeList.get(0);
                    VideoBean videoBean = new VideoBean();
                    videoBean.setCameraOnline(bean.getCameraOnline());
                    videoBean.setCameraTotal(bean.getCameraTotal());
                    videoBean.setGroupId(bean.getGroupId());
                    videoBean.setId(bean.getId());
                    videoBean.setIsOnline(bean.getIsOnline());
                    videoBean.setName(bean.getName());
                    videoBean.setNodeType(bean.getNodeType());
                    videoBean.setPid(bean.getPid());
                    videoBean.setState(bean.getState());
                    videoBean.setSysCode(bean.getSysCode());
                    videoBean.setUserCapability(bean.getUserCapability());

                    //上级用户 单独电站不需要显示配矿车间名称
                    if ((PreferenceManager.getInstance().getUserInfo().getTypeId() == 200 ||
                            PreferenceManager.getInstance().getUserInfo().getTypeId() == 60) &&
                            !"2".equals(enterType))
                        parentList.add(videoBean);

                    //查找子节点
                    for (int i = 1; i < nodeList.size(); i++) {
                        SubResourceNodeBean bean1 = nodeList.get(i);
                        int nodeType1 = bean1.getNodeType();
                        int pid1 = bean1.getId();
                        getSubResourceList(nodeType1, pid1);
                    }
                    // With exactly one node, no sub-resource request is made, so the spinner has
                    // to be stopped here; otherwise the first sub-resource response stops it.
                    if (nodeList.size() <= 1) {
                        refreshLayout.finishRefresh();
                    }
                }
            }

            @Override
            public void onFailure() {
                super.onFailure();
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Fetches the children of one node and filters them into parentList. The spinner stops on the
     * first response even while sibling requests are still running, and groups are appended in the
     * order their responses arrive. User types 200 and 60 get every node through setAllData, other
     * users get nodes matching the stored mine list through setData, and enterType "2" uses
     * setSingleData with unitName for any user. A null enterType or unitName shows a toast and
     * adds nothing.
     */
    private void getSubResourceList(int nodeType, int id) {
        VMSNetSDK.getInstance().getSubResourceList(1, 999, 1, nodeType, String.valueOf(id), new OnVMSNetSDKBusiness() {
            @Override
            public void onSuccess(Object o) {
                //关闭刷新
                refreshLayout.finishRefresh();
                super.onSuccess(o);
                if (o instanceof SubResourceParam) {
                    SubResourceParam resourceParam = (SubResourceParam) o;
                    List<SubResourceNodeBean> nodeList = resourceParam.getNodeList();
                    if (nodeList != null && nodeList.size() > 0) {
                        //单独电站按煤矿名称匹配；上级用户加载全部，其他用户按煤矿列表匹配
                        if(PreferenceManager.getInstance().getUserInfo().getTypeId() == 200 ||
                                PreferenceManager.getInstance().getUserInfo().getTypeId() == 60){
                            if (enterType == null) {
                                toast("播放类型不能为空");
                                return;
                            }
                            if (unitName == null) {
                                toast("煤矿名称不能为空");
                                return;
                            }
                            if (enterType.equals("2")) { //单独电站
                                setSingleData(nodeList, unitName);
                            } else {
                                setAllData(nodeList);
                            }
                        } else {
                            if (enterType == null) {
                                toast("播放类型不能为空");
                                return;
                            }
                            if (unitName == null) {
                                toast("煤矿名称不能为空");
                                return;
                            }
                            if (enterType.equals("2")) { //单独电站
                                setSingleData(nodeList, unitName);
                            } else {
                                setData(nodeList);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
                super.onFailure();
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * 获取子数据列表
     */
    private void getChildData(int nodeType, int id, int position) {
        //显示进度框
        UIUtils.showLoadingProgressDialog(getActivity(), R.string.loading_process_tip);
        // The group object is captured when the request is sent, and the response is attached to
        // that object rather than to whatever sits at this position later. An empty or null
        // response leaves the group's existing childList unchanged.
        final VideoBean group = parentList.get(position);
        VMSNetSDK.getInstance().getSubResourceList(1, 999, 1, nodeType, String.valueOf(id), new OnVMSNetSDKBusiness() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                //取消进度框
                UIUtils.cancelProgressDialog();
                if (o instanceof SubResourceParam) {
                    SubResourceParam resourceParam = (SubResourceParam) o;
                    List<SubResourceNodeBean> nodeList = resourceParam.getNodeList();
                    if (nodeList != null && nodeList.size() > 0) {
                        //更新并显示数据
                        group.setChildList(nodeList);
                        adapter.setGroupData(parentList);
                    }
                }
            }

            @Override
            public void onFailure() {
                super.onFailure();
                UIUtils.cancelProgressDialog();
            }
        });
    }

    /**
     * 登录操作
     */
    private void loginOpt() {
        // Logs in with the server address, account and password kept in PreferenceManager, plus
        // this device's MAC address. On success the server's version string goes to
        // SDKUtil.analystVersionInfo; on failure the toast is shown only while the fragment is
        // still attached to an activity.
        String host = PreferenceManager.getInstance().getVideoServerAddress();
        String userName = PreferenceManager.getInstance().getVideoServerAccount();
        String password = PreferenceManager.getInstance().getVideoServerPassword();
        String macAddr = MacUtil.getMac(getActivity());
        VMSNetSDK.getInstance().Login(host, userName, password, macAddr, new OnVMSNetSDKBusiness() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof LoginData) {
                    LoginData data = (LoginData) o;
                    SDKUtil.analystVersionInfo(data.getVersion());
                }
            }

            @Override
            public void onFailure() {
                if (getActivity() != null)
                    toast("视频服务器登录异常");
            }
        });
    }

    /**
     * The host receives the "group—child" label of a clicked child resource through this callback.
     */
    public interface FinishClickListener {
        void clickCallBack(String data);
    }

    public void setFinishClickListener(FinishClickListener finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * 按煤矿列表名称匹配节点
     * @param childList 子节点列表
     */
    private void setData(List<SubResourceNodeBean> childList) {
        // Tests every node against every "Name" in the stored mine list, so a node that matches
        // two entries is added twice. A node name of up to 2 characters must appear whole in the
        // mine name, a 3-character name is tested on its first 2 characters, and a longer name on
        // its first 3. Example: node "ABCD" matches mine name "XABCY" because "ABC" is contained.
        // Entries without a "Name" and nodes without a name are skipped.
        JSONArray mList = PreferenceManager.getInstance().getMineList();
        for (int i = 0; i < mList.size(); i++) {
            JSONObject jsonObject = mList.getJSONObject(i);

            String name = jsonObject.getString("Name");
            if (name != null) {
                for (SubResourceNodeBean bean : childList) {
                    if (bean.getName() != null) {
                        if (bean.getName().length() <= 2) {
                            if (name.equals(bean.getName()) || name.contains(bean.getName())) {
                                VideoBean videoBean = new VideoBean();
                                videoBean.setCameraOnline(bean.getCameraOnline());
                                videoBean.setCameraTotal(bean.getCameraTotal());
                                videoBean.setGroupId(bean.getGroupId());
                                videoBean.setId(bean.getId());
                                videoBean.setIsOnline(bean.getIsOnline());
                                videoBean.setName(bean.getName());
                                videoBean.setNodeType(bean.getNodeType());
                                videoBean.setPid(bean.getPid());
                                videoBean.setState(bean.getState());
                                videoBean.setSysCode(bean.getSysCode());
                                videoBean.setUserCapability(bean.getUserCapability());
                                parentList.add(videoBean);
                            }
                        } else if (bean.getName().length() > 2 && bean.getName().length() <= 3) {
                            // Example: node "ABX" is tested only on "AB", so the mine name "ZABZ"
                            // matches even though "ABX" does not appear in it.
                            if (name.equals(bean.getName()) || name.contains(bean.getName().substring(0,2))) {
                                VideoBean videoBean = new VideoBean();
                                videoBean.setCameraOnline(bean.getCameraOnline());
                                videoBean.setCameraTotal(bean.getCameraTotal());
                                videoBean.setGroupId(bean.getGroupId());
                                videoBean.setId(bean.getId());
                                videoBean.setIsOnline(bean.getIsOnline());
                                videoBean.setName(bean.getName());
                                videoBean.setNodeType(bean.getNodeType());
                                videoBean.setPid(bean.getPid());
                                videoBean.setState(bean.getState());
                                videoBean.setSysCode(bean.getSysCode());
                                videoBean.setUserCapability(bean.getUserCapability());
                                parentList.add(videoBean);
                            }
                        } else if (bean.getName().length() > 3) {
                            if (name.equals(bean.getName()) || name.contains(bean.getName().substring(0,3))) {
                                VideoBean videoBean = new VideoBean();
                                videoBean.setCameraOnline(bean.getCameraOnline());
                                videoBean.setCameraTotal(bean.getCameraTotal());
                                videoBean.setGroupId(bean.getGroupId());
                                videoBean.setId(bean.getId());
                                videoBean.setIsOnline(bean.getIsOnline());
                                videoBean.setName(bean.getName());
                                videoBean.setNodeType(bean.getNodeType());
                                videoBean.setPid(bean.getPid());
                                videoBean.setState(bean.getState());
                                videoBean.setSysCode(bean.getSysCode());
                                videoBean.setUserCapability(bean.getUserCapability());
                                parentList.add(videoBean);
                            }
                        }
                    }
                }
            }
        }

        // Visibility follows the whole accumulated parentList, including groups added by earlier
        // responses, not only the matches found in this call.
        if (parentList.size() > 0) {
            tv_no_data.setVisibility(View.GONE);
            point_list.setVisibility(View.VISIBLE);
        } else {
            tv_no_data.setVisibility(View.VISIBLE);
            point_list.setVisibility(View.GONE);
        }
        //更新并显示数据
        adapter.setGroupData(parentList);
    }

    /**
     * 全部加载
     * @param childList 子节点列表
     */
    private void setAllData(List<SubResourceNodeBean> childList) {
        // Adds every node as a group with no filtering, then updates visibility and the adapter
        // from the accumulated list.
        for (SubResourceNodeBean bean : childList) {
            VideoBean videoBean = new VideoBean();
            videoBean.setCameraOnline(bean.getCameraOnline());
            videoBean.setCameraTotal(bean.getCameraTotal());
            videoBean.setGroupId(bean.getGroupId());
            videoBean.setId(bean.getId());
            videoBean.setIsOnline(bean.getIsOnline());
            videoBean.setName(bean.getName());
            videoBean.setNodeType(bean.getNodeType());
            videoBean.setPid(bean.getPid());
            videoBean.setState(bean.getState());
            videoBean.setSysCode(bean.getSysCode());
            videoBean.setUserCapability(bean.getUserCapability());
            parentList.add(videoBean);
        }

        if (parentList.size() > 0) {
            tv_no_data.setVisibility(View.GONE);
            point_list.setVisibility(View.VISIBLE);
        } else {
            tv_no_data.setVisibility(View.VISIBLE);
            point_list.setVisibility(View.GONE);
        }
        //更新并显示数据
        adapter.setGroupData(parentList);
    }

    /**
     * 单独电站单矿，按煤矿名称匹配节点
     * @param childList 子节点列表
     */
    private void setSingleData(List<SubResourceNodeBean> childList, String name) {
        // Uses the same length-based prefix test as setData, but against the single name passed
        // in, so each node is added at most once. Example: with the name "PQRS", node "PQRT"
        // matches on "PQR", and node "PQ" matches because "PQRS" contains it.
        for (SubResourceNodeBean bean : childList) {
            if (bean.getName() != null) {
                if (bean.getName().length() <= 2) {
                    if (name.equals(bean.getName()) || name.contains(bean.getName())) {
                        VideoBean videoBean = new VideoBean();
                        videoBean.setCameraOnline(bean.getCameraOnline());
                        videoBean.setCameraTotal(bean.getCameraTotal());
                        videoBean.setGroupId(bean.getGroupId());
                        videoBean.setId(bean.getId());
                        videoBean.setIsOnline(bean.getIsOnline());
                        videoBean.setName(bean.getName());
                        videoBean.setNodeType(bean.getNodeType());
                        videoBean.setPid(bean.getPid());
                        videoBean.setState(bean.getState());
                        videoBean.setSysCode(bean.getSysCode());
                        videoBean.setUserCapability(bean.getUserCapability());
                        parentList.add(videoBean);
                    }
                } else if (bean.getName().length() > 2 && bean.getName().length() <= 3) {
                    if (name.equals(bean.getName()) || name.contains(bean.getName().substring(0,2))) {
                        VideoBean videoBean = new VideoBean();
                        videoBean.setCameraOnline(bean.getCameraOnline());
                        videoBean.setCameraTotal(bean.getCameraTotal());
                        videoBean.setGroupId(bean.getGroupId());
                        videoBean.setId(bean.getId());
                        videoBean.setIsOnline(bean.getIsOnline());
                        videoBean.setName(bean.getName());
                        videoBean.setNodeType(bean.getNodeType());
                        videoBean.setPid(bean.getPid());
                        videoBean.setState(bean.getState());
                        videoBean.setSysCode(bean.getSysCode());
                        videoBean.setUserCapability(bean.getUserCapability());
                        parentList.add(videoBean);
                    }
                } else if (bean.getName().length() > 3) {
                    if (name.equals(bean.getName()) || name.contains(bean.getName().substring(0,3))) {
                        VideoBean videoBean = new VideoBean();
                        videoBean.setCameraOnline(bean.getCameraOnline());
                        videoBean.setCameraTotal(bean.getCameraTotal());
                        videoBean.setGroupId(bean.getGroupId());
                        videoBean.setId(bean.getId());
                        videoBean.setIsOnline(bean.getIsOnline());
                        videoBean.setName(bean.getName());
                        videoBean.setNodeType(bean.getNodeType());
                        videoBean.setPid(bean.getPid());
                        videoBean.setState(bean.getState());
                        videoBean.setSysCode(bean.getSysCode());
                        videoBean.setUserCapability(bean.getUserCapability());
                        parentList.add(videoBean);
                    }
                }
            }
        }

        if (parentList.size() > 0) {
            tv_no_data.setVisibility(View.GONE);
            point_list.setVisibility(View.VISIBLE);
        } else {
            tv_no_data.setVisibility(View.VISIBLE);
            point_list.setVisibility(View.GONE);
        }
        //更新并显示数据
        adapter.setGroupData(parentList);
    }
}
