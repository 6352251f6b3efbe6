// Stand-in for the core library's XHRequestOkHttpProxy: a JSON API request over OkHttp, answered in the agreed envelope.
package com.xh.xhcore.common.http.strategy.xh.request;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.xh.xhcore.common.http.XHMicroServer;
import com.xh.xhcore.common.http.XHRequestCallBack;
import com.xh.xhcore.common.http.strategy.BaseRequest;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class XHRequestOkHttpProxy {
    private static final Gson GSON = new Gson();
    private final BaseRequest request = new BaseRequest();
    private final Map<String, String> query = new LinkedHashMap<>();
    private String serverType;
    private String url = "";
    private String method = "GET";
    private Object body;
    private XHRequestCallBack.HttpCallBack<?> callback;

    public XHRequestOkHttpProxy setServerType(String serverType) {
        this.serverType = serverType;
        return this;
    }

    public XHRequestOkHttpProxy setUrl(String url) {
        this.url = url;
        return this;
    }

    public XHRequestOkHttpProxy setMethod(String method) {
        this.method = method.toUpperCase();
        return this;
    }

    public XHRequestOkHttpProxy addHeader(String name, String value) {
        request.headers.put(name, String.valueOf(value));
        return this;
    }

    public XHRequestOkHttpProxy addHeader(String name, int value) {
        return addHeader(name, String.valueOf(value));
    }

    public XHRequestOkHttpProxy setBodyData(Object data) {
        body = data;
        return this;
    }

    public XHRequestOkHttpProxy setRequestBody(Object data) {
        return setBodyData(data);
    }

    public XHRequestOkHttpProxy setQueryParams(Map<String, String> params) {
        query.putAll(params);
        return this;
    }

    public XHRequestOkHttpProxy setExchangeToMainThread(boolean toMain) {
        request.exchangeToMainThread = toMain;
        return this;
    }

    public XHRequestOkHttpProxy setIsAsync(boolean async) {
        request.async = async;
        return this;
    }

    public <T> XHRequestOkHttpProxy setCallback(XHRequestCallBack.HttpCallBack<T> callback) {
        this.callback = callback;
        return this;
    }

    /** Sends the request: base URL of the server type + url + query; the body as JSON (its fields go to the query for GET/HEAD). */
    public XHRequestOkHttpProxy request() {
        HttpUrl.Builder u;
        try {
            String base = serverType == null ? "" : XHMicroServer.getInstance().getServerUrl(serverType);
            if (base == null) throw new IllegalArgumentException("no address for server type " + serverType);
            u = HttpUrl.get(base + url).newBuilder(); // request.newRequest applies StubServerSetting
        } catch (RuntimeException e) {
            if (callback != null) callback.failWith(-1, String.valueOf(e.getMessage()), null);
            return this;
        }
        JsonElement json = body == null ? null : GSON.toJsonTree(body);
        for (Map.Entry<String, String> q : query.entrySet()) u.addQueryParameter(q.getKey(), q.getValue());
        RequestBody rb = null;
        if (json != null && (method.equals("GET") || method.equals("HEAD"))) {
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonPrimitive()) u.addQueryParameter(e.getKey(), e.getValue().getAsString());
                }
            }
        } else if (json != null || method.matches("POST|PUT|PATCH")) {
            rb = RequestBody.create(json == null ? "" : json.toString(), MediaType.get("application/json; charset=utf-8"));
        }
        request.run(request.newRequest(u.build().toString()).method(method, rb), (response, error) -> {
            XHRequestCallBack.HttpCallBack<Object> cb = (XHRequestCallBack.HttpCallBack<Object>) callback;
            if (cb == null) return null;
            if (error != null) return () -> cb.failWith(-1, String.valueOf(error.getMessage()), String.valueOf(error));
            BaseRequest.Envelope env = new BaseRequest.Envelope(response);
            if (!env.success) return () -> cb.failWith(env.code, env.msg, env.httpMsg);
            Object data = parse(env.data, cb);
            return () -> cb.success(data);
        });
        return this;
    }

    private static Object parse(JsonElement data, XHRequestCallBack.HttpCallBack<?> cb) {
        if (data == null || data.isJsonNull()) return null;
        if (cb.dataType() == String.class) {
            return data instanceof JsonPrimitive && ((JsonPrimitive) data).isString() ? data.getAsString() : data.toString();
        }
        return GSON.fromJson(data, cb.dataType());
    }
}
