/*
 * Carries the parameters of one download (source url, target directory, expected MD5, whether an
 * existing final file is removed first, and an optional file name) so they can travel inside an
 * Intent through Parcelable. writeToParcel and the Parcel constructor must use the same field
 * order: url, filePath, md5, deleteLast, fileName.
 */
package com.dream.appupdate.download;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadBean implements Parcelable{

    private String url;
    private String filePath;
    private String md5;
    /**
     * Stored as an int so it can be written with writeInt: 1 for true, 0 for false, and 1 when no
     * constructor value is given.
     */
    private int deleteLast = 1;

    @Override public int describeContents() {
        return 0;
    }

    private String fileName;
    public static final Creator<DownloadBean> CREATOR = new Creator<DownloadBean>() {
        @Override public DownloadBean[] newArray(int size) {
            return new DownloadBean[size];
        }

        @Override public DownloadBean createFromParcel(Parcel in) {
            return new DownloadBean(in);
        }
    };

    public DownloadBean(String url, String filePath, String md5, boolean deleteLast) {
        this.url = url;
        this.filePath = filePath;
        this.md5 = md5;
        this.deleteLast = deleteLast ? 1 : 0;
    }
    /**
     * Reads the fields in the exact order writeToParcel writes them; changing one side without the
     * other shifts every later field.
     */
    public DownloadBean(Parcel in){
        url= in.readString();
        filePath = in.readString();
        md5 = in.readString();
        deleteLast = in.readInt();
        fileName =in.readString();
    }
    public DownloadBean(String url, String filePath, String md5, boolean deleteLast,String fileName) {
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
        this.md5 = md5;
        this.deleteLast = deleteLast ? 1 : 0;
    }
    public String getFileName(){
        return fileName;
    }

    public void setFileName(String fileName){
        this.fileName = fileName;
    }
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(url);
        parcel.writeString(filePath);
        parcel.writeString(md5);
        parcel.writeInt(deleteLast);
        parcel.writeString(fileName);
    }

    /**
     * Returns the raw int, not a boolean; callers treat any value above 0 as true.
     */
    public int isDeleteLast() {
        return deleteLast;
    }

    public void setDeleteLast(int isDeleteLast){
        this.deleteLast = isDeleteLast;
    }

}
