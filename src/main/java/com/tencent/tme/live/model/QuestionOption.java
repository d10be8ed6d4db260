package com.tencent.tme.live.model;

public class QuestionOption {
    public String content;
    public int takeNumber;
    public int optionId;
    /**
     * fromNotify in QuestionBean fills these two with the parent question's ids.
     */
    public String questionId;
    public String scheduleId;
    public boolean selected = false; // 是否选中
}
