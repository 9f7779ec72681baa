/*
 * Carries one autocomplete match as plain strings: an address and a location, plus paired id and
 * name fields for city, business, village and the distinct level.
 */
package com.quavozo.landlord.api.impl.entity;

public class SearchAutoCompleteInfo {

	public String address;
	public String businessId;
	public String businessName;
	public String cityId;
	public String cityName;
	public String distinctId;
	public String distinctName;
	public String location;
	public String villageId;
	public String villageName;

	@Override
	public String toString() {
		// Prints every field in declaration order, for logging.
		return "SearchAutoCompleteInfo [address=" + address + ", businessId=" + businessId + ", businessName=" + businessName + ", cityId=" + cityId + ", cityName=" + cityName + ", distinctId=" + distinctId + ", distinctName=" + distinctName + ", location=" + location + ", villageId=" + villageId + ", villageName=" + villageName + "]";
	}
}
