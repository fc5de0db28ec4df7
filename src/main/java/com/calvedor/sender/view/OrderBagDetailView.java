/*
 * Shows an order's bags as a list that measures to its full height, one row per bag with its code,
 * memo and transfer status. setOrder stores the order, adds the column header the first time it
 * gets an order with any bags, and installs a new OrderBagDetailAdapter over that order. The
 * adapter asks the order for its bag list on every count, item and row request. Rows are recycled
 * through a Holder kept in each row view's tag.
 */
package com.calvedor.sender.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.model.Bag;
import com.calvedor.sender.model.Order;

public class OrderBagDetailView extends ListView {
    private OrderBagDetailAdapter adapter;
    private Order order;
    /**
     * Null until initHeader runs; setOrder relies on that to add the header at most once.
     */
    private View header;

    public OrderBagDetailView(Context context) {
        super(context);
    }

    public OrderBagDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderBagDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call inflates and adds another header, so setOrder only calls it while header is still
     * null.
     */
    public void initHeader() {
        header = View.inflate(getContext(), R.layout.layout_today_fetched_bag_detail_header, null);
        addHeaderView(header);
    }

    public void setOrder(Order order) {
        this.order = order;

        // An order with no bags gets no header, but a later order with bags still gets one,
        // because header is still null then.
        if (header == null && order.getBags().size() > 0) {
            initHeader();
        }
        // A fresh adapter replaces the previous one on every call, so calling setOrder again
        // rebinds the whole list.
        adapter = new OrderBagDetailAdapter(getContext(), order);
        this.setAdapter(adapter);
    }


    // Measure with the full content height so the list can be placed inside a scroll view.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is 536870911, the largest size that fits in the 30 bits a
        // MeasureSpec keeps for size, since the top two bits hold the mode; AT_MOST with it lets
        // the list grow as tall as its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public static class OrderBagDetailAdapter extends BaseAdapter {
        private Context context;
        private Order order;

        public OrderBagDetailAdapter(Context context, Order order) {
            this.context = context;
            this.order = order;
        }

        @Override
        public int getCount() {
            // getBags() must not be null; positions index the list directly because ListView
            // offsets them past the header before asking this adapter.
            return order.getBags().size();
        }

        @Override
        public Object getItem(int position) {

            return order.getBags().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Bag bag = (Bag) getItem(position);
            View view = convertView;
            // Only new rows are inflated and given a Holder; recycled rows reuse the Holder in
            // their tag, which is why every field below is set on every call.
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.order_bag_detail_item, parent, false);
                setViewHolder(view);
            }
            Holder holder = (Holder) view.getTag();
            holder.bagId.setText(bag.getBagCode());
            // A null or empty memo shows the nothing-added text instead of leaving the previous
            // row's memo.
            if (bag.getMemo() == null || bag.getMemo().length() == 0) {
                holder.bagContent.setText(R.string.nothing_added);
            } else {
                holder.bagContent.setText(bag.getMemo());
            }
            // getBagStatus only returns one of the two, so every row sets both text and colour,
            // replacing the state left on a recycled row.
            switch (getBagStatus(bag.getStatus())) {
                case Const.BagStatus.STATUS_WAIT_TRANSFER:
                    holder.bagStatus.setText(R.string.wait_to_transfer);
                    holder.bagStatus.setTextColor(context.getResources().getColor(R.color.text_red));
                    break;
                case Const.BagStatus.STATUS_TRANSFER_OVER:
                    holder.bagStatus.setText(R.string.transferred);
                    holder.bagStatus.setTextColor(context.getResources().getColor(R.color.text_black));
                    break;
            }
            return view;
        }

        private int getBagStatus(int bagStatus) {

            // Only STATUS_WAIT_TRANSFER means waiting; any other value, unknown ones included,
            // counts as transferred.
            switch (bagStatus) {
                case Const.BagStatus.STATUS_WAIT_TRANSFER:
                    return Const.BagStatus.STATUS_WAIT_TRANSFER;
                default:
                    return Const.BagStatus.STATUS_TRANSFER_OVER;
            }
        }

        /**
         * Caches a row's three text views so recycled rows skip the id lookups.
         */
        class Holder {
            TextView bagId;
            TextView bagContent;
            TextView bagStatus;
            public boolean needInflate;
        }

        /**
         * Runs once per inflated row; getView reads the Holder back from the tag.
         */
        private void setViewHolder(View view) {
            Holder holder = new Holder();
            holder.bagId = (TextView) view.findViewById(R.id.tv_order_bag_detail_num);
            holder.bagContent = (TextView) view.findViewById(R.id.tv_order_bag_detail_content);
            holder.bagStatus = (TextView) view.findViewById(R.id.tv_order_bag_detail_status);
            view.setTag(holder);
        }

    }
}
