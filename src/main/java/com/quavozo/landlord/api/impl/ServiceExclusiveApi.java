/*
 * Sends a six-field request under code 3070 and decodes the reply into a SimpleOrderNoResult.
 * Callers set realName, userId, mobile, houseId, cityId and cityName through setters before the
 * content is built. buildContent reads them through the getters at that moment, so a setter called
 * after one build changes only what later builds send.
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

public class ServiceExclusiveApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {

	/**
	 * The field is spelled UserId, but the request key comes from buildContent, not from the field
	 * name, so it is sent as "userId".
	 */
	private String UserId;
	private String mobile;
	private String houseId;
	private String cityId;
	private String cityName;
	private String realName;

	/**
	 * Nothing is taken in the constructor apart from the listener, so all six values start out
	 * null.
	 */
	public ServiceExclusiveApi(Available listener) {
		super(3070, listener);
	}

	public String getUserId() {
		return UserId;
	}

	public String getMobile() {
		return mobile;
	}

	public String getHouseId() {
		return houseId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setHouseId(String houseId) {
		this.houseId = houseId;
	}

	public String getCityId() {
		return cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	/**
	 * The map always holds all six keys; any value left unset goes in as null, since HashMap
	 * allows null values.
	 */
	@Override
	protected Map<String, Object> buildContent() {
		Map<String, Object> content = new HashMap<String, Object>();
		content.put("realName", getRealName());
		content.put("userId", getUserId());
		content.put("mobile", getMobile());
		content.put("houseId", getHouseId());
		content.put("cityId", getCityId());
		content.put("cityName", getCityName());
		return content;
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
	public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String message) throws Exception {
		// The TypeToken keeps the generic Entity type so that Gson builds a SimpleOrderNoResult
		// payload; malformed JSON throws out of this method.
		Gson gson = new Gson();
		Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
		}.getType();
		ApiResponse.Entity<SimpleOrderNoResult> entity = gson.fromJson(message, type);
		return entity;
	}
}
