/*
 * Keeps a single process-wide session: it negotiates a session id and public key with the server
 * at baseUrl and caches them for 15 minutes. setBaseUrl must be called first, since ensureSession
 * returns false without it. ensureSession reuses a fresh session or negotiates a new one, and
 * invalidateSession forces renegotiation. The getters return the last negotiated values, which
 * stay null until a negotiation succeeds.
 */
package com.calmeto.android.plugin.api;

import android.text.TextUtils;

import java.net.URLEncoder;

import org.json.JSONObject;

import com.calmeto.android.plugin.crypto.cipher.CipherManager;
import com.calmeto.android.plugin.crypto.codec.Base64Codec;

/**
 * 会话管理器
 * 协商密钥、获取sessionId
 *
 */
public final class SessionManager {

	 private static SessionManager instance = null;
     private SessionManager() {};
     
     public static SessionManager getInstance()
     {
    	 if( instance == null )
         {
    		 instance = new SessionManager();
         }
    	 return instance;
     }
  
     /**
      * 释放实例
      *
      */
     public static void release()
     {
    	 // The next getInstance builds a new manager with no baseUrl and no session, so setBaseUrl
    	 // must be called again.
    	 instance = null;
     }
     
	/**
	 * -1 means no session; on success it holds the time of the negotiation.
	 */
	private long sessionTime = -1;
	private String sessionId;
	private String publicKey;
	private String baseUrl;
	
	/**
	 * Number of leading characters stripped from the response body before Base64 decoding.
	 */
	private static final int HEADER_LENGTH = 5;
	
	/**
	 * 协商密钥
	 * 
	 * @return 操作是否成功
	 * 
	 */
	private synchronized boolean requestSession() 
	{
		// The payload is a fixed marker encrypted with a fixed key, Base64 encoded, and
		// URL-encoded into the data parameter.
		byte[] requestBytes = CipherManager.getInstance().encrypt("REPLACE_WITH_24_CHAR_KEY", "KEYREQUEST");
		String data = new String(Base64Codec.encode(requestBytes));
		
		StringBuilder params = new StringBuilder();
		params.append("data=").append(URLEncoder.encode(data)).append("&");
		params.append("version=1.1");
		params.append("&").append("channel=HUAWEI");
		
		HttpResponse response = null;
		int retryTimes;
		// Makes up to three attempts. The attempt number also sets NetAccess's connect timeout to
		// 5, 10 and 15 seconds and the pause after a failure to 1, 2 and 3 seconds.
		for(retryTimes = 1; retryTimes < 4; retryTimes++ )
		{
			response = NetAccess.post(baseUrl, params.toString(), retryTimes);
			// A NO CONSULT DATA body, in any letter case, counts as a failure just like a
			// transport error.
			if(response.isFailed() || response.getBody().equalsIgnoreCase("NO CONSULT DATA")){
				//http发送异常或返回解析错误
				try 
				{
                    Thread.sleep(retryTimes*1000);
                } 
				catch (Exception e) {
					
				}
				continue;
			}
			else
			{
				break;
			}
		}
		
		// retryTimes reaches 4 only when all three attempts failed, since a success breaks out
		// early.
		if(retryTimes == 4)//尝试三次后未成功
		{
			return false;
		}

			//解秘，应答不合协议时协商失败
            String plainResponse;
			try
			{
            // Any decoding or decryption error, including a body shorter than the header, ends
            // negotiation with false.
            plainResponse = response.getBody().substring(HEADER_LENGTH);
			
			byte[] plainBytes = CipherManager.getInstance().decrypt("REPLACE_WITH_24_CHAR_KEY".getBytes(), Base64Codec.decode(plainResponse.getBytes()));
			plainResponse = new String(plainBytes);		
			}
			catch (Exception e)
			{
				return false;
			}
		    
		if(TextUtils.isEmpty(plainResponse))
		{
			return false;
		}
		    
        try
        {
        	//返回json串中获取publickey和sessionid
            JSONObject jsonObj = new JSONObject(plainResponse);
            int rCode = jsonObj.getInt("rCode");
			// Only rCode 0 stores the values, and the session's age is measured from this moment.
			if(rCode == 0)//rCode成功
			{
				publicKey = jsonObj.getString("publicKey");
				sessionId = jsonObj.getString("sessionId");
				sessionTime = System.currentTimeMillis();
				return true;
			}
			else
			{
				return false;
			}
			
        } 
        catch (Exception e)
        {
            return false;
        }	
	}
	/**
	 * 设置baseUrl
	 * 
	 * @param baseUrl baseUrl
	 */
	public final void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}
	
	/**
	 * 确保已经生成了会话ID
	 * 
	 * @return 操作是否成功
	 * 
	 */
	public final boolean ensureSession() {
		if(TextUtils.isEmpty(baseUrl))
		{
			return false;
		}
		// 900000 ms is 15 minutes: a session made at time t is reused up to and including t +
		// 900000, and after that it is renegotiated.
		if(!TextUtils.isEmpty(sessionId) && sessionTime+900000L>=System.currentTimeMillis())
		{
			return true;
		}
		else
		{
			return requestSession();
		}	
	}
	
	
	/**
	 * 获取会话ID
	 * 
	 * @return 会话ID
	 */
	public final String getSessionId()
	{
		return this.sessionId;
	}
	
	
	/**
	 * 获取RSA公钥
	 * 
	 * @return 公钥
	 */
	public final String getPublicKey()
	{
		return this.publicKey;
	}
	
	
	/**
	 * 刷新会话ID
	 * 
	 * @return 重新协商是否成功
	 */
	public final boolean invalidateSession() {
		// Cleared first, so if renegotiation fails getSessionId returns null and the next
		// ensureSession tries again.
		sessionId=null;
		sessionTime=-1;
		return requestSession();
	}
}
