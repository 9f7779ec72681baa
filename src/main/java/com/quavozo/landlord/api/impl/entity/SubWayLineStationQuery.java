/*
 * Holds a subway line and station query response: a sum, CityBusiness entries and a session id.
 */
package com.quavozo.landlord.api.impl.entity;

import java.util.List;

public class SubWayLineStationQuery {

	public String sum;
	public List<CityBusiness> list;
	public String sessionId;

	@Override
	public String toString() {
		return "SubWayLineStationQuery [sum=" + sum + ", list=" + list + ", sessionId=" + sessionId + "]";
	}
	
}
