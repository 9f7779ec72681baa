/*
 * Holds a user's account balances, currentMoney and kBMoney, as strings, along with the user id.
 */
package com.quavozo.landlord.api.impl.entity;

public class UserAccountInfo {

	public String kBMoney;
	public String currentMoney;
	public String userId;


	@Override
	public String toString() {
		return "UserAccountInfo [currentMoney=" + currentMoney + ", kBMoney=" + kBMoney + ", userId=" + userId + "]";
	}
}
