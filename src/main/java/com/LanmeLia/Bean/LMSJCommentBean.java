/*
 * Holds one shop comment as a serializable value object. Every field is a String that starts as ""
 * rather than null, so readers can call string methods even on fields a reply leaves out. Each
 * field has a plain getter and setter; nothing is checked or derived.
 */
package com.LanmeLia.Bean;

import java.io.Serializable;

/** A shop comment as url2 /getLMSJCommentPage lists it; files are picture names joined by "*|-_-|*", exp4 the merchant's reply. */
public class LMSJCommentBean implements Serializable {
	private String id = "";
	private String user = "";
	private String userid = "";
	private String content = "";
	private String date = "";
	/**
	 * Stored as text like every field here, so whoever reads a numeric score has to parse it.
	 */
	private String score = "";
	private String exp4 = "";
	private String huifu_user = "";
	/**
	 * Starts empty. Splitting "" with String.split gives one empty name rather than none, so a
	 * comment with no pictures needs a check before splitting.
	 */
	private String files = "";
	private String parentID = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getExp4() {
		return exp4;
	}

	public void setExp4(String exp4) {
		this.exp4 = exp4;
	}

	public String getHuifu_user() {
		return huifu_user;
	}

	public void setHuifu_user(String huifu_user) {
		this.huifu_user = huifu_user;
	}

	public String getFiles() {
		return files;
	}

	public void setFiles(String files) {
		this.files = files;
	}

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

}
