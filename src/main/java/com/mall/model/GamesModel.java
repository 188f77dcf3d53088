package com.mall.model;

import java.io.Serializable;

/**
 * A game that can be topped up: name and card id.
 */
public class GamesModel implements Serializable {
	private String cardName = "";
	private String cardid = "";

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public String getCardid() {
		return cardid;
	}

	public void setCardid(String cardid) {
		this.cardid = cardid;
	}
}
