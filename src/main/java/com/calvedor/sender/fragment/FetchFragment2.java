/*
 * Hosts two order lists under title tabs in one container and keeps both children alive by hiding
 * and showing them rather than replacing them. A search button, visible only while the right-hand
 * list is current, opens the search screen. currentFragment records the shown child. The first
 * view creation places it with replace; later switches add a child the first time and only show it
 * afterwards. When the cached view is reused, only a shown left list gets a refresh call.
 */
package com.calvedor.sender.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calvedor.sender.R;
import com.calvedor.sender.activity.OrderSearchActivity;

/**
 * 接单
 * 
 */
public class FetchFragment2 extends BaseFragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    TextView titleLeft;
    TextView titleRight;
    PreOrderFragment orderLeftFragment;
    OrderFetchingFragment2 orderRightFragment;
    ImageButton searchImage;

    FragmentManager fragmentMgr;

    private String mParam1;
    private String mParam2;
    View view;
    Fragment currentFragment;

    public FetchFragment2() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    protected void handlerMessage(Message msg) {

    }

    @Override
    protected void initFragmentDatas() {
        // initMyViews needs fragmentMgr and currentFragment, so this must have run before the
        // first view is created.
        fragmentMgr = getChildFragmentManager();
        orderLeftFragment = new PreOrderFragment();
        orderRightFragment = new OrderFetchingFragment2();
        currentFragment = orderLeftFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_fetch2, container, false);
            initMyViews(view);
        } else {
            // Reuse keeps both children attached, and only the left list is told to refresh.
            if (currentFragment == orderLeftFragment) {
                orderLeftFragment.onRefresh();
            }
        }
        return view;
    }
 
    private void initMyViews(View view) {
        titleLeft = (TextView) view.findViewById(R.id.title_orider_left);
        titleRight = (TextView) view.findViewById(R.id.title_order_right);
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
        searchImage = (ImageButton) view.findViewById(R.id.image_order_search);
        searchImage.setOnClickListener(this);
        
        // At first creation currentFragment is the left child, so the search button starts hidden.
        if (currentFragment == orderLeftFragment) {
        	searchImage.setVisibility(View.INVISIBLE);
        } else if (currentFragment == orderRightFragment) {
        	searchImage.setVisibility(View.VISIBLE);
        }
        
        // replace places the first child. From then on switches use hide, add and show, and
        // isAdded is true for this child when the user comes back to it.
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

    @Override
    public void onClick(View view) {
        if (view == titleLeft || view == titleRight) {
            titleLeft.setEnabled(!titleLeft.isEnabled());
            titleRight.setEnabled(!titleRight.isEnabled());
            switchFragment(view);
        } else if (view == searchImage) {
        	// The search button opens the order search screen; this fragment keeps no state for
        	// it.
        	startActivity(new Intent(getActivity(), OrderSearchActivity.class));
        }
    }

    /**
     * Hiding keeps the outgoing child and its view alive, so switching back keeps its list.
     * isAdded chooses between showing an existing child and adding one for the first time.
     * commitAllowingStateLoss lets the change commit even after state has been saved, but the
     * change may then be lost on restore.
     */
    private void switchFragment(View view) {
        if (view == titleLeft) {
            if (currentFragment != orderLeftFragment) {
                if (orderLeftFragment.isAdded()) {
                    fragmentMgr.beginTransaction()
                            .hide(currentFragment)
                            .show(orderLeftFragment).commitAllowingStateLoss();
                } else {
                    fragmentMgr.beginTransaction()
                            .hide(currentFragment)
                            .add(R.id.frame_fetch_order_content,
                                    orderLeftFragment).commitAllowingStateLoss();
                }
                currentFragment = orderLeftFragment;
                // currentFragment was just set to the left child, so only this branch runs and the
                // search button is hidden.
                if (currentFragment == orderLeftFragment) {
                	searchImage.setVisibility(View.INVISIBLE);
                } else if (currentFragment == orderRightFragment) {
                	searchImage.setVisibility(View.VISIBLE);
                }
            }
        } else if (view == titleRight) {
            if (currentFragment != orderRightFragment) {
                if (orderRightFragment.isAdded()) {
                    fragmentMgr.beginTransaction()
                            .hide(currentFragment)
                            .show(orderRightFragment).commitAllowingStateLoss();
                } else {
                    fragmentMgr.beginTransaction()
                            .hide(currentFragment)
                            .add(R.id.frame_fetch_order_content,
                                    orderRightFragment).commitAllowingStateLoss();
                }
                currentFragment = orderRightFragment;
                // currentFragment was just set to the right child, so only the second branch runs
                // and the search button is shown.
                if (currentFragment == orderLeftFragment) {
                	searchImage.setVisibility(View.INVISIBLE);
                } else if (currentFragment == orderRightFragment) {
                	searchImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
