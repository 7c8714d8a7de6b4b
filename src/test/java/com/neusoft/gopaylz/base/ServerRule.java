package com.neusoft.gopaylz.base;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.neusoft.gopaylz.base.http.HttpHelper;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stand-in server for a test and points the app at it; await() idles the main looper. */
public class ServerRule extends ExternalResource {

    public StubServer server;

    @Override
    protected void before() throws Throwable {
        server = StubServer.start(0);
        System.setProperty(HttpHelper.PROPERTY_BASE_URL, server.baseUrl());
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty(HttpHelper.PROPERTY_BASE_URL);
    }

    /** Idles the main looper until the condition holds (fails after 10 s). */
    public static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }
}
