package io.rong.models;

/**
 * Stand-in for RongCloud's server API answer: the HTTP status and the answer's body.
 */
public class SdkHttpResult {

    private final int mHttpCode;
    private final String mResult;

    public SdkHttpResult(int httpCode, String result) {
        mHttpCode = httpCode;
        mResult = result;
    }

    @Override
    public String toString() {
        return "SdkHttpResult{httpCode=" + mHttpCode + ", result=" + mResult + "}";
    }
}
