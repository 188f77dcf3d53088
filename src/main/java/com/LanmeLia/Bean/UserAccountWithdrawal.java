package com.LanmeLia.Bean;

import java.util.List;

/**
 * The answer of red_box.aspx get_tx_way (read with Gson): code, message and one row whose "bank" is
 * the number of bank cards kept for withdrawals ("0" = none yet).
 */
public class UserAccountWithdrawal {
	private int code;
	private String message;
	private List<ListBean> list;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<ListBean> getList() {
		return list;
	}

	public void setList(List<ListBean> list) {
		this.list = list;
	}

	public static class ListBean {
		private String bank;

		public String getBank() {
			return bank;
		}

		public void setBank(String bank) {
			this.bank = bank;
		}
	}
}
