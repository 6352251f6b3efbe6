// Stand-in for the question-type library's QTQuestionEntity: content plus the pupil's replies.
package com.xh.questiontype.bean;

import android.util.SparseArray;

public class QTQuestionEntity {
    private QTQuestionContent questionContent;
    /** The pupil's replies, keyed by answer index. */
    private SparseArray<QTResultEntity> resultDataSparse;
    /** Strokes written on the stem. */
    private QTResultEntity stemData;
    private int selectedIndex;

    public QTQuestionContent getQuestionContent() { return questionContent; }
    public void setQuestionContent(QTQuestionContent questionContent) { this.questionContent = questionContent; }
    public SparseArray<QTResultEntity> getResultDataSparse() { return resultDataSparse; }
    public void setResultDataSparse(SparseArray<QTResultEntity> resultDataSparse) { this.resultDataSparse = resultDataSparse; }
    public QTResultEntity getStemData() { return stemData; }
    public void setStemData(QTResultEntity stemData) { this.stemData = stemData; }
    public int getSelectedIndex() { return selectedIndex; }
    public void setSelectedIndex(int selectedIndex) { this.selectedIndex = selectedIndex; }
}
