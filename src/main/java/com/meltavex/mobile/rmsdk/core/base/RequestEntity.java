/*
 * Mutable holder for a request's parameters, content type and upload file. Every field is null
 * until its setter is called.
 */
package com.meltavex.mobile.rmsdk.core.base;

import android.os.Bundle;

import java.io.File;

/**
 * 请求的内容：参数、Content Type（"text/plain" 或 "multipart/form-data"）和 multipart 请求上传的文件
 */
public class RequestEntity {

    /**
     * The parameters are kept as a Bundle, so values keep their Bundle types.
     */
    private Bundle mBasicParams;

    private String mContentType;

    private File mFile;

    public Bundle getBasicParams() {
        return mBasicParams;
    }

    public void setBasicParams(Bundle basicParams) {
        mBasicParams = basicParams;
    }

    public String getContentType() {
        return mContentType;
    }

    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    public File getFile() {
        return mFile;
    }

    public void setFile(File file) {
        mFile = file;
    }
}
