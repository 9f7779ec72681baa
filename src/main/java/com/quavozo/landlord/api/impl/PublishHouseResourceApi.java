/*
 * Collects a house listing in 49 string fields and sends it as one socket request whose result is
 * a SimpleResult. There are no getters, so callers use only the setters, and buildContent then
 * copies every field into a fresh map. The public constructor fixes the publish command. The
 * protected one lets a subclass reuse the same fields and content under its own command number.
 * Gson decodes the reply into an ApiResponse.Entity of SimpleResult.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.SimpleResult;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 发布房源, command 3013 (Constant.COMMAND_PUBLISH_HOUSE_RESOURCE): type "0" 出租, "1" 出售.
 * <br/>The keys are the House fields the server stores, so a listing reads back as it was sent; a
 * field left unset is sent as null. The reply's result carries the new houseId.
 * <br/>UpdateHouseResourceApi sends the same fields for a stored house (houseId) as command 3016.
 */
public class PublishHouseResourceApi extends ApiRequestSocketUiCallback<SimpleResult> {
    /**
     * All fields are strings, so a room count of 3 or a floor of 12 is set and sent as the text
     * "3" or "12"; no parsing or range check happens here.
     */
    private String userId;
    private String type;
    private String houseId;
    private String propertyType;
    private String address;
    /**
     * Location comes in id and name pairs for business, city, district and village; each pair is
     * sent as given, and nothing here checks that an id matches its name.
     */
    private String businessId;
    private String businessName;
    private String cityId;
    private String cityName;
    private String districtId;
    private String districtName;
    private String villageId;
    private String villageName;
    /**
     * room, hall, toilet, kitchen and balcony go out as five separate keys, not as one combined
     * layout string.
     */
    private String room;
    private String hall;
    private String toilet;
    private String kitchen;
    private String balcony;
    private String buildingArea;
    private String orientation;
    /**
     * floar and allFloar are spelled this way in both the fields and the key strings; the keys are
     * literals, so renaming the field alone leaves the wire name unchanged.
     */
    private String floar;
    private String allFloar;
    private String houseType;
    private String buildingType;
    private String renovation;
    private String rightYears;
    private String propertyRight;
    private String buildingYear;
    /**
     * quotedPrice and isOnePrice are sent as independent text values; the price is not formatted
     * or converted here.
     */
    private String quotedPrice;
    private String isOnePrice;
    /**
     * rentType and payType are passed through whether type is rent or sale; no field is dropped
     * because of type.
     */
    private String rentType;
    private String payType;
    private String title;
    private String description;
    private String userName;
    /**
     * mobile is filled by setMoblie and buslines by setBusLines; these are the only two setters
     * not named exactly after their field and key.
     */
    private String mobile;
    private String lookHouseDate;
    /**
     * guid, picType and picId are plain strings passed through unchanged; this request does not
     * upload or look up pictures itself.
     */
    private String guid;
    private String picType;
    private String picId;
    private String features;
    private String supportingFacilities;
    /**
     * preRentTag and preRentTime go out independently; nothing here requires one when the other is
     * set.
     */
    private String preRentTag;
    private String preRentTime;
    /**
     * chatWithIM and chatWithMobile are separate values sent as text, so both, either or neither
     * may be set.
     */
    private String chatWithIM;
    private String chatWithMobile;
    /**
     * schools, subways and buslines each hold a single string, so a list of several entries must
     * already be joined by the caller.
     */
    private String schools;
    private String subways;
    private String buslines;

    /**
     * Delegates to the protected constructor, so both paths share one call to the base class.
     */
    public PublishHouseResourceApi(Available available) {
        this(Constant.COMMAND_PUBLISH_HOUSE_RESOURCE, available);
    }

