/*
 * Declares the same two Android permission name constants as the other Manifest classes, under
 * this package.
 */
package com.tencent.midas.pay.oversea.lib;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.garlavel.allstar.eu.permission.C2D_MESSAGE";
        public static final String KingsGlory = "com.subao.permission.USE_SDK.com.garena.game.kgtw.KingsGlory";
    }
}
