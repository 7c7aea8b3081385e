/*
 * Passes a URL to ARequest and names PlaybackListBean as its analyse class; toString returns a
 * fixed label.
 */
package com.dralatro.oneononetutor.request;

import com.dralatro.oneononetutor.bean.PlaybackListBean;

public class CasualLookRequest extends ARequest {

	public CasualLookRequest(String url) {
		super(url);
	}
 
	@Override
	public Class<?> getAnalyseClass() {
		return PlaybackListBean.class;
	}

	@Override
	public String toString() {
		return "PageRequest test";
	}
}
