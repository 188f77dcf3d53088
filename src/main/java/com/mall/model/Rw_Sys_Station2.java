/*
 * Plain mutable record for a station entry that stores each value as a string and reads it back
 * through getters and setters, with no checks or conversion. Only GroupName and sortGroupLetter
 * start as empty strings; the other fields stay null until set.
 */
package com.mall.model;

public class Rw_Sys_Station2 {
	private String Id;
	private String Name;
	private String GroupId;
	private String LmsjId;
	private String GroupName = "";
	private String CreateDate;
	/**
	 * Stored exactly as given and never computed from GroupName here, so code sorting by this
	 * letter gets an empty string unless a caller fills it in.
	 */
	private String sortGroupLetter = "";//分组拼音索引

	/**
	 * No default, so getBlessing returns null until setBlessing is called.
	 */
	private String blessing;

	public String getSortGroupLetter() {
		return sortGroupLetter;
	}

	public void setSortGroupLetter(String sortGroupLetter) {
		this.sortGroupLetter = sortGroupLetter;
	}

	public Rw_Sys_Station2() {
		super();
	}
	
	

	public String getGroupName() {
		return GroupName;
	}

	public void setGroupName(String groupName) {
		GroupName = groupName;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getGroupId() {
		return GroupId;
	}

	public void setGroupId(String groupId) {
		GroupId = groupId;
	}

	public String getLmsjId() {
		return LmsjId;
	}

	public void setLmsjId(String lmsjId) {
		LmsjId = lmsjId;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public String getBlessing() {
		return blessing;
	}

	public void setBlessing(String blessing) {
		this.blessing = blessing;
	}

}
