package com.zenrilin.qhny;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zenrilin.qhny.util.PreferenceManager;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import org.robolectric.android.controller.ActivityController;
import platformserver.PlatformServer;

/**
 * The job tests' one helper: starts the stand-in platform server with its sample data, points the
 * app at it as SetServerActivity does, logs a user in as LoginActivity does, and idles the main
 * looper until the app's answers are in.
 */
public final class TestServer {
    public static final String REGION_USER = "qhadmin";
    public static final String REGION_PASSWORD = "Admin@123";
    public static final String MINE_USER = "jc01";
    public static final String MINE_PASSWORD = "Mine@1001";

    private TestServer() {
    }

    /** Starts the server on a free port and sets the server-address preference to it; stop it after the test. */
    public static PlatformServer start() throws IOException {
        PlatformServer server = PlatformServer.start(0, PlatformServer.DATA_FILE);
        PreferenceManager.getInstance().setServerAddress("http://127.0.0.1:" + server.getPort());
        return server;
    }

    /**
     * Stops the server once the app's requests under way have answered, so that no answer of this
     * test reaches the main looper of the next one.
     */
    public static void stop(PlatformServer server) {
        awaitCalls();
        server.stop();
    }

    /** Waits, without running the main looper, until the app's requests under way have answered. */
    private static void awaitCalls() {
        Dispatcher calls = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        long deadline = System.currentTimeMillis() + 10000;
        while (calls.runningCallsCount() + calls.queuedCallsCount() > 0 && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    /**
     * Closes the screen once its requests have answered, and only then lets the answers reach it,
     * as when the user leaves a screen that is still loading; an answer that the closed screen
     * cannot take throws here. The screen must not have run the main looper since it sent them
     * (ActivityController.setup() does, in visible()).
     */
    public static void leaveWhileLoading(ActivityController<?> screen) {
        awaitCalls();
        screen.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls the refresh layout down past its header and lets go, as a finger does. */
    public static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 60, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, actions[i], 100, ys[i], 0));
        }
    }

    /** Records the URL and body text of each request that the app sends from now on. */
    public static List<String> record() {
        List<String> sent = new CopyOnWriteArrayList<>();
        OkHttpUtils.initClient(OkHttpUtils.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain -> {
            Buffer body = new Buffer();
            if (chain.request().body() != null) {
                chain.request().body().writeTo(body);
            }
            sent.add(chain.request().url() + " " + body.readUtf8());
            return chain.proceed(chain.request());
        }).build());
        return sent;
    }

    /** Logs in at the server and keeps the user's data as LoginActivity does on success. */
    public static void login(String userName, String password) throws IOException {
        JSONObject content = new JSONObject();
        content.put("userName", userName);
        content.put("password", password);
        Request request = new Request.Builder().url(PreferenceManager.getInstance().login())
                .post(RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), content.toString())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JSONObject res = JSONObject.parseObject(response.body().string());
            if (!res.getBoolean("IsSuccess")) {
                throw new IOException(res.getString("Message"));
            }
            PreferenceManager.getInstance().saveUserInfo(res.get("Data").toString());
        }
    }

    /** Idles the main looper until the condition holds (at most thirty seconds); false if it never did. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
