/*
 * Holds the inviter's account, name, phone, level and shop type as Strings that default to "".
 * serialVersionUID is fixed at 1L, so Java serialization keeps reading stored instances after
 * fields are added, as long as the value stays 1L.
 */
package com.mall.model;

import java.io.Serializable;

/** The inviter (sharing id) of a member, as /getInviter answers it. */
public class InviterInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userid = "";
	private String name = "";
	private String phone = "";
	private String level = "";
	private String shopType = "";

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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getShopType() {
		return shopType;
	}

	public void setShopType(String shopType) {
		this.shopType = shopType;
	}

}
