package com.mall.model;

import java.io.Serializable;

/** One row of url3 /getLMSJ12345ScoreByLmsjId: how many people (person) gave one score value (score). */
public class Score implements Serializable {
	private String person = "";
	private String score = "";

	public String getPerson() {
		return person;
	}

	public void setPerson(String person) {
		this.person = person;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

}
