/*
 * Counts a user's services by type, one public int per type.
 */
package com.quavozo.landlord.api.impl.entity;

public class ServiceCount {

	public int adsService;
	public int assistantService;
	public int entrustService;
	public int houseBankService;
	public int houseModelService;

	/**
	 * Sums the five counters; for example, 1 ads service plus 2 entrust services gives 3.
	 */
	public int getAllServiceCount() {
		return adsService + houseBankService + houseModelService + assistantService + entrustService;
	}

	/**
	 * True when the summed counters exceed zero, so all-zero fields mean no service.
	 */
	public boolean hasService() {
		return getAllServiceCount() > 0;
	}
}
