/*
 * Settings such as the adapter, listeners, selector, prompt, size and offsets are kept in fields
 * until buildDropDown makes the ListView and its vertical box, after which the setters that touch
 * the list also apply them to it directly. show builds or reuses that content, works out the
 * height, then either updates the open popup or shows it under the anchor. The selection getters,
 * setSelection, performItemClick and key handling act only while the popup shows and the list
 * exists, and otherwise return false, null or an invalid position. postShow defers show to the
 * main thread's queue.
 */
package com.mcxiaoke.popupmenu;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * A drop-down list under an anchor view, on a PopupWindow. Its views are built in code and its look
 * comes from the platform's list popup style, so it needs no resources of its own. buildDropDown
 * creates the list, so getListView is usable before show.
 */
public class ListPopupWindowCompat implements ListPopupWindow {
    /**
     * Values for setPromptPosition: ABOVE puts the prompt at index 0 of the box, before the list,
     * and BELOW at index 1, after it.
     */
    public static final int POSITION_PROMPT_ABOVE = 0;
    public static final int POSITION_PROMPT_BELOW = 1;

    private final Context mContext;
    private final PopupWindow mPopup;
    /**
     * Bound to the main looper, so postShow runs show on the UI thread whichever thread calls it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ListAdapter mAdapter;
    private ListView mDropDownList;
    private LinearLayout mContent;
    private View mPromptView;
    private int mPromptPosition = POSITION_PROMPT_ABOVE;
    private int mDropDownWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mDropDownHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHorizontalOffset;
    private int mVerticalOffset;
    private boolean mModal;
    private boolean mDropDownAlwaysVisible;
    private View mAnchor;
    private Drawable mSelector;
    private AdapterView.OnItemClickListener mItemClickListener;
    private AdapterView.OnItemSelectedListener mItemSelectedListener;

    public ListPopupWindowCompat(Context context) {
        // Uses the platform's listPopupWindowStyle attribute and no style resource, so the popup's
        // background and other looks come from the current theme.
        this(context, null, android.R.attr.listPopupWindowStyle, 0);
    }

    public ListPopupWindowCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mContext = context;
        mPopup = new PopupWindow(context, attrs, defStyleAttr, defStyleRes);
        mPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        if (mDropDownList != null) {
            mDropDownList.setAdapter(adapter);
        }
    }

    @Override
    public void setPromptPosition(int position) {
        mPromptPosition = position;
    }

    @Override
    public int getPromptPosition() {
        return mPromptPosition;
    }

    @Override
    public ListView getListView() {
        return mDropDownList;
    }

    @Override
    public void setPromptView(View prompt) {
        // Before buildDropDown the box is null and the prompt is only stored; buildDropDown calls
        // this method again to add it. The position is read when the prompt is added, so a later
        // setPromptPosition applies at the next setPromptView.
        if (mContent != null && mPromptView != null) {
            mContent.removeView(mPromptView);
        }
        mPromptView = prompt;
        if (mContent != null && prompt != null) {
            // The list is child 0 of the box, so index 1 places the prompt after it and index 0
            // pushes the list to index 1.
            mContent.addView(prompt, mPromptPosition == POSITION_PROMPT_BELOW ? 1 : 0);
        }
    }

    @Override
    public void setSelection(int position) {
        if (isShowing() && mDropDownList != null) {
            mDropDownList.setSelection(position);
        }
    }

    @Override
    public void clearListSelection() {
        if (mDropDownList != null) {
            mDropDownList.clearChoices();
            mDropDownList.setSelection(AdapterView.INVALID_POSITION);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!isShowing()) {
            return false;
        }
        // Back is consumed on key up and closes the popup; onKeyDown returns false for Back, so
        // only the up event dismisses.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return mDropDownList != null && mDropDownList.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return isShowing() && keyCode != KeyEvent.KEYCODE_BACK && mDropDownList != null
                && mDropDownList.onKeyDown(keyCode, event);
    }

    @Override
    public boolean performItemClick(int position) {
        if (!isShowing() || mDropDownList == null || mAdapter == null) {
            return false;
        }
        // List children exist only for visible rows, so the index is relative: with first visible
        // position 3, position 5 maps to child 2.
        View child = mDropDownList.getChildAt(position - mDropDownList.getFirstVisiblePosition());
        return mDropDownList.performItemClick(child, position, mAdapter.getItemId(position));
    }

    @Override
    public void show() {
        // Width, height, modality and outside touch are set again on each call, so settings
        // changed after the first show apply at the next show.
        int height = buildDropDown();
        mPopup.setWidth(mDropDownWidth);
        mPopup.setHeight(height);
        mPopup.setFocusable(mModal);
        mPopup.setOutsideTouchable(!mDropDownAlwaysVisible);
        // An open popup is moved and resized in place with update; only a closed one is shown as a
        // drop-down under the anchor.
        if (mPopup.isShowing()) {
            mPopup.update(mAnchor, mHorizontalOffset, mVerticalOffset, mDropDownWidth, height);
        } else {
            mPopup.showAsDropDown(mAnchor, mHorizontalOffset, mVerticalOffset);
        }
    }

    @Override
    public void dismiss() {
        mPopup.dismiss();
    }

    @Override
    public boolean isShowing() {
        return mPopup.isShowing();
    }

    @Override
    public void setModal(boolean modal) {
        // Applies focusability to the popup at once as well as at the next show.
        mModal = modal;
        mPopup.setFocusable(modal);
    }

    @Override
    public boolean isModal() {
        return mModal;
    }

    @Override
    public void setDropDownAlwaysVisible(boolean dropDownAlwaysVisible) {
        mDropDownAlwaysVisible = dropDownAlwaysVisible;
    }

    @Override
    public boolean isDropDownAlwaysVisible() {
        return mDropDownAlwaysVisible;
    }

    @Override
    public void setSoftInputMode(int mode) {
        mPopup.setSoftInputMode(mode);
    }

    @Override
    public int getSoftInputMode() {
        return mPopup.getSoftInputMode();
    }

    @Override
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mPopup.setOnDismissListener(listener);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener clickListener) {
        mItemClickListener = clickListener;
        if (mDropDownList != null) {
            mDropDownList.setOnItemClickListener(clickListener);
        }
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener selectedListener) {
        mItemSelectedListener = selectedListener;
        if (mDropDownList != null) {
            mDropDownList.setOnItemSelectedListener(selectedListener);
        }
    }

    /** The width of the list itself; the popup adds its background's padding. */
    @Override
    public void setContentWidth(int width) {
        // The background is read at call time; for example left and right padding of 8 with width
        // 200 gives a popup width of 216. A background set later does not change this value.
        Drawable background = mPopup.getBackground();
        Rect padding = new Rect();
        if (background != null) {
            background.getPadding(padding);
        }
        mDropDownWidth = padding.left + padding.right + width;
    }

