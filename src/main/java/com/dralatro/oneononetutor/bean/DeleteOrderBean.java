package com.dralatro.oneononetutor.bean;

import com.google.gson.annotations.Expose;

/**
 * One entry of a delete-orders answer: the order it names, in the old API's snake_case keys.
 */
public class DeleteOrderBean {
    @Expose
    private String order_id;

    @Override
    public String toString() {
        return "DeleteOrderBean{" +
                "order_id='" + order_id + '\'' +
                '}';
    }
}
