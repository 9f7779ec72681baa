/*
 * Holds one user message: its id, receiver, title, content, creation time and a read state stored
 * as a string.
 */
package com.quavozo.landlord.api.impl.entity;

public class UserMessage {
	public int id;
	public String receiveUserId;
	public String title;
	public String content;
	public String createTime;
	public String isRead;

	public boolean isRead() {
		// Accepts "true" in any case or "1"; null and any other value read as unread.
		return "true".equalsIgnoreCase(isRead) || "1".equals(isRead);
	}
}
