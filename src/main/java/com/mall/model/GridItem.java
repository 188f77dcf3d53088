package com.mall.model;

/**
 * One tile of the home grid (GridAdapter): title, a two-part introduction "line1,line2", icon and
 * the screen it opens (null: not available).
 */
public class GridItem {
	private String text;
	private String jieshao;
	private int imgId;
	private Class<?> switchClass;

	public GridItem() {
	}

	public GridItem(String text, String jieshao, int imgId, Class<?> switchClass) {
		this.text = text;
		this.jieshao = jieshao;
		this.imgId = imgId;
		this.switchClass = switchClass;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getJieshao() {
		return jieshao;
	}

	public void setJieshao(String jieshao) {
		this.jieshao = jieshao;
	}

	public int getImgId() {
		return imgId;
	}

	public void setImgId(int imgId) {
		this.imgId = imgId;
	}

	public Class<?> getSwitchClass() {
		return switchClass;
	}

	public void setSwitchClass(Class<?> switchClass) {
		this.switchClass = switchClass;
	}
}
