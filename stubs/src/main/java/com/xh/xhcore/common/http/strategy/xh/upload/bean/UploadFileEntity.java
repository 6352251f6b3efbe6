// Stand-in for the core library's UploadFileEntity: one local file to upload.
package com.xh.xhcore.common.http.strategy.xh.upload.bean;

public class UploadFileEntity {
    private final String localPath;

    public UploadFileEntity(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalPath() {
        return localPath;
    }
}
