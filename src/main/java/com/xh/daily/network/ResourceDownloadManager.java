/*
 * Turns a remote resource path into a local file, reusing files already on disk and otherwise
 * downloading through the inherited downloadFileRequestWithBox. The single-file entry points pick
 * a save location from FileUtils and call downloadFile. downloadAnswerFiles wraps each file in an
 * Observable task and merges them, reporting one success once every task completes, or the first
 * error. Each network download is bracketed by showProgress and hideProgress on the listener it
 * was given.
 */
package com.xh.daily.network;

import android.text.TextUtils;

import com.xh.daily.network.response.RequestFailBean;
import com.xh.daily.util.FileUtils;
import com.xh.xhcore.common.http.strategy.LogUtils;
import com.xh.xhcore.common.util.XHFileUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ResourceDownloadManager extends BaseBrushApiImpl {
    public static final String TAG = "ResourceDownloadManager";

    public interface ResourceDownloadListener {
        void onSuccess(String localPath);

        void onError(Throwable t);

        void showProgress(String... hints);

        void hideProgress();
    }

    public void downloadListenerFile(String filePath, ResourceDownloadListener listener) {
        String savePath = FileUtils.getLocalPathForListener(filePath);
        downloadFile(filePath, savePath, listener);
    }

    public void downloadLectureFile(String filePath, ResourceDownloadListener listener) {
        String savePath = FileUtils.getLocalPathForLecture(filePath);
        downloadFile(filePath, savePath, listener);
    }

    /**
     * A null listener throws at showProgress. Per-file progress is swallowed by each task's inner
     * listener, so the caller sees one showProgress and one hideProgress for the whole batch. An
     * empty list completes at once, giving hideProgress and onSuccess right away. onSuccess
     * receives the fixed text "All download success!", not the local paths, which are only logged
     * in onNext.
     */
    public void downloadAnswerFiles(List<String> filePaths, ResourceDownloadListener listener) {
        List<Observable<String>> obList = new ArrayList();
        for (String file : filePaths) {
            obList.add(createDownloadTask(file, FileUtils.getAnswerFileSavePath(file)));
        }
        listener.showProgress();
        Observable.merge(obList).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String value) {
                        LogUtils.d(TAG, "DownloadSuccess: " + value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.hideProgress();
                        listener.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        listener.hideProgress();
                        listener.onSuccess("All download success!");
                    }
                });
    }

    /**
     * Each subscription runs downloadFile, which answers synchronously when the file is already
     * local. Otherwise it answers later from the download callback. After onError, the onComplete
     * call is ignored by the emitter because the stream has already ended.
     */
    private Observable<String> createDownloadTask(String filePath, final String savePath) {
        return Observable.create(emitter -> downloadFile(filePath, savePath, new ResourceDownloadListener() {
            @Override
            public void onSuccess(String localPath) {
                emitter.onNext(localPath);
                emitter.onComplete();
            }

            @Override
            public void onError(Throwable t) {
                emitter.onError(t);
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
     * The order of checks matters: an existing local filePath is returned as-is even when savePath
     * is empty, and an existing file at savePath is reused without checking its contents. A
     * download starts only when neither path exists and savePath is not empty.
     */
    public void downloadFile(String filePath, String savePath, ResourceDownloadListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener不能为空");
        }
        // 是本地文件
        if (XHFileUtil.isFileExists(filePath)) {
            listener.onSuccess(filePath);
            return;
        }

        if (TextUtils.isEmpty(savePath)) {
            listener.onError(new IllegalArgumentException("本地路径为空"));
            return;
        }

        File file = new File(savePath);
        if (file.exists()) {
            listener.onSuccess(savePath);
            return;
        }
        httpDownload(filePath, savePath, listener);
    }

    /**
     * The listener's onSuccess gets whatever path string the download reports. Failures replace
     * the RequestFailBean with a Throwable naming filePath, so error codes do not reach the
     * caller.
     */
    private void httpDownload(String filePath, String savePath, ResourceDownloadListener listener) {
        listener.showProgress();
        downloadFileRequestWithBox(filePath, savePath, new AbstractOnApiListener<String>() {
            @Override
            public void onSuccess(String localPath) {
                listener.hideProgress();
                listener.onSuccess(localPath);
            }

            @Override
            public void onError(RequestFailBean errorBean) {
                listener.hideProgress();
                listener.onError(new Throwable("文件下载失败：" + filePath));
            }
        });
    }
}
