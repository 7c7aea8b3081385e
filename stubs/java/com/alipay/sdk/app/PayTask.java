package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (the served Alipay SDK has no pay(String) nor
 * checkAccountIfExist()). Alipay is a billing service that cannot be had here: every payment ends
 * as cancelled by the user, in the result format the Alipay SDK returns
 * (resultStatus={..};memo={..};result={..}, 6001 = cancelled), and no Alipay account is found.
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Blocks like the real call; the app runs it off the main thread. */
    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }

    public boolean checkAccountIfExist() {
        return false;
    }

    public String getVersion() {
        return "1.0.0";
    }
}
