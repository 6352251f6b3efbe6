// Stand-in for the question-type library's QTQuestion: one question as shown by QTQuestionView.
package com.xh.questiontype.bean;

import java.util.List;

public class QTQuestion {
    /** Public as well as behind getQTQuestionEntity(): Kotlin callers use both qTQuestionEntity and qtQuestionEntity. */
    public QTQuestionEntity qTQuestionEntity;
    /** Public as well as behind isShowAnswer(): Kotlin callers use both showAnswer and isShowAnswer. */
    public boolean showAnswer;
    private List<QTQuestionEntity> qtQuestionEntityList;
    private int clientType;
    /** 1 doing, 2 self-proofread, 4 submitted (answers shown). */
    private int sceneType = 1;

    public QTQuestionEntity getQTQuestionEntity() { return qTQuestionEntity; }
    public void setQTQuestionEntity(QTQuestionEntity entity) { qTQuestionEntity = entity; }
    public List<QTQuestionEntity> getQTQuestionEntityList() { return qtQuestionEntityList; }
    public void setQTQuestionEntityList(List<QTQuestionEntity> list) { qtQuestionEntityList = list; }
    public boolean isShowAnswer() { return showAnswer; }
    public void setShowAnswer(boolean showAnswer) { this.showAnswer = showAnswer; }
    public int getClientType() { return clientType; }
    public void setClientType(int clientType) { this.clientType = clientType; }
    public int getSceneType() { return sceneType; }
    public void setSceneType(int sceneType) { this.sceneType = sceneType; }
}
