package com.velvovan.DCPortableGameClient;

/**
 * The one Sina Weibo wrapper. It is also its own session callback, which is handed to Galnofen.
 */
public class SinaWeiboWrapper {

	private static SinaWeiboWrapper s_wrapper = null;

	public static SinaWeiboWrapper getSinaWeiboWrapper() {
		if (s_wrapper == null) {
			s_wrapper = new SinaWeiboWrapper();
		}
		return s_wrapper;
	}

	public static SinaWeiboWrapper getSinaWeiboSessionCallback() {
		return s_wrapper;
	}
}
