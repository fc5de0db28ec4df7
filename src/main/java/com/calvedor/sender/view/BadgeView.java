/*
 * Draws a small oval count label on top of another view. Both constructors put a RelativeLayout
 * container around or inside the target and add the badge to it; init sets the look and hides the
 * badge, and applyPosition rebuilds the layout params whenever the position or margins change. The
 * count itself is set with TextView's setText, and show and hide only switch visibility.
 */
package com.calvedor.sender.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TabWidget;

/**
 * A round count badge over a target view, hidden until show(). The target is wrapped in a
 * RelativeLayout that also holds the badge; for a tab, the badge is laid over the tab's view.
 */
public class BadgeView extends android.widget.TextView {
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_CENTER = 5;

    private int badgePosition = POSITION_TOP_RIGHT;
    private int horizontalMargin = 5;
    private int verticalMargin = 5;
    private final GradientDrawable background = new GradientDrawable();

    public BadgeView(Context context, View target) {
        super(context);
        init();
        // The target must already sit in a parent ViewGroup; it is swapped for the container at
        // the same index and with its own layout params, so the surrounding layout places the
        // container where the target was.
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        RelativeLayout container = new RelativeLayout(context);
        parent.addView(container, index, targetParams);
        // The target fills the container and the badge is added after it, so the badge draws above
        // the target.
        container.addView(target, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this);
        applyPosition();
    }

    public BadgeView(Context context, TabWidget target, int tabIndex) {
        super(context);
        init();
        RelativeLayout container = new RelativeLayout(context);
        ((ViewGroup) target.getChildTabViewAt(tabIndex)).addView(container,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this);
        applyPosition();
    }

    private void init() {
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.RED);
        // The drawable is kept in a field so setBadgeBackgroundColor can recolour the same
        // background later.
        setBackgroundDrawable(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        int pad = dp(4);
        setPadding(pad, 0, pad, 0);
        // With 4dp of side padding and a 16dp minimum width, a one-digit count stays a round dot
        // while longer counts stretch into an oval.
        setMinWidth(dp(16));
        setVisibility(View.GONE);
    }

    public void setBadgePosition(int position) {
        this.badgePosition = position;
        applyPosition();
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        this.horizontalMargin = horizontal;
        this.verticalMargin = vertical;
        applyPosition();
    }

    public void setBadgeBackgroundColor(int color) {
        background.setColor(color);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Margins are offsets in dp from the top-right corner, or from the centre for POSITION_CENTER.
     */
    private void applyPosition() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Translation is cleared first so that moving from the centre back to the top-right corner
        // drops the old centre offset.
        setTranslationX(0);
        setTranslationY(0);
        switch (badgePosition) {
            case POSITION_CENTER:
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                // The centred badge is shifted by translation, so a positive horizontal value
                // moves it right and a positive vertical value moves it down.
                setTranslationX(dp(horizontalMargin));
                setTranslationY(dp(verticalMargin));
                break;
            default:
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // At density 2 the default 5 and 5 place the badge 10px below the top edge and
                // 10px left of the right edge.
                params.setMargins(0, dp(verticalMargin), dp(horizontalMargin), 0);
                break;
        }
        setLayoutParams(params);
    }

    private int dp(int value) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 5dp at density 1.5 is 7.5, which
        // becomes 8.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
