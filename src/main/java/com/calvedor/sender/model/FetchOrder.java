/*
 * Adds the pickup details to Order: the expected time window, the customer, the address and the
 * coordinates. Times and address id stay Strings, unparsed. Order id, order time, address id,
 * bdLat, bdLng and statusDesc have setters but no getter in this class.
 */
package com.calvedor.sender.model;

/**
 * A pickup-list row; it extends Order so a row tag can be read back as an Order.
 */
public class FetchOrder extends Order {

    String orderId;

    /**
     * Begin and end of the expected window, kept as the Strings given, with no format check.
     */
    String expectTimeBegin;

    String expectTimeEnd;

    String orderTime;

    String userAddress;

    String userAddressId;

    String userName;

    String userPhoneNo;

    /**
     * bdLat and bdLng are doubles written only through setBdLat and setBdLng.
     */
    double bdLat;

    double bdLng;

    String statusDesc;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getExpectTimeBegin() {
        return expectTimeBegin;
    }

    public void setExpectTimeBegin(String expectTimeBegin) {
        this.expectTimeBegin = expectTimeBegin;
    }

    public String getExpectTimeEnd() {
        return expectTimeEnd;
    }

    public void setExpectTimeEnd(String expectTimeEnd) {
        this.expectTimeEnd = expectTimeEnd;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }

    public void setUserAddressId(String userAddressId) {
        this.userAddressId = userAddressId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhoneNo() {
        return userPhoneNo;
    }

    public void setUserPhoneNo(String userPhoneNo) {
        this.userPhoneNo = userPhoneNo;
    }

    public void setBdLat(double bdLat) {
        this.bdLat = bdLat;
    }

    public void setBdLng(double bdLng) {
        this.bdLng = bdLng;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }
}
