/*
 * Pairs an area name with its server name as two Strings that default to "", so neither getter
 * returns null before a setter runs.
 */
package com.mall.model;

import java.io.Serializable;

/**
 * A game area and its server.
 */
public class GameArea implements Serializable {
	private String area = "";
	private String server = "";

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}
}
