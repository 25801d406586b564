/*
 * Plays back the current day's recorded video for one selected camera through the VMSNetSDK into a
 * zoomable custom surface view. The chain runs getCameraInfo, then the CAMERA_INFO_SUCCESS
 * message, then queryRecordSegment, then QUERY_SUCCESS. It leaves mRecordInfo set, and every start
 * path checks that field before playing. SDK callbacks mostly post message codes to MyHandler, so
 * progress dialogs, the overlay and the timer change on the handler's thread. A successful start
 * launches a one-second timer whose messages read the OSD time into the seek bar. Releasing the
 * seek bar stops playback and restarts it from the mapped time. Every SDK call here passes the
 * same window index.
 */
package com.zenrilin.qhny.video.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.application.CMSApplication;
import com.zenrilin.qhny.base.BaseFragment;
import com.zenrilin.qhny.video.CustomSurfaceView;
import com.zenrilin.qhny.video.UIUtils;
import com.hikvision.sdk.VMSNetSDK;
import com.hikvision.sdk.net.bean.CameraInfo;
import com.hikvision.sdk.net.bean.CustomRect;
import com.hikvision.sdk.net.bean.RecordInfo;
import com.hikvision.sdk.net.bean.RecordSegment;
import com.hikvision.sdk.net.bean.SubResourceNodeBean;
import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;
import com.hikvision.sdk.utils.SDKUtil;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class PlayBackFragment extends BaseFragment implements View.OnClickListener, SurfaceHolder.Callback{


    /**
     * Seek bar scale: progress 0 maps to mFirstStartTime and 100 maps to mEndTime.
     */
    private static final int PROGRESS_MAX_VALUE = 100;

    /**
     * Message codes sent to MyHandler from SDK callbacks; MSG_UPDATE_REMOTE_PALY_UI (1007) is kept
     * apart from these values.
     */
    private static final int CAMERA_INFO_SUCCESS = 1;
    private static final int CAMERA_INFO_FAILURE = 2;
    private static final int QUERY_SUCCESS = 3;
    private static final int QUERY_FAILURE = 4;
    public static final int START_SUCCESS = 5;
    public static final int START_FAILURE = 6;


    private CustomSurfaceView mSurfaceView;
    private SubResourceNodeBean mCamera = null;
    private SeekBar mProgressSeekBar = null;
    /**
     * Changes only when the SDK reports that pause or resume succeeded, and is reset to false on
     * each START_SUCCESS.
     */
    private boolean mIsPause;
    private Button mPauseButton;
    private CheckBox mZoom;
    private Handler mMessageHandler;
    private Timer mUpdateTimer = null;
    private TimerTask mUpdateTimerTask = null;
    /**
     * Set by the getPlayBackCameraInfo callback; mStorageType and mGuid are derived from it before
     * the segment query.
     */
    private CameraInfo mCameraInfo;
    private int mStorageType;
    private String mGuid;
    private RecordInfo mRecordInfo;
    /**
     * Left end of the seek bar's time range; mStartTime is where the next start call begins and
     * moves on each seek.
     */
    private Calendar mFirstStartTime;
    private Calendar mStartTime;
    private Calendar mEndTime;

    /**
     * Window index handed to every VMSNetSDK call, so start, stop, pause, zoom and OSD reads all
     * act on one playback window.
     */
    private int PLAY_WINDOW_TWO = 1;

    private View view;
    private ImageView iv_start;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must exist before initView looks up views, and initData needs the handler
        // that initView's listeners later post to.
        view = inflater.inflate(R.layout.fragment_play_back, container, false);
        initView();
        initData();
        return view;
    }

    private void initView() {
        iv_start = (ImageView) view.findViewById(R.id.iv_start);
        iv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the camera from the application singleton on each tap instead of using
                // the one passed in the fragment arguments.
                mCamera = CMSApplication.getInstance().getBean();
                if (mCamera == null) {
                    // 没有选择监控点
                    toast("请选择监控点！");
                    return;
                }

                // 没有录像文件就不播放
                if (mRecordInfo == null) {
                    return;
                }

                startPlay();
            }
        });

        mSurfaceView = (CustomSurfaceView)view.findViewById(R.id.playbackSurfaceView);
        mSurfaceView.getHolder().addCallback(this);
        View btn = view.findViewById(R.id.playBackStart);
        btn.setOnClickListener(this);
        btn = view.findViewById(R.id.playBackStop);
        btn.setOnClickListener(this);
        mPauseButton = (Button)view.findViewById(R.id.playBackPause);
        mPauseButton.setOnClickListener(this);
        btn = view.findViewById(R.id.playBackCapture);
        btn.setOnClickListener(this);

        mZoom = (CheckBox)view.findViewById(R.id.zoom);
        mZoom.setOnClickListener(this);

        mProgressSeekBar = (SeekBar)view.findViewById(R.id.progress_seekbar);
        mProgressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Stops the running playback and the progress timer before restarting, so two
                // streams and two timers never overlap after a seek.
                VMSNetSDK.getInstance().stopPlayBackOpt(PLAY_WINDOW_TWO);
                stopUpdateTimer();
                int progress = seekBar.getProgress();
                // Maps progress to a time using integer steps of one hundredth of the range. For
                // example, with 00:00:00 to 23:59:59 the range is 86,399,000 ms, a step is 863,990
                // ms, and progress 50 gives 11:59:59.5.
                long currMillis = mFirstStartTime.getTimeInMillis() + progress * ((mEndTime.getTimeInMillis() - mFirstStartTime.getTimeInMillis()) / PROGRESS_MAX_VALUE);

                Calendar currCalendar = Calendar.getInstance();
                currCalendar.setTimeInMillis(currMillis);
                // mStartTime is updated even when the next check returns early, so a later Start
                // button press begins from the seek position.
                mStartTime = currCalendar;

                // 没有录像文件就不播放
                if (mRecordInfo == null) {
                    return;
                }

                UIUtils.showLoadingProgressDialog(getActivity(), R.string.loading_process_tip);
                // Plays from the seek time to the fixed end of the range; the result returns
                // through START_SUCCESS or START_FAILURE.
                VMSNetSDK.getInstance().startPlayBackOpt(PLAY_WINDOW_TWO, mSurfaceView, mRecordInfo.getSegmentListPlayUrl(), mStartTime, mEndTime,
                        new OnVMSNetSDKBusiness() {

                            @Override
                            public void onFailure() {
                                mMessageHandler.sendEmptyMessage(START_FAILURE);
                            }

                            @Override
                            public void onSuccess(Object obj) {
                                mMessageHandler.sendEmptyMessage(START_SUCCESS);
                            }

                            @Override
                            public void onStatusCallback(int status) {
                                // 256：回放结束
                                if (status == 256) {
                                    // Posted to the handler so the toast is shown on the handler's
                                    // thread rather than on the SDK callback thread.
                                    mMessageHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            UIUtils.showToast(getActivity(), R.string.play_back_finish);
                                        }

                                    });
                                }
                            }

                        });

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });



    }
    private void initData() {
        mMessageHandler = new MyHandler(this);
        // Requires the fragment to have been created with arguments; a missing "Camera" entry only
        // leaves mCamera null, and getCameraInfo then does nothing.
        mCamera = (SubResourceNodeBean) getArguments().getSerializable("Camera");
        Calendar calendar = Calendar.getInstance();
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);

        mFirstStartTime = Calendar.getInstance();
        mStartTime = Calendar.getInstance();
        mEndTime = Calendar.getInstance();
        // Sets the default range to today from midnight to 23:59:59. For a cascaded camera,
        // queryRecordSegment later replaces this range with its first segment's times.
        mFirstStartTime.set(mYear, mMonth, mDay, 0, 0, 0); // 回放开始时间
        mStartTime.set(mYear, mMonth, mDay, 0, 0, 0);
        mEndTime.set(mYear, mMonth, mDay, 23, 59, 59); // 回放结束时间

        getCameraInfo();
    }

    private void getCameraInfo() {
        // 没有选择监控点时，不显示后续监控点信息
        if (mCamera == null) {
            return;
        }

        // 显示对话框
        UIUtils.showLoadingProgressDialog(getActivity(), R.string.loading_camera_info);
        // The callback only stores the result when it is a CameraInfo; any other object type sends
        // no message, so the loading dialog is never closed.
        VMSNetSDK.getInstance().getPlayBackCameraInfo(PLAY_WINDOW_TWO, mCamera.getSysCode(), new OnVMSNetSDKBusiness() {

            @Override
            public void onFailure() {
                mMessageHandler.sendEmptyMessage(CAMERA_INFO_FAILURE);
            }

            @Override
            public void onSuccess(Object obj) {
                if (obj instanceof CameraInfo) {
                    mCameraInfo = (CameraInfo)obj;
                    mMessageHandler.sendEmptyMessage(CAMERA_INFO_SUCCESS);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playBackPause:
                // Toggles between pause and resume. On failure the label is reset to match the
                // unchanged state, so the text always shows the action the next tap will try.
                if (!mIsPause) {
                    if(VMSNetSDK.getInstance().pausePlayBackOpt(PLAY_WINDOW_TWO)) {
                        mPauseButton.setText("恢复");
                        mIsPause = true;
                    } else {
                        UIUtils.showToast(getActivity(), "暂停失败");
                        mPauseButton.setText("暂停");
                        mIsPause = false;
                    }

                } else {
                    if(VMSNetSDK.getInstance().resumePlayBackOpt(PLAY_WINDOW_TWO)) {
                        mPauseButton.setText("暂停");
                        mIsPause = false;
                    } else {
                        UIUtils.showToast(getActivity(), "恢复播放失败");
                        mPauseButton.setText("恢复");
                        mIsPause = true;
                    }
                }
                break;

            case R.id.playBackStart:
                if (mCamera == null) {
                    // 没有选择监控点
                    toast("请选择监控点！");
                    return;
                }

                // 没有录像文件就不播放
                if (mRecordInfo == null) {
                    return;
                }

                UIUtils.showLoadingProgressDialog(getActivity(), R.string.loading_process_tip);
                // Starts from mStartTime, so after a seek this resumes at the chosen point rather
                // than at the start of the day.
                VMSNetSDK.getInstance().startPlayBackOpt(PLAY_WINDOW_TWO, mSurfaceView, mRecordInfo.getSegmentListPlayUrl(), mStartTime, mEndTime,
                        new OnVMSNetSDKBusiness() {

                            @Override
                            public void onFailure() {
                                mMessageHandler.sendEmptyMessage(START_FAILURE);
                            }

                            @Override
                            public void onSuccess(Object obj) {
                                mMessageHandler.sendEmptyMessage(START_SUCCESS);
                            }

                            @Override
                            public void onStatusCallback(int status) {
                                if (status == 256) {
                                    UIUtils.showToast(getActivity(), R.string.play_back_finish);
                                }
                            }
                        });
                break;
            case R.id.playBackStop:
                // The update timer is stopped only if the SDK reports a successful stop. The start
                // overlay is shown again in either case.
                if (VMSNetSDK.getInstance().stopPlayBackOpt(PLAY_WINDOW_TWO)) {
                    stopUpdateTimer();
                }

                iv_start.setVisibility(View.VISIBLE);
                break;
            case R.id.zoom:
                if (mZoom.isChecked()) {
                    // While checked, each zoom gesture on the surface passes the old and new
                    // rectangles to the SDK. Unchecking removes the listener and sends false with
                    // null rectangles to leave zoom.
                    mSurfaceView.setOnZoomListener(new CustomSurfaceView.OnZoomListener() {

                        @Override
                        public void onZoomChange(CustomRect oldRect, CustomRect newRect) {
                            VMSNetSDK.getInstance().zoomPlayBackOpt(PLAY_WINDOW_TWO, true, oldRect, newRect);
                        }
                    });
                } else {
                    mSurfaceView.setOnZoomListener(null);
                    VMSNetSDK.getInstance().zoomPlayBackOpt(PLAY_WINDOW_TWO, false, null, null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Runs only after camera info is known, and queries segments for today from midnight to
     * 23:59:59 using the storage type and guid chosen in CAMERA_INFO_SUCCESS.
     */
    private void queryRecordSegment() {
        if (mCameraInfo == null) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);

        Calendar startTime = Calendar.getInstance();
        Calendar endTime = Calendar.getInstance();
        startTime.set(mYear, mMonth, mDay, 0, 0, 0);
        endTime.set(mYear, mMonth, mDay, 23, 59, 59);
        UIUtils.showLoadingProgressDialog(getActivity(), R.string.loading_record_info);
        VMSNetSDK.getInstance().queryRecordSegment(PLAY_WINDOW_TWO, mCameraInfo, startTime, endTime, mStorageType, mGuid,
                new OnVMSNetSDKBusiness() {

                    @Override
                    public void onFailure() {
                        mMessageHandler.sendEmptyMessage(QUERY_FAILURE);
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        if (obj instanceof RecordInfo) {
                            // Stored before the list is checked, so an empty result still leaves
                            // mRecordInfo non-null even though QUERY_FAILURE is sent.
                            mRecordInfo = (RecordInfo)obj;
                            if (mRecordInfo.getSegmentList() != null && mRecordInfo.getSegmentList().size() > 0) {
                                mRecordSegment = (RecordSegment) mRecordInfo.getSegmentList().get(0);
                                if (1 == mCameraInfo.getCascadeFlag()) {
                                    // 级联监控点使用第一个录像片段的起止时间
                                    mEndTime = SDKUtil.convertTimeString(mRecordSegment.getEndTime());
                                    mStartTime = SDKUtil.convertTimeString(mRecordSegment.getBeginTime());
                                    // Both fields now refer to the same Calendar object; a seek
                                    // assigns mStartTime a new Calendar and does not change it.
                                    mFirstStartTime = mStartTime;
                                }
                                mMessageHandler.sendEmptyMessage(QUERY_SUCCESS);
                            } else {
                                mMessageHandler.sendEmptyMessage(QUERY_FAILURE);
                            }
                        }
                    }
                });
    }

    private static final int MSG_UPDATE_REMOTE_PALY_UI = 1007;
    private RecordSegment mRecordSegment;

    private void updateRemotePlayUI() {
        // A value of -1 from the SDK means no OSD time, and the seek bar is left as it is.
        long currOSDTime = VMSNetSDK.getInstance().getOSDTimeOpt(PLAY_WINDOW_TWO);
        if (currOSDTime != -1) {
            handlePlayProgress(currOSDTime);
        }
    }

    private void handlePlayProgress(long currOSDTime) {

        Calendar currCalendar = Calendar.getInstance();
        currCalendar.setTimeInMillis(currOSDTime);
        long start = mFirstStartTime.getTimeInMillis();
        long end = mEndTime.getTimeInMillis();
        // The product is computed in long before the division. For example, 06:00 in the default
        // day gives 21,600,000 × 100 / 86,399,000 ≈ 25.0, so progress becomes 25.
        mProgressSeekBar.setProgress((int)((double)((currOSDTime - start) * PROGRESS_MAX_VALUE) / (end - start)));
    }

    private void startUpdateTimer() {
        // Cancels any earlier timer first, so repeated START_SUCCESS messages never leave two
        // timers posting updates.
        stopUpdateTimer();
        mUpdateTimer = new Timer();
        mUpdateTimerTask = new TimerTask() {
            @Override
            public void run() {
                mMessageHandler.sendEmptyMessage(MSG_UPDATE_REMOTE_PALY_UI);
            }
        };

        // Fires immediately and then every 1000 ms. It only posts a message, so the seek bar is
        // changed on the handler's thread and not on the Timer thread.
        mUpdateTimer.schedule(mUpdateTimerTask, 0, 1000);
    }

    private void stopUpdateTimer() {
        if (mUpdateTimer != null) {
            mUpdateTimer.cancel();
            mUpdateTimer = null;
        }

        if (mUpdateTimerTask != null) {
            mUpdateTimerTask.cancel();
            mUpdateTimerTask = null;
        }
    }

    /**
     * Created in initData with the no-argument Handler constructor, so messages run on the thread
     * that created the fragment's view. Each message is dropped once the weak reference to the
     * fragment has been cleared.
     */
    private class MyHandler extends Handler {

        // WeakReference to the outer class's instance.
        WeakReference<PlayBackFragment> mActivityReference;

        MyHandler(PlayBackFragment activity) {
            mActivityReference = new WeakReference<> (activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final PlayBackFragment PlayBackFragment = mActivityReference.get();
            if (PlayBackFragment != null) {
                switch (msg.what) {
                    case CAMERA_INFO_SUCCESS:
                        UIUtils.cancelProgressDialog();
                        // Uses only the first storage type and the first guid returned. If there
                        // is no storage type, no segment query is made and a failure toast is
                        // shown.
                        int[] storageType = SDKUtil.processStorageType(mCameraInfo);
                        String[] guid = SDKUtil.processGuid(mCameraInfo);
                        if (storageType != null && storageType.length > 0) {
                            mStorageType = storageType[0];
                        }
                        if (guid != null && guid.length > 0) {
                            mGuid = guid[0];
                        }
                        if (storageType != null && storageType.length > 0) {
                            // 有存储类型时才查询录像片段
                            queryRecordSegment();
                        }
                        else {

                            UIUtils.showToast(getActivity(), "录像文件查询失败");
                        }
                        break;
                    case CAMERA_INFO_FAILURE:
                        iv_start.setVisibility(View.VISIBLE);
                        UIUtils.cancelProgressDialog();
                        UIUtils.showToast(getActivity(), R.string.loading_camera_info_failure);
                        // Failing to load camera info closes the whole host activity, not just
                        // this fragment.
                        getActivity().finish();
                        break;
                    case QUERY_SUCCESS:
                        UIUtils.cancelProgressDialog();
                        break;
                    case QUERY_FAILURE:
                        UIUtils.cancelProgressDialog();
                        UIUtils.showToast(getActivity(), "录像文件查询失败");
                        break;
                    case MSG_UPDATE_REMOTE_PALY_UI:
                        updateRemotePlayUI();
                        break;
                    case START_SUCCESS:
                        // Hides the start overlay, clears the pause state, resets the label and
                        // begins polling the OSD time for the seek bar.
                        iv_start.setVisibility(View.GONE);
                        UIUtils.cancelProgressDialog();
                        mIsPause = false;
                        mPauseButton.setText("暂停");
                        startUpdateTimer();
                        break;
                    case START_FAILURE:
                        iv_start.setVisibility(View.VISIBLE);
                        UIUtils.cancelProgressDialog();
                        UIUtils.showToast(getActivity(), R.string.rtsp_fail);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Does nothing when no camera is selected. Otherwise it stops playback and shows the start
     * overlay again, and it stops the timer only if the SDK stop succeeds.
     */
    public void stop(){
        if (mCamera == null) {
            // 没有选择监控点
            return;
        }

        if (VMSNetSDK.getInstance().stopPlayBackOpt(PLAY_WINDOW_TWO)) {
            stopUpdateTimer();
        }

        iv_start.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stop();
        // Called unconditionally so the timer is cancelled even when stop returned early or the
        // SDK stop failed.
        stopUpdateTimer();
    }

    /**
     * Public entry point for refreshing the camera from the application singleton. It restarts the
     * info and segment chain whenever a camera is selected.
     */
    public void initVideoInfo() {
        // 没有选择监控点时不获取监控点信息
        mCamera = CMSApplication.getInstance().getBean();
        if (mCamera != null) {
            getCameraInfo();
        }
    }

    /**
     * Does nothing until a segment query has set mRecordInfo. It plays from mStartTime to
     * mEndTime, as the Start button does.
     */
    public void startPlay() {
        // 没有录像文件就不播放
        if (mRecordInfo == null) {
            return;
        }

        UIUtils.showLoadingProgressDialog(getActivity(), R.string.loading_process_tip);
        VMSNetSDK.getInstance().startPlayBackOpt(PLAY_WINDOW_TWO, mSurfaceView, mRecordInfo.getSegmentListPlayUrl(), mStartTime, mEndTime,
                new OnVMSNetSDKBusiness() {

                    @Override
                    public void onFailure() {
                        mMessageHandler.sendEmptyMessage(START_FAILURE);
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        mMessageHandler.sendEmptyMessage(START_SUCCESS);
                    }

                    @Override
                    public void onStatusCallback(int status) {
                        if (status == 256) {
                                    UIUtils.showToast(getActivity(), R.string.play_back_finish);
                        }
                    }

                });
    }

    public void showSF() {
        mSurfaceView.setVisibility(View.VISIBLE);
    }
    /**
     * INVISIBLE keeps the view's place in the layout, unlike GONE.
     */
    public void hideSF() {
        mSurfaceView.setVisibility(View.INVISIBLE);
    }

}
