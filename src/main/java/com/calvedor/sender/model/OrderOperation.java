package com.calvedor.sender.model;

/**
 * Next action of an order button: 2 start fetch, 3 price, 4 scan bags, 5 finish.
 */
public class OrderOperation {

    int flag;

    int operation;

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }
}
