/*
 * Holds permission name strings in a nested permission class, laid out like Android's
 * Manifest.permission constants.
 */
package com.tencent.imsdk.expansion.downloader;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.garlavel.allstar.eu.permission.C2D_MESSAGE";
		public static final String KingsGlory = "com.subao.permission.USE_SDK.com.garena.game.kgtw.KingsGlory";
	}
}
