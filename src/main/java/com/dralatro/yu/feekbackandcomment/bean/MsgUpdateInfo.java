package com.dralatro.yu.feekbackandcomment.bean;

/**
 * SystemMessage/message/new: count messages are newer than the asked id.
 */
public class MsgUpdateInfo {
    int count;

    public int getCount() {
        return count;
    }
}
