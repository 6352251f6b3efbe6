// Stand-in for the core library's XHDownloadProxy: factory of download proxies.
package com.xh.xhcore.common.http.strategy.xh.download;

public class XHDownloadProxy {
    public static XHDownloadOkHttpProxy createOkHttp() {
        return new XHDownloadOkHttpProxy();
    }
}
