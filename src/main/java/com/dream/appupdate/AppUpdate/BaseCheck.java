/*
 * Runs one update query as a Runnable on a worker thread. run sends an HTTP GET with device
 * headers and turns the status code into an error code. It then passes the body to the subclass
 * through doCheck or reports the error to the CheckListener. The client is shut down after that
 * single request, so each instance serves one run, and setCancel from another thread suppresses
 * the result.
 */
package com.dream.appupdate.AppUpdate;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dream.appupdate.R;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public abstract class BaseCheck implements Runnable {

    private static final String TAG = "BaseCheck";

    private DefaultHttpClient httpClient;

    private CheckListener listener;

    private String url;

    private boolean cancel = false;

    private Context context;

    private String filePath;
    private String fileName;

    private int appVersionCode;

    private int MAX_CHECK_COUNT = 2;

    /**
     * Error code of the last request, or -1 when none was classified; run reports an error only
     * when this is 0 or above.
     */
    private int checkError = -1;

    /**
     * These codes go to CheckListener.onError and getMsg; they differ from the CHECK_ constants
     * that CheckImpl passes to its own listener.
     */
    public static final int ERROR_IS_LASTEST = 0; // 当前已是最新版本
    public static final int ERROR_UNFOUND = 1; // 未返回包
    public static final int ERROR_DEVICE_UNFOUND = 2; // 指定的设备无包
    public static final int ERROR_UNNEED = 3; // 版本无效
    public static final int ERROR_NET = 4; // 网络未连接

    public BaseCheck(String url, String filePath, String fileName) {
        this.httpClient = new DefaultHttpClient();
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
    }

    public BaseCheck(String url, String filePath) {
        this(url, filePath, "");
    }

    public void setAppVersionCode(int versionCode) {
        this.appVersionCode = versionCode;
    }

    public void setAppContext(Context context) {
        this.context = context;
    }

    /**
     * Returns the width and height in pixels joined by a semicolon, for example 1080;1920, for the
     * screen header.
     */
    private String getScreenMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int mScreenWidth = dm.widthPixels;
        int mScreenHeight = dm.heightPixels;

        return mScreenWidth + ";" + mScreenHeight;
    }

    @Override
    public void run() {
        HttpGet get = new HttpGet(url);
        String response = null;
        try {
            response = doGet(httpClient, get);
        } finally {
            // Shutting down in finally releases the connection even when the request fails; after
            // this the client cannot send another request.
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }

        if (!isCancel()) {
            // The listener is read once into a local, so a cancel on another thread that clears it
            // cannot cause a null access between the check and the call. A null response with
            // checkError still -1, or with no listener, goes to doCheck, so subclasses must accept
            // null.
            CheckListener l = listener;
            if (response == null && checkError >= 0 && l != null)
                l.onError(checkError);
            else
                doCheck(response);
        }

        return;
    }

    private String doGet(DefaultHttpClient httpClient, HttpGet get) {
        String response = null;
        // The screen header defaults to the build display string and becomes width;height whenever
        // a context was set.
        String android_version = Build.DISPLAY;
        try {
            // HttpParams 存取 HTTP 参数
            HttpParams params = httpClient.getParams();
            if (context != null) {
                android_version = getScreenMetrics(context);
            }
            // 设置连接超时与 Socket 超时
            HttpConnectionParams.setConnectionTimeout(params, 3000);
            HttpConnectionParams.setSoTimeout(params, 5000);

            // 设置 HttpGet 请求头
            get.setHeader("X-DREAM-APP-VERSION", String.valueOf(appVersionCode));
            get.setHeader("X-DREAM-ANDROID-VERSION", android.os.Build.VERSION.RELEASE);
            get.setHeader("X-DREAM-MACHINE", android.os.Build.MODEL);
            get.setHeader("X-DREAM-API-VERSION", "1");
            get.setHeader("X-DREAM-SCREEN", android_version);
            get.setHeader("X-DREAM-CPU", android.os.Build.CPU_ABI);
            get.setHeader("X-DREAM-COMPILE", android.os.Build.FINGERPRINT);
            HttpResponse httpResponse = httpClient.execute(get);
            // Once a response arrives the default becomes ERROR_UNFOUND, so 400 and any status not
            // matched below report not found.
            checkError = ERROR_UNFOUND;
            if (200 == httpResponse.getStatusLine().getStatusCode()) {
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                    return response;
                }
            } else if (400 == httpResponse.getStatusLine().getStatusCode()) {
                Log.e(TAG, "请求头部信息未满足条件");
            } else if (404 == httpResponse.getStatusLine().getStatusCode()) {
                Log.e(TAG, "应用不存在或者应用不存在该设备的信息");
                checkError = ERROR_DEVICE_UNFOUND;
            } else if (304 == httpResponse.getStatusLine().getStatusCode()) {
                Log.e(TAG, "应经是最新版本");
                checkError = ERROR_IS_LASTEST;
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException leaves checkError unchanged: -1 if it is thrown before a
            // response, otherwise the status-based code.
            e.printStackTrace();
        } catch (HttpHostConnectException e) {
            // Caught before IOException, of which it is a subtype; both mean the server could not
            // be reached and report ERROR_NET.
            e.printStackTrace();
            checkError = ERROR_NET;
        } catch (IOException e) {
            e.printStackTrace();
            checkError = ERROR_NET;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Cancelling also removes the listener, so a run still in progress delivers no callback;
     * setting false does not bring it back.
     */
    public void setCancel(boolean cancel) {
        this.cancel = cancel;
        if (cancel)
            listener = null;
    }

    public boolean isCancel() {
        return cancel;
    }

    public String getFilePath() {
        return filePath;
    }

    public abstract void doCheck(String response);

    public CheckListener getListener() {
        return listener;
    }

    public void setOnCheckListener(CheckListener listener) {
        this.listener = listener;
    }

    /**
     * Maps an error code to its string resource; unknown codes, including -1, give the literal
     * error.
     */
    public static String getMsg(Context context, int error) {
        String msg = "error";
        switch (error) {
            case ERROR_IS_LASTEST:
                msg = context.getResources().getString(R.string.rb_app_update_check_error_isLasted);
                break;
            case ERROR_UNFOUND:
                msg = context.getResources().getString(R.string.rb_app_update_check_error_unFound);
                break;
            case ERROR_DEVICE_UNFOUND:
                msg = context.getResources().getString(
                        R.string.rb_app_update_check_error_device_unFound);
                break;
            case ERROR_UNNEED:
                msg = context.getResources().getString(R.string.rb_app_update_check_error_unNeed);
                break;
            case ERROR_NET:
                msg = context.getResources().getString(R.string.rb_app_update_check_error_net);
                break;
        }
        return msg;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * onError is called on the thread that executes run; CheckHelper posts all three callbacks to
     * its Handler before touching the UI.
     */
    public interface CheckListener {

        /**
         * 该版本已经存在
         */
        void fileExist(Object info);

        /**
         * 需要更新版本
         */
        void needUpdate(Object info);

        /** 指定的包不存在或者服务器错误 **/
        void onError(int error);
    }

}
