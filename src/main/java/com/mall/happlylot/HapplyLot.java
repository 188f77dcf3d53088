/*
 * A serializable holder for 福分 data, kept entirely as text and used both for a rule and for a
 * member's record. Every field starts as the empty string, so a getter returns null only after a
 * setter has been given null. The class neither checks nor links any field against another.
 */
package com.mall.happlylot;

import java.io.Serializable;

/** A 福分 reward/penalty rule (id, title, blessing) or one 福分 record of a member (typename, income, balance, date, comments, detail). All values are Strings, "" until set. */
public class HapplyLot implements Serializable {
	/**
	 * The serial version id is fixed here, so serialization doesn't rely on a computed one.
	 */
	private static final long serialVersionUID = 1L;
	private String id = "";
	private String title = "";
	private String blessing = "";
	private String remark = "";
	private String typename = "";
	/**
	 * Income and balance are kept as text and never parsed here, so any arithmetic on them is left
	 * to the caller.
	 */
	private String income = "";
	private String balance = "";
	private String date = "";
	private String comments = "";
	private String detail = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBlessing() {
		return blessing;
	}

	public void setBlessing(String blessing) {
		this.blessing = blessing;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public String getIncome() {
		return income;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

}
