/*
 * Holds report extras. The constructor copies title, subtitle and extra from a Builder, and the
 * Builder has no fields for the remaining two. PacketEntryClickListener sets only title, to
 * "single" or "multiple", so subtitle and extra stay "" there.
 */
package com.tencent.tme.live.reportdata;

/**
 * Extended fields of a report, copied from a {@link Builder}; the last two are always empty.
 */
public class ReportExtraInfo {
    public String title = "";
    public String subtitle = "";
    public String extra = "";
    public String reservedD = "";
    public String reservedE = "";

    public static class Builder {
        public String title = "";
        public String subtitle = "";
        public String extra = "";

        public static String getTitle(Builder builder) {
            return builder.title;
        }

        public static String getSubtitle(Builder builder) {
            return builder.subtitle;
        }

        public static String getExtra(Builder builder) {
            return builder.extra;
        }
    }

    public ReportExtraInfo(Builder builder) {
        this.title = Builder.getTitle(builder);
        this.subtitle = Builder.getSubtitle(builder);
        this.extra = Builder.getExtra(builder);
        this.reservedD = "";
        this.reservedE = "";
    }
}
