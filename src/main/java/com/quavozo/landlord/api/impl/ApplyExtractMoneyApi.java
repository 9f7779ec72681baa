/*
 * Requests a cash withdrawal: the setters fill twelve fields that buildContent puts into the JSON
 * under the withdrawal command, and a reply body is parsed by Gson as
 * ApiResponse.Entity<SimpleResult>. There are no getters; the fields are read only in buildContent
 * on the network thread, so every setter that is needed must run before execute.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.SimpleResult;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 申请提现: 提现金额(drawMoney)到支付宝(receiveType 0: realName, alipayAccount)
 * 或银行卡(receiveType 1: realName, cardNumber, cityName, bankName, branchBankName),
 * 用发到用户手机的短信验证码(safeCode, sendType CODE_DRAW_MONEY)确认
 */
public class ApplyExtractMoneyApi extends ApiRequestSocketUiCallback<SimpleResult> {

    private String userName;
    private String userId;
    private String mobile;
    /**
     * Kept as strings and sent as JSON strings, e.g. receiveType "1" and drawMoney "100.00", not
     * as numbers.
     */
    private String receiveType;
    private String drawMoney;
    private String safeCode;
    private String realName;
    private String alipayAccount;
    private String cardNumber;
    private String cityName;
    private String bankName;
    private String branchBankName;

    /**
     * avai decides whether the request still runs and whether its reports reach the UI.
     */
    public ApplyExtractMoneyApi(Available avai) {
        super(Constant.COMMAND_APPLY_EXTRACT_MONEY, avai);
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setReceiveType(String receiveType) {
        this.receiveType = receiveType;
    }

    public void setDrawMoney(String drawMoney) {
        this.drawMoney = drawMoney;
    }

    public void setSafeCode(String safeCode) {
        this.safeCode = safeCode;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setAlipayAccount(String alipayAccount) {
        this.alipayAccount = alipayAccount;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBranchBankName(String branchBankName) {
        this.branchBankName = branchBankName;
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Every key is put whatever receiveType is; fields for the other payout way are dropped by
        // Gson's defaults if left null, while ones that were set anyway are still sent.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userName", userName);
        map.put("userId", userId);
        map.put("mobile", mobile);
        map.put("receiveType", receiveType);
        map.put("drawMoney", drawMoney);
        map.put("safeCode", safeCode);
        map.put("realName", realName);
        map.put("alipayAccount", alipayAccount);
        map.put("cardNumber", cardNumber);
        map.put("cityName", cityName);
        map.put("bankName", bankName);
        map.put("branchBankName", branchBankName);
        return map;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String resultString) throws Exception {
        Gson gson = new Gson();
        // TypeToken keeps the generic type at runtime; a body that is not valid JSON makes
        // fromJson throw, and the base class reports that exception as the end.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        ApiResponse.Entity<SimpleResult> entity = gson.fromJson(resultString, type);
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

}
