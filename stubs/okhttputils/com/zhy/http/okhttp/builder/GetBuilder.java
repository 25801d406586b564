/*
 * Stand-in for okhttputils 2.6.x: a GET of the url as it is given.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    @Override
    public RequestCall build() {
        Request.Builder builder = new Request.Builder().get();
        return new RequestCall(url, headers, builder);
    }
}
