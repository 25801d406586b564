/*
 * A drawer form that collects a time range, a device and a monitoring parameter, and reports them
 * through CloseMenuCallBack. The device and the parameter are picked in child fragments that
 * replace the drawer content on the back stack and call back into this fragment. Each callback
 * stores the values and posts a Handler message, and the handler then updates the text fields. A
 * device must be chosen before the parameter picker opens, and choosing a device clears any chosen
 * parameter. Confirm requires both ids, passes on the times typed in the fields and closes the
 * drawer; reset clears the fields and both ids.
 */
package com.zenrilin.qhny.fragment.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.util.DateUtil;

import es.dmoral.toasty.Toasty;

import java.util.Date;

public class DeviceFilterFragment extends Fragment implements DeviceFilterFragmentTwo.ItemClickListener, DeviceFilterFragmentThree.DeviceClickListener {

    private EditText tv_start_time;
    private EditText tv_end_time;

    private LinearLayout ll_parameter;

    private String startTime;
    private String endTime;

    /**
     * type and typeId both come from the "type" argument. typeId goes to the device picker under
     * key "typeId", and type goes to the parameter picker under key "type".
     */
    private String typeId="";
    /**
     * An empty string means no device is chosen; this is checked before the parameter picker opens
     * and again on confirm.
     */
    private String deviceId="";
    private String type = "";
    /**
     * Third value from the parameter picker's callback, passed on unchanged at confirm.
     */
    private String deviceType = "";
    private String deviceName = "";
    private String parameterName = "";

    private String unitId;
    private String subSysId;


    /**
     * An empty string means no parameter is chosen; it is cleared whenever a new device is picked.
     */
    private String parameterId="";

    private EditText tv_device_label;
    private EditText tv_device_type;
    /**
     * Both drawer views are looked up in the host activity, so that activity's layout must contain
     * drawer_layout and drawer_content.
     */
    private DrawerLayout mDrawerLayout;
    private FrameLayout mDrawerContent;

    private DeviceFilterFragmentTwo fragment;
    private DeviceFilterFragmentThree fragmentThree;

