/*
 * Builds Retrofit service interfaces and runs their calls, turning each outcome into a success,
 * warning or error callback. One shared instance holds the application Context set by init and
 * default header values set by setHeader. Each createInterface call builds a fresh Retrofit and
 * OkHttpUtil client from those values and the given or default timeouts. action expects bodies
 * wrapped in ResultData and routes on their status field; for some statuses it shows toasts and
 * sends broadcasts instead of calling back, and it reports unexpected outcomes to the crash
 * reporter. init must run before action, because the toasts and broadcasts use the stored Context.
 */
package com.dalvomex.hap.plugin.android.netkit;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.stetho.Stetho;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dalvomex.hap.plugin.android.netkit.exception.NetKitException;
import com.dalvomex.hap.plugin.android.netkit.exception.SessionTimeoutException;
import com.tencent.bugly.crashreport.CrashReport;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class NetKit {
    /**
     * Default connect, write and read timeouts, used by the createInterface overloads that take no
     * timeout arguments.
     */
    private static final int CONNECT_TIMEOUT = 15;
    private static final int READ_TIMEOUT = 60;
    private static final int WRITE_TIMEOUT = 60;

    /**
     * Created lazily by getInstance; the private constructor leaves that method as the only way to
     * obtain an instance.
     */
    private static NetKit instance;
    private Context context;
    /**
     * Default header values, read only when a createInterface overload is called without its own
     * stoken and tid.
     */
    private String stoken;
    private String tid;

    private NetKit() {
    }

    /**
     * Creates the instance on the first call; the second null check inside the lock stops a thread
     * that was waiting on the lock from creating another one.
     */
    public static NetKit getInstance() {
        if (instance == null) {
            synchronized (NetKit.class) {
                if (instance == null) {
                    instance = new NetKit();
                }
            }
        }
        return instance;
    }

    /**
     * Only interfaces created after this call see the new values, because each createInterface
     * builds a new client from the fields as they are at that moment.
     */
    public void setHeader(String stoken, String tid) {
        this.stoken = stoken;
        this.tid = tid;
    }

    /**
     * Stores the Context used later for toasts, broadcasts and the debug check; Stetho is
     * initialised only in debuggable builds.
     */
    public void init(Context context) {
        this.context = context;
        if (isDebugEnabled()) {
            Stetho.initializeWithDefaults(context);
        }
    }


    /**
     * Nothing is cached, so every created interface gets its own client. Callbacks are posted to
     * the main looper, which lets action show Toasts and lets callers touch views. The scalars
     * converter is registered before Gson, and Retrofit tries factories in order, so String and
     * primitive bodies are read as plain values and everything else goes to Gson.
     */
    private Retrofit getRetrofit(String baseUrl, String stoken, String tid,
                                 int connectTimeout, int writeTimeout, int readTimeout) {
        OkHttpUtil okHttpUtil = new OkHttpUtil(connectTimeout, writeTimeout, readTimeout, stoken, tid);
        //生成Retrofit对象
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpUtil.getClient())
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command)) //回调在主线程，同 Retrofit 在 Android 上
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public <T> T createInterface(String baseUrl, Class<T> clazz) {
        return getRetrofit(baseUrl, stoken, tid, CONNECT_TIMEOUT, WRITE_TIMEOUT, READ_TIMEOUT).create(clazz);
    }

    /**
     * Uses the given header values instead of the stored ones, with the default timeouts.
     */
    public <T> T createInterface(String baseUrl, String stoken, String tid, Class<T> clazz) {
        return getRetrofit(baseUrl, stoken, tid, CONNECT_TIMEOUT, WRITE_TIMEOUT, READ_TIMEOUT).create(clazz);
    }

    /**
     * Uses the stored header values with caller-supplied timeouts.
     */
    public <T> T createInterface(String baseUrl, int connectTimeout, int writeTimeout,
                                 int readTimeout, Class<T> clazz) {
        return getRetrofit(baseUrl, stoken, tid, connectTimeout, writeTimeout, readTimeout)
                .create(clazz);
    }

    public <T> T createInterface(String baseUrl, String stoken, String tid,
                                 int connectTimeout, int writeTimeout, int readTimeout, Class<T> clazz) {
        return getRetrofit(baseUrl, stoken, tid, connectTimeout, writeTimeout, readTimeout)
                .create(clazz);
    }


    /**
     * Enqueues the call asynchronously. Each response reaches at most one callBack method; the
     * session-broadcast statuses reach none.
     */
    public <T> void action(Call<ResultData<T>> call, NetKitCallBack<T> callBack) {
        call.enqueue(new Callback<ResultData<T>>() {
            @Override
            public void onResponse(Call<ResultData<T>> call, Response<ResultData<T>> response) {
                // Retrofit returns a null body for non-2xx responses, so those, and bodies without
                // a status, fall through to the HTTP-code branch below.
                ResultData<T> resultData = response.body();
                if (resultData != null && resultData.getStatus() != null) {
                    // Status 3200 hands only the data payload to success.
                    if (resultData.getStatus() == 3200) {
                        callBack.success(resultData.getData());
                    } else if (resultData.getStatus() == 4100) {
                        // For status 4100 the caller gets no callback. Instead a toast is shown
                        // and a broadcast with the action <package name>.SESSION_TIMEOUT, carrying
                        // a SessionTimeoutException, is sent for a receiver registered on that
                        // action.
                        Toast.makeText(context, "登录超时", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.setAction(context.getPackageName() + ".SESSION_TIMEOUT");
                        intent.putExtra("exception", new SessionTimeoutException());
                        context.sendBroadcast(intent);
                    } else if (resultData.getStatus() == 1503) {
                        // For status 1503 the server message is shown if it is non-empty,
                        // otherwise a fixed text; the same session broadcast follows and no
                        // callback runs.
                        String message = resultData.getMessage() != null ? resultData.getMessage().getMessage() : null;
                        if (TextUtils.isEmpty(message)) {
                            message = "服务器正在升级中，预计升级时间2小时，请稍候再试";
                        }
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.setAction(context.getPackageName() + ".SESSION_TIMEOUT");
                        intent.putExtra("exception", new SessionTimeoutException());
                        context.sendBroadcast(intent);
                    } else {
                        // Any other status is reported with the request, the response and the body
                        // serialised as JSON, then passed to warning with its data and status.
                        // When the server sent no message, the text falls back to a fixed
                        // unknown-error string and the level is null.
                        CrashReport.postCatchedException(new NetKitException(call.request() + "\n" + response + "\nResponseBody" + new Gson().toJson(resultData) + "}"));
                        if (resultData.getMessage() != null && resultData.getMessage().getMessage() != null) {
                            callBack.warning(resultData.getData(), resultData.getStatus(), resultData.getMessage().getMessage(), resultData.getMessage().getMessageLevel());
                        } else {
                            callBack.warning(resultData.getData(), resultData.getStatus(), "未知错误",null);
                        }
                    }
                } else {
                    // Example: HTTP 502 gives a null body, so warning(null, 502,
                    // service-unreachable text, null) is called. Codes other than 404, 500, 502
                    // and 503, including a 2xx with an empty body, get the unknown-error text.
                    int errorCode = response.code();
                    CrashReport.postCatchedException(new NetKitException(call.request() + "\n" + response + "\nResponseBody" + new Gson().toJson(resultData) + "}"));
                    switch (errorCode) {
                        case 404:
                            callBack.warning(null, errorCode, "目标文件不存在",null);
                            break;
                        case 500:
                            callBack.warning(null, errorCode, "服务器出错，请联系管理员",null);
                            break;
                        case 502:
                            callBack.warning(null, errorCode, "服务无法连接，请联系管理员",null);
                            break;
                        case 503:
                            callBack.warning(null, errorCode, "服务器由于维护或者负载过重未能应答",null);
                            break;
                        default:
                            callBack.warning(null, errorCode, "未知错误",null);
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultData<T>> call, Throwable t) {
                // An empty string means the cause was not recognised. Timeout, connect and
                // unknown-host failures become a connection warning, and JSON parse failures
                // become a format warning, both with status 0.
                String error = "";
                if (t instanceof TimeoutException ||
                        t instanceof SocketTimeoutException ||
                        t instanceof ConnectException ||
                        t instanceof UnknownHostException) {
                    error = "连接超时，请检查网络连接";
                } else if (t instanceof JsonSyntaxException) {
                    error = "返回Json格式出错";
                    CrashReport.postCatchedException(new NetKitException(call.request() + "\nException{" + t + "}"));
                }

                // Unrecognised failures go to error with the original throwable and are reported.
                // JSON failures were already reported above; network failures are not reported.
                if (error.equals("")) {
                    callBack.error(t);
                    CrashReport.postCatchedException(new NetKitException(call.request() + "\nException{" + t + "}"));
                } else {
                    callBack.warning(null, 0, error,null);
                }
            }
        });
    }

    /**
     * Follows the same flow as action for bodies not wrapped in ResultData. Any non-null body
     * counts as success, and there is no status check, no session broadcast and no crash
     * reporting.
     */
    public <T> T actionWithoutRestJson(Call<T> call, NetKitCallBack<T> callBack) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                T resultData = response.body();
                if (resultData != null) {
                    callBack.success(resultData);
                } else {
                    int errorCode = response.code();
                    switch (errorCode) {
                        case 404:
                            callBack.warning(null, errorCode, "目标文件不存在",null);
                            break;
                        case 500:
                            callBack.warning(null, errorCode, "服务器出错，请联系管理员",null);
                            break;
                        case 502:
                            callBack.warning(null, errorCode, "服务无法连接，请联系管理员",null);
                            break;
                        case 503:
                            callBack.warning(null, errorCode, "服务器由于维护或者负载过重未能应答",null);
                            break;
                        default:
                            callBack.warning(null, errorCode, "未知错误",null);
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                String error = "";
                if (t instanceof TimeoutException ||
                        t instanceof SocketTimeoutException ||
                        t instanceof ConnectException ||
                        t instanceof UnknownHostException) {
                    error = "连接超时，请检查网络连接";
                } else if (t instanceof JsonSyntaxException) {
                    error = "返回Json格式出错";
                }

                if (error.equals("")) {
                    callBack.error(t);
                } else {
                    callBack.warning(null, 0, error,null);
                }
            }
        });

        return null;
    }

    /**
     * Tests the debuggable bit in the app's flags. Any exception, such as one from a null context,
     * yields false, so init does not fail at this point.
     */
    private boolean isDebugEnabled() {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            int flag = info.flags;
            return (flag & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception ignored) {
            return false;
        }
    }
}
