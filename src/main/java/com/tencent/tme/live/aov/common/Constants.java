package com.tencent.tme.live.aov.common;

/**
 * Static constants for the aov game.
 */
public class Constants {

	public static class Biz {
		// 游戏ID
		public static final String TME_GAMEID = "aov";
		// 直播业务
		public static final int LIVE_TV = 1;
		// 平台ID
		public static final String PLATID = "1";
		// 应用直播版本
		public static final int LIVE_VERSION = 80005000;
		// 客户端类型
		public static final int CLIENT_TYPE = 1;
		// 游戏转电视
		public static final int GAME_TO_TV = 1;
		/**
		 * Value 2 alongside GAME_TO_TV's 1; keep the two distinct.
		 */
		public static final int GAME_TO_POP = 2;
	}

	public static class Net {
		// HTTP 密钥
		public static final String HTTP_KEY = "YOUR_HTTP_KEY";
		// Socket 密钥
		public static final String SOCKET_DEFAULT_KEY = "YOUR_SOCKET_KEY";
	}
}
