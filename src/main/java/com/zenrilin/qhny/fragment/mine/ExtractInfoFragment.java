/*
 * Shows the mining and shaft details of one mine, using the same request as the disaster page and
 * reading different fields of the same reply record. onCreateView inflates the layout, and
 * initView binds twenty-one text views before it sends the unit id taken from the arguments. The
 * asynchronous callback hides the progress dialog. On success it passes the first element of Data
 * to setInfo, and on failure it shows an error dialog. setInfo then writes each label once, as a
 * caption followed by the value and, for measured values, a unit such as m, % or 万吨.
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

public class ExtractInfoFragment extends BaseFragment {

    /**
     * These labels belong to this fragment's layout. Each one is assigned in initView and filled
     * only in setInfo after a successful reply.
     */
    private TextView tv_square;
    private TextView tv_total;
    private TextView tv_available;
    private TextView tv_rate;
    private TextView tv_design;
    private TextView tv_check;
    private TextView tv_last_year;
    private TextView tv_special;
    private TextView tv_level;
    private TextView tv_mast_deep;
    private TextView tv_up_limit;
    private TextView tv_down_limit;
    private TextView tv_height;
    private TextView tv_portal_name;
    private TextView tv_coordinate;
    private TextView tv_portal_num;
    private TextView tv_method;
    private TextView tv_wind_num;
    private TextView tv_back_wind_num;
    private TextView tv_ground_height;
    private TextView tv_available_num;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_extract_info,container,false);
        initView(view);
        return view;
    }

    private void initView(View view){
        // The arguments bundle must contain "unitId", which becomes the whole request body.
        String unitId = getArguments().getString("unitId");
        String mineName = getArguments().getString("unitName");
        tv_square = (TextView)view.findViewById(R.id.tv_square);
        tv_total = (TextView)view.findViewById(R.id.tv_total);
        tv_available = (TextView)view.findViewById(R.id.tv_available);
        tv_rate = (TextView)view.findViewById(R.id.tv_rate);
        tv_design = (TextView)view.findViewById(R.id.tv_design);
        tv_check = (TextView)view.findViewById(R.id.tv_check);
        tv_last_year = (TextView)view.findViewById(R.id.tv_last_year);
        tv_special = (TextView)view.findViewById(R.id.tv_special);
        tv_level = (TextView)view.findViewById(R.id.tv_level);
        tv_mast_deep = (TextView)view.findViewById(R.id.tv_mast_deep);
        tv_up_limit = (TextView)view.findViewById(R.id.tv_up_limit);
        tv_down_limit = (TextView)view.findViewById(R.id.tv_down_limit);
        tv_height = (TextView)view.findViewById(R.id.tv_height);
        tv_portal_name = (TextView)view.findViewById(R.id.tv_portal_name);
        tv_coordinate = (TextView)view.findViewById(R.id.tv_coordinate);
        tv_portal_num = (TextView)view.findViewById(R.id.tv_portal_num);
        tv_method = (TextView)view.findViewById(R.id.tv_method);
        tv_wind_num = (TextView)view.findViewById(R.id.tv_wind_num);
        tv_back_wind_num = (TextView)view.findViewById(R.id.tv_back_wind_num);
        tv_ground_height = (TextView)view.findViewById(R.id.tv_ground_height);
        tv_available_num = (TextView)view.findViewById(R.id.tv_available_num);
        // The request is called after every findViewById so that setInfo never writes to an
        // unassigned field.
        getMineData(unitId);
    }

    //获取矿井详细信息
    private void getMineData(String unitId){
        // The progress dialog shown here is hidden at the start of both onError and onResponse, so
        // either outcome clears it.
        showProgress(false);
        JSONObject object = new JSONObject();
        object.put("unitId", unitId);
        // The payload is a single-key JSON object, for example {"unitId":"42"}, posted to the
        // mine-detail address stored by PreferenceManager.
        OkHttpUtils.postString().addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getMineDetail())
                .content(object.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.hide();
                // Reading resources needs an attached fragment, so no failure dialog appears if
                // the fragment has already left its activity.
                if (getActivity() != null)
                    showDialog(getResources().getString(R.string.request_failure));
            }

            @Override
            public void onResponse(String object, int id) {
                dialog.hide();
                JSONObject result = JSONObject.parseObject(object);
                // The body's IsSuccess flag decides between filling the page and showing the
                // server's unescaped Message.
                if (result.getBoolean("IsSuccess")){
                    JSONArray data = result.getJSONArray("Data");
                    // Only the first record of Data is displayed, so the server must place the
                    // requested mine first.
                    JSONObject info = data.getJSONObject(0);
                    setInfo(info);
                }
                else {
                    showDialog(EscapeUtils.unescape(result.getString("Message")));
                }
            }
        });
    }

    //设置页面信息
    private void setInfo(JSONObject info){
        // Area, reserves, capacities and last year's output are shown with no empty check, in km2
        // or 万吨 (units of ten thousand tonnes).
        tv_square.setText("井田面积: "+info.getString("MineArea")+"km2");
        tv_total.setText("地质储量: "+info.getString("GrossReserves")+"万吨");
        tv_available.setText("可采储量: "+info.getString("RecoverableReserves")+"万吨");
        // An empty string shows an em dash, and any other value gets its unit. For example, a
        // DesignStoppingRate of "75" reads "采区回采率: 75%".
        if (info.getString("DesignStoppingRate").equals("")){
            tv_rate.setText("采区回采率: —");
        }
        else {
            tv_rate.setText("采区回采率: "+info.getString("DesignStoppingRate")+"%");
        }
        tv_design.setText("设计产能: "+info.getString("DesignedCapacity")+"万吨");
        tv_check.setText("核定产能: "+info.getString("CheckCapacity")+"万吨");
        tv_last_year.setText("去年产量: "+info.getString("LastYearOutput")+"万吨");
        if (info.getString("SpecialCoal").equals("")){
            tv_special.setText("稀缺煤种: —");
        }
        else {
            tv_special.setText("稀缺煤种: "+info.getString("SpecialCoal"));
        }
        // The mining level, depth limits and elevations below use the same empty check and are
        // given in metres, so a PermitDepth of "800" reads "允许开采深度: 800m".
        if (info.getString("MineLevel").equals("")){
            tv_level.setText("开采水平: —");
        }
        else {
            tv_level.setText("开采水平: "+info.getString("MineLevel")+"m");
        }

        if (info.getString("PermitDepth").equals("")){
            tv_mast_deep.setText("允许开采深度: —");
        }
        else {
            tv_mast_deep.setText("允许开采深度: "+info.getString("PermitDepth")+"m");
        }

        if (info.getString("MineUpperLimit").equals("")){
            tv_up_limit.setText("开采上限: —");
        }
        else {
            tv_up_limit.setText("开采上限: "+info.getString("MineUpperLimit")+"m");
        }

        if (info.getString("MineLowerLimit").equals("")){
            tv_down_limit.setText("开采下限: —");
        }
        else {
            tv_down_limit.setText("开采下限: "+info.getString("MineLowerLimit")+"m");
        }

        if (info.getString("ShaftElevation").equals("")){
            tv_height.setText("井口标高: —");
        }
        else {
            tv_height.setText("井口标高: "+info.getString("ShaftElevation")+"m");
        }

        // Text values such as the shaft name and development mode show the value with no unit, or
        // the dash when it is empty.
        if (info.getString("ShaftName").equals("")){
            tv_portal_name.setText("主井口名称: —");
        }
        else {
            tv_portal_name.setText("主井口名称: "+info.getString("ShaftName"));
        }
        // The three coordinates share one label with no empty check. For example, X "100", Y "200"
        // and Z "30" give "井口坐标: X:100,Y:200,Z:30".
        tv_coordinate.setText("井口坐标: X:"+info.getString("CoordX")+",Y:"+info.getString("CoordY")+",Z:"+info.getString("CoordZ"));
        // Counts of shafts and air shafts are shown as plain numbers with no unit.
        if (info.getString("ShaftCount").equals("")){
            tv_portal_num.setText("井筒个数: —");
        }
        else {
            tv_portal_num.setText("井筒个数: "+info.getString("ShaftCount"));
        }
        if (info.getString("DevelopModeName").equals("")){
            tv_method.setText("开拓方式: —");
        }
        else {
            tv_method.setText("开拓方式: "+info.getString("DevelopModeName"));
        }
        if (info.getString("DowncastShaftCount").equals("")){
            tv_wind_num.setText("进风井数: —");
        }
        else {
            tv_wind_num.setText("进风井数: "+info.getString("DowncastShaftCount"));
        }

        if (info.getString("ReturnAirShaftCount").equals("")){
            tv_back_wind_num.setText("回风井数: —");
        }
        else {
            tv_back_wind_num.setText("回风井数: "+info.getString("ReturnAirShaftCount"));
        }
        // Ground elevation, like the shaft elevation, is shown in metres.
        if (info.getString("GroundElevation").equals("")){
            tv_ground_height.setText("地面标高: —");
        }
        else {
            tv_ground_height.setText("地面标高: "+info.getString("GroundElevation")+"m");
        }
        // The last field is the number of coal seams that can be mined, shown without a unit or as
        // a dash when empty.
        if (info.getString("SeamSum").equals("")){
            tv_available_num.setText("可采煤层数量: —");
        }
        else {
            tv_available_num.setText("可采煤层数量: "+info.getString("SeamSum"));
        }

    }
}
