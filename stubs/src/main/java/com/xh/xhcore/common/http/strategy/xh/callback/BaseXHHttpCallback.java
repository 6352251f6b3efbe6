// Stand-in for the core library's BaseXHHttpCallback: an HTTP callback whose default bodies log the outcome.
package com.xh.xhcore.common.http.strategy.xh.callback;

import com.xh.xhcore.common.http.XHRequestCallBack;
import com.xh.xhcore.common.http.strategy.LogUtils;

public class BaseXHHttpCallback<T> extends XHRequestCallBack.HttpCallBack<T> {
    @Override
    public void success(T t) {
        LogUtils.d("BaseXHHttpCallback", "success " + t);
    }

    @Override
    public void failed(int code, String msg) {
        LogUtils.w("BaseXHHttpCallback", "failed " + code + " " + msg);
    }
}
