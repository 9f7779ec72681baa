package com.quavozo.landlord.api.impl;

import support.vx.lang.Available;

/**
 * 用户重置密码, command 2007 (Constant.COMMAND_USER_RESET_PASSWORD). The safe code is the SMS code issued
 * for "CODE_RESET_PWD"; the request and reply are RegisterApi's.
 */
public class ResetPasswordApi extends RegisterApi {

    /**
     * Only the command differs. Mobile, password and safe code go out under RegisterApi's keys.
     */
    public ResetPasswordApi(Available available) {
        super(Constant.COMMAND_USER_RESET_PASSWORD, available);
    }
}
