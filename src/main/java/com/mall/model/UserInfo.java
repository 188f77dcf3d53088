/*
 * Keeps the logged-in user and two password strings in static fields, so every caller in the
 * process shares one copy. The values persist until overwritten, and nothing synchronizes or
 * clears them.
 */
package com.mall.model;

//第一次登录后所有信息放这里保存
public class UserInfo {
	static User user;//user存储用户信息，要做内存保存，用static不销毁
	static String md5Pwd;
	static String secondPwd;
	public static String getSecondPwd() {
		return secondPwd;
	}
	public static void setSecondPwd(String secondPwd) {
		UserInfo.secondPwd = secondPwd;
	}
	public static User getUser() {
		return user;
	}
	public static void setUser(User user) {
		UserInfo.user = user;
	}
	public static String getMd5Pwd() {
		return md5Pwd;
	}
	public static void setMd5Pwd(String md5Pwd) {
		UserInfo.md5Pwd = md5Pwd;
	}
}
