/*
 * Sends form-encoded HTTP requests over HttpURLConnection and wraps each outcome in an
 * HttpResponse. Both public entry points use POST and delegate to httpRequest. httpRequest
 * normalises the URL and merges any query string in it with the post data. It then opens the
 * connection with a connect timeout scaled by retryTimes, reads the GBK-decoded body, and maps the
 * status or exception to a response. The static block sets the IPv4 preference when the class
 * loads, before any connection is opened.
 */
package com.calmeto.android.plugin.api;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 网络接入
 *
 */
public final class NetAccess {
    static {
    	// Runs once when the class loads, so every connection made through this class already sees
    	// the IPv4 preference.
    	System.setProperty("java.net.preferIPv4Stack", "true");
    	System.setProperty("java.net.preferIPv6Addresses", "false");
    }

    /**
     * POST请求
     * 
     * @param url 请求地址
     * @param params 参数
     * @return HTTP请求返回
     */
    public static HttpResponse post(String url, String params, int retryTimes)
    {
        // Same as request with no cookie; retryTimes only scales the connect timeout, because
        // httpRequest itself makes a single attempt.
        return httpRequest(url, params, "POST", null,retryTimes);
    }

    /**
     * POST请求
     * 
     * @param url 请求地址
     * @param params 参数
     * @param cookie cookie
     * @return HTTP请求返回
     */
	public static HttpResponse request(String url, String params, String cookie, int retryTimes)
    {
        // A non-empty cookie is sent as the JSESSIONID value; a null or empty cookie sends no
        // Cookie header.
        return httpRequest(url, params, "POST", cookie,retryTimes);
    }
    
