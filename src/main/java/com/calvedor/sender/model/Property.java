package com.calvedor.sender.model;

/**
 * A service option (wash type, treatment or additional) with its id and display name.
 */
public class Property {

    int id;

    String propertyName;

    public int getId() {
        return id;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
