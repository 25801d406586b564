/*
 * Runs the filter page shown in the activity's drawer: it collects a start and end time, a device
 * type and a device, and hands them back on confirm. The start and end times come from the
 * fragment arguments and can be changed through a date dialog. The type and device fields open
 * FilterFragmentTwo and FilterFragmentThree in the same drawer container, and those pages report
 * back through selectCallBack and selectDeviceCallBack, which update typeId and deviceId. Confirm
 * reads the two time fields and passes them with typeId and deviceId to the CloseMenuCallBack,
 * then closes the drawer, so setCloseMenuCallBack must be called before confirm is tapped.
 */
package com.zenrilin.qhny.filter;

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

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.timepicker.DatePickDialog;
import com.zenrilin.qhny.timepicker.OnSureListener;
import com.zenrilin.qhny.timepicker.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FilterFragment extends Fragment implements FilterFragmentTwo.ItemClickListener, FilterFragmentThree.DeviceClickListener {

    private DrawerLayout mDrawerLayout;
    private FrameLayout mDrawerContent;
    private EditText tv_start_time, tv_end_time, tv_device_type, tv_device_label;
    /**
     * typeId starts as the "type" argument and is replaced by the id chosen on the type page;
     * unitId comes only from the arguments and scopes the device page.
     */
    private String startTime, endTime, typeId = "", unitId;
    private String type = "";
    private FilterFragmentTwo fragment;
    private FilterFragmentThree fragmentThree;
    private CloseMenuCallBack menuCallBack;
    /**
     * The last device picked, kept for the label that setUI builds.
     */
    private String typeName, pointNumber;
    /**
     * Empty until a device is picked and again after reset; passed as-is on confirm.
     */
    private String deviceId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // getArguments must return a non-null bundle here. type and typeId read the same key, but
        // only typeId changes afterwards, so the type page always gets the original value.
        type = getArguments().getString("type");
        startTime = getArguments().getString("startTime");
        endTime = getArguments().getString("endTime");
        typeId = getArguments().getString("type");
        unitId = getArguments().getString("unitId");
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText("筛选条件");
        // Looked up in the host activity, not in this fragment's view, so the activity layout must
        // provide both ids. The back and confirm clicks close this drawer.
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
                // Tag 0 sends the picked time to the start field; any other tag, such as the 1
                // used for the end field, goes to the end field.
                showDatePickDialog(DateType.TYPE_ALL, 0);
            }
        });
        tv_end_time = view.findViewById(R.id.tv_end_time);
        tv_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickDialog(DateType.TYPE_ALL, 1);
            }
        });
        tv_device_type = view.findViewById(R.id.tv_device_type);
        tv_device_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNext();
            }
        });
        tv_device_label = view.findViewById(R.id.tv_device_label);
        tv_device_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeviceFragment();
            }
        });
        // Clears the shown text and deviceId, so confirm sends no device. typeId keeps the
        // screen's type from the arguments, which the device page is scoped by.
        Button btn_reset = view.findViewById(R.id.btn_reset);
        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_start_time.setText("");
                tv_end_time.setText("");
                tv_device_type.setText("");
                tv_device_label.setText("");
                deviceId = "";
            }
        });
        Button btn_confirm = view.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the fields at click time, so the text left by typing, by the dialog or by
                // reset is what gets sent, not the values from the arguments.
                String startTime = tv_start_time.getText().toString();
                String endTime = tv_end_time.getText().toString();
                menuCallBack.confirmCallBack(startTime, endTime, typeId, deviceId);
                mDrawerLayout.closeDrawer(mDrawerContent);
            }
        });
        tv_start_time.setText(startTime);
        tv_end_time.setText(endTime);
    }

    /**
     * Replaces the drawer content with the type page and puts the transaction on the back stack,
     * so popping it there brings this fragment back. The page receives the original type argument
     * and reports through selectCallBack. commitAllowingStateLoss lets the commit go through even
     * after the activity has saved its state.
     */
    private void showNext() {
        fragment = new FilterFragmentTwo();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        fragment.setItemClickListener(this);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
        fragmentTransaction.replace(R.id.drawer_content, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Same navigation as showNext, but passes the current typeId and unitId, so a type chosen
     * first narrows the device list; the pick returns through selectDeviceCallBack.
     */
    private void showDeviceFragment() {
        fragmentThree = new FilterFragmentThree();
        Bundle bundle = new Bundle();
        bundle.putString("typeId", typeId);
        bundle.putString("unitId", unitId);
        fragmentThree.setArguments(bundle);
        fragmentThree.setItemClickListener(this);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R. anim.right_in,  R.anim.left_out, R.anim.left_in,  R.anim.right_out );
        fragmentTransaction.replace(R.id.drawer_content, fragmentThree);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void selectCallBack(String id, final String name) {
        // Only typeId changes here; deviceId keeps whatever device was chosen before and is still
        // sent on confirm.
        typeId = id;
        // The text is set through the view's message queue instead of directly, so it runs on the
        // main thread after the current message finishes.
        tv_device_type.post(new Runnable() {
            @Override
            public void run() {
                tv_device_type.setText(name);
            }
        });
    }

    @Override
    public void selectDeviceCallBack(String typeName, String deviceId, String pointNumber) {
        // Stored first because setUI, run later from the handler, reads these fields.
        this.deviceId = deviceId;
        this.typeName = typeName;
        this.pointNumber = pointNumber;
        Message message = new Message();
        message.what = 0;
        handler.sendMessage(message);
    }

    /**
     * Created without a Looper, so it is tied to the thread that builds the fragment; message 0 is
     * the only code it acts on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                setUI();
            }
        }
    };

    private void showDatePickDialog(DateType type, final int tag) {
        DatePickDialog dialog = new DatePickDialog(getActivity());
        //设置上下年分限制
        dialog.setYearLimit(20);
        //设置标题
        dialog.setTitle("选择时间");
        //设置类型
        dialog.setType(type);
        //设置消息体的显示格式，日期格式
        dialog.setMessageFormat("yyyy-MM-dd HH:mm");
        //设置选择回调
        dialog.setOnChangeListener(null);
        //设置点击确定按钮回调
        dialog.setOnSureListener(new OnSureListener() {
            @Override
            public void onSure(Date date) {
                // The text written into the field uses the same pattern as the dialog's message
                // format.
                String dateText = dateToString(date, "yyyy-MM-dd HH:mm");
                switch (tag) {
                    case 0:
                        tv_start_time.setText(dateText);
                        break;
                    default:
                        tv_end_time.setText(dateText);
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * 将Date转化为String
     */
    private String dateToString(Date date, String pattern) {
        // SimpleDateFormat uses the default locale and time zone; a new instance per call means no
        // formatter is shared between calls.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        String dateString = format.format(date);
        return dateString;
    }

    public void setCloseMenuCallBack(CloseMenuCallBack menuCallBack) {
        this.menuCallBack = menuCallBack;
    }

    /**
     * Receives the confirmed filter. The times are the raw field texts and may be empty after
     * reset.
     */
    public interface CloseMenuCallBack {
        void confirmCallBack(String startTime, String endTime, String typeId, String deviceId);
    }

    private void setUI() {
        // typeName is the picked device's Address and must not be null. An empty one shows just
        // the code; otherwise code and address are joined by a comma, e.g. pointNumber "A1" and
        // typeName "Hall" give "A1,Hall".
        if (typeName.equals("")) {
            tv_device_label.setText(pointNumber);
        } else {
            tv_device_label.setText(pointNumber + "," + typeName);
        }
    }

}
