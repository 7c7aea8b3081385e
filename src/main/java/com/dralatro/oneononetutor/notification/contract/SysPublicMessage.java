package com.dralatro.oneononetutor.notification.contract;

import com.dralatro.oneononetutor.bean.BaseMessageDetailBean;

/**
 * One system public message of SysPublicMessageResp: the fields every message record has (time,
 * command, text and page address).
 */
public class SysPublicMessage extends BaseMessageDetailBean {
}
