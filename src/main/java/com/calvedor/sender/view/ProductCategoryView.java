/*
 * Builds a horizontally scrolling row of category buttons, one per ProductCategory, each a quarter
 * of the available width, with a count badge in its corner. The view acts as a single-choice
 * group: each button's id and its row's id equal its list index, so radioButtonClick and
 * onCategoryChecked find rows with group.getChildAt(id), uncheck every other row and report the
 * index to the caller's listener. createProductView creates group and must run before
 * onCategoryChecked; updateProductCount then shows or hides badges from a category-id-to-count
 * map.
 */
package com.calvedor.sender.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calvedor.sender.R;
import com.calvedor.sender.model.ProductCategory;

import java.util.HashMap;
import java.util.List;

public class ProductCategoryView extends ScrollView implements RadioGroup.OnCheckedChangeListener {

    private LinearLayout group;
    private List<ProductCategory> categoryList;
    private RadioGroup.OnCheckedChangeListener listener;
    /**
     * Shared by every category button: the button's id is its index, so getChildAt(id) finds its
     * row. A check reports that index to listener with a null group, then unchecks the other rows.
     * listener is called without a null check, so it must be set whenever a button can be checked.
     */
    CompoundButton.OnCheckedChangeListener radioButtonClick = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            RelativeLayout layout = (RelativeLayout) group.getChildAt(buttonView.getId());
            ViewHolder holder = (ViewHolder) layout.getTag();
            holder.tvCategoryName.setChecked(isChecked);
            if (isChecked) {
                listener.onCheckedChanged(null, buttonView.getId());
                onCategoryChecked(buttonView.getId());
            }

        }
    };

    public ProductCategoryView(Context context) {
        super(context);
    }

    public ProductCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductCategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Converts dp to pixels for this screen's density; at a density of 2, dp2px(14) gives 28.
     */
    private int dp2px(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void createProductView(List<ProductCategory> categoryList, RadioGroup.OnCheckedChangeListener listener) {
        this.categoryList = categoryList;

        this.listener = listener;
        // Clears any earlier content, so calling this again replaces every button.
        this.removeAllViews();
        HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
        this.addView(scrollView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        group = new LinearLayout(getContext());
        group.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(group, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));


        DisplayMetrics metrics = new DisplayMetrics();
        // The context must be an Activity or this cast throws; the screen width is only a fallback
        // for when this view has not been laid out yet.
        Activity activity = (Activity) getContext();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        if (this.getWidth() > 0) {
            widthPixels = this.getWidth();
        }
        // Four items fit across: at 1080 pixels each is 270 wide, and further categories scroll
        // sideways.
        int itemWidth = widthPixels / 4;
        ViewHolder hotBtn = null;

        for (int i = 0; i < categoryList.size(); i++) {
            RelativeLayout relativeLayout = (RelativeLayout) View.inflate(getContext(), R.layout.layout_product_category_item, null);
            group.addView(relativeLayout, new RelativeLayout.LayoutParams(itemWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
            ViewHolder holder = new ViewHolder(relativeLayout);
            // Remembers the first row, which gets selected after the loop.
            if (hotBtn == null) {
                hotBtn = holder;
            }
            // Row and button both take the index as id, which is what lets the click listener and
            // onCategoryChecked map a button back to its row.
            relativeLayout.setId(i);
            relativeLayout.setTag(holder);
            holder.tvCategoryName.setId(i);
            holder.tvCategoryName.setText(categoryList.get(i).getName());
            holder.tvCategoryName.setOnCheckedChangeListener(radioButtonClick);

            // A 14dp badge placed 3dp in from the top-right corner of badgeRoot; its text and
            // visibility are set later by updateProductCount.
            BadgeView badgeView = new BadgeView(getContext(), holder.badgeRoot);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dp2px(14), dp2px(14));
            lp.topMargin = dp2px(3);
            lp.rightMargin = dp2px(3);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            badgeView.setTextSize(11);
            badgeView.setLayoutParams(lp);
            badgeView.setBadgeBackgroundColor(Color.argb(255, 250, 161, 33));
            holder.badgeView = badgeView;
        }

        // With at least one category, the first is selected: the others are unchecked first, then
        // checking it fires radioButtonClick, which reports index 0 to listener.
        if (hotBtn != null) {
            onCategoryChecked(0);
            hotBtn.tvCategoryName.setChecked(true);
        }
    }

    /**
     * Leaves the row at index as it is and unchecks every other row; each uncheck passes through
     * radioButtonClick with isChecked false, which reports nothing.
     */
    public void onCategoryChecked(int index) {
        RelativeLayout relativeLayout = (RelativeLayout) group.getChildAt(index);
        for (int i = 0; i < group.getChildCount(); i++) {
            RelativeLayout child = (RelativeLayout) group.getChildAt(i);
            ViewHolder holder = (ViewHolder) child.getTag();
            if (child != relativeLayout) {
                holder.tvCategoryName.setChecked(false);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (listener != null) {
            listener.onCheckedChanged(group, checkedId);
        }
    }

    public void updateProductCount(HashMap<Integer, Integer> count) {
        if (count == null || categoryList == null) {
            return;
        }

        // Starts at 1, so the first category never shows a badge; with a map {7: 3}, the row whose
        // category id is 7 shows 3, and rows with a missing or zero count are hidden.
        for (int i = 1; i < categoryList.size(); i++) {
            Integer c = count.get(categoryList.get(i).getId());
            RelativeLayout child = (RelativeLayout) group.getChildAt(i);
            ViewHolder holder = (ViewHolder) child.getTag();
            if (c != null && c > 0) {
                holder.badgeView.setText("" + c);
                holder.badgeView.show();
            } else {
                holder.badgeView.hide();
            }
        }

    }


    /**
     * Holds one row's button, badge frame and badge; the constructor fills the first two through
     * the ButterKnife binder, and createProductView sets badgeView.
     */
    static class ViewHolder {
        @Bind(R.id.tv_category_name)
        RadioButton tvCategoryName;
        @Bind(R.id.badge_root)
        FrameLayout badgeRoot;
        BadgeView badgeView;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
