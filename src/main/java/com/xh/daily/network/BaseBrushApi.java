/*
 * Declares the request layer used by the networking code. It offers listener-based GET, POST,
 * DELETE and PATCH calls that return an XHRequestOkHttpProxy and report through an
 * AbstractOnApiListener. It also has a blocking requestSync that wraps the result in a
 * ResponseBean, plus file download and upload calls that return their own proxy types.
 */
package com.xh.daily.network;

import com.xh.daily.network.response.ResponseBean;
import com.xh.daily.network.response.UploadResBean;
import com.xh.xhcore.common.http.strategy.xh.download.XHDownloadOkHttpProxy;
import com.xh.xhcore.common.http.strategy.xh.request.XHRequestOkHttpProxy;
import com.xh.xhcore.common.http.strategy.xh.upload.XHUploadOkHttpProxy;

import java.util.List;
import java.util.Map;

/**
 * In each listener-based method, T is the response type the listener receives in onSuccess.
 */
public interface BaseBrushApi {
    /**get 请求*/
    <T> XHRequestOkHttpProxy getRequest(String serverType, String url, Map<String, String> params, boolean exchangeToMainThread, AbstractOnApiListener<T> listener);
    /**get 请求*/
    <T> XHRequestOkHttpProxy getRequest(String serverType, String url, Map<String, String> params, AbstractOnApiListener<T> listener);
    /**get 请求*/
    <T> XHRequestOkHttpProxy getRequest(String serverType, String url, Object params, AbstractOnApiListener<T> listener);

    /**post 请求*/
    <T> XHRequestOkHttpProxy postRequest(String serverType, String url, Object data, AbstractOnApiListener<T> listener);
    /**post 请求*/
    <T> XHRequestOkHttpProxy postRequest(String serverType, String url, Map<String, String> params, AbstractOnApiListener<T> listener);

    <T> XHRequestOkHttpProxy deleteRequest(String serverType, String url, Map<String, String> params, AbstractOnApiListener<T> listener);
    /**delete 请求*/
    <T> XHRequestOkHttpProxy deleteRequest(String serverType, String url, Object params, AbstractOnApiListener<T> listener);

    /**patch 请求*/
    <T> XHRequestOkHttpProxy patchRequest(String serverType, String url, Object data, AbstractOnApiListener<T> listener);

    /**同步请求*/
    <T> ResponseBean<T> requestSync(String requestMethod, String serverType, String url, Map<String, String> params, Object data, Class<T> responseClass);

    /**下载文件*/
    XHDownloadOkHttpProxy downloadFileRequest(String url, String savePath, AbstractOnApiListener<String> listener);
    /**
     * Unlike downloadFileRequest it returns no proxy, so the caller learns the outcome only
     * through the listener.
     */
    void downloadFileRequestWithBox(String url, String savePath, AbstractOnApiListener<String> listener);
    /**上传文件*/
    XHUploadOkHttpProxy postFileRequest(String url, String localPath, AbstractOnApiListener<String> listener);
    /**上传文件*/
    XHUploadOkHttpProxy postFileRequest(String url, List<String> localPaths, AbstractOnApiListener<String> listener);
    /**
     * This overload returns an UploadResBean directly and also takes a listener typed for the same
     * bean.
     */
    UploadResBean postFileRequest(String url, String localPath, String filePath, boolean addTimestamp, AbstractOnApiListener<UploadResBean> listener);


    boolean checkUserNotEmpty();
}
