/*
 * Downloads an update package described by an ApInfo while an UpdatingDialog shows progress, then
 * passes the finished file to Utils.install. The constructor builds the dialog and a DownloadBean
 * and starts the download at once. DownloadRunnable callbacks drive the dialog: show on start,
 * progress updates, and dismissal on success or error. Any dismissal of the dialog reaches
 * release(true), which cancels the runnable, drops the activity and, for an enforced update,
 * finishes it.
 */
package com.dream.appupdate.AppUpdate;

import android.app.Activity;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.Toast;

import com.dream.appupdate.R;
import com.dream.appupdate.dialogs.BaseDialog;
import com.dream.appupdate.dialogs.UpdatingDialog;
import com.dream.appupdate.download.DownloadBean;
import com.dream.appupdate.download.DownloadRunnable;

import java.io.File;

public class UpdateHelper {
	private static final String TAG = "UpdateHelper";
	private DownloadRunnable runnable;
	private DownloadBean downloadInfo;
	private UpdatingDialog updatingDialog;
	private Activity context;
	private boolean enforceUpdate;

	public UpdateHelper(Activity context, ApInfo mUpdatInfo,
			String updateTitle, String versionName, boolean enforceUpdate) {
		this.context = context;
		this.enforceUpdate = enforceUpdate;

		updatingDialog = new UpdatingDialog(context,
				R.style.phone_update_dialogTheme);
		updatingDialog.setAppName(updateTitle
				+ context.getString(R.string.rb_app_update_upgrade));
		updatingDialog.setVersionName(versionName);
		// With cancelable false the base dialog installs a key listener that swallows the back
		// key.
		updatingDialog.setCancelable(false);
		updatingDialog.setOnDismissListener(new BaseDialog.DialogDismissListener() {

			@Override
			public void onDismiss() {
				release(true);
			}
		});

		downloadInfo = new DownloadBean(mUpdatInfo.getDownloadUrl(),
				mUpdatInfo.getFilePath(), mUpdatInfo.getMd5(),
				mUpdatInfo.isDeleteLast());
		handleActionDownload();
	}

	private void handleActionDownload() {
		handleActionDownload(downloadInfo);
	}

	private void handleActionDownload(Parcelable param) {
		if (param != null && param instanceof DownloadBean) {
			// An existing runnable is reused; release sets it to null, so a restart after release
			// builds a fresh one with its own callbacks.
			if (runnable == null) {
				runnable = new DownloadRunnable((DownloadBean) param);
				runnable.setOnDownloadStateChanged(new DownloadRunnable.DownloadStateChanged() {

					@Override
					public void onSuccess(File file) {
						if (!Utils.isNull(updatingDialog))
							updatingDialog.dismiss();
						if (context != null) {
							Utils.install(file, context);
						}
					}

					@Override
					public void onStart() {
						if (!Utils.isNull(updatingDialog))
							updatingDialog.show();
					}

					@Override
					public void onProgress(int progress) {
						if (context != null) {
							updatingDialog.setProgress(progress);
						}
					}

					@Override
					public void onError(int state) {
						if (context != null) {
							Toast.makeText(context, "下载错误:" + state,
									Toast.LENGTH_LONG).show();
						}
						if (!Utils.isNull(updatingDialog))
							updatingDialog.dismiss();
					}
				});
			}
			// On the main thread the download runs on a new thread; from any other thread it runs
			// synchronously and blocks the caller until it finishes.
			if (context.getMainLooper().equals(Looper.myLooper())) {
				// main Thread
				new Thread(runnable).start();
			} else {
				// other thread
				runnable.run();
			}
		}
	}

	public void restartDownload(Activity context) {
		this.context = context;
		handleActionDownload();
	}

	public void release(boolean active) {
		if (!Utils.isNull(runnable)) {
			runnable.cancel();
			runnable = null;
		}

		if (!Utils.isNull(updatingDialog) && updatingDialog.isShowing()) {
			updatingDialog.dismiss();
		}
		// Passing active as false cancels and hides without finishing the activity, even for an
		// enforced update.
		if (enforceUpdate && !Utils.isNull(context) && active) {
			context.finish();
		}
		context = null;
	}

}
