/*
 * STAND-IN for the outside JS-bridge library's handler interface (com.hyy.jsbridge), which cannot be had here:
 * a native method that a page calls by name through TenWebView's bridge.
 */
package com.hyy.jsbridge;

public interface HyyBridgeHandler {
    /** A page called this handler with data; function answers the page. */
    void handler(String data, HyyCallBackFunction function);
}
