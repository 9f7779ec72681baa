/*
 * Records one user's comment on a bargaining agent for a given demand, with star level and
 * creation time, linked by barginAgentId and demandId; every field is a string.
 */
package com.quavozo.landlord.api.impl.entity;

/**
 * 议价经纪人评论实体类
 */
public class BargainAgentComment {

	public String userId;
	
	public String userName;
	
	public String mobile;
	
	public String barginAgentId;
	
	public String demandId;
	public String commentContent;
	public String starsLevel;
	public String createTime;
	
	@Override
	public String toString() {
		return "BargainAgentComment [userId=" + userId + ", userName="
				+ userName + ", mobile=" + mobile + ", barginAgentId="
				+ barginAgentId + ", demandId=" + demandId
				+ ", commentContent=" + commentContent + ", starsLevel="
				+ starsLevel + ", createTime=" + createTime + "]";
	}
	
	
	
}
