/*
 * Holds one picture's URLs, id and count, and can build itself from a comma-separated string whose
 * field layout depends on the picture type. The url values "exceedmaxnum" and "error", or an empty
 * url, mark a placeholder instead of a real picture and leave the parsed fields unset.
 */
package com.quavozo.landlord.api.impl.entity;

import support.vx.lang.Logx;
import support.vx.util.EmptyUtil;

/**
 * 图片实体类
 */
public class Picture {
	public String url;
	public String id;
	public int pictureCount;
	public String guid;
	public String pictureType;
	public String thumUrl;
	public int maxnum;
	public String filePath;
	public String cityId;
	
	/**
	 * 当选择图片超过上限时，标记为此异常图片
	 */
	public boolean isExceedMaxnum;
	/**
	 * 当出现出错时，标记为此异常图片
	 */
	public boolean isError;
	/**
	 * 图片编辑，区分为非封面图片
	 */
	public boolean isEditCaver;

	public Picture() {

	}


	public Picture(String url) {
		this(url, "LIVINGROOM");
	}

	/**
	 * The pictureType argument only picks the layout; the field of that name is not set here.
	 */
	public Picture(String url, String pictureType) {
		Logx.d("picture <<" + url + ", pictureType:" + pictureType);
		this.isExceedMaxnum = "exceedmaxnum".equalsIgnoreCase(url);
		if (!isExceedMaxnum){
			this.isError = "error".equalsIgnoreCase(url) || EmptyUtil.isEmpty(url);
			if (!isError){
				// comma-separated fields; layout depends on the picture type
				String[] urlList = url.split(",");
				
				// FEEDBACK and the three property types take url and thumUrl from part 0, id from
				// 1 and the count from 3, skipping part 2; fewer than four parts makes indexing
				// throw, and a non-integer count throws NumberFormatException.
				if("FEEDBACK".equals(pictureType)){
					this.thumUrl = urlList[0];
					this.id = urlList[1];
					this.pictureCount = Integer.valueOf(urlList[3]);
					this.url = urlList[0];
				}else if("HOUSEPROPERTY".equals(pictureType) || "PROPERTYDELIVERY".equals(pictureType) || "HOUSEAGREEMENT".equals(pictureType)){
					this.thumUrl = urlList[0];
					this.id = urlList[1];
					this.pictureCount = Integer.valueOf(urlList[3]);
					this.url = urlList[0];
				}else {
					this.thumUrl = urlList[0];
					this.id = urlList[1];
					this.pictureCount = Integer.valueOf(urlList[2]);
					this.url = urlList[3];
				}
				
			}
		}
	}

	@Override
	public String toString() {
		return "Picture [isExceedMaxnum=" + isExceedMaxnum + ", isError=" + isError + ", thumUrl=" + thumUrl + ", url=" + url + ", id=" + id + ", pictureCount="
				+ pictureCount + ", guid=" + guid + ", pictureType=" + pictureType + ", maxnum=" + maxnum
				+ ", filePath=" + filePath + ", cityId=" + cityId + "]";
	}
	
}
