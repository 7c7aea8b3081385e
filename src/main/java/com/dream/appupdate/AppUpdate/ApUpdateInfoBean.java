/*
 * Data object that Gson fills from the JSON answer of an update check, mapping keys such as force,
 * vname and file to clearer field names. CheckHelper reads it to decide whether to show the
 * prompt, where to download from and whether the update is forced. It is also Parcelable, and the
 * Parcel constructor and writeToParcel must keep the same field order.
 */
package com.dream.appupdate.AppUpdate;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 检查更新返回的JSON数据类
 * 
 */
public class ApUpdateInfoBean implements Parcelable {
	@SerializedName("errorcode")
	private int errorcode;
	@SerializedName("updateflag")
	private boolean updateflag;
	/**
	 * The JSON key force sets this; when it is true, CheckHelper offers exit instead of later and
	 * the prompt cannot be cancelled.
	 */
	@SerializedName("force")
	private boolean enforceflag;

	@SerializedName("updatetitle")
	private String updatetitle;

	@SerializedName("vname")
	private String versionName;
	@SerializedName("detail")
	private String detail;
	@SerializedName("file")
	private String downloadUrl;
	@SerializedName("md5")
	private String md5;

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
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

	/**
	 * The order here (four strings, a two-element boolean array, an int, a string) must match
	 * writeToParcel. readBooleanArray also needs the array length to equal the written length of
	 * 2.
	 */
	public ApUpdateInfoBean(Parcel in) {
		versionName = in.readString();
		detail = in.readString();
		downloadUrl = in.readString();
		md5 = in.readString();

		boolean[] flags = new boolean[2];
		in.readBooleanArray(flags);
		updateflag = flags[0];
		enforceflag = flags[1];
		errorcode = in.readInt();
		updatetitle = in.readString();
	}

	public static final Parcelable.Creator<ApUpdateInfoBean> CREATOR = new Creator<ApUpdateInfoBean>() {
		@Override
		public ApUpdateInfoBean[] newArray(int size) {
			return new ApUpdateInfoBean[size];
		}

		@Override
		public ApUpdateInfoBean createFromParcel(Parcel in) {
			return new ApUpdateInfoBean(in);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(versionName);
		parcel.writeString(detail);
		parcel.writeString(downloadUrl);
		parcel.writeString(md5);

		// Both flags go in one array so the reader can fetch them with a single readBooleanArray
		// call.
		parcel.writeBooleanArray(new boolean[] { updateflag, enforceflag });
		parcel.writeInt(errorcode);
		parcel.writeString(updatetitle);
	}

	public boolean isUpdateflag() {
		return updateflag;
	}

	public void setUpdateflag(boolean updateflag) {
		this.updateflag = updateflag;
	}

	public boolean isEnforceflag() {
		return enforceflag;
	}

	public void setEnforceflag(boolean enforceflag) {
		this.enforceflag = enforceflag;
	}

	public int getErrorcode() {
		return errorcode;
	}

	public void setErrorcode(int errorcode) {
		this.errorcode = errorcode;
	}

	public String getUpdatetitle() {
		return updatetitle;
	}

	public void setUpdatetitle(String updatetitle) {
		this.updatetitle = updatetitle;
	}
}
