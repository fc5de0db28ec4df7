/*
 * Lists the bags of one order under a fixed header, with one row per bag showing its code, memo
 * and transfer status. setOrder hands the order to a new BagDetailAdapter, which reads
 * order.getBags() whenever it is asked for a count or an item. onMeasure asks for the full height,
 * so the list can sit inside a scrolling parent and show every row without scrolling itself.
 */
package com.calvedor.sender.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.model.Bag;
import com.calvedor.sender.model.Order;

public class BagDetailView extends ListView {
    private BagDetailAdapter adapter;
    private Order order;
    private View header;

    public BagDetailView(Context context) {
        super(context);
        initHeader();
    }

    public BagDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
    }

    public BagDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHeader();
    }

    public void initHeader() {
        // Each constructor adds the header, so it is in place before setOrder sets an adapter.
        header = inflate(getContext(), R.layout.bagdetail_header, null);
        addHeaderView(header);
        setVerticalScrollBarEnabled(false);
    }

    public void setOrder(Order order) {
        this.order = order;
        adapter = new BagDetailAdapter(getContext(), order);
        setAdapter(adapter);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry in its size bits.
        // With AT_MOST, the list takes the height of all its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public static class BagDetailAdapter extends BaseAdapter {
        private Context context;
        private Order order;

        public BagDetailAdapter(Context context, Order order) {
            this.context = context;
            this.order = order;
        }

        @Override
        public int getCount() {
            // Zero rows when there is no order or when the order has no bag list.
            return order != null && order.getBags() != null ? order.getBags().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return order != null && order.getBags() != null ? order.getBags().get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Row views are inflated once and then reused, so every field below is set for
                // each position.
                convertView = inflate(context, R.layout.bagdetail_item, null);
            }

            TextView name = (TextView) convertView.findViewById(R.id.tv_detail);
            TextView memo = (TextView) convertView.findViewById(R.id.tv_memo);
            TextView status = (TextView) convertView.findViewById(R.id.tv_count);

            Bag item = (Bag) getItem(position);

            // The empty-string prefix makes setText take text, not a resource id, whatever type
            // getBagCode returns.
            name.setText("" + item.getBagCode());

            // A null or empty memo shows the nothing_added string.
            if (item.getMemo() == null || item.getMemo().length() == 0)
                memo.setText(R.string.nothing_added);
            else
                memo.setText(item.getMemo());

            // Because getBagStatus folds every status into these two cases, one branch runs for
            // each bag, so a reused row never keeps the previous row's status.
            switch (getBagStatus(item.getStatus())) {
                case Const.BagStatus.STATUS_WAIT_TRANSFER:
                    status.setText(R.string.wait_to_transfer);
                    break;
                case Const.BagStatus.STATUS_TRANSFER_OVER:
                    status.setText(R.string.transferred);
                    break;
            }

            return convertView;
        }

        private int getBagStatus(int status) {
            // Maps STATUS_WAIT_TRANSFER to itself and every other value to STATUS_TRANSFER_OVER.
            return status != Const.BagStatus.STATUS_WAIT_TRANSFER ? Const.BagStatus.STATUS_TRANSFER_OVER
                    : Const.BagStatus.STATUS_WAIT_TRANSFER;
        }
    }
}
