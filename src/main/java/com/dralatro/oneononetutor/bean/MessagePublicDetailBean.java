/*
 * Adds nothing to BaseMessageDetailBean; it types the elements of MessagePublicListBean.
 */
package com.dralatro.oneononetutor.bean;

public class MessagePublicDetailBean extends BaseMessageDetailBean{
}
