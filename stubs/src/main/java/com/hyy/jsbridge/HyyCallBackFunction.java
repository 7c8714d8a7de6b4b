/*
 * STAND-IN for the outside JS-bridge library's callback interface (com.hyy.jsbridge), which cannot be had here:
 * answers the page that called a handler.
 */
package com.hyy.jsbridge;

public interface HyyCallBackFunction {
    void onCallBack(String data);
}
