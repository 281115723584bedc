/*
 * Plain bean for a user's profile; Constant.userInfo holds the instance for the signed-in user.
 * Every value, including numbers such as weight, height and the unread message count, is stored as
 * a string, so callers must parse before doing arithmetic.
 */
package com.obtenex.user.android.entity;

/**
 * 个人资料，字段与getuserinfo返回的键相同。
 */
public class UserInfo {

	private String id;
	private String truename;
	private String sex;
	private String birthday;
	private String pic;
	private String sick;
	/**
	 * Unread count as text; it stays null until set, so parse it with a null check.
	 */
	private String new_msg_num;
	private String mobiles;
	private String idcard;
	private String weight;
	private String height;

	public void setId(String id) {
		this.id = id;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getSick() {
		return sick;
	}

	public void setSick(String sick) {
		this.sick = sick;
	}

	public String getNew_msg_num() {
		return new_msg_num;
	}

	public void setNew_msg_num(String new_msg_num) {
		this.new_msg_num = new_msg_num;
	}

	public void setMobiles(String mobiles) {
		this.mobiles = mobiles;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}
}
