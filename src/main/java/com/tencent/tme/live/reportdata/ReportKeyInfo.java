/*
 * Holds a session id and user id for a report, copied from a Builder whose defaults come from
 * TimeUtil.
 */
package com.tencent.tme.live.reportdata;

import com.tencent.tme.live.emoji.TimeUtil;

/**
 * Key fields of a report, copied from a {@link Builder}.
 */
public class ReportKeyInfo {
    public String sessionId = "";
    public String userId = "";

    public static class Builder {
        /**
         * Each default is a separate TimeUtil.nowString() call made when the Builder is created,
         * not when ReportKeyInfo is built.
         */
        public String sessionId = TimeUtil.nowString();
        public String userId = TimeUtil.nowString();

        public static String getSessionId(Builder builder) {
            return builder.sessionId;
        }

        public static String getUserId(Builder builder) {
            return builder.userId;
        }
    }

    public ReportKeyInfo(Builder builder) {
        this.sessionId = Builder.getSessionId(builder);
        this.userId = Builder.getUserId(builder);
    }
}