    /**
     * HTTP请求
     * 
     * @param targetUrl 请求地址
     * @param postData 参数
     * @param httpMethod 方式
     * @param cookie cookie
     * @return HTTP请求返回
     */
    private static HttpResponse httpRequest(String targetUrl, String postData, String httpMethod, String cookie, int retryTimes) {
    	long start = System.currentTimeMillis();
		System.out.println("----- NetAccess.httpRequest1,start time:" + start);
		System.out.println("----- NetAccess.httpRequest1,"+targetUrl.substring(targetUrl.lastIndexOf("/")));
        // 验证传入参数合法性
		if(targetUrl == null || targetUrl.trim().length() == 0) {
			return new HttpResponse("invalid targetUrl : " + targetUrl);
		}	
		targetUrl = targetUrl.trim();
		String url = targetUrl.toLowerCase();
		if(!url.startsWith("http://")) {
			targetUrl = "http://"+targetUrl;
		}

		if(postData != null){
			postData = postData.trim();
		}
		
		if(httpMethod != null){
			httpMethod = httpMethod.toUpperCase();
		}
		
		// Only GET and POST pass, in any letter case since the method was uppercased above; null
		// or any other method returns an error response without opening a connection.
		if(httpMethod == null || !(httpMethod.equals("POST") || httpMethod.equals("GET"))) {
			return new HttpResponse("invalid http method : " + httpMethod);
		}		
		
        String baseUrl = "";
        String parameters = "";

        // 从targetUrl中获得请求参数
        // 如果原本URL中有请求参数，则把targetUrl拆分成基础路径（baseUrl）和参数（parameters）
        int paramPos = targetUrl.indexOf("?");
        if(paramPos != -1)
        {
            baseUrl = targetUrl.substring(0, paramPos);
            parameters = targetUrl.substring(paramPos + 1);
        }
        else {
            // 否则则targetUrl全部赋值给baseUrl
			baseUrl = targetUrl;
		}
        
        // 将post中的参数，加入到parameters中
		if (postData != null) {
			String data = postData.trim();
			if(data.length() != 0) {
				if(parameters.trim().length() > 0) {
					parameters += "&" + postData;
				} 
				else {
					parameters += postData;
				}
			}
		}
		String targetUrlFinal = baseUrl + (parameters.trim().length()==0 ? "" : "?" + parameters);

        StringBuffer response = new StringBuffer(10000);
        HttpURLConnection httpConnection = null;
		try {
			URL aURL = null;
			// POST connects to baseUrl without the query string, because the merged parameters are
			// written as the body below; GET carries them all on the URL.
			if (httpMethod.equals("POST")) {
				aURL = new URL(baseUrl);
			} else {
				aURL = new URL(targetUrlFinal);
			}

			httpConnection = (HttpURLConnection) aURL.openConnection();
			// The body is written and the response read as GBK, matching this charset label.
			httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=GBK");
            // 如果存在cookie，则由客户端传给服务器端cookie
			if(cookie != null &&  cookie.length() > 0)
			{
				httpConnection.setRequestProperty("Cookie", "JSESSIONID=" + cookie);
			}

			httpConnection.setDoOutput(true);
			httpConnection.setDoInput(true);
			httpConnection.setAllowUserInteraction(false);
			httpConnection.setUseCaches(false);
			httpConnection.setRequestMethod(httpMethod);
			// The connect timeout grows with the attempt number: retryTimes 1, 2 and 3 give 5, 10
			// and 15 seconds. Zero, negative values or anything above 3 fall back to 5 seconds.
			if (retryTimes>0 && retryTimes<4) {
				httpConnection.setConnectTimeout(5000*retryTimes);
				System.out.println("----- NetAccess.httpRequest1,timeout:" + (5000*retryTimes));
			}else{
				httpConnection.setConnectTimeout(5000);
				System.out.println("----- NetAccess.httpRequest1,timeout:5000" );
			}
			// The read timeout stays at 30 seconds whatever the retry count.
			httpConnection.setReadTimeout(30000);
			
	        // For POST the body is written and closed before the input stream is requested, so the
	        // whole request is sent before reading starts.
	        if (httpMethod.equals("POST")) {
				OutputStream aOutStream = httpConnection.getOutputStream();
				OutputStreamWriter aOutWriter = new OutputStreamWriter(aOutStream,"GBK");
				aOutWriter.write(parameters);
				aOutWriter.flush();
				aOutWriter.close();
			}
            
            BufferedInputStream aInStream = new BufferedInputStream(httpConnection.getInputStream());
            BufferedReader aReader = new BufferedReader(new InputStreamReader(aInStream,"GBK"));
            String line = null;
            // readLine drops line terminators, so lines are joined with no separator. Reading
            // stops once the buffer passes 500000 chars, so the body can exceed that by at most
            // one line.
            while ((line = aReader.readLine()) != null) {
                response.append(line);
                if (response.length() > 500000) {
					break;
				}
            }
            
            // The status is read after the body: 200 yields the body, 408 and 504 yield code 1,
            // and any other status yields code 2.
            int resultCode = httpConnection.getResponseCode();
            long end = System.currentTimeMillis();
            System.out.println("----- NetAccess.httpRequest1,end time:" + end+ "; total time:" + (end-start));
            switch(resultCode){
            case HttpURLConnection.HTTP_OK:
            	return new HttpResponse(response.toString(), (byte) 0);
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
            case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
            	return new HttpResponse(1);
            default:
            	return new HttpResponse(2);
            }
        }
		catch(SocketTimeoutException e){
			e.printStackTrace();
			// A connect or read timeout gives the same code 1 as an HTTP timeout status, so
			// callers can treat both alike.
			return new HttpResponse(1);
		}
		catch (Exception e) {
			e.printStackTrace();
			// Any other failure, such as a malformed URL or an I/O error, returns the exception
			// text as the error message.
			return new HttpResponse(e.toString());
		} finally {
			if (httpConnection != null) {
				// Runs on every path, including the returns inside the switch, so the connection
				// is always released.
				httpConnection.disconnect();
			}
		}
    }
}
