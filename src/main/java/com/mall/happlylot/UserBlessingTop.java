/*
 * Holds one ranking entry from the getStaffUserBlessingTop response, read into objects by
 * web.getList. Blessing, row number and ids are all kept as strings. HapplyRanking's handler sets
 * the user field once getStaffUserById returns a user whose id matches this entry's id.
 */
package com.mall.happlylot;

import com.mall.model.Rw_Sys_User;

public class UserBlessingTop {
	private String blessing;
	private String lmsjid;
	private String joinuserid;
	private String id;
	private Rw_Sys_User user;
	private String rownum;
	private String YearYesBlessing;
	private String grouptop;
	
	public Rw_Sys_User getUser() {
		return user;
	}
	public void setUser(Rw_Sys_User user) {
		this.user = user;
	}
	public String getYearYesBlessing() {
		return YearYesBlessing;
	}
	public void setYearYesBlessing(String yearYesBlessing) {
		YearYesBlessing = yearYesBlessing;
	}
	public String getGrouptop() {
		return grouptop;
	}
	public void setGrouptop(String grouptop) {
		this.grouptop = grouptop;
	}
	
	public String getBlessing() {
		return blessing;
	}
	public void setBlessing(String blessing) {
		this.blessing = blessing;
	}
	public String getLmsjid() {
		return lmsjid;
	}
	public void setLmsjid(String lmsjid) {
		this.lmsjid = lmsjid;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getJoinuserid() {
		return joinuserid;
	}
	public void setJoinuserid(String joinuserid) {
		this.joinuserid = joinuserid;
	}
	public String getRownum() {
		return rownum;
	}
	public void setRownum(String rownum) {
		this.rownum = rownum;
	}
	

	
}
