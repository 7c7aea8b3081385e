/*
 * Contract for starting a payment from the request data in a PayFeed.
 */
package cn.dorvemex.android.libPay;

public interface IPay {
    void pay(PayFeed payFeed);
}
