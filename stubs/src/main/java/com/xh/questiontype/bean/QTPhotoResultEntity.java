// Stand-in for the question-type library's QTPhotoResultEntity: one photo taken as an answer.
package com.xh.questiontype.bean;

public class QTPhotoResultEntity {
    private String filePath;
    private int width;
    private int height;
    private String url;
    private String remark;

    public QTPhotoResultEntity(String filePath, int width, int height, String url, String remark) {
        this.filePath = filePath;
        this.width = width;
        this.height = height;
        this.url = url;
        this.remark = remark;
    }

    public String getFilePath() { return filePath; }
}
