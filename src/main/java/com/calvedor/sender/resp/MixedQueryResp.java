package com.calvedor.sender.resp;

import com.calvedor.sender.model.MyLatLng;
import com.calvedor.sender.model.PagingOrders;
import com.calvedor.sender.model.Store;

import java.util.List;

/**
 * Reply of orders/mixedQuery: the courier's pick-up and send-back orders in one page, the corners
 * of the service area and the stores.
 */
public class MixedQueryResp extends BaseResp {

    public static class MixedOrders extends PagingOrders {
        List<MyLatLng> area;
        List<Store> stores;

        public List<MyLatLng> getArea() {
            return area;
        }

        public List<Store> getStores() {
            return stores;
        }
    }

    MixedOrders data;

    public MixedOrders getData() {
        return data;
    }
}
