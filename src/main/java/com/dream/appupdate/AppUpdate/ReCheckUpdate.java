/*
 * Turns a saved JSON update response into at most one listener callback: an error code, a notice
 * that the matching package is already on disk, or a request to download. doCheck holds all the
 * logic and relies on the base class for the listener, the cancel flag, the save directory and the
 * default file name given to the constructors.
 */
package com.dream.appupdate.AppUpdate;

import android.util.Log;

import com.google.gson.Gson;

import java.io.File;

public class ReCheckUpdate extends BaseCheck {
	private static final String TAG = "RCheckUpdate";

	// 是否使用测试接口
	private static final boolean TEST = false;
	public static String BASE_URL = "http://192.168.16.164/update/";
	public static String WENZUOYE_URL = BASE_URL;

	static {
		BASE_URL = "http://app-server.example/update/";
		WENZUOYE_URL = BASE_URL;
	}

	private String updateUrl = "";

	public ReCheckUpdate(String url, String savePath, String fileName) {
		super(url, savePath, fileName);
	}

	public ReCheckUpdate(String url, String savePath) {
		this(url, savePath, null);
	}

	@Override
	public void doCheck(String savejson) {
		if (savejson != null) {
			ApUpdateInfoBean mUpdateInfo = null;
			try {
				// A Gson parse failure reports code 4, but only while the check is not cancelled.
				mUpdateInfo = new Gson().fromJson(savejson,
						ApUpdateInfoBean.class);

			} catch (Exception e) {
				if (!isCancel() && !Utils.isNull(getListener())) {
					getListener().onError(4);
				}
				return;
			}

			// A null bean reports code 3; a bean whose update flag is false reports its own error
			// code instead.
			if (Utils.isNull(mUpdateInfo) || !mUpdateInfo.isUpdateflag()) {
				int error = Utils.isNull(mUpdateInfo) ? 3
						: mUpdateInfo.getErrorcode();
				Log.e(TAG, "error=" + error);
				if (!Utils.isNull(getListener())) {
					getListener().onError(error);
				}
				return;
			}

			String newappurl = mUpdateInfo.getDownloadUrl();
			// A null or empty download URL ends the check with no callback at all.
			if (newappurl != null && !newappurl.equals("")) {

				File file = new File(getFilePath(), Utils.getFileNameFromUrl(
						newappurl, getFileName()));

				// An existing local file counts as already downloaded only when Utils.MD5Hex of it
				// equals the md5 from the response; otherwise needUpdate is reported so it is
				// fetched again.
				if (!Utils.isNull(file) && file.exists() && file.isFile()) {
					String localmd5 = Utils.MD5Hex(file);
					if (mUpdateInfo.getMd5() != null && mUpdateInfo.getMd5().equals(localmd5)) {
						if(!isCancel() && !Utils.isNull(getListener())){
							getListener().fileExist(mUpdateInfo);
						}
						return;
					}
				}

				if(!isCancel() && !Utils.isNull(getListener())){
					getListener().needUpdate(mUpdateInfo);
				}
			}

		} else {
			Log.e(TAG, "ERROR_NET=");
			if (!Utils.isNull(getListener())) {
				getListener().onError(4);
			}
		}
	}

	public String getUpdateUrl() {
		return updateUrl;
	}
}
