/*
 * Holds the state of one callback of an HTTP api call: the parsed response, a progress report,
 * where the answer came from, or the exception. Which fields are set tells what kind of callback
 * it is. Each setter changes only its own field and no checks tie them together.
 */
package com.quavozo.landlord.soup.api.http;

import support.vx.lang.ProgressInfo;
import support.vx.soup.Response;

/**
 * http api 的一次回调内容: 加载中(都为空), 进度(ProgressInfo), 或者结束(应答或者异常)
 */
public class HttpApiResponse<T> implements Response {
    private T mResponse;
    private ProgressInfo mProgressInfo;
    /**
     * Null until setFrom is called; afterwards it is DISK or NETWORK.
     */
    private HARespFrom mFrom;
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

    public HARespFrom getFrom() {
        return mFrom;
    }

    public void setFrom(HARespFrom from) {
        mFrom = from;
    }

    public Exception getException() {
        return mException;
    }

    public void setException(Exception exception) {
        mException = exception;
    }

    /**
     * 应答来源, DISK 为本地文件(例如读取要上传的文件时出错)
     */
    public enum HARespFrom {
        DISK, NETWORK
    }
}
