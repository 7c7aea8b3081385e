/*
 * A MessageEvent tagged with the coin-had-change constant, with no extra data.
 */
package com.dralatro.oneononetutor.event;

/**
 * 课程币发生变化
 */
public class CoinHadChangeEvent extends MessageEvent {

    public CoinHadChangeEvent() {
        super(EVENT_COIN_HAD_CHANGE);
    }
}
