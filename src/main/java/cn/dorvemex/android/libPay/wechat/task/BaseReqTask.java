/*
 * Runs a payment HTTP request on an AsyncTask background thread and turns the reply into a typed
 * object. doInBackground takes the first PayFeed, asks the subclass for the request arguments
 * (genReqArgs) and headers (getReqHeader), and sends them through Util as a GET or POST. It
 * decodes the reply bytes and parses them with Gson into the class from getTypeClass; that object,
 * or null, becomes the task result passed to onPostExecute. The protected helpers build unencoded
 * name=value forms, pkg/sign headers from a timestamp and MD5, and an uppercase MD5 app signature.
 */
package cn.dorvemex.android.libPay.wechat.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import cn.dorvemex.android.libPay.PayFeed;

import com.github.gallerio.log4android.LogManager;
import com.google.gson.Gson;
import com.dralatro.libcommon.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import net.sourceforge.simcpux.MD5;
import net.sourceforge.simcpux.Util;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Base pay request task: sends the HTTP request built by the subclass and
 * parses the JSON response into the subclass's response type.
 */
public abstract class BaseReqTask<T> extends AsyncTask<PayFeed, Void, Object>
{

    public static final int GET = 0;
    public static final int POST = 1;
    /**
     * Set from the argument on each doInBackground run; nothing shown reads it afterwards.
     */
    private PayFeed payFeed;
    private int method = GET;

    private String url;

    /**
     * method should be GET or POST; any value other than POST is sent as a GET.
     */
    public BaseReqTask(String url, int method)
    {
        this.url = url;
        this.method = method;
    }

    protected abstract String genReqArgs(PayFeed payFeed);

    protected abstract Class<T> getTypeClass();

    protected abstract List<NameValuePair> getReqHeader(PayFeed payFeed);

    @Override
    protected Object doInBackground(PayFeed... arg0)
    {

        // Only the first PayFeed is used; calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException here.
        PayFeed mPayFeed = arg0[0];
        this.payFeed = mPayFeed;

        String entity = genReqArgs(mPayFeed);
        byte[] buf = null;

        if (method == POST)
        {
            // Only spaces are escaped, as %20; other characters pass to Util unchanged.
            url = url.replaceAll(" ", "%20");
            buf = Util.httpPost(url, entity, getReqHeader(mPayFeed));
        } else
        {
            if (!TextUtils.isEmpty(entity))
            {
                // The url field itself is rewritten, so the query string stays on it after this
                // run.
                url += ("?" + entity);
            }
            url = url.replaceAll(" ", "%20");
            buf = Util.httpGet(url, getReqHeader(mPayFeed));

        }

        String content = null;
        if (buf != null)
        {
            // Decoded with the platform default charset; a null buffer leaves content null, and
            // Gson returns null for null input.
            content = new String(buf);
        }

        T order = processJSON(content);
        return order;
    }

    @Override
    protected void onPostExecute(Object o)
    {
        super.onPostExecute(o);
    }

    /**
     * Parses the response JSON into the type given by getTypeClass().
     * Returns null if parsing fails.
     */
    private T processJSON(String content)
    {
        // Any Gson failure, such as malformed JSON or a type mismatch, is logged and turned into a
        // null result.
        T resp = null;
        try
        {
            resp = new Gson().fromJson(content, getTypeClass());
        } catch (Exception e)
        {
            LogManager.e( "orion", e);
        }

        return resp;
    }

    protected String genQRcodeReqArgs(PayFeed payFeed)
    {
        List<NameValuePair> parms = new LinkedList<>();
        parms.add(new BasicNameValuePair("goodsId", payFeed.getType()));
        parms.add(new BasicNameValuePair("uid", payFeed.getUid()));
        parms.add(new BasicNameValuePair("unit", String.valueOf(payFeed.getUnit())));
        String params = toUrlEncodedForm(parms);
        return params;
    }

    protected String genQRcodeReqArgs(PayFeed payFeed, Context context)
    {
        List<NameValuePair> parms = new LinkedList<>();
        parms.add(new BasicNameValuePair("goodsId", payFeed.getType()));
        parms.add(new BasicNameValuePair("uid", payFeed.getUid()));
        parms.add(new BasicNameValuePair("unit", String.valueOf(payFeed.getUnit())));
        parms.add(new BasicNameValuePair("mac", Utils.loadMac(context)));
        if (!TextUtils.isEmpty(Utils.getMachineMode(context)))
        {
            parms.add(new BasicNameValuePair("machineCode", Utils.getMachineMode(context)));
        }
        String params = toUrlEncodedForm(parms);
        return params;
    }

    /**
     * Values are not percent-encoded; goodsId=a, uid=b, unit=3 gives "goodsId=a&uid=b&unit=3", and
     * an empty list gives "", which makes a GET skip the "?".
     */
    protected String toUrlEncodedForm(List<NameValuePair> parms)
    {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < parms.size(); i++)
        {
            sb.append(parms.get(i).getName());
            sb.append("=");
            sb.append(parms.get(i).getValue());
            if (i != (parms.size() - 1))
            {
                sb.append("&");
            }
        }
        return sb.toString();

    }

    protected List<NameValuePair> genPrePayHeader(PayFeed payFeed)
    {
        List<NameValuePair> headers = new LinkedList<>();
        headers.add(new BasicNameValuePair("pkg", payFeed.getPkg()));
        headers.add(new BasicNameValuePair("sign", genPrePaySign(payFeed
                .getToken())));
        return headers;

    }

    /**
     * The result is the 14-digit timestamp followed by the MD5 of token + timestamp, so the server
     * can split off the first 14 characters and recompute the digest.
     */
    protected String genPrePaySign(String token)
    {
        String timestamp = genTimeStamp();
        if (!TextUtils.isEmpty(timestamp))
        {
            return (timestamp + MD5.getMessageDigest((token + timestamp)
                    .getBytes()));
        }

        return null;
    }

    /**
     * Returns whole seconds since the epoch, not milliseconds.
     */
    protected long genTimeStampMillis()
    {
        return System.currentTimeMillis() / 1000;

    }

    protected String genTimeStamp()
    {
        // The pattern makes a fixed 14-digit string in the device time zone.
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String result = sf.format(new java.util.Date());
        return result;

    }

    /**
     * Pairs are joined in list order as name=value&, then "key=" and a fixed key string are
     * appended, e.g. "a=1&b=2&key=..."; the MD5 of those bytes is uppercased.
     */
    protected String genAppSign(List<NameValuePair> params)
    {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < params.size(); i++)
        {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append("YOUR_WXPAY_API_KEY");

        String appSign = MD5.getMessageDigest(sb.toString().getBytes())
                .toUpperCase();
        Log.e("orion", appSign);
        return appSign;
    }

}
