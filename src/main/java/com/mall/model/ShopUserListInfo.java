package com.mall.model;

/**
 * Fields are public and read directly. Every value, amounts included, is a String that defaults to
 * "".
 */
public class ShopUserListInfo {
	public int id=0;//序号
	public String userId="";//用户id
	public String toUser="";//转给用户
	public String jf="";//转出激励分
	public String sb="";//转出商币
	public String date="";//日期
	public String jfbl="";//激励分剩余
	public String sbbl="";//商币剩余
	public String money="";//收款
}
