/*
 * Message codes for download state shared by the downloader and its handler: 596 to 600 mark
 * start, success, progress, cancel and a file error. The codes 0xFFF1 to 0xFFF8 each add one low
 * bit to DOWNLOAD_ERROR_MASK, 0xFFF0.
 */
package com.dream.appupdate.download;

public class DownloadErrorHelper {
    public static final int DOWNLOADING = 598;

    public static final int DOWNLOAD_START = 596;

    public static final int DOWNLOAD_SUCCESS = 597;

    public static final int DOWNLOAD_CANCEL = 599;

    public static final int DOWNLOAD_ERROR_MASK = 0xFFF0;

    public static final int DOWNLOAD_FILE_EXCEPTION = 600;


    public static final int DOWNLOAD_ERROR_NET = 0xFFF4;

    public static final int DOWNLOAD_ERROR_UNKNOWN = 0xFFF2;

    public static final int DOWNLOAD_ERROR_WRITE_FILE = 0xFFF1;

    public static final int DOWNLOAD_FILE_CREATE_FAILE = 0x10000;

    public static final int DOWNLOAD_OUT_OF_SPACE = 0XFFF8;
}
