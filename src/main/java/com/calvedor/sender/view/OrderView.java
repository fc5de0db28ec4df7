/*
 * Fills an order summary layout: setOrder finds five text views among this layout's children by id
 * and writes the order number, pickup address, contact name, mobile and status text into them.
 */
package com.calvedor.sender.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvedor.sender.R;
import com.calvedor.sender.model.Order;

public class OrderView extends LinearLayout {

    private Order order;

    public OrderView(Context context) {
        super(context);
    }

    public OrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrder(Order order) {
        this.order = order;
        // Lookups run on every call, so the child views must already be inflated into this layout
        // before setOrder; a missing id gives a null view and the setText below throws.
        TextView orderNo = (TextView) this.findViewById(R.id.tv_order_no);
        TextView address = (TextView) this.findViewById(R.id.tv_order_addr);
        TextView name = (TextView) this.findViewById(R.id.tv_name);
        TextView phone = (TextView) this.findViewById(R.id.tv_phone);
        TextView status = (TextView) this.findViewById(R.id.tv_status);

        // The number is shown after a fixed label prefix.
        orderNo.setText("订单号：" + order.getOrderNo());
        address.setText(order.getPickAddress());
        name.setText(order.getPickContact());
        phone.setText(order.getPickMobile());
        status.setText(order.getOrderStatusStr());
    }



}
