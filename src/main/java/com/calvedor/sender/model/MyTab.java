package com.calvedor.sender.model;

import com.calvedor.sender.R;
import com.calvedor.sender.fragment.FetchFragment2;
import com.calvedor.sender.fragment.MeFragment;
import com.calvedor.sender.fragment.OrderMapFragment;
import com.calvedor.sender.fragment.SendFragment;

/**
 * The main screen's tabs in display order: index 0 is the pick-up tab and index 1 the send-back
 * tab (their badges), then the map, the last is Me.
 */
public enum MyTab {
	FETCH(R.string.tab_fetch, R.drawable.tab_fetch, FetchFragment2.class),
	SEND(R.string.tab_send, R.drawable.tab_send, SendFragment.class),
	MAP(R.string.tab_map, R.drawable.tab_map, OrderMapFragment.class),

	// Me tab: last
	ME(R.string.mine, R.drawable.tab_mine, MeFragment.class);

	private int resName;
	private int resIcon;
	private Class<?> clz;

	private MyTab(int resName, int resIcon, Class<?> clz) {
		this.resName = resName;
		this.resIcon = resIcon;
		this.clz = clz;
	}

	public int getResName() {
		return resName;
	}

	public int getResIcon() {
		return resIcon;
	}

	public Class<?> getClz() {
		return clz;
	}
}
