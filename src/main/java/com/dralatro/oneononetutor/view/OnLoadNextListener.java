/*
 * Callback interface whose single method, onLoadNext, takes nothing and returns nothing.
 */
package com.dralatro.oneononetutor.view;

public interface OnLoadNextListener {
    public void onLoadNext();
}
