/*
 * Base for payment providers. It holds the activity and an optional callback, and subclasses
 * report each outcome through onPayFinished.
 */
package cn.dorvemex.android.libPay;

import android.app.Activity;

public abstract class PayIml implements IPay {
    protected Activity mActivity = null;
    private IPayCallback callback;
    protected int serverType;

    protected PayIml(Activity context) {
        this.mActivity = context;
    }

    public IPayCallback getPayCallback() {
        return callback;
    }

    public void setPayCallback(IPayCallback callback) {
        this.callback = callback;
    }

    @Override
    public abstract void pay(PayFeed payFeed);

    /**
     * Does nothing when no callback is set, and passes this instance as the IPay argument so one
     * callback can serve several payers.
     */
    protected void onPayFinished(PayFeed payFeed, boolean bIsSuccess, String strMsg) {
        if (getPayCallback() != null) {
            getPayCallback().payFinished(this, payFeed, bIsSuccess, strMsg);
        }
    }
}
