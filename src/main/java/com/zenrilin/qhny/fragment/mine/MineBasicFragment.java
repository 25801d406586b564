/*
 * Shows the basic profile of one unit, whose id arrives in the fragment arguments under "unitId".
 * onCreateView inflates the layout and passes it to initView, which binds every TextView field and
 * only then calls getMineData, so the views exist before any response can arrive. getMineData
 * posts the id as JSON to the mine-detail URL held by PreferenceManager. On success the first
 * record of the returned Data array goes to setInfo, which writes one labelled line per field; on
 * failure a dialog reports the error.
 */
package com.zenrilin.qhny.fragment.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseFragment;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

public class MineBasicFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view to container itself.
        View view = inflater.inflate(R.layout.fragment_basic, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // getArguments() must be non-null here and carry "unitId"; that id is sent unchanged as
        // the only request parameter.
        String entCode = getArguments().getString("unitId");
        String name = getArguments().getString("unitName");

        // Every lookup must succeed before getMineData runs, since setInfo writes to all of these
        // fields unconditionally.
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_property = (TextView) view.findViewById(R.id.tv_property);
        tv_group = (TextView) view.findViewById(R.id.tv_group);
        tv_status = (TextView) view.findViewById(R.id.tv_status);
        tv_staff = (TextView) view.findViewById(R.id.tv_staff);
        tv_type = (TextView) view.findViewById(R.id.tv_type);
        tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
        tv_address = (TextView) view.findViewById(R.id.tv_address);
        tv_area = (TextView) view.findViewById(R.id.tv_area);
        tv_government = (TextView) view.findViewById(R.id.tv_government);
        tv_master = (TextView) view.findViewById(R.id.tv_master);
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        tv_vice_master = (TextView) view.findViewById(R.id.tv_vice_master);
        tv_vice_phone = (TextView) view.findViewById(R.id.tv_vice_phone);
        tv_corporate = (TextView) view.findViewById(R.id.tv_corporate);
        tv_corporate_phone = (TextView) view.findViewById(R.id.tv_corporate_phone);
        tv_connect = (TextView) view.findViewById(R.id.tv_connect);
        tv_connect_phone = (TextView) view.findViewById(R.id.tv_connect_phone);
        tv_dispatcher = (TextView) view.findViewById(R.id.tv_dispatcher);
        tv_dispatcher_phone = (TextView) view.findViewById(R.id.tv_dispatcher_phone);
        tv_dispatch_phone = (TextView) view.findViewById(R.id.tv_dispatch_phone);
        tv_gas_phone = (TextView) view.findViewById(R.id.tv_gas_phone);

        getMineData(entCode);
    }

    /**
     * View references bound once in initView and written only by setInfo; each holds one attribute
     * of the first Data record.
     */
    private TextView tv_name;
    private TextView tv_property;
    private TextView tv_group;
    private TextView tv_status;
    private TextView tv_staff;
    private TextView tv_type;
    private TextView tv_start_time;
    private TextView tv_address;
    private TextView tv_area;
    private TextView tv_government;
    private TextView tv_master;
    private TextView tv_phone;
    private TextView tv_vice_master;
    private TextView tv_vice_phone;
    private TextView tv_corporate;
    private TextView tv_corporate_phone;
    private TextView tv_connect;
    private TextView tv_connect_phone;
    private TextView tv_dispatcher;
    private TextView tv_dispatcher_phone;
    private TextView tv_dispatch_phone;
    private TextView tv_gas_phone;

    /**
     * Builds the body {"unitId": entCode} with fastjson and posts it. The handling below expects
     * an object with a boolean IsSuccess, a Data array and, on failure, an escaped Message.
     */
    private void getMineData(String entCode) {
        // Called before the request starts; both callbacks below hide the inherited dialog once
        // the round trip ends.
        showProgress(false);

        JSONObject obj = new JSONObject();
        obj.put("unitId", entCode);

        // The explicit Content-Type header and the mediaType both declare JSON in UTF-8, so the
        // body is encoded and labelled consistently.
        OkHttpUtils
                .postString()
                .addHeader("Content-Type","application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getMineDetail())
                .content(obj.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Hides the dialog first so it closes on every failure path.
                        dialog.hide();
                        // getResources() needs an attached activity; once the fragment is
                        // detached, the failure is dropped instead of throwing.
                        if (getActivity() != null)
                            showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        JSONObject obj = JSONObject.parseObject(response);
                        // getBoolean returns a Boolean that is unboxed here, so the response must
                        // contain IsSuccess.
                        boolean issuccess = obj.getBoolean("IsSuccess");
                        if (issuccess) {
                            // Only index 0 is read, so a successful reply must hold at least one
                            // record, and any further records are ignored.
                            JSONObject info = obj.getJSONArray("Data").getJSONObject(0);
                            setInfo(info);
                        } else {
                            // The server's Message arrives escaped, so it is unescaped before
                            // display.
                            showDialog(EscapeUtils.unescape(obj.getString("Message")));
                        }
                    }
                });
    }

    /**
     * Each value follows a fixed Chinese label and is mostly inserted as returned. Only
     * StartupDate, SafetyDeputyLeader and its phone show a dash when the server sends an empty
     * string.
     */
    private void setInfo(JSONObject info) {
        tv_name.setText(info.getString("Name"));
        tv_property.setText("煤矿类型: " + info.getString("MineTypeName"));
        tv_group.setText("所属集团: " + info.getString("GroupName"));
        tv_status.setText("矿井状态: " + info.getString("MineStatusName"));
        tv_staff.setText("职工人数: " + info.getString("TotalStaff"));
        tv_type.setText("煤矿井型: " + info.getString("MineSizeName"));
        if (info.getString("StartupDate").equals("")){
            tv_start_time.setText("投产日期: —");
        }else{
            // Keeps the first ten characters, so a value shaped like "YYYY-MM-DD hh:mm:ss" shows
            // as "YYYY-MM-DD". A non-empty value shorter than ten characters throws
            // StringIndexOutOfBoundsException.
            tv_start_time.setText("投产日期: " + info.getString("StartupDate").substring(0,10));
        }
        tv_address.setText("详细地址: " + info.getString("Address"));
        tv_area.setText("行政区划: " + info.getString("RegionName"));
        tv_government.setText("监察机构: " + info.getString("SupervisoryDepartName"));
        tv_master.setText("矿长姓名: " + info.getString("MineManager"));
        tv_phone.setText("电话: " + info.getString("MineManagerPhone"));
        if (info.getString("SafetyDeputyLeader").equals("")){
            tv_vice_master.setText("副   矿  长: —");
        }else{
            tv_vice_master.setText("副   矿  长: " + info.getString("SafetyDeputyLeader"));
        }
        if (info.getString("SafetyDeputyLeaderPhone").equals("")){
            tv_vice_phone.setText("电话: —");
        }else{
            tv_vice_phone.setText("电话: " + info.getString("SafetyDeputyLeaderPhone"));
        }
        tv_corporate.setText("煤矿法人: " + info.getString("LegalManName"));
        tv_corporate_phone.setText("电话: " + info.getString("LegalManPhone"));
        tv_connect.setText("煤矿联系人: " + info.getString("LinkManName"));
        tv_connect_phone.setText("电话: " + info.getString("LinkManPhone"));
        tv_dispatcher.setText("调度主任: " + info.getString("DispatchLeader"));
        tv_dispatcher_phone.setText("主任电话: " + info.getString("DispatchLeaderPhone"));
        tv_dispatch_phone.setText("调度电话: " + info.getString("DispatchPhone"));
        tv_gas_phone.setText("瓦斯监控室电话: " + info.getString("GasOfficePhone"));
    }
}
