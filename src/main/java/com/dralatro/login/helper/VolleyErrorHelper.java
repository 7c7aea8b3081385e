/*
 * Turns a Volley request failure into a localized message string. getMessage first checks the
 * device's connectivity through getNetWorkStatus, and being offline takes priority over the error
 * type. Otherwise it checks for a timeout, then a server or auth failure, then a network failure,
 * in that order, and falls back to a generic string. Server failures go to handleServerError,
 * which for a few status codes tries to read a server-supplied "error" field from a JSON body.
 */
package com.dralatro.login.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dralatro.login.R;

import java.util.Map;

/**
 *         Helper class that turns Volley errors into user-facing messages
 * 
 */
public class VolleyErrorHelper {

	  public static String getMessage(VolleyError error, Context context) {
		  // Connectivity is checked before the error type, so a TimeoutError raised while offline
		  // still yields student_no_internet rather than net_not_smooth.
		  if (!getNetWorkStatus(context)) {
	            return context.getString(R.string.student_no_internet);
	        }
	        if (error instanceof TimeoutError) {
	            return context.getResources().getString(R.string.net_not_smooth);
	        }
	        else if (isServerProblem(error)) {
	            return handleServerError(error, context);
	        }
	        else if (isNetworkProblem(error)) {
	            return context.getResources().getString(R.string.no_internet);
	        }
	        return context.getResources().getString(R.string.generic_error);
	    }
	    /**
	     * Determines whether the error is related to network
	     */
	    private static boolean isNetworkProblem(Object error) {
	        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
	    }
	    /**
	     * Determines whether the error is related to server
	     */
	    private static boolean isServerProblem(Object error) {
	        return (error instanceof ServerError) || (error instanceof AuthFailureError);
	    }
	    /**
	     * Handles the server error, tries to determine whether to show a stock message or to
	     * show a message retrieved from the server.
	     */
	    private static String handleServerError(Object err, Context context) {
			VolleyError error = (VolleyError) err;
			String error_des;
	        NetworkResponse response = error.networkResponse;
	        if (response != null) {
	            // Only 401, 403, 404 and 422 try the response body; any other code, such as 500,
	            // gives net_not_smooth.
	            switch (response.statusCode) {
	            case 401:
	            case 403:
	            case 404:
	            case 422:
	                // server might return error like this { "error": "Some error occured" }
	            	try {
						 Gson gson = new Gson();
						 // A body like {"error":"Token expired"} yields "Token expired"; the bytes
						 // are decoded with the platform default charset, and any parse exception
						 // is caught below.
						 Map<String,String> result= gson.fromJson(new String(response.data), new TypeToken<Map<String,String>>(){}.getType());
						 if (result != null && result.containsKey("error")) {
							 error_des =result.get("error");
				            	// This break skips the service_fail fallback, keeping the server's
				            	// own text.
				            	break;
						 }
					} catch (Exception e) {
						e.printStackTrace();
					}
		        	// Reached when the body parses to null (for example, an empty body), has no
		        	// "error" key, or fails to parse.
		        	error_des = context.getResources().getString(R.string.service_fail);
		        	break;
	            default:
	            	 error_des = context.getResources().getString(R.string.net_not_smooth);
	        	}
	        } else {
	        	 // With no networkResponse there is no status code to inspect.
	        	 error_des = context.getResources().getString(R.string.generic_error);
	        }
			return error_des;
	        }
	    // 检查网络是否连接
	    public static boolean getNetWorkStatus(Context context) {
	        // Reports false when the context is null, no ConnectivityManager is available, or
	        // there is no active network.
	        boolean netSataus = false;
	      
	        if(null == context){
	        	 return netSataus;
	        }
	        ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        if ( null == cwjManager){
	        	 return netSataus;
	        }
	        NetworkInfo networkInfo = cwjManager.getActiveNetworkInfo();
	        if ( null != networkInfo){
	        	netSataus = networkInfo.isAvailable(); 
	        }
	        return netSataus;
	    }
}
