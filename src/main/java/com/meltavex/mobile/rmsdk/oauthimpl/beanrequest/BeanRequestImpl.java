/*
 * Sends signed API calls and parses the replies. request takes a request's basic parameters and
 * adds the access token according to its session setting, plus the app key and client info. It
 * signs them with getSig using the app secret, wraps them in a form or multipart body and posts
 * them through the shared RMConnectCenter. The reply text is first checked by
 * JsonUtils.parseError, which turns a server error into an RRException; otherwise it is parsed
 * into the request's generic type. One instance is kept per process through getInstance, and its
 * center is fetched once at construction.
 */
package com.meltavex.mobile.rmsdk.oauthimpl.beanrequest;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.meltavex.mobile.rmsdk.core.RMConnectCenter;
import com.meltavex.mobile.rmsdk.core.base.AppInfo;
import com.meltavex.mobile.rmsdk.core.base.RequestBase;
import com.meltavex.mobile.rmsdk.core.base.RequestEntity;
import com.meltavex.mobile.rmsdk.core.base.UserInfo;
import com.meltavex.mobile.rmsdk.core.exception.RRException;
import com.meltavex.mobile.rmsdk.core.interfaces.BeanRequestInterface;
import com.meltavex.mobile.rmsdk.core.utils.EnvironmentUtil;
import com.meltavex.mobile.rmsdk.oauthimpl.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * 数据请求接口的实现类，本类实现了数据请求接口{@link BeanRequestInterface}
 *
 */
public class BeanRequestImpl implements BeanRequestInterface {

    /**
     * Being false, LOGD writes nothing; setting it to true sends debug text to the log at error
     * level.
     */
    private final static boolean DEBUG = false;

    private UserInfo mUserInfo;

    private Context mContext;
    
    private RMConnectCenter mCenter;
    
    private static final String TAG = "BeanRequestImpl";
    
    /**
     * Created by the first getInstance call; later calls return it and ignore their context.
     */
    private static BeanRequestImpl mInstance;

    public static BeanRequestImpl getInstance(Context context) {
        if (mInstance == null) {
        	mInstance = new BeanRequestImpl(context);
        }
        return mInstance;
    }
    
    /**
     * Private so instances come only from getInstance; the center is loaded here so request can
     * use it straight away.
     */
    private BeanRequestImpl(Context context) {
    	mContext = context;
    	loadEnv();
    }
    
    private void loadEnv() {
    	if (mCenter == null) {
    		mCenter = RMConnectCenter.getInstance(mContext);
    	}
    }

