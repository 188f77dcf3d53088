/*
 * A serializable holder for one branch shop, with a String field and a getter/setter pair for each
 * value and no logic between them. Every field starts as "", so an unset value reads as empty text
 * rather than null.
 */
package com.mall.model;

import java.io.Serializable;

/** A branch shop (or an entry of the branch popup). */
public class BranchStore implements Serializable {
	/**
	 * The serial version id is fixed here, so serialization doesn't rely on a computed one.
	 */
	private static final long serialVersionUID = 1L;
	private String id = "";
	private String userId = "";
	private String name = "";
	private String lmsjId = "";
	private String hdate = "";
	private String shopcphone = "";
	private String shopchand1 = "";
	/**
	 * The picture is stored only as a String; this class neither loads it nor checks it.
	 */
	private String pic = "";
	private String phone = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLmsjId() {
		return lmsjId;
	}

	public void setLmsjId(String lmsjId) {
		this.lmsjId = lmsjId;
	}

	public String getHdate() {
		return hdate;
	}

	public void setHdate(String hdate) {
		this.hdate = hdate;
	}

	public String getShopcphone() {
		return shopcphone;
	}

	public void setShopcphone(String shopcphone) {
		this.shopcphone = shopcphone;
	}

	public String getShopchand1() {
		return shopchand1;
	}

	public void setShopchand1(String shopchand1) {
		this.shopchand1 = shopchand1;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
