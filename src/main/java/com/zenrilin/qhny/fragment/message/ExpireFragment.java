/*
 * Shows the certificate-expiry entries for the stored region and unit in a ListView that reloads
 * on pull-down. initView takes regionId and unitId from PreferenceManager, attaches ExpireAdapter
 * to one shared JSONArray and starts the first fetch. getMessage posts the two ids as JSON to the
 * warning-message URL and checks IsSuccess in the reply. On success, setWarnData swaps the array's
 * contents for the reply's CertOverdue entries and toggles the empty-state label. On failure, a
 * message dialog is shown and the current rows are kept.
 */
package com.zenrilin.qhny.fragment.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.adapter.ExpireAdapter;
import com.zenrilin.qhny.base.BaseFragment;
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
 * 证书过期
 */
public class ExpireFragment extends BaseFragment {

    private ListView list_alarm;
    private ExpireAdapter adapter;
    private RefreshLayout refreshLayout;
    /**
     * One array lives for the whole view: the adapter holds it, and setWarnData refills it in
     * place, so the list widget and this field never point at different data.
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
     * Replaced in initView by the stored region id, so the zero here never reaches a request.
     */
    private int regionId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_list, container, false);
        // initView needs the freshly inflated view, because it finds list_alarm, tv_no_data and
        // refreshLayout inside it.
        initView(view);
        return view;
    }


    private void initView(View view) {

        dataList = new JSONArray();
        // Both ids are read up front, so the pull-down handler and the initial fetch below send
        // the same stored values.
        regionId = PreferenceManager.getInstance().getRegionId();
        unitId = PreferenceManager.getInstance().getUserUnitId();


        list_alarm = view.findViewById(R.id.list_alarm);
        // The adapter shares dataList with this fragment, and later refills of that array are what
        // it displays.
        adapter = new ExpireAdapter(getActivity(), dataList);
        list_alarm.setAdapter(adapter);

        tv_no_data = view.findViewById(R.id.tv_no_data);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Loading more is left to an explicit pull-up gesture instead of starting automatically
        // when the end of the list is reached.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Posting with no delay defers the reload to the layout's message queue, so it
                // runs only after onRefresh has finished.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Every pull-down reload goes back to page one.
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
        // Fetches the first data set immediately, so the list fills without any user action.
        getMessage(regionId, unitId);
    }

    /**
     * The arguments hide the identically named fields. Callers always pass those fields, so the
     * request body matches the ids loaded in initView.
     */
    private void getMessage(int regionId, int unitId) {
        showProgress(false);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("regionId", regionId);//区域ID
        jsonObject.put("unitId", unitId);
        // The body is the two ids serialized as a JSON object string. For instance, region 4 and
        // unit 9 become one object with regionId 4 and unitId 9.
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
                        // The dialog is dismissed and the pull header released first, whether the
                        // call failed or replied, so the screen never stays in a loading state.
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        // getResources on a detached fragment throws, so the error text is only
                        // looked up and shown while the fragment still has an activity.
                        if (getActivity() != null)
                            showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        // The reply must be a JSON object with an IsSuccess key. Without it,
                        // getBoolean yields null and unboxing it into the primitive boolean fails.
                        JSONObject resultObject = JSONObject.parseObject(response);
                        boolean IsSuccess = resultObject.getBoolean("IsSuccess");
                        if (IsSuccess) {
                            setWarnData(resultObject.getJSONObject("Data"));
                        } else {
                            // A refused request shows the server's Message after unescaping it and
                            // does not touch the list.
                            showDialog(EscapeUtils.unescape(resultObject.getString("Message")));
                        }

                    }
                });
    }

    private void setWarnData(JSONObject data) {
        // Emptying the array first means a reply replaces the rows. With 10 rows shown and a reply
        // of 3, exactly 3 rows remain.
        dataList.clear();
        // Data must contain a CertOverdue array. When that array is empty, the empty-state label
        // is shown below.
        JSONArray array = data.getJSONArray("CertOverdue");
        dataList.addAll(array);
        // Switches between the two views, so that either the list or the no-data label is visible,
        // never both.
        if (dataList.size() > 0) {
            tv_no_data.setVisibility(View.GONE);
            list_alarm.setVisibility(View.VISIBLE);
        } else {
            tv_no_data.setVisibility(View.VISIBLE);
            list_alarm.setVisibility(View.GONE);
        }
        // The adapter is handed the refilled array only after the visibility choice has been made.
        adapter.setData(dataList);
    }

    private void loadMoreData(String deviceId, String typeId) {
        showProgress(true);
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
        JSONArray array = object.getJSONArray("CertOverdue");
        dataList.addAll(array);
        adapter.setData(dataList);

    }

}
