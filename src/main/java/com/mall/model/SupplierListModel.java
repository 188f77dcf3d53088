/*
 * Holds one credits-list row as five Strings that default to "", so the getters return "" until
 * set.
 */
package com.mall.model;

import java.io.Serializable;

/**
 * One row of a credits list: account, amount (out), time, detail, kind.
 */
public class SupplierListModel implements Serializable {
	private String userId = "";
	/**
	 * The amount is text, so a total must parse each row. For example, "12.50" adds 12.5, while ""
	 * throws NumberFormatException from Double.parseDouble.
	 */
	private String out = "";
	private String time = "";
	private String detail = "";
	private String typeDes = "";

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOut() {
		return out;
	}

	public void setOut(String out) {
		this.out = out;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getTypeDes() {
		return typeDes;
	}

	public void setTypeDes(String typeDes) {
		this.typeDes = typeDes;
	}
}
