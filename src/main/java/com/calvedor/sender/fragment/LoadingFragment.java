/*
 * Base for fragments that cover their content with a loading, a network-failure or a no-data panel
 * and switch among them by visibility. initPrompt looks up the panels and the loading animation
 * from the fragment's view. It does nothing while getView() is null, and the show and hide methods
 * rely on the fields it fills.
 */
package com.calvedor.sender.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvedor.sender.R;

public abstract class LoadingFragment extends BaseFragment{
	ImageView loadingImage;
	AnimationDrawable loadingAni;
	RelativeLayout loadingParent;
	RelativeLayout netFailParent;
	RelativeLayout noDataParent;
	TextView noDataText;
	protected void initPrompt(){
		if(getView()!=null){
			loadingParent = (RelativeLayout) getView().findViewById(R.id.rl_loading);
			netFailParent = (RelativeLayout) getView().findViewById(R.id.rl_network_fail);
			noDataParent =(RelativeLayout) getView().findViewById(R.id.rl_no_data);
			loadingImage = (ImageView) getView().findViewById(R.id.iv_loading);
			// The loading image's background must be an AnimationDrawable, or this cast fails.
			loadingAni = (AnimationDrawable) loadingImage.getBackground();
			noDataText = (TextView) getView().findViewById(R.id.tv_no_data);
		}
	}
	/**
	 * Hides the other two panels so only the spinner shows, then starts its animation.
	 */
	protected void showLoding(){
		loadingParent.setVisibility(View.VISIBLE);
		netFailParent.setVisibility(View.INVISIBLE);
		noDataParent.setVisibility(View.INVISIBLE);
		loadingAni.start();
	}
	/**
	 * Only the loading panel is hidden; the other two panels keep their current visibility.
	 */
	protected void hideLoading(){
		loadingAni.stop();
		loadingParent.setVisibility(View.INVISIBLE);
	}
	protected void showNetFail(){
		loadingParent.setVisibility(View.INVISIBLE);
		netFailParent.setVisibility(View.VISIBLE);
		noDataParent.setVisibility(View.INVISIBLE);
	}
	protected void hideNetFail(){
		netFailParent.setVisibility(View.INVISIBLE);
	}
	/**
	 * The int overload takes a string resource id; the String overload shows the text as given.
	 */
	protected void showNoData(int msg){
		loadingParent.setVisibility(View.INVISIBLE);
		netFailParent.setVisibility(View.INVISIBLE);
		noDataParent.setVisibility(View.VISIBLE);
		noDataText.setText(msg);
	}
	protected void showNoData(String msg){
		loadingParent.setVisibility(View.INVISIBLE);
		netFailParent.setVisibility(View.INVISIBLE);
		noDataParent.setVisibility(View.VISIBLE);
		noDataText.setText(msg);
	}
	protected void hideNodata(){
		noDataParent.setVisibility(View.INVISIBLE);
	}
	/**
	 * A default layout; subclasses that need their own layout inflate it in their own
	 * onCreateView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_loading, container,false);
	}
	
	
	  
}
