/*
 * Records which services a user has opened: sign, bargain and deposit flags, the bargainer's name,
 * and follow and remote service types as ints.
 */
package com.quavozo.landlord.api.impl.entity;

public class UserOpenServiceEntivy {

    /**
     * 签约状态
     */
    public boolean isOpenSign;

    public boolean isOpenBargin;

    public boolean isOpenDeposit;

    /**
     * 讨价还价人
     */
    public String bargainerName;

    /**
     * 跟进服务类型
     */
    public int followService;

    /**
     * 异地服务类型
     */
    public int remoteService;

}
