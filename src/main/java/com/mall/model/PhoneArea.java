/*
 * Holds the number looked up and the province, city and carrier it belongs to. All are Strings
 * that default to "", so getters never give null unless null was set.
 */
package com.mall.model;

import java.io.Serializable;

/**
 * Where a phone number belongs: number, province, city and carrier.
 */
public class PhoneArea implements Serializable {
	/**
	 * The number is stored as text, so a leading zero or a plus sign is kept as given.
	 */
	private String chgmobile = "";
	private String province = "";
	private String city = "";
	private String supplier = "";

	public String getChgmobile() {
		return chgmobile;
	}

	public void setChgmobile(String chgmobile) {
		this.chgmobile = chgmobile;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getSupplier() {
		return supplier;
	}

	public void setSupplier(String supplier) {
		this.supplier = supplier;
	}
}
