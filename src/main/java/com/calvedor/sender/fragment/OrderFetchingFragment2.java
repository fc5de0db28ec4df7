/*
 * Shows one of four order-category child fragments inside frame_order_content and swaps them when
 * one of four title views is clicked. onCreate builds all four children up front and sets
 * currentFragment to the first. initMyViews installs currentFragment when the view is first
 * created. switchFragment replaces the child, records it, disables the chosen title and shows only
 * its divider. Children call back through refreshTopTitle to update the count line and through
 * swithFragment to jump to the third tab. The inflated view is kept in a field, so returning to
 * this fragment reuses it and refreshes the shown child instead of inflating again.
 */
package com.calvedor.sender.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvedor.sender.R;

/**
 * Hosts four {@link CategoryOrderFragment} tabs and switches between them when a tab title is
 * clicked.
 */
public class OrderFetchingFragment2 extends BaseFragment
		implements View.OnClickListener, CategoryOrderFragment.OnRefreshTopTitleLinster,CategoryOrderFragment.OnSwitchFragmentLinstenr {
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	TextView todayCountText;
	private String mParam1;
	private String mParam2;
	View view;
	FragmentManager fragmentMgr;
	Fragment currentFragment;
	TextView type1Text;
	TextView type2Text;
	TextView type3Text;
	TextView type4Text;
	View divider1;
	View divider2;
	View divider3;
	View divider4;
	CategoryOrderFragment fragment1;
	CategoryOrderFragment fragment2;
	CategoryOrderFragment fragment3;
	CategoryOrderFragment fragment4;

	/**
	 * Writes the count between two string resources, so 5 gives the left text, then "5", then the
	 * right text. isResumed is only true after onCreateView has assigned todayCountText, so a
	 * callback that arrives earlier or while paused sets nothing.
	 */
	@Override public void refreshTopTitle(int newOrderCount) {
		if (isResumed()) {
			todayCountText.setText(
					getString(R.string.pre_order_prompt_left) + newOrderCount + getString(R.string.pre_order_prompt_right2));
		}
	}

	public OrderFetchingFragment2() {
		// Required empty public constructor
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
		fragmentMgr = getChildFragmentManager();
		// Each child receives its category as the int "order_category" argument. Only fragment1
		// reports counts back through refreshTopTitle, and only fragment1 and fragment2 get the
		// switch callback.
		fragment1 = new CategoryOrderFragment();
		fragment1.setRefreshTopTitleLinster(this);
		fragment1.setOnSwitchFragmentLinstenr(this);
		Bundle args1 = new Bundle();
		args1.putInt("order_category", 0);
		fragment1.setArguments(args1);
		fragment2 = new CategoryOrderFragment();
		fragment2.setOnSwitchFragmentLinstenr(this);
		Bundle args2 = new Bundle();
		args2.putInt("order_category", 200);
		fragment2.setArguments(args2);
		fragment3 = new CategoryOrderFragment();
		Bundle args3 = new Bundle();
		args3.putInt("order_category", 210);
		fragment3.setArguments(args3);
		fragment4 = new CategoryOrderFragment();
		Bundle args4 = new Bundle();
		args4.putInt("order_category", 230);
		fragment4.setArguments(args4);
		// The first tab is the initial selection, and initMyViews installs whatever
		// currentFragment holds at that point.
		currentFragment = fragment1;
	}

	@Override
	protected void initFragmentDatas() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is created once and reused. On later calls only fragment1 or fragment2 is told
		// to refresh; the third and fourth tabs are left as they are.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_fetch_order2, container, false);
			initMyViews(view);
		} else {
			if (currentFragment == fragment1) {
				fragment1.onRefresh();
			} else if (currentFragment == fragment2) {
				fragment2.onRefresh();
			}
		}
		return view;
	}

	private void initMyViews(View view) {
		type1Text = (TextView) view.findViewById(R.id.text_order_title1);
		type2Text = (TextView) view.findViewById(R.id.text_order_title2);
		type3Text = (TextView) view.findViewById(R.id.text_order_title3);
		type4Text = (TextView) view.findViewById(R.id.text_order_title4);
		type1Text.setOnClickListener(this);
		type2Text.setOnClickListener(this);
		type3Text.setOnClickListener(this);
		type4Text.setOnClickListener(this);
		divider1 = view.findViewById(R.id.divder1);
		divider2 = view.findViewById(R.id.divder2);
		divider3 = view.findViewById(R.id.divder3);
		divider4 = view.findViewById(R.id.divder4);
		todayCountText = (TextView) view.findViewById(R.id.tv_home_prompt);
		// This child transaction puts currentFragment into the content frame, and
		// commitAllowingStateLoss does not throw if the host state was already saved.
		FragmentTransaction ft = fragmentMgr.beginTransaction();
		ft.replace(R.id.frame_order_content, currentFragment);
		ft.commitAllowingStateLoss();
	}

	public void onButtonPressed(Uri uri) {

	}

	@Override public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override public void onDetach() {
		super.onDetach();
	}

	@Override public void onClick(View v) {
		// Only the four title views lead to a switch; clicks on any other view are ignored.
		if (v == type1Text || v == type2Text || v == type3Text || v == type4Text) {
			switchFragment(v);
		}
	}

	private void switchFragment(View v) {
		if (v == type1Text) {
			// Skipping when the child is already shown avoids a needless replace transaction.
			// Disabling the chosen title marks it as selected and blocks further clicks on it, and
			// only its divider stays visible.
			if (currentFragment != fragment1) {
				fragmentMgr.beginTransaction()
						.replace(R.id.frame_order_content, fragment1)
						.commit();
				currentFragment = fragment1;
				type1Text.setEnabled(false);
				type2Text.setEnabled(true);
				type3Text.setEnabled(true);
				type4Text.setEnabled(true);
				divider1.setVisibility(View.VISIBLE);
				divider2.setVisibility(View.INVISIBLE);
				divider3.setVisibility(View.INVISIBLE);
				divider4.setVisibility(View.INVISIBLE);
			}
		} else if (v == type2Text) {
			if (currentFragment != fragment2) {
				fragmentMgr.beginTransaction()
						.replace(R.id.frame_order_content, fragment2)
						.commit();
				currentFragment = fragment2;
				type1Text.setEnabled(true);
				type2Text.setEnabled(false);
				type3Text.setEnabled(true);
				type4Text.setEnabled(true);
				divider1.setVisibility(View.INVISIBLE);
				divider2.setVisibility(View.VISIBLE);
				divider3.setVisibility(View.INVISIBLE);
				divider4.setVisibility(View.INVISIBLE);
			}
		} else if (v == type3Text) {
			if (currentFragment != fragment3) {
				fragmentMgr.beginTransaction()
						.replace(R.id.frame_order_content, fragment3)
						.commit();
				currentFragment = fragment3;
				type1Text.setEnabled(true);
				type2Text.setEnabled(true);
				type3Text.setEnabled(false);
				type4Text.setEnabled(true);
				divider1.setVisibility(View.INVISIBLE);
				divider2.setVisibility(View.INVISIBLE);
				divider3.setVisibility(View.VISIBLE);
				divider4.setVisibility(View.INVISIBLE);
			}
		} else if (v == type4Text) {
			if (currentFragment != fragment4) {
				fragmentMgr.beginTransaction()
						.replace(R.id.frame_order_content, fragment4)
						.commit();
				currentFragment = fragment4;
				type1Text.setEnabled(true);
				type2Text.setEnabled(true);
				type3Text.setEnabled(true);
				type4Text.setEnabled(false);
				divider1.setVisibility(View.INVISIBLE);
				divider2.setVisibility(View.INVISIBLE);
				divider3.setVisibility(View.INVISIBLE);
				divider4.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override protected void handlerMessage(Message msg) {

	}

	public void onRefresh() {

	}

	/**
	 * A child calls this to move to the third tab. It takes the same path as a click on the third
	 * title, so titles and dividers stay in step.
	 */
	@Override public void swithFragment() {
		switchFragment(type3Text);
	}
}
