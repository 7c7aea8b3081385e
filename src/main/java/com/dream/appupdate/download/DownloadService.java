/*
 * Runs downloads and update re-checks on an IntentService worker thread, one Intent at a time.
 * startActionDownload and startActionReCheck queue Intents whose action picks the path in
 * onHandleIntent. A download turns an ApInfo into a DownloadBean and runs DownloadRunnable with a
 * progress notification. A re-check runs ReCheckUpdate and, depending on its result, installs a
 * file already present or starts a download. onStart drops a request whose action and tag match
 * the Intent still being handled, unless repeat redelivery is enabled. The empty downloadStart,
 * downloadSuccess and downloadFail methods are hooks for subclasses.
 */
package com.dream.appupdate.download;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dream.appupdate.AppUpdate.ApInfo;
import com.dream.appupdate.AppUpdate.ApUpdateInfoBean;
import com.dream.appupdate.AppUpdate.BaseCheck;
import com.dream.appupdate.AppUpdate.ReCheckUpdate;
import com.dream.appupdate.AppUpdate.Utils;
import com.dream.appupdate.R;

import java.io.File;

/**
 * 默认传递进来的时APInfo
 * 
 * @see IntentService
 */
public class DownloadService extends IntentService {
    private static final String TAG = "DownloadService";

    private static final String ACTION_DOWNLOAD = "com.dream.update.download.action.DOWNLOAD";

    private static final String ACTION_APP_INFO = "com.dream.update.download.action.APPINFO";

    private static final String EXTRA_DOWNLOAD = "com.dream.update.download.extra.PARAM1";

    private static final String EXTRA_APP_INFO = "com.dream.update.download.extra.PARAM2";
    /**
     * Tag that onStart compares to detect a repeated request.
     */
    public static final String EXTRA_TAG = "com.dream.update.download.extra.PARAM3";

    private boolean mRepeatRedelivery = false;

    /**
     * The Intent last accepted by onStart. onHandleIntent clears it once that same object has been
     * handled, and onDestroy clears it too.
     */
    private Intent runningIntent;

    public DownloadService() {
        super("DownloadService");
    }

