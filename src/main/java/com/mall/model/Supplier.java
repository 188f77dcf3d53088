/*
 * Holds one account-record row as strings, covering line number, user, income, type, balance,
 * date, comments, detail, serial number and type description. Every field starts as an empty
 * string. Accessors pass values through unchanged, except getUserId, which hands back a
 * URL-encoded id.
 */
package com.mall.model;

import com.LanmeLia.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Supplier {

	private String LineNum="";
	private String UserId="";
	private String Income="";
	private String Type="";
	private String Balance="";
	private String Date="";
	private String Comments="";
	private String Detail="";
	private String SerialNumber="";
	private String typeDes = "";
	
	public String getTypeDes() {
		return typeDes;
	}
	public void setTypeDes(String typeDes) {
		this.typeDes = typeDes;
	}
	public String getDate() {
		return Date;
	}
	public void setDate(String date) {
		Date = date;
	}
	public String getLineNum() {
		return LineNum;
	}
	public void setLineNum(String lineNum) {
		LineNum = lineNum;
	}
	/**
	 * Encoding runs on every read from the raw stored value, so the field itself stays unencoded;
	 * for example "a b@c" comes back as "a+b%40c". Passing this result back into setUserId would
	 * encode it twice.
	 */
	public String getUserId() {
		
		try {
			if(!Util.isNull(UserId)){
				return URLEncoder.encode(UserId, "UTF-8");//需要编码一下
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached when Util.isNull rejects the id or encoding throws, returning the stored value
		// untouched.
		return UserId;
	}
	public void setUserId(String userId) {
		UserId = userId;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	public String getIncome() {
		return Income;
	}
	public void setIncome(String income) {
		Income = income;
	}
	public String getBalance() {
		return Balance;
	}
	public void setBalance(String balance) {
		Balance = balance;
	}
	public String getComments() {
		return Comments;
	}
	public void setComments(String comments) {
		Comments = comments;
	}
	public String getDetail() {
		return Detail;
	}
	public void setDetail(String detail) {
		Detail = detail;
	}
	public String getSerialNumber() {
		return SerialNumber;
	}
	public void setSerialNumber(String serialNumber) {
		SerialNumber = serialNumber;
	}
		
	
}
