/*
 * Lists the UploadCut entries for the stored region and unit, lets a tap on a row open a detail
 * screen, and reloads on pull-down or on request from a broadcast. initView reads the ids from
 * PreferenceManager, shares one JSONArray with UploadAdapter and makes the first request.
 * getMessage posts the ids as JSON to the warning-message URL, and setWarnData replaces the
 * array's contents with the reply's UploadCut entries. After the view is built, a receiver is
 * registered on the host activity. A BROADCAST_NOTIFICATION whose isUpdate extra is 1 becomes a
 * Handler message that runs getMessage again, and onDestroy unregisters the receiver and drops any
 * queued messages.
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
import com.zenrilin.qhny.adapter.UploadAdapter;
import com.zenrilin.qhny.base.BaseFragment;
import com.zenrilin.qhny.constant.CMSConstant;
import com.zenrilin.qhny.ui.analyse.UpLoadDetailActivity;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * 报文截断
 */
public class UploadFragment extends BaseFragment {

    private ListView list_alarm;
    private UploadAdapter adapter;
    private RefreshLayout refreshLayout;
    /**
     * The one array the adapter and the row-click handler both read. Refills happen in place, so a
     * tapped position always indexes the rows the adapter is showing.
     */
    private JSONArray dataList;

    private TextView tv_no_data;

    private int page = 1;
    private int pageSize = 50;
    private String key;
    private String statusId;
    private String typeId;
    private String typeName;
    private int unitId = 0;
    /**
     * Overwritten in initView by the stored region id before the first request.
     */
    private int regionId = 50;

