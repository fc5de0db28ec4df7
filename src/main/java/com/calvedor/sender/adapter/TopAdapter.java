/*
 * Adapter over a single Order: a null order gives no rows, otherwise exactly one. Each bind fills
 * the four texts from the order.
 */
package com.calvedor.sender.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvedor.sender.R;
import com.calvedor.sender.model.Order;

/**
 * The order's summary at the top of the waiting-for-payment page: one row with number, address,
 * contact and phone.
 */
public class TopAdapter extends BaseAdapter {
    private Context context;
    private Order order;

    public TopAdapter(Context context, Order order) {
        this.context = context;
        this.order = order;
    }

    @Override
    public int getCount() {
        // A null order yields 0 rows, so getView, which reads the order without checks, is never
        // called for it.
        return order == null ? 0 : 1;
    }

    @Override
    public Object getItem(int position) {
        // Only position 0 exists, and it maps to the order.
        return order;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row is inflated once and then reused, but the four texts are filled again on
            // every call.
            convertView = View.inflate(context, R.layout.order_top_item, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_top_order_id)).setText("订单号：" + order.getOrderNo());
        ((TextView) convertView.findViewById(R.id.tv_top_order_addr)).setText(order.getPickAddress());
        ((TextView) convertView.findViewById(R.id.tv_top_order_contact)).setText(order.getPickContact());
        ((TextView) convertView.findViewById(R.id.tv_top_order_phone)).setText(order.getPickMobile());
        return convertView;
    }
}
