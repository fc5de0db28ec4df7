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
	FETCH(0, R.string.tab_fetch, R.drawable.tab_fetch, FetchFragment2.class),
	SEND(1, R.string.tab_send, R.drawable.tab_send, SendFragment.class),
	MAP(2, R.string.tab_map, R.drawable.tab_map, OrderMapFragment.class),

	// Me tab: last
	ME(3, R.string.mine, R.drawable.tab_mine, MeFragment.class);

	private int idx;
	private int resName;
	private int resIcon;
	private Class<?> clz;

	private MyTab(int idx, int resName, int resIcon, Class<?> clz) {
		this.idx = idx;
		this.resName = resName;
		this.resIcon = resIcon;
		this.clz = clz;
	}

	public int getIdx() {
		return idx;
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
