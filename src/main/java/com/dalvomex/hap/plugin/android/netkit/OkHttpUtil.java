/*
 * Builds one OkHttpClient in the constructor with three timeouts and an interceptor that adds the
 * token and tenant headers to each request; callers send requests through getClient.
 */
package com.dalvomex.hap.plugin.android.netkit;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp 客户端：超时以秒计；会话令牌与租户 id 不为空时作为请求头 st、tid 随每个请求发送。
 */
public class OkHttpUtil {

    private final OkHttpClient client;

    public OkHttpUtil(int connectTimeout, int writeTimeout, int readTimeout, final String stoken, final String tid) {
        client = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Requests cannot be changed, so the headers are set on a rebuilt copy,
                        // and that copy is passed down the chain.
                        Request.Builder builder = chain.request().newBuilder();
                        if (stoken != null) {
                            // header replaces any st value the caller already set, so the
                            // constructor's token takes precedence.
                            builder.header("st", stoken);
                        }
                        if (tid != null) {
                            // A null tid leaves the header out.
                            builder.header("tid", tid);
                        }
                        return chain.proceed(builder.build());
                    }
                })
                .build();
    }

    public OkHttpClient getClient() {
        return client;
    }
}
