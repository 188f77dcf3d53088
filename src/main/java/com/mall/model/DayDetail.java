/*
 * Carries one report record in a single flat shape that covers both ledger and sale fields. Every
 * field starts as "", so a field left unset for a record reads back as "" and never as null,
 * unless a setter stored null.
 */
package com.mall.model;

import java.io.Serializable;

/**
 * One record of a day report: ledger (userId, income, date, detail, type, balance) or sale (userid, inMoney, outSB, outJF, outZZ).
 */
public class DayDetail implements Serializable {
	/**
	 * Both getUserId/setUserId and getUserid/setUserid read and write this one field, so both
	 * getters always return the same value.
	 */
	private String userId = "";
	private String income = "";
	/**
	 * The full date text is stored apart from year, month and day, and nothing here keeps the four
	 * consistent.
	 */
	private String date = "";
	private String year = "";
	private String month = "";
	private String day = "";
	private String inMoney = "";
	private String detail = "";
	private String type = "";
	/**
	 * Balance and income are text, so any arithmetic must parse them first, and the "" default
	 * makes Double.parseDouble throw NumberFormatException.
	 */
	private String balance = "";
	private String outSB = "";
	private String outJF = "";
	private String outZZ = "";

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getIncome() {
		return income;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getInMoney() {
		return inMoney;
	}

	public void setInMoney(String inMoney) {
		this.inMoney = inMoney;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getOutSB() {
		return outSB;
	}

	public void setOutSB(String outSB) {
		this.outSB = outSB;
	}

	public String getOutJF() {
		return outJF;
	}

	public void setOutJF(String outJF) {
		this.outJF = outJF;
	}

	public String getOutZZ() {
		return outZZ;
	}

	public void setOutZZ(String outZZ) {
		this.outZZ = outZZ;
	}

	/** The same account as getUserId (the answers spell it either way). */
	public String getUserid() {
		return userId;
	}

	/**
	 * This writes the same field as setUserId, so if both spellings are set, the later call
	 * overwrites the earlier one.
	 */
	public void setUserid(String userid) {
		this.userId = userid;
	}

}
