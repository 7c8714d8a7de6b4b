/*
 * Bundles a request's outcome, that is its kind code, callback, Call and body or error text, so a
 * background OkHttp callback can pass it to a Handler.
 */
package com.solraLin.identifyauth.util.okhttp3;

import android.os.Message;

import okhttp3.Call;

public class CallbackMessage {
    public int what;
    public Call call;
    public OkHttpCallback callback;
    public String string;


    public CallbackMessage(int what, OkHttpCallback callback, Call call, String string) {
        this.what = what;
        this.call = call;
        this.callback = callback;
        this.string = string;
    }

    public Message build() {
        Message msg = new Message();
        msg.what = what;
        // The object itself travels in obj so HttpHandler can cast it back.
        msg.obj = this;
        return msg;
    }
}
