package com.dralatro.oneononetutor.helper;

import com.github.gallerio.log4android.LogManager;

public class LogHelper {

	/**
	 * The body is empty, so calls here produce no output.
	 */
	public static void E(String tag, String msg) {
	}

	public static void W(String tag, String msg) {
	}

	public static void I(String tag, String msg) {
	}

	public static void D(String tag, String msg) {
	}
	
	public static void LOGE(String tag, String log) {
            LogManager.e(tag, log);
    }

    public static void LOGW(String tag, String log) {
            LogManager.w(tag, log);
    }

    public static void LOGI(String tag, String log) {
            LogManager.i(tag, log);
    }

    public static void LOGD(String tag, String log) {
            LogManager.d(tag, log);
    }
}
