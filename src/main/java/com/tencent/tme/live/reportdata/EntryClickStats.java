/*
 * Holds four int statistics of an entry click, each copied in the constructor from a Builder
 * through its static getters. Fields not set on the Builder stay 0. In PacketEntryClickListener,
 * screenType, roomType and userType are 1 or 2, and entryCount is the number of available
 * sub-packets. A null builder throws NullPointerException in the constructor.
 */
package com.tencent.tme.live.reportdata;

/**
 * Statistics of an entry click, copied from a {@link Builder}.
 */
public class EntryClickStats {
    public int screenType = 0;
    public int roomType = 0;
    public int entryCount = 0;
    public int userType = 0;

    public static class Builder {
        public int screenType = 0;
        public int roomType = 0;
        public int entryCount = 0;
        public int userType = 0;

        public static int getScreenType(Builder builder) {
            return builder.screenType;
        }

        public static int getRoomType(Builder builder) {
            return builder.roomType;
        }

        public static int getEntryCount(Builder builder) {
            return builder.entryCount;
        }

        public static int getUserType(Builder builder) {
            return builder.userType;
        }
    }

    public EntryClickStats(Builder builder) {
        this.screenType = Builder.getScreenType(builder);
        this.roomType = Builder.getRoomType(builder);
        this.entryCount = Builder.getEntryCount(builder);
        this.userType = Builder.getUserType(builder);
    }
}
