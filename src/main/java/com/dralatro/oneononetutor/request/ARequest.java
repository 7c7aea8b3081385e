/*
 * Base for typed Volley requests: a subclass supplies only the class to parse into, and this class
 * builds one JsonRequest from the URL, method, headers and parameters. analyse cancels every
 * queued request under the given tag, drops the cached request and queues a new one. Each call
 * therefore replaces the previous request for that tag.
 */
package com.dralatro.oneononetutor.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.dralatro.oneononetutor.api.JsonRequest;
import com.dralatro.oneononetutor.api.RequestManager;
import com.dralatro.oneononetutor.helper.LogHelper;

import java.util.HashMap;
import java.util.Map;

public abstract class ARequest<T> implements IRequest<T> {

	private String TAG = "ARequest";

	private String url;

	private HashMap<String, String> heads;

	private HashMap<String, String> params;

	private int method;

	protected Request<T> jsonRequest;

	/**
	 * URL-only form: a GET whose headers and parameters stay null.
	 */
	public ARequest(String url) {
		setUrl(url);
		this.method = Request.Method.GET;
	}

	public ARequest(String url, int method, HashMap<String, String> heads, HashMap<String, String> params) {
		this.url = url;
		this.heads = heads;
		this.params = params;
		this.method = method;
	}

	public String getUrl() {
		LogHelper.LOGD(TAG, "url=" + this.url);
		return url;
	}

	private void setUrl(String url) {
		this.url = url;
	}

	public int getMethod() {
		return method;
	}

    @Override
	public void analyse(Response.Listener<T> listener, Response.ErrorListener errorListener, String tag) {
		cancel(tag);
		jsonRequest = null;
		RequestManager.addRequest(getRequest(listener, errorListener), tag);
	}

	@Override
	public Request<T> getRequest(Response.Listener<T> listener, Response.ErrorListener errorListener) {
		return getRequest(listener, errorListener, method);
	}

	@Override
	public Request<T> getRequest(Response.Listener<T> listener, Response.ErrorListener errorListener, int method) {

		// The built request is cached. Later calls return it unchanged, ignoring new listeners and
		// the method argument, until analyse resets the field.
		if(jsonRequest == null) {

			String url = getUrl();
			// Parameters are read once here and captured, so the request's own getParams returns
			// this snapshot.
			final Map<String, String> requestParams = getParams();

			jsonRequest = new JsonRequest<T>(getAnalyseClass(), method, url, listener, errorListener, getHeads()) {

				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					return requestParams;
				}
			};

			((JsonRequest)jsonRequest).setTimeout(5);
		}


		return jsonRequest;
	}

	public abstract Class<?> getAnalyseClass();

	public HashMap<String, String> getHeads() {
		return heads;
	}

	public HashMap<String, String> getParams() {
		return this.params;
	}

	
	private void cancel(String tag){
		RequestManager.cancelAll(tag);
	}
}
