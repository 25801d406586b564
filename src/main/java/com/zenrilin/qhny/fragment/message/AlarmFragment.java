/*
 * Lists alarm records for the user's region and unit and opens a device detail screen when a row
 * is tapped. initView reads regionId and unitId from PreferenceManager, wires the list, adapter
 * and pull-to-refresh, then calls getMessage. getMessage posts both ids to the warning-message
 * URL, and setWarnData rebuilds dataList from the response's CutData rows followed by its WarnData
 * rows. A BROADCAST_NOTIFICATION broadcast whose isUpdate extra is 1 goes through handler to run
 * the same fetch and call refresh on the parent MessageFragment. The receiver is registered in
 * onCreateView and unregistered in onDestroyView.
 */
package com.zenrilin.qhny.fragment.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.adapter.AlarmAdapter;
import com.zenrilin.qhny.base.BaseFragment;
import com.zenrilin.qhny.constant.CMSConstant;
import com.zenrilin.qhny.fragment.MessageFragment;
import com.zenrilin.qhny.ui.safety.DeviceDetailActivity;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

public class AlarmFragment extends BaseFragment implements AlarmAdapter.ItemClickListener {

    /**
     * Shared with the adapter, so position i from a list click or from clickCallBack indexes this
     * array directly.
     */
    private JSONArray dataList;
    private AlarmAdapter adapter;
    private ListView list_alarm;
    private RefreshLayout refreshLayout;
    private TextView tv_no_data;
    /**
     * Set to 1 on pull-to-refresh and increased by one on each load-more.
     */
    private int page = 1;
    private int pageSize = 50;
    private MessageFragment parentFragment;
    private String typeId, statusId, typeName, key;
    private MyBroadcastReceiver broadcastReceiver;
    /**
     * Both values are replaced in initView by the stored values before any request is made.
     */
    private int regionId = 50, unitId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_list, container, false);
        initView(view);
        initBroadCastReceiver();
        return view;
    }

    private void initView(View view) {
        dataList = new JSONArray();
        regionId = PreferenceManager.getInstance().getRegionId();
        unitId = PreferenceManager.getInstance().getUserUnitId();
        // This fragment must be nested in a MessageFragment; the cast throws otherwise, and
        // refresh() is later called on this reference.
        parentFragment = (MessageFragment) getParentFragment();
        list_alarm = (ListView) view.findViewById(R.id.list_alarm);
        adapter = new AlarmAdapter(getActivity(), dataList);
        list_alarm.setAdapter(adapter);
        adapter.setItemClickListener(this);
        // A row tap and the adapter's clickCallBack open the same screen, passing the row as a
        // JSON string under "content".
        list_alarm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), DeviceDetailActivity.class);
                intent.putExtra("content", dataList.getJSONObject(i).toJSONString());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        // Load-more starts only on an explicit pull-up, not automatically on reaching the end of
        // the list.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A delay of 0 posts the work to run after this callback returns: reset page,
                // fetch again, then refresh the parent.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        getMessage(regionId, unitId);
                        parentFragment.refresh();
                    }
                }, 0);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // After one second, increments page and closes the load-more indicator.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        refreshLayout.finishLoadMore();
                    }
                }, 1000);
            }
        });
        getMessage(regionId, unitId);
    }

    private void getMessage(int regionId, int unitId) {
        showProgress(false);
        JSONObject obj = new JSONObject();
        // Request body is {"regionId": regionId, "unitId": unitId} as JSON.
        obj.put("regionId", regionId);
        obj.put("unitId", unitId);
        OkHttpUtils.postString().addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getWarningMessage())
                .content(obj.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        dialog.hide();
                        // The refresh spinner is stopped on both failure and success, so a
                        // pull-to-refresh always completes; on failure no message is shown.
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        JSONObject result = JSONObject.parseObject(s);
                        if(result.getBoolean("IsSuccess")) {
                            // On success the Data object must carry WarnData and CutData arrays;
                            // otherwise the server's unescaped Message is shown.
                            setWarnData(result.getJSONObject("Data"));
                        }else {
                            showDialog(EscapeUtils.unescape(result.getString("Message")));
                        }
                    }
                });
    }

    private void loadMoreData(String regionId, String unitId) {
        showProgress(false);
        JSONObject obj = new JSONObject();
        obj.put("regionId", regionId);
        obj.put("unitId", unitId);
        OkHttpUtils.postString().addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getRealTimeData())
                .content(obj.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        if (getActivity() != null)
                            showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        JSONObject result = JSONObject.parseObject(s);
                        if(result.getBoolean("IsSuccess")) {
                            loadMore(result.getJSONObject("Data"));
                        }else {
                            showDialog(EscapeUtils.unescape(result.getString("Message")));
                        }
                    }
                });
    }

    private void setWarnData(JSONObject data) {
        // Clears first, so each fetch replaces the list rather than adding to it.
        dataList.clear();
        JSONArray warnData = data.getJSONArray("WarnData");
        JSONArray cutData = data.getJSONArray("CutData");
        // Cut rows are added before warning rows; with 2 CutData and 3 WarnData rows, positions
        // 0–1 are cut rows and 2–4 are warnings.
        dataList.addAll(cutData);
        dataList.addAll(warnData);
        // When both arrays are empty the no-data text replaces the list.
        if(dataList.size() > 0) {
            tv_no_data.setVisibility(View.GONE);
            list_alarm.setVisibility(View.VISIBLE);
        }else {
            tv_no_data.setVisibility(View.VISIBLE);
            list_alarm.setVisibility(View.GONE);
        }
        // Tells the adapter about the changed contents of the shared array.
        adapter.setData(dataList);
    }

    private void loadMore(JSONObject data) {
        JSONArray warnData = data.getJSONArray("WarnData");
        JSONArray cutData = data.getJSONArray("CutData");
        dataList.addAll(cutData);
        dataList.addAll(warnData);
        if(dataList.size() > 0) {
            tv_no_data.setVisibility(View.GONE);
            list_alarm.setVisibility(View.VISIBLE);
        }else {
            tv_no_data.setVisibility(View.VISIBLE);
            list_alarm.setVisibility(View.GONE);
        }
        adapter.setData(dataList);
    }

    @Override
    public void clickCallBack(int position) {
        startActivity(new Intent(getActivity(), DeviceDetailActivity.class).putExtra("content", dataList.getJSONObject(position).toJSONString()));
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    private void initBroadCastReceiver() {
        broadcastReceiver = new AlarmFragment.MyBroadcastReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(CMSConstant.BROADCAST_NOTIFICATION);
        // Registered on the host Activity, so it must be unregistered in onDestroyView or it outlives
        // the view.
        getActivity().registerReceiver(broadcastReceiver, mFilter);
    }

    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(CMSConstant.BROADCAST_NOTIFICATION)) {
                Message message = Message.obtain();
                // A missing isUpdate extra gives 0, which the handler ignores.
                message.what = intent.getIntExtra("isUpdate", 0);
                // The receiver only passes the flag on; the reload happens in handleMessage on the
                // handler's thread.
                if(handler != null)
                    handler.sendMessage(message);
            }
        }
    }

    /**
     * The no-argument Handler uses the looper of the thread that constructs the fragment, so the
     * reload and parent refresh run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only 1 starts a reload; any other value is ignored.
            if(msg.what == 1) {
                getMessage(regionId, unitId);
                parentFragment.refresh();
            }
        }
    };

    @Override
    public void onDestroyView() {
        if(broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
            // Set to null so onDestroy does not unregister the same receiver a second time.
            broadcastReceiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only a receiver onDestroyView has not already removed.
        if(broadcastReceiver != null)
            getActivity().unregisterReceiver(broadcastReceiver);
        if(handler != null)
            handler.removeCallbacksAndMessages(null);
    }
}
