package com.dralatro.yu.feekbackandcomment.bean;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One feedback entry with its reply (Feedback/feedbacks/dream). created and reply_time are epoch
 * times in seconds, as text; reply_content is empty until the service team answers.
 */
public class FeedBack {
    int id;
    String uid;
    String created;
    String content;
    String reply_content;
    String reply_time;

    public int getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getCreated() {
        return created;
    }

    public String getContent() {
        return content;
    }

    public String getReply_content() {
        return reply_content;
    }

    public String getReply_time() {
        return reply_time;
    }

    /**
     * A stored time (seconds, or milliseconds when it has 13 digits) as "yyyy-MM-dd HH:mm"; text
     * that is no number comes back as it is.
     */
    public static String parseTimeStr(String time) {
        if (time == null || time.trim().length() == 0) {
            return "";
        }
        try {
            long value = Long.parseLong(time.trim());
            return longTime2String(time.trim().length() >= 13 ? value : value * 1000);
        } catch (NumberFormatException e) {
            return time;
        }
    }

    public static String longTime2String(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }
}
