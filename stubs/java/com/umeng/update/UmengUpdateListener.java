package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's result listener (not served by any registry).
 * status 0: an update exists; 1: no update.
 */
public interface UmengUpdateListener {
    void onUpdateReturned(int status, UpdateResponse response);
}
