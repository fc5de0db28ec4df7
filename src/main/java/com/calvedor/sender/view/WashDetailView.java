/*
 * Lists the clothes of one order under a header row, each row showing a wash code, a name and a
 * transfer status. setOrder stores the order, creates the header once, sets a new adapter and
 * shows or hides the header's detail column by order status, and the adapter's getView applies the
 * same rule to each row. onMeasure requests an almost unbounded height, so the list measures to
 * the full height of its rows instead of scrolling inside a fixed height.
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
import com.calvedor.sender.model.Cloth;
import com.calvedor.sender.model.Order;

public class WashDetailView extends ListView {

    private TextView headerList;

    private TextView headerDetail;

    private TextView textCount;

    private WashDetailAdapter adapter;

    private View header;

    private Order order;

    public WashDetailView(Context context) {
        super(context);
    }

    public WashDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WashDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call adds another header, so setOrder calls it only while header is null.
     */
    public void initHeader() {
        header = View.inflate(getContext(), R.layout.washdetail_header, null);

        textCount = (TextView) header.findViewById(R.id.tv_count);
        headerDetail = (TextView) header.findViewById(R.id.tv_detail);
        headerList = (TextView) header.findViewById(R.id.tv_list);

        addHeaderView(header);

        // Scrolling is left to the enclosing view, since the list is measured at full height.
        setVerticalScrollBarEnabled(false);
    }

    public void setOrder(Order order) {
        this.order = order;

        if (header == null) {
            initHeader();
        }

        // A new adapter is built for each order, so rows always read the latest order.
        adapter = new WashDetailAdapter(getContext(), order);
        this.setAdapter(adapter);

        // The order must not be null here. A status of 240 or less hides the detail column, and
        // getView does the same for rows; a later order above 240 shows it again.
        if (order.getStatus() <= Order.STATUS_PICK) {
            headerDetail.setVisibility(View.GONE);
        } else {
            headerDetail.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The size is shifted right by two because a MeasureSpec keeps its mode in the top two
        // bits; AT_MOST with this bound lets the list take as much height as its rows need.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                        Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public static class WashDetailAdapter extends BaseAdapter {

        private Context context;

        private Order order;

        public WashDetailAdapter(Context context, Order order) {
            this.context = context;
            this.order = order;
        }

        @Override
        public int getCount() {
            // Returns 0 for a null order or a null clothes list, so getView is not reached in
            // those cases.
            if (order != null && order.getClothes() != null) {
                return order.getClothes().size();
            }

            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (order != null && order.getClothes() != null) {
                return order.getClothes().get(position);
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.washdetail_item, null);

                // Visibility is set only when a row is inflated; rows reused by the same adapter
                // share its one order, so they already carry the right setting.
                if (order.getStatus() <= Order.STATUS_PICK) {
                    TextView detail = (TextView) convertView.findViewById(R.id.tv_detail);
                    detail.setVisibility(View.GONE);
                }
            }

            TextView detail = (TextView) convertView.findViewById(R.id.tv_detail);
            TextView list = (TextView) convertView.findViewById(R.id.tv_list);
            TextView count = (TextView) convertView.findViewById(R.id.tv_count);

            // The cloth at a valid position is assumed non-null.
            Cloth cloth = (Cloth) getItem(position);

            // Appending an empty string makes a text value, so the CharSequence overload is called
            // rather than setText with a resource id.
            detail.setText(cloth.getWashCode() + "");
            list.setText(cloth.getName());
            // Any other status clears the count text, so a recycled row keeps no earlier text.
            switch (getClothStatus(cloth.getStatus())) {
                case Const.OrderStutas.STATUS_WAIT_TRANSFER:
                    count.setText(R.string.wait_to_transfer);
                    break;
                case Const.OrderStutas.STATUS_TRANSFER_OVER:
                    count.setText(R.string.transferred);
                    break;
                default:
                    count.setText("");
                    break;
            }

            return convertView;
        }

        /**
         * Maps a cloth status to a display status: STATUS_WAIT_TRANSFER below 40,
         * STATUS_TRANSFER_OVER at 40, otherwise -1.
         */
        private int getClothStatus(int status) {
            // For example status 30 shows the waiting text, 40 shows the transferred text, and 50
            // maps to -1, which clears the count.
            if (status < 40) {
                return Const.OrderStutas.STATUS_WAIT_TRANSFER;
            }
            if (status == 40) {
                return Const.OrderStutas.STATUS_TRANSFER_OVER;
            }

            return -1;
        }
    }

}
