/*
 * Uploads local files to BASE_FILE_OSS_UPLOAD_URL through the inherited postFileRequest and
 * collects each remote URL into the public map, keyed by local path. uploadHwFiles merges one task
 * per file and hands the whole map to the listener once all have finished, or reports the first
 * error. The map is only ever added to here, so entries from earlier batches on the same instance
 * stay in it and appear in later results.
 */
package com.xh.daily.network;

import com.xh.daily.network.response.RequestFailBean;
import com.xh.xhcore.common.http.strategy.LogUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceUploadManager extends BaseBrushApiImpl {

    public static final String TAG = "ResourceUploadManager";
    /**
     * Local path to uploaded URL. Uploading the same path twice keeps only the latest URL, and the
     * map is shared by every upload made through this instance.
     */
    public Map<String, String> map = new HashMap<>();

    public interface ResourceUploadListener {
        void onSuccess(Map<String, String> fileUrls);

        void onError(Throwable t);

        void showProgress(String... hints);

        void hideProgress();
    }

    /**
     * onSuccess receives this instance's map itself, not a copy. An empty list completes at once
     * and passes the map as it stands. As with downloads, a null listener throws at showProgress.
     */
    public void uploadHwFiles(List<String> filePaths, ResourceUploadListener listener) {
        List<Observable<Map<String, String>>> obList = new ArrayList();
        for (String file : filePaths) {
            obList.add(createUploadTask(file));
        }
        listener.showProgress();
        Observable.merge(obList).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Map<String, String> value) {
                        LogUtils.d(TAG, "UploadSuccess: " + value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.hideProgress();
                        listener.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        listener.hideProgress();
                        listener.onSuccess(map);
                    }
                });
    }

    /**
     * Each emitted value is the whole shared map, not just this file's entry; onNext in
     * uploadHwFiles only logs it.
     */
    private Observable<Map<String, String>> createUploadTask(String filePath) {
        return Observable.create(emitter -> httpUpload(filePath, new ResourceUploadListener() {
            @Override
            public void onSuccess(Map<String, String> fileUrls) {
                emitter.onNext(fileUrls);
                emitter.onComplete();
            }

            @Override
            public void onError(Throwable t) {
                // A failure after the batch has already ended is dropped, not sent to the global handler.
                emitter.tryOnError(t);
                // Ignored if the error above has already ended the stream.
                emitter.onComplete();
            }

            @Override
            public void showProgress(String... hints) {
            }

            @Override
            public void hideProgress() {
            }
        }));
    }

    /**
     * The file's existence and length (0 when missing) are only logged; a missing file is still
     * sent to postFileRequest. On success the URL is stored under filePath before the listener is
     * told, so the map it receives already contains this file. On error the code, tip and HTTP
     * message are logged and then replaced by a Throwable naming the path.
     */
    public void httpUpload(String filePath, ResourceUploadListener listener) {
        listener.showProgress();
        File file = new File(filePath);
        LogUtils.d(TAG, "httpUpload start path=" + filePath + ", exists=" + file.exists() + ", length=" + file.length());
        postFileRequest(NetConstant.INSTANCE.getBASE_FILE_OSS_UPLOAD_URL(), filePath, new AbstractOnApiListener<String>() {
            @Override
            public void onSuccess(String resultObj) {
                LogUtils.d(TAG, "httpUpload success path=" + filePath + ", url=" + resultObj);
                listener.hideProgress();
                map.put(filePath,resultObj);
                listener.onSuccess(map);
            }

            @Override
            public void onError(RequestFailBean errorBean) {
                LogUtils.e(TAG, "httpUpload error path=" + filePath
                        + ", code=" + errorBean.getErrorCode() + ", tip=" + errorBean.getTipInfo() + ", httpMsg=" + errorBean.getHttpMsg());
                listener.hideProgress();
                listener.onError(new Throwable("文件上传失败：" + filePath));
            }
        });
    }
}
