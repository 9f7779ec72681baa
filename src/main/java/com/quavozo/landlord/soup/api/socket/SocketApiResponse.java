/*
 * Same shape as the HTTP holder, but for socket api calls, where the answer comes from memory or
 * the network. Every field starts null and each setter changes only its own field.
 */
package com.quavozo.landlord.soup.api.socket;

import support.vx.lang.ProgressInfo;
import support.vx.soup.Response;

/**
 * socket api 的一次回调内容: 加载中(都为空), 进度(ProgressInfo), 或者结束(应答或者异常)
 */
public class SocketApiResponse<T> implements Response {
    private T mResponse;
    private ProgressInfo mProgressInfo;
    /**
     * Null until setFrom is called; afterwards it is MEMORY or NETWORK.
     */
    private SARespFrom mFrom;
    private Exception mException;

    public T getResponse() {
        return mResponse;
    }

    public void setResponse(T response) {
        mResponse = response;
    }

    public ProgressInfo getProgressInfo() {
        return mProgressInfo;
    }

    public void setProgressInfo(ProgressInfo progressInfo) {
        mProgressInfo = progressInfo;
    }

    public SARespFrom getFrom() {
        return mFrom;
    }

    public void setFrom(SARespFrom from) {
        mFrom = from;
    }

    public Exception getException() {
        return mException;
    }

    public void setException(Exception exception) {
        mException = exception;
    }

    /**
     * 应答来源
     */
    public enum SARespFrom {
        MEMORY, NETWORK
    }
}
