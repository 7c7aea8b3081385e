/*
 * Declares how Volley requests are submitted, optionally under a tag, and cancelled by tag.
 */
package com.dralatro.login.helper;

import com.android.volley.Request;


public interface IVolleyHelper {

    void executeRequest(Request<?> request);

    void executeRequest(Request<?> request, String tag);

    void cancelRequest(String tag);
}
