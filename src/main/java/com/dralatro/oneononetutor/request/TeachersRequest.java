/*
 * Names TeachersBean as the analyse class. One constructor takes only a URL, and the other also
 * passes a parameter map.
 */
package com.dralatro.oneononetutor.request;

import com.android.volley.Request;
import com.dralatro.oneononetutor.bean.TeachersBean;

import java.util.Collections;
import java.util.HashMap;

public class TeachersRequest extends ARequest {

	/**
	 * GET that carries the uid as its one param.
	 */
	public TeachersRequest(String url,String uid) {
		// singletonMap is immutable, so it is copied into a new HashMap before it goes to the
		// base, and the third argument is null.
		super(url, Request.Method.GET, null, new HashMap<String, String>(Collections.singletonMap("uid", uid)));
	}

	public TeachersRequest(String url) {
		super(url); 
	}

	@Override
	public Class<?> getAnalyseClass() {
		return TeachersBean.class;
	}

	@Override
	public String toString() {
		return "PageRequest test";
	}
}
