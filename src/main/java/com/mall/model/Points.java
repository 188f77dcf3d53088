package com.mall.model;

/**
 * One record of a points account: type, signed income, date, balance after it, detail.
 */
public class Points extends SimplePoints {
	private String balance = "";
	private String detail = "";
	private String comments = "";

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}


}
