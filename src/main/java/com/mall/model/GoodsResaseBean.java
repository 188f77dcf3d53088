/*
 * Holds one product's fields as text for the list and detail screens. Only image, path, proState
 * and state have initial values. id, name, shortName, price, priceMarket, stock and auditState
 * stay null until set, so callers must null-check them before use.
 */
package com.mall.model;

import java.io.Serializable;

/**
 * One of the merchant's goods as /getProducts and /getProductById give it. image holds the
 * pictures joined by "|", path their full addresses joined by ",". state is the list's selection
 * mark, never sent by the server: "0" normal, "1" edit mode, "2" selected.
 */
public class GoodsResaseBean implements Serializable {
	private String id;
	private String name;
	private String shortName;
	/**
	 * Defaults to "", so splitting it gives one empty entry rather than a NullPointerException.
	 * The split needs the escaped pattern "\\|", because a bare "|" passed to String.split is a
	 * regex that splits between every character.
	 */
	private String image = "";
	private String path = "";
	private String price;
	private String priceMarket;
	private String stock;
	private String auditState;
	private String proState = "";
	/**
	 * Starts at "0", so a new instance is in the normal state until the list changes it.
	 */
	private String state = "0";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPriceMarket() {
		return priceMarket;
	}

	public void setPriceMarket(String priceMarket) {
		this.priceMarket = priceMarket;
	}

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public String getAuditState() {
		return auditState;
	}

	public void setAuditState(String auditState) {
		this.auditState = auditState;
	}

	public String getProState() {
		return proState;
	}

	public void setProState(String proState) {
		this.proState = proState;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	@Override
	public String toString() {
		// Prints only id, name, proState, auditState and state, and null fields print as "null".
		return "GoodsResaseBean [id=" + id + ", name=" + name + ", proState=" + proState
				+ ", auditState=" + auditState + ", state=" + state + "]";
	}
}
