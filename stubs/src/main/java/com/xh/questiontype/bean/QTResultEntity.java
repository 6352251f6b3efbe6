// Stand-in for the question-type library's QTResultEntity: the pupil's reply and marks for one answer slot.
package com.xh.questiontype.bean;

import java.util.ArrayList;
import java.util.List;

/** Gson reads and writes the fields, so their names are the answer JSON. */
public class QTResultEntity {
    private int index;
    /** Stroke JSON, choice letters or text; later a local .hw path or a URL. */
    private String stuReply;
    private String stuReplyCachedBitmapPath;
    private String stuReviseData;
    private String tchCorrect;
    private String tchCorrectTempAll;
    private String tchCorrectReviseData;
    /** 1 right, 2 wrong, 3 half right, 0 not marked. */
    private byte proofreadResult;
    private int inputType;
    private boolean showProofreadRed;
    private boolean repeatRevise;
    private boolean tchRepeatRevise;
    private boolean showAnswerImg;
    private boolean seekHelp;
    /** -1 means no section chosen. */
    private int sectionIndex = -1;
    private boolean exhibition;
    private byte sectionProofreadResult;
    private float score;
    private float correctScore;
    private boolean proofreadResultChanged;
    private int answerImgLeftMargin;
    private int answerImgTopMargin;
    private float answerImgScale;
    private List<QTPhotoResultEntity> photoStuReply;
    private String replyConfig;

    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public String getStuReply() { return stuReply; }
    public void setStuReply(String stuReply) { this.stuReply = stuReply; }
    public String getStuReplyCachedBitmapPath() { return stuReplyCachedBitmapPath; }
    public void setStuReplyCachedBitmapPath(String path) { this.stuReplyCachedBitmapPath = path; }
    public String getStuReviseData() { return stuReviseData; }
    public void setStuReviseData(String stuReviseData) { this.stuReviseData = stuReviseData; }
    public String getTchCorrect() { return tchCorrect; }
    public void setTchCorrect(String tchCorrect) { this.tchCorrect = tchCorrect; }
    public String getTchCorrectTempAll() { return tchCorrectTempAll; }
    public void setTchCorrectTempAll(String tchCorrectTempAll) { this.tchCorrectTempAll = tchCorrectTempAll; }
    public String getTchCorrectReviseData() { return tchCorrectReviseData; }
    public void setTchCorrectReviseData(String tchCorrectReviseData) { this.tchCorrectReviseData = tchCorrectReviseData; }
    public byte getProofreadResult() { return proofreadResult; }
    public void setProofreadResult(byte proofreadResult) { this.proofreadResult = proofreadResult; }
    public int getInputType() { return inputType; }
    public void setInputType(int inputType) { this.inputType = inputType; }
    public boolean isShowProofreadRed() { return showProofreadRed; }
    public void setShowProofreadRed(boolean showProofreadRed) { this.showProofreadRed = showProofreadRed; }
    public boolean isRepeatRevise() { return repeatRevise; }
    public void setRepeatRevise(boolean repeatRevise) { this.repeatRevise = repeatRevise; }
    public boolean isTchRepeatRevise() { return tchRepeatRevise; }
    public void setTchRepeatRevise(boolean tchRepeatRevise) { this.tchRepeatRevise = tchRepeatRevise; }
    public boolean isShowAnswerImg() { return showAnswerImg; }
    public void setShowAnswerImg(boolean showAnswerImg) { this.showAnswerImg = showAnswerImg; }
    public boolean isSeekHelp() { return seekHelp; }
    public void setSeekHelp(boolean seekHelp) { this.seekHelp = seekHelp; }
    public int getSectionIndex() { return sectionIndex; }
    public void setSectionIndex(int sectionIndex) { this.sectionIndex = sectionIndex; }
    public boolean isExhibition() { return exhibition; }
    public void setExhibition(boolean exhibition) { this.exhibition = exhibition; }
    public byte getSectionProofreadResult() { return sectionProofreadResult; }
    public void setSectionProofreadResult(byte result) { this.sectionProofreadResult = result; }
    public float getScore() { return score; }
    public void setScore(float score) { this.score = score; }
    public float getCorrectScore() { return correctScore; }
    public void setCorrectScore(float correctScore) { this.correctScore = correctScore; }
    public boolean isProofreadResultChanged() { return proofreadResultChanged; }
    public void setProofreadResultChanged(boolean changed) { this.proofreadResultChanged = changed; }
    public int getAnswerImgLeftMargin() { return answerImgLeftMargin; }
    public void setAnswerImgLeftMargin(int margin) { this.answerImgLeftMargin = margin; }
    public int getAnswerImgTopMargin() { return answerImgTopMargin; }
    public void setAnswerImgTopMargin(int margin) { this.answerImgTopMargin = margin; }
    public float getAnswerImgScale() { return answerImgScale; }
    public void setAnswerImgScale(float answerImgScale) { this.answerImgScale = answerImgScale; }
    public List<QTPhotoResultEntity> getPhotoStuReply() { return photoStuReply; }
    public void setPhotoStuReply(List<QTPhotoResultEntity> photoStuReply) { this.photoStuReply = photoStuReply; }
    public String getReplyConfig() { return replyConfig; }
    public void setReplyConfig(String replyConfig) { this.replyConfig = replyConfig; }

    /** Adds a photo reply; false when it is null. */
    public boolean addPhotoStuReply(QTPhotoResultEntity photo) {
        if (photo == null) return false;
        if (photoStuReply == null) photoStuReply = new ArrayList<>();
        return photoStuReply.add(photo);
    }
}
