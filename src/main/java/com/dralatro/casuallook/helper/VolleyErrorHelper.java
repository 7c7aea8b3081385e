package com.dralatro.casuallook.helper;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dralatro.casuallook.R;

import java.util.Map;

/**
 * Provides handy methods to transform Volley error messages
 * into user friendly error messages.
 */
public class VolleyErrorHelper {

    /**
     * Returns appropriate message which is to be displayed to the user
     * against the specified error object.
     *
     * @param context
     * @param error
     * @return
     */
    public static String getMessage(Object error, Context context) {
        // The first match wins, in this order: timeout, then server, then network. Anything else,
        // including null, gets the generic message.
        if (error instanceof TimeoutError) {
            return context.getResources().getString(R.string.casuallook_timeout);
        } else if (isServerProblem(error)) {
            return handleServerError(error, context);
        } else if (isNetworkProblem(error)) {
            return context.getResources().getString(R.string.casuallook_no_internet);
        }
        return context.getResources().getString(R.string.casuallook_generic_error);
    }

    /**
     * Determines whether the error is related to network
     * @param error
     * @return
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }
    /**
     * Determines whether the error is related to server
     * @param error
     * @return
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }
    /**
     * Handles the server error, tries to determine whether to show a stock message or to
     * show a message retrieved from the server.
     *
     * @param err
     * @return
     */
    private static String handleServerError(Object err, Context context) {
        // The cast holds because only ServerError and AuthFailureError reach here.
        VolleyError error = (VolleyError) err;

        NetworkResponse response = error.networkResponse;

        String message;
        if (response != null) {
            // For 404, 422 and 401 the body is parsed as a flat JSON object of strings and its
            // "error" value is shown. Without that key, Volley's own message is used, which may be
            // null.
            switch (response.statusCode) {
                case 404:
                case 422:
                case 401:
                    try {
                        // server might return error like this { "error": "Some error occured" }
                        // Use "Gson" to parse the result
                        String errorstr = new String(response.data);
                        Map<String, String> result = new Gson().fromJson(new String(response.data), new TypeToken<Map<String, String>>() {}.getType());
                        if (result != null && result.containsKey("error")) {
                            message = result.get("error");
                        } else {
                            message = error.getMessage();
                        }
                    } catch (Exception e) {
                        // An unparseable body falls back to the bare status code, for example
                        // "422".
                        e.printStackTrace();
                        //invalid request
                        message = "" + response.statusCode;
                    }
                    break;
                // Any other status shows the server-down string.
                default:
                    message = context.getResources().getString(R.string.casuallook_generic_server_down);
            }
        } else {
            // No response at all gives the generic message.
            message = context.getResources().getString(R.string.casuallook_generic_error);
        }
        return message;
    }
}
