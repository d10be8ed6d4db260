/*
 * Holds five String fields of a report event, each copied in the constructor from a Builder
 * through its static getters. Every field defaults to an empty string, so unset values are ""
 * rather than null.
 */
package com.tencent.tme.live.reportdata;

/**
 * Event fields of a report, copied from a {@link Builder}.
 */
public class ReportEventInfo {
    public String entryId = "";
    public String pageName = "";
    /**
     * PacketEntryClickListener sets only entryId and pageName, so these three stay "" in its click
     * report.
     */
    public String roomId = "";
    public String anchorId = "";
    public String userId = "";

    public static class Builder {
        public String entryId = "";
        public String pageName = "";
        public String roomId = "";
        public String anchorId = "";
        public String userId = "";

        public static String getEntryId(Builder builder) {
            return builder.entryId;
        }

        public static String getPageName(Builder builder) {
            return builder.pageName;
        }

        public static String getRoomId(Builder builder) {
            return builder.roomId;
        }

        public static String getAnchorId(Builder builder) {
            return builder.anchorId;
        }

        public static String getUserId(Builder builder) {
            return builder.userId;
        }
    }

    public ReportEventInfo(Builder builder) {
        this.entryId = Builder.getEntryId(builder);
        this.pageName = Builder.getPageName(builder);
        this.roomId = Builder.getRoomId(builder);
        this.anchorId = Builder.getAnchorId(builder);
        this.userId = Builder.getUserId(builder);
    }
}
