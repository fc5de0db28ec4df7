/*
 * Supplies a spinner with one checkable row per delay reason, plus a footer row at the end.
 * Positions below reasons.size() inflate the item layout and are checked when the position equals
 * selectedIndex, which the caller sets; the last position inflates the footer layout instead.
 * Observers are kept in a DataSetObservable, so the caller triggers a redraw with
 * notifyDataSetChanged after changing the reasons or the selection.
 */
package com.calvedor.sender.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckedTextView;
import android.widget.SpinnerAdapter;

import com.calvedor.sender.R;
import com.calvedor.sender.model.FetchOrder;

import java.util.ArrayList;

public class SendingDelayReasonAdapter implements SpinnerAdapter {
    private final int ITEMTYPE_ITEM = 1;
    private final int ITEMTYPE_FOOTER = 2;
    private final DataSetObservable mDataSetObservable = new DataSetObservable();
    private Context context;
    private ArrayList<String> reasons;
    private LayoutInflater inflater;
    private FetchOrder order;
    /**
     * Position shown as checked. It defaults to 0, so the first reason is checked until the caller
     * sets another, and a value past the last reason matches no row.
     */
    private int selectedIndex;

    public SendingDelayReasonAdapter(Context context, ArrayList<String> reasons) {
        this.context = context;
        this.reasons = reasons;
        inflater = LayoutInflater.from(context);
    }

    private void setOrder(FetchOrder order) {
        this.order = order;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v;

        // The footer is the one position past the last reason; with 3 reasons, positions 0 to 2
        // are reasons and 3 is the footer.
        if (position < reasons.size()) {
            v = inflater.inflate(R.layout.sendback_spinner_item, parent, false);
            // Text, tag and check state are applied only when the inflated root is a
            // CheckedTextView; otherwise the row is returned as inflated.
            if (v instanceof CheckedTextView) {
                ((CheckedTextView) v).setText(reasons.get(position));
                v.setTag(position);
                ((CheckedTextView) v).setChecked(position == getSelectedIndex());
                ((CheckedTextView) v).setSelected(position == getSelectedIndex());
                // Layout params are replaced with AbsListView ones of full width and wrapped
                // height, the type a list-based drop-down lays its rows out with.
                v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            }
        } else {
            v = inflater.inflate(R.layout.sendback_spinner_footer, parent, false);
            v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }
        return v;
    }

    // one extra row for the footer
    @Override
    public int getCount() {
        return reasons.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The footer position returns an empty string rather than a reason.
        return position < reasons.size() ? reasons.get(position) : "";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner uses the same row builder as the drop-down, so it also shows the
        // check state.
        return getDropDownView(position, convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < reasons.size()) {
            return ITEMTYPE_ITEM;
        } else return ITEMTYPE_FOOTER;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEmpty() {
        // Never empty, since the footer row is always counted even when there are no reasons.
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    public void notifyDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

    public void notifyDataSetInvalidated() {
        mDataSetObservable.notifyInvalidated();
    }


}
