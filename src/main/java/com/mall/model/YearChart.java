/*
 * Carries one chart or statement row as strings: yearly totals, single-transfer amounts and
 * balances, the two parties, and date parts. Every field starts as an empty string and the
 * accessors pass values through unchanged, so callers do any number parsing or arithmetic.
 */
package com.mall.model;

public class YearChart {
	private String year="";
	private String yearin="";
	private String yearout="";
	private String yearCosume="";
	
	/**
	 * These five names match ShopUserListInfo, whose comments describe them as payment received,
	 * remaining incentive points, remaining merchant coins, and points and coins transferred out.
	 */
	private String money="";
	private String jfbl="";
	private String sbbl="";
	private String jf="";
	private String sb="";
	private String date="";
	
	private String userid = "";//交易用户ID
	/**
	 * Per its comment, toUser depends on whose view the row takes: a transfer between A and B
	 * gives A's row toUser B and B's row toUser A, so one transfer yields two rows.
	 */
	private String toUser = "";//交易对应用户ID 例如交易：A，B的对应用户对于A是B，对于B是A
	
	private String inMoney = "";//对于A而言，受贿为收入（内，外）
	private String outJF = "";//对于B而言，行贿分为正支出，
	private String outSB = "";
	/**
	 * month and day are separate fields that are not derived from date, so setting date leaves
	 * them unchanged.
	 */
	private String month = "";
	private String day = "" ;
	
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getJfbl() {
		return jfbl;
	}
	public void setJfbl(String jfbl) {
		this.jfbl = jfbl;
	}
	public String getSbbl() {
		return sbbl;
	}
	public void setSbbl(String sbbl) {
		this.sbbl = sbbl;
	}
	public String getJf() {
		return jf;
	}
	public void setJf(String jf) {
		this.jf = jf;
	}
	public String getSb() {
		return sb;
	}
	public void setSb(String sb) {
		this.sb = sb;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getToUser() {
		return toUser;
	}
	public void setToUser(String toUser) {
		this.toUser = toUser;
	}
	public String getInMoney() {
		return inMoney;
	}
	public void setInMoney(String inMoney) {
		this.inMoney = inMoney;
	}
	public String getOutJF() {
		return outJF;
	}
	public void setOutJF(String outJF) {
		this.outJF = outJF;
	}
	public String getOutSB() {
		return outSB;
	}
	public void setOutSB(String outSB) {
		this.outSB = outSB;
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
	public String getYearCosume() {
		return yearCosume;
	}
	public void setYearCosume(String yearCosume) {
		this.yearCosume = yearCosume;
	};
	
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public String getYearin() {
		return yearin;
	}
	public void setYearin(String yearin) {
		this.yearin = yearin;
	}
	public String getYearout() {
		return yearout;
	}
	public void setYearout(String yearout) {
		this.yearout = yearout;
	}
}
