/*
 * The static instance has no url and serves only to start requests; url() and post() return a
 * fresh builder whose params and timeout apply to that one request. enqueue does the work: it
 * resolves the body type from the callback's generic superclass, builds the request and runs it on
 * OkHttp's threads. Every outcome, including build errors, HTTP errors and empty bodies, ends in
 * one main-thread call to onResponse or onFailure.
 */
package com.mirino.sdk.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mirino.sdk.callback.ResponseCallback;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求：url() 发 GET（参数拼在 query），post() 发表单 POST。
 * 每次 url()/post() 都开始一个新的请求；回调在主线程执行，响应体按回调的泛型参数用 Gson 解析。
 */
public class ApiClient {

    /**
     * One client shared by all requests, so connections and threads are pooled; a per-request
     * timeout derives a client with newBuilder, which still shares that pool.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();
    private static final ApiClient instance = new ApiClient(null, false);

    private final String url;
    private final boolean post;
    /**
     * Starts as an empty map, so a request with no params() call sends an empty form or adds no
     * query parameters.
     */
    private Map<String, String> params = new HashMap<>();
    /**
     * 0 means no call timeout is set and the shared client's defaults apply.
     */
    private long timeoutMillis;

    private ApiClient(String url, boolean post) {
        this.url = url;
        this.post = post;
    }

    public static ApiClient getInstance() {
        return instance;
    }

    /**
     * Ignores this object's own state; the new ApiClient starts with empty params and no timeout.
     */
    public ApiClient url(String url) {
        return new ApiClient(url, false);
    }

    public ApiClient post(String url) {
        return new ApiClient(url, true);
    }

    /**
     * Keeps the caller's map itself, so changes made to it before enqueue builds the request are
     * sent.
     */
    public ApiClient params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public ApiClient timeout(long millis) {
        this.timeoutMillis = millis;
        return this;
    }

    public <T> void execute(ResponseCallback<T> callback) {
        enqueue(callback);
    }

    public <T> void enqueue(final ResponseCallback<T> callback) {
        final Type type = typeOf(callback);
        // callTimeout covers the whole call, from connect through reading the body; timeout(5000)
        // fails a call still running after 5 s, and the IOException reaches onFailure.
        OkHttpClient httpClient = timeoutMillis > 0
                ? client.newBuilder().callTimeout(timeoutMillis, TimeUnit.MILLISECONDS).build()
                : client;
        Request request;
        try {
            // Building can throw, for example IllegalArgumentException from HttpUrl.get on a
            // malformed url; that failure goes to the callback instead of the caller.
            request = buildRequest();
        } catch (RuntimeException e) {
            deliverFailure(callback, e);
            return;
        }
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, including the throws below,
                // which releases the connection.
                try (ResponseBody body = response.body()) {
                    String text = body == null ? "" : body.string();
                    // A non-2xx answer becomes an IOException whose message holds the status code
                    // and the body text, for example "HTTP 500 ...".
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + text);
                    }
                    final T data = gson.fromJson(text, type);
                    // Gson returns null for an empty body, which is turned into an error rather
                    // than a null passed to onResponse.
                    if (data == null) {
                        throw new JsonParseException("empty response body");
                    }
                    // Only the parsed object crosses to the main thread; the parsing itself runs
                    // on OkHttp's worker thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(data);
                        }
                    });
                } catch (Exception e) {
                    // Catches the errors thrown above as well as JsonSyntaxException for a body
                    // that does not match the resolved type.
                    deliverFailure(callback, e);
                }
            }
        });
    }

    private Request buildRequest() {
        if (post) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null values are sent as empty strings, in forms and in queries alike, rather
                // than dropped.
                form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
            return new Request.Builder().url(url).post(form.build()).build();
        }
        // A url that ends in "?" has an empty query; it is dropped before the params are added.
        HttpUrl.Builder builder = HttpUrl.get(url.endsWith("?") ? url.substring(0, url.length() - 1) : url).newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // addQueryParameter percent-encodes names and values and appends them after any query
            // the url already has.
            builder.addQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return new Request.Builder().url(builder.build()).get().build();
    }

    private static <T> void deliverFailure(final ResponseCallback<T> callback, final Exception e) {
        // Failures from any thread are posted to the main looper, so onFailure always runs there,
        // as onResponse does.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(e);
            }
        });
    }

    /**
     * 回调匿名类的泛型父类，如 ResponseCallback&lt;BaseResponse&lt;List&lt;X&gt;&gt;&gt;，给出解析类型
     */
    private static Type typeOf(ResponseCallback<?> callback) {
        // Climbs from the callback's class to the first parameterized superclass, so a subclass of
        // an anonymous callback still resolves; new ResponseCallback<Foo>(){} gives Foo. If no
        // superclass is parameterized, the result is Object.class, and Gson then builds maps,
        // lists and primitives.
        Type type = callback.getClass().getGenericSuperclass();
        while (type instanceof Class) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        return type instanceof ParameterizedType
                ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
    }
}
