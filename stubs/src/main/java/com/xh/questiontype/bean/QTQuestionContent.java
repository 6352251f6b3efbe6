// Stand-in for the question-type library's QTQuestionContent: a question's stem and reference answers.
package com.xh.questiontype.bean;

import java.util.List;

/** No getters for names that the app's QuestionBean subclass declares itself (index, questionUserType, layoutType, ...). */
public class QTQuestionContent {
    private String questionId;
    /** 1 choice, 3 fill-in, 5 picture words, 6 handwriting, 9 listening, ... */
    private int questionSystemType;
    private int stemContentType;
    /** HTML. */
    private String stemContent;
    private int proofreadType;
    private List<QTQuestionAnswer> answerFileList;

    public String getQuestionId() { return questionId; }
    public void setQuestionId(String questionId) { this.questionId = questionId; }
    public int getQuestionSystemType() { return questionSystemType; }
    public void setQuestionSystemType(int questionSystemType) { this.questionSystemType = questionSystemType; }
    public int getStemContentType() { return stemContentType; }
    public void setStemContentType(int stemContentType) { this.stemContentType = stemContentType; }
    public String getStemContent() { return stemContent; }
    public void setStemContent(String stemContent) { this.stemContent = stemContent; }
    public int getProofreadType() { return proofreadType; }
    public void setProofreadType(int proofreadType) { this.proofreadType = proofreadType; }
    public List<QTQuestionAnswer> getAnswerFileList() { return answerFileList; }
    public void setAnswerFileList(List<QTQuestionAnswer> answerFileList) { this.answerFileList = answerFileList; }
}
