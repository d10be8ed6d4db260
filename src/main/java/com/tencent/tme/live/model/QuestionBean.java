/*
 * Models a live quiz question built from a real-time question notification. fromNotify copies the
 * question, its non-null options and its timing, stamping every option with the question and
 * schedule ids, and also rewrites the static updateIntervalMs that all instances share. isValid
 * decides whether the question is usable, and the getters near the end give the quiz window its
 * time, title, type, reward and vote total.
 */
package com.tencent.tme.live.model;

import android.text.TextUtils;

import com.tencent.protocol.tme.broadcastMsg.Option;
import com.tencent.protocol.tme.broadcastMsg.RealtimeQuestionNotify;
import com.tencent.tme.live.emoji.LangUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 实时竞猜题目
 */
public class QuestionBean {
    /**
     * Final and initialised here, so it is never null and starts empty.
     */
    public final List<QuestionOption> options = new ArrayList<>();
    public String content;
    public int expire;  // 过期时间
    public int playType;
    public String scheduleId;
    public String questionId;  // 题目ID
    public int duration;
    public int points;
    /**
     * Static, so shared by all questions: each fromNotify call overwrites it for every instance.
     * For example an update period of 5 gives 5000 ms, while a missing or non-positive period
     * gives the 8000 ms default.
     */
    public static int updateIntervalMs = 8 * 1000;

    public int getOptionCount() {
        return options == null ? 0 : options.size();
    }

    /**
     * Returns null rather than throwing for any index outside 0 to size minus 1.
     */
    public QuestionOption getOption(int index) {
        if (options == null || options.size() == 0 || index < 0 || index >= options.size()) {
            return null;
        }
        return options.get(index);
    }

    /**
     * A question is valid only with a non-empty id, at least two options, and positive expire and
     * duration; for example one option, or expire 0, rejects it.
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(questionId)) {
            return false;
        }
        if (getOptionCount() < 2) {
            return false;
        }
        if (expire <= 0) {
            return false;
        }
        if (duration <= 0) {
            return false;
        }
        return true;
    }

    public static QuestionBean fromNotify(RealtimeQuestionNotify notify) {
        if (notify == null) {
            return null;
        }
        QuestionBean questionBean = new QuestionBean();
        questionBean.questionId = notify.question_id;
        // A null id becomes empty, which isValid then rejects.
        if (questionBean.questionId == null) {
            questionBean.questionId = "";
        }
        questionBean.content = LangUtil.getLangText(notify.content);
        questionBean.expire = LangUtil.toIntOrZero(notify.expire);
        questionBean.scheduleId = notify.schedule_id;
        if (questionBean.scheduleId == null) {
            questionBean.scheduleId = "";
        }
        List<Option> optionList = notify.option_list;
        if (optionList != null && optionList.size() > 0) {
            // Null entries are skipped, so options may end up shorter than option_list.
            for (Option option : optionList) {
                if (option == null) {
                    continue;
                }
                QuestionOption item = new QuestionOption();
                item.content = LangUtil.getLangText(option.option_content);
                item.takeNumber = LangUtil.toIntOrZero(option.take_number);
                item.optionId = LangUtil.toIntOrZero(option.option_id);
                item.questionId = questionBean.questionId;
                item.scheduleId = questionBean.scheduleId;
                questionBean.options.add(item);
            }
        }
        questionBean.playType = LangUtil.toIntOrZero(notify.play_type);
        questionBean.duration = LangUtil.toIntOrZero(notify.duration);
        questionBean.points = LangUtil.toIntOrZero(notify.points);

        int interval = LangUtil.toIntOrZero(notify.update_period);
        if (interval <= 0) {
            interval = 8;
        }
        updateIntervalMs = interval * 1000;
        return questionBean;
    }

    // the quiz window's view of the question: times in seconds, the reward in points
    public int getTotalTime() {
        return duration;
    }

    public int getLeftTime() {
        return expire;
    }

    public String getTitle() {
        return content;
    }

    public int getType() {
        return playType;
    }

    public int getReward() {
        return points;
    }

    /**
     * Sums takeNumber over all options; with no options it returns 0.
     */
    public int getTotalVotes() {
        int total = 0;
        for (QuestionOption option : options) {
            total += option.takeNumber;
        }
        return total;
    }

    @Override
    public String toString() {
        return "QuestionBean{" +
                "optionBeanList.size=" + (options == null ? 0 : options.size()) +
                ", questionId='" + questionId + '\'' +
                ", content='" + content + '\'' +
                ", expire=" + expire +
                ", duration=" + duration +
                ", points=" + points +
                ", updatePeriod=" + updateIntervalMs +
                '}';
    }
}
