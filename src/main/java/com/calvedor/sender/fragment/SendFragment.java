/*
 * Hosts two child order lists in one container, OrderToSendFragment under the left title and
 * OrderSendingFragment under the right, and switches between them when a title is tapped. Both
 * children are created once in onCreate, with the left one current. The first view creation places
 * the current child with replace, and later switches hide the current child and show or add the
 * other. currentFragment is the shared state that onCreateView and switchFragment read to decide
 * which child to refresh or swap.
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

public class SendFragment extends BaseFragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    View view;

    TextView titleLeft;
    TextView titleRight;

    OrderToSendFragment orderLeftFragment;
    OrderSendingFragment orderRightFragment;

    FragmentManager fragmentMgr;
    Fragment currentFragment;

    public SendFragment ()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // 子fragment
        fragmentMgr = getChildFragmentManager();
        orderLeftFragment = new OrderToSendFragment();
        orderRightFragment = new OrderSendingFragment();
        // The left list is the one initMyViews places first.
        currentFragment = orderLeftFragment;
    }

    @Override
    protected void handlerMessage (Message msg) {

    }

    @Override
    protected void initFragmentDatas () {

    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept in the field. When it already exists, only the visible child
        // is refreshed, through its onRefresh.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_send, container, false);
            initMyViews(view);
        } else {

            if (currentFragment == orderLeftFragment) {
                orderLeftFragment.onRefresh();
            } else if(currentFragment == orderRightFragment){
                orderRightFragment.onRefresh();
            }

        }
        return view;
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
    }

    private void initMyViews (View view)
    {
        titleLeft = (TextView) view.findViewById(R.id.title_orider_left);
        titleRight = (TextView) view.findViewById(R.id.title_order_right);
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
        // commitAllowingStateLoss lets the transaction run even after state has been saved, at the
        // cost of it not being kept in that saved state.
        fragmentMgr.beginTransaction().replace(R.id.frame_send_order_content, currentFragment).commitAllowingStateLoss();
    }

    public void onButtonPressed (Uri uri) {
    }

    @Override
    public void onAttach (Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach () {
        super.onDetach();
    }

    @Override
    public void onClick (View view) {
        if(view == titleLeft || view == titleRight){
            // Both titles flip together, so if they start with opposite enabled states they stay
            // opposite after each tap.
            titleLeft.setEnabled(!titleLeft.isEnabled());
            titleRight.setEnabled(!titleRight.isEnabled());
            switchFragment(view);
        }
    }

    /**
     * 切换fragment
     */
    private void switchFragment (View view)
    {

        if(view == titleLeft){

            if(currentFragment!=orderLeftFragment){
                if(orderLeftFragment.isAdded()){
                    // A child that is already added keeps its view while hidden, so it is
                    // refreshed explicitly when shown again. A child not yet added is added
                    // instead and is not refreshed here.
                    fragmentMgr.beginTransaction().hide(currentFragment).show(orderLeftFragment).commitAllowingStateLoss();
                    orderLeftFragment.onRefresh();
                }else{
                    fragmentMgr.beginTransaction().hide(currentFragment).add(R.id.frame_send_order_content, orderLeftFragment).commitAllowingStateLoss();
                }
                currentFragment = orderLeftFragment;
            }

        }else if(view == titleRight){
            if(currentFragment!=orderRightFragment){
                if(orderRightFragment.isAdded()){
                    fragmentMgr.beginTransaction().hide(currentFragment).show(orderRightFragment).commitAllowingStateLoss();
                    orderRightFragment.onRefresh();
                }else{
                    fragmentMgr.beginTransaction().hide(currentFragment).add(R.id.frame_send_order_content, orderRightFragment).commitAllowingStateLoss();
                }
                currentFragment = orderRightFragment;
            }
        }
    }

   
}
