/*
 * Holds one reward or penalty with its id, staff Uid and name, amount, cause, remark and date as
 * Strings that default to "". serialVersionUID is fixed at 1L, so stored instances stay readable
 * after compatible changes.
 */
package com.mall.model;

import java.io.Serializable;

/** One reward (Money > 0) or penalty (Money < 0) of a staff member (/getReward). All values are Strings, "" until set. */
public class Rw_Sys_Reward implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Id = "";
	private String Uid = "";
	private String uName = "";
	/**
	 * Parse this as a decimal number before testing the sign. For example, "-50" parses to -50.0,
	 * a penalty of 50, while "" throws NumberFormatException.
	 */
	private String Money = "";
	private String Cause = "";
	private String Remark = "";
	private String Date = "";

	public String getId() {
		return Id;
	}

	public void setId(String Id) {
		this.Id = Id;
	}

	public String getUid() {
		return Uid;
	}

	public void setUid(String Uid) {
		this.Uid = Uid;
	}

	public String getuName() {
		return uName;
	}

	public void setuName(String uName) {
		this.uName = uName;
	}

	public String getMoney() {
		return Money;
	}

	public void setMoney(String Money) {
		this.Money = Money;
	}

	public String getCause() {
		return Cause;
	}

	public void setCause(String Cause) {
		this.Cause = Cause;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String Remark) {
		this.Remark = Remark;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String Date) {
		this.Date = Date;
	}

}
