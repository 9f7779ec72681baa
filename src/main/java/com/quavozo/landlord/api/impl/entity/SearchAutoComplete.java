/*
 * Holds one autocomplete search response: the matching place entries, a session id and a sum
 * string.
 */
package com.quavozo.landlord.api.impl.entity;

import java.util.List;

public class SearchAutoComplete {

	public List<SearchAutoCompleteInfo> list;
	public String sessionId;
	public String sum;

	@Override
	public String toString() {
		return "SearchAutoComplete [list=" + list + ", sessionId=" + sessionId + ", sum=" + sum + "]";
	}

}
