/*
 * Wraps one page of results: the items in list plus start, rows, total sum and a session id, with
 * counts kept as strings.
 */
package com.quavozo.landlord.api.impl.entity;

import java.util.List;

public class Page<T> {
	public List<T> list;
	public String rows;
	public String sessionId;
	public String start;
	public String sum;

	@Override
	public String toString() {
		return "Page [list=" + list + ", rows=" + rows + ", sessionId="
				+ sessionId + ", start=" + start + ", sum=" + sum + "]";
	}
	
}
