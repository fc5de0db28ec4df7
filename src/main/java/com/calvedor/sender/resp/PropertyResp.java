package com.calvedor.sender.resp;

import com.calvedor.sender.model.Property;

import java.util.List;

/**
 * Reply with a list of service options (wash type, treatment or additional).
 */
public class PropertyResp extends BaseResp {
    List<Property> data;

    public List<Property> getData() {
        return data;
    }
}
