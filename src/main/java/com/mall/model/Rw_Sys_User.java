/*
 * Holds one staff member's profile as thirty-three String fields, each starting as "", so an unset
 * getter returns "" rather than null. The accessors follow each field's spelling: capitalised
 * fields give getters like getRealName, and lowercase-first fields give getgName and getgScore.
 * Setting one field never updates another, so related values such as UserGroup, gName and Job must
 * each be set on their own.
 */
package com.mall.model;

import java.io.Serializable;

/** One staff member of the merchant (staff service /getAllUser, /getStaffUserById). UserGroup is the department id, Job the post name, Blessing the 福分 total. All values are Strings, "" until set. */
public class Rw_Sys_User implements Serializable {
	/**
	 * Fixed at 1L, so stored instances still deserialize after fields are added. The new fields
	 * then come back as null rather than "", because field initializers do not run during
	 * deserialization.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Id and UserId are separate fields, and nothing here ties one to the other.
	 */
	private String Id = "";
	private String UserId = "";
	private String RealName = "";
	private String MobilePhone = "";
	/**
	 * Because of its lowercase-first spelling, its accessors are getgName/setgName and the
	 * JavaBeans property is "gName".
	 */
	private String gName = "";
	/**
	 * Stored as given; setting it does not change gName or Job.
	 */
	private String UserGroup = "";
	private String Job = "";
	/**
	 * Blessing, gScore and Score are three separate text values with no arithmetic between them
	 * here. A caller that sums them must parse each one and handle "" first.
	 */
	private String Blessing = "";
	private String gScore = "";
	private String Score = "";
	private String PassWord = "";
	private String JoinUserId = "";
	private String WorkType = "";
	private String City = "";
	private String Address = "";
	private String UserPhoto = "";
	private String Sex = "";
	private String Ethnic = "";
	/**
	 * IdCard and Birthday are independent, and nothing here derives one from the other or checks
	 * that they agree.
	 */
	private String IdCard = "";
	private String Birthday = "";
	private String Marital = "";
	private String School = "";
	private String EducationalBackground = "";
	private String GraduationTime = "";
	/**
	 * InWorkDate, TryEndDate, GraduationTime, RegTime and LastLoginTime are date texts with no
	 * parsing here. String order matches time order only for fixed-width formats, so "2-1" sorts
	 * after "10-1" even though it comes earlier.
	 */
	private String InWorkDate = "";
	private String TryEndDate = "";
	private String WorkExperience = "";
	private String RegTime = "";
	private String LastLoginTime = "";
	private String Remark = "";
	private String LmsjId = "";
	/**
	 * Pinyin and Group_pinyin are kept as given. A list sorted on them needs both values set,
	 * because "" sorts before every other string.
	 */
	private String Pinyin = "";
	/**
	 * Its accessors keep the underscore (getGroup_pinyin), so the JavaBeans property is
	 * "group_pinyin".
	 */
	private String Group_pinyin = "";

	public String getId() {
		return Id;
	}

	public void setId(String Id) {
		this.Id = Id;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String UserId) {
		this.UserId = UserId;
	}

	public String getRealName() {
		return RealName;
	}

	public void setRealName(String RealName) {
		this.RealName = RealName;
	}

	public String getMobilePhone() {
		return MobilePhone;
	}

	public void setMobilePhone(String MobilePhone) {
		this.MobilePhone = MobilePhone;
	}

	public String getgName() {
		return gName;
	}

	public void setgName(String gName) {
		this.gName = gName;
	}

	public String getUserGroup() {
		return UserGroup;
	}

	public void setUserGroup(String UserGroup) {
		this.UserGroup = UserGroup;
	}

	public String getJob() {
		return Job;
	}

	public void setJob(String Job) {
		this.Job = Job;
	}

	public String getBlessing() {
		return Blessing;
	}

	public void setBlessing(String Blessing) {
		this.Blessing = Blessing;
	}

	public String getgScore() {
		return gScore;
	}

	public void setgScore(String gScore) {
		this.gScore = gScore;
	}

	public String getScore() {
		return Score;
	}

	public void setScore(String Score) {
		this.Score = Score;
	}

	public String getPassWord() {
		return PassWord;
	}

	public void setPassWord(String PassWord) {
		this.PassWord = PassWord;
	}

	public String getJoinUserId() {
		return JoinUserId;
	}

	public void setJoinUserId(String JoinUserId) {
		this.JoinUserId = JoinUserId;
	}

	public String getWorkType() {
		return WorkType;
	}

	public void setWorkType(String WorkType) {
		this.WorkType = WorkType;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String City) {
		this.City = City;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String Address) {
		this.Address = Address;
	}

	public String getUserPhoto() {
		return UserPhoto;
	}

	public void setUserPhoto(String UserPhoto) {
		this.UserPhoto = UserPhoto;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String Sex) {
		this.Sex = Sex;
	}

	public String getEthnic() {
		return Ethnic;
	}

	public void setEthnic(String Ethnic) {
		this.Ethnic = Ethnic;
	}

	public String getIdCard() {
		return IdCard;
	}

	public void setIdCard(String IdCard) {
		this.IdCard = IdCard;
	}

	public String getBirthday() {
		return Birthday;
	}

	public void setBirthday(String Birthday) {
		this.Birthday = Birthday;
	}

	public String getMarital() {
		return Marital;
	}

	public void setMarital(String Marital) {
		this.Marital = Marital;
	}

	public String getSchool() {
		return School;
	}

	public void setSchool(String School) {
		this.School = School;
	}

	public String getEducationalBackground() {
		return EducationalBackground;
	}

	public void setEducationalBackground(String EducationalBackground) {
		this.EducationalBackground = EducationalBackground;
	}

	public String getGraduationTime() {
		return GraduationTime;
	}

	public void setGraduationTime(String GraduationTime) {
		this.GraduationTime = GraduationTime;
	}

	public String getInWorkDate() {
		return InWorkDate;
	}

	public void setInWorkDate(String InWorkDate) {
		this.InWorkDate = InWorkDate;
	}

	public String getTryEndDate() {
		return TryEndDate;
	}

	public void setTryEndDate(String TryEndDate) {
		this.TryEndDate = TryEndDate;
	}

	public String getWorkExperience() {
		return WorkExperience;
	}

	public void setWorkExperience(String WorkExperience) {
		this.WorkExperience = WorkExperience;
	}

	public String getRegTime() {
		return RegTime;
	}

	public void setRegTime(String RegTime) {
		this.RegTime = RegTime;
	}

	public String getLastLoginTime() {
		return LastLoginTime;
	}

	public void setLastLoginTime(String LastLoginTime) {
		this.LastLoginTime = LastLoginTime;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String Remark) {
		this.Remark = Remark;
	}

	public String getLmsjId() {
		return LmsjId;
	}

	public void setLmsjId(String LmsjId) {
		this.LmsjId = LmsjId;
	}

	public String getPinyin() {
		return Pinyin;
	}

	public void setPinyin(String Pinyin) {
		this.Pinyin = Pinyin;
	}

	public String getGroup_pinyin() {
		return Group_pinyin;
	}

	public void setGroup_pinyin(String Group_pinyin) {
		this.Group_pinyin = Group_pinyin;
	}

}
