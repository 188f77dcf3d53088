package com.mall.model;

import java.io.Serializable;

/**
 * A face value of a game card: name, card id, face value, price and the quantities on sale ("1-3,5").
 */
public class GamesTwoModel implements Serializable {
	private String cardName = "";
	private String cardid = "";
	private String money = "";
	private String price = "";
	private String amounts = "";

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

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getAmounts() {
		return amounts;
	}

	public void setAmounts(String amounts) {
		this.amounts = amounts;
	}
}
