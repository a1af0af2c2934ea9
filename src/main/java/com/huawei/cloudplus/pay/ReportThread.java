/*
 * Posts one payment report as a URL-encoded UTF-8 form on its own thread, then reports the outcome
 * to a Handler. The constructor fills the form in a fixed key order, and run() does the network
 * work once. Success needs an HTTP 200 reply whose URL-encoded body has result=0 and a sign value.
 * In that case the handler gets message ok with the sign as obj; in every other case it gets an
 * empty message error.
 */
package com.huawei.cloudplus.pay;

import android.os.Handler;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 向验签服务器上报支付结果。服务器地址是系统属性huawei.verify.url。
 * 服务器认可（result=0）时向handler发送ok，obj为服务器的签名；拒绝或连不上时发送error。
 */
public class ReportThread extends Thread {
    public static final String VERIFY_URL_SETTING = "huawei.verify.url";

    /**
     * Keeps the field order given in the constructor; null values are added as they are.
     */
    private List<NameValuePair> form = new ArrayList<NameValuePair>();
    private Handler handler;
    /**
     * ok and error are the message what codes the caller chooses, so its handler can tell the
     * outcomes apart.
     */
    private int ok;
    private int error;

    public ReportThread(String userName, String payChannel, String payType, String orderID, String externalId,
                        String amount, String account, String deviceId, String appId, String productName,
                        String productDesc, String errMsg, String tradeNo, String signContent, String hmac,
                        String sign, String requestId, String userId, Handler handler, int ok, int error) {
        add("userName", userName);
        add("payChannel", payChannel);
        add("payType", payType);
        add("orderID", orderID);
        add("externalId", externalId);
        add("amount", amount);
        add("account", account);
        add("deviceId", deviceId);
        add("appId", appId);
        add("productName", productName);
        add("productDesc", productDesc);
        add("errMsg", errMsg);
        add("tradeNo", tradeNo);
        add("signContent", signContent);
        add("hmac", hmac);
        add("sign", sign);
        add("requestId", requestId);
        add("userId", userId);
        this.handler = handler;
        this.ok = ok;
        this.error = error;
    }

    private void add(String name, String value) {
        form.add(new BasicNameValuePair(name, value));
    }

    @Override
    public void run() {
        DefaultHttpClient client = new DefaultHttpClient();
        // 15 s limits for connecting and for each read, so a stalled server ends in an IOException
        // instead of hanging the thread.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
        String serverSign = null;
        try {
            // Uses the local address only when the system property is unset.
            HttpPost post = new HttpPost(System.getProperty(VERIFY_URL_SETTING, "http://localhost:8091/verify"));
            post.setEntity(new UrlEncodedFormEntity(form, StandardCharsets.UTF_8));
            HttpResponse response = client.execute(post);
            String body = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            // Any status other than 200 leaves serverSign null, which leads to the error message.
            if (response.getStatusLine().getStatusCode() == 200) {
                String result = null;
                String sign = null;
                // If the reply repeats a key, the last value wins.
                for (NameValuePair p : URLEncodedUtils.parse(body, StandardCharsets.UTF_8)) {
                    if ("result".equals(p.getName())) {
                        result = p.getValue();
                    } else if ("sign".equals(p.getName())) {
                        sign = p.getValue();
                    }
                }
                // result has to be exactly "0". If sign is missing, serverSign stays null and the
                // error path runs.
                if ("0".equals(result)) {
                    serverSign = sign;
                }
            }
            Log.i("ReportThread", "验签服务器返回: " + body);
        } catch (IOException e) {
            Log.e("ReportThread", "验签服务器连接失败", e);
        } finally {
            // Releases the client's connections whether or not the request failed.
            client.getConnectionManager().shutdown();
        }
        if (serverSign != null) {
            handler.obtainMessage(ok, serverSign).sendToTarget();
        } else {
            handler.sendEmptyMessage(error);
        }
    }
}
