/*
 * No-op listener to subclass when only one of the two callbacks is needed.
 */
package com.dralatro.yu.feekbackandcomment.checker;

import com.android.volley.VolleyError;

public class SimpleCheckFinish implements CheckerBase.CheckFinishListener{

    @Override
    public void checkFinish(boolean needUpdate) {

    }

    @Override
    public void checkFinishError(VolleyError error) {

    }
}
