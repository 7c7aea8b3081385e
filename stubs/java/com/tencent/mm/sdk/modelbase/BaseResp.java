package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's response base class (the com.tencent.mm.sdk package is not served
 * by any registry). errCode 0 is success, -2 is cancelled by the user.
 */
public abstract class BaseResp {

    public int errCode;

    /** The command this response answers; 5 is a payment. */
    public abstract int getType();
}
