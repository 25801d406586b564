/*
 * Shows monitoring-point types from the server as a selectable tree, passes the picked type's id
 * and name to a listener, and closes itself. onCreateView calls initView, which builds the adapter
 * over dataList, wires the pull-to-refresh handlers and starts the first request. getTypeListData
 * posts the request, and a successful response goes to initData. initData rebuilds dataList as
 * Nodes linked by TopoCode prefixes, then hands the list to the adapter. When the adapter reports
 * a selection, onSelected calls the ItemClickListener and pops the back stack, so
 * setItemClickListener must be called before the user can pick a type.
 */
package com.zenrilin.qhny.filter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.mutilleveltree.SimpleTreeAdapter;
import com.zenrilin.qhny.mutilleveltree.library.Node;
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

/**
 * 监控点类型
 */
public class FilterFragmentTwo extends Fragment implements SimpleTreeAdapter.SelectListener {
    private ListView point_list;
    private RefreshLayout refreshLayout;
    private TextView tv_no_data;
    /**
     * The adapter is built over this same list; initData clears and refills it on each successful
     * response.
     */
    protected List<Node> dataList;
    private SimpleTreeAdapter mAdapter;
    /**
     * Id of the currently chosen type, read from the "type" argument; a node with a matching Id is
     * shown already checked.
     */
    private String typeId;
    private ItemClickListener itemClickListener;

    public FilterFragmentTwo() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_department_two, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        dataList = new ArrayList<>();
        Bundle bundle = getArguments();
        typeId = bundle.getString("type");
        tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
        point_list = (ListView) view.findViewById(R.id.type_list);
        mAdapter = new SimpleTreeAdapter(point_list, getActivity(), dataList, 2, R.mipmap.test_tree_ex, R.mipmap.test_tree_ec);
        point_list.setAdapter(mAdapter);
        // Registering this fragment means a node picked in the tree arrives at onSelected.
        mAdapter.setSelectListener(this);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Posting the reload onto the layout's queue runs it after the current callback;
                // finishRefresh is called from both request callbacks so the spinner always stops.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getTypeListData();
                    }
                }, 0);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // The list is not paged, so load-more only stops its indicator after 800 ms.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshlayout.finishLoadMore();
                    }
                }, 800);
            }
        });
        // Loads the list once on creation without waiting for a pull.
        getTypeListData();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 监控点类型选择data
     */
    private void getTypeListData() {
        // The request body is an empty JSON object; only the URL from PreferenceManager selects
        // what is returned.
        JSONObject jsonObject = new JSONObject();
        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getTypeList())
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
                        // Stops the refresh indicator before parsing, whatever the outcome.
                        refreshLayout.finishRefresh();
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        // Only a true IsSuccess leads to rebuilding the tree from the Data array;
                        // otherwise the current list stays and a short failure toast is shown.
                        if (jsonObject.getBoolean("IsSuccess")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("Data");
                            initData(jsonArray);
                        } else {
                            Toast.makeText(getActivity(), "数据获取失败", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

    }

    /**
     * 解析data数据
     */
    private void initData(JSONArray jsonArray) {
        Node node = null;
        // Clearing first keeps repeated refreshes from duplicating entries.
        dataList.clear();
        if (jsonArray.size() > 0) {
            tv_no_data.setVisibility(View.GONE);
            point_list.setVisibility(View.VISIBLE);
        } else {
            tv_no_data.setVisibility(View.VISIBLE);
            point_list.setVisibility(View.GONE);
        }
        for (int i = 0; i < jsonArray.size(); i++) {
            //获取  code  name
            String id = jsonArray.getJSONObject(i).getString("Id");
            String typeName = jsonArray.getJSONObject(i).getString("Name");
            String topoCode = jsonArray.getJSONObject(i).getString("TopoCode");
            // The second Node argument is the TopoCode with its last two characters removed,
            // linking each code to the one level above; for example "0102" gets "01", "010203"
            // gets "0102", and a two-character code gets "-1".
            if (topoCode.length() == 2) {
                node = new Node(topoCode, "-1", id, typeName);
            }
            if (topoCode.length() == 4) {
                node = new Node(topoCode, topoCode.substring(0, 2), id, typeName);
            }
            if (topoCode.length() == 6) {
                node = new Node(topoCode, topoCode.substring(0, 4), id, typeName);
            }
            if (topoCode.length() == 8) {
                node = new Node(topoCode, topoCode.substring(0, 6), id, typeName);
            }

            // Marks the entry whose Id equals the type passed in, so the current choice is checked
            // when the list opens.
            if (typeId != null && typeId.equals(id)) {
                node.setChecked(true);
            }
            dataList.add(node);
        }
        // Hands the whole rebuilt list to the adapter in one call after the loop.
        mAdapter.addData(dataList);

    }


    @Override
    public void onSelected(Node node) {
        String id = node.gettId();
        String typeName = node.getName();
        itemClickListener.selectCallBack(id, typeName);
        // Removes this fragment right after the listener has received the choice, returning to the
        // previous screen.
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }


    /**
     * Implemented by the caller to receive the chosen type's id and display name.
     */
    public interface ItemClickListener {
        void selectCallBack(String id, String typeName);
    }


}
