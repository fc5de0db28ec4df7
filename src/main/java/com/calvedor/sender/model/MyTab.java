package com.calvedor.sender.model;

/**
 * The main screen's tabs in display order: index 0 is the pick-up tab and index 1 the send-back
 * tab (their badges), the last is Me.
 */
public enum MyTab {
	;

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
