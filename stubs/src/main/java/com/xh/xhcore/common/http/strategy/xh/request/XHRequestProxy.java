// Stand-in for the core library's XHRequestProxy: factory of request proxies.
package com.xh.xhcore.common.http.strategy.xh.request;

public class XHRequestProxy {
    public static XHRequestOkHttpProxy createOkHttp() {
        return new XHRequestOkHttpProxy();
    }
}
