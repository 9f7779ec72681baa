/*
 * Describes a bargaining agent profile with ratings, experience and contact fields held as
 * strings, plus an isChecked selection flag; toString prints every field including the flag.
 */
package com.quavozo.landlord.api.impl.entity;

public class BargainAgent {

	public String bargainAgentId;
	public String familiarBusiness;
	public String imgSrc;
	public String isGold;
	public String name;
	public String skill;
	public String starsLevel;
	/**
	 * Age, starsLevel, experience and commentCount are strings, so sorting or arithmetic on them
	 * needs parsing first.
	 */
	public String age;
	public String experience;
	public String commentCount;
	public String enounceTitle;
	public String enounceContent;
	public String nativePlace;
	public String mobile;
	
	/**选中状态**/
	public boolean isChecked;
	
	@Override
	public String toString() {
		return "BargainAgent [bargainAgentId=" + bargainAgentId
				+ ", familiarBusiness=" + familiarBusiness + ", imgSrc="
				+ imgSrc + ", isGold=" + isGold + ", name=" + name + ", skill="
				+ skill + ", starsLevel=" + starsLevel + ", age=" + age
				+ ", experience=" + experience + ", commentCount="
				+ commentCount + ", enounceTitle=" + enounceTitle
				+ ", enounceContent=" + enounceContent + ", nativePlace="
				+ nativePlace + ", mobile=" + mobile + ", isChecked="
				+ isChecked + "]";
	}
	
	
	
}
