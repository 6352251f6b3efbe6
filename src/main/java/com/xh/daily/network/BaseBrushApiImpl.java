/*
 * Builds and sends HTTP requests, file uploads and downloads through the xhcore proxy builders,
 * and adds UserId and SchoolId headers read from UserManager to every call. The asynchronous
 * methods set up a proxy, attach the caller's AbstractOnApiListener (or a callback that forwards
 * to it), start the request and return the proxy as a handle. requestSync instead switches the
 * proxy to non-async mode and fills a ResponseBean from an inner listener. The upload overloads
 * differ mainly in the extra path segments they pass to setAliyunExtraPath and in how they report
 * results. downloadFileRequestWithBox tries BoxServer first and falls back to the plain HTTP
 * download when that fails.
 */
package com.xh.daily.network;

import android.text.TextUtils;

import com.xh.daily.network.response.RequestFailBean;
import com.xh.daily.network.response.ResponseBean;
import com.xh.daily.network.response.UploadResBean;
import com.xh.daily.utils.UserManager;
import com.xh.xhcore.common.http.XHRequestCallBack;
import com.xh.xhcore.common.http.strategy.LogUtils;
import com.xh.xhcore.common.http.strategy.okhttp.upload.UploadOkHttp;
import com.xh.xhcore.common.http.strategy.xh.download.XHDownloadOkHttpProxy;
import com.xh.xhcore.common.http.strategy.xh.download.XHDownloadProxy;
import com.xh.xhcore.common.http.strategy.xh.request.XHRequestOkHttpProxy;
import com.xh.xhcore.common.http.strategy.xh.request.XHRequestProxy;
import com.xh.xhcore.common.http.strategy.xh.upload.XHUploadOkHttpProxy;
import com.xh.xhcore.common.http.strategy.xh.upload.XHUploadProxy;
import com.xh.xhcore.common.http.strategy.xh.upload.bean.UploadFileEntity;
import com.xh.xhcore.common.util.JsonUtil;
import com.xuehai.service.box.BoxServer;
import com.xuehai.service.file.FileServiceCallback;
import com.xuehai.service.file.FileServiceStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields of its own, so user and school identity are read from UserManager each time a
 * request is built and follow whoever is logged in at that moment.
 */
public class BaseBrushApiImpl implements BaseBrushApi {


    /**
     * Returns true without consulting UserManager.
     */
    @Override
    public boolean checkUserNotEmpty() {
        return true;
    }

    /**
     * Shared builder for the methods that send an Object as body data. It sets the server type,
     * URL, method, the two identity headers, the optional body, thread switching and callback,
     * then calls request() and returns the proxy. The Map-based overloads below repeat these steps
     * but set query params instead of a body.
     */
    private <T> XHRequestOkHttpProxy brushRequest(String requestMethod, String serverType, String url, Object data,
                                                  boolean exchangeToMainThread, AbstractOnApiListener<T> listener) {
        XHRequestOkHttpProxy httpProxy = XHRequestProxy.createOkHttp();
        httpProxy.setServerType(serverType);
        httpProxy.setUrl(url);
        httpProxy.setMethod(requestMethod);
        httpProxy.addHeader("UserId", getUserId());
        httpProxy.addHeader("SchoolId", getSchoolId());
        // A null data object sends no body at all, so GET and DELETE with a null object go out
        // bare.
        if (data != null) {
            httpProxy.setBodyData(data);
        }
        httpProxy.setExchangeToMainThread(exchangeToMainThread);
        httpProxy.setCallback(listener);
        httpProxy.request();
        return httpProxy;
    }

    @Override
    public <T> XHRequestOkHttpProxy getRequest(String serverType, String url, Object object, AbstractOnApiListener<T> listener) {
        return brushRequest("GET", serverType, url, object, true, listener);
    }

    /**
     * Map entries become query parameters, and exchangeToMainThread is fixed to true; a null map
     * sends no query string.
     */
    @Override
    public <T> XHRequestOkHttpProxy getRequest(String serverType, String url, Map<String, String> params,
                                               AbstractOnApiListener<T> listener) {
        XHRequestOkHttpProxy httpProxy = XHRequestProxy.createOkHttp();
        httpProxy.setServerType(serverType);
        httpProxy.setUrl(url);
        httpProxy.setMethod("GET");
        httpProxy.addHeader("UserId", getUserId());
        httpProxy.addHeader("SchoolId", getSchoolId());
        if (params != null) {
            httpProxy.setQueryParams(params);
        }
        httpProxy.setExchangeToMainThread(true);
        httpProxy.setCallback(listener);
        httpProxy.request();
        return httpProxy;
    }

