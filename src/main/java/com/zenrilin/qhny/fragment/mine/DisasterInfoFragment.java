/*
 * Shows the disaster-related details of one mine. When the view is created, the unit id from the
 * fragment arguments is posted as JSON to the mine-detail address, and the first record of the
 * reply fills twenty text views. onCreateView inflates the layout and calls initView, which binds
 * every view before it starts the request, so the views exist when the callback's setInfo writes
 * to them. A progress dialog is shown before the request and hidden in both callbacks. A failed
 * request or an unsuccessful reply shows a message dialog and leaves the page unfilled.
 */
package com.zenrilin.qhny.fragment.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseFragment;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

public class DisasterInfoFragment extends BaseFragment {

    /**
     * Each label is bound in initView and written only by setInfo, which puts a Chinese caption
     * before the value and, for measured values, a unit after it.
     */
    private TextView tv_type;
    private TextView tv_power_method;
    private TextView tv_wind_method;
    private TextView tv_water_type;
    private TextView tv_complicate;
    private TextView tv_land_type;
    private TextView tv_transparent_method;
    private TextView tv_hot_well;
    private TextView tv_blast;
    private TextView tv_gas_level;
    private TextView tv_blast_rate;
    private TextView tv_gas_relative;
    private TextView tv_gas_absolute;
    private TextView tv_history_water;
    private TextView tv_wind_need;
    private TextView tv_wind_total;
    private TextView tv_back_wind_total;
    private TextView tv_water_min;
    private TextView tv_water_normal;
    private TextView tv_water_max;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_disaster_info,container,false);
        initView(view);
        return view;
    }

    private void initView(View view){
        // The fragment must be created with an arguments bundle holding "unitId", since that id is
        // the only value sent to the server.
        String unitId = getArguments().getString("unitId");
        String mineName = getArguments().getString("unitName");
        tv_type = (TextView)view.findViewById(R.id.tv_type);
        tv_power_method = (TextView)view.findViewById(R.id.tv_power_method);
        tv_wind_method = (TextView)view.findViewById(R.id.tv_wind_method);
        tv_water_type = (TextView)view.findViewById(R.id.tv_water_type);
        tv_complicate = (TextView)view.findViewById(R.id.tv_complicate);
        tv_land_type = (TextView)view.findViewById(R.id.tv_land_type);
        tv_transparent_method = (TextView)view.findViewById(R.id.tv_transparent_method);
        tv_hot_well = (TextView)view.findViewById(R.id.tv_hot_well);
        tv_blast = (TextView)view.findViewById(R.id.tv_blast);
        tv_gas_level = (TextView)view.findViewById(R.id.tv_gas_level);
        tv_blast_rate = (TextView)view.findViewById(R.id.tv_blast_rate);
        tv_gas_relative = (TextView)view.findViewById(R.id.tv_gas_relative);
        tv_gas_absolute = (TextView)view.findViewById(R.id.tv_gas_absolute);
        tv_history_water = (TextView)view.findViewById(R.id.tv_history_water);
        tv_wind_need = (TextView)view.findViewById(R.id.tv_wind_need);
        tv_wind_total = (TextView)view.findViewById(R.id.tv_wind_total);
        tv_back_wind_total = (TextView)view.findViewById(R.id.tv_back_wind_total);
        tv_water_min = (TextView)view.findViewById(R.id.tv_water_min);
        tv_water_normal = (TextView)view.findViewById(R.id.tv_water_normal);
        tv_water_max = (TextView)view.findViewById(R.id.tv_water_max);
        // The request is started last so that every view field is already assigned when the
        // asynchronous reply arrives.
        getMineData(unitId);
    }

    //获取矿井详细信息(灾害)
    private void getMineData(String unitId){
        // Paired with dialog.hide() in both callbacks below, so the progress indicator is
        // dismissed whether the call fails or returns.
        showProgress(false);
        // The body is a JSON object with one key, for example {"unitId":"42"}, sent with a UTF-8
        // JSON content type.
        JSONObject object = new JSONObject();
        object.put("unitId", unitId);
        OkHttpUtils.postString().addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getMineDetail())
                .content(object.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.hide();
                // getResources needs the fragment to be attached, so the failure dialog is skipped
                // once the fragment has no activity.
                if (getActivity() != null)
                    showDialog(getResources().getString(R.string.request_failure));
            }

            @Override
            public void onResponse(String object, int id) {
                dialog.hide();
                JSONObject result = JSONObject.parseObject(object);
                // Success is read from the IsSuccess flag in the body rather than from the HTTP
                // status, and Data is read only when that flag is true.
                if (result.getBoolean("IsSuccess")){
                    JSONArray data = result.getJSONArray("Data");
                    // Only the first element of Data is used, so the reply must hold the selected
                    // mine as its first record.
                    JSONObject info = data.getJSONObject(0);
                    setInfo(info);
                }
                else {
                    // The server's Message text is unescaped before it is shown in the dialog.
                    showDialog(EscapeUtils.unescape(result.getString("Message")));
                }
            }
        });
    }

    //设置页面信息
    private void setInfo(JSONObject info){
        tv_type.setText("主要灾害类型: "+info.getString("MainDisaster"));
        tv_power_method.setText("供电方式: "+info.getString("PowerModeName"));
        tv_wind_method.setText("通风方式: "+info.getString("VentilationModeName"));
        tv_water_type.setText("水灾类型: "+info.getString("WaterTypeName"));
        tv_complicate.setText("地址构造复杂度: "+info.getString("GeologyTypeName"));
        tv_land_type.setText("水文地质类型: "+info.getString("HydrologyTypeName"));
        tv_transparent_method.setText("运输方式: "+info.getString("TransportModeName"));
        String is_hot = info.getString("IsHighTemp");
        // Only the exact string "1" shows 是, and any other value, such as "0", shows 否.
        if (is_hot.equals("1")){
            tv_hot_well.setText("高温矿井: 是");
        }
        else {
            tv_hot_well.setText("高温矿井: 否");
        }
        tv_blast.setText("煤尘爆炸性: "+info.getString("CoaldustLevelName"));
        tv_gas_level.setText("瓦斯等级: "+info.getString("GasLevelName"));
        // Optional numeric fields follow one pattern: an empty string shows an em dash, and any
        // other value is shown with its unit. For example, a CoaldustRate of "35" displays as
        // "煤尘爆炸指数: 35%".
        if (info.getString("CoaldustRate").equals("")){
            tv_blast_rate.setText("煤尘爆炸指数: —");
        }
        else{
            tv_blast_rate.setText("煤尘爆炸指数: "+info.getString("CoaldustRate")+"%");
        }
        // The two gas values have no empty check, so an empty string prints the unit alone, as in
        // "相对瓦斯涌出量: m³/t".
        tv_gas_relative.setText("相对瓦斯涌出量: "+info.getString("RelativeGas")+"m³/t");
        tv_gas_absolute.setText("绝对瓦斯涌出量: "+info.getString("AbsoluteGas")+"m³/min");
        if (info.getString("HighestWaterLevel").equals("")){
            tv_history_water.setText("历史最高洪水位: —");
        }
        else {
            tv_history_water.setText("历史最高洪水位: "+info.getString("HighestWaterLevel")+"m");
        }
        // The three air volumes (required, intake and return) are all shown in m³/min.
        if (info.getString("TotalAir").equals("")){
            tv_wind_need.setText("总需风量: —");
        }
        else {
            tv_wind_need.setText("总需风量: "+info.getString("TotalAir")+"m³/min");
        }
        if (info.getString("TotalEntryAir").equals("")){
            tv_wind_total.setText("总进风量: —");
        }
        else {
            tv_wind_total.setText("总进风量: "+info.getString("TotalEntryAir")+"m³/min");
        }
        if (info.getString("TotalReturnAir").equals("")){
            tv_back_wind_total.setText("总回风量: —");
        }
        else {
            tv_back_wind_total.setText("总回风量: "+info.getString("TotalReturnAir")+"m³/min");
        }
        // The three water inflow values (minimum, normal and maximum) are per hour, so a MaxInflow
        // of "120" reads "最大涌水量: 120m³/h".
        if (info.getString("MinInflow").equals("")){
            tv_water_min.setText("最小涌水量: —");
        }
        else {
            tv_water_min.setText("最小涌水量: "+info.getString("MinInflow")+"m³/h");
        }
        if (info.getString("AvgInflow").equals("")){
            tv_water_normal.setText("正常涌水量: —");
        }
        else {
            tv_water_normal.setText("正常涌水量: "+info.getString("AvgInflow")+"m³/h");
        }
        if (info.getString("MaxInflow").equals("")){
            tv_water_max.setText("最大涌水量: —");
        }
        else {
            tv_water_max.setText("最大涌水量: "+info.getString("MaxInflow")+"m³/h");
        }

    }
}
