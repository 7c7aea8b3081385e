/*
 * Holds the settings for one update check and download: target package, installed version code,
 * download folder and file name, download URL and MD5, and flags for deleting the old file,
 * downloading in the background and showing a prompt. Setters that return this can be chained. The
 * object passes between components as a Parcelable, and getUrl builds the check address from the
 * package name when none was set.
 */
package com.dream.appupdate.AppUpdate;

import android.content.Context;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

public class ApInfo implements Parcelable {
	private String TAG = "ApInfo";

	private String packageName; // APP 包名
	private int versionCode; // APP 版本号
	private String filePath; // APP 要下载的文件路径(不包括文件名字)
	private String fileName; // APP 要下载的文件名字.apk

	private String downloadUrl; // APP 下载的完整地址
	private String md5; // APP 下载文件的MD5
	/**
	 * Flags are stored as ints, and isDeleteLast and getDoBackground treat only the value 1 as
	 * true, so 2 reads as false.
	 */
	private int deleteLast = 1; // APP 是否删除原先的文件(1:删除;0:不删除)
	private int doBackground = 0; // APP 是否后台自动下载(1:是;0:否)
	private String keyString;
	private String url; // 检查更新的地址

	private boolean enforceCheck = true; // 是否强制检查更新【即对话框显示给用户选择】(默认是true)

	public ApInfo() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them, so adding or moving a field
	 * means changing both methods together.
	 */
	public ApInfo(Parcel in) {
		packageName = in.readString();
		versionCode = in.readInt();
		filePath = in.readString();
		fileName = in.readString();
		downloadUrl = in.readString();
		md5 = in.readString();
		deleteLast = in.readInt();
		doBackground = in.readInt();
		url = in.readString();
		keyString = in.readString();
		enforceCheck = in.readInt() == 1;
	}

	public void setDefaultValue(Context context) {
		setPackageName(context.getApplicationInfo().packageName);
		setVersionCode(Utils.getAPKVersion(context));
	}

	/**
	 * With package com.example.app this gives <external
	 * storage>/Android/data/com.example.app/ApUpdate/, ending in a slash so it can be used as a
	 * directory.
	 */
	private void setDefaultPath() {
		setFilePath(Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName()
				+ "/ApUpdate/");
	}

	public String getPackageName() {
		return packageName;
	}

	public ApInfo setPackageName(String packageName) {
		this.packageName = packageName;
		// This overwrites any folder set earlier through setFilePath, so a custom folder must be
		// set after the package name.
		setDefaultPath(); // 生成默认的下载地址
		return this;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public ApInfo setVersionCode(int versionCode) {
		this.versionCode = versionCode;
		return this;
	}

	public String getFilePath() {
		return filePath;
	}

	public ApInfo setFilePath(String fileDir) {
		this.filePath = fileDir;
		return this;
	}

	@Override
	public String toString() {
		return "," + "packagename=" + getPackageName() + "," + "versionCode=" + versionCode;
	}

	public static final Parcelable.Creator<ApInfo> CREATOR = new Creator<ApInfo>() {
		@Override
		public ApInfo[] newArray(int size) {
			return new ApInfo[size];
		}

		@Override
		public ApInfo createFromParcel(Parcel in) {
			return new ApInfo(in);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(packageName);
		parcel.writeInt(versionCode);
		parcel.writeString(filePath);
		parcel.writeString(fileName);
		parcel.writeString(downloadUrl);
		parcel.writeString(md5);
		parcel.writeInt(deleteLast);
		parcel.writeInt(doBackground);
		parcel.writeString(url);
		parcel.writeString(keyString);
		// Stored as 1 or 0 because the constructor reads it back with readInt.
		parcel.writeInt(enforceCheck ? 1 : 0);
	}

	public boolean isDeleteLast() {
		return deleteLast == 1;
	}

	public void setDeleteLast(int deleteLast) {
		this.deleteLast = deleteLast;
	}

	public boolean getDoBackground() {
		return doBackground == 1;
	}

	public ApInfo setDoBackground(int doService) {
		this.doBackground = doService;
		return this;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public ApInfo setFileName(String fileName) {
		this.fileName = fileName;
		return this;
	}

	public String getFileName() {
		return fileName;
	}

	public boolean enforceCheck() {
		return enforceCheck;
	}

	public ApInfo setEnforceCheck(boolean enforceCheck) {
		this.enforceCheck = enforceCheck;
		return this;
	}

	/**
	 * The address is built on first use and cached in url, so a later change of package name does
	 * not change an address already built.
	 */
	public String getUrl() {
		if (Utils.isNullValue(url))
			url = buildApUpdateUrl();
		return url;
	}

	public ApInfo setUrl(String url) {
		this.url = url;
		return this;
	}

	/**
	 * Encodes the package name bytes with the URL-safe Base64 alphabet. The encoder appends a line
	 * break by default, and trim removes it before the text is appended to ReCheckUpdate.BASE_URL.
	 */
	private String buildApUpdateUrl() {
		String ret = String.valueOf(Base64.encodeToString(getPackageName().getBytes(),
				Base64.URL_SAFE));
		return ReCheckUpdate.BASE_URL + ret.trim();
	}
}
