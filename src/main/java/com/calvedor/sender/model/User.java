package com.calvedor.sender.model;

import java.io.Serializable;
import java.util.List;

/**
 * The signed-in operator: access token, head image url and the operator detail.
 */
public class User implements Serializable {

    /**
     * Operator id, name, mobile and the stores the operator serves.
     */
    public static class Detail implements Serializable {
        String id;
        String operName;
        String operMobile;
        List<Store> stores;

        public String getId() {
            return id;
        }

        public String getOperName() {
            return operName;
        }

        public String getOperMobile() {
            return operMobile;
        }

        public List<Store> getStores() {
            return stores;
        }
    }

    String accessToken;

    String headImgUrl;

    Detail detail;

    public String getAccessToken() {
        return accessToken;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public Detail getDetail() {
        return detail;
    }
}
