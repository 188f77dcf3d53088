/*
 * Holds one record in a six-field form: account, income, date, money, sb and jf. Every field
 * starts as "", so no getter returns null unless null was set. Amounts are text and must be parsed
 * before any sum.
 */
package com.mall.model;

import java.io.Serializable;

/**
 * One record as the older report adapters show it.
 */
public class DaySimpleDetail implements Serializable {
	private String userId = "";
	private String income = "";
	private String date = "";
	private String money = "";
	private String sb = "";
	private String jf = "";

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getIncome() {
		return income;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getSb() {
		return sb;
	}

	public void setSb(String sb) {
		this.sb = sb;
	}

	public String getJf() {
		return jf;
	}

	public void setJf(String jf) {
		this.jf = jf;
	}


}
