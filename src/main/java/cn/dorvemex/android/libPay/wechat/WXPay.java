/*
 * Runs a WeChat payment. An AsyncTask posts the feed's order details as a form body, with pkg and
 * time-stamped sign headers, to the recharge server's /weixin/order endpoint, then parses the
 * WXOrder JSON and records its prepayId-to-outTradeNo pair. Back on the UI thread, a successful
 * order is stored, and genPayReq fills and MD5-signs the shared PayReq before sendPayReq hands it
 * to IWXAPI. The success reported here covers only obtaining the prepay order. The actual payment
 * result arrives later as a PayResp, whose trade number getOutTradeNo looks up in the static trade
 * list.
 */
package cn.dorvemex.android.libPay.wechat;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import cn.dorvemex.android.fullmark.libserveraddress.ServerAddressFactory;
import cn.dorvemex.android.libPay.PayFeed;
import cn.dorvemex.android.libPay.PayIml;

import com.github.gallerio.log4android.LogManager;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.dralatro.libcommon.Utils;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.sourceforge.simcpux.MD5;
import net.sourceforge.simcpux.TaskUtils;
import net.sourceforge.simcpux.Util;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WXPay extends PayIml {
    private static final String TAG = "WXPay";
    /**
     * One request object per instance, reused and overwritten by each genPayReq call.
     */
    PayReq req = new PayReq();
    IWXAPI msgApi;
    WXOrder order;
    /**
     * Shared by all instances and created on first use. It grows by one entry per order received,
     * and entries are never removed.
     */
    private static List<Map<String, String>> trades;

    public WXPay(Activity context, int serverType) {
        super(context);
        msgApi = WXAPIFactory.createWXAPI(context, null);
        this.serverType = serverType;
    }

    /**
     * Set by pay and read by onPostExecute and processJSON, so overlapping calls report against
     * whichever feed was stored last.
     */
    PayFeed feed;

    @Override
    public void pay(PayFeed payFeed) {
        this.feed = payFeed;
        GetOrderTask getOrderTask = new GetOrderTask();
        // The feed is the task's only parameter; doInBackground reads params[0].
        TaskUtils.executeAsyncTask(getOrderTask, payFeed);
    }

    private class GetOrderTask extends AsyncTask<PayFeed, Void, WXOrder> {

        @Override
        protected WXOrder doInBackground(PayFeed... params) {
            PayFeed mPayFeed = params[0];

            String url = String.format(ServerAddressFactory.getBuilder().getRechargeHttpServer() + "/weixin/order");

            String xmlstring = genTutorProductArgs(mPayFeed);

            // Util.httpPost returning null leaves content null; Gson then returns null, and
            // onPostExecute reports "get order fail".
            byte[] buf = Util.httpPost(url, xmlstring, genPrePayHeader(mPayFeed));

            String content = null;

            if (buf != null) {
                // Decodes the body with the platform default charset.
                content = new String(buf);
            }

            // Returns null when the content cannot be parsed.
            WXOrder order = processJSON(content);
            // The trade is recorded whenever parsing succeeds, even if responseNo reports an
            // error.
            if (order != null) {
                addTrades(order.prepayId, order.outTradeNo);
            }

            return order;
        }

        @Override
        protected void onPostExecute(WXOrder wxOrder) {
            super.onPostExecute(wxOrder);

            if (wxOrder == null) {
                Log.e("orion", "requset order fail");
                onPayFinished(feed, false, "get order fail");
            } else {
                // Success is reported before the request is built or sent. order must be assigned
                // first because genPayReq reads its prepayId.
                if (wxOrder.responseNo == 0) {
                    onPayFinished(feed, true, "request prePay success");
                    order = wxOrder;
                    genPayReq();
                    sendPayReq();
                } else {
                    onPayFinished(feed, false, "get order fail");
                    Log.e("orion", "wxOrder:" + wxOrder);
                }
            }
        }
    }

    private WXOrder processJSON(String content) {
        WXOrder resp = null;
        try {
            resp = new Gson().fromJson(content, new TypeToken<WXOrder>() {
            }.getType());
        } catch (Exception e) {
            LogManager.e(TAG, e);
            onPayFinished(feed, false, "JSON decode failed.\n" + e.getMessage());
        }
        return resp;
    }

    /**
     * The F_-prefixed JSON keys map onto these fields through SerializedName; responseMsg and
     * responseNo use their own names.
     */
    class WXOrder {
        @SerializedName("F_prepay_id")
        String prepayId;
        @SerializedName("F_sign")
        String sign;
        @SerializedName("F_out_trade_no")
        String outTradeNo;
        String responseMsg;
        int responseNo;

        @Override
        public String toString() {
            return "WXOrder{" +
                    "prepayId='" + prepayId + '\'' +
                    ", sign='" + sign + '\'' +
                    ", outTradeNo='" + outTradeNo + '\'' +
                    ", responseMsg='" + responseMsg + '\'' +
                    ", responseNo=" + responseNo +
                    '}';
        }
    }

    /**
     * Builds the pkg header and a sign header in the same timestamp-plus-MD5 form that AliPay
     * uses.
     */
    private List<NameValuePair> genPrePayHeader(PayFeed payFeed) {
        List<NameValuePair> headers = new LinkedList<>();
        headers.add(new BasicNameValuePair("pkg", payFeed.getPkg()));
        headers.add(new BasicNameValuePair("sign", genPrePaySign(payFeed.getToken())));
        return headers;
    }

    private String genPrePaySign(String token) {
        String timestamp = genTimeStamp();
        String str = null;
        if (!TextUtils.isEmpty(timestamp)) {
            // For a token T and timestamp S, the result is S followed by the MD5 of T+S.
            str = timestamp + MD5.getMessageDigest((token + timestamp).getBytes());
        } else {
            Log.e("orion", "genPrePaySign str is empty");
        }

        return str;
    }

    /**
     * Values go into the body without URL encoding, in the order goodsId, uid, unit, mac,
     * machineCode.
     */
    private String genTutorProductArgs(PayFeed payFeed) {
        List<NameValuePair> parms = new LinkedList<>();
        parms.add(new BasicNameValuePair("goodsId", payFeed.getType()));
        parms.add(new BasicNameValuePair("uid", payFeed.getUid()));
        parms.add(new BasicNameValuePair("unit", String.valueOf(payFeed.getUnit())));
        parms.add(new BasicNameValuePair("mac", Utils.loadMac(mActivity)));
        parms.add(new BasicNameValuePair("machineCode", Utils.getMachineMode(mActivity)));

        String params = toUrlEncodedForm(parms);

        return params;
    }

    /**
     * Joins the pairs with '&' and no trailing separator; for example (goodsId,g),(uid,u) becomes
     * "goodsId=g&uid=u". Each body is also written to the error log.
     */
    private String toUrlEncodedForm(List<NameValuePair> parms) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < parms.size(); i++) {
            sb.append(parms.get(i).getName());
            sb.append("=");
            sb.append(parms.get(i).getValue());
            if (i != parms.size() - 1) {
                sb.append("&");
            }
        }
        Log.e("orion", "url params:" + sb.toString());

        return sb.toString();
    }

    /**
     * The nonce is the MD5 of a random integer from 0 to 9999.
     */
    private String genNonceStr() {
        Random random = new Random();
        return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
    }

    /**
     * Returns whole seconds since the epoch, truncated from milliseconds.
     */
    private long genTimeStampMillis() {
        return System.currentTimeMillis() / 1000;
    }

    private String genTimeStamp() {
        // A fixed locale keeps the digits in a stable form; the time zone is still the device
        // default.
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String result = sf.format(new Date());
        Log.e("orion", "time stamp:" + result);
        return result;
    }

    /**
     * Each pair adds "name=value&" in list order, then "key=" and the API key, so a caller that
     * changes the order changes the signature. The MD5 is upper-cased.
     */
    private String genAppSign(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append("YOUR_WECHAT_API_KEY");

        String appSign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
        Log.e("orion", appSign);
        return appSign;
    }

    private void genPayReq() {

        req.appId = "YOUR_WECHAT_APP_ID";
        req.partnerId = "YOUR_WECHAT_PARTNER_ID";
        // With no stored order, the prepay id is the empty string.
        req.prepayId = order != null ? order.prepayId : "";
        req.packageValue = "Sign=WXPay";
        req.nonceStr = genNonceStr();
        req.timeStamp = String.valueOf(genTimeStampMillis());

        // The pairs are added in alphabetical order of name, which is the order genAppSign
        // concatenates them in.
        List<NameValuePair> signParams = new LinkedList<>();
        signParams.add(new BasicNameValuePair("appid", req.appId));
        signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
        signParams.add(new BasicNameValuePair("package", req.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

        req.sign = genAppSign(signParams);

        Log.e("orion", signParams.toString());

    }

    private void sendPayReq() {
        // The app id is registered again before every send.
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        msgApi.sendReq(req);
    }

    /**
     * 根据prepayid来获取outtrade
     */
    public static String getOutTradeNo(BaseResp resp) {
        // Returns null when resp is not a PayResp, when no trade has been recorded yet, or when
        // the prepay id is unknown.
        String outTradeTemp = null;
        if (resp != null && resp instanceof PayResp) {
            String prePayId = ((PayResp) resp).prepayId;
            if (trades != null) {
                for (int i = 0; i < trades.size(); i++) {
                    // Scans the maps in insertion order, so a repeated prepay id resolves to its
                    // earliest recorded trade number.
                    if (trades.get(i).containsKey(prePayId)) {
                        outTradeTemp = trades.get(i).get(prePayId);
                        break;
                    }
                }
            }

            Log.e("orion", "outTradeTemp:" + outTradeTemp);
        }
        return outTradeTemp;
    }

    /**
     * 记录订单
     */
    private static void addTrades(String prePayId, String outTradeNo) {
        // Each call appends a new single-entry map, even for a prepay id that is already recorded.
        if (trades == null) {
            trades = new ArrayList<>();
        }
        Map<String, String> map = new HashMap<>();
        map.put(prePayId, outTradeNo);
        trades.add(map);
    }
}
