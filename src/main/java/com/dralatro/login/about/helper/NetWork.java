/*
 * Performs a blocking HTTP GET and returns the response body as a UTF-8 string, or an empty string
 * on a non-200 status or any exception. The static pkg value, stored by setPkg, is sent as a "pkg"
 * header on every request, so setPkg should run before the first request. getCoinPrincipleURL
 * supplies the fixed address that CoinNetLoader fetches.
 */
package com.dralatro.login.about.helper;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 网络操作类
 *
 */
public class NetWork {
    private static final String TAG = "NetWork";
    private static String pkg;

    /**
     * Synchronized on the class, so concurrent callers run one request at a time. A zero for
     * either timeout returns "" at once, with no network call.
     */
    public  static synchronized String getHttpResult(String URL, int connectionTimeOut, int soTimeOut){
        // 需要返回的结果
        String strResult = "";
        if(connectionTimeOut == 0 || soTimeOut == 0) {
            return strResult;
        }
        HttpClient httpClient = null;
        try {
            HttpGet httpRequest = new HttpGet(URL);
            // Sends whatever setPkg last stored, read at call time.
            httpRequest.setHeader("pkg", pkg);
            // 获取和设置超时时间
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeOut);
            HttpConnectionParams.setSoTimeout(httpParameters, soTimeOut);

            // A new client is built for each call, carrying both timeouts in milliseconds.
            httpClient = new DefaultHttpClient(httpParameters);
            HttpResponse response = httpClient.execute(httpRequest);

            if (response != null) {
                int code = response.getStatusLine().getStatusCode();
                if (code == HttpStatus.SC_OK) {
                    strResult = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Getting data by http occurred errors !", e);
            strResult = "";
        } finally {
            if (httpClient != null) {
                // Shutting down the connection manager releases the client's connections whether
                // the request succeeded or threw.
                httpClient.getConnectionManager().shutdown();
            }
        }
        return strResult;
    }

    /**
     * 获取关于书币根节
     *
     * @return 服务器上最新关于书币根节的链接
     */
    public String getCoinPrincipleURL() {
        return "http://useracc.example:8054/v1/coin/service-regulations";
    }


    /**
     * 使用其他项目使用library时调用
     */

    public static void setPkg(String pkg){

        NetWork.pkg = pkg;
    }
}
