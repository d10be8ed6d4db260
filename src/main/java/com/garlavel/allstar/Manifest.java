/*
 * Holds two Android permission name strings as constants, so code can refer to them by field
 * instead of literal.
 */
package com.garlavel.allstar;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.garlavel.allstar.eu.permission.C2D_MESSAGE";
        public static final String KingsGlory = "com.subao.permission.USE_SDK.com.garena.game.kgtw.KingsGlory";
    }
}
