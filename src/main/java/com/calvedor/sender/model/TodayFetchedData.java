package com.calvedor.sender.model;

import java.util.List;

/**
 * One page of today's fetched or sent orders, shaped like PagingOrders.
 */
public class TodayFetchedData {

    List<Order> results;

    PagingOrders.Pagingnator pagingnator;

    public List<Order> getResults() {
        return results;
    }

    public PagingOrders.Pagingnator getPagingnator() {
        return pagingnator;
    }
}
