/*
 * Gathers the deposit-guarantee details a user completes (lease dates and rents, deposit, landlord
 * contact, bank card, picture guid) into one request for Constant.COMMAND_SECURITY and reads back
 * a SimpleOrderNoResult. Callers create it with an Available and fill it through the setters, and
 * the base ApiRequestSocketUiCallback does the rest. buildContent turns the fields into the
 * request body, parseResponse decodes the reply JSON, and the two factory methods supply empty
 * holders. buildContent reads the fields when it runs, so every setter has to be called before
 * that point.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 押金保障-完善资料: 租房合同、租金、押金、房东和收款银行卡信息, 返回服务费的待支付订单号
 */
public class PerfectInformationApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {

    /**
     * Each field is a String, amounts and dates included. This class neither parses nor checks any
     * of them, so the value sent is exactly what the caller set, and a field that is never set
     * stays null.
     */
    private String userId;
    private String demandId; // 需求单id
    private String guid; // 合同和打款凭证图片的guid
    private String mobile;
    private String landlord; // 房东名称
    private String landlordMobile; // 房东手机号
    private String startDate; // 合同开始时间
    private String endDate; // 合同结束时间
    private String rentPrice; // 租金
    private String firstYearRent; // 第一年租金
    private String secondYearRent; // 第二年租金
    private String pay; // 月付
    private String firstPay; // 首付
    private String payDay; // 打款时间
    /**
     * Sent under its own key "deposit", separately from mortgage; neither value is filled from the
     * other here.
     */
    private String deposit;
    private String mortgage; // 押金
    private String cardNum; // 银行卡号
    private String bankName; // 银行名称

    /**
     * Every instance uses the same command; only the Available differs between callers.
     */
    public PerfectInformationApi(Available available) {
        super(Constant.COMMAND_SECURITY, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDemandId() {
        return demandId;
    }

    public void setDemandId(String demandId) {
        this.demandId = demandId;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getLandlord() {
        return landlord;
    }

    public void setLandlord(String landlord) {
        this.landlord = landlord;
    }

    public String getLandlordMobile() {
        return landlordMobile;
    }

    public void setLandlordMobile(String landlordMobile) {
        this.landlordMobile = landlordMobile;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getRentPrice() {
        return rentPrice;
    }

    public void setRentPrice(String rentPrice) {
        this.rentPrice = rentPrice;
    }

    public String getFirstYearRent() {
        return firstYearRent;
    }

    public void setFirstYearRent(String firstYearRent) {
        this.firstYearRent = firstYearRent;
    }

    public String getSecondYearRent() {
        return secondYearRent;
    }

    public void setSecondYearRent(String secondYearRent) {
        this.secondYearRent = secondYearRent;
    }

    public String getPay() {
        return pay;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }

    public String getFirstPay() {
        return firstPay;
    }

    public void setFirstPay(String firstPay) {
        this.firstPay = firstPay;
    }

    public String getPayDay() {
        return payDay;
    }

    public void setPayDay(String payDay) {
        this.payDay = payDay;
    }

    public String getDeposit() {
        return deposit;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public String getMortgage() {
        return mortgage;
    }

    public void setMortgage(String mortgage) {
        this.mortgage = mortgage;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        // A fresh, empty holder on each call; nothing from this request is copied into it here.
        return new ApiResponse<SimpleOrderNoResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String json) throws Exception {
        // The anonymous TypeToken subclass keeps the full generic type
        // Entity<SimpleOrderNoResult>, which a plain class literal would lose to erasure. Without
        // it Gson could not know to build the result as a SimpleOrderNoResult. Malformed JSON
        // makes Gson throw, and the exception leaves through the declared throws Exception.
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // A new map per call, with one entry per field, 18 in all, each keyed exactly by the
        // field's name. Unset fields go in as null values, which HashMap accepts, so the key set
        // is the same whatever the caller filled.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", getUserId());
        map.put("demandId", getDemandId());
        map.put("guid", getGuid());
        map.put("mobile", getMobile());
        map.put("landlord", getLandlord());
        map.put("landlordMobile", getLandlordMobile());
        map.put("startDate", getStartDate());
        map.put("endDate", getEndDate());
        map.put("rentPrice", getRentPrice());
        map.put("firstYearRent", getFirstYearRent());
        map.put("secondYearRent", getSecondYearRent());
        map.put("pay", getPay());
        map.put("firstPay", getFirstPay());
        map.put("payDay", getPayDay());
        map.put("deposit", getDeposit());
        map.put("mortgage", getMortgage());
        map.put("cardNum", getCardNum());
        map.put("bankName", getBankName());
        return map;
    }
}
