/*
 * Serializable holder of one product for the quick preview, with plain getter and setter pairs and
 * no checks. The price is kept as text, not as a number. GetPictureHelp's object form of
 * PicturePreviewShow reads getPrice and getPictures by reflection, so an object of this class can
 * be passed to it.
 */
package com.LanmeLia.productrelease;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A product as the quick preview shows it: id, name, description, price and picture addresses. */
public class ProductReleaseInfo implements Serializable {
	private String goodsid;
	private String name;
	private String productdescription;
	private String price;
	/**
	 * Starts as an empty list, so getPictures gives null only after setPictures(null). The setter
	 * keeps the caller's list itself, so later changes to that list show here.
	 */
	private List<String> pictures = new ArrayList<String>();

	public String getGoodsid() {
		return goodsid;
	}

	public void setGoodsid(String goodsid) {
		this.goodsid = goodsid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProductdescription() {
		return productdescription;
	}

	public void setProductdescription(String productdescription) {
		this.productdescription = productdescription;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public List<String> getPictures() {
		return pictures;
	}

	public void setPictures(List<String> pictures) {
		this.pictures = pictures;
	}
}
