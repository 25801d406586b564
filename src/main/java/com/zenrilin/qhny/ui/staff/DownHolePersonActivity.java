/*
 * Lists underground data per unit for the saved region, fetched with one POST and shown through
 * DownHoleAdapter. Tapping a row, or the adapter's callback, opens LocationActivity for that row's
 * unit. Two arrays are kept: allList holds the full response and dataList holds what is displayed,
 * so a filter can rebuild the display from allList without refetching. A three-level area picker,
 * built from province.json at startup, drives that filter by matching the chosen area name against
 * each row's Name.
 */
package com.zenrilin.qhny.ui.staff;

import android.content.Intent;
import android.graphics.Color;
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
import com.zenrilin.qhny.adapter.DownHoleAdapter;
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

/**
 * @ClassName DownHolePersonActivity
 * @description: 井下人员列表
 **/
public class DownHolePersonActivity extends BaseActivity implements DownHoleAdapter.ItemClickListener {

    private DownHoleAdapter adapter;
    /**
     * allList is the unfiltered copy of the last response and dataList the displayed subset. They
     * must be distinct arrays because filerData clears dataList before refilling it from allList.
     */
    private JSONArray dataList,allList;
    private RefreshLayout refreshLayout;
    /**
     * The three picker lists are parallel: options1Items[p] is a province, options2Items[p][c] one
     * of its city names, and options3Items[p][c][a] one of that city's area names.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    private int pageIndex = 1;
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_hole_person);
        initView();
    }

    private void initView() {
        dataList = new JSONArray();
        allList = new JSONArray();

        // Kept as a local variable; the refresh runnable can capture it because it is never
        // reassigned.
        int regionId = PreferenceManager.getInstance().getRegionId();

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("井下人员");

        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.left_in,R.anim.right_out);
            }
        });

        ImageView iv_filter = findViewById(R.id.iv_filter);
        // The filter icon starts hidden; a click on it opens the area picker.
        iv_filter.setVisibility(View.GONE);
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPickerView();
            }
        });


        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The reload runs 1000 ms later on the layout's view; finishRefresh in the request
                // callbacks then ends the spinner.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //刷新的时候每次刷新当前第一页
                        pageIndex = 1;
                        getDownHolePerson(regionId);
                    }
                }, 1000);
            }
        });


        ListView list_position = findViewById(R.id.list_position);
        adapter = new DownHoleAdapter(this, dataList);
        list_position.setAdapter(adapter);
        adapter.setItemClickListener(this);
        list_position.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DownHolePersonActivity.this,LocationActivity.class);
                // After filerData runs, dataList holds the matching rows, so the position refers to
                // that filtered list.
                intent.putExtra("unitId",dataList.getJSONObject(position).getString("UnitId"));
                intent.putExtra("name",dataList.getJSONObject(position).getString("Name"));
                startActivity(intent);
                overridePendingTransition(R.anim.right_in,R.anim.left_out);
            }
        });

        // The request is asynchronous, so initJsonData fills the picker lists synchronously before
        // any response arrives.
        getDownHolePerson(regionId);
        //处理城市选择
        initJsonData();
    }

    /**
     * @Method getDownHolePerson
     * @description: 获取井下人员
     **/
    private void getDownHolePerson(int regionId) {
        // Posts only regionId to the underground-data endpoint. On success the Data array goes
        // into both allList and dataList, so any earlier filter is dropped. A false IsSuccess
        // shows the unescaped Message.
        showProgress(true);
        JSONObject json = new JSONObject();
        json.put("regionId",regionId);
        OkHttpUtils
                .postString()
                .addHeader("Content-Type","application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getUnderGroundData())
                .content(json.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Both callbacks hide the base class dialog and stop the refresh animation
                        // before handling the result.
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        // Parsing the body twice yields two separate Data arrays, so clearing
                        // dataList in filerData never empties allList.
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        JSONObject object = JSONObject.parseObject(response);
                        if (jsonObject.getBoolean("IsSuccess")){
                            allList = object.getJSONArray("Data");
                            dataList = jsonObject.getJSONArray("Data");
                            adapter.setData(dataList);
                        }else {
                            showDialog(EscapeUtils.unescape(jsonObject.getString("Message")));
                        }
                    }
                });

    }

    @Override
    public void itemCallBack(JSONObject json) {
        // Same target as a row tap, built from the row JSON the adapter passes instead of a list
        // position.
        Intent intent = new Intent(DownHolePersonActivity.this,LocationActivity.class);
        intent.putExtra("unitId",json.getString("UnitId"));
        intent.putExtra("name",json.getString("Name"));
        startActivity(intent);
        overridePendingTransition(R.anim.right_in,R.anim.left_out);
    }

    /**
     * 显示城市
     */
    private void showPickerView() {// 弹出选择器

        // The listener gets one index per picker level. Only the area name,
        // options3Items[options1][options2][options3], is passed to filerData.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(DownHolePersonActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1).getPickerViewText()
                        + options2Items.get(options1).get(options2)
                        + options3Items.get(options1).get(options2).get(options3);
                filerData(options3Items.get(options1).get(options2).get(options3));
            }
        })

                .setTitleText("城市选择")
                .setDividerColor(getResources().getColor(R.color.color_font_blue))
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
        // setPicker makes each level list the children of the selection above it, which relies on
        // the parallel indexing built in initJsonData.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    private void initJsonData() {
        // Fills the picker lists from province.json. Each province appends one city-name list to
        // options2Items and one list of area lists to options3Items, keeping the same index across
        // all three levels.
        GetJsonDataUtil jsonUtil = new GetJsonDataUtil();
        String JsonData = jsonUtil.getJson(this, "province.json");
        ArrayList<JsonBean> jsons = parseData(JsonData);
        // The first level takes the parsed list itself, while levels two and three are appended in
        // the loop below.
        options1Items = jsons;

        //选项2
        for (int i = 0; i < jsons.size(); i++) {
            ArrayList<String> city_List = new ArrayList<>();
            ArrayList<ArrayList<String>> area_List = new ArrayList<>();
            for (int c = 0; c < jsons.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String cityName = jsons.get(i).getCityList().get(c).getName();
                city_List.add(cityName);//添加城市
                ArrayList<String> city_AreaList = new ArrayList<>();
                //如果该城市没有三级地址，设置一个空字符，避免数据错乱
                if (jsons.get(i).getCityList().get(c).getArea() == null
                        || jsons.get(i).getCityList().get(c).getArea().size() == 0) {
                    city_AreaList.add("");
                } else {
                    city_AreaList.addAll(jsons.get(i).getCityList().get(c).getArea());
                }
                area_List.add(city_AreaList);//该城市对性所有区添加
            }
            //添加省份所有城市
            options2Items.add(city_List);
            //添加城市所有区
            options3Items.add(area_List);
        }
    }

    public ArrayList<JsonBean> parseData(String result) {
        // Parses the text as a JSON array and maps each element to JsonBean with Gson. Any
        // exception is printed and the beans parsed so far are returned, which gives an empty list
        // when the text is not a JSON array.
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

    /**
     * Keeps in dataList every row of allList whose name holds the area name. The equals check is
     * already covered by contains.
     */
    private void filerData(String cityName) {
        // Clears the displayed array in place and refills that same object with matches. For
        // example, area "X" keeps only rows whose Name contains "X", and no match leaves the list
        // empty.
        dataList.clear();
        for (int i = 0; i < allList.size(); i++) {
            JSONObject jsonObject = allList.getJSONObject(i);
            if (jsonObject.getString("Name").contains(cityName)||jsonObject.getString("Name").equals(cityName)){
                dataList.add(jsonObject);
            }
        }
        adapter.setData(dataList);

    }
}
