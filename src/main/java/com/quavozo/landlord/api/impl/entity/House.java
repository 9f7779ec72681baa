/*
 * Describes one property listing with location, layout, pricing, bidding, picture and owner data,
 * mostly as strings, and derives yes/no answers from a few int and string status fields. The
 * boolean methods read entrustStatus, assistantHouseStatus, modelOrderNum, chatWithIM,
 * chatWithMobile, assistantHouseNum and adsApplyStatus, so those must be filled before asking.
 * Since int fields start at 0, a House whose status ints were never set reports isPlat and
 * isAssistantHouse as true but the other int-based checks as false.
 */
package com.quavozo.landlord.api.impl.entity;

import java.util.List;

import support.vx.lang.Logx;

public class House {

	/**
	 * Both houseId and id are held; nothing here links them, and toString prints both.
	 */
	public String houseId;
   

    public String authStatus;

    public String id;
    /**
     * The score arrives as a string, so ranking by it needs parsing.
     */
    public String houseScore;
    /**房源状态*/
    public String state;
    /**所在城市*/
    public String cityId;
    public String cityName;
    /**租赁方式*/
    public String rentType;
    /**房屋类型*/
    public String propertyType;
    /**房屋类型*/
    public String houseType;
    public String orientation;
    /**产权*/
    public String propertyRight;
    public String renovation;
    /**是否是一口价*/
    public String isOnePrice;
    /**房屋特色*/
    public String features;
    /**利润*/
    public float income;
    /**总利润*/
    public float totalIncome;

    /**
     * This price and bidPrice, quotedPrice and quotedMinPrice are strings; parse before comparing
     * or summing.
     */
    public  String price;
    /**
     * A single URL kept beside pictureList; nothing here keeps the two in step.
     */
    public String pictureUrl;
    /**
     * Only -1 makes isPlat false; 0, the default, counts as true.
     */
    public int entrustStatus;
    /**是否为服务房源*/
    public int assistantHouseStatus;

    /** 市 区 商圈 */
    public String districtId;
    public String districtName;
    public String businessId;
    public String businessName;
    /**地址*/
    public String address;
    /**纬度*/
    public String lat;
    /**经度*/
    public String lng;
    /**楼层*/
    public String floar;
    public String mobile;
    /**总楼层*/
    public String allFloar;
    /**视野状况*/
    public String viewType;

    /**房屋优势*/
    public String houseGoods;
    /**创建时间*/
    public String createTime;
    public String checkInTime;
    /**面积*/
    public String buildingArea;
    /**
     * Room count as a string, while BuyAdDetail and HouseAdDetail keep room as an int, so convert
     * when moving values between them.
     */
    public String room;

    /**
     * 是否选中标示
     */
    public boolean displayCheck;

    public String villageName;
    public String villageId;
    public String updateTime;

    public boolean expends;

    public String title;
    /**物业类型 */
    public String officeType;
    public String schools;
    public String subways;
    public String buslines;

    /**
     * Private, so code outside reads it only through isModelHouse and toString.
     */
    private int modelOrderNum;
    /**即时聊天对象是否存在*/
    public int chatWithIM;
    /**是否留有联系电话*/
    public int chatWithMobile;
    /**
     * Read as a flag by isAssistantHouseNum: any non-zero count gives true.
     */
    public int assistantHouseNum;

    /**
     * 房源图片
     */
    public List<Picture> pictureList;

    /**
     * 竞价房源标签
     */
    public String bidHouseTag;
    public String bidHouseStatus;
    public String bidStartTime;
    /**
     * Bid start and end times are strings, so any ordering check must parse them.
     */
    public String bidEndTime;
    public String bidPrice;
    public String reserveDays;
    public String lookHouseDate;
    public String quotedPrice;
    public String userId;
    public String userName;
    public String userType;
    public String quotedMinPrice;
    /**
     * 室内设施
     */
    public String indoorFacilities;
    public String guid;
    /**
     * 是否是预约房源
     */
    public String preRentTag;
    public String preRentTime;

    /**推广类型**/
    public String activityType;

    public String type;
    public String position;
    public String payType;
    public String hall;
    public String toilet;
    public String kitchen;
    public String balcony;
    public String useArea;
    public String structure;
    public String buildingType;
    public String buildingYear;
    public String supportingFacilities;
    public String videoUrl;
    public String description;
    public String traffic;
    public String supporting;
    public String sincerity;
    public String minSincerityCount;
    public String hasPayMoney;
    public String isPayMoney;
    public String priceUnit;
    public String rightYears;
    public boolean infoTag;
    public String recommendCount;
    public String remark;

    /**
     * Example: entrustStatus 2 or 0 gives true, -1 gives false.
     */
    public boolean isPlat(){
        return entrustStatus != -1;
    }
    
