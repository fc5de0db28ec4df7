/*
 * Carries one list of pickup orders plus two counts; the counts have setters only, and the list
 * has both a getter and a setter.
 */
package com.calvedor.sender.model;

import java.util.List;

/**
 * Orders waiting for pickup, with today's and the overall count.
 */
public class FetchOrderList {

    int todayCount;

    int totalCount;

    /**
     * Holds FetchOrder, so each item can also be used as an Order.
     */
    List<FetchOrder> orders;

    public void setTodayCount(int todayCount) {
        this.todayCount = todayCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<FetchOrder> getOrders() {
        return orders;
    }

    public void setOrders(List<FetchOrder> orders) {
        this.orders = orders;
    }
}
