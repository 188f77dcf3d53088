/*
 * Carries one comment or reply with its id, author, text, date, score and timeSpan, all Strings
 * that start as "". No serialVersionUID is declared, so Java derives one from the class's members,
 * and any field change alters it.
 */
package com.mall.model;

import java.io.Serializable;

/** A shop comment or a reply as url3 /getLMSJCommentPage and /getLMSJCommentByParentID list it. */
public class LMSJCommentModel implements Serializable {
	private String id = "";
	private String user = "";
	private String content = "";
	private String date = "";
	/**
	 * Kept as text, so a numeric use must parse it and cope with the "" default.
	 */
	private String score = "";
	private String timeSpan = "";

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

	public String getTimeSpan() {
		return timeSpan;
	}

	public void setTimeSpan(String timeSpan) {
		this.timeSpan = timeSpan;
	}

}