    /**
     * Same as the overload above, except the caller chooses whether the callback is switched to
     * the main thread.
     */
    @Override
    public <T> XHRequestOkHttpProxy getRequest(String serverType, String url, Map<String, String> params, boolean exchangeToMainThread,
                                               AbstractOnApiListener<T> listener) {
        XHRequestOkHttpProxy httpProxy = XHRequestProxy.createOkHttp();
        httpProxy.setServerType(serverType);
        httpProxy.setUrl(url);
        httpProxy.setMethod("GET");
        httpProxy.addHeader("UserId", getUserId());
        httpProxy.addHeader("SchoolId", getSchoolId());
        if (params != null) {
            httpProxy.setQueryParams(params);
        }
        httpProxy.setExchangeToMainThread(exchangeToMainThread);
        httpProxy.setCallback(listener);
        httpProxy.request();
        return httpProxy;
    }

    /**
     * POST with a Map puts the entries in the query parameters, not the body; use the Object
     * overload to send a body.
     */
    @Override
    public <T> XHRequestOkHttpProxy postRequest(String serverType, String url, Map<String, String> params,
                                                AbstractOnApiListener<T> listener) {
        XHRequestOkHttpProxy httpProxy = XHRequestProxy.createOkHttp();
        httpProxy.setServerType(serverType);
        httpProxy.setUrl(url);
        httpProxy.setMethod("POST");
        httpProxy.addHeader("UserId", getUserId());
        httpProxy.addHeader("SchoolId", getSchoolId());
        if (params != null) {
            httpProxy.setQueryParams(params);
        }
        httpProxy.setExchangeToMainThread(true);
        httpProxy.setCallback(listener);
        httpProxy.request();
        return httpProxy;
    }

    @Override
    public <T> XHRequestOkHttpProxy postRequest(String serverType, String url, Object data,
                                                AbstractOnApiListener<T> listener) {
        return brushRequest("POST", serverType, url, data, true, listener);
    }

    @Override
    public <T> XHRequestOkHttpProxy patchRequest(String serverType, String url, Object data,
                                                 AbstractOnApiListener<T> listener) {
        return brushRequest("PATCH", serverType, url, data, true, listener);
    }

    /**
     * The bean is returned right after request(), so its fields are filled only if the callbacks
     * run inside request(). setIsAsync(false) is set for that reason. Both query params and body
     * data may be given, and either one may be null.
     */
    @Override
    public <T> ResponseBean<T> requestSync(String requestMethod, String serverType, String url, Map<String, String> params, Object data,
                                           Class<T> clazz) {

        XHRequestOkHttpProxy httpProxy = XHRequestProxy.createOkHttp();
        httpProxy.setServerType(serverType);
        httpProxy.setUrl(url);
        httpProxy.setMethod(requestMethod);
        httpProxy.addHeader("UserId", getUserId());
        httpProxy.addHeader("SchoolId", getSchoolId());
        httpProxy.setIsAsync(false);
        if (data != null) {
            httpProxy.setBodyData(data);
        }
        if (params != null) {
            httpProxy.setQueryParams(params);
        }
        final ResponseBean<T> responseBean = new ResponseBean<>();
        // The listener receives the raw response string and parses it into clazz with JsonUtil. On
        // error, only the error code and the business message are copied into the bean.
        httpProxy.setCallback(new AbstractOnApiListener<String>() {

            @Override
            public void onSuccess(String result) {
                responseBean.setSuccess(true);
                responseBean.setData(JsonUtil.parseObject(result, clazz));
            }

            @Override
            public void onError(RequestFailBean errorBean) {
                responseBean.setSuccess(false);
                responseBean.setCode(errorBean.getErrorCode());
                responseBean.setMsg(errorBean.getBusinessErrorMsg());
            }
        });
        httpProxy.request();
        return responseBean;
    }

    @Override
    public <T> XHRequestOkHttpProxy deleteRequest(String serverType, String url, Object object,
                                                  AbstractOnApiListener<T> listener) {
        return brushRequest("DELETE", serverType, url, object, true, listener);
    }

    /**
     * DELETE with a Map sends the entries as query parameters; the Object overload above sends a
     * body instead.
     */
    @Override
    public <T> XHRequestOkHttpProxy deleteRequest(String serverType, String url, Map<String, String> params,
                                                  AbstractOnApiListener<T> listener) {
        XHRequestOkHttpProxy httpProxy = XHRequestProxy.createOkHttp();
        httpProxy.setServerType(serverType);
        httpProxy.setUrl(url);
        httpProxy.setMethod("DELETE");
        httpProxy.addHeader("UserId", getUserId());
        httpProxy.addHeader("SchoolId", getSchoolId());
        if (params != null) {
            httpProxy.setQueryParams(params);
        }
        httpProxy.setExchangeToMainThread(true);
        httpProxy.setCallback(listener);
        httpProxy.request();
        return httpProxy;
    }

