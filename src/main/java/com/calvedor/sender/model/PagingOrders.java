package com.calvedor.sender.model;

import java.util.List;

/**
 * One page of orders with the paging counters in pagingnator.
 */
public class PagingOrders {

    /**
     * Paging counters; the misspelt name is the JSON key.
     */
    public static class Pagingnator {
        int totalPages;
        int totalCount;
        int pageNo;
        int pageSize;

        public int getTotalPages() {
            return totalPages;
        }

        public int getTotalCount() {
            return totalCount;
        }
    }

    List<Order> results;

    Pagingnator pagingnator;

    public List<Order> getResults() {
        return results;
    }

    public Pagingnator getPagingnator() {
        return pagingnator;
    }
}
