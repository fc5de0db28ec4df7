package com.calvedor.sender.model;

/**
 * Number of new notices; a positive count triggers a notification.
 */
public class Count {

    int count;

    public int getCount() {
        return count;
    }
}
