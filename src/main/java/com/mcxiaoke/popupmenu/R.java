package com.mcxiaoke.popupmenu;

public final class R {
	public static final class style {
		public static final int PopupMenuCompatStyle = 0x7f0900ac;
		public static final int PopupMenuCompatStyle_DropDownListView = 0x7f0900ad;
		public static final int PopupMenuCompatStyle_DropDownListView_Dark = 0x7f09001b;
		public static final int PopupMenuCompatStyle_DropDownListView_Light = 0x7f09001c;
		public static final int PopupMenuCompatStyle_ListPopupWindow = 0x7f0900ae;
		public static final int PopupMenuCompatStyle_ListPopupWindow_Dark = 0x7f09001d;
		public static final int PopupMenuCompatStyle_ListPopupWindow_Light = 0x7f09001e;
	}

	public static final class layout {
		public static final int list_item_popup_menu = 0x7f04006e;
	}

	public static final class drawable {
		public static final int abc_popup_background_mtrl_mult = 0x7f02002d;
		public static final int list_divider_holo_dark = 0x7f02007e;
		public static final int list_divider_holo_light = 0x7f02007f;
		public static final int menu_dropdown_panel_holo_dark = 0x7f020086;
		public static final int menu_dropdown_panel_holo_light = 0x7f020087;
		public static final int menu_panel_holo_dark = 0x7f020088;
		public static final int menu_panel_holo_light = 0x7f020089;
		public static final int menu_popup_panel_holo_dark = 0x7f02008a;
		public static final int menu_popup_panel_holo_light = 0x7f02008b;
	}

	public static final class dimen {
		public static final int popup_window_width = 0x7f080052;
	}

	public static final class attr {
		public static final int pmDropDownListViewStyle = 0x7f010004;
		public static final int pmPopupWindowStyle = 0x7f010005;
	}
}
