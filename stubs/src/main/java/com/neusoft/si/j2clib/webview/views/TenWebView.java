/*
 * STAND-IN for the outside H5-container library's web view (com.neusoft.si.j2clib), which cannot be had here.
 * A WebView with JavaScript on that keeps named native handlers. A page calls one through the JavaScript object
 * BRIDGE: HyyNative.callHandler(name, data); the handler runs on the main thread and its callback answers the
 * page by running onHyyCallBack(name, answer) in it.
 */
package com.neusoft.si.j2clib.webview.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.hyy.jsbridge.HyyBridgeHandler;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class TenWebView extends WebView {
    public static final String BRIDGE = "HyyNative";

    private final Map<String, HyyBridgeHandler> handlers = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public TenWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    public void registerHandler(String name, HyyBridgeHandler handler) {
        handlers.put(name, handler);
    }

    /** Called by the page (on the JavaScript thread): runs the handler registered under name, if any. */
    @JavascriptInterface
    public void callHandler(final String name, final String data) {
        main.post(() -> {
            HyyBridgeHandler handler = handlers.get(name);
            if (handler != null) {
                handler.handler(data, answer -> loadUrl("javascript:onHyyCallBack("
                        + JSONObject.quote(name) + "," + JSONObject.quote(answer) + ")"));
            }
        });
    }
}
