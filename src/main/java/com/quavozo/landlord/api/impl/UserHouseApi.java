/*
 * Fetches a list of House records for a user through the socket request base class, sending start,
 * rows, auth status and isPlat values, all held as strings. Setters fill the five fields,
 * buildContent copies them into the request map, and parseResponse turns the JSON reply into an
 * ApiResponse.Entity wrapping List<House>.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.House;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

public class UserHouseApi extends ApiRequestSocketUiCallback<List<House>> {

	private String start;
	private String rows;
	private String userId;
	private String authStatus;
	private String isPlat;

	public UserHouseApi(Available available) {
		super(3020, available);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getAuthStatus() {
		return authStatus;
	}

	public void setAuthStatus(String authStatus) {
		this.authStatus = authStatus;
	}

	public String getRows() {
		return rows;
	}

	public void setRows(String rows) {
		this.rows = rows;
	}
	
	public String getIsPlat() {
		return isPlat;
	}

	public void setIsPlat(String isPlat) {
		this.isPlat = isPlat;
	}

	@Override
	public ApiResponse<List<House>> newApiResponse() {
		return new ApiResponse<List<House>>();
	}

	@Override
	public ApiResponse.Entity<List<House>> parseResponse(String response) throws Exception {
		Gson gson = new Gson();
		// The anonymous TypeToken subclass captures ApiResponse.Entity<List<House>> with its type
		// arguments, so Gson builds House objects in the list rather than generic maps; malformed
		// JSON makes fromJson throw, and the throws clause passes that on.
		Type type = new TypeToken<ApiResponse.Entity<List<House>>>() {
		}.getType();
		return gson.fromJson(response, type);
	}

	public SocketApiResponse<ApiResponse<List<House>>> newSocketApiResponse() {
		return new SocketApiResponse<ApiResponse<List<House>>>();
	};

	@Override
	protected Map<String, Object> buildContent() {
		// Every key is always put, even when its setter never ran: an unset field goes in as a
		// null value, which HashMap accepts.
		Map<String, Object> content = new HashMap<String, Object>();
		content.put("userId", getUserId());
		content.put("rows", getRows());
		content.put("authStatus", getAuthStatus());		
		content.put("start", getStart());	
		content.put("isPlat", getIsPlat());		
		return content;
	}
}
