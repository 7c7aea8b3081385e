/*
 * Runs an Alipay payment in two stages. First it fetches order parameters from the recharge server
 * with an HTTP GET that carries a time-stamped sign header, and parses the JSON into ServerResp.
 * Then it RSA-signs the parameter string with the key given at construction, appends the sign and
 * sign type, and hands the result to the Alipay SDK's PayTask. Both stages run as runnables on
 * MiscUtils' executor, and failures at each stage are reported through onPayFinished with a
 * message from that stage. check and getSDKVersion query the same SDK separately.
 */
package cn.dorvemex.android.libPay.ali;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import cn.dorvemex.android.fullmark.libserveraddress.ServerAddressFactory;
import cn.dorvemex.android.libPay.PayFeed;
import cn.dorvemex.android.libPay.PayIml;

import com.alipay.sdk.app.PayTask;
import com.github.gallerio.libDroid.util.MiscUtils;
import com.github.gallerio.libDroid.util.StringUtils;
import com.github.gallerio.log4android.LogManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dralatro.libcommon.Utils;
import com.dralatro.tutor.helper.EncryptHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class AliPay extends PayIml {
    static String TAG = "aliPay";
    /**
     * partner, seller and rsaPublic are set only through the private constructor, and the public
     * constructor passes null for them; pay reads only rsaPrivate.
     */
    String rsaPrivate = null;
    String rsaPublic = null;
    String seller = null;
    String partner = null;
    /**
     * Holds the base URL; pay appends the goodsId value directly after the final '='.
     */
    String preUrl = ServerAddressFactory.getBuilder().getRechargeHttpServer() + "/ali/parames?goodsId=";

    /**
     * Delegates to the private constructor with only the private key set, then rebuilds preUrl
     * from the server address as it stands when the object is created.
     */
    public AliPay(Activity context, int serverType) {
        this(context, null, null, "YOUR_RSA_PRIVATE_KEY", null);

        this.serverType = serverType;
        this.preUrl = String.format(ServerAddressFactory.getBuilder().getRechargeHttpServer() + "/ali/parames?goodsId=");
    }

    private AliPay(Activity context, String partner, String seller, String rsaPrivate, String rsaPublic) {
        super(context);
        this.partner = partner;
        this.seller = seller;
        this.rsaPrivate = rsaPrivate;
        this.rsaPublic = rsaPublic;
    }

    /**
     * 调用支付宝快捷 支付pay
     */
    @Override
    public void pay(final PayFeed payFeed) {
        // This failure is reported at once on the caller's thread, before any work is queued.
        if (payFeed == null || mActivity == null) {
            onPayFinished(payFeed, false, "parameter is wrong.");
            return;
        }

        // The network request, the parsing and the signing all run inside this runnable, so pay
        // returns before any of them happens.
        MiscUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat spf = new SimpleDateFormat("yyyyMMddHHmmss");
                String timeStamp = spf.format(new Date());
                // sign is the 14-digit timestamp followed by the MD5 of the token joined with that
                // same timestamp, so the header changes every second.
                String sign = timeStamp + EncryptHelper.md5(payFeed.getToken() + timeStamp);
                // Query values are appended without URL encoding, and only spaces are escaped
                // below.
                String url = preUrl + payFeed.getType() + "&unit=" + payFeed.getUnit() + "&uid=" + payFeed.getUid() +
                        "&mac=" + Utils.loadMac(mActivity);
                // machineCode is added only when the device reports a non-empty value.
                if (!TextUtils.isEmpty(Utils.getMachineMode(mActivity))) {
                    url = url + "&machineCode=" + Utils.getMachineMode(mActivity);
                }
                // Turns, for example, "uid=a b" into "uid=a%20b"; other reserved characters pass
                // through unchanged.
                url = url.replaceAll(" ", "%20");

                String strResult;
                DefaultHttpClient httpClient = null;
                try {
                    HttpGet httpGet = new HttpGet(url);
                    HttpParams httpParameters = new BasicHttpParams();
                    // Set the timeout in milliseconds until a connection is established.
                    int timeoutConnection = 3000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    // Set the default socket timeout (SO_TIMEOUT)
                    // in milliseconds which is the timeout for waiting for data.
                    int timeoutSocket = 5000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                    httpGet.addHeader("sign", sign);
                    httpGet.addHeader("pkg", payFeed.getPkg());

                    httpClient = new DefaultHttpClient(httpParameters);
                    HttpResponse response = httpClient.execute(httpGet);

                    // Any status other than 200 fails the payment. The finally block still shuts
                    // the client down on this early return.
                    if (response.getStatusLine().getStatusCode() != 200) {
                        onPayFinished(payFeed, false, "Url request Failed.");
                        return;
                    }

                    strResult = EntityUtils.toString(response.getEntity(), "UTF-8").replace("\\u0026", "&");
                } catch (IOException e) {
                    LogManager.e(TAG, e);
                    onPayFinished(payFeed, false, e.getMessage());
                    return;
                } finally {
                    if (httpClient != null) {
                        httpClient.getConnectionManager().shutdown();
                    }
                }

                final ServerResp resp;
                try {
                    // An empty body makes Gson return null, which the check below treats as
                    // failure; malformed JSON throws and is reported here.
                    resp = new Gson().fromJson(strResult, new TypeToken<ServerResp>() {
                    }.getType());
                } catch (Exception e) {
                    LogManager.e(TAG, e);
                    onPayFinished(payFeed, false, "JSON decode failed.\n" + e.getMessage());
                    return;
                }


                // Fails with the raw response body as the message when the response is missing,
                // when responseNo is non-zero, or when no private key is set.
                if (resp == null || resp.getResponseNo() != 0 || StringUtils.isNullOrEmpty(rsaPrivate)) {
                    onPayFinished(payFeed, false, strResult);
                    return;
                }

                // Only F_aliParameStr is signed, so the sign and sign-type pairs appended later
                // are not covered by the signature.
                String sign_tmp = sign(resp.getF_aliParameStr());
                try {
                    // If encoding throws, the unencoded signature is used as it is.
                    sign_tmp = URLEncoder.encode(sign_tmp, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                /**
                 * 仅需对sign 做URL编码
                 */
                final String payInfo = resp.getF_aliParameStr() + "&sign=\"" + sign_tmp + "\"&" + getSignType();

                // PayTask runs in a second runnable on the same executor, after the request
                // runnable has finished.
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(mActivity);
                        String result = alipay.pay(payInfo);
                        PayResult payResult = new PayResult(result);

                        LogManager.d("payResult", payResult.toString());

                        // Success is reported only when the result status equals "9000", and the
                        // full PayResult text is passed as the message in every case.
                        onPayFinished(payFeed, "9000".equals(payResult.getResultStatus()), payResult.toString());
                    }
                };

                MiscUtils.getExecutor().execute(payRunnable);
            }
        });
    }

    /**
     * Gson fills these fields by matching JSON keys to the field names exactly, including the F_
     * prefix.
     */
    class ServerResp {
        String F_aliParameStr = "";
        String F_privateRsaKey = "";
        String responseMsg = "";
        int responseNo = 0;

        public String getF_aliParameStr() {
            return F_aliParameStr;
        }

        public void setF_aliParameStr(String f_aliParameStr) {
            F_aliParameStr = f_aliParameStr;
        }

        public String getF_privateRsaKey() {
            return F_privateRsaKey;
        }

        public void setF_privateRsaKey(String f_privateRsaKey) {
            F_privateRsaKey = f_privateRsaKey;
        }

        public String getResponseMsg() {
            return responseMsg;
        }

        public void setResponseMsg(String responseMsg) {
            this.responseMsg = responseMsg;
        }

        public int getResponseNo() {
            return responseNo;
        }

        public void setResponseNo(int responseNo) {
            this.responseNo = responseNo;
        }
    }

    /**
     * Runs the SDK's account check on the executor and passes the result to the callback if one is
     * given; the callback runs from that runnable, not on the caller's thread.
     */
    public void check(final CheckAccountCallback callback) {
        Runnable checkRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask payTask = new PayTask(mActivity);
                // 调用查询接口，获取查询结果
                boolean isExist = payTask.checkAccountIfExist();

                if (callback != null)
                    callback.isExist(isExist);

                Log.d("checkAccountExist", "检查结果为：" + isExist);
            }
        };

        MiscUtils.getExecutor().execute(checkRunnable);
    }

    /**
     * get the sdk version. 获取SDK版本号
     */
    public String getSDKVersion() {
        // Unlike pay and check, this builds the PayTask and reads the version on the caller's
        // thread.
        PayTask payTask = new PayTask(mActivity);
        String version = payTask.getVersion();
        return version;
    }

    /** used for get sign */
    private String sign(String content) {
        // The signature depends on SignUtils and on the rsaPrivate set at construction.
        return SignUtils.sign(content, rsaPrivate);
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    private String getSignType() {
        // Appended after the sign in payInfo as a quoted key/value pair.
        return "sign_type=\"RSA\"";
    }

    public interface CheckAccountCallback {
        void isExist(boolean bIsExist);
    }
}