    /**
     * Wraps the caller's listener so that any successful response is reported as true, whatever
     * the parsed result holds; a null listener makes both callbacks do nothing.
     */
    public XHRequestOkHttpProxy postBooleanRequest(String serverType, String url, Object object, final AbstractOnApiListener<Boolean> listener) {
        AbstractOnApiListener<Boolean> callback = new AbstractOnApiListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (listener != null)
                    listener.onSuccess(true);
            }

            @Override
            public void onError(RequestFailBean errorBean) {
                if (listener != null)
                    listener.onError(errorBean);
            }
        };
        return brushRequest("POST", serverType, url, object, true, callback);
    }

    /**
     * Uploads one file with the extra path ["mistakenotebook", current millis], so each call gets
     * its own timestamp segment. The read, connect and write timeouts are each set to 30000, the
     * JSON params come from getFileServerParam, and results are forwarded through listener.success
     * and listener.failed with progress only logged.
     */
    @Override
    public XHUploadOkHttpProxy postFileRequest(String url, String localPath, AbstractOnApiListener<String> listener) {
        List<String> extraPath = new ArrayList<>(2);
        extraPath.add("mistakenotebook");
        extraPath.add("" + System.currentTimeMillis());

        LogUtils.d("TopicTrainingUpload", "postFileRequest start url=" + url + ", localPath=" + localPath + ", extraPath=" + extraPath);
        XHUploadOkHttpProxy uploadProxy = XHUploadProxy.createOkHttp()
                .addHeader("UserId", getUserId())
                .addHeader("SchoolId", getSchoolId())
                .setUrl(url)
                .setLocalPath(localPath)
                .setRequestJsonParams(getFileServerParam("CA106004"))
                .setExchangeToMainThread(true)
                .setReadTimeout(30000)
                .setConnectTimeout(30000)
                .setWriteTimeout(30000)
                .setAliyunExtraPath(extraPath)
                .setCallback(new XHRequestCallBack.XHUploadCallBack() {
                    @Override
                    public void success(int requestId, String response) {
                        LogUtils.d("TopicTrainingUpload", "postFileRequest success reqId=" + requestId + ", localPath=" + localPath + ", filePath=" + response);
                        if (listener != null)
                            listener.success(response);
                    }

                    @Override
                    public void failed(int requestId, String errorMessage) {
                        LogUtils.e("TopicTrainingUpload", "postFileRequest failed code=" + requestId + ", msg=" + errorMessage + ", localPath=" + localPath);

                        if (listener != null)
                            listener.failed(requestId, errorMessage);
                    }

                    @Override
                    public void onProgress(int requestId, double total, double current, String status) {
                        // The base onProgress still runs before the extra log line.
                        super.onProgress(requestId, total, current, status);
                        LogUtils.d("TopicTrainingUpload", "postFileRequest progress id=" + requestId + ", now=" + current + ", total=" + total + ", localPath=" + localPath);
                    }
                });
        ((UploadOkHttp) uploadProxy.getBaseRequest()).setConnectionKeepAliveMillis(0L);
        return uploadProxy.request();
    }

    /**
     * Builds the JSON parameters for the file server, with headList as a nested JSON string rather
     * than an object. For code "CA106004" the result is
     * {"headList":"{\"XH-Application\":\"CA106004\"}","timeout":30}. If put throws, the error is
     * logged and whatever was already added is returned, possibly "{}".
     */
    private String getFileServerParam(String code) {
        JSONObject headObject = new JSONObject();
        JSONObject object = new JSONObject();
        try {
            headObject.put("XH-Application", code);
            object.put("headList", headObject.toString());
            object.put("timeout", 30);
        } catch (JSONException e) {
            LogUtils.e("TopicTrainingUpload", "getFileServerParam error=" + e.getMessage());
        }
        return object.toString();
    }

    /**
     * Returns the same UploadResBean that the callbacks fill, so the caller sees its fields set
     * only after the upload has reported. With filePath "hw" and addTimestamp true, the path
     * segments are ["gqstu", "hw", millis].
     */
    @Override
    public UploadResBean postFileRequest(String url, String localPath, String filePath, boolean addTimestamp,
                                         AbstractOnApiListener<UploadResBean> listener) {
        // Path segments are "gqstu", then filePath when it is not null or empty, then the current
        // milliseconds when addTimestamp is set.
        List<String> extraPath = new ArrayList<>(2);
        extraPath.add("gqstu");
        if (!TextUtils.isEmpty(filePath))
            extraPath.add(filePath);
        if (addTimestamp)
            extraPath.add("" + System.currentTimeMillis());
        final UploadResBean result = new UploadResBean();
        // The file is passed as an UploadFileEntity through setUploadLocalPath; this overload sets
        // no timeouts and no JSON params.
        UploadFileEntity uploadFileEntity = new UploadFileEntity(localPath);
        XHUploadProxy.createOkHttp()
                .addHeader("UserId", getUserId())
                .addHeader("SchoolId", getSchoolId())
                .setUrl(url)
                .setUploadLocalPath(uploadFileEntity)
                .setAliyunExtraPath(extraPath)
                .setExchangeToMainThread(true)
                .setCallback(new XHRequestCallBack.XHUploadCallBack() {

                    @Override
                    public void success(int requestId, String response) {
                        result.setSuccess(true);
                        // Success always records code 200 and stores the server response string as
                        // the message.
                        result.setCode(200);
                        result.setMsg(response);
                        if (listener != null)
                            listener.onSuccess(result);
                    }

                    @Override
                    public void failed(int requestId, String errorMessage) {
                        result.setSuccess(false);
                        // On failure the code field holds the requestId handed to failed, and the
                        // listener is notified through failed rather than onSuccess.
                        result.setCode(requestId);
                        result.setMsg(errorMessage);
                        if (listener != null)
                            listener.failed(requestId, errorMessage);
                    }
                })
                .request();
        return result;
    }

    /**
     * Uploads several files in one request with the extra path ["gqstu", current millis]. The JSON
     * params carry a timeout of 30000, while getFileServerParam uses 30.
     */
    @Override
    public XHUploadOkHttpProxy postFileRequest(String url, List<String> localPaths, AbstractOnApiListener<String> listener) {
        List<String> extraPath = new ArrayList<>(2);
        extraPath.add("gqstu");
        extraPath.add("" + System.currentTimeMillis());
        // Calling toArray on a null list throws NullPointerException before any request is built;
        // an empty list passes an empty array.
        String[] strings = localPaths.toArray(new String[localPaths.size()]);
        return XHUploadOkHttpProxy.createOkHttp()
                .addHeader("UserId", getUserId())
                .addHeader("SchoolId", getSchoolId())
                .setUrl(url)
                .setLocalPaths(strings)
                .setRequestJsonParams("{\"timeout\":30000}")//Json格式参数，设置成超时的时间
                .setExchangeToMainThread(true)
                .setAliyunExtraPath(extraPath)
                .setCallback(new XHRequestCallBack.XHUploadCallBack() {
                    @Override
                    public void success(int requestId, String response) {
                        if (listener != null)
                            listener.success(response);
                    }

                    @Override
                    public void failed(int requestId, String errorMessage) {
                        if (listener != null)
                            listener.failed(requestId, errorMessage);
                    }
                })
                .request();
    }

    /**
     * Plain HTTP download to savePath with the JSON params set to null. Success and failure are
     * forwarded unchanged when a listener is present.
     */
    @Override
    public XHDownloadOkHttpProxy downloadFileRequest(String url, String savePath, AbstractOnApiListener<String> listener) {
        return XHDownloadProxy.createOkHttp()
                .addHeader("UserId", getUserId())
                .addHeader("SchoolId", getSchoolId())
                .setUrl(url)
                .setSavePath(savePath)
                .setRequestJsonParams(null)
                .setExchangeToMainThread(true)
                .setCallback(new XHRequestCallBack.XHDownloadCallBack() {
                    @Override
                    public void success(String response) {
                        if (null != listener) {
                            listener.success(response);
                        }
                    }

                    @Override
                    public void failed(int requestId, String errorMessage) {

                        if (null != listener) {
                            listener.failed(requestId, errorMessage);
                        }
                    }
                }).request();
    }

    /**
     * Asks BoxServer for the file first; beforeStart is ignored. Any BoxServer failure discards
     * its code and message and retries the same url and savePath through downloadFileRequest, so
     * the listener only hears the fallback's outcome. Returns no handle, so the caller cannot
     * cancel this download.
     */
    @Override
    public void downloadFileRequestWithBox(String url, String savePath, AbstractOnApiListener<String> listener) {
        FileServiceStatus.DownRequest request = new FileServiceStatus.DownRequest(url, savePath);
        BoxServer.getInstance().download(request, new FileServiceCallback.Download() {
            @Override
            public void beforeStart(boolean hasLocalFile, XHDownloadOkHttpProxy httpProxy) {

            }

            @Override
            public void failed(int code, String msg) {
                downloadFileRequest(url, savePath, listener);
            }

            @Override
            public void success(String path) {
                if (null != listener) {
                    listener.success(path);
                }
            }
        });
    }

    /**
     * Both identity getters query UserManager on every call; the user id is a String and the
     * school id an int.
     */
    public String getUserId() {
        return UserManager.getInstance().getStrUserId();
    }

    public int getSchoolId() {
        return UserManager.getInstance().getSchoolId();
    }
}