    @Override
    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    @Override
    public <T> T request(RequestBase<T> base) throws RRException {
	    // Fails with code -1 before any parameters are touched when the center reports no network.
	    if (!mCenter.isNetworkAvailable()) {
	        throw new RRException(-1, "网络连接错误，请检查您的网络", null);
	    }
	    
	    AppInfo appInfo = mCenter.getAppInfo();
        RequestEntity requestEntity = base.getRequestEntity();
        Bundle bundle = requestEntity.getBasicParams();
        
        if (bundle == null) {
            throw new RRException("Basic Params MUST NOT be NULL");
        }
        
        // Reloaded from the center on every call, replacing any value given through setUserInfo.
        mUserInfo = mCenter.getUserInfo();
        
        // 1 adds the token when one exists, 2 requires it and throws code -4 without it, and any
        // other value sends no token.
        int sessionConfig = base.getSessinConfig();
        switch (sessionConfig) {
            case 1:
                // access token is added only when available
                if (mUserInfo != null && mUserInfo.getAccessToken() != null) {
                    bundle.putString("access_token", mUserInfo.getAccessToken());
                }
                break;
            case 2:
                // access token is required
                if (mUserInfo == null || mUserInfo.getAccessToken() == null) {
                    throw new RRException(-4, "用户没有登陆", null);
                }
                bundle.putString("access_token", mUserInfo.getAccessToken());
                break;
            default:
                break;
        }
        bundle.putString("api_key", appInfo.getApiKey());
        bundle.putString("gz", "compression");
        bundle.putString("client_info", EnvironmentUtil.getInstance(mContext).getClientInfo());
        // Computed after every other parameter is in the bundle so the signature covers them all;
        // sig is added afterwards, so it is not part of its own input.
        bundle.putString("sig", getSig(bundle, appInfo.getAppSecret()));
        
        HttpEntity param = null;
        String contentType = requestEntity.getContentType();
        if (contentType == null) {
            throw new RRException("Content Type MUST be specified");
        }
        // text/plain sends the bundle as a UTF-8 url-encoded form; multipart/form-data writes the
        // signed bundle back into the entity first so the multipart body carries the added
        // parameters; any other type leaves param null.
        if (contentType.equals("text/plain")) {
            List<NameValuePair> paramPairs = convertBundleToNVPair(bundle);
            if (paramPairs != null) {
                try {
                    param = new UrlEncodedFormEntity(paramPairs, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalArgumentException("Unable to encode http parameters.");
                }
            }
        } else if (contentType.equals("multipart/form-data")) {
            requestEntity.setBasicParams(bundle);
            param = new MultipartHttpEntity(requestEntity);
        }

        String response = mCenter.getResource(String.class, "https://api.m.meltavex.com/api/", "POST", param);
        LOGD("[[RRConnect::request::" + base + "]]" + " " + response + "<<<<<<<<<<<");

        // A null reply becomes code -2.
        if (response == null) {
            throw new RRException(-2, "服务器错误，请稍后重试", null);
        }

        // A non-null result means the body described a server error; its code and message, plus
        // the center's text for that code, go into the thrown exception.
        RRFailureResponse failureResponse = JsonUtils.parseError(response);
        if (failureResponse != null) {
            LOGD("[[response]] " + failureResponse.toString());
            checkException(failureResponse.getErrorCode());
            throw new RRException(failureResponse.getErrorCode(), failureResponse.getErrorMessage(),
                    mCenter.getErrorStringByCode(failureResponse.getErrorCode()));
        }
        
        T entity = JsonUtils.parse(response, base.getGenericType());
        return entity;
    }

    /**
     * 对参数进行排序，得到支持Renren API的签名
     */
    private String getSig(Bundle parameters, String secret) {
        // With a=1, b=2 and secret s, the pairs sort to "a=1" and "b=2" and join with no separator
        // to "a=1b=2s", and the MD5 of that string is returned; null parameters give null and an
        // empty bundle gives "".
        if (parameters == null) {
            return null;
        }

        if (parameters.size() == 0) {
            return "";
        }
        String[] nameValuePairs = null;
        TreeMap<String, String> sortedParamsMap = new TreeMap<String, String>();
        for (String key : parameters.keySet()) {
            sortedParamsMap.put(key, parameters.getString(key));
        }
        LOGD("[[getSig]] params sorted is : " + sortedParamsMap.toString());

        String value;
        Vector<String> params = new Vector<String>();
        for (String key : sortedParamsMap.keySet()) {
            value = sortedParamsMap.get(key);
            // Only the first 50 characters of each value enter the signature, while the full value
            // is still sent.
            if (value.length() > 50) {
                value = value.substring(0, 50);
            }
            params.add(key + "=" + value);
        }
        LOGD("[[getSig]] after operate, the params is : " + params);
        
        String tmp ;
        nameValuePairs = new String[params.size()];
        params.toArray(nameValuePairs);
        // Bubble-sorts the whole key=value strings again, so the final order follows the joined
        // text rather than key order where they differ: keys "a" and "a0" come out of the TreeMap
        // as a, a0, but "a0=2" sorts before "a=1" because '0' is below '='.
        for (int i = 0; i < nameValuePairs.length; i++)
        {
            for (int j = nameValuePairs.length - 1; j > i; j--)
            {
                if (nameValuePairs[j].compareTo(nameValuePairs[j - 1]) < 0)
                {
                    tmp = nameValuePairs[j];
                    nameValuePairs[j] = nameValuePairs[j - 1];
                    nameValuePairs[j - 1] = tmp;
                }
            }
        }

        final StringBuffer nameValueStringBuffer = new StringBuffer();

        for (int i = 0; i < nameValuePairs.length; i++)
        {
            nameValueStringBuffer.append(nameValuePairs[i]);
        }

        nameValueStringBuffer.append(secret);

        return StringUtils.MD5Encode(nameValueStringBuffer.toString());
    }
    
    /**
     * Only writes a debug log for the four listed codes; it changes no stored user info, and
     * request throws right after it returns.
     */
    private void checkException(int code) {
        switch(code) {
            case 102:
            case 10003:
            case 10004:
            case 10005:
                LOGD("[[checkException]] should clean the user info in local");
                break;
            default:
                break;
        }
    }

    /**
     * A null bundle gives null, which request treats as no body; otherwise every key becomes one
     * pair in keySet order.
     */
    private List<NameValuePair> convertBundleToNVPair(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        Set<String> keySet = bundle.keySet();
        for (String key : keySet) {
            list.add(new BasicNameValuePair(key, bundle.getString(key)));
        }
        return list;
    }
    
    private static void LOGD(String msg) {
        if (DEBUG) {
            Log.e(TAG, msg);
        }
    }
}
