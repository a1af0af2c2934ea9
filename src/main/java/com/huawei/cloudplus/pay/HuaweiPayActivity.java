/*
 * Runs the checkout screen for a payment request. onCreate reads the channel from manifest
 * meta-data, writes it into the launching intent and hands that intent to BaseHelper, which shows
 * the payment choice. Results come back through onActivityResult, keyed by request code. A signed
 * result from code 300 or 100 is checked on a ReportThread. That thread is given huaweiPayHandler
 * and the REPORT_OK/REPORT_ERROR codes, and the handler sets this activity's result and finishes
 * it. The order fields the handler reads are stored before the thread starts, so that order must
 * be kept.
 */
package com.huawei.cloudplus.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 华为钱包公共页面。本接是为了跳转支付宝和易宝支付的。此接口不用关心具体的支付逻辑。支付宝和易宝各自处理各自的逻辑。
 */
public class HuaweiPayActivity extends Activity {

    /**
     * Set to this activity in onCreate; used as the context for the progress dialog during
     * reporting.
     */
    Context context;
    private static final String TAG = HuaweiPayActivity.class.getName();
    /**
     * REPORT_OK and REPORT_ERROR are passed to ReportThread and are the two msg.what values
     * huaweiPayHandler acts on; any other value is ignored.
     */
    private static final int REPORT_OK = 1;
    private static final int REPORT_ERROR = 2;
    /**
     * Holds the progress dialog while a report runs so the handler can dismiss it;
     * closeReportDialog nulls it, so a second close does nothing.
     */
    Dialog reportDialog = null;


    /**
     * Stays 1 if the package lookup fails or there is no meta-data bundle; if the bundle exists
     * without the key, Bundle.getInt yields 0.
     */
    int sdkChannel = 1;
	
	/*支付宝*/
    private static String price;
    private static String body;

    /*易宝*/
    private String userName;
    /**
     * Order fields shared with huaweiPayHandler: onCreate fills some from the launch extras, and
     * yeepay/huaweipay overwrite them with returned values just before a report starts.
     */
    private String requestId;
    private String amount;
    private String appId;
    private String errMsg;
    private String time;
    private String userRequestId;
    private String productName;
    private String productDesc;
    private static String subject;
    private String sign;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        try {
            // GET_META_DATA is required for appInfo.metaData to be filled; without it the bundle
            // is null and the default channel is kept.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                Log.e("sdkChannel$$$$$$$$$$$$$$", appInfo.metaData.getInt("sdkChannel") + "");
                sdkChannel = appInfo.metaData.getInt("sdkChannel");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Intent intent = getIntent();
        // The resolved channel is written into the same intent that BaseHelper receives below, so
        // the helper sees it as an extra.
        intent.putExtra("sdkChannel", sdkChannel);

        // Never null here, because putExtra above creates the extras bundle even if the caller
        // sent none; absent keys simply read as null.
        Bundle params = intent.getExtras();

        productName = params.getString("productName");
        productDesc = params.getString("productDesc");

        userName = params.getString("userName");
        requestId = params.getString("requestId");
        amount = params.getString("amount");

        Log.e(TAG, "##########productName= " + productName);
        Log.e(TAG, "##########productDesc= " + productDesc);
        Log.e(TAG, "#########userName= " + userName);
        Log.e(TAG, "########amount= " + amount);
        Log.e(TAG, "########requestId= " + requestId);

        // Control passes to BaseHelper from here; this activity next runs when a launched screen
        // returns to onActivityResult.
        BaseHelper baseHelper = new BaseHelper(this, intent);

        baseHelper.huaweiPayDialog();

    }

