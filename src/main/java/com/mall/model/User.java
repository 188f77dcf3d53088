/*
 * Holds one account as plain string properties that all start as the empty string, so a getter
 * read before any setter returns "" rather than null; a setter passed null still stores null. The
 * class is Serializable, so an instance can be put in an Intent or Bundle or written to a stream.
 * The id is the one property with two getter and setter pairs: both spellings read and write the
 * single userId field. Amounts, dates and flags are all kept as text, so callers parse them
 * themselves.
 */
package com.mall.model;

import java.io.Serializable;

/** The logged-in merchant or member, as /doLogin answers it. userId and userid name the same value. */
public class User implements Serializable {
	/**
	 * Kept fixed so that copies serialized earlier still deserialize after fields are added;
	 * changing it makes reading those copies throw InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The only field behind getUserId, getUserid, setUserId and setUserid; AllUserList and
	 * PayRoomFee read it through getUserId.
	 */
	private String userId = "";
	private String userNo = "";
	/**
	 * Sent as the md5Pwd query parameter, next to userId, on the Store.aspx member requests in
	 * AllUserList.
	 */
	private String md5Pwd = "";
	private String regdate = "";
	/**
	 * Numeric values such as this one are stored as text, so a caller must parse them; for
	 * example, Double.parseDouble on the default "" throws NumberFormatException.
	 */
	private String supplierCredits = "";
	private String consume = "";
	private String recharge = "";
	private String mobilePhone = "";
	private String red_Recharge_Point = "";
	private String red_Business = "";
	private String lmsjId = "";
	private String logo = "";
	private String inviter = "";
	private String zone = "";
	private String zoneId = "";
	private String sex = "";
	private String nickName = "";
	private String qq = "";
	private String weixin = "";
	private String mail = "";
	private String idNo = "";
	private String name = "";
	private String alipay = "";
	/**
	 * secondPwd, passWord and loginPwd are three separate fields, and setting one leaves the other
	 * two unchanged.
	 */
	private String secondPwd = "";
	private String level = "";
	private String shopType = "";
	private String shopName = "";
	private String isSite = "";
	private String realName = "";
	private String address = "";
	private String city = "";
	private String passWord = "";
	private String loginPwd = "";

	public String getUserId() {
		return userId;
	}

	public String getUserid() {
		return userId;
	}

	/**
	 * Writes the same field as setUserId, so the later call wins: setUserId("a") followed by
	 * setUserid("b") makes getUserId return "b".
	 */
	public void setUserid(String userid) {
		this.userId = userid;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserNo() {
		return userNo;
	}

	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}

	public String getMd5Pwd() {
		return md5Pwd;
	}

	public void setMd5Pwd(String md5Pwd) {
		this.md5Pwd = md5Pwd;
	}

	public String getRegdate() {
		return regdate;
	}

	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}

	public String getSupplierCredits() {
		return supplierCredits;
	}

	public void setSupplierCredits(String supplierCredits) {
		this.supplierCredits = supplierCredits;
	}

	public String getConsume() {
		return consume;
	}

	public void setConsume(String consume) {
		this.consume = consume;
	}

	public String getRecharge() {
		return recharge;
	}

	public void setRecharge(String recharge) {
		this.recharge = recharge;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	/**
	 * The accessor names keep the field's underscores, so renaming either the field or its
	 * accessor changes the property name that tools derive from the accessor.
	 */
	public String getRed_Recharge_Point() {
		return red_Recharge_Point;
	}

	public void setRed_Recharge_Point(String red_Recharge_Point) {
		this.red_Recharge_Point = red_Recharge_Point;
	}

	public String getRed_Business() {
		return red_Business;
	}

	public void setRed_Business(String red_Business) {
		this.red_Business = red_Business;
	}

	public String getLmsjId() {
		return lmsjId;
	}

	public void setLmsjId(String lmsjId) {
		this.lmsjId = lmsjId;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getInviter() {
		return inviter;
	}

	public void setInviter(String inviter) {
		this.inviter = inviter;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getZoneId() {
		return zoneId;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getIdNo() {
		return idNo;
	}

	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlipay() {
		return alipay;
	}

	public void setAlipay(String alipay) {
		this.alipay = alipay;
	}

	public String getSecondPwd() {
		return secondPwd;
	}

	public void setSecondPwd(String secondPwd) {
		this.secondPwd = secondPwd;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getShopType() {
		return shopType;
	}

	public void setShopType(String shopType) {
		this.shopType = shopType;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getIsSite() {
		return isSite;
	}

	public void setIsSite(String isSite) {
		this.isSite = isSite;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getLoginPwd() {
		return loginPwd;
	}

	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}

}
