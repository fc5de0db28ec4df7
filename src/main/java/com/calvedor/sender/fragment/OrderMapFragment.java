/*
 * Keeps the map tab in step with the courier's orders. onCreate registers the refresh receiver,
 * and onCreateView takes over the shared OrderMapManager and starts loadOrders. The reply comes
 * back through the base Handler into handlerMessage. showOrders then redraws the markers and asks
 * MyLocation for the position, which arrives in onMyLoc as the location marker. The MapView
 * lifecycle calls are forwarded from the fragment's own.
 */
package com.calvedor.sender.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.dialog.BottomOrderDialog;
import com.calvedor.sender.helper.OrderMapManager;
import com.calvedor.sender.interf.OnMyLocListener;
import com.calvedor.sender.model.Order;
import com.calvedor.sender.net.MyVolley;
import com.calvedor.sender.resp.MixedQueryResp;
import com.calvedor.sender.sharef.UserInfosPref;
import com.calvedor.sender.util.JsonParser;
import com.calvedor.sender.util.MyLocation;

import java.util.Date;

/**
 * The map tab: the courier's pick-up and send-back orders from orders/mixedQuery as markers, the
 * store and the courier's position, with the camera on the service area. It reloads each time the
 * tab opens and on REFRESH_ORDER_MAP. A tapped order marker opens BottomOrderDialog.
 */
public class OrderMapFragment extends BaseFragment implements AMap.OnMarkerClickListener, OnMyLocListener {

    MapView mapView;
    OrderMapManager mapMgr;
    MyVolley mixedQueryVolley;
    String accessToken;
    /**
     * Set by the first reply that carries stores; later reloads skip addStoreMarker for as long as
     * this fragment instance lives.
     */
    boolean storeShown;

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast reloads with the same token and the same MyVolley instance as a normal
            // load.
            loadOrders();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the activity, so onDestroy must unregister it on that same activity.
        getActivity().registerReceiver(refreshReceiver, new IntentFilter(Const.Filter.REFRESH_ORDER_MAP));
    }

    @Override
    protected void initFragmentDatas() {
        // Read once at creation; every later request from this fragment sends this token.
        accessToken = UserInfosPref.getInstance(getActivity()).getUser().getAccessToken();
        // Replies of this instance reach handlerMessage under these two what codes.
        mixedQueryVolley = new MyVolley(getActivity(), Const.Message.MSG_MIXED_QUERY_SUCC, Const.Message.MSG_MIXED_QUERY_FAIL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getView returns the view BaseFragment keeps, so the layout is inflated and
        // mapView.onCreate runs only the first time the tab opens.
        if (getView() == null) {
            setView(inflater.inflate(R.layout.fragment_order_map, container, false));
            mapView = (MapView) getView().findViewById(R.id.map_order);
            // The MapView needs its onCreate before it is used; onResume, onPause and onDestroy
            // are forwarded below.
            mapView.onCreate(savedInstanceState);
            mapView.getMap().setOnMarkerClickListener(this);
        }
        // The manager is shared; this map takes it over whenever the tab opens.
        mapMgr = OrderMapManager.obtain();
        mapMgr.setMap(mapView.getMap());
        // Each opening of the tab sends a fresh request.
        loadOrders();
        return getView();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(refreshReceiver);
        // mapView is set only in onCreateView, which may not have run before onDestroy.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    void loadOrders() {
        // No params are added here, so the GET goes to mixedQuery as is, with the token as header.
        mixedQueryVolley.requestGet(Const.Request.mixedQuery, getHandler(), accessToken);
    }

    @Override
    protected void handlerMessage(Message msg) {
        switch (msg.what) {
            case Const.Message.MSG_MIXED_QUERY_SUCC:
                // arg1 0 means obj is the whole JSON reply; any other arg1 carries the server's
                // message text.
                if (msg.arg1 == 0) {
                    showOrders(JsonParser.jsonToObject(msg.obj + "", MixedQueryResp.class));
                } else {
                    Toast.makeText(getActivity(), msg.obj + "", Toast.LENGTH_LONG).show();
                }
                break;
            case Const.Message.MSG_MIXED_QUERY_FAIL:
                // A network error or an unreadable reply lands here.
                Toast.makeText(getActivity(), R.string.request_fail, Toast.LENGTH_LONG).show();
                break;
        }
    }

    private void showOrders(MixedQueryResp resp) {
        MixedQueryResp.MixedOrders data = resp.getData();
        // Order markers are cleared before they are added again, so a reload replaces the old set.
        mapMgr.clearOrderMarkers();
        // nowL is read as epoch milliseconds and passed before any marker is added.
        mapMgr.setNow(new Date(resp.getNowL()));
        for (Order order : data.getResults()) {
            mapMgr.addOrderMarker(order);
        }
        // Store markers are added at most once per fragment, and only from a non-empty list.
        if (!storeShown && data.getStores() != null && data.getStores().size() > 0) {
            mapMgr.addStoreMarker(data.getStores());
            storeShown = true;
        }
        mapMgr.setArea(data.getArea());
        // The position is requested again after every reload; onMyLoc receives it.
        MyLocation.get(getActivity(), this);
    }

    @Override
    public void onMyLoc(LatLng loc, BDLocation ll) {
        // Latitude and longitude are copied number for number into the AMap type, with no
        // conversion.
        mapMgr.addLocationMarker(new com.amap.api.maps.model.LatLng(loc.latitude, loc.longitude));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Markers that do not carry an Order return false, so the map handles the tap in its
        // default way.
        if (!(marker.getObject() instanceof Order)) {
            return false;
        }
        BottomOrderDialog bottomDialog = new BottomOrderDialog(getActivity()).builder();
        bottomDialog.setOrder((Order) marker.getObject());
        bottomDialog.show();
        // Returning true consumes the tap.
        return true;
    }
}
