/*
 * Fetches a list of entries for the stored region and unit and shows it in a pull-to-refresh
 * ListView. initView reads both ids from PreferenceManager, binds DrawingAdapter to a single
 * JSONArray and sends the first request. getMessage posts the two ids as a JSON body to the
 * warning-message URL. On a successful reply it passes the Data object to setWarnData, which
 * empties the shared array, refills it from the DrawOver key and shows either the list or the
 * no-data label. A pull-down repeats the same request with the same ids, so each successful reply
 * replaces what is on screen instead of adding to it.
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
import com.zenrilin.qhny.adapter.DrawingAdapter;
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

public class DrawingFragment extends BaseFragment {

    private ListView list_alarm;
    private DrawingAdapter adapter;
    private RefreshLayout refreshLayout;
    /**
     * Created once in initView and handed to the adapter. Later updates clear and refill this same
     * instance rather than assigning a new array, so the adapter and row positions keep referring
     * to one list.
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
     * The starting value only lasts until initView, which overwrites it and unitId with the ids
     * stored in PreferenceManager before any request is sent.
     */
    private int regionId = 50;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView looks up list_alarm, tv_no_data and refreshLayout in this layout, so it can
        // only run after inflation has produced the view.
        View view = inflater.inflate(R.layout.fragment_message_list, container, false);
        initView(view);

        return view;
    }

    private void initView(View view) {

        dataList = new JSONArray();

        // The ids are read before the listeners are wired and before the first getMessage, so
        // every request made by this fragment carries the stored ids rather than the field
        // defaults.
        regionId = PreferenceManager.getInstance().getRegionId();
        unitId = PreferenceManager.getInstance().getUserUnitId();


        list_alarm = view.findViewById(R.id.list_alarm);
        // The adapter receives the same dataList instance that setWarnData later clears and
        // refills.
        adapter = new DrawingAdapter(getActivity(), dataList);
        list_alarm.setAdapter(adapter);

        tv_no_data = view.findViewById(R.id.tv_no_data);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        // With auto load-more off, a footer load starts only when the user pulls up past the end,
        // not as soon as the list scrolls to the bottom.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A zero delay still queues the reload on the layout's message queue, so it runs
                // after onRefresh has returned instead of inside the listener call.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A pull-down reload always starts again from the first page.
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
        // This first load runs as soon as the view is built, so no pull gesture is needed to see
        // data.
        getMessage(regionId, unitId);
    }

    /**
     * The parameters shadow the fields of the same name. Every caller passes those fields in, so
     * the request always carries the ids read in initView.
     */
    private void getMessage(int regionId, int unitId) {
        showProgress(false);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("regionId", regionId);//区域ID
        jsonObject.put("unitId", unitId);
        // Sends the ids as a JSON string body. For example, regionId 3 and unitId 7 go out as two
        // numeric members of one object, posted to the URL held in PreferenceManager.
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
                        // Both callbacks hide the dialog and finish the refresh before doing
                        // anything else, so neither the dialog nor the pull header stays up after
                        // a failure or a reply.
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        // Fragment.getResources throws when the fragment is no longer attached, so
                        // the failure text is only shown while an activity is present.
                        if (getActivity() != null)
                            showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        // The reply must parse as a JSON object that carries IsSuccess. A missing
                        // key makes getBoolean return null, which cannot be unboxed into the
                        // boolean below.
                        JSONObject resultObject = JSONObject.parseObject(response);
                        boolean IsSuccess = resultObject.getBoolean("IsSuccess");
                        if (IsSuccess) {
                            setWarnData(resultObject.getJSONObject("Data"));
                        } else {
                            // When the server refuses the request, its Message text is unescaped
                            // and shown, and the rows already on screen stay as they were.
                            showDialog(EscapeUtils.unescape(resultObject.getString("Message")));
                        }

                    }
                });
    }

    private void setWarnData(JSONObject data) {
        // Clearing first makes each successful reply replace the list. With 5 old rows and a reply
        // holding 2 entries, exactly 2 rows remain.
        dataList.clear();
        // Data must hold a DrawOver array. An empty array is valid and leads to the no-data branch
        // below.
        JSONArray array = data.getJSONArray("DrawOver");
        dataList.addAll(array);
        // Exactly one of the two views is visible at a time. One or more rows hide tv_no_data and
        // show the list; zero rows do the reverse.
        if (dataList.size() > 0) {
            tv_no_data.setVisibility(View.GONE);
            list_alarm.setVisibility(View.VISIBLE);
        } else {
            tv_no_data.setVisibility(View.VISIBLE);
            list_alarm.setVisibility(View.GONE);
        }
        // Runs after the visibility switch, so the adapter is handed the array in its refilled
        // state.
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
        JSONArray array = object.getJSONArray("DrawOver");
        dataList.addAll(array);
        adapter.setData(dataList);

    }

}
