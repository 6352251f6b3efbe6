/*
 * Adapts the success and failed callbacks of XHRequestCallBack.HttpCallBack to onSuccess and
 * onError, packing the failure code, the tip text and the callback's HTTP and business error
 * messages into one RequestFailBean.
 */
package com.xh.daily.network;

import com.xh.daily.network.response.RequestFailBean;
import com.xh.xhcore.common.http.XHRequestCallBack;

public abstract class AbstractOnApiListener<T> extends XHRequestCallBack.HttpCallBack<T> {

    public abstract void onSuccess(T t);

    public abstract void onError(RequestFailBean failBean);

    @Override
    public void success(T t) {
        onSuccess(t);
    }

    @Override
    public void failed(int failCode, String tipInfo) {
        RequestFailBean failBean = new RequestFailBean();
        failBean.setErrorCode(failCode);
        failBean.setTipInfo(tipInfo);
        failBean.setHttpMsg(getHttpMsg());
        failBean.setBusinessErrorMsg(getBusinessErrorMsg());
        onError(failBean);
    }
}
