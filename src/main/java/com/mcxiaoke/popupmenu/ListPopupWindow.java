package com.mcxiaoke.popupmenu;

import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * A list-backed popup: PopupWindow-style display settings plus access to the inner ListView, its
 * items and its selection. Instances come from ListPopupWindowHelper.
 */
public interface ListPopupWindow {
	
	/**
	 * set the adapter of the drop down list
	 * 
	 * @param adapter
	 *            the ListAdapter supplying the list items
	 */
	void setAdapter(ListAdapter adapter);

	void setPromptPosition(int position);

	int getPromptPosition();

	/**
	 * get the drop down list view
	 * 
	 * @return the ListView in popwindow
	 */
	ListView getListView();

	/**
	 * add a view before the list view as a title
	 * 
	 * @param prompt
	 */
	void setPromptView(View prompt);

	/**
	 * set focus of list selection
	 * 
	 * @param position
	 */
	void setSelection(int position);

	/**
	 * clear the choice in the ListView
	 */
	void clearListSelection();

	/**
	 * method for handling popupwindow key events
	 * 
	 * @return event consumed or not
	 */
	boolean onKeyUp(int keyCode, KeyEvent event);

	/**
	 * method for handling popupwindow key events
	 * 
	 * @return event consumed or not
	 */
	boolean onKeyDown(int keyCode, KeyEvent event);

	/**
	 * call ListView's performItemClick
	 * 
	 * @param position
	 *            in listView
	 * @return result of performClick
	 */
	boolean performItemClick(int position);

	// PopupWindow methods

	/**
	 * Show the popup list. If the list is already showing, this method will
	 * recalculate the popup's size and position.
	 */
	void show();

	/**
	 * Hide the popup list and return to the previous state.
	 */
	void dismiss();

	/**
	 * 
	 * @return whether the popup is showing
	 */
	boolean isShowing();

	/**
	 * Whether or not the popup window is in modal mode.
	 * 
	 * @param modal
	 *            whether the popup should be modal
	 * 
	 */
	void setModal(boolean modal);

	/**
	 * Reports the value set by setModal.
	 */
	boolean isModal();

	/**
	 * Set whether the drop-down should remain visible as long as the popup is
	 * showing.
	 * 
	 * @param dropDownAlwaysVisible
	 *            whether to keep the drop-down shown
	 */
	void setDropDownAlwaysVisible(boolean dropDownAlwaysVisible);

	/**
	 * @return whether the drop-down is configured to always remain visible
	 */
	boolean isDropDownAlwaysVisible();

	void setSoftInputMode(int mode);

	int getSoftInputMode();

	void setOnDismissListener(PopupWindow.OnDismissListener listener);

	void setOnItemClickListener(AdapterView.OnItemClickListener clickListener);

	void setOnItemSelectedListener(
			AdapterView.OnItemSelectedListener selectedListener);

	void setContentWidth(int width);

	int getHorizontalOffset();

	int getVerticalOffset();

	void setHorizontalOffset(int offset);

	void setVerticalOffset(int offset);

	int getWidth();

	void setWidth(int width);

	int getHeight();

	void setHeight(int height);

	/**
	 * Sets the background drawable for the popup window.
	 * 
	 * @param d
	 *            The background drawable to set for the window
	 */
	void setBackgroundDrawable(Drawable d);

	void setAnimationStyle(int res);

	int getAnimationStyle();

	Drawable getBackground();

	/**
	 * The view the popup is shown against. The horizontal and vertical offsets apply relative to
	 * it.
	 */
	void setAnchorView(View anchor);

	View getAnchorView();

	/**
	 * set the selector drawable of the list
	 * 
	 * @param selector
	 */
	void setListSelector(Drawable selector);

	/**
	 * Computes the height that should be allotted to this PopupWindow.
	 * 
	 * @return maxHeight we should have
	 */
	int buildDropDown();

	void setInputMethodMode(int mode);

	int getInputMethodMode();

	/**
	 * @return Whether or not the input method is explicitly not needed by this
	 *         PopupWindow
	 */
	boolean isInputMethodNotNeeded();

	/**
	 * Post a {@link #show()} call to the UI thread.
	 */
	void postShow();

	/**
	 * These selection getters report the inner ListView's current selection. Use them only after
	 * show() has built the list.
	 */
	Object getSelectedItem();

	int getSelectedItemPosition();

	long getSelectedItemId();

	View getSelectedView();
}
