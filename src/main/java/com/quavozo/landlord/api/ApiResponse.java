/*
 * One reply, made empty by each impl class's newApiResponse: flag bytes, version, command, status
 * code and content length come through the setters, and the body sits in Entity, which the
 * parseResponse overrides build from JSON.
 */
package com.quavozo.landlord.api;

import java.io.UnsupportedEncodingException;

public class ApiResponse<T> {
    private byte[] mFlag;
    private int mVersion;
    private int mCommand;
    private int mStatusCode;
    private int mContentLength;
    private Entity<T> mEntity;//body

    public byte[] getFlag() {
        return mFlag;
    }

    public String getFlagAsString() {
        String flagAsString = null;
        try {
            // A null mFlag makes this constructor throw a NullPointerException that the catch does
            // not handle; UTF-8 is always supported in Java, so the catch branch and its null
            // return should not run.
            flagAsString = new String(mFlag, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return flagAsString;
    }

    public void setFlag(byte[] flag) {
        mFlag = flag;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

    public int getCommand() {
        return mCommand;
    }

    public void setCommand(int command) {
        mCommand = command;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }

    public int getContentLength() {
        return mContentLength;
    }

    public void setContentLength(int contentLength) {
        mContentLength = contentLength;
    }

    public Entity<T> getEntity() {
        return mEntity;
    }

    public void setEntity(Entity<T> entity) {
        mEntity = entity;
    }

    public boolean isOk() {
        // Only 0 means success; since an int field starts at 0, a response whose status was never
        // set also reports true.
        return getStatusCode() == 0;
    }

    public static class Entity<T> {
        /**
         * Gson fills this from the JSON key result and leaves it null when that key is absent.
         */
        public T result;
    }

}
