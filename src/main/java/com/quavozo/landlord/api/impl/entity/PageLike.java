/*
 * A lighter page wrapper with only items, sum and session id.
 */
package com.quavozo.landlord.api.impl.entity;

import java.util.ArrayList;

public class PageLike<T> {
	public String sessionId;
	public String sum;

	public ArrayList<T> list;
}
