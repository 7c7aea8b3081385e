/*
 * Holds the state shared by update checkers: the uid being checked, an optional finish listener
 * and a loading flag. A subclass calls startCheckUpdate here when its request goes out, which sets
 * loading. It then ends through one of the three callBackListener methods, each of which clears
 * loading before it notifies the listener, if one is set.
 */
package com.dralatro.yu.feekbackandcomment.checker;

import android.content.Context;

import com.android.volley.VolleyError;

public abstract class CheckerBase implements IChecker{

    protected String uid;
    protected CheckFinishListener checkFinishListener;
    protected boolean loading;

    @Override
    public void startCheckUpdate(Context context) {
        loading = true;
    }

    public void setCheckFinishListener(CheckFinishListener checkFinishListener) {
        this.checkFinishListener = checkFinishListener;
    }

    protected void callBackListenerTrue() {
        loading = false;
        if ( checkFinishListener != null ) {
            checkFinishListener.checkFinish(true);
        }
    }

    protected void callBackListenerFalse() {
        loading = false;
        if ( checkFinishListener != null ) {
            checkFinishListener.checkFinish(false);
        }
    }

    protected void callBackListenerError( VolleyError error ) {
        loading = false;
        if ( checkFinishListener != null ) {
            checkFinishListener.checkFinishError(error);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * checkFinish reports whether new data was found; checkFinishError receives the Volley
     * failure.
     */
    public interface CheckFinishListener {
        void checkFinish ( boolean needUpdate );
        void checkFinishError( VolleyError error );
    }
}
