// Stand-in for the core library's XHDownloadOkHttpProxy: downloads a URL over OkHttp into the save path.
package com.xh.xhcore.common.http.strategy.xh.download;

import com.xh.xhcore.common.http.XHRequestCallBack;
import com.xh.xhcore.common.http.strategy.BaseRequest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class XHDownloadOkHttpProxy {
    private final BaseRequest request = new BaseRequest();
    private String url;
    private String savePath;
    private XHRequestCallBack.XHDownloadCallBack callback;

    public XHDownloadOkHttpProxy addHeader(String name, String value) {
        request.headers.put(name, String.valueOf(value));
        return this;
    }

    public XHDownloadOkHttpProxy addHeader(String name, int value) {
        return addHeader(name, String.valueOf(value));
    }

    public XHDownloadOkHttpProxy setUrl(String url) {
        this.url = url;
        return this;
    }

    public XHDownloadOkHttpProxy setSavePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    /** A download sends no parameters: accepted and ignored. */
    public XHDownloadOkHttpProxy setRequestJsonParams(String jsonParams) {
        return this;
    }

    public XHDownloadOkHttpProxy setExchangeToMainThread(boolean toMain) {
        request.exchangeToMainThread = toMain;
        return this;
    }

    public XHDownloadOkHttpProxy setCallback(XHRequestCallBack.XHDownloadCallBack callback) {
        this.callback = callback;
        return this;
    }

    public BaseRequest getBaseRequest() {
        return request;
    }

    /** GETs url and writes the body to savePath (through a temporary file); success(savePath) or failed(HTTP status or -1, message). */
    public XHDownloadOkHttpProxy request() {
        okhttp3.Request.Builder builder;
        try {
            builder = request.newRequest(url);
        } catch (RuntimeException e) {
            if (callback != null) callback.failed(-1, "bad url " + url);
            return this;
        }
        request.run(builder, (response, error) -> {
            XHRequestCallBack.XHDownloadCallBack cb = callback;
            if (error != null) return cb == null ? null : () -> cb.failed(-1, String.valueOf(error.getMessage()));
            if (!response.isSuccessful()) {
                return cb == null ? null : () -> cb.failed(response.code(), response.code() + " " + response.message());
            }
            File target = new File(savePath);
            File parent = target.getAbsoluteFile().getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) throw new IOException("cannot create " + parent);
            File tmp = new File(target.getPath() + ".part");
            Files.copy(response.body().byteStream(), tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return cb == null ? null : () -> cb.success(savePath);
        });
        return this;
    }
}