    /**
     * 获取支付页面的返回值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "resultCode= -1 " + resultCode);
        Log.e(TAG, "requestCode=100 " + requestCode);
        Log.e(TAG, "data= " + data);

        // With data, the request code picks the result handler; with no data, the flow restarts a
        // payment instead (code 200 re-enters with stored order info, others go back to
        // payWithOther).
        if (data != null) {
            Bundle mBundle = data.getExtras();
            if (null != mBundle) {
                switch (requestCode) {
                    /** 易宝 */
                    case 300:
                        // Only RESULT_OK and RESULT_CANCELED are acted on; any other result code
                        // leaves the activity open with no result set.
                        if (resultCode == Activity.RESULT_OK) {
                            yeepay(mBundle);
                        } else if (resultCode == Activity.RESULT_CANCELED) {
                            finish();
                        }
                        break;

                    /** 华为钱包 */
                    case 100:
                        if (resultCode == Activity.RESULT_OK) {
                            huaweipay(mBundle);
                        } else if (resultCode == Activity.RESULT_CANCELED) {
                            finish();
                        }
                        break;

                    /** 支付宝返回值 */
                    case 200:
                        // Per the log text, "0" means success and "-1" failure; this branch reads
                        // the code but sets no activity result and does not finish.
                        String serviceReturnCode = mBundle.getString("returnCode");
                        Log.e("huaweiPayActivity.java", "获取支付宝服务器返回的returnCode:'0'：支付成功  '-1'：支付失败，此处returnCode = " + serviceReturnCode);
                        serviceReturnCode.equals("0");
                        break;
                    default:
                        break;
                }
            }


        } else {
            switch (requestCode) {
                case 200:
                    Log.i(TAG, "安装成功...................");
                    // With no data for code 200, payment is re-entered using the order info and
                    // signature held statically in AlipayBaseHelper.
                    AliPay aliPay = new AliPay(this);
                    aliPay.enterPay(AlipayBaseHelper.str_OrderInfo, AlipayBaseHelper.str_paySigSign);
                    break;
                default:
                    // Any other request code without data sends the user back to choose another
                    // way, using BaseHelper's stored pay type.
                    BaseHelper.payWithOther(BaseHelper.paytype, this, "华为钱包");
                    break;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * @param mBundle 本地通讯的信息列表
     *                易宝支付
     */
    private void yeepay(Bundle mBundle) {
        // All values come from the returned bundle; a missing key reads as null and is later
        // appended as the text "null".
        String returnCode = mBundle.getString("returnCode");
        String customerNumber = mBundle.getString("customerNumber");
        String requestId = mBundle.getString("requestId");
        String amount = mBundle.getString("amount");
        String appId = mBundle.getString("appId");
        String errMsg = mBundle.getString("errMsg");
        String time = mBundle.getString("time");
        String hmac = mBundle.getString("hmac");
        String externalId = mBundle.getString("externalId");

        Log.e(TAG, "<----------------以下是易宝支付的服务器返回值---------------------->");
        Log.e(TAG, "returnCode= " + returnCode);
        Log.e(TAG, "customerNumber= " + customerNumber);
        Log.e(TAG, "requestId= " + requestId);
        Log.e(TAG, "amount= " + amount);
        Log.e(TAG, "appId= " + appId);
        Log.e(TAG, "errMsg= " + errMsg);
        Log.e(TAG, "time= " + time);
        Log.e(TAG, "orderID= " + BaseHelper.orderID);
        Log.e(TAG, "hmac= " + hmac);
        Log.e(TAG, "externalId= " + externalId);


        /** 易宝支付 */
        if (null == hmac) {
            // With no hmac there is nothing to verify, so no report is made and the user is
            // offered another way to pay.
            BaseHelper.payWithOther(BaseHelper.paytype, this, "华为钱包");
        } else {
            // StringBuilder would append a null errMsg as "null"; replacing it with "" keeps the
            // verify string and signed map empty in that slot.
            if (errMsg == null) {
                Log.e(TAG, "errMsg.equalsnull  ");
                errMsg = "";
            }

            // Copied into fields because huaweiPayHandler builds the success result from them
            // after the report thread finishes.
            this.requestId = requestId;
            this.amount = amount;
            this.appId = appId;
            this.errMsg = errMsg;
            this.time = time;

            /**易宝支付方式：2为银行卡，3为手机，4为游戏*/
            String yeepaytype = null;
            // Maps the channel held in YeePayBaseHelp to the report's type code: CH_BANK gives
            // "2", CH_MOBILE "3", CH_GAME "4"; any other value leaves null.
            if (YeePayBaseHelp.paytype.equals("CH_BANK")) {
                yeepaytype = "2";
            } else if (YeePayBaseHelp.paytype.equals("CH_MOBILE")) {
                yeepaytype = "3";
            } else if (YeePayBaseHelp.paytype.equals("CH_GAME")) {
                yeepaytype = "4";
            }

            /**重新拼装易宝的verifyString*/
            StringBuilder sbr = new StringBuilder();
            // Seven values joined by six '$' separators, e.g. returnCode "0", customerNumber "C1",
            // requestId "R1", amount "10", appId "A", errMsg "", time "T" give "0$C1$R1$10$A$$T".
            sbr.append(returnCode).append('$');
            sbr.append(customerNumber).append('$');
            sbr.append(requestId).append('$');
            sbr.append(amount).append('$');
            sbr.append(appId).append('$');
            sbr.append(errMsg).append('$');
            sbr.append(time);

            String signContent = sbr.toString();

            // Set before the report starts, since the success bundle sends username and requestId
            // from these fields.
            userName = BaseHelper.userNameG;
            userRequestId = BaseHelper.requestIDG;

            //进行验签服务器的上报
            Map<String, String> params = new HashMap<String, String>();
            params.put("username", BaseHelper.userNameG);
            params.put("orderID", requestId);
            params.put("amount", amount);
            params.put("appId", appId);
            params.put("errMsg", errMsg);
            params.put("time", time);
            params.put("requestId", BaseHelper.requestIDG);
            String sign = Util.getSignData(params);

            reportDialog = BaseHelper.showProgress(context, "手机钱包", "正在进行安全服务验证..", false, false);
            // The report carries type code yeepaytype, the YeePayBaseHelp order id, null for the
            // account and user id, and a per-call id made from the device id plus
            // Util.createTime().
            ReportThread report = new ReportThread(BaseHelper.userNameG, "YeePay", yeepaytype, YeePayBaseHelp.orderID, externalId, BaseHelper.amountG, null, Util.getDeviceID(this), getPackageName(), BaseHelper.productNameG, BaseHelper.productDescG, errMsg, Util.getDeviceID(this) + Util.createTime(), signContent, hmac, sign, BaseHelper.requestIDG, null, huaweiPayHandler, REPORT_OK, REPORT_ERROR);
            report.start();
        }
    }


    /**
     * 华为钱包
     */
    private void huaweipay(Bundle mBundle) {
        String returnCode = mBundle.getString("returnCode");
        String customerNumber = mBundle.getString("customerNumber");
        String requestId = mBundle.getString("requestId");
        String amount = mBundle.getString("amount");
        String appId = mBundle.getString("appId");
        String errMsg = mBundle.getString("errMsg");
        String time = mBundle.getString("time");
        String hmac = mBundle.getString("hmac");
        String externalId = mBundle.getString("externalId");

        Log.e(TAG, "externalId= " + externalId);

        Log.e(TAG, "returnCode= " + returnCode);
        Log.e(TAG, "customerNumber= " + customerNumber);
        Log.e(TAG, "requestId= " + requestId);
        Log.e(TAG, "amount= " + amount);
        Log.e(TAG, "appId= " + appId);
        Log.e(TAG, "errMsg= " + errMsg);
        Log.e(TAG, "time= " + time);
        Log.e(TAG, "orderID= " + BaseHelper.orderID);
        Log.e(TAG, "hmac= " + hmac);


        /** 易宝支付 */
        if (null == hmac) {
            // Same fallback as yeepay: no hmac means no report.
            BaseHelper.payWithOther(BaseHelper.paytype, this, "华为钱包");
        } else {
            if (errMsg == null) {
                Log.e(TAG, "errMsg.equalsnull  ");
                errMsg = "";
            }

            // Stored for huaweiPayHandler exactly as in yeepay.
            this.requestId = requestId;
            this.amount = amount;
            this.appId = appId;
            this.errMsg = errMsg;
            this.time = time;
		 /*重新拼装yeePay的verifyString*/
            StringBuilder sbr = new StringBuilder();
            // Verify string built the same way as in yeepay: seven fields, six '$' separators.
            sbr.append(returnCode).append('$');
            sbr.append(customerNumber).append('$');
            sbr.append(requestId).append('$');
            sbr.append(amount).append('$');
            sbr.append(appId).append('$');
            sbr.append(errMsg).append('$');
            sbr.append(time);

            String signContent = sbr.toString();

            userName = BaseHelper.userNameG;
            userRequestId = BaseHelper.requestIDG;

            //进行验签服务器的上报
            Map<String, String> params = new HashMap<String, String>();
            params.put("username", BaseHelper.userNameG);
            params.put("orderID", requestId);
            params.put("amount", amount);
            params.put("appId", appId);
            params.put("errMsg", errMsg);
            params.put("time", time);
            params.put("requestId", BaseHelper.requestIDG);
            String sign = Util.getSignData(params);

            reportDialog = BaseHelper.showProgress(context, "手机钱包", "正在进行安全服务验证..", false, false);
            // Differs from yeepay in the fixed type "1", BaseHelper.orderID as the order id, and
            // passing BaseHelper.account and BaseHelper.userId instead of null.
            ReportThread report = new ReportThread(BaseHelper.userNameG, "YeePay", "1", BaseHelper.orderID, externalId, BaseHelper.amountG, BaseHelper.account, Util.getDeviceID(this), getPackageName(), BaseHelper.productNameG, BaseHelper.productDescG, errMsg, Util.getDeviceID(this) + Util.createTime(), signContent, hmac, sign, BaseHelper.requestIDG, BaseHelper.userId, huaweiPayHandler, REPORT_OK, REPORT_ERROR);
            report.start();
        }
    }

    /**
     * Created during construction on the main thread, so handleMessage runs on the UI looper,
     * where dismissing the dialog and calling finish belong.
     */
    private Handler huaweiPayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REPORT_OK: {
                    Intent paySuccessIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("returnCode", "0");
                    // username and requestId come from BaseHelper's stored values copied before
                    // the report; orderID is the id returned by the payment screen.
                    bundle.putString("username", userName);
                    bundle.putString("orderID", requestId);
                    bundle.putString("amount", amount);
                    bundle.putString("appId", appId);
                    bundle.putString("errMsg", errMsg);
                    bundle.putString("time", time);
                    bundle.putString("requestId", userRequestId);
                    // The signature is whatever String the report thread put in msg.obj; any other
                    // object type would fail this cast.
                    bundle.putString("sign", (String) msg.obj);
                    paySuccessIntent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, paySuccessIntent);
                    // The dialog is dismissed before finish so it does not outlive the activity
                    // window.
                    closeReportDialog();
                    finish();
                }
                break;
                case REPORT_ERROR: {
                    Intent intent = new Intent();
                    Bundle b = new Bundle();
                    // Failure returns only returnCode "-1" with RESULT_CANCELED and no order
                    // fields.
                    b.putString("returnCode", "-1");
                    intent.putExtras(b);
                    setResult(Activity.RESULT_CANCELED, intent);
                    closeReportDialog();
                    finish();
                }
                break;
                default:
                    break;
            }
        }

    };

    /**
     * Null-checks and clears the field, so it is harmless when no report was started or it was
     * already closed.
     */
    private void closeReportDialog() {
        if (reportDialog != null) {
            reportDialog.dismiss();
            reportDialog = null;
        }
    }


}
