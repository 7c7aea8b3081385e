/*
 * Callbacks a caller receives before a request starts and when it fails or succeeds.
 */
package com.dralatro.oneononetutor.helper;

/**
 * 请求监听器
 */

public interface RequestListener {
     void preStart();

     void onError();

     void onSuccess();
}
