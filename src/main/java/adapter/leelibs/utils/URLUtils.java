package adapter.leelibs.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class URLUtils {

    private static final String ENCODING = "UTF-8";

    /**
     * The URL with the parameters as its query: "?" or, when the URL already has a query, "&"
     * before them. Null or empty parameters leave the URL as it is.
     */
    public static String constructURL(String url, HashMap<String, String> params) {
        String query = encode(params);
        if (query.length() == 0) {
            return url;
        }
        return url + (url.indexOf('?') == -1 ? "?" : "&") + query;
    }

    /** The parameters form-encoded (application/x-www-form-urlencoded, UTF-8). */
    public static byte[] encodeParameters(HashMap<String, String> params) {
        try {
            return encode(params).getBytes(ENCODING);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), ENCODING)).append('=');
                if (entry.getValue() != null) {
                    sb.append(URLEncoder.encode(entry.getValue(), ENCODING));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
