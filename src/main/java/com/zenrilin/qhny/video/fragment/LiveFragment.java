/*
 * Plays one camera's live stream in a CustomSurfaceView through VMSNetSDK play window 1, with
 * controls for capture, local recording, audio, two-way talk, digital zoom and pan-tilt commands.
 * The camera comes from the fragment arguments or from CMSApplication's bean, and a start runs the
 * SDK call on a worker thread. That thread's callbacks post message codes to MyHandler, which
 * updates the overlay, progress dialog and talk button on the main thread. Boolean flags track
 * recording, audio, talk and pan-tilt state so that each button toggles. Four radio groups act as
 * one selection that sets mPtzCommand. Hosts call setClickListener before the user taps start,
 * because a tap with no camera calls that listener.
 */
package com.zenrilin.qhny.video.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.application.CMSApplication;
import com.zenrilin.qhny.base.BaseFragment;
import com.zenrilin.qhny.video.CustomSurfaceView;
import com.zenrilin.qhny.video.UIUtils;
import com.hikvision.sdk.VMSNetSDK;
import com.hikvision.sdk.net.bean.CustomRect;
import com.hikvision.sdk.net.bean.SubResourceNodeBean;
import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;
import com.hikvision.sdk.utils.FileUtils;

import java.lang.ref.WeakReference;

/**
 * Serves as its own click, radio-group and surface callback, so the views wired in initView all
 * report to this one object and are told apart by view or group id.
 */
public class LiveFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, SurfaceHolder.Callback {

    /**
     * Render target handed to startLiveOpt; it also carries the zoom listener set by the zoom
     * checkbox.
     */
    private CustomSurfaceView mSurfaceView = null;// 播放窗口
    /**
     * Holds 1, 2 or 3 as chosen in getStreamType; it is read only when a start thread calls
     * startLiveOpt, so a change takes effect at the next start.
     */
    private int mStreamType = 1;// 码流类型
    /**
     * Message codes from here to CLOSE_TALK_SUCCESS are the values MyHandler switches on; SDK
     * callbacks and the start paths post them.
     */
    private static final int GET_CAMERA_INFO_SUCCESS = 1; //启动取流成功
    private static final int GET_CAMERA_INFO_FAILURE = 2; //启动取流失败
    private static final int OPEN_TALK_FAILURE = 3;//开启语音对讲失败
    private static final int OPEN_TALK_SUCCESS = 4;//开启语音对讲成功
    private static final int CLOSE_TALK_SUCCESS = 5;//关闭语音对讲成功
    /**
     * optControlLayout keeps exactly one of these two layouts visible at a time.
     */
    private LinearLayout mPreviewLayout;
    private LinearLayout mPtzLayout;

    /**
     * These four groups behave as one selection: checking a button in any of them clears the other
     * three.
     */
    private RadioGroup mPtzRadioGroup;
    private RadioGroup mPtzTwoRadioGroup;
    private RadioGroup mPtzThreeRadioGroup;
    private RadioGroup mPtzFourRadioGroup;

    /**
     * Holds the preset point number, read only for commands 8, 9 and 39, and accepted only within
     * 1 to 256.
     */
    private EditText mPresetEdit;

    /**
     * Decides whether the next pan-tilt button tap sends "START" or "STOP".
     */
    private boolean mIsPtzStart;

    /**
     * Set from the arguments at creation and replaced by startVideo; while null, stop does nothing
     * and the start taps fall back to the host listener or a failure toast.
     */
    private SubResourceNodeBean mCamera = null;/** 设备信息 */

    /**
     * Built in initData on the thread running onCreateView, so its messages are handled on the
     * main thread where views may be changed.
     */
    private Handler mHandler = null;
    private Button mRecordBtn;
    private Button mAudioBtn;
    private Button mTalkBtn;
    private boolean mIsRecord; //本地录像
    private CheckBox mZoom;

    private boolean mIsAudioOpen;//是否打开语音
    private boolean mIsTalkOpen;//是否开启语音对讲
    /**
     * Channel count from getTalkChannelsOpt; it also sets how many radio buttons the channel
     * dialog builds.
     */
    private int talkChannels;// 通道数量
    /**
     * 1 when a single talk channel exists, otherwise parsed from the dialog choice on confirm.
     */
    private int channelNo;// 模拟通道号
    /**
     * Tag string of the radio button last picked in the channel dialog; null until a first pick,
     * and not cleared afterwards, so a later dialog confirmed without a new pick reuses it.
     */
    private String channelNoTemp;// 通道号临时变量

