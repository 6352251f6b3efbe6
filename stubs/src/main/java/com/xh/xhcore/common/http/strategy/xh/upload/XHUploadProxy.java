// Stand-in for the core library's XHUploadProxy: factory of upload proxies.
package com.xh.xhcore.common.http.strategy.xh.upload;

public class XHUploadProxy {
    public static XHUploadOkHttpProxy createOkHttp() {
        return new XHUploadOkHttpProxy();
    }
}
