/*
 * Fetches the goods list for an app package from the recharge server's /goods/list endpoint with a
 * blocking GET. The request carries pkg and a sign header made from a yyyyMMddHHmmss timestamp
 * followed by the MD5 of md5(pkg) + timestamp. The result is the server's list only when the
 * status is 200 and responseNo is 0; every other outcome returns null.
 */
package cn.dorvemex.tutor.good;

import cn.dorvemex.android.fullmark.libserveraddress.ServerAddressFactory;

import com.github.gallerio.log4android.LogManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dralatro.oneononetutor.bean.Good;
import com.dralatro.oneononetutor.bean.ServerResp;
import com.dralatro.tutor.helper.EncryptHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class GoodsManager {

    static final String TAG = "goodsLoadManager";
    /**
     * Built once, when the class loads, from the server address builder.
     */
    static String url = ServerAddressFactory.getBuilder().getRechargeHttpServer() + "/goods/list";

    /**
     * Blocks on network I/O for up to the timeouts, so callers need to be off the main thread.
     */
    public static ArrayList<Good> loadGoodsList(String pkg) {
        ArrayList<Good> goods = null;
        DefaultHttpClient client = null;
        try {
            HttpGet httpGet = new HttpGet(url);
            HttpParams httpParameters = new BasicHttpParams();
            // 设置连接超时和 Socket 超时
            HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
            HttpConnectionParams.setSoTimeout(httpParameters, 5000);

            client = new DefaultHttpClient(httpParameters);
            String token = EncryptHelper.md5(pkg);
            SimpleDateFormat spf = new SimpleDateFormat("yyyyMMddHHmmss");
            String timeStamp = spf.format(new Date());
            // The timestamp is in the default time zone and locale, so its digits depend on device
            // settings.
            String sign = timeStamp + EncryptHelper.md5(token + timeStamp);

            httpGet.addHeader("sign", sign);
            httpGet.addHeader("pkg", pkg);
            HttpResponse response = client.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(response.getEntity(), "UTF-8");
                // A null resp, from an empty body, throws NullPointerException below, which the
                // catch logs, giving a null result.
                ServerResp resp = new Gson().fromJson(strResult,
                        new TypeToken<ServerResp>() {
                        }.getType());
                if (resp.getResponseNo() == 0) {
                    goods = resp.getF_list();
                }
            }
        } catch (Exception e) {
            LogManager.e(TAG, e);
        } finally {
            if (client != null) {
                // Done in finally, so the connection manager is shut down on success, error status
                // and exception alike.
                client.getConnectionManager().shutdown();
            }
        }

        return goods;

    }
}
