/*
 * Drives a filter panel inside a navigation drawer. The panel collects a start time, an end time,
 * a device and a device parameter, hands them to a CloseMenuCallBack and closes the drawer. The
 * device and the parameter are chosen on sub-screens (DLFilterFragmentThree, then
 * DLFilterFragmentTwo). Each sub-screen replaces the drawer content on the back stack and reports
 * back through one of the two listener interfaces this class implements. Those callbacks store the
 * chosen ids in fields and post a message to a Handler, which then refreshes the labels. A
 * parameter can only be picked once a device id is set, because the parameter screen is given that
 * id.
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

public class DLFilterFragment extends Fragment
        implements DLFilterFragmentTwo.ItemClickListener,
        DLFilterFragmentThree.DeviceClickListener {
    private EditText tv_start_time, tv_end_time;
    private String startTime, endTime;
    private String typeId = "";
    private LinearLayout ll_parameter;
    private String unitId, subSysId;
    private EditText tv_device_type, tv_device_label;
    private FrameLayout mDrawerContent;
    private DrawerLayout mDrawerLayout;
    private DLFilterFragmentTwo fragment;
    private DLFilterFragmentThree fragmentThree;
    private CloseMenuCallBack menuCallBack;
    /**
     * Empty means no device has been chosen yet. The parameter picker stays blocked until
     * selectDeviceCallBack fills this in.
     */
    private String deviceId = "";
    private String type = "";
    /**
     * deviceType and parameterId come from the parameter screen and are sent on confirm.
     * deviceName and parameterName only feed the labels.
     */
    private String deviceType = "";
    private String deviceName = "";
    private String parameterName = "";
    private String parameterId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_filter, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Reads the initial filter from the arguments, which must be present. The "type" value is
        // stored in both type and typeId; type goes to the parameter screen and typeId to the
        // device screen.
        type = getArguments().getString("type");
        startTime = getArguments().getString("startTime");
        endTime = getArguments().getString("endTime");
        typeId = getArguments().getString("type");
        unitId = getArguments().getString("unitId");
        subSysId = getArguments().getString("subSysId");
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText("筛选条件");
        // The drawer and its content frame belong to the hosting activity, so the back arrow and
        // confirm close the whole drawer rather than popping a screen.
        mDrawerLayout = getActivity().findViewById(R.id.drawer_layout);
        mDrawerContent = getActivity().findViewById(R.id.drawer_content);
        LinearLayout ll_back = view.findViewById(R.id.ll_back);
        ll_back.setOnClickListener(v -> mDrawerLayout.closeDrawer(mDrawerContent));
        tv_start_time = view.findViewById(R.id.tv_start_time);
        // Tag 0 targets the start field and any other tag the end field in showDatePickDialog.
        tv_start_time.setOnClickListener(v -> showDatePickDialog(0));
        tv_end_time = view.findViewById(R.id.tv_end_time);
        tv_end_time.setOnClickListener(v -> showDatePickDialog(1));
        ll_parameter = view.findViewById(R.id.ll_parameter);
        ll_parameter.setVisibility(View.VISIBLE);
        tv_device_type = view.findViewById(R.id.tv_device_type);
        tv_device_type.setOnClickListener(v -> {
            // The parameter screen is given deviceId, so it cannot be opened without a device; the
            // user is asked to pick a device first.
            if (deviceId.equals("")) {
                Toasty.normal(getActivity(), "请先选择设备").show();
                return;
            }
            showNext();
        });
        tv_device_label = view.findViewById(R.id.tv_device_label);
        tv_device_label.setOnClickListener(v -> showDeviceFragment());
        Button btn_reset = view.findViewById(R.id.btn_reset);
        // Reset clears the shown text and the ids sent on confirm. deviceName and parameterName
        // are left as they are, but they only feed labels, which are emptied here anyway.
        btn_reset.setOnClickListener(v -> {
            tv_start_time.setText("");
            tv_end_time.setText("");
            tv_device_type.setText("");
            tv_device_label.setText("");
            deviceId = "";
            parameterId = "";
            deviceType = "";
        });
        Button btn_confirm = view.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(v -> {
            // Times are read from the fields' current text rather than the argument values, so
            // picker choices and reset are reflected. A blank field is passed on as an empty
            // string.
            String startTime = tv_start_time.getText().toString();
            String endTime = tv_end_time.getText().toString();
            menuCallBack.confirmCallBack(startTime, endTime, deviceId, parameterId, deviceType);
            mDrawerLayout.closeDrawer(mDrawerContent);
        });
        // Prefills the fields with the times passed in the arguments, so reopening the panel shows
        // the filter the caller last applied.
        tv_start_time.setText(startTime);
        tv_end_time.setText(endTime);
    }

    /**
     * Opens the parameter list for the current device in the drawer frame. Adding it to the back
     * stack lets that screen pop itself to come back here, and it reports the choice through
     * selectCallBack.
     */
    private void showNext() {
        fragment = new DLFilterFragmentTwo();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("unitId", unitId);
        bundle.putString("subSysId", subSysId);
        bundle.putString("deviceId", deviceId);
        fragment.setArguments(bundle);
        fragment.setItemClickListener(this);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
        transaction.replace(R.id.drawer_content, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Same slide-in navigation as showNext, but for the device list. It passes typeId instead of
     * the current device and reports through selectDeviceCallBack.
     */
    private void showDeviceFragment() {
        fragmentThree = new DLFilterFragmentThree();
        Bundle bundle = new Bundle();
        bundle.putString("typeId", typeId);
        bundle.putString("unitId", unitId);
        bundle.putString("subSysId", subSysId);
        fragmentThree.setArguments(bundle);
        fragmentThree.setItemClickListener(this);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
        transaction.replace(R.id.drawer_content, fragmentThree);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void selectCallBack(String parameterId, String parameterName, String deviceType) {
        this.parameterId = parameterId;
        this.parameterName = parameterName;
        this.deviceType = deviceType;
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    @Override
    public void selectDeviceCallBack(String deviceId, String deviceName) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.parameterId = "";
        this.deviceType = "";
        Message msg = new Message();
        msg.what = 0;
        handler.sendMessage(msg);
    }

    private void showDatePickDialog(final int tag) {
        // The six flags passed to setType enable the year, month, day, hour, minute and second
        // columns, so the result carries a full timestamp. The picker is rebuilt on every tap.
        TimePickerView pvTime = new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The picked date is formatted by DateUtil.getStringDate, and that same string is
                // what confirm later sends.
                String time = DateUtil.getStringDate(date);
                if (tag == 0) {
                    tv_start_time.setText(time);
                } else {
                    tv_end_time.setText(time);
                }
            }
        })
                .setType(new boolean[]{true, true, true, true, true, true})
                .setItemVisibleCount(6)
                .setLineSpacingMultiplier(1.5f)
                .setContentTextSize(18)
                .isCenterLabel(false)
                .isAlphaGradient(true)
                .isCyclic(false)
                .build();
        pvTime.show();
    }

    // 0: a device was selected, 1: a parameter was selected
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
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
     * Must be set before confirm is tapped, because the confirm handler calls menuCallBack without
     * a null check.
     */
    public void setCloseMenuCallBack(CloseMenuCallBack menuCallBack) {
        this.menuCallBack = menuCallBack;
    }

    public interface CloseMenuCallBack {
        /**
         * Receives the filter values as strings; any of them may be empty if the user left it
         * unset or pressed reset.
         */
        void confirmCallBack(String startTime, String endTime, String deviceId, String parameterId, String deviceType);
    }

    /**
     * Runs on the handler after a device is picked. It shows the device name and clears the
     * parameter label to match the cleared parameterId.
     */
    private void setUI() {
        tv_device_label.setText(deviceName);
        tv_device_type.setText("");
    }

    private void setUI2() {
        tv_device_type.setText(parameterName);
    }
}