    /**
     * Only the command passed up differs from the public constructor; the fields and content stay
     * as defined here.
     */
    protected PublishHouseResourceApi(int command, Available available) {
        super(command, available);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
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

    public void setVillageId(String villageId) {
        this.villageId = villageId;
    }

    public void setVillageName(String villageName) {
        this.villageName = villageName;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public void setHall(String hall) {
        this.hall = hall;
    }

    public void setToilet(String toilet) {
        this.toilet = toilet;
    }

    public void setKitchen(String kitchen) {
        this.kitchen = kitchen;
    }

    public void setBalcony(String balcony) {
        this.balcony = balcony;
    }

    public void setBuildingArea(String buildingArea) {
        this.buildingArea = buildingArea;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setFloar(String floar) {
        this.floar = floar;
    }

    public void setAllFloar(String allFloar) {
        this.allFloar = allFloar;
    }

    public void setHouseType(String houseType) {
        this.houseType = houseType;
    }

    public void setBuildingType(String buildingType) {
        this.buildingType = buildingType;
    }

    public void setRenovation(String renovation) {
        this.renovation = renovation;
    }

    public void setRightYears(String rightYears) {
        this.rightYears = rightYears;
    }

    public void setPropertyRight(String propertyRight) {
        this.propertyRight = propertyRight;
    }

    public void setBuildingYear(String buildingYear) {
        this.buildingYear = buildingYear;
    }

    public void setQuotedPrice(String quotedPrice) {
        this.quotedPrice = quotedPrice;
    }

    public void setIsOnePrice(String isOnePrice) {
        this.isOnePrice = isOnePrice;
    }

    public void setRentType(String rentType) {
        this.rentType = rentType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setMoblie(String mobile) {
        this.mobile = mobile;
    }

    public void setLookHouseDate(String lookHouseDate) {
        this.lookHouseDate = lookHouseDate;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setPicType(String picType) {
        this.picType = picType;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    public void setSupportingFacilities(String supportingFacilities) {
        this.supportingFacilities = supportingFacilities;
    }

    public void setPreRentTag(String preRentTag) {
        this.preRentTag = preRentTag;
    }

    public void setPreRentTime(String preRentTime) {
        this.preRentTime = preRentTime;
    }

    public void setChatWithIM(String chatWithIM) {
        this.chatWithIM = chatWithIM;
    }

    public void setChatWithMobile(String chatWithMobile) {
        this.chatWithMobile = chatWithMobile;
    }

    public void setSchools(String schools) {
        this.schools = schools;
    }

    public void setSubways(String subways) {
        this.subways = subways;
    }

    public void setBusLines(String buslines) {
        this.buslines = buslines;
    }

    @Override
    protected Map<String, Object> buildContent() {
        // A new HashMap on each call holds the current field values, so calling it again after
        // more setters reflects the changes; HashMap keeps no insertion order, so the order of the
        // puts has no effect.
        Map<String, Object> content = new HashMap<String, Object>();
        // Each of the 49 fields is put once, under a key spelled exactly like the field name,
        // including floar, allFloar and buslines.
        content.put("userId", userId);
        content.put("type", type);
        content.put("houseId", houseId);
        content.put("propertyType", propertyType);
        content.put("address", address);
        content.put("businessId", businessId);
        content.put("businessName", businessName);
        content.put("cityId", cityId);
        content.put("cityName", cityName);
        content.put("districtId", districtId);
        content.put("districtName", districtName);
        content.put("villageId", villageId);
        content.put("villageName", villageName);
        content.put("room", room);
        content.put("hall", hall);
        content.put("toilet", toilet);
        content.put("kitchen", kitchen);
        content.put("balcony", balcony);
        content.put("buildingArea", buildingArea);
        content.put("orientation", orientation);
        content.put("floar", floar);
        content.put("allFloar", allFloar);
        content.put("houseType", houseType);
        content.put("buildingType", buildingType);
        content.put("renovation", renovation);
        content.put("rightYears", rightYears);
        content.put("propertyRight", propertyRight);
        content.put("buildingYear", buildingYear);
        content.put("quotedPrice", quotedPrice);
        content.put("isOnePrice", isOnePrice);
        content.put("rentType", rentType);
        content.put("payType", payType);
        content.put("title", title);
        content.put("description", description);
        content.put("userName", userName);
        content.put("mobile", mobile);
        content.put("lookHouseDate", lookHouseDate);
        content.put("guid", guid);
        content.put("picType", picType);
        content.put("picId", picId);
        content.put("features", features);
        content.put("supportingFacilities", supportingFacilities);
        content.put("preRentTag", preRentTag);
        content.put("preRentTime", preRentTime);
        content.put("chatWithIM", chatWithIM);
        content.put("chatWithMobile", chatWithMobile);
        content.put("schools", schools);
        content.put("subways", subways);
        content.put("buslines", buslines);
        return content;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String response) throws Exception {
        Gson gson = new Gson();
        // The TypeToken preserves SimpleResult as the Entity's type argument, so Gson builds that
        // class for the result.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        return gson.fromJson(response, type);
    }
}
