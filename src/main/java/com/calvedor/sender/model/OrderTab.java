/*
 * Fixed set of five order tabs. Each pairs a position, a string resource id, the fragment class to
 * show (PreOrderFragment for all five) and an argument Bundle.
 */
package com.calvedor.sender.model;

import android.os.Bundle;

import com.calvedor.sender.R;
import com.calvedor.sender.fragment.PreOrderFragment;

public enum OrderTab {

	Tab1(0, R.string.order_type1, PreOrderFragment.class, new Bundle()),
	Tab2(1, R.string.order_type2, PreOrderFragment.class, new Bundle()),
	Tab3(2, R.string.order_type3, PreOrderFragment.class, new Bundle()),
	Tab4(3, R.string.order_type4, PreOrderFragment.class, new Bundle()),
	Tab5(4, R.string.order_type5, PreOrderFragment.class, new Bundle());

	private int resName;
	private int idx;
	private Class<?> clz;
	private Bundle data;

	private OrderTab(int idx, int resName, Class<?> clz, Bundle data) {
		this.idx = idx;
		this.resName = resName;
		this.clz = clz;
		this.data = data;
		// Every constant gets its own Bundle with its position stored under "index", so whoever
		// receives the Bundle can read which tab it belongs to. A Bundle passed later to setData
		// replaces this one and lacks the key unless the caller adds it.
		this.data.putInt("index", idx);
	}

	public int getResName() {
		return resName;
	}

	/**
	 * The setters mutate the enum constant itself, so a change is seen everywhere that constant is
	 * used for the rest of the process.
	 */
	public void setResName(int resName) {
		this.resName = resName;
	}

	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}

	public Class<?> getClz() {
		return clz;
	}

	public void setClz(Class<?> clz) {
		this.clz = clz;
	}

	public Bundle getData() {
		return data;
	}

	public void setData(Bundle data) {
		this.data = data;
	}

}
