/*
 * Static logging calls by level, each taking a tag and message; every body is empty, so nothing is
 * written.
 */
package com.dralatro.lee.tracesplay.helper;

public class LogHelper {

	public static void LOGE(String tag, String log) {
	}
	public static void LOGW(String tag, String log) {
	}
	public static void LOGI(String tag, String log) {
	}
	public static void LOGD(String tag, String log) {
	}
}
