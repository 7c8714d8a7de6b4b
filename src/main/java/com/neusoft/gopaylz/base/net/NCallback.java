package com.neusoft.gopaylz.base.net;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

/**
 * Callback of the app's Retrofit calls. A 2xx body is the JSON of T (a String T gets the body text as is; an
 * empty body is null) and goes to {@link #onSuccess}. Anything else goes to {@link #onFailure}: a server error
 * body {"errcode": n, "msg": "..."} gives its code and message (business codes lie in -9..9); transport and
 * parse errors use the codes below, outside that range.
 */
public abstract class NCallback<T> implements Callback<Response> {

    /** No answer from the server (refused, time-out, no route). */
    public static final int ERROR_NETWORK = -100;
    /** An answer that could not be decoded. */
    public static final int ERROR_PARSE = -101;
    /** Anything else that went wrong. */
    public static final int ERROR_UNKNOWN = -102;

    private final JavaType type;

    public NCallback(Context context, Class<T> clazz) {
        this.type = NRestAdapter.MAPPER.getTypeFactory().constructType(clazz);
    }

    public NCallback(Context context, TypeReference<T> typeReference) {
        this.type = NRestAdapter.MAPPER.getTypeFactory().constructType(typeReference);
    }

    public abstract void onSuccess(int statusCode, List<Header> headers, T data);

    public abstract void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable error);

    @Override
    public void success(Response response, Response ignored) {
        String body;
        try {
            body = readBody(response);
        } catch (IOException e) {
            onFailure(response.getStatus(), response.getHeaders(), ERROR_NETWORK, e.getMessage(), e);
            return;
        }
        T data;
        try {
            data = decode(body);
        } catch (IOException e) {
            onFailure(response.getStatus(), response.getHeaders(), ERROR_PARSE, e.getMessage(), e);
            return;
        }
        onSuccess(response.getStatus(), response.getHeaders(), data);
    }

    @Override
    public void failure(RetrofitError error) {
        Response response = error.getResponse();
        if (error.getKind() != RetrofitError.Kind.HTTP || response == null) {
            int code = error.getKind() == RetrofitError.Kind.NETWORK ? ERROR_NETWORK : ERROR_UNKNOWN;
            int status = response == null ? 0 : response.getStatus();
            List<Header> headers = response == null ? Collections.<Header>emptyList() : response.getHeaders();
            onFailure(status, headers, code, error.getMessage(), error);
            return;
        }
        int errorCode = response.getStatus();
        String msg = response.getReason();
        try {
            JsonNode node = NRestAdapter.MAPPER.readTree(readBody(response));
            if (node != null && node.has("errcode")) {
                errorCode = node.get("errcode").asInt();
                msg = node.path("msg").asText(msg);
            }
        } catch (IOException | RuntimeException ignored) {
            // not an error body of the server: keep the HTTP status and reason
        }
        onFailure(response.getStatus(), response.getHeaders(), errorCode, msg, error);
    }

    @SuppressWarnings("unchecked")
    private T decode(String body) throws IOException {
        if (body == null || body.isEmpty()) {
            return null;
        }
        if (type.getRawClass() == String.class) {
            return (T) body;
        }
        return NRestAdapter.MAPPER.readValue(body, type);
    }

    private static String readBody(Response response) throws IOException {
        if (response.getBody() == null) {
            return null;
        }
        try (InputStream in = response.getBody().in()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
