package com.dralatro.yu.feekbackandcomment.bean;

import java.util.List;

/**
 * The same page as CommentBean, read as chat lines.
 */
public class CommentChatBean {
    CommentBean.Info info;
    List<CommentChatDetailBean> list;

    public CommentBean.Info getInfo() {
        return info;
    }

    public List<CommentChatDetailBean> getList() {
        return list;
    }
}
