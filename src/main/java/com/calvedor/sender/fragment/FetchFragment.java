/*
 * Hosts two order lists under a pair of title tabs and swaps them in one container through the
 * child fragment manager. onCreate creates both children once, and currentFragment records which
 * one is shown. The first view creation places that child. Each tab tap swaps the tabs' enabled
 * states and replaces the container's content. When the cached view is reused, the visible child
 * is asked to refresh instead.
 */
package com.calvedor.sender.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvedor.sender.R;

/**
 * 接单
 * 
 */
public class FetchFragment extends BaseFragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    TextView titleLeft;
    TextView titleRight;
    PreOrderFragment orderLeftFragment;
    OrderFetchingFragment orderRightFragment;
    FragmentManager fragmentMgr;

    private String mParam1;
    private String mParam2;
    View view;
    Fragment currentFragment;

    public FetchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Children go into this fragment's own manager, as their container lives in its view.
        fragmentMgr = getChildFragmentManager();
        // These instances last as long as this fragment, so every switch reuses the same two
        // children.
        orderLeftFragment = new PreOrderFragment();
        orderRightFragment = new OrderFetchingFragment();
        currentFragment = orderLeftFragment;
    }

    @Override
    protected void handlerMessage(Message msg) {

    }

    @Override
    protected void initFragmentDatas() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is cached, so the first child is placed only once. Coming back with the view
        // kept refreshes whichever list is current.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_fetch, container, false);
            initMyViews(view);
        } else {
            if (currentFragment == orderLeftFragment) {
                orderLeftFragment.onRefresh();
            } else if (currentFragment == orderRightFragment) {
                orderRightFragment.onRefresh();
            }
        }
        return view;
    }

    private void initMyViews(View view) {
        titleLeft = (TextView) view.findViewById(R.id.title_orider_left);
        titleRight = (TextView) view.findViewById(R.id.title_order_right);
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
        fragmentMgr.beginTransaction()
                .replace(R.id.frame_fetch_order_content, currentFragment)
                .commit();
    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Both tabs' enabled flags are swapped on each tap. switchFragment then changes the content
     * only if the tapped tab's child is not already current.
     */
    @Override
    public void onClick(View view) {
        if (view == titleLeft || view == titleRight) {
            titleLeft.setEnabled(!titleLeft.isEnabled());
            titleRight.setEnabled(!titleRight.isEnabled());
            switchFragment(view);
        }
    }

    /**
     * replace removes the outgoing child from the container, so switching back adds it again and
     * builds its view anew.
     */
    private void switchFragment(View view) {
        if (view == titleLeft) {
            if (currentFragment != orderLeftFragment) {
                fragmentMgr.beginTransaction()
                        .replace(R.id.frame_fetch_order_content,
                                orderLeftFragment).commit();
                currentFragment = orderLeftFragment;
            }
        } else if (view == titleRight) {
            if (currentFragment != orderRightFragment) {
                fragmentMgr.beginTransaction()
                        .replace(R.id.frame_fetch_order_content,
                                orderRightFragment).commit();
                currentFragment = orderRightFragment;
            }
        }
    }
}
