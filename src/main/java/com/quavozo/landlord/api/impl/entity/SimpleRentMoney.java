/*
 * Holds a rent amount plus pay type and rent money type, each as id and text.
 */
package com.quavozo.landlord.api.impl.entity;

public class SimpleRentMoney {

	public String rentMoney;
	public String payTypeId;
	public String payTypeText;
	public String rentMoneyTypeId;
	public String rentMoneyTypeText;

}
