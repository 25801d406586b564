/*
 * A plain stand-in of the Hikvision VMS SDK (com.hikvision.sdk), which no registry serves: a video
 * server and its cameras are devices, so nothing here connects or draws. Login succeeds when the
 * address, account and password are all given; until then, and after Logout, the server calls fail.
 * The resource tree (control centre, regions, cameras and each camera's daily records) is read from
 * resource_tree.json beside this class. Live view, playback, record search, PTZ, capture and record
 * keep only the state of each play window and report success through OnVMSNetSDKBusiness, on the
 * main thread; an offline camera cannot be played live.
 */
package com.hikvision.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.sdk.net.bean.CameraInfo;
import com.hikvision.sdk.net.bean.CustomRect;
import com.hikvision.sdk.net.bean.LoginData;
import com.hikvision.sdk.net.bean.RecordInfo;
import com.hikvision.sdk.net.bean.RecordSegment;
import com.hikvision.sdk.net.bean.RootCtrlCenter;
import com.hikvision.sdk.net.bean.SubResourceNodeBean;
import com.hikvision.sdk.net.bean.SubResourceParam;
import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One lazily created instance loads the JSON tree once, on first use, and answers every
 * asynchronous call by posting onSuccess or onFailure to the main looper, so a callback never runs
 * inside the call that caused it. Live windows and recording flags are kept in concurrent maps,
 * and playbacks in a map keyed by window. Each playback keeps a position, an end and the
 * wall-clock time it last resumed. A delayed main-thread post fires onStatusCallback(256) when the
 * remaining span runs out. Login only sets a flag, and Logout clears all three maps and cancels
 * the pending end posts.
 */
public class VMSNetSDK {
    /** The result codes of captureLiveOpt and startLiveRecordOpt. */
    private static final int CAPTURE_FAIL = 1006, CAPTURE_OK = 1007, RECORD_FAIL = 1008, RECORD_OK = 1009;
    /** onStatusCallback: the playback reached its end time. */
    private static final int PLAYBACK_END = 256;

    private static VMSNetSDK instance;

    private JSONObject tree;
    private boolean loggedIn;
    /** play window -> the camera playing live in it (set from the app's worker threads too); windows recording */
    private final Map<Integer, JSONObject> live = new ConcurrentHashMap<Integer, JSONObject>();
    private final Map<Integer, Boolean> recording = new ConcurrentHashMap<Integer, Boolean>();
    /** play window -> its playback */
    private final Map<Integer, Playback> playbacks = new HashMap<Integer, Playback>();

    /** One playback: the span played, and where in it the picture is (the OSD time). */
    private class Playback {
        long position;
        long end;
        long resumedAt;
        boolean paused;
        OnVMSNetSDKBusiness callback;
        final Handler handler = main();
        final Runnable ended = new Runnable() {
            @Override
            public void run() {
                callback.onStatusCallback(PLAYBACK_END);
            }
        };

        long now() {
            // While not paused, the OSD time is the stored position plus the wall-clock time since
            // the last resume, capped at end; a playback started at 10:00:00 reads 10:00:05 five
            // seconds later.
            return paused ? position : Math.min(end, position + System.currentTimeMillis() - resumedAt);
        }
    }

    public static synchronized VMSNetSDK getInstance() {
        if (instance == null) {
            instance = new VMSNetSDK();
        }
        return instance;
    }

    // ---- login ----

