/*
 * Shows a list of units for the user's region, fetched from the server, and opens
 * EmployeeListActivity for the tapped unit. initView builds the views, loads the three-level area
 * picker data from the assets file, then makes the first request. getDownHolePerson posts the
 * region, page index and page size, and replaces the shared dataList on success. Pull-to-refresh
 * reloads page 1. Picking an area in the filter narrows the displayed rows to names containing
 * that area, always starting from the full dataList.
 */
package com.zenrilin.qhny.ui.staff;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.adapter.EmployeeAdapter;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.bean.JsonBean;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.GetJsonDataUtil;
import com.zenrilin.qhny.util.PreferenceManager;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.MediaType;

public class EmployeeActivity extends BaseActivity implements EmployeeAdapter.ItemClickListener {

    /**
     * Only ever set to 1 (on refresh), so each request asks for the first page of up to 60 rows.
     */
    private int pageIndex = 1;
    private int pageSize = 60;
    private RefreshLayout refreshLayout;
    /**
     * Holds the last successful server result; filerData reads from here rather than from the
     * adapter, so filters never stack on each other.
     */
    private JSONArray dataList;
    private EmployeeAdapter adapter;

    /**
     * Read once from preferences in initView and sent with every request from this screen.
     */
    private int regionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee);
        initView();
    }

    private void initView() {
        dataList = new JSONArray();
        regionId = PreferenceManager.getInstance().getRegionId();
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("从业人员");
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        ImageView iv_filter = (ImageView) findViewById(R.id.iv_filter);
        iv_filter.setVisibility(View.VISIBLE);
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPickerView();
            }
        });
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // With auto load-more off, only an explicit pull-to-refresh or the initial call in
        // initView triggers a request.
        refreshLayout.setEnableAutoLoadMore(false);//关闭自动加载功能
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Waits 1000 ms before resetting to page 1 and reloading; the refresh animation is
                // ended in both request callbacks, not here.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = 1;
                        getDownHolePerson(regionId);
                    }
                }, 1000);
            }
        });
        ListView listView = (ListView) findViewById(R.id.list_position);
        // The adapter starts with the empty dataList; each successful response or filter swaps its
        // data through setData.
        adapter = new EmployeeAdapter(this, dataList);
        listView.setAdapter(adapter);
        adapter.setItemClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(EmployeeActivity.this, EmployeeListActivity.class);
                // The same "unitId" (from Id) and "name" (from Name) extras are sent by
                // itemCallBack, so both click paths open the same screen.
                intent.putExtra("unitId", ((JSONObject) adapterView.getItemAtPosition(i)).getString("Id"));
                intent.putExtra("name", ((JSONObject) adapterView.getItemAtPosition(i)).getString("Name"));
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        // Runs synchronously before any user interaction, so the option lists are filled before
        // the filter icon can open the picker.
        initJsonData();
        getDownHolePerson(regionId);
    }

    //地方从业人员
    private void getDownHolePerson(int regionId) {
        // The progress dialog shown here is hidden in both callbacks, which also end any pending
        // pull-to-refresh.
        showProgress(true);
        com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
        object.put("regionId", regionId);
        object.put("pageIndex", pageIndex);
        object.put("pageSize", pageSize);
        OkHttpUtils.postString().addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getEmployeeData())
                .content(object.toString())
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
                        com.alibaba.fastjson.JSONObject result = JSONObject.parseObject(response);
                        // When IsSuccess is true, the Data array replaces both dataList and the
                        // adapter contents; otherwise the unescaped Message is shown and the list
                        // keeps its old rows.
                        if (result.getBoolean("IsSuccess")) {
                            // Replacing dataList drops any active filter, because the adapter now
                            // shows the new full array.
                            dataList = result.getJSONArray("Data");
                            adapter.setData(dataList);
                        } else {
                            showDialog(EscapeUtils.unescape(result.getString("Message")));
                        }
                    }
                });
    }

    @Override
    public void itemCallBack(com.alibaba.fastjson.JSONObject object) {
        Intent intent = new Intent(this, EmployeeListActivity.class);
        intent.putExtra("unitId", object.getString("Id"));
        intent.putExtra("name", object.getString("Name"));
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }
    
    
    //----------------------------------------------地区选择相关----------------------------------------------
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    /**
     * Per province i, options2Items[i] lists its city names and options3Items[i][c] lists the
     * areas of city c. These shapes must match options1Items index for index, or the picker
     * lookups fail.
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    
    private void showPickerView() {// 弹出选择器
        //返回的分别是三个级别的选中位置
        OnOptionsSelectListener listener = new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String pickerCity = options1Items.get(options1).getPickerViewText();
                String pickerRegion = options2Items.get(options1).get(options2);
                String pickerTown = options3Items.get(options1).get(options2).get(options3);
    
                // Only the third-level area string feeds the filter.
                String address = options3Items.get(options1).get(options2).get(options3);
                filerData(address);
            }
        };
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, listener)
                .setTitleText("城市选择")
                .setDividerColor(getResources().getColor(R.color.color_font_blue))
                .setTextColorCenter(0xFF000000) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
        // The picker returns the three selected indexes, which index into the same three lists.
        pvOptions.setPicker(options1Items, options2Items, options3Items);
        pvOptions.show();
    }
    
    private void initJsonData() {//解析数据
        /**
         * 关键逻辑在于循环体
         *
         * */
        String JsonData = new GetJsonDataUtil().getJson(this, "province.json");//获取assets目录下的json文件数据
        // If parsing fails, parseData returns what it built so far (possibly empty), and the
        // picker shows that many provinces.
        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体
        
        /**
         * 添加省份数据
         *
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        options1Items = jsonBean;
        // Builds the second and third levels in step with options1Items, so province i, city c and
        // area a always line up.
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三级）
            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);//添加城市
                
                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表
                //如果无地区数据，添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                if (jsonBean.get(i).getCityList().get(c).getArea() == null || jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {
                    City_AreaList.add("");
                } else {
                    City_AreaList.addAll(jsonBean.get(i).getCityList().get(c).getArea());
                }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }
            
            /**
             * 添加城市数据
             */
            options2Items.add(CityList);
            
            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }
    }
    
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        // Each array element is re-serialized and handed to Gson as one JsonBean. An exception is
        // only logged, and the items parsed before it are still returned.
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            org.json.JSONArray data = new org.json.JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }
    
    //----------------------------------------------地区选择相关----------------------------------------------
    
    private void filerData(String town) {
        // Builds a new array so dataList stays intact.
        JSONArray filerArray = new JSONArray();
        for (int i = 0; i < dataList.size(); i++) {
            JSONObject object = dataList.getJSONObject(i);
            // A row matches when its Name contains the picked area. For a city with no areas, the
            // picker value is "", which every name contains, so all rows are shown.
            if (object.getString("Name").contains(town) || object.getString("Name").equals(town)) {
                  filerArray.add(object);
            }
        }
        // Only the displayed rows change; a pull-to-refresh brings back the full list.
        adapter.setData(filerArray);
    }

}
