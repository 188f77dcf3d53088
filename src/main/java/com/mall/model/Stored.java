/*
 * Holds one account-list record as five Strings that default to "". It uses the same names as
 * Points for date, type, income, detail and balance, but it does not extend SimplePoints, so one
 * class cannot be passed where the other is expected.
 */
package com.mall.model;

import java.io.Serializable;

/**
 * One record of an account list: date, type, signed income, detail, balance after it.
 */
public class Stored implements Serializable {
	private String date = "";
	private String type = "";
	private String income = "";
	private String detail = "";
	private String balance = "";

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIncome() {
		return income;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}
}
