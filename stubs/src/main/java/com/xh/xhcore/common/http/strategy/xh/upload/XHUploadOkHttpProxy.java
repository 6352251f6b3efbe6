// Stand-in for the core library's XHUploadOkHttpProxy: multipart upload over OkHttp; the server answers the envelope with the file's URL as data.
package com.xh.xhcore.common.http.strategy.xh.upload;

import com.xh.xhcore.common.http.XHRequestCallBack;
import com.xh.xhcore.common.http.strategy.BaseRequest;
import com.xh.xhcore.common.http.strategy.okhttp.upload.UploadOkHttp;
import com.xh.xhcore.common.http.strategy.xh.upload.bean.UploadFileEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class XHUploadOkHttpProxy {
    private static final AtomicInteger IDS = new AtomicInteger();
    private final UploadOkHttp request = new UploadOkHttp();
    private final int requestId = IDS.incrementAndGet();
    private final List<String> localPaths = new ArrayList<>();
    private String url;
    private String jsonParams;
    private List<String> extraPath;
    private XHRequestCallBack.XHUploadCallBack callback;

    public static XHUploadOkHttpProxy createOkHttp() {
        return new XHUploadOkHttpProxy();
    }

    public XHUploadOkHttpProxy addHeader(String name, String value) {
        request.headers.put(name, String.valueOf(value));
        return this;
    }

    public XHUploadOkHttpProxy addHeader(String name, int value) {
        return addHeader(name, String.valueOf(value));
    }

    public XHUploadOkHttpProxy setUrl(String url) {
        this.url = url;
        return this;
    }

    public XHUploadOkHttpProxy setLocalPath(String localPath) {
        localPaths.add(localPath);
        return this;
    }

    public XHUploadOkHttpProxy setUploadLocalPath(UploadFileEntity entity) {
        return setLocalPath(entity.getLocalPath());
    }

    public XHUploadOkHttpProxy setLocalPaths(String[] paths) {
        localPaths.addAll(Arrays.asList(paths));
        return this;
    }

    public XHUploadOkHttpProxy setRequestJsonParams(String jsonParams) {
        this.jsonParams = jsonParams;
        return this;
    }

    public XHUploadOkHttpProxy setExchangeToMainThread(boolean toMain) {
        request.exchangeToMainThread = toMain;
        return this;
    }

    public XHUploadOkHttpProxy setReadTimeout(int millis) {
        request.readTimeout = millis;
        return this;
    }

    public XHUploadOkHttpProxy setConnectTimeout(int millis) {
        request.connectTimeout = millis;
        return this;
    }

    public XHUploadOkHttpProxy setWriteTimeout(int millis) {
        request.writeTimeout = millis;
        return this;
    }

    public XHUploadOkHttpProxy setAliyunExtraPath(List<String> extraPath) {
        this.extraPath = extraPath;
        return this;
    }

    public XHUploadOkHttpProxy setCallback(XHRequestCallBack.XHUploadCallBack callback) {
        this.callback = callback;
        return this;
    }

    public BaseRequest getBaseRequest() {
        return request;
    }

    /** POSTs the files as multipart parts "file", with form fields "path" (extra path joined by '/') and "params" (the JSON params). */
    public XHUploadOkHttpProxy request() {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        okhttp3.Request.Builder builder;
        try {
            for (String p : localPaths) {
                File f = new File(p);
                if (!f.isFile()) throw new IllegalArgumentException("no file " + p);
                body.addFormDataPart("file", f.getName(), RequestBody.create(f, MediaType.get("application/octet-stream")));
            }
            if (extraPath != null) body.addFormDataPart("path", String.join("/", extraPath));
            if (jsonParams != null) body.addFormDataPart("params", jsonParams);
            builder = request.newRequest(url).post(body.build());
        } catch (RuntimeException e) {
            if (callback != null) callback.failed(-1, String.valueOf(e.getMessage()));
            return this;
        }
        request.run(builder, (response, error) -> {
            XHRequestCallBack.XHUploadCallBack cb = callback;
            if (cb == null) return null;
            if (error != null) return () -> cb.failed(-1, String.valueOf(error.getMessage()));
            BaseRequest.Envelope env = new BaseRequest.Envelope(response);
            if (!env.success) return () -> cb.failed(env.code, env.msg);
            String remote = env.data == null || env.data.isJsonNull() ? null : env.data.getAsString();
            return () -> cb.success(requestId, remote);
        });
        return this;
    }
}
