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

    public String getText() {
        return content;
    }

    public int getVoteCount() {
        return takeNumber;
    }

    /** Odd option ids stand on the yellow side of the vote bars, even ones on the blue side. */
    public boolean isYellow() {
        return optionId % 2 == 1;
    }
}
