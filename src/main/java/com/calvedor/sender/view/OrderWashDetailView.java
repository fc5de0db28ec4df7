/*
 * Lists an order's clothes as a full-height list, one row per cloth with its wash code, name and a
 * transfer status derived from a numeric status. setOrder stores the order, adds the column header
 * the first time it gets an order with clothes, and installs a new OrderWashDetailAdapter that
 * reads order.getClothes() on every request. getView maps each cloth's status through
 * getClothStatus into one of three display cases and recycles rows through a Holder kept in the
 * row's tag.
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
import com.calvedor.sender.model.Cloth;
import com.calvedor.sender.model.Order;

public class OrderWashDetailView extends ListView {
    private OrderWashDetailAdapter adapter;
    private Order order;

    /**
     * Null until initHeader runs, which is what keeps setOrder from adding a second header.
     */
    private View header;

    public OrderWashDetailView(Context context) {
        super(context);
    }

    public OrderWashDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderWashDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call adds another header; setOrder guards it with the null check.
     */
    public void initHeader() {
        header = View.inflate(getContext(), R.layout.layout_today_sent_wash_detail_header, null);
        addHeaderView(header);
    }

    public void setOrder(Order order) {
        this.order = order;

        // The header is added once, and only when the order has clothes to list under it.
        if (header == null && order.getClothes().size() > 0) {
            initHeader();
        }
        // A new adapter per call, so a second setOrder rebinds every row.
        adapter = new OrderWashDetailAdapter(getContext(), order);
        this.setAdapter(adapter);
    }


    // Measure with the full content height so the list can be placed inside a scroll view.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 536870911 is the largest size a MeasureSpec can carry, its top two bits being the mode,
        // so AT_MOST with it measures every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public static class OrderWashDetailAdapter extends BaseAdapter {
        private Context context;
        private Order order;

        public OrderWashDetailAdapter(Context context, Order order) {
            this.context = context;
            this.order = order;
        }

        @Override
        public int getCount() {
            // getClothes() must not be null; positions index it directly because ListView already
            // skips the header row.
            return order.getClothes().size();
        }

        @Override
        public Object getItem(int position) {

            return order.getClothes().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Cloth cloth = (Cloth) getItem(position);
            View view = convertView;
            // New rows get a Holder; recycled rows keep theirs in the tag and have every field
            // rewritten below.
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.order_wash_detail_item, parent, false);
                setViewHolder(view);
            }
            Holder holder = (Holder) view.getTag();
            holder.washId.setText(cloth.getWashCode());
            holder.washContent.setText(cloth.getName());
            // Both known statuses set text and colour, overwriting what a recycled row showed.
            switch (getClothStatus(cloth.getStatus())) {
                case Const.OrderStutas.STATUS_WAIT_TRANSFER:
                    holder.washStatus.setText(R.string.wait_to_transfer);
                    holder.washStatus.setTextColor(context.getResources().getColor(R.color.text_red));
                    break;
                case Const.OrderStutas.STATUS_TRANSFER_OVER:
                    holder.washStatus.setText(R.string.transferred);
                    holder.washStatus.setTextColor(context.getResources().getColor(R.color.text_black));
                    break;
                // Reached for -1: only the text is cleared, and the colour stays whatever the row
                // last had.
                default:
                    holder.washStatus.setText("");
                    break;
            }
            return view;
        }

        // STATUS_WAIT_TRANSFER, STATUS_TRANSFER_OVER or -1 for any other status
        private int getClothStatus(int status) {

            // Worked cases: 20 gives wait-to-transfer in red, 40 gives transferred in black, 55
            // gives -1 and a blank label; negative values also fall in this first branch.
            if (status < 40) {
                return Const.OrderStutas.STATUS_WAIT_TRANSFER;
            } else if (status == 40) {
                return Const.OrderStutas.STATUS_TRANSFER_OVER;
            } else {
                return -1;
            }
        }

        /**
         * Caches the row's three text views for reuse on recycled rows.
         */
        class Holder {
            TextView washId;
            TextView washContent;
            TextView washStatus;
            public boolean needInflate;
        }

        /**
         * Runs once per inflated row; getView reads this Holder back through the tag.
         */
        private void setViewHolder(View view) {
            Holder holder = new Holder();
            holder.washId = (TextView) view.findViewById(R.id.tv_order_wash_detail_num);
            holder.washContent = (TextView) view.findViewById(R.id.tv_order_wash_detail_content);
            holder.washStatus = (TextView) view.findViewById(R.id.tv_order_wash_detail_status);
            view.setTag(holder);
        }

    }
}
