// Stand-in for the question-type library's QTQuestionAnswer: one reference answer (Gson-read from answerFiles).
package com.xh.questiontype.bean;

public class QTQuestionAnswer {
    private int index;
    /** 2 text input, 3 handwriting. */
    private int inputType;
    /** HTML; for choice questions the right letters, e.g. "A" or "AC". */
    private String answerContent;
    /** Number of choice options; 0 means A-D. */
    private int optionsNum;

    public int getIndex() { return index; }
    public int getInputType() { return inputType; }
    public int getOptionsNum() { return optionsNum; }
    public String getAnswerContent() { return answerContent; }
    public void setAnswerContent(String answerContent) { this.answerContent = answerContent; }

    /** True when the content holds a LaTeX formula (mathquill span or TeX delimiters). */
    public boolean isAnswerLatex() {
        return answerContent != null && (answerContent.contains("embedded-latex")
                || answerContent.contains("\\(") || answerContent.contains("$$"));
    }
}
