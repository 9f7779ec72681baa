/*
 * Fetches the demands tied to one user through the socket request base class, sending a user id
 * and reading back a list of Demand. Callers set the user id first; buildContent puts it under the
 * "userId" key, and parseResponse decodes the reply JSON into an ApiResponse.Entity holding the
 * list. The two new... methods hand out empty response holders of matching generic types.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.Demand;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

public class UserDemandApi extends ApiRequestSocketUiCallback<List<Demand>> {

	private String mUserId;

	public UserDemandApi(Available available) {
		super(3037, available);
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	public String getUserId() {
		return mUserId;
	}
	
	@Override
	public ApiResponse<List<Demand>> newApiResponse() {
		return new ApiResponse<List<Demand>>();
	}

	@Override
	public ApiResponse.Entity<List<Demand>> parseResponse(String response) throws Exception {
		Gson gson = new Gson();
		Type type = new TypeToken<ApiResponse.Entity<List<Demand>>>(){}.getType();
		return gson.fromJson(response, type);
	}
	
	public SocketApiResponse<ApiResponse<List<Demand>>> newSocketApiResponse() {
		return new SocketApiResponse<ApiResponse<List<Demand>>>();
	};
	
	@Override
	protected Map<String, Object> buildContent() {
		Map<String, Object> content = new HashMap<String, Object>();
		// The field is read when this runs, so setUserId must come first; if it never ran, the key
		// is still put with a null value.
		content.put("userId", getUserId());
		return content;
	}

}
