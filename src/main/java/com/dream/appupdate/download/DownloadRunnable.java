/*
 * Downloads one DownloadBean over HTTP into a ".temp" file beside the final name, then verifies
 * its MD5 and renames it. A Range request resumes from the temp file's current length. run()
 * drives the work on the calling thread: createFile sets breakPoint, download streams the body,
 * and checkMd5 and the rename finish it. Each state change goes as a message to a handler on the
 * main looper, which forwards it to the DownloadStateChanged listener. cancel() may run on another
 * thread, so every sender copies mHandler into a local before using it.
 */
package com.dream.appupdate.download;

import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dream.appupdate.AppUpdate.RefreshHandler;
import com.dream.appupdate.AppUpdate.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadRunnable implements Runnable {

    // checkcache hash大小，判断文件是否相同
    private static final int CHECK_CACHE = 2;

    private static final String TAG = "DownloadRunnable";

    private static final String TEMP_SUFFIX = ".temp";

    private static final int PER_FILE_CACHE = 4096;

    private DownloadStateChanged listener;

    class DownloadHandler extends RefreshHandler {

        public DownloadHandler() {
        }

        public DownloadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (Utils.isNull(msg)) {
                return;
            }
            // Runs on the main looper. Any error code, and cancel, reaches onError with that code
            // and is followed by cancel(), so only the first such message reaches the listener.
            switch (msg.what) {
                case DownloadErrorHelper.DOWNLOADING:
                    downloadPercent = msg.arg1;
                    if (listener != null) {
                        listener.onProgress(downloadPercent);
                    }
                    break;
                case DownloadErrorHelper.DOWNLOAD_START:
                    downloadPercent = 0;
                    if (listener != null) {
                        listener.onStart();
                    }
                    break;
                case DownloadErrorHelper.DOWNLOAD_SUCCESS:
                    if (listener != null) {
                        listener.onSuccess((File) msg.obj);
                    }
                    break;
                case DownloadErrorHelper.DOWNLOAD_CANCEL:
                case DownloadErrorHelper.DOWNLOAD_ERROR_NET:
                case DownloadErrorHelper.DOWNLOAD_ERROR_UNKNOWN:
                case DownloadErrorHelper.DOWNLOAD_ERROR_MASK:
                case DownloadErrorHelper.DOWNLOAD_ERROR_WRITE_FILE:
                case DownloadErrorHelper.DOWNLOAD_FILE_EXCEPTION:
                case DownloadErrorHelper.DOWNLOAD_OUT_OF_SPACE:
                    if (listener != null) {
                        listener.onError(msg.what);
                    }
                    cancel();
                    break;

                default:
                    break;
            }
        }
    };

    public interface DownloadStateChanged {
        public void onError(int errorCode);

        public void onProgress(int percent);

        public void onStart();

        public void onSuccess(File file);
    }

    private DownloadBean bean;

    /**
     * Volatile because cancel() writes it on one thread while the copy loop and sendDowning read
     * it on the worker thread.
     */
    private volatile boolean cancel = false;

    private int downloadPercent = 0;

    private volatile DownloadHandler mHandler;

    /**
     * Decremented on each response other than 200 or 206; starting at 2, the request is made at
     * most three times.
     */
    private int RETRY_MAX = 2;

    private File tempFile = null;

    // 断点续传指针
    private int breakPoint = 0;

    /**
     * The handler is bound to the main looper so listener callbacks land on the UI thread
     * whichever thread calls run(). Throws NullPointerException when Utils.isNullValue flags the
     * url.
     */
    public DownloadRunnable(DownloadBean bean) {
        this.bean = bean;
        mHandler = new DownloadHandler(Looper.getMainLooper());
        if (Utils.isNullValue(bean.getUrl())) {
            throw new NullPointerException("url is null");
        }
    }

    @Override
    public void run() {
        try {
            sendMsg(DownloadErrorHelper.DOWNLOAD_START);

            // download() returns false after failing to create the file, running out of space,
            // using up its retries or getting no stream. ERROR_UNKNOWN is sent in each of these
            // cases, sometimes after a more specific code.
            if (!download()) {
                // 下载文件不成功
                Log.e(TAG, "!download()");
                sendMsg(DownloadErrorHelper.DOWNLOAD_ERROR_UNKNOWN);
                return;
            }

            // A cancelled copy loop still lets download() return true, so the flag is checked here
            // before any MD5 check or rename.
            if (!cancel) {
                DownloadHandler handler = mHandler;
                if (checkMd5()) {
                    if (!Utils.isNull(handler)) {
                        String filePath = tempFile.getAbsolutePath();
                        // Strips the suffix to get the final path, e.g. /x/app.apk.temp becomes
                        // /x/app.apk. An existing file there is deleted first so renameTo can take
                        // its place.
                        String needFilePath = filePath.substring(0, filePath.length() - TEMP_SUFFIX.length());
                        File finalFile = new File(needFilePath);

                        if (finalFile.exists()) {
                            finalFile.delete();
                        }

                        tempFile.renameTo(finalFile);

                        handler.sendSyncMessageAndObj(DownloadErrorHelper.DOWNLOAD_SUCCESS, finalFile);
                    }
                } else {
                    // A checksum mismatch discards the temp file, so the next attempt starts again
                    // from byte 0.
                    tempFile.delete();
                    if (!Utils.isNull(handler)) {
                        handler.sendSyncMessage(DownloadErrorHelper.DOWNLOAD_FILE_EXCEPTION);
                    }
                }
            } else {
                exception(DownloadErrorHelper.DOWNLOAD_CANCEL);
            }

        } catch (ClientProtocolException e) {
            exception(DownloadErrorHelper.DOWNLOAD_ERROR_NET);
        } catch (IOException e) {
            exception(DownloadErrorHelper.DOWNLOAD_ERROR_WRITE_FILE);
        } catch (Exception e) {
            exception(DownloadErrorHelper.DOWNLOAD_ERROR_UNKNOWN);
        }
    }

    private void sendMsg(int what) {
        DownloadHandler handler = mHandler;
        if (!Utils.isNull(handler)) {
            handler.sendSyncMessage(what);
        }
    }

    /**
     * Passes when the bean has no MD5. Otherwise the hex digest of the temp file must equal the
     * bean's value exactly, case included.
     */
    private boolean checkMd5() {
        String md5 = Utils.MD5Hex(tempFile);
        if (bean.getMd5() != null && !bean.getMd5().equals(md5)) {
            return false;
        }
        return true;
    }

    private boolean download() throws IOException {
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(bean.getUrl());
        tempFile = createFile(bean);
        if (tempFile == null) {
            exception(DownloadErrorHelper.DOWNLOAD_FILE_CREATE_FAILE);
            return false;
        }
        // 已有数据时回退CHECK_CACHE字节，用于校验续传内容
        int fileCheckLen = breakPoint > CHECK_CACHE ? CHECK_CACHE : 0;
        breakPoint -= fileCheckLen;
        get.addHeader("Range", "bytes=" + breakPoint + "-");
        HttpResponse response = client.execute(get);
        Log.d(TAG, "recheck needUpdate" + response.getStatusLine().getStatusCode());
        if (response.getStatusLine().getStatusCode() != 200 && response.getStatusLine().getStatusCode() != 206) {
            // 服务器返回错误
            Log.e(TAG, "error return code" + response.getStatusLine().getStatusCode());
            client.getConnectionManager().shutdown();
            // Retries by recursion. createFile runs again and recomputes breakPoint from the temp
            // file, so the earlier subtraction is not applied twice.
            if (RETRY_MAX-- > 0) {
                return download();
            } else {
                return false;
            }
        }

        HttpEntity entity = response.getEntity();
        // A 200 means the server ignored the Range and is sending the whole file, so the offset
        // drops to 0 and writing starts at the beginning of the temp file.
        breakPoint = response.getStatusLine().getStatusCode() == 206 ? breakPoint : 0;
        // 计算真正的文件长度（包括断点续传之前的文件长度）
        long fileLen = entity.getContentLength() + breakPoint;
        // Free space on external storage is compared with the whole file length, including the
        // bytes already on disk.
        if (Utils.getAvailaleSize(Environment.getExternalStorageDirectory()) < fileLen) {
            client.getConnectionManager().shutdown();
            exception(DownloadErrorHelper.DOWNLOAD_OUT_OF_SPACE);
            return false;
        }
        InputStream is = entity.getContent();
        if (!Utils.isNull(is)) {
            FileChannel randomFile = new RandomAccessFile(tempFile, "rws").getChannel();
            try {
                BufferedInputStream bis = new BufferedInputStream(is);
                long count = breakPoint;
                byte[] buffer = new byte[PER_FILE_CACHE];
                randomFile.position(breakPoint > 0 ? breakPoint : 0);
                // 断点续传校验
                if (fileCheckLen > 0) {
                    ByteBuffer check = ByteBuffer.allocate(fileCheckLen);
                    byte[] curr = new byte[fileCheckLen];
                    randomFile.read(check);
                    bis.read(curr);
                    // fileCheckLen is either 0 or CHECK_CACHE, so indexes 0 and 1 cover the whole
                    // check. A mismatch deletes the temp file and downloads again from byte 0.
                    if (check.get(0) != curr[0] || check.get(1) != curr[1]) {
                        tempFile.delete();
                        breakPoint = 0;
                        return download();
                    }
                }
                // Percent of the whole file, e.g. a count of 4096 out of a fileLen of 10000 gives
                // 40. The first report already includes the bytes resumed from disk.
                int j = (int) (((double) count / fileLen) * 100);
                int lastJ = j;
                sendDowning(j);
                int i;
                while ((i = bis.read(buffer)) != -1) {
                    if (cancel) {
                        break;
                    }
                    randomFile.write(ByteBuffer.wrap(buffer, 0, i));
                    count += i;
                    j = (int) (((double) count / fileLen) * 100);
                    // Progress is sent only when it grows by at least one point, so the loop sends
                    // at most 100 updates, each followed by a 20 ms pause.
                    if (j - lastJ >= 1) {
                        lastJ = j;
                        sendDowning(j);
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return true;
            } finally {
                if (randomFile != null)
                    randomFile.close();
                if (is != null)
                    is.close();
                client.getConnectionManager().shutdown();
            }
        }
        client.getConnectionManager().shutdown();
        return false;
    }

    private void exception(int errorState) {
        DownloadHandler handler = mHandler;
        if (!Utils.isNull(handler)) {
            handler.sendSyncMessage(errorState);
        }
    }

    /**
     * Once cancel is set, this sends DOWNLOAD_CANCEL in place of progress.
     */
    private void sendDowning(int percent) {
        DownloadHandler handler = mHandler;
        if (!Utils.isNull(handler)) {
            if (!cancel) {
                handler.sendSyncMessageAndArg(DownloadErrorHelper.DOWNLOADING, percent);
            } else {
                handler.sendSyncMessage(DownloadErrorHelper.DOWNLOAD_CANCEL);
            }
        }
    }

    /**
     * Creates the target directory if it is missing and removes an existing final file when
     * deleteLast is above 0. An existing temp file is reused as the resume point. A directory at
     * the temp path is deleted and replaced by a new empty file. Returns null only when creating
     * that file throws.
     */
    private File createFile(DownloadBean bean) {
        File tempFile = null;
        String filePath = bean.getFilePath();
        boolean isDeleteLast = bean.isDeleteLast() > 0 ? true : false;
        String url = bean.getUrl();

        File rootFile = new File(filePath);
        if (!rootFile.exists()) {
            if (!rootFile.isDirectory()) {
                if (!rootFile.mkdirs()) {
                    Log.e(TAG, "create dir fail");
                }
            }
        }
        // 当前最终文件
        String name = Utils.getFileNameFromUrl(url, bean.getFileName());
        File currLastFile = new File(filePath, name);

        if (currLastFile.exists() && isDeleteLast) {
            currLastFile.delete();
        }
        // 当前目标文件
        tempFile = new File(filePath, name + TEMP_SUFFIX);
        if (tempFile.exists()) {
            if (tempFile.isFile()) {
                // 取得断点续传的地址
                breakPoint = (int) tempFile.length();
                return tempFile;
            } else {
                tempFile.delete();
            }
        }
        try {
            tempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            tempFile = null;
        }
        return tempFile;
    }

    /**
     * Also called by the handler after any error. removeCallbacksAndMessages(null) drops messages
     * still queued, and nulling mHandler turns every later send from the worker into a no-op.
     */
    public void cancel() {
        downloadPercent = 0;
        breakPoint = 0;
        cancel = true;
        if (!Utils.isNull(mHandler)) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
        listener = null;
    }

    public void setOnDownloadStateChanged(DownloadStateChanged listener) {
        this.listener = listener;
    }
}