    /**
     * Holds the registered receiver so that registration happens once and onDestroy can unregister
     * the same object.
     */
    private MyBroadcastReceiver broadcastReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_list, container, false);
        initView(view);

        // Registration follows initView, so a broadcast can only trigger a reload once the views
        // and adapter already exist.
        initBroadCastReceiver();
        return view;
    }

    private void initView(View view) {

        dataList = new JSONArray();

        // Read before any listener can fire, so pull-down reloads, broadcast reloads and the first
        // fetch all use the stored ids.
        regionId = PreferenceManager.getInstance().getRegionId();
        unitId = PreferenceManager.getInstance().getUserUnitId();
        list_alarm = view.findViewById(R.id.list_alarm);
        adapter = new UploadAdapter(getActivity(), dataList);
        list_alarm.setAdapter(adapter);
        // The tapped position indexes dataList directly. For row 2, the UnitId, SubsystemID,
        // SubsystemName and UnitName strings of its third object become the detail screen's
        // extras, and any missing key arrives as a null extra.
        list_alarm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), UpLoadDetailActivity.class);
                intent.putExtra("unitId", dataList.getJSONObject(position).getString("UnitId"));
                intent.putExtra("systemId", dataList.getJSONObject(position).getString("SubsystemID"));
                intent.putExtra("title", dataList.getJSONObject(position).getString("SubsystemName"));
                intent.putExtra("unitName", dataList.getJSONObject(position).getString("UnitName"));
                startActivity(intent);
                // Applies the right_in and left_out animations to the transition into the detail
                // activity.
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);

            }
        });

        tv_no_data = view.findViewById(R.id.tv_no_data);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Load-more starts only from an explicit pull-up, never automatically when the end of the
        // list is reached.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The zero-delay post queues the reload, so it runs after onRefresh returns rather
                // than during it.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A pull-down reload resets the counter to the first page.
                        page = 1;
                        getMessage(regionId, unitId);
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
                        page++;
                        refreshLayout.finishLoadMore();
                    }
                }, 1000);
            }
        });
        // Loads the first data set as soon as the view exists.
        getMessage(regionId, unitId);
    }

    /**
     * Called from three places (the pull-down, the broadcast handler and initView), always with
     * the fields as arguments. The parameters shadow those fields.
     */
    private void getMessage(int regionId, int unitId) {
        showProgress(false);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("regionId", regionId);//区域ID
        jsonObject.put("unitId", unitId);
        // The two ids go out as one JSON object string. With region 2 and unit 5, the body carries
        // regionId 2 and unitId 5.
        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getWarningMessage())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed call here only hides the dialog and releases the pull header.
                        // No message is shown, and the rows already listed stay.
                        dialog.hide();
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Clearing the loading state first ensures the header is released even if
                        // parsing below throws.
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        // The reply must be a JSON object with IsSuccess present, since a null
                        // from getBoolean cannot be unboxed into the primitive boolean.
                        JSONObject resultObject = JSONObject.parseObject(response);
                        boolean IsSuccess = resultObject.getBoolean("IsSuccess");
                        if (IsSuccess) {
                            setWarnData(resultObject.getJSONObject("Data"));
                        } else {
                            // The server's Message is unescaped before display, and the list is
                            // not changed.
                            showDialog(EscapeUtils.unescape(resultObject.getString("Message")));
                        }

                    }
                });
    }

    private void setWarnData(JSONObject data) {
        // Replacing rather than appending: with 6 rows shown and a reply of 4 entries, exactly 4
        // rows remain.
        dataList.clear();
        // Data must hold an UploadCut array. An empty array leads to the no-data branch.
        JSONArray array = data.getJSONArray("UploadCut");
        dataList.addAll(array);
        // Only one of list_alarm and tv_no_data is visible after this check.
        if (dataList.size() > 0) {
            tv_no_data.setVisibility(View.GONE);
            list_alarm.setVisibility(View.VISIBLE);
        } else {
            tv_no_data.setVisibility(View.VISIBLE);
            list_alarm.setVisibility(View.GONE);
        }
        // The adapter gets the array after it has been refilled and the right view has been made
        // visible.
        adapter.setData(dataList);
    }

    private void loadMoreData(String deviceId, String typeId) {

        showProgress(false);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("regionId", deviceId);//区域ID
        jsonObject.put("unitId", typeId);
        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getRealTimeData())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        if (getActivity() != null)
                            showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        JSONObject resultObject = JSONObject.parseObject(response);
                        boolean IsSuccess = resultObject.getBoolean("IsSuccess");
                        if (IsSuccess) {
                            loadMore(resultObject.getJSONObject("Data"));
                        } else {
                            showDialog(EscapeUtils.unescape(resultObject.getString("Message")));
                        }
                    }
                });
    }

    private void loadMore(JSONObject object) {
        JSONArray array = object.getJSONArray("UploadCut");
        dataList.addAll(array);
        adapter.setData(dataList);

    }

    private void initBroadCastReceiver() {
        // onCreateView can run again for the same fragment instance, and this guard keeps the
        // receiver from being registered a second time.
        if (broadcastReceiver != null) {
            return;
        }
        broadcastReceiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(CMSConstant.BROADCAST_NOTIFICATION);
        // Registered on the activity rather than the fragment, so it must be unregistered through
        // getActivity in onDestroy.
        getActivity().registerReceiver(broadcastReceiver, filter);
    }

    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits delivery to this action, so the check only repeats it for
            // the intents that arrive.
            if (intent.getAction().equals(CMSConstant.BROADCAST_NOTIFICATION)) {
                Message msg = Message.obtain();
                // A missing isUpdate extra reads as 0. For example, isUpdate 1 gives what 1 and
                // triggers a reload, while 0 or 2 are ignored by the handler.
                msg.what = intent.getIntExtra("isUpdate", 0);
                // The handler is created by a field initializer when the fragment is constructed,
                // so it exists before any broadcast can arrive.
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        }
    }


    // Reloads the list when a notification broadcast asks for an update
    private Handler handler = new Handler() {
        // The no-argument Handler is bound to the looper of the thread that constructed the
        // fragment, so the reload runs there rather than in onReceive.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 1 reloads. The reload reuses the stored ids and replaces the list through
            // setWarnData.
            if (msg.what == 1) {
                getMessage(regionId, unitId);
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            // Unregisters the same receiver that initBroadCastReceiver registered, so broadcasts
            // stop reaching a destroyed fragment.
            getActivity().unregisterReceiver(broadcastReceiver);
        }
        if (handler != null) {

            // Passing null removes every pending callback and message, so a reload queued by a
            // late broadcast does not run after destruction.
            handler.removeCallbacksAndMessages(null);
        }

    }

}
