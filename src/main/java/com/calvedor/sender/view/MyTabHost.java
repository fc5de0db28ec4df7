package com.calvedor.sender.view;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * The main screen's tab host; tab switches detach and re-attach the tab fragments.
 */
public class MyTabHost extends FragmentTabHost {
    public MyTabHost(Context context) {
        super(context);
    }

    public MyTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
