// The question-type settings that QTConfiguration reads and writes once it is initialised.
package com.xh.questiontype;

import android.view.Gravity;

public class QTParameter {
    /**
     * Plain settings holder: each setter stores its value unchecked and has no side effects, so
     * callers own any range rules.
     */
    private boolean multiSubsectionAnswerType;
    private float stemHwBgAlpha = 0.5f;
    private boolean stemNoWritable;
    private boolean ignoreHalfRight;
    /**
     * Gravity.END follows layout direction, so the default is top-right in left-to-right layouts
     * and top-left in right-to-left ones.
     */
    private int correctProofreadGravity = Gravity.END | Gravity.TOP;
    private boolean openHyperTranslate;
    private int answerHintProofreadType = 3;
    /** 1 handwriting only, 2 photo only, 3 handwriting or photo. */
    private int inputWriteAnswerMode = 1;
    /**
     * All booleans default to false, so each feature they switch stays off until it is set.
     */
    private boolean showQuestionSrc;

    public boolean isMultiSubsectionAnswerType() { return multiSubsectionAnswerType; }
    public void setMultiSubsectionAnswerType(boolean value) { multiSubsectionAnswerType = value; }
    public float getStemHwBgAlpha() { return stemHwBgAlpha; }
    public void setStemHwBgAlpha(float alpha) { stemHwBgAlpha = alpha; }
    public boolean isStemNoWritable() { return stemNoWritable; }
    public void setStemNoWritable(boolean value) { stemNoWritable = value; }
    public boolean isIgnoreHalfRight() { return ignoreHalfRight; }
    public void setIgnoreHalfRight(boolean value) { ignoreHalfRight = value; }
    public int getCorrectProofreadGravity() { return correctProofreadGravity; }
    public void setCorrectProofreadGravity(int gravity) { correctProofreadGravity = gravity; }
    public boolean isOpenHyperTranslate() { return openHyperTranslate; }
    public void setOpenHyperTranslate(boolean value) { openHyperTranslate = value; }
    public int getAnswerHintProofreadType() { return answerHintProofreadType; }
    public void setAnswerHintProofreadType(int type) { answerHintProofreadType = type; }
    /**
     * Each test compares against one value, so a mode outside 1 to 3 makes all three tests false.
     */
    public boolean isInputWriteWriteMode() { return inputWriteAnswerMode == 1; }
    public boolean isInputWritePhotoMode() { return inputWriteAnswerMode == 2; }
    public boolean isInputWriteWriteOrPhotoMode() { return inputWriteAnswerMode == 3; }
    public int getInputWriteAnswerMode() { return inputWriteAnswerMode; }
    /**
     * Whatever int is stored decides the three is…Mode tests above; e.g. 2 makes only
     * isInputWritePhotoMode true.
     */
    public void setInputWriteAnswerMode(int mode) { inputWriteAnswerMode = mode; }
    public boolean isShowQuestionSrc() { return showQuestionSrc; }
    public void setShowQuestionSrc(boolean value) { showQuestionSrc = value; }
}
