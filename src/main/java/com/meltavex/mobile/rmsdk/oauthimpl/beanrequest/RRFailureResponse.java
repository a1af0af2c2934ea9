/*
 * Holds a server error reply that Jackson fills through the @JsonProperty names on the private
 * fields; it offers only getters, and toString prints both values, e.g. "error_code=5,
 * error_msg=x".
 */
package com.meltavex.mobile.rmsdk.oauthimpl.beanrequest;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 服务器的错误应答：{"error_code": ..., "error_msg": ...}
 */
public class RRFailureResponse {

    @JsonProperty("error_code")
    private int errorCode;

    @JsonProperty("error_msg")
    private String errorMessage;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "error_code=" + errorCode + ", error_msg=" + errorMessage;
    }
}
