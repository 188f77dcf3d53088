/*
 * Serializable holder for a result string and two password strings, with plain accessors and no
 * validation. It declares no serialVersionUID, so the runtime computes one.
 */
package com.mall.model;

import java.io.Serializable;

public class UISeria implements Serializable{  
    private String result;
	private String loginPwd;
	private String twoPwd;


	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	} 
	public String getLoginPwd() {
		return loginPwd;
	}
	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}
	public String getTwoPwd() {
		return twoPwd;
	}
	public void setTwoPwd(String twoPwd) {
		this.twoPwd = twoPwd;
	}
}
