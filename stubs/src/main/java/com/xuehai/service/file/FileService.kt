// Stand-in for the platform's FileServiceStatus.DownRequest and FileServiceCallback.Download (box file service).
package com.xuehai.service.file

import com.xh.xhcore.common.http.strategy.xh.download.XHDownloadOkHttpProxy

class FileServiceStatus {
    class DownRequest(val url: String?, val savePath: String?)
}

class FileServiceCallback {
    interface Download {
        fun beforeStart(hasLocalFile: Boolean, httpProxy: XHDownloadOkHttpProxy?)

        fun failed(code: Int, msg: String?)

        fun success(path: String?)
    }
}
