/*
 * Creates the list popup, returning a ListPopupWindowCompat typed as the ListPopupWindow
 * interface.
 */
package com.mcxiaoke.popupmenu;

import android.content.Context;

public class ListPopupWindowHelper {

	public static ListPopupWindow newListPopupWindow(Context context) {
		return new ListPopupWindowCompat(context);
	}
}
