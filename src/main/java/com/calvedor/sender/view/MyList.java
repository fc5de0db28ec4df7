package com.calvedor.sender.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list measured to its full content height, so it can sit inside a scrolling page.
 */
public class MyList extends ListView {

    public MyList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
