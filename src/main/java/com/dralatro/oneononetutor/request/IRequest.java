/*
 * Contract for typed Volley requests. getRequest builds or returns the request, with an optional
 * method override, and analyse queues it under a tag.
 */
package com.dralatro.oneononetutor.request;

import com.android.volley.Request;
import com.android.volley.Response;

public interface IRequest<T>{

	Request<T> getRequest(Response.Listener<T> listener, Response.ErrorListener errorListener);

	void analyse(Response.Listener<T> listener, Response.ErrorListener errorListener, String tag);

	Request<T> getRequest(Response.Listener<T> listener, Response.ErrorListener errorListener, int method);
}