    public boolean hasAdsApply(){

    	// Logs the raw status on every call.
    	Logx.d("<<<---->-->-->-->" + adsApplyStatus);
    	
    	// Null and "0" mean not applied; any other value, even an empty string or "2", gives true.
    	return adsApplyStatus != null && !adsApplyStatus.equals("0");           	
    }
    
    /**
     * Same -1 rule as isPlat: the default 0 also counts as an assistant house.
     */
    public boolean isAssistantHouse(){
        return assistantHouseStatus != -1;
    }

    /**
     * True for any non-zero modelOrderNum, negative values included.
     */
    public boolean isModelHouse(){
        return modelOrderNum != 0;
    }

    /**
     * Both chat checks treat any non-zero value as true, so -1 also counts as yes.
     */
    public boolean isChatWithIM(){
        return chatWithIM != 0;
    }
    public boolean isChatWithMobile(){
        return  chatWithMobile != 0;
    }

    /**
     * Turns the count into a flag: 3 gives true, 0 gives false.
     */
    public boolean isAssistantHouseNum(){
        return assistantHouseNum != 0;
    }

    /**广告申请状态（0为未申请）**/
    public String adsApplyStatus;


    @Override
	public String toString() {
		// Prints most fields in one line, including pictureList through Picture.toString and the
		// private modelOrderNum.
		return "House [bidPrice=" + bidPrice + ", houseId=" + houseId
				+ ", type=" + type + ", propertyType=" + propertyType
				+ ", houseType=" + houseType + ", officeType=" + officeType
				+ ", propertyRight=" + propertyRight + ", activityType="
				+ activityType + ", cityId=" + cityId + ", cityName="
				+ cityName + ", districtId=" + districtId + ", districtName="
				+ districtName + ", businessId=" + businessId
				+ ", businessName=" + businessName + ", villageId=" + villageId
				+ ", villageName=" + villageName + ", address=" + address
				+ ", position=" + position + ", lng=" + lng + ", lat=" + lat
				+ ", mobile=" + mobile + ", rentType=" + rentType
				+ ", payType=" + payType + ", room=" + room + ", hall=" + hall
				+ ", toilet=" + toilet + ", kitchen=" + kitchen + ", balcony="
				+ balcony + ", useArea=" + useArea + ", buildingArea="
				+ buildingArea + ", structure=" + structure + ", buildingType="
				+ buildingType + ", buildingYear=" + buildingYear + ", floar="
				+ floar + ", allFloar=" + allFloar + ", orientation="
				+ orientation + ", renovation=" + renovation
				+ ", supportingFacilities=" + supportingFacilities
				+ ", viewType=" + viewType + ", checkInTime=" + checkInTime
				+ ", createTime=" + createTime + ", updateTime=" + updateTime
				+ ", videoUrl=" + videoUrl + ", title=" + title
				+ ", houseScore=" + houseScore + ", description=" + description
				+ ", traffic=" + traffic + ", supporting=" + supporting
				+ ", houseGoods=" + houseGoods + ", guid=" + guid + ", userId="
				+ userId + ", userName=" + userName + ", userType=" + userType
				+ ", quotedPrice=" + quotedPrice + ", quotedMinPrice="
				+ quotedMinPrice + ", indoorFacilities=" + indoorFacilities
				+ ", bidStartTime=" + bidStartTime + ", bidEndTime="
				+ bidEndTime + ", sincerity=" + sincerity
				+ ", minSincerityCount=" + minSincerityCount + ", preRentTag="
				+ preRentTag + ", preRentTime=" + preRentTime + ", state="
				+ state + ", authStatus=" + authStatus + ", pictureList="
				+ pictureList + ", bidHouseTag=" + bidHouseTag
				+ ", bidHouseStatus=" + bidHouseStatus + ", hasPayMoney="
				+ hasPayMoney + ", reserveDays=" + reserveDays
				+ ", lookHouseDate=" + lookHouseDate + ", id=" + id
				+ ", isPayMoney=" + isPayMoney + ", price=" + price
				+ ", priceUnit=" + priceUnit + ", isOnePrice=" + isOnePrice
				+ ", expends=" + expends + ", pictureUrl=" + pictureUrl
				+ ", rightYears=" + rightYears + ", adsApplyStatus="
				+ adsApplyStatus + ", infoTag=" + infoTag + ", features="
				+ features + ", recommendCount=" + recommendCount
				+ ", remark=" + remark + ", displayCheck=" + displayCheck
				+ ", income=" + income + ", totalIncome=" + totalIncome
				+ ", entrustStatus=" + entrustStatus
				+ ", assistantHouseStatus=" + assistantHouseStatus
				+ ", modelOrderNum=" + modelOrderNum + ", schools=" + schools
				+ ", subways=" + subways + ", buslines=" + buslines
				+ ", chatWithIM=" + chatWithIM + ", chatWithMobile="
				+ chatWithMobile + ", assistantHouseNum=" + assistantHouseNum
				+ "]";
	}
}
