/*
 * Both HTTP calls go through one request helper, which sets ten-second connect and read timeouts
 * and skips header pairs with a null value. It gives a body a form-encoded Content-Type unless a
 * header already set one. On a non-200 status or an I/O error it logs and returns null, and it
 * disconnects any connection it opened.
 */
package net.sourceforge.simcpux;

import android.util.Log;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Stand-in for the WeChat pay demo's Util (net.sourceforge.simcpux, shipped with no registry
 * package): HTTP GET/POST over HttpURLConnection with the given pairs as request headers, and
 * SHA-1 as lower-case hex. The HTTP calls answer the body of a 200 reply, or null.
 */
public final class Util {

    private static final String TAG = "simcpux.Util";

    private Util() {
    }

    public static byte[] httpGet(String url, List<NameValuePair> headers) {
        return request("GET", url, null, headers);
    }

    public static byte[] httpPost(String url, String entity, List<NameValuePair> headers) {
        return request("POST", url, entity, headers);
    }

    public static String sha1(String str) {
        if (str == null) {
            return null;
        }
        try {
            return toHex(MessageDigest.getInstance("SHA-1").digest(str.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    static String toHex(byte[] bytes) {
        char[] digits = "0123456789abcdef".toCharArray();
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = digits[(bytes[i] >> 4) & 0xf];
            out[i * 2 + 1] = digits[bytes[i] & 0xf];
        }
        return new String(out);
    }

    private static byte[] request(String method, String url, String entity, List<NameValuePair> headers) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (headers != null) {
                for (NameValuePair header : headers) {
                    if (header.getValue() != null) {
                        conn.setRequestProperty(header.getName(), header.getValue());
                    }
                }
            }
            if (entity != null) {
                if (conn.getRequestProperty("Content-Type") == null) {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                }
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                os.write(entity.getBytes("UTF-8"));
                os.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, method + " " + url + " answered " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, method + " " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
