package com.mall.model;

import java.io.Serializable;

/** One department; Rules is its staff count. All values are Strings, "" until set. */
public class Rw_Sys_Group implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Id = "";
	private String GroupName = "";
	private String Rules = "";

	public String getId() {
		return Id;
	}

	public void setId(String Id) {
		this.Id = Id;
	}

	public String getGroupName() {
		return GroupName;
	}

	public void setGroupName(String GroupName) {
		this.GroupName = GroupName;
	}

	public String getRules() {
		return Rules;
	}

	public void setRules(String Rules) {
		this.Rules = Rules;
	}

}
