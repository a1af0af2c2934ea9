/*
 * Checked exception for a failed request that carries an error code, a message and text for the
 * user.
 */
package com.meltavex.mobile.rmsdk.core.exception;

/**
 * 请求失败：错误码、错误信息和给用户看的提示
 */
public class RRException extends Exception {

    private static final long serialVersionUID = 1L;

    private int mErrorCode;

    private String mErrorString;

    public RRException(int errorCode, String message, String errorString) {
        super(message);
        mErrorCode = errorCode;
        mErrorString = errorString;
    }

    /**
     * Leaves the error code at 0 and the user text null.
     */
    public RRException(String message) {
        super(message);
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorString() {
        return mErrorString;
    }
}
