/*
 * A progress report tagged with the direction it measures, sending the request or receiving the
 * response; the tag is fixed at construction and cannot change.
 */
package com.quavozo.landlord.soup.api.socket;

import support.vx.lang.ProgressInfo;

/**
 * socket api 进度, 请求(发送)和应答(接收)各自从0到100
 */
public class SocketApiProgressInfo extends ProgressInfo {

    private final ProgressFrom mFrom;

    public SocketApiProgressInfo(ProgressFrom from) {
        mFrom = from;
    }

    public ProgressFrom getFrom() {
        return mFrom;
    }

    /**
     * 进度来源
     */
    public enum ProgressFrom {
        REQUEST, RESPONSE
    }
}
