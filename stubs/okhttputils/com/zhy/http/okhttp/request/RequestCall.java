/*
 * Stand-in for okhttputils 2.6.x: runs the request on OkHttp's threads and delivers onResponse, or
 * onError for an I/O failure or a reply that is not 2xx, on the main thread with id 0.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final String url;
    private final Map<String, String> headers;
    private final Request.Builder builder;

    public RequestCall(String url, Map<String, String> headers, Request.Builder builder) {
        this.url = url;
        this.headers = headers;
        this.builder = builder;
    }

    /**
     * Unlike okhttputils, no onBefore or onAfter is delivered, a null callback is not swapped for
     * a default one, and a cancelled call is not turned into an error before parsing.
     */
    public <T> void execute(final Callback<T> callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        Call call = utils.getOkHttpClient().newCall(builder.url(url).build());
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                sendError(c, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        sendError(c, new IOException("request failed, response's code is : " + response.code()));
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response, 0);
                    utils.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, 0);
                        }
                    });
                } catch (Exception e) {
                    sendError(c, e);
                } finally {
                    response.close();
                }
            }

            private void sendError(final Call c, final Exception e) {
                utils.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(c, e, 0);
                    }
                });
            }
        });
    }
}
