/*
 * Drives an update check for an Activity from start to install. startCheck completes the ApInfo
 * and, if the network is up, starts a ReCheckUpdate on a new thread whose callbacks are posted to
 * a Handler. A result either starts the update at once or shows an UpdateTipDialog. The update
 * then installs an existing file, hands off to DownloadService or uses an UpdateHelper.
 * releaseUpdate stops the worker, closes the dialog and drops the Activity and listener, so
 * startCheck must be called again afterwards.
 */
package com.dream.appupdate.AppUpdate;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dream.appupdate.R;
import com.dream.appupdate.dialogs.UpdateTipDialog;
import com.dream.appupdate.download.DownloadService;

import java.io.File;

public class CheckHelper implements CheckImpl {
	private static final String TAG = "CheckHelper";

	private Activity context;
	private ReCheckUpdate runnable;

	private OnCheckListener onCheckListener;

	/**
	 * Built on the first prompt and reused, so its buttons keep the fileExist and enforceUpdate
	 * values from that first call.
	 */
	private UpdateTipDialog mDialog;

	private UpdateHelper mUpdateImpl;

	private ApInfo info;
	private ApUpdateInfoBean mUpdateInfo;

	/**
	 * 是否需要在后台进行下载, 默认是0(1:后台进行;0:不在后台进行)
	 */
	private int doBackground = 0;

	public CheckHelper() {
	}

	public CheckHelper(ApInfo info) {
		this.info = info;
	}

	@Override
	public void initApUpdateInfo(ApInfo info) {
		if (info == null) {
			Log.e(TAG, "info is null or packageName is null");
			throw new NullPointerException();
		}
		this.info = info;
	}

	@Override
	public void startCheck(Activity context) {
		this.context = context;
		if (info == null)
			info = new ApInfo();

		// The helper's own flag overwrites whatever the ApInfo held, so a background download must
		// be requested through setDoBackground on the helper.
		info.setDoBackground(getDoBackground()); // 设置是否在后台进行
		// 如果不是根据apInfo进行检查更新, 则进行自己的版本检查
		if (info.getPackageName() == null)
			this.info.setDefaultValue(context);
		// A version code of 0 means unset; it is then looked up for the target package, which
		// after setDefaultValue is this app.
		if (info.getVersionCode() == 0)
			this.info.setVersionCode(Utils.getAPKVersion(context, this.info.getPackageName()));

		// 检查网络是否链接
		if (Utils.getNetWorkStatus(context)) {
			isNeedUpdate();
		} else {
			checkError(BaseCheck.ERROR_NET);
			Log.e(TAG, "net is unconnected");
		}
	}

	@Override
	public void releaseUpdate() {
		releaseUpdate(false);
	}

	@Override
	public void releaseUpdate(boolean isFinish) {
		// Set first so that any Handler task already queued is ignored when it runs.
		cancelCheck = true;

		if (runnable != null)
			runnable.setCancel(true);

		if (!Utils.isNull(mDialog))
			if (mDialog.isShowing())
				mDialog.dismiss();

		if (info != null)
			onDestroy(isFinish);
	}

	@Override
	public void setOnCheckListener(OnCheckListener onCheckListener) {
		this.onCheckListener = onCheckListener;
	}

	protected void isNeedUpdate() {
		// Cancels a previous worker so that only the newest check can deliver results.
		if (runnable != null) {
			runnable.setCancel(true);
			runnable = null;
		}

		resetCheck();
		runnable = new ReCheckUpdate(info.getUrl(), info.getFilePath());

		runnable.setAppVersionCode(info.getVersionCode());
		if (context != null)
			runnable.setAppContext(context);
		else
			Log.e(TAG, "context is null ... ");
		runnable.setOnCheckListener(listener);
		new Thread(runnable).start();
	}

	private void resetCheck() {
		cancelCheck = false; // 取消检查指示
	}

	/**
	 * new Handler() binds to the looper of the thread that constructs this helper, so the helper
	 * must be built on the UI thread, where the callbacks then run.
	 */
	Handler mHandler = new Handler();
	private boolean cancelCheck = false;

