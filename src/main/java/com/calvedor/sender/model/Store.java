/*
 * Holds one store's record as plain strings: location by province, city and county ids and
 * coordinates, service hours and radius, owner and bank details, and status codes. Nothing in the
 * class computes or validates. Each setter stores its argument as given and each getter hands it
 * back, so what the values mean is left to the callers.
 */
package com.calvedor.sender.model;

/**
 * Only the implicit no-argument constructor exists, so a new Store has every field null until a
 * setter runs or the fields are filled by reflection. There is no equals or hashCode, so two
 * Stores with identical values still compare unequal.
 */
public class Store {
    /**
     * The fields carry no access modifier, so code in the same package can read and write them
     * directly and skip the accessors below.
     */
    String address;
    /**
     * beginService and endService hold the service window as raw text; nothing here checks their
     * format or that the start comes before the end.
     */
    String beginService;
    String bizDistrict;
    /**
     * Capacity, size and the service radius are kept as text, so a caller that needs a number must
     * parse them and decide what to do with null, blank or non-numeric values.
     */
    String capacity;
    String cityId;
    String countyId;
    String description;
    String developerId;
    String endService;
    String id;
    String innerLevel;
    /**
     * Latitude and longitude are strings too, so no range check applies and turning them into
     * coordinates is up to the caller.
     */
    String latitude;
    String longitude;
    String outerLevel;
    String ownerBank;
    String ownerBankAccount;
    String ownerId;
    String ownerMobile;
    String ownerName;
    String ownerTel;
    String provinceId;
    String salemanId;
    String serviceRadius;
    String size;
    String storeName;
    /**
     * storeStatus, storeType and warningStatus are codes held as text; their allowed values are
     * not defined in this class.
     */
    String storeStatus;
    String storeType;
    String warningStatus;

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getDeveloperId() {
        return developerId;
    }

    public void setDeveloperId(String developerId) {
        this.developerId = developerId;
    }

    public String getOwnerBankAccount() {
        return ownerBankAccount;
    }

    public void setOwnerBankAccount(String ownerBankAccount) {
        this.ownerBankAccount = ownerBankAccount;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getOwnerMobile() {
        return ownerMobile;
    }

    public void setOwnerMobile(String ownerMobile) {
        this.ownerMobile = ownerMobile;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOuterLevel() {
        return outerLevel;
    }

    public void setOuterLevel(String outerLevel) {
        this.outerLevel = outerLevel;
    }

    public String getOwnerTel() {
        return ownerTel;
    }

    public void setOwnerTel(String ownerTel) {
        this.ownerTel = ownerTel;
    }

    public String getEndService() {
        return endService;
    }

    public void setEndService(String endService) {
        this.endService = endService;
    }

    public String getBizDistrict() {
        return bizDistrict;
    }

    public void setBizDistrict(String bizDistrict) {
        this.bizDistrict = bizDistrict;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getServiceRadius() {
        return serviceRadius;
    }

    public void setServiceRadius(String serviceRadius) {
        this.serviceRadius = serviceRadius;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public String getBeginService() {
        return beginService;
    }

    public void setBeginService(String beginService) {
        this.beginService = beginService;
    }

    public String getInnerLevel() {
        return innerLevel;
    }

    public void setInnerLevel(String innerLevel) {
        this.innerLevel = innerLevel;
    }

    public String getCountyId() {
        return countyId;
    }

    public void setCountyId(String countyId) {
        this.countyId = countyId;
    }

    public String getWarningStatus() {
        return warningStatus;
    }

    public void setWarningStatus(String warningStatus) {
        this.warningStatus = warningStatus;
    }

    /**
     * The accessors for the longitude field are named getLonggitude and setLonggitude, and callers
     * must use those names while the field itself stays longitude.
     */
    public String getLonggitude() {
        return longitude;
    }

    public void setLonggitude(String longgitude) {
        this.longitude = longgitude;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getSalemanId() {
        return salemanId;
    }

    public void setSalemanId(String salemanId) {
        this.salemanId = salemanId;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getStoreStatus() {
        return storeStatus;
    }

    public void setStoreStatus(String storeStatus) {
        this.storeStatus = storeStatus;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getOwnerBank() {
        return ownerBank;
    }

    public void setOwnerBank(String ownerBank) {
        this.ownerBank = ownerBank;
    }

    public String getStoreType() {
        return storeType;
    }

    public void setStoreType(String storeType) {
        this.storeType = storeType;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }


}
