package com.mall.model;

import java.io.Serializable;

/**
 * One month of a year report: the ledger sums (in, out) or the sales sums (inMoney, outSB, outJF, outZZ); day is "".
 */
public class MonthChart implements Serializable {
	private String year = "";
	private String month = "";
	private String day = "";
	private String inValue = "";
	private String out = "";
	private String inMoney = "";
	private String outSB = "";
	private String outJF = "";
	private String outZZ = "";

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

	public String getIn() {
		return inValue;
	}

	public void setIn(String inValue) {
		this.inValue = inValue;
	}

	public String getOut() {
		return out;
	}

	public void setOut(String out) {
		this.out = out;
	}

	public String getInMoney() {
		return inMoney;
	}

	public void setInMoney(String inMoney) {
		this.inMoney = inMoney;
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


}
