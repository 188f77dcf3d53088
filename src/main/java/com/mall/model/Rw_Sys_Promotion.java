/*
 * Holds one promotion record: its id, the staff member's Uid and name, the department, the post,
 * the reason and the date, all as Strings. Most field names start with a capital, so bean tools
 * see property names from the getters, such as "groupName", rather than the field spelling.
 */
package com.mall.model;

import java.io.Serializable;

/** One transfer/promotion of a staff member (/getPromotion): department, new post (Cause) and reason (Remark). All values are Strings, "" until set. */
public class Rw_Sys_Promotion implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Id = "";
	private String Uid = "";
	/**
	 * Under JavaBeans naming, getuName gives the property "uName", the same as this field.
	 * GroupName's accessors give "groupName", which differs from its field.
	 */
	private String uName = "";
	private String GroupName = "";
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

	public String getGroupName() {
		return GroupName;
	}

	public void setGroupName(String GroupName) {
		this.GroupName = GroupName;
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
