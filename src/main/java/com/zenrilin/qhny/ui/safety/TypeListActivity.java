/*
 * Shows device types as an expandable tree and returns the one the user picks. initView builds an
 * empty list shared with SimpleTreeAdapter and starts getTypeListData, which posts an empty JSON
 * object to the type-list URL. On success initData turns each record into a Node whose parent
 * comes from its TopoCode prefix, then hands the list to the adapter. Either adapter selection
 * callback closes the screen with result code 101 carrying the node's id and name; pull to refresh
 * repeats the request, while load more only stops its spinner.
 */
package com.zenrilin.qhny.ui.safety;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.mutilleveltree.SimpleTreeAdapter;
import com.zenrilin.qhny.mutilleveltree.library.Node;
import com.zenrilin.qhny.mutilleveltree.library.TreeListViewAdapter;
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

/**
 * 设备类型
 */

public class TypeListActivity extends BaseActivity implements SimpleTreeAdapter.SelectListener, TreeListViewAdapter.ItemSelectListener {
    private RefreshLayout refreshLayout;
    private TextView tv_no_data;
    private ListView point_list;
    /**
     * Reused across loads: cleared and refilled in initData each time a successful response
     * arrives.
     */
    protected List<Node> dataList;
    private SimpleTreeAdapter mAdapter;
    /**
     * Id of the type chosen earlier, used to pre-check its node; may be null when the caller
     * passes none.
     */
    private String typeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_type);
        initView();
    }


    private void initView() {
        dataList = new ArrayList<>();

        typeId = getIntent().getStringExtra("typeId");

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("设备类型");
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        point_list = (ListView) findViewById(R.id.point_list);

        // The adapter is given dataList itself, the same list that initData clears and refills.
        mAdapter = new SimpleTreeAdapter(point_list, this, dataList, 2,
                R.mipmap.test_tree_ex, R.mipmap.test_tree_ec);
        point_list.setAdapter(mAdapter);
        mAdapter.setSelectListener(this);
        mAdapter.setItemSelectListener(this);

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // Posting with zero delay runs the request on a later turn of the UI thread's
                // message queue instead of inside the refresh callback.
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
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // There is no paging: the 800 ms delay only lets the load-more indicator show
                // before finishLoadMore hides it.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        refreshLayout.finishLoadMore();

                    }
                }, 800);
            }
        });

        getTypeListData();
    }


    /**
     * 设备类型
     */
    private void getTypeListData() {
        // The progress shown here is hidden in both callbacks, which also end any pull-to-refresh
        // in progress.
        showProgress(true);

        JSONObject jsonObject = new JSONObject();

        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getTypeList())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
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

                        // A success response carries the list under Data; a failure carries
                        // Message, which goes through EscapeUtils.unescape before it is shown.
                        JSONObject jb = JSONObject.parseObject(response);
                        if (jb.getBoolean("IsSuccess")) {
                            JSONArray array = jb.getJSONArray("Data");
                            initData(array);
                        } else {
                            showDialog(EscapeUtils.unescape(jb.getString("Message")));
                        }
                    }
                });
    }

    /**
     * TopoCode length gives the tree level in two-character steps, and its prefix names the
     * parent: "01" is a root with parent "-1", "0102" has parent "01", and "010203" has parent
     * "0102", up to eight characters.
     */
    private void initData(JSONArray array) {

        dataList.clear();

        // An empty Data array shows the no-data label in place of the list.
        if (array.size() > 0) {
            tv_no_data.setVisibility(View.GONE);
            point_list.setVisibility(View.VISIBLE);
        } else {
            tv_no_data.setVisibility(View.VISIBLE);
            point_list.setVisibility(View.GONE);
        }

        Node node = null;
        for (int i = 0; i < array.size(); i++) {
            String tId = array.getJSONObject(i).getString("Id");
            String tDesc = array.getJSONObject(i).getString("Name");
            String tParentId = array.getJSONObject(i).getString("TopoCode");

            if (array.getJSONObject(i).getString("TopoCode").length() == 2) {
                // The first Node argument is the TopoCode itself and the second is the code of its
                // parent, so nodes are linked by code, not by Id.
                node = new Node(tParentId, "-1", tId, tDesc);
            }
            if (array.getJSONObject(i).getString("TopoCode").length() == 4) {
                String tPId = tParentId.substring(0, 2);
                node = new Node(tParentId, tPId, tId, tDesc);
            }
            if (array.getJSONObject(i).getString("TopoCode").length() == 6) {
                String tPId = tParentId.substring(0, 4);
                node = new Node(tParentId, tPId, tId, tDesc);
            }
            if (array.getJSONObject(i).getString("TopoCode").length() == 8) {
                String tPId = tParentId.substring(0, 6);
                node = new Node(tParentId, tPId, tId, tDesc);
            }

            // Marks the previously chosen type, matched by Id, as checked.
            if (typeId != null && typeId.equals(tId)){
                node.setChecked(true);
            }

            dataList.add(node);
        }

        // The adapter gets the list only after every node has been built.
        mAdapter.addData(dataList);
    }

    /**
     * Returns value (the node's tId) and name under result code 101, then closes; onItemSelected
     * below sends the same result.
     */
    @Override
    public void onSelected(Node node) {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("value", node.gettId());
        bundle.putString("name", node.getName());
        intent.putExtras(bundle);
        setResult(101, intent);
        finish();

    }

    @Override
    public void onItemSelected(Node node) {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("value", node.gettId());
        bundle.putString("name", node.getName());
        intent.putExtras(bundle);
        setResult(101, intent);
        finish();

    }
}
