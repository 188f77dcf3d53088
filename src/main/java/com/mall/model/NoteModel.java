/*
 * Holds one note's id, title, content, publish time and colour as text. No field has an initial
 * value, so every getter returns null until its setter runs, and callers must check for null
 * before use.
 */
package com.mall.model;

import java.io.Serializable;

/**
 * An important note as /getImportantNotes lists it.
 */
public class NoteModel implements Serializable {
	private String id;
	private String title;
	private String content;
	private String publishTime;
	/**
	 * The colour is kept as text, and nothing here checks its format.
	 */
	private String color;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}
