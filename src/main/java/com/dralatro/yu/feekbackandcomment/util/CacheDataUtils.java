/*
 * Persists update flags, last-seen counters and a last-update time for comments, the message list
 * and individual feedback threads in one private SharedPreferences file. Every method treats a
 * null Context as a no-op: writers do nothing and readers return false or 0, the same defaults
 * returned for keys never written. Per-feedback values are keyed by appending the feedback id to a
 * fixed prefix, so each thread keeps its own entries.
 */
package com.dralatro.yu.feekbackandcomment.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 缓存数据读取工具类
 * */
public class CacheDataUtils {

	private static final String UPDATE_MSG = "update msg";
	private static final String UPDATE_COMMENT_NUM = "update comment num";
	private static final String UPDATE_COMMENT = "update comment";
	private static final String INFO_VERSION = "info version";
	private static final String NEED_UPDATE = "need update";
	private static final String COMMMENT_LAST_UPDATE_TIME = "comment last update time";
	/**
	 * Prefix for per-feedback counters; with feedId "42" the key becomes "update feedback num:42".
	 */
	private static final String UPDATE_FEEDBACK_NUM = "update feedback num:";
	/**
	 * Prefix for per-feedback flags, joined the same way, so the flag and the counter for one id
	 * never share a key.
	 */
	private static final String UPDATE_FEEDBACK = "update feedback id:";
	private static final String INFO_LINK ="info link";
    /**
     *保存评论是否要更新状态
     * */
	public static void saveNeedCommentUpdate(Context context,
			boolean needUpdate) {
		if (context == null) {
			return;
		}
		// commit writes to disk synchronously before returning, as do the other setters here
		// except saveCommentLastUpdateTime.
		getSharePref(context).edit().putBoolean(UPDATE_COMMENT, needUpdate).commit();
	}
	/**
     *获取评论是否要更新状态
     * */
	public static boolean getNeedCommentUpdate(Context context) {
		if (context == null) {
			return false;
		}
		return getSharePref(context).getBoolean(UPDATE_COMMENT, false);
	}

	/**
     *设置是否需要更新单一问题反馈状态
     * */
	public static void saveNeedFeedbackUpdate(Context context,
			boolean needUpdate, String feedId) {
		if (context == null) {
			return;
		}
		// String concatenation turns a null feedId into the suffix "null", so all null ids share
		// one entry.
		getSharePref(context).edit()
				.putBoolean(UPDATE_FEEDBACK + feedId, needUpdate).commit();
	}
	/**
     *获取单一问题反馈是否需要更新状态
     * */
	public static boolean getNeedFeedbackUpdate(Context context, String feedid) {

		if (context == null) {
			return false;
		}
		return getSharePref(context).getBoolean(UPDATE_FEEDBACK + feedid, false);
	}
	/**
     *设置是否需要更新消息列表状态
     * */
	public static void saveMsgUpdate(Context context, boolean needUpdate) {

		if (context == null) {
			return;
		}
		getSharePref(context).edit().putBoolean(UPDATE_MSG, needUpdate).commit();
	}
	/**
     *获取是否需要更新消息列表状态
     * */
	public static boolean getMsgUpdate(Context context) {

		if (context == null) {
			return false;
		}
		return getSharePref(context).getBoolean(UPDATE_MSG, false);
	}
	/**
     *保存更新数据的版本号
     * */
	public static void saveMsgUpdateNum(Context context, int version) {

		if (context == null) {
			return;
		}
		getSharePref(context).edit().putInt(INFO_VERSION, version).commit();
	}
	/**
     *获取上次更新版本号
     * */
	public static int getMsgUpdateNum(Context context) {

		if (context == null) {
			return 0;
		}
		return getSharePref(context).getInt(INFO_VERSION, 0);
	}
	/**
     *设置单一问题反馈最后一条数据情况
     * */
	public static void saveFeedBackUpdateNum(Context context, int version ,String feedid) {

		if (context == null) {
			return;
		}
		getSharePref(context).edit()
				.putInt(UPDATE_FEEDBACK_NUM + feedid, version).commit();
	}
	/**
     *获取单一问题反馈最后一条数据情况ID
     * */
	public static int getFeedBackUpdateNum(Context context, String feedid) {

		if (context == null) {
			return 0;
		}
		return getSharePref(context).getInt(UPDATE_FEEDBACK_NUM + feedid, 0);
	}

	/**
	 * Keeps the comment counter under its own key, separate from the message-list counter written
	 * by saveMsgUpdateNum.
	 */
	public static void saveCommentUpdateNum(Context context, int version) {

		if (context == null) {
			return;
		}
		getSharePref(context).edit()
				.putInt(UPDATE_COMMENT_NUM, version).commit();
	}

	public static int getCommentUpdateNum(Context context) {

		if (context == null) {
			return 0;
		}
		return getSharePref(context).getInt(UPDATE_COMMENT_NUM, 0);
	}
	/**
     *设置应用评论最后更新时间
     * */
	public static void saveCommentLastUpdateTime(Context context, long time) {

		  if(context==null){
		return;
		  }
		// apply updates the in-memory value at once and writes to disk in the background, unlike
		// the commit calls elsewhere in this class.
		getSharePref(context).edit().putLong(COMMMENT_LAST_UPDATE_TIME, time).apply();
	}
	/**
     *获取应用评论最后更新时间
     * */
	public static long getCommentLastUpdateTime(Context context) {
		if(context==null){
		    return 0;
		}
		return getSharePref(context).getLong(COMMMENT_LAST_UPDATE_TIME, 0);
	}

	/**
	 * Every accessor goes through this, so all keys share one MODE_PRIVATE file named by the
	 * NEED_UPDATE string.
	 */
	private static SharedPreferences getSharePref(Context context) {
		SharedPreferences sPreferences = context.getSharedPreferences(
				NEED_UPDATE, Context.MODE_PRIVATE);
		return sPreferences;
	}






}
