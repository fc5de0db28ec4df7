/*
 * Holds a priced category entry (ids, name, price as text, counts) and derives display text from
 * its description. setSubDes must run before getSubDes, getMoreDes and isHasMoreDes report
 * anything derived; until then they give "", "" and false.
 */
package com.calvedor.sender.model;

import android.text.TextUtils;

public class PriceData {

    int id;

    int categoryId;

    String description;

    String price;

    String name;

    int clothesAmmount;

    String pickAmmount;

    String subDes = "";
    
    String moreDes = "";
    
    boolean hasMoreDes;
    
    float subPrice;

	public float getSubPrice() {
		return subPrice;
	}

	public void setSubPrice(float subPrice) {
		this.subPrice = subPrice;
	}

	public boolean isHasMoreDes() {
		return hasMoreDes;
	}

	public String getMoreDes() {
		return moreDes;
	}

	public String getSubDes() {
		return subDes;
	}

	/**
	 * Splits description on '|' and joins the parts with commas. Up to four parts all go into
	 * subDes, e.g. "A|B" gives "A,B". With more parts, the first four go into subDes, the rest
	 * into moreDes, and hasMoreDes is set, e.g. "A|B|C|D|E|F" gives "A,B,C,D" and "E,F". A null or
	 * empty description, or one made only of '|' (split then yields no parts), gives placeholder
	 * text. Parts are appended to the current fields, which are expected to be empty on entry.
	 */
	public String setSubDes() {
		if(description == null || TextUtils.isEmpty(description)){
			hasMoreDes = false;
			subDes = "暂无种类说明";
		} else {
			String [] cloths = description.split("\\|");
			if(cloths != null && cloths.length > 0){
				if(cloths.length > 0 && cloths.length <= 4){
					hasMoreDes = false;
					for(String c : cloths){
						subDes += c  + ",";
					}
					subDes = subDes.substring(0, subDes.length() - 1);
				} else if(cloths.length > 4){
					hasMoreDes = true;
					for(int i = 0; i < 4; i++){
						subDes += cloths[i]  + ",";
					}
					subDes = subDes.substring(0, subDes.length() - 1);
					for(int i = 4; i < cloths.length; i++){
						moreDes += cloths[i] + ",";
					}
					moreDes = moreDes.substring(0, moreDes.length() - 1);
				}
			} else {
				hasMoreDes = false;
				subDes = "暂无种类说明";
			}
		}
		return  this.subDes;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getClothesAmmount() {
		return clothesAmmount;
	}

	public void setClothesAmmount(int clothesAmmount) {
		this.clothesAmmount = clothesAmmount;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
}
