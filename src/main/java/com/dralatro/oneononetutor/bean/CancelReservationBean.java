package com.dralatro.oneononetutor.bean;

/**
 * 取消预约的返回类
 */
public class CancelReservationBean extends BaseBean {
}
