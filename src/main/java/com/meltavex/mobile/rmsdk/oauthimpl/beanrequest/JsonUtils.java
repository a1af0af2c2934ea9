/*
 * Converts JSON reply text into objects with one lazily created JsonMapper shared by both methods.
 * parse maps the text to a given class, and parseError maps it to RRFailureResponse, keeping the
 * result only when it carries a nonzero code or a message. Both return null for empty text or when
 * reading throws.
 */
package com.meltavex.mobile.rmsdk.oauthimpl.beanrequest;

import android.text.TextUtils;

import com.meltavex.mobile.rmsdk.core.json.JsonMapper;

public class JsonUtils {
    
    private static JsonMapper mapper;
    
    public static <T> T parse(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json) || cls == null) {
            return null;
        }
        if (mapper == null) {
            mapper = new JsonMapper();
        }
        
        T o = null;
        try {
            o = mapper.readValue(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return o;
    }
    
    public static RRFailureResponse parseError(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        if (mapper == null) {
            mapper = new JsonMapper();
        }
        
        RRFailureResponse response = null;
        try {
            response = mapper.readValue(json, RRFailureResponse.class);
            // A reply with code 0 and no message is not an error, so callers receive null and go
            // on to parse it normally.
            if (response != null && response.getErrorCode() == 0 && response.getErrorMessage() == null) {
                response = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return response;
    }
}
