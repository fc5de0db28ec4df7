/*
 * Full-height list of scanned tag entries for a rewash order, with a header added in each
 * constructor. The entries live in a ScanTagnoActivity.TagsAdapter that setOrder creates with an
 * empty list; setTags, addTags and getTags all delegate to that adapter, so setOrder has to run
 * before any of them.
 */
package com.calvedor.sender.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.calvedor.sender.R;
import com.calvedor.sender.activity.ScanTagnoActivity;
import com.calvedor.sender.model.Order;
import com.calvedor.sender.model.UploadTagno;

import java.util.ArrayList;
import java.util.List;

public class RewashScanView extends ListView {

    /**
     * Replaces the adapter's list and refreshes the rows; addTags below does not call
     * notifyDataSetChanged itself.
     */
    public void setTags(List<UploadTagno> tags) {
        adapter.setUploadTagnos(tags);
        adapter.notifyDataSetChanged();
    }

    public void addTags(List<UploadTagno> tags) {
        adapter.addTags(tags);
    }

    public List<UploadTagno> getTags() {
        return adapter.getUploadTagnos();
    }

    private ScanTagnoActivity.TagsAdapter adapter;
    private Order order;
    private View header;

    public RewashScanView(Context context) {
        super(context);
        initHeader();
    }

    public RewashScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
    }

    public RewashScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHeader();
    }

    /**
     * Called from every constructor, so the header is added before any adapter is set.
     */
    public void initHeader() {
        header = View.inflate(getContext(), R.layout.layout_rewashscan_header, null);
        addHeaderView(header);
    }

    public void setOrder(Order order) {
        this.order = order;
        // Each call starts from an empty tag list and drops earlier tags; the order itself is only
        // stored.
        adapter = new ScanTagnoActivity.TagsAdapter(getContext(), new ArrayList<UploadTagno>());
        this.setAdapter(adapter);
    }


    // Measure with the full content height so the list can be placed inside a scroll view.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The 30-bit maximum MeasureSpec size with AT_MOST lets every row be measured, for
        // placement inside a scroll view.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }


}
