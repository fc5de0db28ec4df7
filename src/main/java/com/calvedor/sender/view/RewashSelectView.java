/*
 * Full-height list in which each of an order's clothes can be marked for rewash with a reason.
 * setOrder installs a RewashSelectAdapter over order.getClothes(), and each row writes straight
 * back into its Cloth: the check box through setIsRewash and the reason text through setReason.
 * Because rows are recycled, getView detaches the previous item's listeners before binding the
 * next, so edits land only on the cloth the row currently shows.
 */
package com.calvedor.sender.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calvedor.sender.R;
import com.calvedor.sender.model.Cloth;
import com.calvedor.sender.model.Order;

public class RewashSelectView extends ListView {
    private RewashSelectAdapter adapter;
    private Order order;
    private View header;

    public RewashSelectView(Context context) {
        super(context);
        initHeader();
    }

    public RewashSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
    }

    public RewashSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHeader();
    }

    /**
     * Called from every constructor, so the header comes before any adapter.
     */
    public void initHeader() {
        header = View.inflate(getContext(), R.layout.layout_rewashselect_header, null);
        addHeaderView(header);
    }

    public void setOrder(Order order) {
        this.order = order;
        // A new adapter per call; the rows edit the order's own Cloth objects.
        adapter = new RewashSelectAdapter(getContext(), order);
        this.setAdapter(adapter);
    }

    // Measure with the full content height so the list can be placed inside a scroll view.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest 30-bit MeasureSpec size with AT_MOST measures all rows, so the list can sit
        // in a scroll view.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }


    public static class RewashSelectAdapter extends BaseAdapter {
        private Context context;
        private Order order;

        public RewashSelectAdapter(Context context, Order order) {
            this.context = context;
            this.order = order;
        }

        @Override
        public int getCount() {
            // A null order or cloth list gives zero rows, so getView is never asked for a null
            // item.
            return order == null || order.getClothes() == null ? 0 : order.getClothes().size();
        }

        @Override
        public Object getItem(int position) {

            return order == null || order.getClothes() == null ? null : order.getClothes().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id, 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // New rows are inflated and their views cached in a Holder; recycled rows reuse the
            // Holder from their tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.layout_rewashselect_item, null);
                holder = new Holder();
                holder.name = (TextView) convertView.findViewById(R.id.tv_detail);
                holder.isRewash = (CheckBox) convertView.findViewById(R.id.rb_rewash);
                holder.memo = (TextView) convertView.findViewById(R.id.tv_memo);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final Cloth item = (Cloth) getItem(position);
            holder.name.setText("" + item.getName());
            // The item rides on the check box's tag and the listener reads it from there, so a
            // click updates the cloth the row shows now.
            holder.isRewash.setTag(item);
            // Detaching before setChecked keeps the binding itself from firing a change callback;
            // only user taps reach setIsRewash.
            holder.isRewash.setOnCheckedChangeListener(null);
            holder.isRewash.setChecked(item.isRewash());
            holder.isRewash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    final Cloth item = (Cloth) buttonView.getTag();
                    item.setIsRewash(isChecked);
                }
            });


            // Drop the watcher of the recycled row before binding the new item's reason.
            if (holder.memo.getTag() != null) {
                holder.memo.removeTextChangedListener((TextWatcher) holder.memo.getTag());
            }
            // Set before the new watcher is attached, so showing the stored reason is not written
            // back; without the removal above, the old watcher would copy this text into the
            // previous cloth.
            holder.memo.setText(item.getReason());
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Trimmed on every edit: typing ' torn ' stores 'torn' while the field still
                    // shows the spaces.
                    item.setReason(s.toString().trim());
                }
            };
            // The tag keeps this watcher so the next bind of this row can remove it.
            holder.memo.setTag(textWatcher);
            holder.memo.addTextChangedListener(textWatcher);

            return convertView;
        }

    }

    /**
     * Caches a row's views; the memo view's tag holds its current TextWatcher rather than data.
     */
    static class Holder {
        public TextView name;
        public CheckBox isRewash;
        public TextView memo;
    }

}
