/*
 * Builds a multipart/form-data body with httpmime's MultipartEntityBuilder and wraps it, so
 * content, length and the Content-Type with its boundary all come from the built entity.
 */
package com.meltavex.mobile.rmsdk.oauthimpl.beanrequest;

import android.os.Bundle;

import com.meltavex.mobile.rmsdk.core.base.RequestEntity;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * multipart/form-data 请求体：每个参数一个文本段，文件放在 "data" 段（交给 httpmime）
 */
public class MultipartHttpEntity extends HttpEntityWrapper {

    public MultipartHttpEntity(RequestEntity requestEntity) {
        super(build(requestEntity));
    }

    /**
     * Static because it must run inside the super(...) call, before the instance exists; each
     * Bundle key becomes a UTF-8 text part, and the optional file goes in as
     * application/octet-stream under its own file name.
     */
    private static HttpEntity build(RequestEntity requestEntity) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        ContentType text = ContentType.create("text/plain", "UTF-8");
        Bundle params = requestEntity.getBasicParams();
        for (String key : params.keySet()) {
            builder.addTextBody(key, params.getString(key), text);
        }
        if (requestEntity.getFile() != null) {
            builder.addBinaryBody("data", requestEntity.getFile(), ContentType.DEFAULT_BINARY,
                    requestEntity.getFile().getName());
        }
        return builder.build();
    }
}
