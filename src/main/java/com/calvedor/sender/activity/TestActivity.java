/*
 * Hosts a map view and ties its lifecycle to the activity's: the map is created from the same
 * saved state in onCreate, and resume, pause and destroy are forwarded to it. initTabHost builds
 * one tab per OrderTab value with an inflated indicator and shows a toast with the tab tag on each
 * change. reload shows a loading dialog, and the options menu is inflated from menu_test.
 */
package com.calvedor.sender.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.MapView;
import com.calvedor.sender.R;
import com.calvedor.sender.model.OrderTab;
import com.calvedor.sender.net.MyVolley;

public class TestActivity extends InitActivity {
    LinearLayout parent;
    View tempView;
    MyVolley priceCategoryVolley;
    MapView mMapView = null;
    FragmentTabHost mTabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_test);
        super.onCreate(savedInstanceState);

        // 获取地图控件引用
        mMapView = (MapView) findViewById(R.id.map_order);
        // MapView needs the activity's lifecycle calls forwarded; it gets the same saved state
        // here so that the map can restore itself.
        mMapView.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {

    }


    private void initTabHost() {
        mTabHost = (FragmentTabHost) findViewById(R.id.tab_host);

        /**
         * note: 这里Fragment继承的是 v4包下的
         * */
        mTabHost.setup(this, getSupportFragmentManager(), R.id.real_content_frame);

        // Honeycomb为3.0版本
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
            mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);

        OrderTab[] tabs = OrderTab.values();
        final int size = tabs.length;
        for (int i = 0; i < size; i++) {
            OrderTab orderTab = tabs[i];
            /** Create a tabspec based on tag */
            TabHost.TabSpec tab = mTabHost.newTabSpec(getString(orderTab.getResName()));

            //inflate view
            View indicator = LayoutInflater.from(getApplicationContext()).inflate(R.layout.order_indivator, null);

            TextView title = (TextView) indicator.findViewById(R.id.tab_title);
            title.setText(getString(orderTab.getResName()));

            tab.setIndicator(indicator);
            // Each tab's fragment class and its arguments come from the enum constant, and the
            // fragment is shown in real_content_frame.
            mTabHost.addTab(tab, orderTab.getClz(), orderTab.getData());
        }

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tabId) {
                Toast.makeText(getApplicationContext(), tabId, Toast.LENGTH_SHORT).show();
            }
        });

    }


    @Override
    protected void handlerMessage(Message msg) {
        switch (msg.what) {

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_test, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Returning true consumes the settings item without doing anything else.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void reload(View view) {

        // Only shows the loading dialog; nothing in this method dismisses it.
        getLoadingDialog("加载中").show();
    }


}
