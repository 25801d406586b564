/*
 * Polls a warning-message endpoint every 30 seconds while the service runs, screens the returned
 * alarm records against screening rules saved on the device, and shows one summary notification
 * for records not yet marked read. onCreate reads the region and unit ids from preferences and
 * creates the notification channel, and onStartCommand starts a single self-rescheduling runnable
 * on the handler. Each successful response flows through getMessage, setWarnData,
 * calculateExceptionData, sendMessage and setNotification, and also triggers a broadcast. The
 * unread list is stored on the application object, and onDestroy clears the handler queue to stop
 * polling.
 */
package com.zenrilin.qhny.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.application.CMSApplication;
import com.zenrilin.qhny.constant.CMSConstant;
import com.zenrilin.qhny.ui.message.MessageActivity;
import com.zenrilin.qhny.util.DateUtil;
import com.zenrilin.qhny.util.PreferenceManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * Function : 轮询报警消息并在通知栏展示
 */
public class NotificationService extends Service {

    private Handler mHandler = new Handler();
    /**
     * Guards against queuing a second polling loop when onStartCommand runs again; nothing in this
     * class sets it back to false.
     */
    private boolean mPolling = false;

    /**
     * These defaults are overwritten in onCreate and read only once there, so a change to the
     * stored ids takes effect only when the service is created again.
     */
    private int regionId = 50;
    private int unitId = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        regionId = PreferenceManager.getInstance().getRegionId();
        unitId = PreferenceManager.getInstance().getUserUnitId();
        initNotification();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start requests return here, so only one repeating runnable is ever queued by
        // this service instance.
        if (mPolling) {
            return super.onStartCommand(intent, flags, startId);
        }
        mPolling = true;
        // The first request goes out 30 s after start, not at once; the runnable reposts itself
        // after each request, giving a fixed 30000 ms period until onDestroy clears the queue.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getMessage(regionId, unitId);
                mHandler.postDelayed(this, 30000);
            }
        }, 30000);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending post, including the repeating poll runnable.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Function : 获取报警数据
     */
    private void getMessage(final int regionId, final int unitId) {
        // Sends the body as JSON with regionId and unitId to the URL held in preferences.
        JSONObject params = new JSONObject();
        params.put("regionId", regionId);
        params.put("unitId", unitId);
        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getWarningMessage())
                .content(params.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    // Failures are dropped; the next tick retries 30 s later.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The response must be a JSON object with an IsSuccess field; Data is
                        // processed only when it is true.
                        JSONObject json = JSONObject.parseObject(response);
                        if (json.getBoolean("IsSuccess")) {
                            setWarnData(json.getJSONObject("Data"));
                        }
                    }
                });
    }

    /**
     * Function : 处理数据并设置预警消息
     */
    private void setWarnData(JSONObject paramObject) {
        // CutData entries are added first and WarnData entries after them; both arrays are needed
        // for addAll.
        JSONArray warnCutList = new JSONArray();
        JSONArray warnOutList = paramObject.getJSONArray("WarnData");
        //处理支路部分
        JSONArray warnChildPathList = paramObject.getJSONArray("CutData");
        //处理预警消息
        warnCutList.addAll(warnChildPathList);
        warnCutList.addAll(warnOutList);
        if (warnCutList.size() > 0) {
            calculateExceptionData(warnCutList);
        }
        // Sent on every successful poll, even when both arrays are empty, so listeners refresh
        // each cycle.
        sendBroadCast();
    }

    private void calculateExceptionData(JSONArray warnList) {
        JSONArray exceptionList = new JSONArray();
        //预警内容 数组
        String content;
        JSONArray data;
        //判断本地是否有数据 用于本地推送
        String warnContent = PreferenceManager.getInstance().getLocalScreenCondition();
        // The stored condition is JSON with a content string and a data array of rules. With
        // nothing stored or an empty content string, no screening runs and sendMessage is never
        // reached, so the existing notification and message list stay unchanged.
        if (!warnContent.equals("")) {
            JSONObject warnContentObject = JSONObject.parseObject(warnContent);
            content = warnContentObject.getString("content");
            data = warnContentObject.getJSONArray("data");
        } else {
            content = "";
            data = new JSONArray();
        }

        //判断预警消息中是否有数据
        if (!content.equals("")) {
            double value;
            long warnStartTime;
            // Each alarm is tested against each rule. An alarm that matches several rules is added
            // once per match, and every copy counts toward the total in the notification text.
            for (int i = 0; i < warnList.size(); i++) {
                JSONObject item = warnList.getJSONObject(i);
                // A missing Value counts as 0, and a missing AlarmBeginTime gives an elapsed time
                // of 0, which passes a time rule only when its threshold is 0 minutes.
                if (item.getString("Value") != null && !item.getString("Value").equals("")) {
                    value = Double.parseDouble(item.getString("Value"));
                } else {
                    value = 0.00f;
                }
                if (item.getString("AlarmBeginTime") != null && !item.getString("AlarmBeginTime").equals("")) {
                    warnStartTime = getTimeDistance(item.getString("AlarmBeginTime"));
                } else {
                    warnStartTime = 0;
                }
                //遍历预警设置的指标，判断预警设置是否要对当前预警消息进行推送
                for (int j = 0; j < data.size(); j++) {
                    // A rule of type 1010 applies to alarm TypeIds 1010 through 1014, and a rule
                    // of type 1031 applies only to 1031. A "-1" in valueType or timeType means
                    // that side is not checked, and any operator pair not listed below matches
                    // nothing.
                    JSONObject jData = data.getJSONObject(j);
                    String typeId = jData.getString("typeId");
                    String valueType = jData.getString("valueType");
                    String timeType = jData.getString("timeType");
                    // Every rule must carry numeric value and time strings, even pairs such as
                    // "-1"/"-1" that never use them, or parsing throws.
                    double valueP = Double.parseDouble(jData.getString("value"));
                    // Rule times are in minutes and elapsed times in seconds. For example, time
                    // "5" becomes 300, and an alarm that began 360 s ago passes a ">=" time check.
                    long timeP = Long.parseLong(jData.getString("time")) * 60;
                    //漏电信息数据 筛选
                    if (typeId.equals("1010") && (item.getString("TypeId").equals("1010") || item.getString("TypeId").equals("1011") || item.getString("TypeId").equals("1012") || item.getString("TypeId").equals("1013") || item.getString("TypeId").equals("1014"))) {
                        //-1 >=
                        if (valueType.equals("-1") && timeType.equals(">=") && warnStartTime >= timeP) {
                            exceptionList.add(item);
                        }
                        //< >=
                        if (valueType.equals("<") && timeType.equals(">=") && value < valueP && warnStartTime >= timeP) {
                            exceptionList.add(item);
                        }
                        //>= -1
                        if (valueType.equals(">=") && timeType.equals("-1") && value >= valueP) {
                            exceptionList.add(item);
                        }
                        //= >=
                        if (valueType.equals("=") && timeType.equals(">=") && value == valueP && warnStartTime >= timeP) {
                            // Uses exact double equality, so a rule value "30" matches a Value of
                            // "30" or "30.0".
                            exceptionList.add(item);
                        }
                        //-1 -1
                        if (valueType.equals("-1") && timeType.equals("-1")) {
                            exceptionList.add(item);
                        }
                    }
                    //过流信息数据筛选
                    if (typeId.equals("1031") && item.getString("TypeId").equals("1031")) {
                        // Overcurrent rules support only a ">=" value check, either combined with
                        // a ">=" time check or alone.
                        if (valueType.equals(">=") && timeType.equals(">=") && value >= valueP && warnStartTime >= timeP) {
                            exceptionList.add(item);
                        }
                        if (valueType.equals(">=") && timeType.equals("-1") && value >= valueP) {
                            exceptionList.add(item);
                        }
                    }
                }
            }
            if (exceptionList.size() > 0) {
                //通过循环遍历 将已阅读的数据排出
                sendMessage(exceptionList);
            }
        }
    }

    /**
     * Function : 判断是否要在通知栏中展示消息
     */
    private void sendMessage(JSONArray message) {
        //已阅读数组
        JSONArray readKeys = new JSONArray();
        //阅读信息存储 用于去除已经阅读了的数据
        String msg = PreferenceManager.getInstance().getLocalReadData();
        JSONArray readData = new JSONArray();
        if (!msg.equals("")) {
            readData = JSONArray.parseArray(msg);
        }
        for (int i = 0; i < message.size(); i++) {
            JSONObject messageJSON = message.getJSONObject(i);
            // The read key is DeviceId followed directly by AlarmBeginTime, so "D7" and "T1" give
            // "D7T1". It is compared with each string in the stored read data.
            String key = messageJSON.getString("DeviceId") + messageJSON.getString("AlarmBeginTime");
            for (int j = 0; j < readData.size(); j++) {
                if (key.equals(readData.get(j).toString())) {
                    readKeys.add(messageJSON);
                }
            }
        }
        // removeAll matches by equals, so every duplicate copy of a read alarm is removed too.
        message.removeAll(readKeys);
        //设置消息通知
        if (message.size() > 0) {
            // The text uses the first remaining Address and the total count, so three records give
            // Address + "等3处故障". Id 1 is fixed, so each poll replaces the previous notification.
            setNotification(message.getJSONObject(0).getString("Address") + "等" + message.size() + "处故障");
        } else {
            try {
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // When every match is already read, all of this app's notifications are cleared.
                manager.cancelAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Stored even when empty, so other screens see that nothing is unread.
        CMSApplication.getInstance().setMessageList(message);
    }

    /**
     * Function : 创建报警通知渠道
     */
    private void initNotification() {
        //只在Android O之上需要渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // The id "alarmMessage" must match the channel id used by setNotification.
            createNotificationChannel("alarmMessage", "报警通知", importance);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel(String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);

        channel.setShowBadge(true);// 显示角标

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * 消息通知弹窗提示
     */
    private void setNotification(String content) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel exists because onCreate created it. If the user has disabled it, the
            // channel settings screen is opened, and NEW_TASK is needed to start an activity from
            // a service. The notification is still posted afterwards.
            NotificationChannel channel = manager.getNotificationChannel("alarmMessage");
            if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, channel.getId());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
                Toast.makeText(this, "请手动将通知打开", Toast.LENGTH_SHORT).show();
            }
        }
        Intent intent = new Intent(this, MessageActivity.class);
        // FLAG_CANCEL_CURRENT discards any earlier PendingIntent with request code 0, so a tap
        // always opens MessageActivity with this intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification notification = new NotificationCompat.Builder(this, "alarmMessage")
                .setContentTitle("报警通知")
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.logo)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.logo))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND)
                .build();
        try {
            manager.notify(1, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Function : JSONArray实现排序
     */
    public static JSONArray sortArray(JSONArray array) {
        // Returns a new array ordered by BTime, newest first, and leaves the input untouched.
        JSONArray sortedJsonArray = new JSONArray();

        List<JSONObject> jsonList = new ArrayList<JSONObject>();
        for (int i = 0; i < array.size(); i++) {
            jsonList.add(array.getJSONObject(i));
        }

        Collections.sort(jsonList, new Comparator<JSONObject>() {

            private static final String KEY_NAME = "BTime";

            @Override
            public int compare(JSONObject a, JSONObject b) {
                String valA = a.getString(KEY_NAME);
                long valAD = 0;
                long valBD = 0;
                // If either BTime is null, both values stay 0 and the pair compares as equal, so
                // their relative order is kept by the stable sort.
                if (valA != null && b.getString(KEY_NAME) != null) {
                    valAD = DateUtil.getStringToDate(a.getString(KEY_NAME));
                    valBD = DateUtil.getStringToDate(b.getString(KEY_NAME));
                }
                // 按时间倒序
                return Long.compare(valBD, valAD);
            }
        });

        for (int i = 0; i < array.size(); i++) {
            sortedJsonArray.add(jsonList.get(i));
        }
        return sortedJsonArray;
    }

    private void sendBroadCast() {
        Intent intent = new Intent();
        intent.setAction(CMSConstant.BROADCAST_NOTIFICATION);
        // Receivers registered for CMSConstant.BROADCAST_NOTIFICATION get isUpdate set to 1.
        intent.putExtra("isUpdate", 1);
        sendBroadcast(intent);
    }

    /**
     * Function : 计算报警时间与当前时间差
     */
    private long getTimeDistance(String beginTime) {
        long beginTimeValue = DateUtil.getStringToDate(beginTime);
        //获取当前时间
        long timestamp = System.currentTimeMillis();
        // Subtracts the parsed start from the current millisecond clock and divides by 1000,
        // truncating, so a 125900 ms gap gives 125; a start in the future gives a negative value.
        return (timestamp - beginTimeValue) / 1000;
    }
}
