/*
 * Downloads a session zip through DownloadPool, unpacks it under cachePath/orderId/dirName, parses
 * the trace text off the main path and reports the outcome through TrackInitListener. Download
 * callbacks and the parse task post Messages to DownloadHandler, whose Handler() constructor binds
 * it to the Looper of the constructing thread, so successState is only changed there. successState
 * moves through the bit flags: zip done (1), parsing (1|4=5), parse done (5|2=7, minus 4 = 3 =
 * ALL_SUCCESS), which fires onTracesInitSuccess(MSG_SUCCESS). init(url) or setup(orderId) must run
 * before any path getter, because both set dirName; release() detaches everything.
 */
package com.dralatro.lee.tracesplay.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.github.gallerio.easydownload.core.DownloadPool;
import com.github.gallerio.easydownload.feeds.BaseFeed;
import com.github.gallerio.easydownload.feeds.TaskFeed;
import com.github.gallerio.easydownload.listeners.SimpleDownloadListener;
import com.github.gallerio.libDroid.util.MiscUtils;
import com.dralatro.lee.tracesplay.Decompression;
import com.dralatro.lee.tracesplay.bean.PictureBean;
import com.dralatro.lee.tracesplay.helper.LogHelper;
import com.dralatro.tutor.whiteboard.data.TraceRecord;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TracesManager {
    private static final String TAG = "TracesManager";

    /**
     * Message what codes, also passed to onTracesInitSuccess as the resulting state (MSG_SUCCESS
     * or MSG_FAIL).
     */
    public static final int MSG_SUCCESS = 512;
    public static final int MSG_FAIL = 513;
    public static final int MSG_START = 514;
    /**
     * Tags stored as the feed's user data; the download callbacks branch on them and needDownload
     * uses them to pick a local path.
     */
    private static final String TYPE_TRACES = "txt";
    private static final String TYPE_MUSIC = "mp3";
    private static final String TYPE_PARSE_TRACES = "parse";
    private static final String TYPE_All_FILE = "zip";
    private static final String TYPE_PICTURES = "jpg";

    private String cachePath;
    private String dirName;
    private String allZipName;
    private String traceName;
    private String soundName;
    private String orderId;
    private String traceZip;

    private int traceWidth, traceHeight;
    private int traceVersion = -1;

    private int duration;

    private ArrayList<PictureBean> pictures;

    private Context context;

    List<TraceRecord> records;
    private DownloadHandler mHandler;
    MyDownloadListener listener = new MyDownloadListener();
    private TrackInitListener trackInitListener;

    /**
     * Bit flags combined in successState; PARSEING marks a parse in flight and is subtracted again
     * when its result arrives.
     */
    private static final int ALL_FILE_SUCCESS =     1;
    private static final int PARSE_SUCCESS =        2;
    private static final int PARSEING =             4;
    private static final int ALL_SUCCESS = ALL_FILE_SUCCESS | PARSE_SUCCESS;

    /**
     * Only ever read and written on the handler's Looper thread, or by the public entry points
     * that the caller is expected to run there too.
     */
    private int successState = 0;
    private int picturesState = 0;

    public interface TrackInitListener{

        void onPreTracesInit();
        void onTracesInitSuccess(int state);

    }

    public TracesManager(Context context, String cachePath){
        this.context = context;
        this.cachePath = cachePath;
        mHandler = new DownloadHandler(this);
    }

    /**
     * Holds the manager weakly so queued messages do not keep it alive; once it is collected,
     * messages are dropped.
     */
    private static class DownloadHandler extends Handler {
        WeakReference<TracesManager> mTracesManager;

        DownloadHandler(TracesManager manager) {
            mTracesManager = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            TracesManager tracesManager = mTracesManager.get();
            if (tracesManager != null) {
                switch (msg.what) {
                    case MSG_SUCCESS:
                        if (msg.obj instanceof String) {
                            if (TYPE_All_FILE.equals(msg.obj)) {
                                tracesManager.successState |= TracesManager.ALL_FILE_SUCCESS;
                            }
                        } else {
                            // Non-String obj is the TraceRecords from ParseTracesThread;
                            // subtracting PARSEING assumes isInitFinish had set it, e.g. 5 becomes
                            // 7 and then 3.
                            tracesManager.successState |= TracesManager.PARSE_SUCCESS;
                            tracesManager.successState -= TracesManager.PARSEING;
                            tracesManager.parseTrace((TraceRecords) msg.obj);
                        }
                        tracesManager.isInitFinish();
                        break;
                    case MSG_FAIL:
                        LogHelper.LOGD(TAG,"download fail type=" + msg.obj);
                        if (tracesManager.trackInitListener != null) {
                            tracesManager.trackInitListener.onTracesInitSuccess(MSG_FAIL);
                        }
                        break;
                    case MSG_START:
                        Log.d(TAG,"download start trace");
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * Delegates to init(url); the cachePath argument is not read, so the constructor's value stays
     * in effect.
     */
    public void setup(String url, String cachePath) {
        init(url);
    }

    /**
     * For files already on disk: skips any download by marking the zip as done, then isInitFinish
     * starts parsing dirName.txt. orderId and pictures are not set on this path.
     */
    public void setup(String orderId) {

        dirName = orderId;
        traceName = dirName + ".txt";
        soundName = dirName + ".mp3";

        successState = ALL_FILE_SUCCESS;

        isInitFinish();
    }

    /**
     * getDirByUrl also fills allZipName, which the download and later unzip rely on, so it must
     * run first.
     */
    public void init(String url){
        this.dirName = this.orderId = getDirByUrl(url);

        LogHelper.LOGD(TAG, ",dirName=" + dirName);

        // The listener is added to the shared pool, which reports every feed, so callbacks are
        // filtered by the user-data type.
        DownloadPool.getInstance().addDownloadListener(listener);
        checkUrlAndDownload(url, TYPE_All_FILE, allZipName);
    }

    private boolean checkUrlAndDownload(String url, String type, String name) {
        return checkUrlAndDownload(url, type, name, name);
    }

    /**
     * Returns true when nothing was queued. For the zip type needDownload sees an empty path and
     * answers true, so a non-null url always downloads; only a null-like url marks the zip as done
     * here.
     */
    private boolean checkUrlAndDownload(String url, String type, String name, String downloadName) {
        boolean success = true;
        if (!isNullValue(url) && needDownload(type, name)) {
            success = false;
            addDownloadTask(url, type, 0, downloadName);
        }
        if (success && type.equals(TYPE_All_FILE)) {
            successState |= ALL_FILE_SUCCESS;
        }
        return success;
    }

    class TraceRecords {

        List list;
        String duration;
        String screenSize;
        int version;
    }

    /**
     * Runs on the handler thread. screenSize is "width*height", e.g. "1280*720" gives width 1280
     * and height 720; the split is on a literal asterisk. A duration that is not a number is
     * logged and leaves the previous duration.
     */
    private void parseTrace(TraceRecords traceRecords) {
        records = traceRecords.list;
        traceVersion = traceRecords.version;
        if (!isNullValue(traceRecords.screenSize)) {

            String[] strings = traceRecords.screenSize.split("\\*");

            traceWidth = Integer.valueOf(strings[0]);
            traceHeight = Integer.valueOf(strings[1]);
        }
        try {
            setDuration(Integer.valueOf(traceRecords.duration));
        } catch (NumberFormatException e) {
            Log.e(TAG, "duration numberFormat error" + traceRecords.duration);
        }

    }

    /**
     * Returns false only when the target file already exists; types other than mp3, txt and jpg
     * check the empty path.
     */
    private boolean needDownload(String type, String name) {
        boolean ret = true;

        String path = "";
        if(type.equals(TYPE_MUSIC)){
            path = getFilePath(name);
        }else if(type.equals(TYPE_TRACES)){
            path = getFilePath(name);
        }else if(type.equals(TYPE_PICTURES)){
            path = getFilePath(name);
        }

        LogHelper.LOGD(TAG,"path=" + path);
        File file = new File(path);
        if(file != null && file.exists()){
            ret = false;
        }

        return ret;
    }



    /**
     * Throws when cachePath is null-like, since there is then no save directory. The type tag and
     * id travel with the feed as user data so the listener can tell tasks apart.
     */
    private void addDownloadTask(String url, String type, int id, String fileName) {

        String savePath = getSavePath();
        if (savePath == null) {
            throw new NullPointerException("user info is null");
        }


        TaskFeed taskFeed = new TaskFeed();
        taskFeed.setDownloadUrl(url);
        taskFeed.setMaxRetryTimes(3);
        taskFeed.setWriteToDb(false);
        // Up to 3 retries and a 600,000 ms time value; existing files with the same name are
        // replaced.
        taskFeed.setLastTime(600 * 1000L);
        taskFeed.setSaveDir(savePath);
        taskFeed.setFileName(fileName);
        taskFeed.setDeleteExistFile(true);
        taskFeed.setUserData(type);
        taskFeed.setUserData2(String.valueOf(id));
        DownloadPool.getInstance().add(taskFeed);
    }

    /**
     * Callbacks may come from download threads, so each one only posts a Message and lets
     * DownloadHandler change state.
     */
    class MyDownloadListener extends SimpleDownloadListener {
        @Override
        public boolean onStart(BaseFeed feed) {
            Message message = mHandler.obtainMessage(MSG_START);
            message.obj = feed.getUserData();
            mHandler.sendMessage(message);
            return super.onStart(feed);
        }

        @Override
        public void onTaskFinish(BaseFeed feed) {
            DownloadHandler handler = mHandler;
            // Reads mHandler once into a local so a concurrent release() cannot null it between
            // the check and the use.
            if (TracesManager.isNullValue(feed.getUserData()) || handler == null) {
                return;
            }
            if (feed.getUserData().equals(TYPE_All_FILE)) {
                traceName = orderId + ".txt";
                soundName = orderId + ".mp3";
                // On unzip failure MSG_FAIL is posted and the picture scan is skipped; on success
                // the zip is deleted to save space.
                if (!Decompression.unZip(feed.getSaveDir() + "/" + allZipName, feed.getSaveDir())) {
                    Message message = handler.obtainMessage(MSG_FAIL);
                    message.obj = feed.getUserData();
                    handler.sendMessage(message);
                    return;
                } else {
                    deleteDownZipFile();
                }

                //下载完成后，获取zip包中的图片的名字
                pictures = new ArrayList<>();
                // Probes orderId_0, orderId_1, … in order and stops at the first missing file, so
                // with _0, _1 and _3 present only two pictures are found.
                for (int j = 0; ; j++) {
                    String testPic = orderId + "_" + j;
                    File file = new File(getFilePath(testPic));
                    if (file.exists()) {
                        pictures.add(new PictureBean(testPic));
                    } else {
                        break;
                    }
                }
            }else{
                removeDownloaded(feed.getUserData(),feed.getDownloadUrl());
            }
            Message message = handler.obtainMessage(MSG_SUCCESS);
            message.obj = feed.getUserData();
            handler.sendMessage(message);
        }

        @Override
        public void onStateChanged(BaseFeed feed, int status) {

            DownloadHandler handler = mHandler;
            // Treated as failure only when all bits of the second byte are set; the matching
            // picture entry is dropped and MSG_FAIL posted.
            if ((status & 0xff00) == 0xff00 && handler != null) {
                removeDownloaded(feed.getUserData(),feed.getDownloadUrl());
                Message message = handler.obtainMessage(MSG_FAIL);
                message.obj = feed.getUserData();
                handler.sendMessage(message);
            }
        }

        @Override
        public void onProgress(BaseFeed feed, long downloadedSize, long totalSize) {
            super.onProgress(feed, downloadedSize, totalSize);
        }

    }

    /**
     * Called after every success message and from setup(orderId).
     */
    private void isInitFinish() {
        // The sum equals PARSE_SUCCESS only in the state "parsed, not parsing": 0 starts a parse,
        // 2 does not, while 4 or 6 start another one.
        if ((successState & PARSE_SUCCESS) + (successState & PARSEING) != PARSE_SUCCESS) {
            successState |= PARSEING;
            MiscUtils.getExecutor().execute(new ParseTracesThread(getFilePath(traceName)));
        }

        // Requires exact equality, so a leftover PARSEING bit keeps the success callback from
        // firing.
        if (successState == ALL_SUCCESS) {
            if (trackInitListener != null) {
                trackInitListener.onTracesInitSuccess(MSG_SUCCESS);
            }

        }
    }

    /**
     * Returns null before parsing finishes or when i is at or past the end; i must not be
     * negative.
     */
    public TraceRecord getRecordAt(int i) {
        TraceRecord record = null;
        if (records != null) {
            if (records.size() > i) {
                record = records.get(i);

            } else {
                record = null;
            }
        }

        return record;
    }

    /**
     * Example: ".../abc-12345_2.zip?x=1" gives allZipName "12345_2.zip" and, after dropping the
     * extension and the last underscore part, "12345". A null-like url yields "" for both.
     */
    private String getDirByUrl(String url) {

        String ret = getNameByUrl(url);
        allZipName = ret;
        if (!isNullValue(url)) {

            int div = ret.lastIndexOf(".");
            if (div > 0) {
                ret = ret.substring(0, div);
            }

            div = ret.lastIndexOf("_");
            if (div > 0) {
                ret = ret.substring(0, div);
            }
        }

        return ret;
    }

    /**
     * Takes the text after the last slash, cuts a query from a "?" after index 0, then keeps what
     * follows the last hyphen. A non-empty url with no slash throws NumberFormatException.
     */
    private String getNameByUrl(String url) {

        String ret = "";
        if (!isNullValue(url)) {

            int lastSplit = url.lastIndexOf("/");
            if (lastSplit < 0) {
                throw new NumberFormatException("is error url");
            } else {
                ret = url.substring(lastSplit + 1, url.length());
                int ossPo = ret.indexOf("?");
                if (ossPo > 0) {
                    ret = ret.substring(0, ossPo);
                }
            }

            int div = ret.lastIndexOf("-");
            if (div > 0) {
                ret = ret.substring(div + 1, ret.length());
            }
        }

        return ret;

    }

    public List<TraceRecord> getRecords() {

        LogHelper.LOGD(TAG, "getCount=" + getCount());
        return records;
    }

    public int getCount() {
        if (records != null) {
            return records.size();
        }

        return 0;
    }

    public int getTraceWidth() {
        return traceWidth;
    }

    public int getTraceHeight() {
        return traceHeight;
    }

    public int getTraceVersion() {
        return traceVersion;
    }


    /**
     * Example: cachePath "/cache" and dirName "12345" give "/cache/orderId/12345"; the "orderId"
     * segment is literal text.
     */
    public String getSavePath() {
        return isNullValue(cachePath) ? null : cachePath + "/orderId/" + dirName;
    }

    public static String getSaveDir(String cachePath, String dirName) {
        return isNullValue(cachePath) ? null : cachePath + "/orderId/" + dirName;
    }

    /**
     * Stricter than the listener callback: a trace without a positive screen size counts as not
     * initialised even at ALL_SUCCESS.
     */
    public boolean isInitSuccess() {

        return successState == ALL_SUCCESS && getTraceHeight() > 0 && getTraceWidth() > 0;

    }

    public void setOnTrackInitListener(TrackInitListener listener) {
        this.trackInitListener = listener;
    }


    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Static check that both orderId.mp3 and orderId.txt exist in the save folder for that
     * orderId. A null-like path makes new File(null) throw, which is caught and gives false.
     */
    public static boolean fileExist(String path, String orderId) {

        try {
            File file = new File(getSaveDir(path, orderId));
            if (file != null && file.exists() && file.isDirectory()) {
                File musicFile = new File(file, orderId + ".mp3");
                File traceFile = new File(file, orderId + ".txt");
                return musicFile.exists() && traceFile.exists();
            }
        } catch (Exception e) {
            Log.d(TAG, "file delete");
        }

        return false;

    }

    public void removeCache() {
        try {
            File file = new File(getSavePath());
            deleteDir(file);

            Log.d(TAG, "removeCache absolutePath=" + file.getAbsolutePath());
        } catch (Exception e) {
            Log.d(TAG, "file delete");
        }

    }

    /**
     * Depth-first delete that stops and returns false at the first child that cannot be removed,
     * leaving the rest in place.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Treats the literal text "null" the same as a missing or empty value.
     */
    public static boolean isNullValue(String value) {
        return value == null || value.equals("") || value.equals("null");
    }

    /**
     * Nulling mHandler makes later download callbacks and a running parse drop their results,
     * because both check the handler before posting.
     */
    public void release() {
        DownloadPool.getInstance().removeDownloadListener(listener);
        trackInitListener = null;
        mHandler = null;
        context = null;
    }

    /**
     * Submitted to the shared executor as a Runnable, so it runs on a pool thread rather than as
     * its own started thread.
     */
    class ParseTracesThread extends Thread {
        private String path;

        public ParseTracesThread(String path) {
            this.path = path;
        }

        @Override
        public void run() {

            TraceRecordLoader mTraceRecordLoader = new TraceRecordLoader();
            List<TraceRecord> list = mTraceRecordLoader.loadTraceItems(path);
            // The loaded values are wrapped in TraceRecords and applied in parseTrace on the
            // handler thread, not here.
            DownloadHandler handler = mHandler;
            if (handler != null) {
                Message message = handler.obtainMessage(MSG_SUCCESS);

                TraceRecords records = new TraceRecords();

                records.list = list;
                records.duration = mTraceRecordLoader.getDuration();
                records.screenSize = mTraceRecordLoader.getScreenSize();
                records.version = mTraceRecordLoader.getTraceVersion();


                message.obj = records;
                handler.sendMessage(message);
            }
        }
    }

    public String getTracePath() {
        return getSavePath() + "/" + traceName;
    }

    public String getSoundPath() {
        return getSavePath() + "/" + soundName;
    }


    /**
     * Only valid once dirName is set; before that the path contains "null".
     */
    private String getFilePath(String name) {
        return getSavePath() + "/" + name;
    }

    /**
     * 删除下载的压缩包
     */
    private void deleteDownZipFile() {
        File file = new File(getSavePath() + File.separator + allZipName);
        file.delete();
    }

    /**
     * Only picture tasks affect state: the first PictureBean whose URL matches is removed so
     * failed or finished pictures leave the list.
     */
    private void removeDownloaded(String type, String url) {
        if (type.equals(TYPE_PICTURES)) {
            if(pictures != null && pictures.size() > 0){
                for (int i = 0; i < pictures.size(); i++) {
                    if (pictures.get(i).getPicture_url().equals(url)) {
                        pictures.remove(i);
                        break;
                    }
                }
            }
        }
    }

}