    public void Login(String addr, String user, String pwd, String mac, OnVMSNetSDKBusiness callback) {
        if (TextUtils.isEmpty(addr) || TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd)) {
            fail(callback);
            return;
        }
        loggedIn = true;
        succeed(callback, new LoginData(tree().getString("version")));
    }

    public void Logout(OnVMSNetSDKBusiness callback) {
        loggedIn = false;
        stopAll();
        succeed(callback, null);
    }

    // ---- resource tree ----

    public void getRootCtrlCenterInfo(int pageNo, int pageSize, int sysType, OnVMSNetSDKBusiness callback) {
        if (!loggedIn) {
            fail(callback);
            return;
        }
        JSONObject root = tree().getJSONObject("root");
        succeed(callback, new RootCtrlCenter(root.getIntValue("id"), root.getString("nodeType")));
    }

    /** The children of the node (nodeType, pid), paged (pageNo from 1). */
    public void getSubResourceList(int pageNo, int pageSize, int sysType, int nodeType, String pid, OnVMSNetSDKBusiness callback) {
        JSONObject parent = loggedIn ? find(tree().getJSONObject("root"), nodeType, pid) : null;
        if (parent == null) {
            fail(callback);
            return;
        }
        JSONArray children = parent.getJSONArray("children");
        List<SubResourceNodeBean> list = new ArrayList<SubResourceNodeBean>();
        // With pageNo 2 and pageSize 20, reading starts at child 20 and stops after child 39; a
        // pageNo of 0 or below is read as page 1.
        int from = Math.max(pageNo - 1, 0) * pageSize;
        for (int i = from; children != null && i < children.size() && i < from + pageSize; i++) {
            list.add(bean(children.getJSONObject(i), parent));
        }
        succeed(callback, new SubResourceParam(list));
    }

    // ---- live view ----

    public void startLiveOpt(int window, String sysCode, SurfaceView surfaceView, int streamType, OnVMSNetSDKBusiness callback) {
        JSONObject camera = loggedIn ? camera(tree().getJSONObject("root"), sysCode) : null;
        if (camera == null || camera.getIntValue("isOnline") != 1) {
            fail(callback);
            return;
        }
        live.put(window, camera);
        succeed(callback, null);
    }

    public boolean stopLiveOpt(int window) {
        recording.remove(window);
        return live.remove(window) != null;
    }

    /** Writes nothing: 1007 while the window plays live, 1006 otherwise. */
    public int captureLiveOpt(int window, String dir, String fileName) {
        return live.containsKey(window) ? CAPTURE_OK : CAPTURE_FAIL;
    }

    /** Writes nothing: 1009 while the window plays live, 1008 otherwise. */
    public int startLiveRecordOpt(int window, String dir, String fileName) {
        if (!live.containsKey(window)) {
            return RECORD_FAIL;
        }
        recording.put(window, true);
        return RECORD_OK;
    }

    public boolean stopLiveRecordOpt(int window) {
        return recording.remove(window) != null;
    }

    public boolean startLiveAudioOpt(int window) {
        return live.containsKey(window);
    }

    public boolean stopLiveAudioOpt(int window) {
        return live.containsKey(window);
    }

    /** Each camera has one talk-back channel. */
    public int getTalkChannelsOpt(int window) {
        return live.containsKey(window) ? 1 : 0;
    }

    public void openLiveTalkOpt(int window, int channelNo, OnVMSNetSDKBusiness callback) {
        if (live.containsKey(window)) {
            succeed(callback, null);
        } else {
            fail(callback);
        }
    }

    public boolean closeLiveTalkOpt(int window) {
        return live.containsKey(window);
    }

    public boolean zoomLiveOpt(int window, boolean isZoom, CustomRect oldRect, CustomRect newRect) {
        return live.containsKey(window);
    }

    /** True when the user's capabilities on the camera include "ptz". */
    public boolean checkPtzPermission(SubResourceNodeBean camera) {
        return camera != null && camera.getUserCapability() != null && camera.getUserCapability().contains("ptz");
    }

    public void sendPTZCtrlCommand(int window, boolean isNormal, String action, int command, int preset, OnVMSNetSDKBusiness callback) {
        if (live.containsKey(window)) {
            succeed(callback, null);
        } else {
            fail(callback);
        }
    }

    // ---- playback ----

    public void getPlayBackCameraInfo(int window, String sysCode, OnVMSNetSDKBusiness callback) {
        JSONObject camera = loggedIn ? camera(tree().getJSONObject("root"), sysCode) : null;
        if (camera == null) {
            fail(callback);
            return;
        }
        succeed(callback, new CameraInfo(sysCode, 0, new int[]{1}, new String[]{"guid-" + sysCode}));
    }

    /** The camera's records between start and end: its daily spans on each day, cut to the span asked. */
    public void queryRecordSegment(int window, CameraInfo cameraInfo, Calendar start, Calendar end, int storageType, String guid,
                                   OnVMSNetSDKBusiness callback) {
        JSONObject camera = loggedIn && cameraInfo != null ? camera(tree().getJSONObject("root"), cameraInfo.getSysCode()) : null;
        if (camera == null) {
            fail(callback);
            return;
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        List<RecordSegment> segments = new ArrayList<RecordSegment>();
        Calendar date = (Calendar) start.clone();
        String last = day.format(end.getTime());
        try {
            for (String d = day.format(date.getTime()); d.compareTo(last) <= 0; d = day.format(date.getTime())) {
                for (Object o : camera.getJSONArray("records")) {
                    JSONArray span = (JSONArray) o;
                    long b = Math.max(time.parse(d + " " + span.getString(0)).getTime(), start.getTimeInMillis());
                    long e = Math.min(time.parse(d + " " + span.getString(1)).getTime(), end.getTimeInMillis());
                    if (b < e) {
                        segments.add(new RecordSegment(time.format(b), time.format(e)));
                    }
                }
                date.add(Calendar.DAY_OF_MONTH, 1);
            }
        } catch (java.text.ParseException e) {
            fail(callback);
            return;
        }
        succeed(callback, new RecordInfo(segments, "rtsp://vms-stand-in/playback/" + cameraInfo.getSysCode()));
    }

    public void startPlayBackOpt(int window, SurfaceView surfaceView, String playUrl, Calendar start, Calendar end,
                                 OnVMSNetSDKBusiness callback) {
        if (!loggedIn || TextUtils.isEmpty(playUrl) || !start.before(end)) {
            fail(callback);
            return;
        }
        stopPlayBackOpt(window);
        Playback p = new Playback();
        p.position = start.getTimeInMillis();
        p.end = end.getTimeInMillis();
        p.resumedAt = System.currentTimeMillis();
        p.callback = callback;
        playbacks.put(window, p);
        p.handler.postDelayed(p.ended, p.end - p.position);
        succeed(callback, null);
    }

    public boolean stopPlayBackOpt(int window) {
        Playback p = playbacks.remove(window);
        if (p != null) {
            p.handler.removeCallbacks(p.ended);
        }
        return p != null;
    }

    public boolean pausePlayBackOpt(int window) {
        Playback p = playbacks.get(window);
        if (p == null || p.paused) {
            return false;
        }
        p.position = p.now();
        p.paused = true;
        p.handler.removeCallbacks(p.ended);
        return true;
    }

    public boolean resumePlayBackOpt(int window) {
        Playback p = playbacks.get(window);
        if (p == null || !p.paused) {
            return false;
        }
        p.paused = false;
        p.resumedAt = System.currentTimeMillis();
        p.handler.postDelayed(p.ended, p.end - p.position);
        return true;
    }

    public boolean zoomPlayBackOpt(int window, boolean isZoom, CustomRect oldRect, CustomRect newRect) {
        return playbacks.containsKey(window);
    }

    /** The time of the picture shown in the window, in ms; -1 when it plays nothing. */
    public long getOSDTimeOpt(int window) {
        Playback p = playbacks.get(window);
        return p == null ? -1 : p.now();
    }

    // ---- the tree file and the callbacks ----

    private synchronized JSONObject tree() {
        if (tree == null) {
            try (InputStream in = VMSNetSDK.class.getResourceAsStream("resource_tree.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                tree = JSON.parseObject(new String(out.toByteArray(), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException("resource_tree.json", e);
            }
        }
        return tree;
    }

    private static JSONObject find(JSONObject node, int nodeType, String id) {
        if (node.getIntValue("nodeType") == nodeType && node.getString("id").equals(id)) {
            return node;
        }
        JSONArray children = node.getJSONArray("children");
        for (int i = 0; children != null && i < children.size(); i++) {
            JSONObject found = find(children.getJSONObject(i), nodeType, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static JSONObject camera(JSONObject node, String sysCode) {
        if (sysCode != null && sysCode.equals(node.getString("sysCode"))) {
            return node;
        }
        JSONArray children = node.getJSONArray("children");
        for (int i = 0; children != null && i < children.size(); i++) {
            JSONObject found = camera(children.getJSONObject(i), sysCode);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The bean of a node; a region or centre counts the cameras under it. */
    private static SubResourceNodeBean bean(JSONObject node, JSONObject parent) {
        int[] count = new int[2];
        countCameras(node, count);
        return new SubResourceNodeBean(node.getIntValue("id"), node.getString("name"), node.getIntValue("nodeType"),
                node.getString("sysCode"), parent.getString("id"), parent.getIntValue("id"), node.getIntValue("isOnline"),
                node.getIntValue("state"), node.getString("userCapability"), count[0], count[1]);
    }

    private static void countCameras(JSONObject node, int[] count) {
        if (node.getIntValue("nodeType") == 3) {
            count[0] += node.getIntValue("isOnline");
            count[1]++;
        }
        JSONArray children = node.getJSONArray("children");
        for (int i = 0; children != null && i < children.size(); i++) {
            countCameras(children.getJSONObject(i), count);
        }
    }

    private void stopAll() {
        for (Integer window : new ArrayList<Integer>(playbacks.keySet())) {
            stopPlayBackOpt(window);
        }
        live.clear();
        recording.clear();
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    private static void succeed(final OnVMSNetSDKBusiness callback, final Object result) {
        main().post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    private static void fail(final OnVMSNetSDKBusiness callback) {
        main().post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure();
            }
        });
    }
}
