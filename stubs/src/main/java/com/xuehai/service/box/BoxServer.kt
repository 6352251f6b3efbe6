// Stand-in for the platform's BoxServer: the classroom box is not here, so every download through it fails (callers fall back to HTTP).
package com.xuehai.service.box

import com.xuehai.service.file.FileServiceCallback
import com.xuehai.service.file.FileServiceStatus

class BoxServer private constructor() {
    fun download(request: FileServiceStatus.DownRequest, callback: FileServiceCallback.Download) {
        callback.failed(-1, "no classroom box")
    }

    companion object {
        private val instance = BoxServer()

        @JvmStatic
        fun getInstance(): BoxServer = instance
    }
}
