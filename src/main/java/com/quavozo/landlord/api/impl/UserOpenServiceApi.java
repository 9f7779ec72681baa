/*
 * Sends a user id and a demand id through the socket request base class and reads back a single
 * UserOpenServiceEntivy rather than a list. Both ids must be set before buildContent runs, because
 * it reads the fields at call time; parseResponse decodes the JSON reply with Gson into an
 * ApiResponse.Entity of that type.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.UserOpenServiceEntivy;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class UserOpenServiceApi extends ApiRequestSocketUiCallback<UserOpenServiceEntivy> {

	private String userId;
	private String demandId;
	
	public UserOpenServiceApi(Available available) {
		super(3063, available);
	}

	public String getUserId() {
		return userId;
	}

	public String getDemandId() {
		return demandId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setDemandId(String demandId) {
		this.demandId = demandId;
	}

	@Override
	public ApiResponse<UserOpenServiceEntivy> newApiResponse() {
		return new ApiResponse<UserOpenServiceEntivy>();
	}

	@Override
	public ApiResponse.Entity<UserOpenServiceEntivy> parseResponse(String response) throws Exception {
		Gson gson = new Gson();
		// TypeToken keeps the generic argument, so the entity is built as UserOpenServiceEntivy
		// instead of a map.
		Type type = new TypeToken<ApiResponse.Entity<UserOpenServiceEntivy>>(){}.getType();
		return gson.fromJson(response, type);
	}
	
	public SocketApiResponse<ApiResponse<UserOpenServiceEntivy>> newSocketApiResponse() {
		return new SocketApiResponse<ApiResponse<UserOpenServiceEntivy>>();
	};
	
	@Override
	protected Map<String, Object> buildContent() {
		Map<String, Object> content = new HashMap<String, Object>();
		// An id left unset is sent as a null value under its key.
		content.put("userId", getUserId());
		content.put("demandId", getDemandId());
		return content;
	}

}
