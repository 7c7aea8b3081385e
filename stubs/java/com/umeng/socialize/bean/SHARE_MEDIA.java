package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK's share platform enum (not served by any registry); only the
 * platforms the app names.
 */
public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
