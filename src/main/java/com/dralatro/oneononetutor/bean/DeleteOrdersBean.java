package com.dralatro.oneononetutor.bean;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * A Gson-mapped wrapper around a list of orders to delete. Its toString prints that list through
 * each element's own toString.
 */
public class DeleteOrdersBean extends BaseBean{
    @Expose
    private ArrayList<DeleteOrderBean> orders;

    public ArrayList<DeleteOrderBean> getOrders() {
        return orders;
    }

    public void setOrders(ArrayList<DeleteOrderBean> orders) {
        this.orders = orders;
    }

    @Override
    public String toString() {
        return "DeleteOrdersBean{" +
                "orders=" + orders +
                '}';
    }
}
