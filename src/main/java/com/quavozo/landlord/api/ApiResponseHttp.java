/*
 * Plain holder for a status code, a long content length and a body typed directly as T, without
 * the Entity wrapper, flag, version or command that ApiResponse has.
 */
package com.quavozo.landlord.api;

public class ApiResponseHttp<T> {
    private int mStatusCode;
    private long mContentLength;
    private T mEntity;//body

    public int getStatusCode() {
        return mStatusCode;
    }

    public void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }

    public long getContentLength() {
        return mContentLength;
    }

    public void setContentLength(long contentLength) {
        mContentLength = contentLength;
    }

    public T getEntity() {
        return mEntity;
    }

    public void setEntity(T entity) {
        mEntity = entity;
    }

}
