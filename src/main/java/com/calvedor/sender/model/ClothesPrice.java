/*
 * Mutable holder for one priced item: a productId, an sqmCount, three options each stored as a
 * display string paired with a numeric id (additional, washType, treatment), and four float
 * amounts (basePrice, price, productPrice, insurancePremium). Nothing here computes or checks
 * these values. Every getter returns exactly what was last set, and unset fields read as 0, 0.0f
 * or null.
 */
package com.calvedor.sender.model;

public class ClothesPrice {
	private int productId;
	private int sqmCount;
	/**
	 * Each option keeps its text and its id in separate fields with separate setters, so a caller
	 * changing an option must set both or the pair will disagree.
	 */
	private String additional;
	private int additionalId;
	private String washType;
	private int washTypeId;
	private String treatment;
	private int treatmentId;
	private float basePrice;
	private float price;
	private float productPrice;
	private float insurancePremium;

	public String getAdditional() {
		return additional;
	}

	public void setAdditional(String additional) {
		this.additional = additional;
	}

	public int getAdditionalId() {
		return additionalId;
	}

	public void setAdditionalId(int additionalId) {
		this.additionalId = additionalId;
	}

	public String getWashType() {
		return washType;
	}

	public void setWashType(String washType) {
		this.washType = washType;
	}

	public int getWashTypeId() {
		return washTypeId;
	}

	public void setWashTypeId(int washTypeId) {
		this.washTypeId = washTypeId;
	}

	public String getTreatment() {
		return treatment;
	}

	public void setTreatment(String treatment) {
		this.treatment = treatment;
	}

	public int getTreatmentId() {
		return treatmentId;
	}

	public void setTreatmentId(int treatmentId) {
		this.treatmentId = treatmentId;
	}

	public float getBasePrice() {
		return basePrice;
	}

	public void setBasePrice(float basePrice) {
		this.basePrice = basePrice;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public float getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(float productPrice) {
		this.productPrice = productPrice;
	}

	public float getInsurancePremium() {
		return insurancePremium;
	}

	public void setInsurancePremium(float insurancePremium) {
		this.insurancePremium = insurancePremium;
	}

	public int getSqmCount() {
		return sqmCount;
	}

	public void setSqmCount(int sqmCount) {
		this.sqmCount = sqmCount;
	}

}
