// Stand-in for the karumi HeaderRecyclerView library (no registry serves it here): a RecyclerView adapter with an optional header row above the items.
package com.karumi.headerrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

/**
 * Row 0 is the header while one is set; the rows after it are the items. Subclasses make and bind
 * the holders of each kind. The footer type is declared but no footer row is made.
 */
public abstract class HeaderRecyclerViewAdapter<VH extends RecyclerView.ViewHolder, H, T, F>
        extends RecyclerView.Adapter<VH> {

    private static final int TYPE_HEADER = -2;
    private static final int TYPE_ITEM = -1;

    private H header;
    private List<T> items = Collections.emptyList();

    public H getHeader() {
        return header;
    }

    public void setHeader(H header) {
        this.header = header;
    }

    /** Does not notify; callers do. */
    public void setItems(List<T> items) {
        if (items == null) {
            throw new IllegalArgumentException("items may not be null");
        }
        this.items = items;
    }

    /** The item shown at an adapter position. */
    public T getItem(int position) {
        return items.get(hasHeader() ? position - 1 : position);
    }

    protected boolean hasHeader() {
        return header != null;
    }

    public boolean isHeaderPosition(int position) {
        return hasHeader() && position == 0;
    }

    @Override
    public int getItemCount() {
        return items.size() + (hasHeader() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return isHeaderPosition(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_HEADER ? onCreateHeaderViewHolder(parent, viewType)
                : onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        if (isHeaderPosition(position)) {
            onBindHeaderViewHolder(holder, position);
        } else {
            onBindItemViewHolder(holder, position);
        }
    }

    @Override
    public final void onViewRecycled(VH holder) {
        if (holder.getItemViewType() == TYPE_HEADER) {
            onHeaderViewRecycled(holder);
        } else {
            onItemViewRecycled(holder);
        }
    }

    protected VH onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected void onBindHeaderViewHolder(VH holder, int position) {
    }

    protected abstract void onBindItemViewHolder(VH holder, int position);

    protected void onHeaderViewRecycled(VH holder) {
    }

    protected void onItemViewRecycled(VH holder) {
    }

    /** Overridden by the app; never called, as no footer row is made. */
    protected void onFooterViewRecycled(VH holder) {
    }
}
