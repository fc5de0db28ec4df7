/*
 * Lists an order's items with their price-category name and count, under a header that every
 * constructor adds at creation. setOrder installs a new PriceDetailAdapter over the order, and the
 * adapter treats a null order or null item list as empty. Each row's name is looked up from its
 * category id through GlobalManager's shared instance.
 */
package com.calvedor.sender.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvedor.sender.R;
import com.calvedor.sender.helper.GlobalManager;
import com.calvedor.sender.model.Order;
import com.calvedor.sender.model.OrderItem;

public class PriceDetailView extends ListView {
    private PriceDetailAdapter adapter;
    private Order order;
    private View header;

    public PriceDetailView(Context context) {
        super(context);
        initHeader();
    }

    public PriceDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
    }

    public PriceDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHeader();
    }

    /**
     * Called from every constructor, so the header exists before any adapter is set; it also turns
     * off the vertical scroll bar.
     */
    public void initHeader() {
        header = View.inflate(getContext(), R.layout.pricedetail_header, null);
        addHeaderView(header);
        this.setVerticalScrollBarEnabled(false);
    }

    public void setOrder(Order order) {
        this.order = order;
        adapter = new PriceDetailAdapter(getContext(), order);
        this.setAdapter(adapter);
    }


    // Measure with the full content height so the list can be placed inside a scroll view.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is the 30-bit maximum a MeasureSpec can hold beside its mode bits, so AT_MOST
        // lets all rows be measured.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public static class PriceDetailAdapter extends BaseAdapter {
        private Context context;
        private Order order;

        public PriceDetailAdapter(Context context, Order order) {
            this.context = context;
            this.order = order;
        }

        @Override
        public int getCount() {
            // A null order or item list gives zero rows, so getView, which does not check the item
            // for null, is never asked for a row then.
            return order == null || order.getItems() == null ? 0 : order.getItems().size();
        }

        @Override
        public Object getItem(int position) {

            return order == null || order.getItems() == null ? null : order.getItems().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id, 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated without a parent and without a holder, so the two text views are looked
                // up on every call, recycled or not.
                convertView = View.inflate(context, R.layout.pricedetail_item, null);
            }
            TextView name = (TextView) convertView.findViewById(R.id.tv_detail);
            TextView count = (TextView) convertView.findViewById(R.id.tv_count);

            OrderItem item = (OrderItem) getItem(position);
            name.setText(GlobalManager.getInstance().getPriceName(item.getCategoryId()));
            // Concatenated to a String because setText(int) would treat the count as a string
            // resource id.
            count.setText("" + item.getCount());
            return convertView;
        }
    }
}
