// Placeholder (issue 4) so the pick-up tab's build compiles; issue 3 writes the stand-in for karumi HeaderRecyclerView.
package com.karumi.headerrecyclerview;

import android.support.v7.widget.GridLayoutManager;

public class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public HeaderSpanSizeLookup(HeaderRecyclerViewAdapter adapter, GridLayoutManager layoutManager) {
    }

    @Override
    public int getSpanSize(int position) {
        return 1;
    }
}
