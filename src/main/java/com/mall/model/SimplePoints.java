/*
 * Holds the three shared points-record fields, all Strings that start as "". Points extends it and
 * adds balance, detail and comments, so code that needs only type, income and date can take either
 * class.
 */
package com.mall.model;

import java.io.Serializable;

/**
 * The short form of a points record: type, income, date.
 */
public class SimplePoints implements Serializable {
	private String type = "";
	private String income = "";
	private String date = "";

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

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}


}
