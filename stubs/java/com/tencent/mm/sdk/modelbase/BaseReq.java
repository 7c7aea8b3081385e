package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's request base class (the com.tencent.mm.sdk package is not served by
 * any registry). The app uses it as a type only.
 */
public abstract class BaseReq {
}
