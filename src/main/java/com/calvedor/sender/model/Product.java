/*
 * Holds a product's listing data together with option codes (washType, treatment, additional),
 * insurance settings, size, a computed total in price and an optional parent product.
 * getProductPrice prefers the total over the listed productPrice once a total is set. Equality and
 * hashing use id alone, so clones carrying different options still compare equal and collide in
 * hash-based collections. clone gives a shallow copy, which callers can adjust per selection
 * without touching the source object.
 */
package com.calvedor.sender.model;

import java.io.Serializable;

public class Product implements Serializable, Cloneable {
	private int id;
	private int categoryId;
	private int classId;
	private String description;
	private int hotValue;
	private String imgUrl;
	private String productName;
	private float productPrice;
	private int sortValue;
	private int status;
	private int label;
	private boolean needInsurance; // 是否需要保险

	private int valuationModel; // 计价模式
	private int size;

	// 特殊工艺
	private int washType;
	/**
	 * Option codes are plain ints with no validation here; 0 is also the unset value.
	 */
	private int treatment;
	private int additional;
	// 保险
	private int insurancePrice;
	/**
	 * Stored as an int, so fractional percentages cannot be held.
	 */
	private int insurancePercent;
	// 总价
	private float price;
	//上级商品
	private Product parent;

	/**
	 * Excluded from toString, equals and hashCode, like parent.
	 */
	private String newProductName;

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * Returns the total when it is positive and falls back to the listed productPrice otherwise.
	 * For example, with price 0 and productPrice 12.5 it returns 12.5, and with price 20 it
	 * returns 20. A zero or negative total therefore never shows.
	 */
	public float getProductPrice() {
		if (price > 0) {
			return price;
		}
		return productPrice;
	}

	public void setProductPrice(float productPrice) {
		this.productPrice = productPrice;
	}

	public int getSortValue() {
		return sortValue;
	}

	public void setSortValue(int sortValue) {
		this.sortValue = sortValue;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getHotValue() {
		return hotValue;
	}

	public void setHotValue(int hotValue) {
		this.hotValue = hotValue;
	}

	public int getLabel() {
		return label;
	}

	public void setLabel(int label) {
		this.label = label;
	}

	public boolean isNeedInsurance() {
		return needInsurance;
	}

	public void setNeedInsurance(boolean needInsurance) {
		this.needInsurance = needInsurance;
	}

	public Product getParent() {
		return parent;
	}

	public void setParent(Product parent) {
		this.parent = parent;
	}

	public int getValuationModel() {
		return valuationModel;
	}

	public void setValuationModel(int valuationModel) {
		this.valuationModel = valuationModel;
	}

	public int getWashType() {
		return washType;
	}

	public void setWashType(int washType) {
		this.washType = washType;
	}

	public int getTreatment() {
		return treatment;
	}

	public void setTreatment(int treatment) {
		this.treatment = treatment;
	}

	public int getAdditional() {
		return additional;
	}

	public void setAdditional(int additional) {
		this.additional = additional;
	}

	public int getInsurancePrice() {
		return insurancePrice;
	}

	public void setInsurancePrice(int insurancePrice) {
		this.insurancePrice = insurancePrice;
	}

	public int getInsurancePercent() {
		return insurancePercent;
	}

	public void setInsurancePercent(int insurancePercent) {
		this.insurancePercent = insurancePercent;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	/**
	 * Uses Object.clone, which copies each field as is, so the copy shares the same parent Product
	 * and String references. Because the class implements Cloneable, the exception branch is not
	 * reached for a Product, and the result is not null.
	 */
	@Override
	public Object clone() {
		Product product = null;
		try {
			product = (Product)super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return product;
	}

	public String getNewProductName() {
		return newProductName;
	}

	public void setNewProductName(String newProductName) {
		this.newProductName = newProductName;
	}

	/**
	 * Prints the raw productPrice field rather than getProductPrice, and leaves out parent and
	 * newProductName.
	 */
	@Override
	public String toString() {
		return "Product{" +
				"id=" + id +
				", categoryId=" + categoryId +
				", classId=" + classId +
				", description='" + description + '\'' +
				", hotValue=" + hotValue +
				", imgUrl='" + imgUrl + '\'' +
				", productName='" + productName + '\'' +
				", productPrice=" + productPrice +
				", sortValue=" + sortValue +
				", status=" + status +
				", label=" + label +
				", needInsurance=" + needInsurance +
				", valuationModel=" + valuationModel +
				", size=" + size +
				", washType=" + washType +
				", treatment=" + treatment +
				", additional=" + additional +
				", insurancePrice=" + insurancePrice +
				", insurancePercent=" + insurancePercent +
				", price=" + price +
				'}';
	}

	/**
	 * Two products are equal when their ids match, whatever their options or prices, and a
	 * subclass instance never equals a Product because classes are compared exactly.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Product product = (Product) o;

		return id == product.id;

	}

	/**
	 * Consistent with equals: the id itself serves as the hash.
	 */
	@Override
	public int hashCode() {
		return id;
	}

	/**
	 * Sets only the id, which is enough for lookups by equals; every other field keeps its
	 * default.
	 */
	public Product(int id) {
		super();
		this.id = id;
	}

	public Product() {
		super();
	}
}
