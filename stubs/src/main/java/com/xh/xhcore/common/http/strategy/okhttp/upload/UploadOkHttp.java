// Stand-in for the core library's UploadOkHttp: the BaseRequest behind an upload proxy.
package com.xh.xhcore.common.http.strategy.okhttp.upload;

import com.xh.xhcore.common.http.strategy.BaseRequest;

import okhttp3.Request;

public class UploadOkHttp extends BaseRequest {
    private long keepAliveMillis = -1;

    /** 0 closes the connection after the upload. */
    public void setConnectionKeepAliveMillis(long millis) {
        keepAliveMillis = millis;
    }

    @Override
    public Request.Builder newRequest(String url) {
        Request.Builder b = super.newRequest(url);
        return keepAliveMillis == 0 ? b.header("Connection", "close") : b;
    }
}
