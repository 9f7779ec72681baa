package com.quavozo.landlord.api.impl.entity;

public class PerfectInformationEntity {
	public String userId;
	public String guid;
	public String mobile;
	/**
	 * deposit and mortgage are separate fields; money values stay strings and are not validated.
	 */
	public String deposit;
	public String demandId;

	public String userName;
	public String firstPay;//首付
	public String pay;//月付
	public String firstYearRent;//第一年租金
	public String secondYearRent;//第二年租金
	public String payDay;//打款时间
	public String contractUrl;//合同url
	public String billUrl;//打款凭证url
	public String startDate;//合同开始时间
	public String endDate;//合同结束时间
	public String landlordMobile;//房东手机号
	public String landlord;//房东名称
	public String mortgage;//押金
	public String rentPrice;//租金
	public String cardNum;//银行卡号
	public String bankName;//银行名称

}
