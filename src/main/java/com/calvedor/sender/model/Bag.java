package com.calvedor.sender.model;

import java.io.Serializable;

/**
 * A collection bag of an order; status 1 means it is still waiting to be handed over.
 */
public class Bag implements Serializable {

    String bagCode;

    String memo;

    int status;

    public String getBagCode() {
        return bagCode;
    }

    public String getMemo() {
        return memo;
    }

    public int getStatus() {
        return status;
    }
}
