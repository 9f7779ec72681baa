/*
 * Holds one model record: id, name, bwh, height, pictures, a reservation count in num, apply dates
 * and an isChecked selection flag.
 */
package com.quavozo.landlord.api.impl.entity;

import java.util.List;

public class HouseModel {
	public String modelId;
	/**预约数量**/
    public String num;
	public String modelName;
	public String bwh;
	public String modelHeight;
	public List<Picture> pictureList;
	public String pictureUrl;//模型图片
	public String houseTitle;//标题
	public String[] applyDate;
	
	/**选中状态**/
	public boolean isChecked;
	public String stylePictureUrl;//房型图
	/**
	 * Leaves out applyDate and stylePictureUrl, so logs do not show them.
	 */
	@Override
	public String toString() {
		return "HouseModel [modelId=" + modelId + ", num=" + num
				+ ", modelName=" + modelName + ", bwh=" + bwh
				+ ", modelHeight=" + modelHeight + ", pictureList="
				+ pictureList + ", pictureUrl=" + pictureUrl + ", houseTitle="
				+ houseTitle + ", isChecked=" + isChecked + "]";
	}
	
}
