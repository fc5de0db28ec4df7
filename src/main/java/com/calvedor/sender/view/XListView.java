/*
 * Tracks finger movement in onTouchEvent to grow a pull distance while the list shows its start,
 * and turns it into a refresh request on release once it reaches PULL_TO_REFRESH. Scroll state is
 * watched to ask for more rows when the last row is shown at rest. The refreshing and loadingMore
 * flags allow one request of each kind at a time until the matching stop method clears it, and a
 * running refresh also blocks load-more. Header and footer are TextViews made by row, each wrapped
 * so hiding it also frees its height.
 */
package com.calvedor.sender.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvedor.sender.R;

/**
 * ListView with pull-to-refresh and load-more. Pulling the list down past its header and letting
 * go calls onRefresh, and the caller ends it with stopRefresh. Reaching or tapping the footer
 * calls onLoadMore while load-more is enabled, and the caller ends it with stopLoadMore. Header
 * and footer are normal list header and footer rows.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Pull distance in raw pixels, not dp, that the release must reach; for example moves of 25
     * and then 40 pixels give pulled 65, which starts a refresh.
     */
    private static final int PULL_TO_REFRESH = 60;

    private IXListViewListener listener;
    private TextView header;
    private TextView footer;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * Raw Y of the previous touch event; -1 means no gesture is tracked, so the next move takes
     * its own position as the start and yields a delta of 0.
     */
    private float lastY = -1;
    /**
     * Pixels pulled down in the current gesture, never below zero; reset on each down, on release
     * and in stopRefresh.
     */
    private int pulled;
    private String refreshTime;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The false arguments make header and footer unselectable rows; the list listens to its own
     * scrolling through super.setOnScrollListener because onScrollStateChanged drives load-more.
     */
    private void init(Context context) {
        header = row(context);
        header.setVisibility(View.GONE);
        addHeaderView(wrap(header), null, false);
        footer = row(context);
        footer.setText(R.string.xlistview_footer_hint);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(wrap(footer), null, false);
        super.setOnScrollListener(this);
    }

    /** A list lays out even a GONE row at its full height, so each row sits in a box that shrinks with it. */
    private View wrap(View row) {
        LinearLayout box = new LinearLayout(getContext());
        box.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return box;
    }

    private TextView row(Context context) {
        TextView row = new TextView(context);
        // 12 dp of padding turned into pixels for the screen density.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(0xFF666666);
        return row;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        // Also resets the footer text, so a footer left showing the loading text shows the hint
        // again; loadingMore itself is not cleared here.
        pullLoadEnable = enable;
        footer.setVisibility(enable ? View.VISIBLE : View.GONE);
        footer.setText(R.string.xlistview_footer_hint);
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
    }

    /** Ends a refresh; the header, now hidden, keeps its result text. */
    public void stopRefresh(String message) {
        refreshing = false;
        pulled = 0;
        header.setText(message);
        header.setVisibility(View.GONE);
    }

    public void stopLoadMore() {
        loadingMore = false;
        footer.setText(R.string.xlistview_footer_hint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pulled = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no recorded down starts tracking here, with a delta of 0.
                if (lastY < 0) {
                    lastY = ev.getRawY();
                }
                float delta = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // A pull grows only at the list's start and while no refresh runs; once pulled is
                // above zero, upward moves count too, so the user can push the header back to
                // nothing.
                if (pullRefreshEnable && !refreshing && atTop() && (delta > 0 || pulled > 0)) {
                    pulled = Math.max(0, pulled + (int) delta);
                    header.setVisibility(pulled > 0 ? View.VISIBLE : View.GONE);
                    // The ready hint appears as soon as pulled reaches the threshold, telling the
                    // user that letting go will refresh.
                    header.setText(pulled >= PULL_TO_REFRESH ? R.string.xlistview_header_hint_ready
                            : R.string.xlistview_header_hint_normal);
                    if (refreshTime != null) {
                        header.append("\n" + getContext().getString(R.string.xlistview_header_last_time) + refreshTime);
                    }
                }
                break;
            default:
                // Any action besides down and move, up or cancel alike, ends the gesture: a long
                // enough pull starts the refresh and leaves the header shown with loading text, a
                // shorter one hides it, and a running refresh keeps its header as it is.
                lastY = -1;
                if (pulled >= PULL_TO_REFRESH && !refreshing) {
                    refreshing = true;
                    header.setText(R.string.xlistview_loading);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else if (!refreshing) {
                    header.setVisibility(View.GONE);
                }
                pulled = 0;
                break;
        }
        // The event always goes on to the list, so normal scrolling keeps working during a pull.
        return super.onTouchEvent(ev);
    }

    /** The list shows its start: the first row below the (shrunk) header is not scrolled up. */
    private boolean atTop() {
        return getFirstVisiblePosition() <= getHeaderViewsCount()
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private void startLoadMore() {
        // Needs load-more enabled, no load in progress, no refresh running and a listener;
        // otherwise a tap or scroll does nothing.
        if (pullLoadEnable && !loadingMore && !refreshing && listener != null) {
            loadingMore = true;
            footer.setText(R.string.xlistview_loading);
            listener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when scrolling stops with the last position, the footer, in view and at least
        // one data row besides header and footer; for example 1 header, 1 footer and 10 rows give
        // getCount 12, so the last visible position must be 11.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
