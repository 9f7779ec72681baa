/*
 * Describes one account log entry with its log type, type, money amount, user id, creation time
 * and description, all as strings, plus a boolean tag.
 */
package com.quavozo.landlord.api.impl.entity;

public class UserAccountSerialInfo {

	public String logType;
	public String money;
	public String type;
	public String userId;
	public String createTime;
	public String desc;

	public boolean tag;

	@Override
	public String toString() {
		return "UserAccountSerialInfo [createTime=" + createTime + ", desc=" + desc + ", logType=" + logType + ", money=" + money + ", type=" + type + ", userId=" + userId +
				"]";
	}
}