	/**
	 * Moves BaseCheck callbacks from the worker thread to the Handler. Each posted task checks
	 * cancelCheck again because a release may happen while it waits in the queue.
	 */
	BaseCheck.CheckListener listener = new BaseCheck.CheckListener() {

		@Override
		public void fileExist(final Object bean) {
			if (Utils.isNull(mHandler))
				return;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (cancelCheck)
						return;
					mUpdateInfo = (ApUpdateInfoBean) bean;
					// 如果返回了下载地址, 则更新info中的下载地址
					if (!Utils.isNull(info) && mUpdateInfo.getDownloadUrl() != null) {
						info.setDownloadUrl(mUpdateInfo.getDownloadUrl());
						info.setMd5(mUpdateInfo.getMd5());
					}
					// The file name comes from the download URL so that startUpdate can look for a
					// local copy under filePath.
					String downUrl = mUpdateInfo.getDownloadUrl();
					if (!Utils.isNull(downUrl)) {
						// 更新文件名字
						info.setFileName(Utils.getFileNameFromUrl(downUrl, null));
					}
					showUpdateDialog(true, mUpdateInfo.isEnforceflag());
				}
			});
		}

		@Override
		public void needUpdate(final Object bean) {
			if (Utils.isNull(mHandler))
				return;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (cancelCheck)
						return;
					mUpdateInfo = (ApUpdateInfoBean) bean;
					// Without a download URL there is nothing to fetch, so this is reported as
					// ERROR_UNNEED.
					if (Utils.isNull(info) || Utils.isNull(mUpdateInfo)
							|| Utils.isNull(mUpdateInfo.getDownloadUrl())) {
						checkError(BaseCheck.ERROR_UNNEED);
						return;
					}
					info.setDownloadUrl(mUpdateInfo.getDownloadUrl());
					info.setMd5(mUpdateInfo.getMd5());

					showUpdateDialog(false, mUpdateInfo.isEnforceflag());
				}
			});
		}

		@Override
		public void onError(final int error) {
			if (Utils.isNull(mHandler))
				return;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (cancelCheck)
						return;
					checkError(error);
				}
			});
		}
	};

	/**
	 * 显示对话框
	 */
	private void showUpdateDialog(final boolean fileExist, final boolean enforceUpdate) {
		if (isFinish())
			return;
		// The listener may get two calls: NEED_UPDATE or ISLASTEST from updateflag, then
		// FORCE_UPDATE when the update is forced.
		if (onCheckListener != null) {
			onCheckListener.onCheckFinish(mUpdateInfo.isUpdateflag() ? CHECK_NEED_UPDATE
					: CHECK_ISLASTEST);
			if (mUpdateInfo.isEnforceflag())
				onCheckListener.onCheckFinish(CHECK_FORCE_UPDATE);
		}
		// With enforceCheck false, no prompt is shown and the update starts at once.
		if (!info.enforceCheck()) {// 检查是否需要强制进行检查
			startUpdate(fileExist);
			return;
		}
		if (mDialog == null) {
			String mDetail = "";
			if (mUpdateInfo != null)
				mDetail = mUpdateInfo.getDetail();
			if (mDetail == null)
				mDetail = "app_update info";

			mDialog = new UpdateTipDialog(context, R.style.phone_update_dialogTheme);
			mDialog.setAppName(context.getString(context.getApplicationInfo().labelRes));
			mDialog.setAppVersionName(mUpdateInfo.getVersionName());
			mDialog.setIconId(context.getApplicationInfo().icon);

			mDialog.setUpdataConent(mDetail);
			mDialog.setNegativeButton(enforceUpdate ? context
					.getString(R.string.rb_app_update_exit) : context
					.getString(R.string.rb_app_update_next), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks the check cancelled so that a later positive click does nothing; a
					// forced update closes the Activity instead of just the dialog.
					cancelCheck = true;
					if (enforceUpdate && !isFinish())
						context.finish();
					else
						mDialog.dismiss();
				}
			});
			mDialog.setPositiveButton(enforceUpdate ? context
					.getString(R.string.rb_app_update_enforce_sure) : context
					.getString(R.string.rb_app_update_sure),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!cancelCheck) {
								startUpdate(fileExist);
								// For a forced update that downloads in the background, the
								// Activity is closed after a notice and the dialog is not
								// dismissed separately.
								if (enforceUpdate) {
									if (!isFinish() && info.getDoBackground()) {
										Toast.makeText(
												context,
												context.getResources().getString(
														R.string.rb_app_update_updating),
												Toast.LENGTH_SHORT).show();
										context.finish();
										return;
									}
								}
							}
							mDialog.dismiss();
						}
					});

			mDialog.setCancelable(enforceUpdate == false);
		}
		mDialog.show();
	}

	/**
	 * 发生错误
	 * 
	 * @param error
	 */
	protected void checkError(int error) {
		Log.e(TAG, "check Error" + error);
		// After a release, context is null and late errors are dropped. Otherwise ERROR_IS_LASTEST
		// maps to CHECK_ISLASTEST, every other code maps to CHECK_ERROR, and the helper then
		// releases itself.
		if (context == null)
			return;

		if (onCheckListener != null)
			onCheckListener.onCheckFinish(error == BaseCheck.ERROR_IS_LASTEST ? CHECK_ISLASTEST : CHECK_ERROR);
		releaseUpdate();
	}

	/**
	 * 开始更新,判断是否在后台就行
	 * 
	 * @param fileExist
	 */
	protected void startUpdate(boolean fileExist) {
		if (isFinish())
			return;
		/** 如果下载的文件已存在, 直接安装 **/
		if (fileExist) {
			// An existing local file is installed directly, and a forced update first finishes the
			// Activity; a missing file falls through to a download.
			File oldUpdateFile = new File(info.getFilePath(), info.getFileName());
			if (oldUpdateFile != null && oldUpdateFile.exists() && oldUpdateFile.isFile()) {
				if (mUpdateInfo.isEnforceflag())
					if (!Utils.isNull(context))
						context.finish();

				Utils.install(oldUpdateFile, context);
				return;
			}
		}

		if (info.getDoBackground()) {
			DownloadService.startActionDownload(context, info, info.getPackageName());
		} else {
			// The first update builds the UpdateHelper; later ones reuse it through
			// restartDownload.
			if (mUpdateImpl == null) {
				mUpdateImpl = new UpdateHelper(context, info,
						mUpdateInfo.getUpdatetitle(), mUpdateInfo.getVersionName(),
						mUpdateInfo.isEnforceflag());
			} else {
				Log.e(TAG, "update info is null");
				mUpdateImpl.restartDownload(context);
			}
		}
	}

	private boolean isFinish() {
		return context == null || context.isFinishing();
	}

	private void onDestroy(boolean isFinish) {
		// Only a foreground UpdateHelper is released; a download started through DownloadService
		// is not touched here.
		if (!info.getDoBackground()) { // 如果不在后台进行
			if (mUpdateImpl != null) {
				mUpdateImpl.release(isFinish);
				mUpdateImpl = null;
			}
		}
		context = null;
		onCheckListener = null; // 清空监听事件
	}

	public CheckImpl setDoBackground(int doBackground) {
		this.doBackground = doBackground;
		return this;
	}

	public int getDoBackground() {
		return this.doBackground;
	}
}