    /**
     * @param parcelable
     *            默认传递进来的时ApInfo,可以继承IntentService,自定义子类DownloadBean.
     */
    public static void startActionDownload(Context context, Parcelable parcelable, String tag) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(ACTION_DOWNLOAD);
        intent.putExtra(EXTRA_DOWNLOAD, parcelable);
        intent.putExtra(EXTRA_TAG, tag);
        context.startService(intent);
    }

    public static void startActionReCheck(Context context, Parcelable apInfo, String tag) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(ACTION_APP_INFO);
        intent.putExtra(EXTRA_APP_INFO, apInfo);
        intent.putExtra(EXTRA_TAG, tag);
        context.startService(intent);
    }

    NotificationCompat.Builder builder;

    NotificationManager mNotificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // IntentService.onStartCommand calls onStart, so every start passes through here. A
        // duplicate is passed to super as null, which onHandleIntent ignores, so its startId still
        // goes through super while no work is done.
        if (!mRepeatRedelivery) {
            // here check running intent is the same as the intent_extra
            if (!Utils.isNull(runningIntent) && !Utils.isNull(intent) && runningIntent.getAction().equals(intent.getAction())
                    && runningIntent.hasExtra(EXTRA_TAG) && intent.hasExtra(EXTRA_TAG)
                    && runningIntent.getStringExtra(EXTRA_TAG).equals(intent.getStringExtra(EXTRA_TAG))) {
                super.onStart(null, startId);
                return;
            }
            runningIntent = intent;
            super.onStart(intent, startId);
        } else {
            runningIntent = intent;
            super.onStart(intent, startId);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        runningIntent = null;
    }

    public DownloadService setRepeatIntentRedelivery(boolean isRedeliver) {
        this.mRepeatRedelivery = isRedeliver;
        return this;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_DOWNLOAD.equals(action)) {
                final Parcelable parcelable = intent.getParcelableExtra(EXTRA_DOWNLOAD);
                handleActionDownloadWithNotify(parcelable);
            } else if (ACTION_APP_INFO.equals(action)) {
                final Parcelable apInfo = intent.getParcelableExtra(EXTRA_APP_INFO);
                handleActionReCheck(apInfo);
            }
            // Clears the marker only while it still points at this Intent; a later Intent accepted
            // meanwhile stays recorded.
            if (runningIntent == intent) {
                runningIntent = null;
            }
        }
    }

    /**
     * 下载升级包，并在通知栏显示进度
     */
    protected void handleActionDownloadWithNotify(final Parcelable parcelable) {
        // Expects an ApInfo and casts to it. Builds an ongoing notification with the file name as
        // text and a progress bar at 0 of 100; the listener in handleActionDownload then posts and
        // updates it under id 1024.
        builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.dralatro_app_update_default_icon)
                    .setContentText(Utils.getFileNameFromUrl(((ApInfo) parcelable).getDownloadUrl(), ((ApInfo) parcelable).getFileName()))
                    .setContentTitle(getResources().getString(R.string.rb_app_update_apUpdate)).setOngoing(true).setProgress(100, 0, false); // 设置进度只是会被加到
        // progressbar 上,
        // 无法被覆盖,全局就1024,只能在一个地方显示一条下载 ,要想同时下载多条新开 DownloadService
        handleActionDownload(parcelable);
    }

    /**
     * Converts the ApInfo into a DownloadBean with deleteLast forced to true and runs it under the
     * tag default.
     */
    protected void handleActionDownload(Parcelable parcelable) {
        DownloadBean bean = new DownloadBean(((ApInfo) parcelable).getDownloadUrl(), ((ApInfo) parcelable).getFilePath(), ((ApInfo) parcelable).getMd5(), true,
                ((ApInfo) parcelable).getFileName());
        handleActionDownload(bean, "default");
    }

    protected void handleActionDownload(Parcelable parcelable, final String tag) {
        // Anything other than a DownloadBean, null included, is ignored.
        if (parcelable != null && parcelable instanceof DownloadBean) {
            DownloadRunnable runnable = new DownloadRunnable((DownloadBean) parcelable);
            runnable.setOnDownloadStateChanged(new DownloadRunnable.DownloadStateChanged() {
                @Override
                public void onError(int errorCode) {
                    // 移除下载的通知
                    if (!Utils.isNull(mNotificationManager) && !Utils.isNull(builder)) {
                        // cancelAll removes every notification this app has posted, not only id
                        // 1024.
                        mNotificationManager.cancelAll();
                    }
                    downloadFail(tag, errorCode);
                    Log.e(TAG, "download onError");
                }

                @Override
                public void onStart() {
                    // builder is assigned only in handleActionDownloadWithNotify and is kept
                    // afterwards, so a download started from startUpdate shows a notification only
                    // if an earlier notified download left a builder behind.
                    if (!Utils.isNull(mNotificationManager) && !Utils.isNull(builder)) {
                        mNotificationManager.notify(1024, builder.build());
                    }

                    downloadStart(tag);
                }

                @Override
                public void onSuccess(File file) {
                    if (!Utils.isNull(file)) {
                        if (file.exists()) {
                            String fileName = file.getAbsolutePath();
                            // The installer is started only for a path ending in apk, compared in
                            // lower case after trimming.
                            if (fileName.toLowerCase().trim().endsWith("apk")) {
                                Utils.install(file, DownloadService.this);
                            }
                        }
                    }
                    downloadSuccess(file);
                    if (!Utils.isNull(mNotificationManager) && !Utils.isNull(builder)) {
                        mNotificationManager.cancel(1024);
                    }
                }

                @Override
                public void onProgress(int percent) {
                    if (!Utils.isNull(mNotificationManager) && !Utils.isNull(builder)) {
                        builder.setProgress(100, percent, false);
                        builder.setContentInfo("下载进度：" + percent + "%");
                        mNotificationManager.notify(1024, builder.build());
                    }
                }
            });
            // On the main looper the download gets its own thread. On the IntentService worker it
            // runs inline, so onHandleIntent returns only after the download ends. Callbacks still
            // arrive on the main thread through DownloadRunnable's handler.
            if (getMainLooper().equals(Looper.myLooper()))
                new Thread(runnable).start();
            else
                runnable.run();
        }
    }

    /**
     * Empty hooks for subclasses; the listener calls them from the main thread.
     */
    public void downloadStart(String tag) {
    }

    public void downloadSuccess(File file) {
    }

    public void downloadSuccess(String tag, File file) {
    }

    public void downloadFail(String tag, int errorCode) {
    }

    /**
     * Handles only an ApInfo, and the check runs synchronously on this thread. fileExist leads
     * through addUpdateInfo to an install attempt and needUpdate to a download, while an error is
     * only logged.
     */
    private void handleActionReCheck(Parcelable parcelable) {
        if (!Utils.isNull(parcelable) && parcelable instanceof ApInfo) {
            final ApInfo info = (ApInfo) parcelable;
            BaseCheck runnable = new ReCheckUpdate(info.getUrl(), info.getFilePath());
            runnable.setAppVersionCode(info.getVersionCode());
            runnable.setOnCheckListener(new BaseCheck.CheckListener() {
                @Override
                public void fileExist(Object o) {
                    addUpdateInfo(info, (ApUpdateInfoBean) o, true);
                }

                @Override
                public void needUpdate(Object o) {
                    addUpdateInfo(info, (ApUpdateInfoBean) o, false);
                }

                @Override
                public void onError(int errorCode) {
                    Log.d(TAG, "recheck onError");
                }
            });
            runnable.run();
        }
    }

    private void addUpdateInfo(ApInfo info, ApUpdateInfoBean bean, boolean isLocalFile) {
        // The check result's download URL and MD5 replace those in info only when the result has a
        // URL, and the file name is then taken from that URL.
        if (!Utils.isNull(info) && !Utils.isNull(bean.getDownloadUrl())) {
            info.setDownloadUrl(bean.getDownloadUrl());
            info.setMd5(bean.getMd5());
        }
        String url = bean.getDownloadUrl();
        if (!Utils.isNull(url)) {
            info.setFileName(Utils.getFileNameFromUrl(url, null));
        }

        // 通过isLocalFile判断是调用安装还是下载
        startUpdate(info, isLocalFile);
    }

    /**
     * @param info
     * @param isLocalFile
     *            true，本地文件存在,直接调用安装接口
     */
    private void startUpdate(ApInfo info, boolean isLocalFile) {
        // With isLocalFile set, an existing regular file at filePath/fileName is installed and
        // nothing is downloaded. Otherwise, including when that file is missing, a download starts
        // using info's own deleteLast.
        if (isLocalFile) {
            File file = new File(info.getFilePath(), info.getFileName());
            if (!Utils.isNull(file)) {
                if (file.exists() && file.isFile()) {
                    Utils.install(file, this);
                    return;
                }
            }
        }
        handleActionDownload(new DownloadBean(info.getDownloadUrl(), info.getFilePath(), info.getMd5(), info.isDeleteLast(), info.getFileName()), "default");
    }
}
