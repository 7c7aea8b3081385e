/*
 * Receives one request outcome: a result on success, or a VolleyError.
 */
package com.dralatro;

import com.android.volley.VolleyError;

public interface IRequestCallBack<Result> {

	void onSuccess(Result result);

	void onFailed(VolleyError error);
}
