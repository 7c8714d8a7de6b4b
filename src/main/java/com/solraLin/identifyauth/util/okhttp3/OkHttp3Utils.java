/*
 * Sends form or JSON POST requests through one shared OkHttpClient and delivers each result to an
 * OkHttpCallback on the Handler's thread. On the OkHttp worker thread, the response body or an
 * error text is wrapped in a CallbackMessage and posted to HttpHandler. HttpHandler drops the
 * message if the Call was canceled, and otherwise calls onSuccess or onFailure. The client and the
 * handler are created together on the first getInstance call, which must run on a thread with a
 * Looper.
 */
package com.solraLin.identifyauth.util.okhttp3;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttp3Utils {
    private static final String TAG = OkHttp3Utils.class.getSimpleName();
    /**
     * These two message codes tell HttpHandler whether to call onFailure or onSuccess.
     */
    private static int SENDMSG_FAILURE = 110;
    private static int SENDMSG_RESPONSE = 111;
    private static OkHttpClient okHttpClient;
    private static Handler handler;

    private OkHttp3Utils() {
    }

    public static OkHttpClient getInstance() {
        if (okHttpClient == null) {
            synchronized (OkHttp3Utils.class) {
                if (okHttpClient == null) {
                    // Responses are cached in a "cache" folder on external storage, up to 10 *
                    // 1024 * 1024 bytes (10 MiB).
                    File sdcache = new File(Environment.getExternalStorageDirectory(), "cache");
                    int cacheSize = 10 * 1024 * 1024;
                    okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(6, TimeUnit.SECONDS)//设置连接超时的时间
                            .writeTimeout(20, TimeUnit.SECONDS)//设置写入超时的时间
                            .readTimeout(20, TimeUnit.SECONDS)//设置读取超时的时间
                            .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize))
                            .build();
                    // Handler's no-argument constructor binds to the calling thread's Looper, so
                    // callbacks run on the thread that first called getInstance.
                    handler = new HttpHandler();
                }
            }
        }
        return okHttpClient;

    }


    /**
     * Post请求
     *
     * @param url
     * @param params
     * @param callback
     */
    public static Call doPost(String url, Map<String, String> params, final OkHttpCallback callback){
        FormBody.Builder builder = new FormBody.Builder();
        // Each map entry becomes one form field, in the map's iteration order.
        for (String key : params.keySet()) {
            builder.add(key, params.get(key));
        }
        Request request = new Request.Builder()
                .url(url)
                .post(builder.build())
                .build();
        Call call = getInstance().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // An error whose text contains "closed" is only logged and never reaches the
                // callback; any other IOException is turned into a message by handleException.
                if (!e.toString().contains("closed")) {
                    String errorMessage = handleException(e);
                    handler.sendMessage(new CallbackMessage(SENDMSG_FAILURE, callback, call, errorMessage).build());
                }

                Log.e("IdentityManager", "IOException:" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response.isSuccessful()) {
                    // string() reads the whole body and closes the response, so only text crosses
                    // over to the Handler.
                    handler.sendMessage(new CallbackMessage(SENDMSG_RESPONSE, callback, call, response.body().string()).build());
                } else {
                    // A non-2xx response is closed and reported with a fixed message that leaves
                    // out the status code.
                    response.close();
                    handler.sendMessage(new CallbackMessage(SENDMSG_FAILURE, callback, call, "请求网络失败").build());
                }

            }
        });
        return call;

    }

    /**
     * Post请求发送的是json数据
     *
     * @param url      　请求url地址
     * @param json     　发送的json数据
     * @param callback 请求回调
     */
    public static Call doPostJson(String url, String json, final OkHttpCallback callback) {
        // Follows the same flow as doPost, except that the body is the given JSON with a UTF-8
        // JSON media type and the non-2xx message differs.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Call call = getInstance().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                if (!e.toString().contains("closed")) {
                    String errorMessage = handleException(e);
                    handler.sendMessage(new CallbackMessage(SENDMSG_FAILURE, callback, call, errorMessage).build());
                }

                Log.e("IdentityManager", "IOException:" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response.isSuccessful()) {
                    handler.sendMessage(new CallbackMessage(SENDMSG_RESPONSE, callback, call, response.body().string()).build());
                } else {
                    response.close();
                    handler.sendMessage(new CallbackMessage(SENDMSG_FAILURE, callback, call, "请求数据失败").build());
                }

            }
        });
        return call;
    }


    /**
     * 异常错误
     *
     * @param e
     */
    public static String handleException(Throwable e) {
        // Timeouts and failed connections get their own messages; any other exception, including
        // null, gets the generic one.
        if (e instanceof SocketTimeoutException) {//调用超时
            return "连接超时";
        } else if (e instanceof ConnectException) {//连接异常
            return "连接异常";
        } else {
            return "请求数据失败";
        }
    }

    /**
     * 异常错误
     *
     * @param code
     */
    public static String handleResponseCode(String code) {
        // A null or empty code, or any code not starting with "5", gives the generic message; e.g.
        // "503" gives "系统异常" and "404" gives the generic text.
        if (TextUtils.isEmpty(code)) {
            return "请求数据失败";
        }else if(code.startsWith("5")){
            //更新返回msg 为系统异常
            return "系统异常";
        }
        return "请求数据失败";
    }

    static class HttpHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            // A canceled Call's result is discarded here on the Handler's thread, even if the
            // network reply already arrived.
            if (((CallbackMessage) msg.obj).call.isCanceled()) {
                return;
            }
            if (msg.what == SENDMSG_FAILURE) {
                CallbackMessage callbackMessage = (CallbackMessage) msg.obj;
                callbackMessage.callback.onFailure(callbackMessage.string);
            } else if (msg.what == SENDMSG_RESPONSE) {
                CallbackMessage callbackMessage = (CallbackMessage) msg.obj;
                callbackMessage.callback.onSuccess(callbackMessage.string);
            }
        }
    }
}
