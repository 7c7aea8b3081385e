/*
 * Opens a GET or POST HttpURLConnection for a URL string with input on and caches off; the
 * one-argument form opens a GET.
 */
package com.dralatro.yu.feekbackandcomment.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens HTTP connections; callers set timeouts and output themselves.
 */
public class URLUtils {

    public static HttpURLConnection getNormalCon(String url) throws IOException {
        return getNormalCon(url, false);
    }

    public static HttpURLConnection getNormalCon(String url, boolean post) throws IOException {
        // openConnection does not connect yet, so callers can still set headers and timeouts.
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setDoInput(true);
        con.setUseCaches(false);
        con.setRequestMethod(post ? "POST" : "GET");
        return con;
    }
}
