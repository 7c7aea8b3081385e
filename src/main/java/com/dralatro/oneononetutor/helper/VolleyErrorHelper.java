package com.dralatro.oneononetutor.helper;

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
import com.dralatro.justalkstudent.R;

import java.util.Map;

/**
 * Returns appropriate message which is to be displayed to the user
 * against the specified error object.
 * 从volley的错误中提取要显示的错误信息
 */
public class VolleyErrorHelper {

    /**
     * Determines the type of error and returns the string message
     * corresponding to it
     *
     * @param error 错误信息
     * @return 对应错误信息
     */
    public static String getMessage(Object error, Context context) {
        // Timeouts are checked first, then server errors, then network errors. Anything else gets
        // the generic text.
        if (error instanceof TimeoutError) {
            return context.getResources().getString(R.string.student_timeout);
        }
        else if (isServerProblem(error)) {
            return handleServerError(error, context);
        }
        else if (isNetworkProblem(error)) {
            return context.getResources().getString(R.string.student_no_internet);
        }
        return context.getResources().getString(R.string.student_generic_error);
    }

    /**
     * Determines whether the error is related to network
     *
     * @param error 错误信息
     * @return 是否为网络问题
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    /**
     * Determines whether the error is related to server
     *
     * @param error 错误信息
     * @return 是否为服务器端问题
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    /**
     * Handles the server error, tries to determine whether to show a stock message or to
     * show a message retrieved from the server.
     *
     * @param err 错误信息
     * @return 展示给用户的错误信息
     */
    private static String handleServerError(Object err, Context context) {
        // This is reached only through isServerProblem, so err is a ServerError or an
        // AuthFailureError.
        VolleyError error = (VolleyError) err;

        String message;
        NetworkResponse response = error.networkResponse;

        if (response != null) {
            // Only 404, 401 and 422 bodies are read as a JSON string map. Its "error" entry is
            // used if present, otherwise the exception message. For example, an unparsable 404
            // body yields the text "404".
            switch (response.statusCode) {
                case 404:
                case 401:
                case 422:
                    try {
                        new String(response.data);
                        Map<String, String> map = new Gson()
                                .fromJson(new String(response.data),
                                        new TypeToken<Map<String, String>>() {
                                        }.getType());
                        if (map != null && map.containsKey("error")) {
                            message = map.get("error");
                        } else {
                            message = error.getMessage();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        message = response.statusCode + "";
                    }
                    break;
                default:
                    // something   serious down here.
                    message = context.getResources().getString(R.string.student_generic_server_down);
                    break;
            }
        } else {
            // A server error without a response gets the generic text.
            message = context.getResources().getString(R.string.student_generic_error);
        }

        return message;
    }

}
