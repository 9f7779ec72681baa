/*
 * Builds the parameters for a house search sent over the socket layer and parses the reply into a
 * Page of House objects. Callers fill any subset of the string filter, paging and sorting fields
 * through the setters. When the base class asks for the request body, buildContent copies those
 * values into a map under fixed keys. parseResponse turns the returned JSON into an
 * ApiResponse.Entity that holds the page, and newApiResponse and newSocketApiResponse give the
 * base class empty typed holders for the result.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.House;
import com.quavozo.landlord.api.impl.entity.Page;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * The type argument Page<House> ties together the factory and parse methods below, which must all
 * agree on it.
 */
public class HouseListApi extends ApiRequestSocketUiCallback<Page<House>> {
    /**
     * Paging values are kept as strings and sent without conversion. No range check is done here,
     * so the server receives whatever text the caller set.
     */
    private String rows;
    private String start;
    private String keyword;
    /**
     * Sort selectors for price, usable area and update time; each is sent under its own key and
     * may be null.
     */
    private String orderPrice;
    private String orderUseArea;
    private String orderUpdateTime;
    /**
     * Each field defaults to null, and buildContent still adds a key for it because HashMap
     * accepts null values. Unset filters therefore appear as null entries instead of being left
     * out.
     */
    private String houseId;
    private String type;
    private String propertyType;
    private String houseType;
    private String officeType;
    private String activityType;
    /**
     * cityId and cityName are set independently and both are sent; nothing here checks that they
     * agree.
     */
    private String cityId;
    private String cityName;
    private String districtName;
    private String businessName;
    /**
     * queryPrice, queryArea, queryRoom, queryFloar and queryLocation are free-form strings. This
     * class never parses them, so any range format is whatever the caller and server agree on.
     */
    private String queryPrice;
    private String companyName;
    private String villageName;
    private String address;
    private String rentType;
    private String room;
    private String hall;
    private String structure;
    private String buildingType;
    private String floar;
    private String allFloar;
    private String orientation;
    private String renovation;
    private String viewType;
    private String title;
    private String queryLocation;
    private String preRentTag;
    private String queryFloar;
    private String features;
    private String queryRoom;
    private String queryArea;
    /**
     * The subway line and station ids are sent separately; the class does not require one when the
     * other is set.
     */
    private String subwayLineId;
    private String subwayStationId;
    /**
     * Stored under this name but sent under the key "supportingFacilities".
     */
    private String facilities;
    private String bidHouseTag;
    /**
     * The number is passed unchanged to the socket request base class together with the
     * availability object; the other request classes here each pass a different number.
     */
    public HouseListApi(Available available) {
        super(3008, available);
    }

    public String getQueryArea() {
        return queryArea;
    }

    public void setQueryArea(String queryArea) {
        this.queryArea = queryArea;
    }

    public String getFacilities() {
        return facilities;
    }

    public String getBidHouseTag() {
        return bidHouseTag;
    }

    public void setBidHouseTag(String bidHouseTag) {
        this.bidHouseTag = bidHouseTag;
    }

    public void setFacilities(String facilities) {
        this.facilities = facilities;
    }

    public String getPreRentTag() {
        return preRentTag;
    }

    public String getQueryRoom() {
        return queryRoom;
    }

    public String getSubwayLineId() {
        return subwayLineId;
    }

    public void setSubwayLineId(String subwayLineId) {
        this.subwayLineId = subwayLineId;
    }

    public String getSubwayStationId() {
        return subwayStationId;
    }

    public void setSubwayStationId(String subwayStationId) {
        this.subwayStationId = subwayStationId;
    }

    public void setQueryRoom(String queryRoom) {
        this.queryRoom = queryRoom;
    }