    /**
     * initView starts this at 21, the same value the rb_up button selects.
     */
    private int mPtzCommand;// 云台命令, 具体参考VMSNetSDK中的云台命令值
    private Button mPtzBtn;
    /**
     * Called when start is tapped and no camera is available, so the host can supply one.
     */
    private StartClickListener clickListener;
    private ImageView iv_start;

    /**
     * Implemented by the host and registered through setClickListener.
     */
    public static interface StartClickListener {
        void startCallBack();
    }

    /**
     * Window index passed to every SDK call here; the stopLiveOpt calls pass the literal 1, which
     * is the same value.
     */
    private int PLAY_WINDOW_ONE = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData runs before initView so that mCamera and mHandler are set before any listener
        // wired in initView can fire.
        View view = inflater.inflate(R.layout.fragment_live, container, false);
        initData();
        initView(view);
        return view;
    }


    private void initData() {
        // Expects a Serializable under the key "Camera"; a missing value leaves mCamera null and
        // sends start taps down the fallback path.
        mCamera = (SubResourceNodeBean) getArguments().getSerializable("Camera");
        mHandler = new MyHandler(this);
    }

    private void initView(View view) {
        // 初始化控制组件布局
        mPreviewLayout = (LinearLayout) view.findViewById(R.id.ll_preview_control);
        // 获取播放窗口
        mSurfaceView = (CustomSurfaceView) view.findViewById(R.id.surfaceView);
        // Registering here is what lets surfaceDestroyed stop the stream when the surface goes
        // away.
        mSurfaceView.getHolder().addCallback(this);
        iv_start = (ImageView) view.findViewById(R.id.iv_start);
        // When a camera is already known the overlay calls startVideo, which reloads the camera
        // from CMSApplication; otherwise it asks the host for one.
        iv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCamera != null) {
                    startVideo();
                }else{
                    clickListener.startCallBack();
                }
            }
        });
        // 启动播放按钮
        view.findViewById(R.id.live_start).setOnClickListener(this);
        // 停止播放按钮
        view.findViewById(R.id.live_stop).setOnClickListener(this);
        // 抓拍按钮
        view.findViewById(R.id.live_capture).setOnClickListener(this);
        mRecordBtn = (Button) view.findViewById(R.id.liveRecordBtn);
        mRecordBtn.setOnClickListener(this);
        // Button texts start in their "start" state to match the false flags.
        mRecordBtn.setText(R.string.start_record);
        mAudioBtn = (Button) view.findViewById(R.id.liveAudioBtn);
        mAudioBtn.setOnClickListener(this);
        mAudioBtn.setText(R.string.start_Audio);
        mTalkBtn = (Button) view.findViewById(R.id.liveTalkBtn);
        mTalkBtn.setOnClickListener(this);
        mTalkBtn.setText(R.string.start_Talk);

        RadioGroup group = (RadioGroup) view.findViewById(R.id.radioGroup);
        // Only this group drives the stream type; the pan-tilt groups are wired further down.
        group.setOnCheckedChangeListener(this);

        // 将码流类型设置为高清码流
        mStreamType = 1;

        // 初始化控制组件布局
        mPtzLayout = (LinearLayout) view.findViewById(R.id.ll_ptz_control);

        // 控制条带出按钮
        view.findViewById(R.id.show_ptz).setOnClickListener(this);
        // 控制条收起按钮
        view.findViewById(R.id.hide_ptz).setOnClickListener(this);
        // 云台控制按钮
        mPtzBtn = (Button) view.findViewById(R.id.ptz_start);
        mPtzBtn.setOnClickListener(this);


        mPtzRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup_ptz);
        mPtzRadioGroup.setOnCheckedChangeListener(this);
        mPtzTwoRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup_ptz_two);
        mPtzTwoRadioGroup.setOnCheckedChangeListener(this);
        mPtzThreeRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup_ptz_three);
        mPtzThreeRadioGroup.setOnCheckedChangeListener(this);
        mPtzFourRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup_ptz_four);
        mPtzFourRadioGroup.setOnCheckedChangeListener(this);

        mPresetEdit = (EditText) view.findViewById(R.id.et_preset);

        // Resets the command to its starting value and clears the other three groups, so only the
        // first group can show a selection at start.
        mPtzCommand = 21;
        mPtzTwoRadioGroup.clearCheck();
        mPtzThreeRadioGroup.clearCheck();
        mPtzFourRadioGroup.clearCheck();

        // 电子放大
        mZoom = (CheckBox) view.findViewById(R.id.zoom);
        // Uses a click listener rather than a checked-change listener; by the time onClick runs,
        // isChecked already reports the new state.
        mZoom.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_start:// 启动播放
                // With no camera in the fragment, the host is asked only when CMSApplication also
                // has no bean; if the application does hold a bean, this tap just shows the
                // failure toast, because only startVideo takes the bean over.
                if (mCamera == null) {
                    if (CMSApplication.getInstance().getBean() == null) {
                        clickListener.startCallBack();
                    }else{
                        mHandler.sendEmptyMessage(GET_CAMERA_INFO_FAILURE);
                    }
                } else {
                    // MyHandler dismisses this dialog on both the success and the failure message.
                    UIUtils.showLoadingProgressDialog(getActivity(), R.string.loading_process_tip);
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            // prepare() gives this worker thread its own Looper before the SDK
                            // call. loop() then keeps the thread running to deliver messages
                            // posted to it until the SDK reports a result.
                            Looper.prepare();
                            // The looper is captured here because the SDK callbacks may run on
                            // another thread, where Looper.myLooper() would not return this one.
                            final Looper looper = Looper.myLooper();
                            // 播放摄像头
                            VMSNetSDK.getInstance().startLiveOpt(PLAY_WINDOW_ONE, mCamera.getSysCode(), mSurfaceView, mStreamType, new OnVMSNetSDKBusiness() {

                                @Override
                                public void onSuccess(Object obj) {

                                    // Results go through mHandler so that view changes happen on
                                    // the main thread, not on the worker or callback thread.
                                    mHandler.sendEmptyMessage(GET_CAMERA_INFO_SUCCESS);
                                    // Quitting makes Looper.loop() return, so the worker thread
                                    // ends after a single result.
                                    looper.quit();

                                }

                                @Override
                                public void onFailure() {
                                    mHandler.sendEmptyMessage(GET_CAMERA_INFO_FAILURE);
                                    looper.quit();
                                }
                            });

                            Looper.loop();
                        }
                    };
                    thread.start();
                }

                break;

            case R.id.live_stop:// 停止播放
                // Ends a local recording too. The start overlay comes back only when the SDK
                // reports that stopping succeeded.
                stop();
                break;
            case R.id.live_capture://抓拍
                // The file name adds the current time in milliseconds so successive captures do
                // not share a name. Each listed result code picks its own toast, and any other
                // code shows nothing.
                int result = VMSNetSDK.getInstance().captureLiveOpt(PLAY_WINDOW_ONE, FileUtils.getPictureDirPath().getAbsolutePath(), "Picture" + System.currentTimeMillis() + ".jpg");
                switch (result) {
                    case 1006:
                        showToast("抓拍失败");
                        break;
                    case 1007:
                        showToast("抓拍成功");
                        break;
                    case 1004:
                        showToast("SD卡不可用");
                        break;
                    case 1005:
                        showToast("SD卡空间不足");
                        break;

                }
                break;
            case R.id.show_ptz:// 打开控制条
                optControlLayout(true);
                break;
            case R.id.hide_ptz:// 收起控制条
                // 隐藏控制组件，显示播放组件
                optControlLayout(false);
                break;
            case R.id.ptz_start:// 云台控制

                ptzBtnOnClick();

                break;

            case R.id.liveAudioBtn: //语音
                // The flag and button change only when the SDK returns true; a failed stop leaves
                // audio marked open and shows no message.
                if (mIsAudioOpen) {
                    if (VMSNetSDK.getInstance().stopLiveAudioOpt(PLAY_WINDOW_ONE)) {
                        mIsAudioOpen = false;
                        UIUtils.showToast(getActivity(), R.string.stop_Audio);
                        mAudioBtn.setText(R.string.start_Audio);
                    }
                } else {
                    if (VMSNetSDK.getInstance().startLiveAudioOpt(PLAY_WINDOW_ONE)) {
                        mIsAudioOpen = true;
                        UIUtils.showToast(getActivity(), R.string.start_Audio_success);
                        mAudioBtn.setText(R.string.stop_Audio);
                    } else {
                        mIsAudioOpen = false;
                        UIUtils.showToast(getActivity(), R.string.start_Audio_fail);
                        mAudioBtn.setText(R.string.start_Audio);
                    }

                }


                break;
            //录像
            case R.id.liveRecordBtn:
                // Only result 1009 marks recording on and switches the button; 1004, 1005 and 1008
                // leave it off with a toast, and any other code changes nothing and shows nothing.
                if (!mIsRecord) {
                    // 开始录像，返回结果码
                    int res = VMSNetSDK.getInstance().startLiveRecordOpt(PLAY_WINDOW_ONE, FileUtils.getVideoDirPath().getAbsolutePath(), "Video" + System.currentTimeMillis() + ".mp4");
                    switch (res) {
                        case 1004:
                            showToast("SD卡不可用");
                            break;
                        case 1005:
                            showToast("SD卡空间不足");
                            break;
                        case 1008:
                            mIsRecord = false;
                            showToast("启动录像失败");
                            break;
                        case 1009:
                            mIsRecord = true;
                            showToast("启动录像成功");
                            mRecordBtn.setText(R.string.stop_record);
                            break;
                    }
                } else {
                    // The stop result is not checked, so the flag and button reset in every case.
                    VMSNetSDK.getInstance().stopLiveRecordOpt(PLAY_WINDOW_ONE);
                    mIsRecord = false;
                    showToast("停止录像成功");
                    mRecordBtn.setText(R.string.start_record);
                }
                break;

            case R.id.liveTalkBtn: //语音对讲
                // The close result is not checked; CLOSE_TALK_SUCCESS is posted at once, so the
                // button always returns to its start text.
                if (mIsTalkOpen) {//已经开启该模式
                    //关闭语音对讲
                    VMSNetSDK.getInstance().closeLiveTalkOpt(PLAY_WINDOW_ONE);
                    mHandler.sendEmptyMessage(CLOSE_TALK_SUCCESS);
                } else {//未开启该模式
                    //查询通道号
                    talkChannels = VMSNetSDK.getInstance().getTalkChannelsOpt(PLAY_WINDOW_ONE);
                    // Zero or a negative count ends the click with a toast; return leaves onClick
                    // entirely, which here has the same effect as break.
                    if (talkChannels <= 0) { //无语音通道
                        UIUtils.showToast(getActivity(), R.string.no_Talk_channels);
                        return;
                    }

                    // With several channels the choice is made in the dialog, whose confirm button
                    // calls startTalk itself.
                    if (talkChannels > 1) {//语音通道大于1
                        //弹出语音对讲通道选择框
                        showChannelSelectDialog();
                        return;
                    }
                    // Exactly one channel means channel 1, so talk starts without a dialog.
                    channelNo = 1;
                    startTalk();
                }

                break;

            case R.id.zoom:// 电子放大
                // While checked, each rectangle pair the surface reports is forwarded with zoom
                // on; unchecking removes the listener and turns zoom off with null rectangles.
                if (mZoom.isChecked()) {
                    mSurfaceView.setOnZoomListener(new CustomSurfaceView.OnZoomListener() {
                        @Override
                        public void onZoomChange(CustomRect startRect, CustomRect endRect) {
                            VMSNetSDK.getInstance().zoomLiveOpt(PLAY_WINDOW_ONE, true, startRect, endRect);
                        }
                    });
                } else {
                    mSurfaceView.setOnZoomListener(null);
                    VMSNetSDK.getInstance().zoomLiveOpt(PLAY_WINDOW_ONE, false, null, null);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Toggles between sending START and STOP for the current mPtzCommand after a permission check
     * on mCamera. Preset commands need a number from mPresetEdit and are sent from a new thread
     * with the boolean false; all other commands are sent on the calling thread with true and a
     * fixed 256.
     */
    private void ptzBtnOnClick() {
        // 校验用户是否有云台控制权限
        if (VMSNetSDK.getInstance().checkPtzPermission(mCamera)) {

            if (mIsPtzStart) { //停止
                // These three values are the ones the preset radio buttons set in
                // getPtzFourCommand.
                if ((mPtzCommand == 8) || (mPtzCommand == 39) ||(mPtzCommand == 9)) { // 预置点
                    String preset = mPresetEdit.getText().toString().trim();
                    if (preset.length()  > 0) {
                        final Integer pointNum = Integer.valueOf(preset);
                        // For example "0" or "300" is rejected here; the early return leaves
                        // mIsPtzStart unchanged, so the next tap tries STOP again.
                        if ((pointNum <= 0) || (pointNum > 256)) { //非法点号
                            Toast.makeText(getActivity(), R.string.preset_range, Toast.LENGTH_SHORT).show();
                            return;
                        }else{
                            // The preset request runs off the main thread; the toasts come from
                            // whatever thread the SDK uses for its callbacks.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    VMSNetSDK.getInstance().sendPTZCtrlCommand(PLAY_WINDOW_ONE, false, "STOP", mPtzCommand, pointNum, new OnVMSNetSDKBusiness() {
                                        @Override
                                        public void onSuccess(Object obj) {
                                            Toast.makeText(getActivity(), R.string.ptz_success, Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onFailure() {
                                            Toast.makeText(getActivity(), R.string.ptz_fail, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }).start();
                        }
                    }else{
                        Toast.makeText(getActivity(), R.string.set_preset, Toast.LENGTH_SHORT).show();
                        // An empty preset field also returns before the flag is cleared.
                        return;
                    }

                }else{
                    // Non-preset commands pass 256 as the point number and are not checked against
                    // the edit field.
                    VMSNetSDK.getInstance().sendPTZCtrlCommand(PLAY_WINDOW_ONE, true, "STOP", mPtzCommand, 256, new OnVMSNetSDKBusiness() {
                        @Override
                        public void onSuccess(Object obj) {

                            Toast.makeText(getActivity(), R.string.ptz_success, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure() {
                            Toast.makeText(getActivity(), R.string.ptz_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                // The flag and text flip once the request is issued, without waiting for the
                // success or failure callback.
                mIsPtzStart = false;
                mPtzBtn.setText(R.string.start_ptz);
            } else { //开始
                // The START side repeats the same preset checks and the same two sending paths as
                // the STOP side above.
                if ((mPtzCommand == 8) || (mPtzCommand == 39) ||(mPtzCommand == 9)) { // 预置点
                    String preset = mPresetEdit.getText().toString().trim();
                    if (preset.length()  > 0) {
                        final Integer pointNum = Integer.valueOf(preset);
                        if ((pointNum <= 0) || (pointNum > 256)) { //非法点号
                            Toast.makeText(getActivity(), R.string.preset_range, Toast.LENGTH_SHORT).show();
                            return;
                        }else{
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    VMSNetSDK.getInstance().sendPTZCtrlCommand(PLAY_WINDOW_ONE, false, "START", mPtzCommand, pointNum, new OnVMSNetSDKBusiness() {
                                        @Override
                                        public void onSuccess(Object obj) {
                                            Toast.makeText(getActivity(), R.string.ptz_success, Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onFailure() {
                                            Toast.makeText(getActivity(), R.string.ptz_fail, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }).start();
                        }
                    }else{
                        Toast.makeText(getActivity(), R.string.set_preset, Toast.LENGTH_SHORT).show();
                        return;
                    }

                }else{
                    VMSNetSDK.getInstance().sendPTZCtrlCommand(PLAY_WINDOW_ONE, true, "START", mPtzCommand, 256, new OnVMSNetSDKBusiness() {
                        @Override
                        public void onSuccess(Object obj) {
                            Toast.makeText(getActivity(), R.string.ptz_success, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure() {
                            Toast.makeText(getActivity(), R.string.ptz_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // As with STOP, the state flips as soon as the request is sent.
                mIsPtzStart = true;
                mPtzBtn.setText(R.string.stop_ptz);
            }
        } else {
            // Without permission nothing is sent and mIsPtzStart keeps its value.
            Toast.makeText(getActivity(), R.string.no_permission, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 操作控制及预览组件布局
     *
     * @param isStart 是否开始（true：开始操作云台控制条、false：开始流媒体）
     */
    private void optControlLayout(boolean isStart) {
        // true shows the pan-tilt bar and hides the preview controls; false does the reverse.
        if (isStart) {// 打开控制条
            mPreviewLayout.setVisibility(View.GONE);
            mPtzLayout.setVisibility(View.VISIBLE);
        } else {// 隐藏控制条
            mPreviewLayout.setVisibility(View.VISIBLE);
            mPtzLayout.setVisibility(View.GONE);
        }

    }

    /**
     * 显示通道选择Dialog框
     */
    private void showChannelSelectDialog() {
        // The dialog is shown first and its window content replaced afterwards, so the lookups
        // below find the views on that window.
        final AlertDialog mChannelSelectDialog = new AlertDialog.Builder(getActivity()).create();
        mChannelSelectDialog.show();
        // Only the buttons close the dialog, because a touch outside it is ignored.
        mChannelSelectDialog.setCanceledOnTouchOutside(false);
        final Window window = mChannelSelectDialog.getWindow();
        window.setContentView(R.layout.dialog_channle_select);
        RadioGroup group = (RadioGroup) window.findViewById(R.id.rg_channels);
        RadioButton mRadioButton;
        // Builds one radio button per channel, tagged with its channel number from 1 up; for
        // example, 3 channels give tags 1, 2 and 3.
        for (int i = 1; i <= talkChannels; i++) {
            mRadioButton = new RadioButton(window.getContext());
            mRadioButton.setTag(i);
            mRadioButton.setButtonDrawable(R.drawable.selector_radiobtn);
            mRadioButton.setText(getResources().getString(R.string.analog_channel, i));
            mRadioButton.setPadding(0, 10, 10, 10);
            group.addView(mRadioButton);
        }

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the checked id from the group rather than trusting checkedId, then keeps
                // the tag as a string to parse on confirm.
                final int radioButtonId = group.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton) window.findViewById(radioButtonId);
                channelNoTemp = rb.getTag().toString();
            }
        });

        Button mCancelBtn = (Button) window.findViewById(R.id.cancel_btn);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChannelSelectDialog.cancel();
            }
        });
        Button mConfirmBtn = (Button) window.findViewById(R.id.confirm_btn);
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 未选择通道时不处理
                if (channelNoTemp == null) {
                    return;
                }
                // The tag string turns back into the channel number; for example, a pick tagged 2
                // gives channelNo 2.
                channelNo = Integer.valueOf(channelNoTemp);
                startTalk();
                // The dialog closes only after startTalk has been requested; cancel closes it
                // without starting talk.
                mChannelSelectDialog.cancel();
            }
        });
    }

    /**
     * 开启语音对讲
     */
    private void startTalk() {
        // The talk state is not set here; mIsTalkOpen and the button change only when MyHandler
        // receives the posted result.
        VMSNetSDK.getInstance().openLiveTalkOpt(PLAY_WINDOW_ONE, channelNo, new OnVMSNetSDKBusiness() {
            @Override
            public void onSuccess(Object obj) {
                mHandler.sendEmptyMessage(OPEN_TALK_SUCCESS);
            }

            @Override
            public void onFailure() {
                mHandler.sendEmptyMessage(OPEN_TALK_FAILURE);
            }
        });
    }

    /**
     * 消息管理
     */
    private class MyHandler extends Handler {
        //创建弱引用
        WeakReference<LiveFragment> fragmentReference;
        //应用弱引用
        MyHandler(LiveFragment fragment){
            // Holds the fragment weakly, so queued messages do not keep it alive.
            fragmentReference = new WeakReference<LiveFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the fragment has already been collected, the message is dropped without touching
            // any view.
            LiveFragment fragment = fragmentReference.get();
            if(fragment!=null){
                switch (msg.what) {
                    case GET_CAMERA_INFO_SUCCESS:// 开始取流成功
                        UIUtils.cancelProgressDialog();
                        // Hiding the start overlay uncovers the video once the stream has started.
                        iv_start.setVisibility(View.GONE);
                        break;
                    case GET_CAMERA_INFO_FAILURE:// 开始取流失败
                        UIUtils.cancelProgressDialog();
                        showToast("启动取流失败");
                        // The overlay comes back after a failed start so the user can tap it
                        // again.
                        iv_start.setVisibility(View.VISIBLE);
                        break;
                    case OPEN_TALK_FAILURE://开启语音对讲失败
                        // Clearing the flag here keeps the next talk tap on the open path.
                        fragment.mIsTalkOpen = false;
                        showToast("开启语音对讲失败");
                        fragment.mTalkBtn.setText(R.string.start_Talk);
                        break;
                    case OPEN_TALK_SUCCESS:
                        fragment.mIsTalkOpen = true;
                        fragment.mTalkBtn.setText(R.string.stop_Talk);
                        break;
                    case CLOSE_TALK_SUCCESS:
                        fragment.mIsTalkOpen = false;
                        fragment.mTalkBtn.setText(R.string.start_Talk);
                        break;
                }
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops the stream when the surface goes away; the start overlay comes back only if the
        // SDK reports that stopping succeeded.
        if (VMSNetSDK.getInstance().stopLiveOpt(1)) {
            iv_start.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 处理单选按钮组点击事件
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Chooses the handler by group id; the channel dialog's group has its own listener and
        // never reaches here.
        switch (group.getId()) {
            case R.id.radioGroup:
                getStreamType(group);
                break;

            case R.id.radioGroup_ptz:
                getPtzCommand(group);
                break;

            case R.id.radioGroup_ptz_two:
                getPtzTwoCommand(group);
                break;

            case R.id.radioGroup_ptz_three:
                getPtzThreeCommand(group);
                break;

            case R.id.radioGroup_ptz_four:
                getPtzFourCommand(group);
                break;

            default:
                break;
        }

    }

    private void getPtzCommand(RadioGroup group) {
        // The listener is removed around clearCheck because clearing fires onCheckedChanged;
        // without this, clearing the second group would run getPtzTwoCommand, which would clear
        // the group the user just picked.
        mPtzTwoRadioGroup.setOnCheckedChangeListener(null);
        mPtzTwoRadioGroup.clearCheck();
        mPtzTwoRadioGroup.setOnCheckedChangeListener(this);

        mPtzThreeRadioGroup.setOnCheckedChangeListener(null);
        mPtzThreeRadioGroup.clearCheck();
        mPtzThreeRadioGroup.setOnCheckedChangeListener(this);

        mPtzFourRadioGroup.setOnCheckedChangeListener(null);
        mPtzFourRadioGroup.clearCheck();
        mPtzFourRadioGroup.setOnCheckedChangeListener(this);

        // A cleared group reports -1, which falls to default and keeps the previous command.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.rb_up:
                mPtzCommand = 21;
                break;
            case R.id.rb_down:
                mPtzCommand = 22;
                break;
            case R.id.rb_left:
                mPtzCommand = 23;
                break;
            case R.id.rb_right:
                mPtzCommand = 24;
                break;
            case R.id.rb_auto:
                mPtzCommand = 29;
                break;
            default:
                break;
        }

    }

    /**
     * Same pattern as getPtzCommand: silently clear the other three groups, then map this group's
     * checked button to a command.
     */
    private void getPtzTwoCommand(RadioGroup group) {
        mPtzRadioGroup.setOnCheckedChangeListener(null);
        mPtzRadioGroup.clearCheck();
        mPtzRadioGroup.setOnCheckedChangeListener(this);

        mPtzThreeRadioGroup.setOnCheckedChangeListener(null);
        mPtzThreeRadioGroup.clearCheck();
        mPtzThreeRadioGroup.setOnCheckedChangeListener(this);

        mPtzFourRadioGroup.setOnCheckedChangeListener(null);
        mPtzFourRadioGroup.clearCheck();
        mPtzFourRadioGroup.setOnCheckedChangeListener(this);
        switch (group.getCheckedRadioButtonId()) {
            case R.id.rb_focus_add:
                mPtzCommand = 13;
                break;
            case R.id.rb_focus_subtract:
                mPtzCommand = 14;
                break;
            case R.id.rb_focal_length_add:
                mPtzCommand = 11;
                break;
            case R.id.rb_focal_length_subtract:
                mPtzCommand = 12;
                break;
            default:
                break;
        }

    }

    /**
     * Clears the other three groups the same way, then maps the two aperture buttons.
     */
    private void getPtzThreeCommand(RadioGroup group) {
        mPtzRadioGroup.setOnCheckedChangeListener(null);
        mPtzRadioGroup.clearCheck();
        mPtzRadioGroup.setOnCheckedChangeListener(this);

        mPtzTwoRadioGroup.setOnCheckedChangeListener(null);
        mPtzTwoRadioGroup.clearCheck();
        mPtzTwoRadioGroup.setOnCheckedChangeListener(this);

        mPtzFourRadioGroup.setOnCheckedChangeListener(null);
        mPtzFourRadioGroup.clearCheck();
        mPtzFourRadioGroup.setOnCheckedChangeListener(this);
        switch (group.getCheckedRadioButtonId()) {
            case R.id.rb_aperture_add:
                mPtzCommand = 15;
                break;
            case R.id.rb_aperture_subtract:
                mPtzCommand = 16;
                break;
            default:
                break;
        }

    }

    /**
     * The commands set here are the preset ones that make ptzBtnOnClick read mPresetEdit.
     */
    private void getPtzFourCommand(RadioGroup group) {
        mPtzRadioGroup.setOnCheckedChangeListener(null);
        mPtzRadioGroup.clearCheck();
        mPtzRadioGroup.setOnCheckedChangeListener(this);

        mPtzTwoRadioGroup.setOnCheckedChangeListener(null);
        mPtzTwoRadioGroup.clearCheck();
        mPtzTwoRadioGroup.setOnCheckedChangeListener(this);

        mPtzThreeRadioGroup.setOnCheckedChangeListener(null);
        mPtzThreeRadioGroup.clearCheck();
        mPtzThreeRadioGroup.setOnCheckedChangeListener(this);
        switch (group.getCheckedRadioButtonId()) {
            case R.id.rb_preset_set:
                mPtzCommand = 8;
                break;
            case R.id.rb_preset_del:
                mPtzCommand = 9;
                break;
            case R.id.rb_preset_get:
                mPtzCommand = 39;
                break;
            default:
                break;
        }

    }

    /**
     * 获取码流类型
     *
     * @param group 视频码流类型选择组
     */
    private void getStreamType(RadioGroup group) {
        // An id outside the three stream buttons leaves the previous stream type in place.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.main_hing_Radio:// 高清码流
                mStreamType = 1;
                break;

            case R.id.main_standard_Radio:// 标清码流
                mStreamType = 2;
                break;

            case R.id.sub_Radio:// 子码流
                mStreamType = 3;
                break;

            default:
                break;
        }
    }

    /**
     * Reloads the camera from CMSApplication, replacing any camera from the arguments, then starts
     * playing it on a worker thread.
     */
    public void startVideo() {
        // 取得从设备树传过来的SubResourceNodeBean对象
        mCamera = CMSApplication.getInstance().getBean();
        // A missing bean goes through the same failure message as a failed SDK start.
        if (mCamera == null) {
            mHandler.sendEmptyMessage(GET_CAMERA_INFO_FAILURE);
        } else {

            Log.e("视频数据: ", mCamera.toString()+"  111");

            UIUtils.showLoadingProgressDialog(getActivity(), R.string.loading_process_tip);

            Thread thread = new Thread() {
                @Override
                public void run() {
                    // Follows the worker-thread and looper pattern of the live_start branch;
                    // either callback quits the looper, which ends the thread.
                    Looper.prepare();
                    final Looper looper = Looper.myLooper();
                    // 播放摄像头
                    VMSNetSDK.getInstance().startLiveOpt(PLAY_WINDOW_ONE, mCamera.getSysCode(), mSurfaceView, mStreamType, new OnVMSNetSDKBusiness() {

                        @Override
                        public void onSuccess(Object obj) {
                            mHandler.sendEmptyMessage(GET_CAMERA_INFO_SUCCESS);
                            looper.quit();

                        }

                        @Override
                        public void onFailure() {
                            mHandler.sendEmptyMessage(GET_CAMERA_INFO_FAILURE);
                            looper.quit();
                        }

                    });

                    Looper.loop();
                }
            };
            thread.start();
        }
    }

    /**
     * Does nothing when no camera was ever set. Otherwise it ends any local recording before
     * stopping the stream, then resets the record button.
     */
    public void stop() {
        if (mCamera == null) {
            return;
        }

        if (mIsRecord) {
            VMSNetSDK.getInstance().stopLiveRecordOpt(PLAY_WINDOW_ONE);
            mIsRecord = false;
            mRecordBtn.setText(R.string.start_record);
        }

        // The overlay appears only when stopLiveOpt returns true; a failed stop leaves it as it
        // was.
        if (VMSNetSDK.getInstance().stopLiveOpt(1)) {
            iv_start.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping here means leaving the screen also ends the stream and any recording.
        stop();
    }

    /**
     * Hosts set this before a start tap can reach clickListener.startCallBack.
     */
    public void setClickListener(StartClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
