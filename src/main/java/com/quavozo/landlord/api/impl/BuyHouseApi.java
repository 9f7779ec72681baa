/*
 * Builds a request from 22 fields, all strings except the serviceItems list, copies each into the
 * request map under its own name, hands 3036 and the Available to the base constructor, and reads
 * the reply JSON into an Entity holding a SimpleOrderNoResult. Nothing here checks the fields, so
 * what is sent is exactly what the setters received, nulls included.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.ServiceItems;
import com.quavozo.landlord.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 新增抢单订单
 */
public class BuyHouseApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {
    /**
     * Every field starts null and keeps whatever its setter is given; this class requires none of
     * them.
     */
    private String userId;
    private String roomerName;
    private String roomerPhone;
    private String type;
    /**
     * Amounts and ranges are strings, not numbers, so no parsing or ordering check happens here; a
     * priceMin above priceMax, say 5000 and 3000, is sent unchanged.
     */
    private String sincerityAmount;
    private String priceMin;
    private String priceMax;
    private String areaMin;
    private String areaMax;
    private String room;
    private String towards;

    private String propertyType;//大类字段


    /**
     * Location comes as id and name pairs for city, district and business, and both halves of each
     * pair are sent.
     */
    private String cityId;
    private String cityName;
    private String districtId;
    private String districtName;
    private String businessId;
    private String businessName;
    /**
     * The list reference is stored and later put into the map as is, not copied.
     */
    private List<ServiceItems> serviceItems;

    private String desc;
    /**
     * 房源限定条件
     */
    private String itemType;
    /**
     * 房源限定范围
     */
    private String quantity;


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public String getRoomerName() {
        return roomerName;
    }

    public String getRoomerPhone() {
        return roomerPhone;
    }

    public String getType() {
        return type;
    }

    public String getSincerityAmount() {
        return sincerityAmount;
    }

    public String getPriceMin() {
        return priceMin;
    }

    public String getPriceMax() {
        return priceMax;
    }

    public String getAreaMin() {
        return areaMin;
    }

    public String getAreaMax() {
        return areaMax;
    }

    public String getRoom() {
        return room;
    }

    public String getTowards() {
        return towards;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getDistrictId() {
        return districtId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public String getBusinessId() {
        return businessId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public List<ServiceItems> getServiceItems() {
        return serviceItems;
    }

    public void setServiceItems(List<ServiceItems> serviceItems) {
        this.serviceItems = serviceItems;
    }

    public String getDesc() {
        return desc;
    }

    public String getItemType() {
        return itemType;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setRoomerName(String roomerName) {
        this.roomerName = roomerName;
    }

    public void setRoomerPhone(String roomerPhone) {
        this.roomerPhone = roomerPhone;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSincerityAmount(String sincerityAmount) {
        this.sincerityAmount = sincerityAmount;
    }

    public void setPriceMin(String priceMin) {
        this.priceMin = priceMin;
    }

    public void setPriceMax(String priceMax) {
        this.priceMax = priceMax;
    }

    public void setAreaMin(String areaMin) {
        this.areaMin = areaMin;
    }

    public void setAreaMax(String areaMax) {
        this.areaMax = areaMax;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public void setTowards(String towards) {
        this.towards = towards;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    /**
     * This is the only constructor even though it sits after the accessors; it passes 3036 and the
     * Available to the base class.
     */
    public BuyHouseApi(Available available) {
        super(3036, available);
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        // This method, newSocketApiResponse and parseResponse all use SimpleOrderNoResult, the
        // class's type argument, so changing the result type means changing all three overrides.
        return new ApiResponse<SimpleOrderNoResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String json) throws Exception {
        Gson gson = new Gson();
        // The local variable type shadows the field type here, so this line and the fromJson call
        // use the Gson Type, not the type string.
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Keys match the field names one for one; there are 22 of them, and a new field is not
        // sent unless its put is added here.
        map.put("userId", getUserId());
        map.put("roomerName", getRoomerName());
        map.put("roomerPhone", getRoomerPhone());
        map.put("type", getType());
        map.put("sincerityAmount", getSincerityAmount());
        map.put("priceMin", getPriceMin());
        map.put("priceMax", getPriceMax());
        map.put("areaMin", getAreaMin());
        map.put("areaMax", getAreaMax());
        map.put("room", getRoom());
        map.put("towards", getTowards());
        // HashMap keeps no insertion order, so the grouping of these puts has no effect on the
        // map.
        map.put("desc", getDesc());

        map.put("cityId", getCityId());
        map.put("cityName", getCityName());
        map.put("districtId", getDistrictId());
        map.put("districtName", getDistrictName());
        map.put("businessId", getBusinessId());
        map.put("businessName", getBusinessName());
        // The list goes in as a list object rather than a string, unlike every other value in this
        // map.
        map.put("serviceItems", getServiceItems());
        map.put("itemType", getItemType());
        map.put("quantity", getQuantity());
        map.put("propertyType", this.getPropertyType());

        return map;
    }
}
