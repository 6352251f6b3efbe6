// Stand-in for the core library's BaseRequest: the state and OkHttp plumbing shared by the request, upload and download proxies.
package com.xh.xhcore.common.http.strategy;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xh.xhcore.common.http.StubServerSetting;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BaseRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public final Map<String, String> headers = new LinkedHashMap<>();
    public boolean async = true;
    public boolean exchangeToMainThread;
    public int connectTimeout = 30000;
    public int readTimeout = 30000;
    public int writeTimeout = 30000;

    public boolean isAsync() {
        return async;
    }

    /** Turns the outcome into the Runnable that calls the listener: response on success, else error. */
    public interface Outcome {
        Runnable handle(Response response, Exception error) throws Exception;
    }

    /** A request to url (rewritten by StubServerSetting) carrying the headers. */
    public Request.Builder newRequest(String url) {
        Request.Builder b = new Request.Builder().url(StubServerSetting.rewrite(url));
        for (Map.Entry<String, String> h : headers.entrySet()) b.header(h.getKey(), h.getValue());
        return b;
    }

    /** Runs on this thread (isAsync false) or on OkHttp's threads; the listener is called on the main thread when asked. */
    public void run(Request.Builder builder, Outcome outcome) {
        Call call;
        try {
            call = CLIENT.newBuilder().connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS).writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                    .build().newCall(builder.build());
        } catch (RuntimeException e) {
            deliver(result(outcome, null, e));
            return;
        }
        if (!async) {
            Response response;
            try {
                response = call.execute();
            } catch (IOException e) {
                deliver(result(outcome, null, e));
                return;
            }
            deliver(result(outcome, response, null));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(result(outcome, null, e));
            }

            @Override
            public void onResponse(Call c, Response response) {
                deliver(result(outcome, response, null));
            }
        });
    }

    private static Runnable result(Outcome outcome, Response response, Exception error) {
        try (Response r = response) {
            return outcome.handle(r, error);
        } catch (Exception e) {
            try {
                return outcome.handle(null, e);
            } catch (Exception ignored) {
                return null;
            }
        }
    }

    private void deliver(Runnable r) {
        if (r == null) return;
        if (async && exchangeToMainThread && Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(r);
        } else {
            r.run();
        }
    }

    /** The agreed JSON envelope {"success","code","msg","data"} of a response (HTTP errors and bodies that are not an envelope count as failures). */
    public static final class Envelope {
        public final boolean success;
        public final int code;
        public final String msg;
        public final String httpMsg;
        public final JsonElement data;

        public Envelope(Response r) throws IOException {
            httpMsg = r.code() + " " + r.message();
            JsonObject o = null;
            try {
                o = JsonParser.parseString(r.body().string()).getAsJsonObject();
            } catch (RuntimeException ignored) {
            }
            success = r.isSuccessful() && o != null && o.has("success") && o.get("success").getAsBoolean();
            code = !r.isSuccessful() ? r.code() : o != null && o.has("code") ? o.get("code").getAsInt() : -1;
            msg = o != null && o.has("msg") && !o.get("msg").isJsonNull() ? o.get("msg").getAsString()
                    : o == null && r.isSuccessful() ? "response is not a JSON envelope" : httpMsg;
            data = o == null ? null : o.get("data");
        }
    }
}