    @Override
    public int getHorizontalOffset() {
        return mHorizontalOffset;
    }

    @Override
    public int getVerticalOffset() {
        return mVerticalOffset;
    }

    @Override
    public void setHorizontalOffset(int offset) {
        mHorizontalOffset = offset;
    }

    @Override
    public void setVerticalOffset(int offset) {
        mVerticalOffset = offset;
    }

    @Override
    public int getWidth() {
        return mDropDownWidth;
    }

    @Override
    public void setWidth(int width) {
        mDropDownWidth = width;
    }

    @Override
    public int getHeight() {
        return mDropDownHeight;
    }

    @Override
    public void setHeight(int height) {
        mDropDownHeight = height;
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        mPopup.setBackgroundDrawable(d);
    }

    @Override
    public void setAnimationStyle(int res) {
        mPopup.setAnimationStyle(res);
    }

    @Override
    public int getAnimationStyle() {
        return mPopup.getAnimationStyle();
    }

    @Override
    public Drawable getBackground() {
        return mPopup.getBackground();
    }

    @Override
    public void setAnchorView(View anchor) {
        mAnchor = anchor;
    }

    @Override
    public View getAnchorView() {
        return mAnchor;
    }

    @Override
    public void setListSelector(Drawable selector) {
        mSelector = selector;
        if (mDropDownList != null) {
            mDropDownList.setSelector(selector);
        }
    }

