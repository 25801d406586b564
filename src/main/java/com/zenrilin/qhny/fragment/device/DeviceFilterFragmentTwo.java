/*
 * Shows the monitoring parameters of one device in a searchable list and reports the tapped
 * parameter's id, name and TypeId to a listener before popping itself off the back stack. initView
 * reads "type", "unitId", "subSysId" and "deviceId" from the arguments, wires the adapter and
 * handlers, then calls getDeviceParameterData. Everything is fetched in one request of up to 1000
 * rows with pageIndex fixed at 1, so load-more only closes its indicator. oldDataList holds the
 * fetched rows, and filterData narrows them by Name into searchList, which dataList then refers
 * to. setItemClickListener must be called before a row is tapped.
 */
package com.zenrilin.qhny.fragment.device;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.adapter.CommonAdapter;
import com.zenrilin.qhny.adapter.ViewHolder;
import com.zenrilin.qhny.util.PreferenceManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

public class DeviceFilterFragmentTwo extends Fragment {

    private ListView point_list;
    protected JSONArray dataList;
    private JSONArray searchList;
    private JSONArray oldDataList;
    private RefreshLayout refreshLayout;
    private int pageIndex = 1;
    /**
     * One large page takes the place of paging here; pageIndex is never changed in this class.
     */
    private int pageSize = 1000;
    private String typeId;
    private ItemClickListener itemClickListener;
    private TextView tv_no_data;
    private CommonAdapter adapter;
    private EditText edit_search;
    private String subSysId="";
    private String unitId="";
    private String deviceId="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_two, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        dataList = new JSONArray();
        searchList= new JSONArray();
        oldDataList= new JSONArray();
        typeId = getArguments().getString("type");
        unitId= getArguments().getString("unitId");
        subSysId= getArguments().getString("subSysId");
        deviceId= getArguments().getString("deviceId");
        ((TextView) view.findViewById(R.id.tv_title)).setText("选择监测参数");
        ((LinearLayout) view.findViewById(R.id.ll_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStackImmediate();

            }
        });
        tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
        point_list = (ListView) view.findViewById(R.id.type_list);
        // The adapter starts on the empty dataList; fetched or filtered lists arrive later through
        // adapter.setData.
        adapter = new CommonAdapter<JSONObject>(getActivity(), dataList, R.layout.adapter_device_filter_list_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject info) {
                // The label puts the device address in brackets before the name, e.g. address "A1"
                // and name "Temperature" give "(A1)Temperature".
                holder.setText(R.id.tv_device, "("+info.getString("DeviceAddress")+")"+info.getString("Name"));
            }
        };
        point_list.setAdapter(adapter);
        point_list.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        // Position indexes dataList, which matches the array the adapter was last
                        // given, since each assignment to dataList is followed by adapter.setData.
                        String id = dataList.getJSONObject(position).getString("ParameterId");
                        String name = dataList.getJSONObject(position).getString("Name");
                        String typeId = dataList.getJSONObject(position).getString("TypeId");

                        itemClickListener.selectCallBack(id, name, typeId);
                        getActivity().getSupportFragmentManager().popBackStackImmediate();

                    }
                }
        );
        //获取 RefreshLayout
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh reloads the whole list and leaves the search text as it is, so the full
                // list is shown until the text changes again.
                refreshlayout.getLayout().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                getDeviceParameterData();
                            }
                        }, 0);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // There are no more pages to fetch, so the indicator is closed after 800 ms.
                refreshLayout.getLayout().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.finishLoadMore();
                            }
                        }, 800);
            }
        });
        edit_search = (EditText) view.findViewById(R.id.edit_search);
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filtering runs locally on each edit, over rows already fetched.
                String keyWord = edit_search.getText().toString().trim();
                filterData(keyWord);

            }
        });

        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                String keyWord= edit_search.getText().toString().trim();
                // An empty keyword from the keyboard action refetches instead of filtering;
                // returning false lets the default handling of the action continue.
                if (keyWord.equals("")){
                    getDeviceParameterData();
                }else {
                    filterData(keyWord);
                }
                return false;
            }
        });
        getDeviceParameterData();
    }

    public void setItemClickListener(ItemClickListener listener){
        itemClickListener= listener;
    }

    /**
     * Sends the ids and the fixed paging values as JSON and, on success, replaces both the full
     * and the shown list with the returned Data array.
     */
    public void getDeviceParameterData() {
        JSONObject data = new JSONObject();
        data.put("unitId", unitId);
        data.put("subSysId", subSysId);
        data.put("deviceId", deviceId);
        data.put("pageIndex", pageIndex);
        data.put("pageSize", pageSize);

        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().GetDeviceParameterInfo())
                .content(data.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On error only the refresh indicator stops; the shown rows stay.
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        JSONObject obj = JSONObject.parseObject(response);
                        refreshLayout.finishRefresh();
                        // A reply without IsSuccess leaves the list untouched.
                        if (obj.getBoolean("IsSuccess")) {
                            dataList = obj.getJSONArray("Data");
                            oldDataList=obj.getJSONArray("Data");
                           adapter.setData(dataList);
                            
                        }
                    }
                });
    }

    /**
     * Keeps rows whose Name contains keyWord, case-sensitive; an empty keyword keeps every row.
     * Example: "Temperature" and "Pressure" with keyword "ure" both stay, with "Temp" only the
     * first.
     */
    private void filterData(String keyWord){
        // Reused in place, so after a search dataList and searchList are the same instance.
        searchList.clear();
        for (int i = 0; i < oldDataList.size(); i++) {
            JSONObject obj = oldDataList.getJSONObject(i);
            String title = obj.getString("Name");
            if (title.contains(keyWord)){
                searchList.add(obj);
            }
        }
        dataList=searchList;
        adapter.setData(dataList);
    }

    /**
     * Implemented by the host to receive the ParameterId, Name and TypeId of the chosen row.
     */
    public interface ItemClickListener{
        void selectCallBack(String id,String name, String typeId);
    }
}
