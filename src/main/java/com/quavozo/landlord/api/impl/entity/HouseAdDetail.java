package com.quavozo.landlord.api.impl.entity;

/**
 * 立即上广告的详情信息实体类
 */
public class HouseAdDetail {
	public String cityId;                   //城市ID
    public String cityName;                 //城市名
    /**
     * The field names must match the JSON keys, spelling included.
     */
    public String dinstinctId;              //商圈ID
    public String distinctName;             //商圈名
    public String subwayId;                 //地铁线ID
    public String subwayName;               //地铁线名
    public String date;                     //广告日期
    /**
     * index, position and itemPosition locate the chosen ad slot and default to 0.
     */
    public int index;                       //当前页码
    public int position;                    //第几行的广告
    public int itemPosition;                //第几个广告
    public String priceRange;               //价格区间
    public int room;                        //几室

}
