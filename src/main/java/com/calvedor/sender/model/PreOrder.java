/*
 * Every field has only a setter and nothing here reads them back. Ids, number, times, address and
 * customer details are Strings; only orderState is an int.
 */
package com.calvedor.sender.model;

/**
 * A booked order waiting to be accepted, as built by MockupManager.
 */
public class PreOrder {

    String orderId;

    String orderNo;

    String expectTimeBegin;

    String expectTimeEnd;

    String orderTime;

    String userAddress;

    String userAddressId;

    String userName;

    String userPhoneNo;

    /**
     * A plain int; no value of it is given a meaning in this class.
     */
    int orderState;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setExpectTimeBegin(String expectTimeBegin) {
        this.expectTimeBegin = expectTimeBegin;
    }

    public void setExpectTimeEnd(String expectTimeEnd) {
        this.expectTimeEnd = expectTimeEnd;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }

    public void setUserAddressId(String userAddressId) {
        this.userAddressId = userAddressId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPhoneNo(String userPhoneNo) {
        this.userPhoneNo = userPhoneNo;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }
}
