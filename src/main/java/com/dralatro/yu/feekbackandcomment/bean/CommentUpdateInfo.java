package com.dralatro.yu.feekbackandcomment.bean;

/**
 * Comment/comments/new: updateTotal comments are newer than the asked id, total are on the server.
 */
public class CommentUpdateInfo {
    int updateTotal;
    int total;

    public int getUpdateTotal() {
        return updateTotal;
    }

    public int getTotal() {
        return total;
    }
}
