/*
 * Sends a quick listing request for a property and decodes the reply into an entity holding a
 * SimpleOrderNoResult. Sixteen string fields cover location, layout, area, contact, price range,
 * property type and payment type, and setters fill them. buildContent copies each field into a
 * parameter map under a key equal to its field name. Nothing is checked or converted, so floors,
 * area and prices travel as the exact strings that were set. The factory methods hand the base
 * class empty response holders of the matching type.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class FastEntrustApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {
    /**
     * Kept as text beside allFloor; the pair is passed through without any comparison.
     */
    private String floor;// 所在楼层
    private String allFloor;// 总共楼层
    private String cityId;// 城市代码
    private String cityName;// 城市名称
    private String villageName;// 小区名称
    private String room;// 室
    private String hall;// 厅
    private String toilet;// 卫
    /**
     * Sent under the key type; getType is a plain accessor and is unrelated to the reflection Type
     * used in parseResponse.
     */
    private String type;// 朝向
    private String useArea;// 面积
    private String userName;// 用户姓名
    private String mobile;
    /**
     * minPrice and maxPrice are sent as given; no order between them is enforced here.
     */
    private String minPrice;
    private String maxPrice;
    private String propertyType;
    private String payType;

    public FastEntrustApi(Available available) {
        // Passes the constant 3007 and the Available to the base constructor; every field starts
        // null.
        super(3007, available);
    }

    public String getFloor() {
        return floor;
    }

    public String getAllFloor() {
        return allFloor;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getVillageName() {
        return villageName;
    }

    public String getRoom() {
        return room;
    }

    public String getHall() {
        return hall;
    }

    public String getToilet() {
        return toilet;
    }


    public String getType() {
        return type;
    }


    public String getUseArea() {
        return useArea;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public String getPropertyType() {
        return propertyType;
    }

    public String getPayType() {
        return payType;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setAllFloor(String allFloor) {
        this.allFloor = allFloor;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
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

    public void setType(String type) {
        this.type = type;
    }

    public void setUseArea(String useArea) {
        this.useArea = useArea;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public void setMaxPrice(String maxPrice) {
        this.maxPrice = maxPrice;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    @Override
    protected Map<String, Object> buildContent() {

        // There are sixteen distinct keys and each is put even when its value is null, so the map
        // always holds sixteen entries.
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("floor", getFloor());
        params.put("allFloor", getAllFloor());
        params.put("cityId", getCityId());
        params.put("cityName", getCityName());
        params.put("villageName", getVillageName());
        params.put("room", getRoom());
        params.put("hall", getHall());
        params.put("toilet", getToilet());
        params.put("type", getType());
        params.put("useArea", getUseArea());
        // userName's accessors are declared at the end of the class, but the value is read here
        // like any other field.
        params.put("userName", getUserName());
        params.put("mobile", getMobile());
        params.put("minPrice", getMinPrice());
        params.put("maxPrice", getMaxPrice());
        params.put("propertyType", getPropertyType());
        params.put("payType", getPayType());

        return params;
    }


    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
    }


    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<SimpleOrderNoResult>();
    }


    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String content)
            throws Exception {
        Gson gson = new Gson();
        // Inside this method the local variable type shadows the type field. The TypeToken
        // subclass captures ApiResponse.Entity<SimpleOrderNoResult> in spite of erasure.
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        // Empty content yields null and malformed JSON throws; both reach the caller through the
        // throws clause.
        ApiResponse.Entity<SimpleOrderNoResult> entity = gson.fromJson(content, type);
        return entity;
    }

    /**
     * Read by buildContent for the userName key.
     */
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