    private CloseMenuCallBack menuCallBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_device_filter,container,false);
        initView(view);
        return view;
    }

    private void initView(View view){
        type = getArguments().getString("type");
        startTime = getArguments().getString("startTime");
        endTime = getArguments().getString("endTime");
        // getArguments() is dereferenced directly, so the arguments must be set before the view is
        // created.
        typeId=getArguments().getString("type");
        unitId = getArguments().getString("unitId");
        subSysId = getArguments().getString("subSysId");

        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText("筛选条件");
        mDrawerLayout = getActivity().findViewById(R.id.drawer_layout);
        mDrawerContent = getActivity().findViewById(R.id.drawer_content);
        LinearLayout ll_back = view.findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawer(mDrawerContent);
            }
        });
        tv_start_time = view.findViewById(R.id.tv_start_time);
        tv_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickDialog(0);
            }
        });
        tv_end_time = view.findViewById(R.id.tv_end_time);
        tv_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickDialog(1);
            }
        });
        ll_parameter = view.findViewById(R.id.ll_parameter);
        ll_parameter.setVisibility(View.VISIBLE);
        tv_device_type = view.findViewById(R.id.tv_device_type);
        tv_device_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parameter list depends on the device, so without a deviceId only a toast
                // appears.
                if(deviceId.equals("")){
                    Toasty.normal(getActivity(),"请先选择设备").show();
                }else{
                    showNext();
                }
            }
        });
        tv_device_label = view.findViewById(R.id.tv_device_label);
        tv_device_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeviceFragment();
            }
        });
        Button btn_reset = view.findViewById(R.id.btn_reset);
        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears all four fields and both ids, so confirm refuses until a device and a
                // parameter are picked again.
                tv_start_time.setText("");
                tv_end_time.setText("");
                tv_device_type.setText("");
                tv_device_label.setText("");
                deviceId = "";
                parameterId = "";
            }
        });
        Button btn_confirm = view.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deviceId.equals("")){
                    Toasty.normal(getActivity(),"请选择设备").show();
                    return;
                }
                if(parameterId.equals("")){
                    Toasty.normal(getActivity(),"请选择监测参数").show();
                    return;
                }
                // Times are read from the fields rather than the startTime/endTime members, so
                // picker choices and reset take effect; either time may be empty.
                String startTime = tv_start_time.getText().toString();
                String endTime = tv_end_time.getText().toString();
                // setCloseMenuCallBack must have been called before confirm is pressed.
                menuCallBack.confirmCallBack(startTime,endTime,deviceId,parameterId,deviceType);
                mDrawerLayout.closeDrawer(mDrawerContent);
            }
        });
        // Argument times prefill the fields after the listeners are attached; a missing argument
        // leaves the field empty.
        tv_start_time.setText(startTime);
        tv_end_time.setText(endTime);
    }

    private void showNext() {
        // The current deviceId is passed so the child lists that device's parameters, and this
        // fragment is registered to receive the child's selectCallBack.
        fragment=new DeviceFilterFragmentTwo();
        Bundle bundle=new Bundle();
        bundle.putString("type",type);
        bundle.putString("unitId",unitId);
        bundle.putString("subSysId",subSysId);
        bundle.putString("deviceId",deviceId);
        fragment.setArguments(bundle);
        fragment.setItemClickListener(this);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.right_in,R.anim.left_out,R.anim.left_in,R.anim.right_out);
        ft.replace(R.id.drawer_content, fragment);
        // The back-stack entry lets the child's pop return to this form. commitAllowingStateLoss
        // commits even after the activity has saved its state, and a transaction committed that
        // way can be lost on restore.
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    private void showDeviceFragment() {
        // The device picker receives typeId, unitId and subSysId, but no device id, and reports
        // back through selectDeviceCallBack.
        fragmentThree=new DeviceFilterFragmentThree();
        Bundle bundle=new Bundle();
        bundle.putString("typeId",typeId);
        bundle.putString("unitId",unitId);
        bundle.putString("subSysId",subSysId);
        fragmentThree.setArguments(bundle);
        fragmentThree.setItemClickListener(this);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.right_in,R.anim.left_out,R.anim.left_in,R.anim.right_out);
        ft.replace(R.id.drawer_content, fragmentThree);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void selectCallBack(String id, String name, String deviceType) {
        // Stores the parameter id and name; the third value, named deviceType here, is kept for
        // confirm.
        parameterId = id;
        parameterName = name;
        this.deviceType = deviceType;
        // Message 1 defers the field update to a later turn of the main loop, after the calling
        // code has returned.
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    @Override
    public void selectDeviceCallBack(String id, String subSysName) {
        // Message 0 shows the device name and also resets the parameter choice.
        deviceId = id;
        deviceName = subSysName;
        Message msg = new Message();
        msg.what = 0;
        handler.sendMessage(msg);
    }

    /**
     * 选择时间弹窗
     * @param tag 0 为开始时间，其他为结束时间
     */
    private void showDatePickDialog(final int tag){
        TimePickerView pvTime = new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Columns for year, month, day, hour, minute and second are all shown, so the
                // picked Date is formatted by DateUtil and written to the chosen field.
                String timeStr = DateUtil.getStringDate(date);
                if(tag==0){
                    tv_start_time.setText(timeStr);
                }else{
                    tv_end_time.setText(timeStr);
                }
            }
        }).setType(new boolean[]{true, true, true, true, true, true})// 全部显示
                .setItemVisibleCount(6)
                .setLineSpacingMultiplier(1.5f)
                .setContentTextSize(18)
                .isCenterLabel(false)  //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isAlphaGradient(true) // 透明度渐变
                .isCyclic(false)//是否循环滚动
                .build();
        pvTime.show();
    }

    public void setCloseMenuCallBack(CloseMenuCallBack menuCallBack){
        this.menuCallBack=menuCallBack;
    }

    public interface CloseMenuCallBack{
        void confirmCallBack(String startTime, String endTime, String deviceId, String parameterId, String deviceType);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this fragment.
     * what 0 means a device was chosen and 1 means a parameter was chosen; other values are
     * ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    setUI();
                    break;
                case 1:
                    setUI2();
                    break;
            }
        }
    };

    /**
     * A new device invalidates any parameter, so both its text and id are cleared; confirm then
     * fails until a parameter is picked again.
     */
    private void setUI(){
        tv_device_label.setText(deviceName);
        tv_device_type.setText("");
        parameterId = "";
    }

    /**
     * Only the text changes here; parameterId was already set in selectCallBack.
     */
    private void setUI2(){
        tv_device_type.setText(parameterName);
    }

}
