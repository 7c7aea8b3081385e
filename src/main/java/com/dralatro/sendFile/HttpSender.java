/*
 * Uploads one file as a multipart/form-data POST and reports progress and the result through
 * methods of the parent sender class. send and sendScreenShot both call upload. It builds the form
 * head from the inherited params map and the file-field name, streams the file in buffer-sized
 * chunks while checking the stop flag and throttling, then writes the closing boundary and reads
 * the reply. The parsed reply is kept for getJsonObject, and onTransFinish is called only when the
 * status is 200 and responseNo is 0. Setters take effect on the next upload; the URL falls back to
 * HttpHelper's upload address.
 */
package com.dralatro.sendFile;

import com.github.gallerio.libDroid.util.StringUtils;
import com.github.gallerio.log4android.LogManager;
import com.dralatro.tutor.helper.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 通过http上传文件。参数和文件以multipart/form-data方式POST到url，签名放在请求头sign中。
 * 上传速度不超过speedLimit（字节/秒），进度通过监听回调。
 */
public class HttpSender extends AbsSender {
    static final String TAG = "HttpSender";
    /**
     * Separates the form parts; it appears in the Content-Type header and in the body, so both
     * must use this same constant.
     */
    private static final String BOUNDARY = "----dreamSendFile7d4a6d158c9";
    /**
     * Multipart lines end in CRLF.
     */
    private static final String END = "\r\n";

    /** 上传地址，没有设置时用教学图片的上传地址 */
    private URL url;
    /** 文件在表单中的名字 */
    private String pictParamsName = "pic";
    private String signKey;
    /** 每秒最多发送的字节数，0为不限速 */
    private long speedLimit;
    /** 服务器最后一次的回复 */
    private JSONObject jsonObject;

    public void setUrl(URL url) {
        this.url = url;
    }

    public void setPictParamsName(String pictParamsName) {
        this.pictParamsName = pictParamsName;
    }

    public void setSpeedLimit(long speedLimit) {
        this.speedLimit = speedLimit;
    }

    /**
     * @param signKey  签名
     * @param filePath 要上传的文件
     */
    public void setHttpSendInfo(String signKey, String filePath) {
        this.signKey = signKey;
        // Stores the path in the parent's fileName, which send(int) uploads.
        this.fileName = filePath;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    @Override
    protected boolean send(int time) {
        return upload(fileName);
    }

    @Override
    protected boolean sendScreenShot(String filePath) {
        return upload(filePath);
    }

    /**
     * 上传一个文件，服务器回复responseNo为0时成功，并以回复中的图片名回调onTransFinish
     */
    private boolean upload(String filePath) {
        // Cleared first so getJsonObject never returns an earlier call's reply; it stays null
        // unless a 200 reply parses as JSON.
        jsonObject = null;
        if (StringUtils.isNullOrEmpty(filePath) || !new File(filePath).isFile()) {
            LogManager.w(TAG, "upload: file not exist " + filePath);
            return false;
        }
        File file = new File(filePath);
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            byte[] head = getHead(file.getName());
            byte[] tail = (END + "--" + BOUNDARY + "--" + END).getBytes("UTF-8");
            // Exact body length for fixed-length streaming: a 10000-byte file gives 10000 plus the
            // UTF-8 lengths of the head and the tail.
            long total = head.length + file.length() + tail.length;

            conn = (HttpURLConnection) (url != null ? url : new URL(HttpHelper.getUpdateFileUrl())).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // Fixed-length mode streams without buffering the whole body, but exactly total bytes
            // must then be written; the value must fit the int cast.
            conn.setFixedLengthStreamingMode((int) total);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            conn.setRequestProperty("pkg", HttpHelper.STUDENT_PACKAGE_NAME);
            if (signKey != null) {
                // The sign header is sent only when a key was given.
                conn.setRequestProperty("sign", signKey);
            }

            OutputStream out = conn.getOutputStream();
            out.write(head);
            // sent starts at the head size, so progress runs from head.length up to total.
            long sent = head.length;
            long start = System.currentTimeMillis();
            in = new FileInputStream(file);
            byte[] buffer = new byte[TRANS_BUFFER];
            for (int n; (n = in.read(buffer)) > 0; ) {
                // Checked before each chunk; stopping returns at once, and finally still closes
                // the file and disconnects.
                if (stop) {
                    LogManager.i(TAG, "upload stopped");
                    return false;
                }
                out.write(buffer, 0, n);
                sent += n;
                onProgress((int) sent, (int) total);
                // Only file bytes count toward the limit, timed from when the file began to
                // stream.
                limitSpeed(sent - head.length, start);
            }
            out.write(tail);
            out.flush();

            int code = conn.getResponseCode();
            // Replies with codes of 400 and above carry their body on the error stream;
            // getInputStream would throw for them.
            String reply = readAll(code < 400 ? conn.getInputStream() : conn.getErrorStream());
            LogManager.d(TAG, "upload " + code + " " + reply);
            if (code != HttpURLConnection.HTTP_OK) {
                return false;
            }
            jsonObject = new JSONObject(reply);
            // A missing responseNo reads as -1 and fails like any other non-zero code.
            if (jsonObject.optInt("responseNo", -1) != 0) {
                return false;
            }
            // optString gives an empty name if F_pic_name is missing; paraPage is passed through
            // unchanged.
            onTransFinish(jsonObject.optString("F_pic_name"), paraPage);
            return true;
        } catch (IOException e) {
            // I/O and JSON errors are logged and fall through to return false.
            LogManager.e(TAG, e);
        } catch (JSONException e) {
            LogManager.e(TAG, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogManager.e(TAG, e);
                }
            }
            if (conn != null) {
                // Runs on every path, including the stop and error returns.
                conn.disconnect();
            }
        }
        return false;
    }

    /**
     * 参数部分和文件部分的头
     */
    private byte[] getHead(String name) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Each param becomes its own part ahead of the file part; a null value is sent as an empty
        // field.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append("--").append(BOUNDARY).append(END);
                sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(END).append(END);
                sb.append(entry.getValue() == null ? "" : entry.getValue()).append(END);
            }
        }
        sb.append("--").append(BOUNDARY).append(END);
        sb.append("Content-Disposition: form-data; name=\"").append(pictParamsName)
                .append("\"; filename=\"").append(name).append("\"").append(END);
        // The blank line ends the file part's headers; the raw file bytes follow it directly.
        sb.append("Content-Type: image/jpeg").append(END).append(END);
        return sb.toString().getBytes("UTF-8");
    }

    /**
     * 发送得太快时等待，使平均速度不超过speedLimit
     */
    private void limitSpeed(long sent, long start) {
        // Zero or a negative value means no limit.
        if (speedLimit <= 0) {
            return;
        }
        // Expected time at speedLimit minus elapsed time: 50000 bytes at 100000 bytes/s should
        // take 500 ms, so after 200 ms it sleeps 300.
        long wait = sent * 1000 / speedLimit - (System.currentTimeMillis() - start);
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and the upload goes on.
                LogManager.e(TAG, e);
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            // An empty reply is parsed only when the code is 200, where it raises JSONException
            // and the upload fails.
            return "";
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[TRANS_BUFFER];
        try {
            for (int n; (n = in.read(buf)) > 0; ) {
                bos.write(buf, 0, n);
            }
        } finally {
            // The stream is closed even if a read throws.
            in.close();
        }
        // Decoded only after every byte is in, so multi-byte UTF-8 characters split across reads
        // stay whole.
        return bos.toString("UTF-8");
    }
}
