/*
 * Base for screens whose layout holds three overlapping panels: loading, network failure and no
 * data. Each show method makes its own panel visible and hides the others. A subclass calls
 * showLoding before a request and showNetFail or showNoData when it ends. The animated loading
 * image runs only between showLoding and hideLoading.
 */
package com.calvedor.sender.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvedor.sender.R;

/**
 * Screen with the loading, network-failure and no-data panels of LoadingFragment. The panels are
 * bound before initViews runs; a tap on the failure panel calls refreshFromParent.
 */
public abstract class LoadingActivity extends InitActivity {
    protected View loadingParent;
    protected View netFailParent;
    protected View noDataParent;
    protected ImageView loadingImage;
    protected AnimationDrawable loadingAni;
    protected TextView noDataText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binding happens before super.onCreate so the panels exist when initViews runs. The
        // subclass must therefore call setContentView before calling super.onCreate.
        loadingParent = findViewById(R.id.rl_loading);
        netFailParent = findViewById(R.id.rl_network_fail);
        noDataParent = findViewById(R.id.rl_no_data);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        // The loading image's background must be an AnimationDrawable, or this cast fails.
        loadingAni = (AnimationDrawable) loadingImage.getBackground();
        noDataText = (TextView) findViewById(R.id.tv_no_data);
        netFailParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshFromParent();
            }
        });
        super.onCreate(savedInstanceState);
    }

    /**
     * Called when the failure panel is tapped; subclasses reload here.
     */
    protected void refreshFromParent() {
    }

    protected void showLoding() {
        loadingParent.setVisibility(View.VISIBLE);
        netFailParent.setVisibility(View.INVISIBLE);
        noDataParent.setVisibility(View.INVISIBLE);
        // Panels are hidden with INVISIBLE rather than GONE, so they keep their layout space while
        // swapped.
        loadingAni.start();
    }

    protected void hideLoading() {
        loadingAni.stop();
        loadingParent.setVisibility(View.INVISIBLE);
    }

    protected void showNetFail() {
        // Goes through hideLoading so the animation stops and does not keep running behind the
        // failure panel.
        hideLoading();
        netFailParent.setVisibility(View.VISIBLE);
        noDataParent.setVisibility(View.INVISIBLE);
    }

    protected void hideNetFail() {
        netFailParent.setVisibility(View.INVISIBLE);
    }

    /**
     * Takes a string resource id and resolves it to text, e.g. R.string ids, then uses the String
     * overload.
     */
    protected void showNoData(int msg) {
        showNoData(getString(msg));
    }

    protected void showNoData(String msg) {
        hideLoading();
        netFailParent.setVisibility(View.INVISIBLE);
        noDataParent.setVisibility(View.VISIBLE);
        noDataText.setText(msg);
    }

    protected void hideNoData() {
        noDataParent.setVisibility(View.INVISIBLE);
    }
}
