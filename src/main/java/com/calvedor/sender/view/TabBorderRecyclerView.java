/*
 * Draws a grey one-pixel border on top of a RecyclerView after its normal drawing. The left and
 * right edges run from the tab height, shifted by the current vertical scroll offset, down to the
 * bottom edge, and a bottom line joins them. The border is drawn only when an adapter with more
 * than one item is set. tabHeight is set from outside, and a value of 0 or less falls back to 160
 * dp.
 */
package com.calvedor.sender.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;

public class TabBorderRecyclerView extends RecyclerView {

    /**
     * Top of the side lines in content coordinates, in pixels; 0 or less means the 160 dp default
     * is used.
     */
    private int tabHeight;

    public int getTabHeight() {
        return tabHeight;
    }

    public void setTabHeight(int tabHeight) {
        this.tabHeight = tabHeight;
    }

    public TabBorderRecyclerView(Context context) {
        super(context);
    }

    public TabBorderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabBorderRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);

        // No border with no adapter, or with zero or one item.
        if (getAdapter() != null) {
            if (getAdapter().getItemCount() > 1) {
                Paint paint = new Paint();
                paint.setColor(Color.argb(0xFF, 0x97, 0x97, 0x97));
                paint.setStrokeWidth(1);
                paint.setStyle(Paint.Style.STROKE);
                // Subtracting the scroll offset lets the border start follow the content, e.g.
                // tabY 480 scrolled by 100 starts the side lines at y 380; past the tab they start
                // above the view and are clipped.
                int y = computeVerticalScrollOffset();
                int tabY = tabHeight;
                if (tabY <= 0) {
                    tabY = dp2px(160);
                }
                // Lines sit at x 0 and width-1, height-1 so the one-pixel stroke stays inside the
                // view bounds.
                c.drawLine(0, tabY - y, 0, getHeight() - 1, paint);
                c.drawLine(getWidth() - 1, tabY - y, getWidth() - 1, getHeight() - 1, paint);
                c.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, paint); // 底部
            }
        }
    }

    /**
     * dp转px
     */
    private int dp2px(int dp) {
        // The result is truncated to int, so fractional pixel sizes round down.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }


}
