package com.dralatro.yu.feekbackandcomment.bean;

import java.util.ArrayList;

/**
 * A page of comments: Comment/comments/dream answers {"info":{"count":n},"list":[...]}, count
 * being the number of comments on the server.
 */
public class CommentBean {
    Info info;
    ArrayList<CommentDetailBean> list;

    public Info getInfo() {
        return info;
    }

    public ArrayList<CommentDetailBean> getList() {
        return list;
    }

    public static class Info {
        int count;

        public int getCount() {
            return count;
        }
    }
}
