/*
 * Holds one customer's record id, account, name, money spent, phone, registration time and level
 * as Strings that default to "", plus sortLetters for grouping.
 */
package com.mall.model;

import java.io.Serializable;

/**
 * A customer of a store with the money spent there.
 */
public class ShopUserModel implements Serializable {
	/**
	 * id and userid are distinct fields, and setting one leaves the other unchanged.
	 */
	private String id = "";
	private String userid = "";
	private String name = "";
	/**
	 * Money is text, so summing customers needs parsing, and "" makes Double.parseDouble throw
	 * NumberFormatException.
	 */
	private String money = "";
	private String phone = "";
	private String regTime = "";
	private String userLevel = "";
	/**
	 * Starts as "", so reading its first character needs a length check first, because charAt(0)
	 * on "" throws StringIndexOutOfBoundsException.
	 */
	private String sortLetters = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRegTime() {
		return regTime;
	}

	public void setRegTime(String regTime) {
		this.regTime = regTime;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
