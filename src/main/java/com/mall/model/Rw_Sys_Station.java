/*
 * Holds one post: its id, name, department id (GroupId), base Blessing, LmsjId and creation date,
 * all Strings that default to "". Blessing is text, so a total built from it needs parsing, and
 * the "" case must be handled first.
 */
package com.mall.model;

import java.io.Serializable;

/** One post of a department (/getGroupPost); Blessing is the post's base 福分. All values are Strings, "" until set. */
public class Rw_Sys_Station implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Id = "";
	private String Name = "";
	private String GroupId = "";
	private String Blessing = "";
	private String LmsjId = "";
	/**
	 * The creation date is plain text, so comparing dates needs the caller to parse them.
	 */
	private String CreateDate = "";

	public String getId() {
		return Id;
	}

	public void setId(String Id) {
		this.Id = Id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public String getGroupId() {
		return GroupId;
	}

	public void setGroupId(String GroupId) {
		this.GroupId = GroupId;
	}

	public String getBlessing() {
		return Blessing;
	}

	public void setBlessing(String Blessing) {
		this.Blessing = Blessing;
	}

	public String getLmsjId() {
		return LmsjId;
	}

	public void setLmsjId(String LmsjId) {
		this.LmsjId = LmsjId;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String CreateDate) {
		this.CreateDate = CreateDate;
	}

}
