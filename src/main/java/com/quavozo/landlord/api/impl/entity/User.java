/*
 * Holds a user's profile, contact handles, VIP level with its end times, and a token, all as
 * strings.
 */
package com.quavozo.landlord.api.impl.entity;

public class User {

	public String createTime;
	public String email;
	public String guid;

	public String lastLoginTime;
	public String mobile;
	public String nikeName;
	public String realName;
	public String qq;
	public String weChat;
	public String sex;
	public String userId;
	public String userName;
	public String isVip;
	public String vipEndTime;
	public String secVipEndTime;
	public String token;

	/**
	 * 是否是有效租客VIP
	 */
	public boolean isTenantVip() {
		// Passes for "2" and "3"; isVip must be non-null, because equals is called on it.
		return isVip.equals("2") || isVip.equals("3");
	}

	/**
	 * 是否是有效房东VIP
	 */
	public boolean isLandlordVip() {
		// Passes for "1" and "3", so a value of "3" counts as both a tenant VIP and a landlord
		// VIP.
		return isVip.equals("1") || isVip.equals("3");
	}

	@Override
	public String toString() {
		return "User [createTime=" + createTime + ", email=" + email + ", guid=" + guid + ", lastLoginTime=" + lastLoginTime + ", mobile=" + mobile + ", nikeName=" + nikeName + ", realName=" + realName + ", qq=" + qq + ", weChat=" + weChat + ", sex=" + sex + ", userId=" + userId + ", userName=" + userName + ", isVip=" + isVip + ", vipEndTime=" + vipEndTime + ", token=" + token + "]";
	}
}
