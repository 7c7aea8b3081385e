/*
 * GET request with no headers or parameters whose response ARequest parses as MaxVersion.
 */
package com.dralatro.oneononetutor.request;

import com.dralatro.oneononetutor.bean.MaxVersion;

public class CasualLookVersionRequest extends ARequest {

	public CasualLookVersionRequest(String url) {
		super(url);
	}

	@Override
	public Class<?> getAnalyseClass() {
		return MaxVersion.class;
	}

}
