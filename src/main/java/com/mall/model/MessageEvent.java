package com.mall.model;

/** Download progress posted on EventBus by DownloadService: a state text and a percentage. */
public class MessageEvent {
	private String message;
	private int progress;

	public MessageEvent(String message, int progress) {
		this.message = message;
		this.progress = progress;
	}

	public MessageEvent(String message) {
		this(message, 0);
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
