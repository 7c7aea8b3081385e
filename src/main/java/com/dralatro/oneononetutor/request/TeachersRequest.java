package com.dralatro.oneononetutor.request;

import com.dralatro.oneononetutor.bean.TeachersBean;

public class TeachersRequest extends ARequest {

	/**
	 * Forwards the uid to ARequest; the third argument is always null here.
	 */
	public TeachersRequest(String url,String uid) {
		super(url, uid, null);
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