    /**
     * Creates the list (once) and returns the popup height: the set height, or for WRAP_CONTENT the
     * measured content, at most the room below the anchor.
     */
    @Override
    public int buildDropDown() {
        // The list is created only once; settings stored before this call are copied onto it here,
        // and setPromptView re-adds a stored prompt to the new box.
        if (mDropDownList == null) {
            mDropDownList = new ListView(mContext);
            mDropDownList.setFocusable(true);
            mDropDownList.setFocusableInTouchMode(true);
            mDropDownList.setAdapter(mAdapter);
            mDropDownList.setOnItemClickListener(mItemClickListener);
            mDropDownList.setOnItemSelectedListener(mItemSelectedListener);
            if (mSelector != null) {
                mDropDownList.setSelector(mSelector);
            }
            mContent = new LinearLayout(mContext);
            mContent.setOrientation(LinearLayout.VERTICAL);
            // Height 0 with weight 1 lets the list fill whatever room the prompt leaves in the
            // box.
            mContent.addView(mDropDownList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            setPromptView(mPromptView);
            mPopup.setContentView(mContent);
        }
        // Any set height, MATCH_PARENT included, is returned as it stands, with no measuring and
        // no background padding added.
        if (mDropDownHeight != ViewGroup.LayoutParams.WRAP_CONTENT) {
            return mDropDownHeight;
        }
        // Without an anchor the cap is half of the int maximum, which works as no limit while
        // staying clear of overflow when padding is added.
        int maxHeight = mAnchor == null ? Integer.MAX_VALUE / 2 : mPopup.getMaxAvailableHeight(mAnchor, mVerticalOffset);
        // An exact width is used only for a positive width; WRAP_CONTENT and MATCH_PARENT are
        // negative, so rows are then measured with unbounded width.
        int widthSpec = mDropDownWidth > 0
                ? View.MeasureSpec.makeMeasureSpec(mDropDownWidth, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int listHeight = 0;
        if (mAdapter != null) {
            // Measuring stops once the height reaches the cap, so long adapters are not fully
            // measured. A divider is counted between rows only: three rows of 48 with divider 2
            // give 48 + 50 + 50 = 148.
            for (int i = 0; i < mAdapter.getCount() && listHeight < maxHeight; i++) {
                // A null convertView makes the adapter build a fresh view for each row that is
                // measured.
                View row = mAdapter.getView(i, null, mDropDownList);
                row.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                listHeight += row.getMeasuredHeight() + (i > 0 ? mDropDownList.getDividerHeight() : 0);
            }
        }
        if (mPromptView != null) {
            mPromptView.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            listHeight += mPromptView.getMeasuredHeight();
        }
        Drawable background = mPopup.getBackground();
        Rect padding = new Rect();
        if (background != null) {
            background.getPadding(padding);
        }
        // Background padding is added before capping: 148 + 8 + 8 = 164, or maxHeight when that is
        // smaller.
        return Math.min(listHeight + padding.top + padding.bottom, maxHeight);
    }

    @Override
    public void setInputMethodMode(int mode) {
        mPopup.setInputMethodMode(mode);
    }

    @Override
    public int getInputMethodMode() {
        return mPopup.getInputMethodMode();
    }

    @Override
    public boolean isInputMethodNotNeeded() {
        return mPopup.getInputMethodMode() == PopupWindow.INPUT_METHOD_NOT_NEEDED;
    }

    @Override
    public void postShow() {
        // Runs show on a later turn of the main queue rather than at once.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }

    @Override
    public Object getSelectedItem() {
        // Selection is reported only while the popup shows; a closed popup gives null here and
        // INVALID_POSITION or INVALID_ROW_ID from the two getters below.
        return isShowing() && mDropDownList != null ? mDropDownList.getSelectedItem() : null;
    }

    @Override
    public int getSelectedItemPosition() {
        return isShowing() && mDropDownList != null ? mDropDownList.getSelectedItemPosition() : AdapterView.INVALID_POSITION;
    }

    @Override
    public long getSelectedItemId() {
        return isShowing() && mDropDownList != null ? mDropDownList.getSelectedItemId() : AdapterView.INVALID_ROW_ID;
    }

    @Override
    public View getSelectedView() {
        return isShowing() && mDropDownList != null ? mDropDownList.getSelectedView() : null;
    }
}
