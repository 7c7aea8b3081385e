/*
 * Builds request fields and headers and sends HTTP requests in two ways. postHttpResult and
 * putHttpResult send form bodies through Apache HttpClient and block until they return the body
 * text. The JSON methods hand Volley requests to RequestManager and report through listeners.
 * Every request carries a pkg header and a sign header made of a timestamp followed by an MD5
 * digest of the stored token plus that timestamp. Parameter builders return either a name-value
 * list for the blocking calls or a map made from such a list.
 */
package com.dralatro.oneononetutor.helper;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.oneononetutor.Utils;
import com.dralatro.oneononetutor.api.RequestManager;
import com.dralatro.oneononetutor.request.PostJSONRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sourceforge.simcpux.MD5;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class NetHelper {

	private static final String TAG = "NetHelper";

	/**
	 * Form fields for an evaluation request in orderNum, uid order, shaped for the bodies of
	 * postHttpResult or putHttpResult.
	 */
	public static List<NameValuePair> getEvaluateArg(String orderId,
			String uid) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("orderNum", orderId));
		nvps.add(new BasicNameValuePair("uid", uid));
		return nvps;
	}

	public static List<NameValuePair> getEvaluateScoreArg(String orderId,
			String score,String uid) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("orderNum", orderId));
		nvps.add(new BasicNameValuePair("score", score));
		nvps.add(new BasicNameValuePair("uid", uid));
		return nvps;
	}

	/**
	 * traceVersion is always sent as "2". The list is turned into a map, so field order is lost,
	 * and with repeated names the last value wins.
	 */
	public static HashMap<String, String> getLoginParams(String loginName,
			String pwd, String clientProgramVersion, String clientMachineType,
			String clientMachineCode1, String clientMachineCode2,
			String clientMacAddress, String clientScreen) {
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("loginName", loginName));
		params.add(new BasicNameValuePair("pwd", pwd));
		params.add(new BasicNameValuePair("clientProgramVersion",
				clientProgramVersion));
		params.add(new BasicNameValuePair("clientMachineType",
				clientMachineType));
		params.add(new BasicNameValuePair("clientMachineCode1",
				clientMachineCode1));
		params.add(new BasicNameValuePair("clientMachineCode2",
				clientMachineCode2));
		params.add(new BasicNameValuePair("clientMacAddress", clientMacAddress));
		params.add(new BasicNameValuePair("clientScreen", clientScreen));
		params.add(new BasicNameValuePair("traceVersion",
				String.valueOf(2)));

		return toHashMap(params);
	}

	public static HashMap<String, String> getSetHadReadParams(String uid,
			String messageId) {
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("messageId", messageId));

		return toHashMap(params);
	}

	/**
	 * A new sign is computed on each call, so each request carries the time its headers were asked
	 * for; the Volley requests below call this from getHeaders, which Volley invokes while
	 * sending.
	 */
	public static HashMap<String, String> getNormalHeaders(String pkg,
			String access_token) {
		List<NameValuePair> headers = new LinkedList<NameValuePair>();
		headers.add(new BasicNameValuePair("pkg", pkg));
		headers.add(new BasicNameValuePair("sign", genSign(access_token)));

		return toHashMap(headers);
	}

	/**
	 * Copies pairs in list order; a repeated name keeps its last value, and a null value is stored
	 * as null.
	 */
	private static HashMap<String, String> toHashMap(List<NameValuePair> headers) {
		HashMap<String, String> result = new HashMap<String, String>();
		for (int i = 0; i < headers.size(); i++) {
			result.put(headers.get(i).getName(), headers.get(i).getValue());
		}
		return result;
	}

	// 校验代码
	private static String genSign(String access_token) {
		String timeStamp = genTimeStamp();
		String mSign = null;
		if (!TextUtils.isEmpty(timeStamp)) {
			mSign = timeStamp + MD5.getMessageDigest((access_token + timeStamp).getBytes());
		} else {
			LogHelper.LOGE("orion", "genPrePaySign str is empty");
		}
		return mSign;
	}

	/**
	 * A new SimpleDateFormat is made per call because that class is not safe to share across
	 * threads; the time is in the device's default zone.
	 */
	private static String genTimeStamp() {
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.CHINA);
		return sf.format(new Date());
	}

	/**
	 * 发送一个 Post请求
	 */
	public static synchronized String postHttpResult(String URL,
			List<NameValuePair> nvps) {
		String strResult = "";

		try {
			String timeStamp = Utils.getDate();
			// Same shape as genSign, but built with Utils.getDate and Utils.stringToMD5.
			String sign = timeStamp
					+ Utils.stringToMD5(PersonalCenterHelper.getToken() + timeStamp);
			HttpPost httpPost = new HttpPost(URL);
			httpPost.setHeader("pkg", "cn.dorvemex.android.fullMark.Client");
			httpPost.setHeader("sign", sign);
			httpPost.setEntity(new UrlEncodedFormEntity(nvps,
					"UTF-8"));

			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is
			// established.
			int timeoutConnection = 3000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 5000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			// A fresh client per call; the finally block shuts its connection manager down even
			// when execute throws, before the outer catch logs the error.
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			try {

			HttpResponse httpResp = httpClient.execute(httpPost);

			if (httpResp != null
					&& httpResp.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResp.getEntity(),
						"UTF-8");
			}

			} finally {
			httpClient.getConnectionManager().shutdown();
			}

		} catch (Exception e) {
			Log.e(TAG, "Posting data by http occurred errors !", e);
			strResult = "";
		}

		return strResult;

	}

	/**
	 * 发送一个 Put请求
	 */
	public static synchronized String putHttpResult(String URL,
			List<NameValuePair> nvps) {
		// Identical to postHttpResult except that the method is PUT, and it holds the same class
		// lock.
		String strResult = "";

		try {
			String timeStamp = Utils.getDate();
			String sign = timeStamp
					+ Utils.stringToMD5(PersonalCenterHelper.getToken() + timeStamp);
			HttpPut httpPut = new HttpPut(URL);
			httpPut.setHeader("pkg", "cn.dorvemex.android.fullMark.Client");
			httpPut.setHeader("sign", sign);
			httpPut.setEntity(new UrlEncodedFormEntity(nvps,
					"UTF-8"));

			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is
			// established.
			int timeoutConnection = 3000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 5000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			try {

			HttpResponse httpResp = httpClient.execute(httpPut);

			if (httpResp != null
					&& httpResp.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResp.getEntity(),
						"UTF-8");
			}

			} finally {
			httpClient.getConnectionManager().shutdown();
			}

		} catch (Exception e) {
			Log.e(TAG, "Posting data by http occurred errors !", e);
			strResult = "";
		}

		return strResult;

	}

	/**
	 * Asynchronous; the outcome reaches listener or error. tag is the second argument here but the
	 * last in getJSONRequest.
	 */
	public static void postJSONRequest(String url, String tag,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener error, final Map<String, String> form) {
		PostJSONRequest objectRequest = new PostJSONRequest(url, listener,
				error, form) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return NetHelper.getNormalHeaders("cn.dorvemex.android.fullMark.Client",
						PersonalCenterHelper.getToken());
			}

		};
		RequestManager.executeRequest(objectRequest, tag);
	}

	public static void getJSONRequest(String url,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener error, final String tag) {
		// Passing null as the JSON body makes Volley's JsonObjectRequest send a GET.
		JsonObjectRequest objectRequest = new JsonObjectRequest(url, null,
				listener, error) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return NetHelper.getNormalHeaders("cn.dorvemex.android.fullMark.Client",
						PersonalCenterHelper.getToken());
			}
		};
		RequestManager.executeRequest(objectRequest, tag);
	}
	
	/**
	 * The caller's header map is returned as given, so no pkg or sign header is added unless the
	 * caller included them.
	 */
	public static void getJSONRequest(String url,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener error, final Map<String, String> mHeader, final String tag) {
		JsonObjectRequest objectRequest = new JsonObjectRequest(url, null,
				listener, error) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return mHeader;
			}
		};
		RequestManager.executeRequest(objectRequest, tag);
	}

}
