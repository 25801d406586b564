/*
 * Shows a searchable list of monitoring parameters for one device and returns the chosen one to a
 * caller. initView reads the unit, subsystem and device ids from the arguments. It then wires the
 * list, the refresh layout and the search box, and fetches the list in one POST of up to 1000
 * rows. The response is held twice: oldDataList is the unfiltered source, and dataList is what the
 * adapter shows, which filterData rebuilds from oldDataList by name substring. A tap reports the
 * row's ParameterId, Name and TypeId through ItemClickListener and pops this fragment, so
 * setItemClickListener must be called before any row is tapped.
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

public class DLFilterFragmentTwo extends Fragment {

    /**
     * Bound to dataList; each row renders as "(DeviceAddress)Name", for example "(12)Voltage A".
     */
    private CommonAdapter adapter;

    private EditText edit_search;

    private ListView point_list;
    private TextView tv_no_data;

    private String typeId;

    private ItemClickListener itemClickListener;

    /**
     * Rows currently shown. ListView positions index into this, so it must always be the same list
     * the adapter holds.
     */
    protected JSONArray dataList;
    /**
     * Reused buffer for filter results; filterData clears and refills it, and dataList then points
     * at it.
     */
    private JSONArray searchList;
    /**
     * Last full server result, the source that every filter runs against.
     */
    private JSONArray oldDataList;

    private RefreshLayout refreshLayout;

    /**
     * Requests always send page 1 with size 1000, so one request fetches up to 1000 rows and
     * load-more fetches nothing.
     */
    private int pageIndex=1;
    private int pageSize=1000;

    private String subSysId="";
    private String unitId="";
    private String deviceId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_filter_two,container,false);
        initView(view);
        return view;
    }

    private void initView(View view){
        dataList=new JSONArray();
        searchList=new JSONArray();
        oldDataList = new JSONArray();
        // getArguments() is dereferenced directly, so arguments must be set before the view is
        // created.
        typeId=getArguments().getString("type");
        unitId=getArguments().getString("unitId");
        subSysId = getArguments().getString("subSysId");
        deviceId = getArguments().getString("deviceId");

        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText("选择监测参数");
        LinearLayout ll_back = view.findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops this fragment, returning to whatever transaction added it.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });

        tv_no_data = view.findViewById(R.id.tv_no_data);
        point_list =(ListView) view.findViewById(R.id.type_list);
        adapter=new CommonAdapter<JSONObject>(getActivity(),dataList,R.layout.adapter_device_filter_list_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject obj) {
                holder.setText(R.id.tv_device,"("+obj.getString("DeviceAddress")+")"+obj.getString("Name"));
            }
        };
        point_list.setAdapter(adapter);
        point_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // After a search, position indexes the filtered list, so the values taken match
                // the row the user saw.
                String parameterId = dataList.getJSONObject(position).getString("ParameterId");
                String name = dataList.getJSONObject(position).getString("Name");
                String typeId = dataList.getJSONObject(position).getString("TypeId");
                // The caller receives the values before this fragment is removed from the back
                // stack.
                itemClickListener.selectCallBack(parameterId,name,typeId);
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });

        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh reloads from the server. The 0 ms post runs the request on a
                // later turn of the UI loop rather than inside the callback, and both request
                // callbacks finish the refresh.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getDeviceParameterData();
                    }
                },0);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // There are no further pages, so load-more only dismisses its indicator after 800
                // ms.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadMore();
                    }
                },800);
            }
        });

        edit_search = view.findViewById(R.id.edit_search);
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit refilters locally against oldDataList; an empty string matches every
                // name and restores the full list.
                filterData(edit_search.getText().toString().trim());
            }
        });
        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String searchStr = edit_search.getText().toString().trim();
                // The editor action with an empty box refetches from the server instead of
                // filtering; returning false leaves the default action handling in place.
                if (searchStr.equals("")){
                    getDeviceParameterData();
                }else{
                    filterData(searchStr);
                }
                return false;
            }
        });
        getDeviceParameterData();
    }

    public void setItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener=itemClickListener;
    }

    /**
     * Called with the tapped row's ParameterId, Name and TypeId, in that order.
     */
    public interface ItemClickListener{
        void selectCallBack(String id,String name,String deviceType);
    }

    /**
     * 获取设备监测参数列表
     */
    public void getDeviceParameterData(){
        // Example body:
        // {"unitId":"u1","subSysId":"s1","deviceId":"d1","pageIndex":1,"pageSize":1000}.
        JSONObject object=new JSONObject();
        object.put("unitId",unitId);
        object.put("subSysId",subSysId);
        object.put("deviceId",deviceId);
        object.put("pageIndex",pageIndex);
        object.put("pageSize",pageSize);
        OkHttpUtils.postString().addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().GetDeviceParameterInfo())
                .content(object.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure the spinner stops and the current list stays as it was.
                refreshLayout.finishRefresh();
            }

            @Override
            public void onResponse(String response, int id) {
                JSONObject obj=JSONObject.parseObject(response);
                // The spinner stops before the success check, so it also closes when IsSuccess is
                // false; the list is then left unchanged.
                refreshLayout.finishRefresh();
                if(obj.getBoolean("IsSuccess")){
                    // A fresh result replaces both the shown list and the filter source. Text
                    // already in the search box is not reapplied, so the full list shows until the
                    // next edit.
                    dataList=obj.getJSONArray("Data");
                    oldDataList = obj.getJSONArray("Data");
                    adapter.setData(dataList);
                }
            }
        });
    }

    /**
     * 筛选数据
     */
    private void filterData(String sear) {
        // Because dataList is then set to searchList, the shown list and the buffer are one object
        // from here on. For example, names "Voltage A" and "Current A" filtered by "Volt" leave
        // one row.
        searchList.clear();
        for (int i = 0; i < oldDataList.size(); i++) {
            JSONObject object = oldDataList.getJSONObject(i);
            // Case-sensitive substring test on Name.
            if(object.getString("Name").contains(sear)){
                searchList.add(object);
            }
        }
        dataList=searchList;
        adapter.setData(dataList);
    }

}
