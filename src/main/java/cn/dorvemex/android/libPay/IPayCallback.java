/*
 * Receives a payment's outcome: the payer that ran it, its request, a success flag and a message.
 */
package cn.dorvemex.android.libPay;

public interface IPayCallback {
    public void payFinished(IPay pay, PayFeed payFeed, boolean bIsSuccess, String strMsg);
}
