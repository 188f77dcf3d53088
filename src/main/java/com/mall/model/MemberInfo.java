/*
 * Holds one member's account, level, name, phone, registration time and date, and money as Strings
 * that start as "", plus sortLetter and a selected flag for list display.
 */
package com.mall.model;

import java.io.Serializable;

/** A member as /getAllUser and Store.aspx getAllDirectAndShopUser list it. */
public class MemberInfo implements Serializable {
	private String userid = "";
	private String level = "";
	private String name = "";
	private String phone = "";
	/**
	 * regTime and regDate are separate fields, and nothing here derives one from the other.
	 */
	private String regTime = "";
	private String regDate = "";
	private String money = "";
	/**
	 * Starts as "", so code that groups by this letter must check the length before reading the
	 * first character, because charAt(0) on "" throws.
	 */
	private String sortLetter = "";
	/**
	 * A primitive boolean, so every new instance starts unselected (false) and the value can never
	 * be null.
	 */
	private boolean selected;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getRegDate() {
		return regDate;
	}

	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getSortLetter() {
		return sortLetter;
	}

	public void setSortLetter(String sortLetter) {
		this.sortLetter = sortLetter;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