    public String getFeatures() {
        return features;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    public String getQueryFloar() {
        return queryFloar;
    }

    public void setQueryFloar(String queryFloar) {
        this.queryFloar = queryFloar;
    }

    public void setPreRentTag(String preRentTag) {
        this.preRentTag = preRentTag;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getRows() {
        return rows;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    public String getOrderUseArea() {
        return orderUseArea;
    }

    public void setOrderUseArea(String orderUseArea) {
        this.orderUseArea = orderUseArea;
    }

    public String getOrderUpdateTime() {
        return orderUpdateTime;
    }

    public void setOrderUpdateTime(String orderUpdateTime) {
        this.orderUpdateTime = orderUpdateTime;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public String getHouseType() {
        return houseType;
    }

    public void setHouseType(String houseType) {
        this.houseType = houseType;
    }

    public String getOfficeType() {
        return officeType;
    }

    public void setOfficeType(String officeType) {
        this.officeType = officeType;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getQueryPrice() {
        return queryPrice;
    }

    public void setQueryPrice(String queryPrice) {
        this.queryPrice = queryPrice;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getVillageName() {
        return villageName;
    }

    public void setVillageName(String villageName) {
        this.villageName = villageName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRentType() {
        return rentType;
    }

    public void setRentType(String rentType) {
        this.rentType = rentType;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getHall() {
        return hall;
    }

    public void setHall(String hall) {
        this.hall = hall;
    }

    public String getStructure() {
        return structure;
    }

    public void setStructure(String structure) {
        this.structure = structure;
    }

    public String getBuildingType() {
        return buildingType;
    }

    public void setBuildingType(String buildingType) {
        this.buildingType = buildingType;
    }

    public String getFloar() {
        return floar;
    }

    public void setFloar(String floar) {
        this.floar = floar;
    }

    public String getAllFloar() {
        return allFloar;
    }

    public void setAllFloar(String allFloar) {
        this.allFloar = allFloar;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getRenovation() {
        return renovation;
    }

    public void setRenovation(String renovation) {
        this.renovation = renovation;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getQueryLocation() {
        return queryLocation;
    }

    public void setQueryLocation(String queryLocation) {
        this.queryLocation = queryLocation;
    }

    /**
     * Returns a new empty holder on every call, which the base class fills with the parsed result.
     */
    @Override
    public ApiResponse<Page<House>> newApiResponse() {
        return new ApiResponse<Page<House>>();
    }

    /**
     * content is the raw JSON reply text from the socket exchange.
     */
    @Override
    public ApiResponse.Entity<Page<House>> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // A TypeToken subclass is needed because generic types are erased at runtime. Without it
        // Gson could not tell that the payload is a Page of House and would build untyped maps
        // instead.
        Type type = new TypeToken<ApiResponse.Entity<Page<House>>>(){}.getType();
        // Malformed JSON makes Gson throw, and the exception leaves through this method's throws
        // clause; null content yields null.
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<House>>> newSocketApiResponse() {
        // Socket-level wrapper whose payload is the ApiResponse holder above, so both factory
        // methods must use the same type argument.
        return new SocketApiResponse<ApiResponse<Page<House>>>();
    }

    /**
     * Called by the base class to get the request body. Each call builds a fresh HashMap, so a
     * setter called later affects only maps built afterwards.
     */
    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        // Most keys match their field names. The order of the puts has no effect because HashMap
        // keeps no order.
        map.put("rows", getRows());
        map.put("start", getStart());
        map.put("keyword", getKeyword());
        map.put("orderPrice", getOrderPrice());
        map.put("orderUseArea", getOrderUseArea());
        map.put("orderUpdateTime", getOrderUpdateTime());
        map.put("houseId", getHouseId());
        map.put("type", getType());
        map.put("propertyType", getPropertyType());
        map.put("houseType", getHouseType());
        map.put("officeType", getOfficeType());
        map.put("activityType", getActivityType());
        map.put("cityId",getCityId());
        map.put("cityName", getCityName());
        map.put("districtName", getDistrictName());
        map.put("businessName", getBusinessName());
        map.put("queryPrice", getQueryPrice());
        map.put("companyName", getCompanyName());
        map.put("villageName", getVillageName());
        map.put("address", getKeyword());
        map.put("rentType", getRentType());
        map.put("room", getRoom());
        map.put("hall", getHall());
        map.put("structure", getStructure());
        map.put("floar", getFloar());
        map.put("allFloar", getAllFloar());
        map.put("orientation", getOrientation());
        map.put("renovation", getRenovation());
        map.put("viewType", getViewType());
        map.put("title", getKeyword());
        map.put("queryLocation", getQueryLocation());
        map.put("preRentTag", getPreRentTag());
        map.put("queryFloar", getQueryFloar());
        map.put("features", getFeatures());
        map.put("queryRoom", getQueryRoom());
        map.put("queryArea", getQueryArea());
        map.put("subwayLineId", getSubwayLineId());
        map.put("subwayStationId", getSubwayStationId());
        // This key differs from the name of the field that supplies its value.
        map.put("supportingFacilities", getFacilities());
        map.put("bidHouseTag", getBidHouseTag());
        // The returned map is a new object, so changing it does not touch these fields.
        return map;
    }
}
