/*
 * Contract for an update check that an Activity starts, listens to and releases, plus the states
 * reported to OnCheckListener.
 */
package com.dream.appupdate.AppUpdate;

import android.app.Activity;

/**
 * 更新的接口
 * 
 */
public interface CheckImpl {
	public static final int CHECK_ERROR = 1; // 检查更新发生错误
	public static final int CHECK_NEED_UPDATE = 2; // 检查到新版本
	public static final int CHECK_ISLASTEST = 3; // 检查版本已是最新
	public static final int CHECK_FORCE_UPDATE = 4; // 强制更新

	public interface OnCheckListener {
		/**
		 * CheckHelper may call this twice for one result, the second time with CHECK_FORCE_UPDATE.
		 */
		void onCheckFinish(int state);
	}

	/**
	 * 初始化更新的数据
	 */
	public void initApUpdateInfo(ApInfo info);

	/**
	 * 开始检查更新
	 */
	public void startCheck(Activity context);

	/**
	 * 释放更新,这个方法会执行cancel的动作
	 */
	public void releaseUpdate();

	/**
	 * 释放更新
	 */
	public void releaseUpdate(boolean isCancel);

	/**
	 * 设置检查更新的监听器
	 */
	public void setOnCheckListener(OnCheckListener listener);
}
