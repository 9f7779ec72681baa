/*
 * Describes an available app upgrade: version code and name, package id, description, download URL
 * and platform, all strings, so comparing versionCode numerically needs parsing first.
 */
package com.quavozo.landlord.api.impl.entity;

/**
 * App升级信息实体类
 */
public class AppUpgradeInfo {
	public String versionCode;
	public String versionName;
	public String packageId;
	public String description;
	public String downUrl;
	public String platform;
	
	@Override
	public String toString() {
		return "AppUpgradeInfo [versionCode=" + versionCode + ", versionName="
				+ versionName + ", packageId=" + packageId + ", description="
				+ description + ", downUrl=" + downUrl + ", platform="
				+ platform + "]";
	}
	
}
