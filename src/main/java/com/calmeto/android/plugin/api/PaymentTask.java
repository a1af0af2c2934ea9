/*
 * Runs one payment request, chosen by a numeric request type fixed at construction, and hands its
 * result to a ResultListener. executeRequest casts the first argument to the type that request
 * expects and calls the matching PaymentApi method; two types also read a second argument. Two
 * other types poll the server in a loop instead of calling once. dispatchResult then passes the
 * request type and the result object to the listener, which lets one listener tell apart several
 * task kinds.
 */
package com.calmeto.android.plugin.api;

import android.app.Activity;

import com.calmeto.android.plugin.YeepayService;
import com.calmeto.android.plugin.model.OrderDetail;
import com.calmeto.android.plugin.model.message.AccountRequest;
import com.calmeto.android.plugin.model.message.ResetPasswordRequest;
import com.calmeto.android.plugin.model.message.BalanceRequest;
import com.calmeto.android.plugin.model.message.BindPhonesRequest;
import com.calmeto.android.plugin.model.message.BindBankCardRequest;
import com.calmeto.android.plugin.model.message.BindCardRequest;
import com.calmeto.android.plugin.model.message.ConfirmPayRequest;
import com.calmeto.android.plugin.model.message.CardInfoRequest;
import com.calmeto.android.plugin.model.message.CardOrderRequest;
import com.calmeto.android.plugin.model.message.DeviceCheckRequest;
import com.calmeto.android.plugin.model.message.CardStatusRequest;
import com.calmeto.android.plugin.model.message.CardStatusResult;
import com.calmeto.android.plugin.model.FeeQueryRequest;
import com.calmeto.android.plugin.model.message.DeviceCheckResult;
import com.calmeto.android.plugin.model.message.DeviceRegisterRequest;
import com.calmeto.android.plugin.model.message.FastPayBankRequest;
import com.calmeto.android.plugin.model.message.FastPayRequest;
import com.calmeto.android.plugin.model.message.PollRequest;
import com.calmeto.android.plugin.model.message.TimeQueryRequest;
import com.calmeto.android.plugin.crypto.RetryConfig;

/**
 * 支付异步任务
 *
 */
public final class PaymentTask extends AsyncRequestTask {
	/**
	 * Receives every result in dispatchResult; if it is null, results are dropped.
	 */
	protected ResultListener listener = null;
	/**
	 * Selects the branch in executeRequest; -1 is only the field default, and every constructor
	 * replaces it.
	 */
	protected int requestType = -1;

	/**
	 * 构造器
	 * 
	 * @param context 所在页面
	 * @param listener 结果监听器
	 * @param requestType 请求类型
	 * @param prompt 用户提示
	 */
	public PaymentTask(Activity context, ResultListener listener, int requestType, String prompt) {
		super(context, prompt);
		this.listener = listener;
		this.requestType = requestType;
	}
	
	/**
	 * Same as the constructor above, but passes apptype on to the parent constructor.
	 */
	public PaymentTask(Activity context, ResultListener listener, int requestType, String prompt,byte apptype)
	{
		super(context, prompt,apptype);
		this.listener = listener;
		this.requestType = requestType;
	}

	/**
	 * Callers must pass params that match the request type; for example, 1005 needs a
	 * DeviceCheckRequest at params[0], and a mismatch throws ClassCastException. An unknown type
	 * returns null.
	 */
	@Override
	protected final Object executeRequest(Object... params) {
		Object result = null;
		switch (requestType) {
		case 1007:
			result = PaymentApi.checkMember((AccountRequest) params[0]);
			break;
		case 1002:
			result = PaymentApi.registerDevice((DeviceRegisterRequest) params[0]);
			break;
		case 1008:
			result = PaymentApi.payByCard((CardInfoRequest) params[0]);
			break;
			
		case 1003:
			result = PaymentApi.queryDevice((DeviceRegisterRequest) params[0]);
			break;
			
		case 5004:
			result = submitWithRetry((CardStatusRequest) params[0]);
			break;
			
		case 1004:
			result = PaymentApi.verifyCode((String) params[0]);
			break;
			
		case 1005:
			DeviceCheckRequest request = (DeviceCheckRequest) params[0];
			// Unpacks the request so checkDevice receives memberId and deviceId directly.
			result = PaymentApi.checkDevice(request.memberId, request.deviceId);
			break;
			
		case 1012:
			result = PaymentApi.bindBankCard((BindBankCardRequest) params[0]);
			break;			
			
		case 8001:
			// params[1] chooses the variant: exactly fastpay uses a FastPayRequest, any other
			// string uses a FastPayBankRequest, and a null params[1] throws here.
			String type = (String) params[1];
			if(type.equals("fastpay"))
			{
				result = PaymentApi.fastPay((FastPayRequest) params[0]);
			}
			else
			{
				result = PaymentApi.fastPayWithBankCard((FastPayBankRequest) params[0]);
			}
			break;
			
		case 1010:
			result = PaymentApi.queryVerifyWay((String) params[0]);
			break;

		case 1011:
			result = PaymentApi.signData((String) params[0]);
			break;
		
		case 2001:
			result = PaymentApi.resetPassword((ResetPasswordRequest) params[0]);
			break;
			
		case 2009:
			result = PaymentApi.queryBindPhones((BindPhonesRequest) params[0]);
			break;
			
		case 8007:
			result = PaymentApi.queryAgreement();
			break;
		
		case 8008:
			// String.valueOf turns a null argument into the text null instead of throwing.
			result = PaymentApi.removeFastPay(String.valueOf(params[0]), String.valueOf(params[1]));
			break;
			
		case 5002:
			result = PaymentApi.queryBalance((BalanceRequest) params[0]);
			break;	
			
		case 5006:
			result = PaymentApi.queryOrderFee((FeeQueryRequest) params[0]);
			break;				
			
		case 5007:
			result = PaymentApi.submitCardOrder((CardOrderRequest) params[0]);
			break;
		//绑卡结果查询
		case 8002:
			result = PaymentApi.bindCard((BindCardRequest) params[0]);
			break;
		//绑卡确认
		case 8003:
			result = PaymentApi.confirmPayment((ConfirmPayRequest) params[0]);
			break;
			
		case 8004:
			result = PaymentApi.queryServerTime((TimeQueryRequest) params[0]);
			break;			
			
		case 1001:
			// Polls checkDevice repeatedly instead of calling it once; see queryWithRetry.
			result = queryWithRetry((PollRequest) params[0]);
			break;			

		default:
			break;
		}

		return result;
	}
	
	/**
	 * Returns the first DeviceCheckResult whose resultCode is 0. It returns null after all nine
	 * checks fail, on cancellation, or on any exception.
	 */
	private Object queryWithRetry(PollRequest request) {
		// 首次等待10秒后查询，之后每5秒查询一次，共查询9次
		int[] times = {10,5,5,5,5,5,5,5,5};
		
		try {
			for(int i=0;i<times.length;i++) {
				// Sleeps in one-second steps so a cancellation is noticed within about a second
				// rather than after the whole wait; the full schedule waits 10 + 8×5 = 50 seconds.
				for(int j=0;j<times[i];j++) {
					if (isCancelled()) {
						return null;
					}
					
					Thread.sleep(1000);
				}
				
				DeviceCheckResult deviceCheckResult =  PaymentApi.checkDevice(request.memberId, request.deviceId);
				if(deviceCheckResult.resultCode==0) {
					return deviceCheckResult;
				}
				
			}
		} catch (Exception e) {
		}
		
		return null;
	}

	
	/**
	 * Queries card status repeatedly and returns the last result. It returns null if a query
	 * throws, or if the wait is interrupted before the first query.
	 */
	private Object submitWithRetry(CardStatusRequest request) {
		CardStatusResult cardStatusResult = null;
		 for(int i=1;i<=10;i++){							
			try {
				// The first query waits RetryConfig.delay and later ones wait
				// RetryConfig.interval.
				if(i==1){
				Thread.sleep(RetryConfig.delay);
				}else{
				Thread.sleep(RetryConfig.interval);	
				}
			} catch (InterruptedException e) {
				// 任务取消或线程中断时停止查询
				break;
			}
			
			try {
	            cardStatusResult = PaymentApi.queryCardStatus(request);
	            // Every response, even a failed one, is copied into an OrderDetail and handed to
	            // the activity. The activity must be of the cast type, or the cast throws and
	            // polling ends with null.
	            OrderDetail orderDetail = new OrderDetail();
	        	orderDetail.returnCode = cardStatusResult.resultCode;
	        	orderDetail.orderId = cardStatusResult.orderId;
	        	orderDetail.amount = cardStatusResult.amount;
	        	orderDetail.status = cardStatusResult.cardStatus;
				orderDetail.cardNo = cardStatusResult.cardNo;
				orderDetail.bankName = cardStatusResult.bankName;
				orderDetail.message = cardStatusResult.errorMsg;
				orderDetail.cardType = cardStatusResult.cardType;
				orderDetail.payTime = cardStatusResult.time;
	            ((YeepayService) activity).setOrderDetail(orderDetail);
	            // Code 0 and any code other than 837 end polling. Only 837 continues, and on the
	            // eighth query it stops too, so at most eight of the ten iterations ever run.
	            if(cardStatusResult.resultCode == 0){
					break;
	            	}
	            else if(cardStatusResult.resultCode == 837){//未完成单独处理
	            	if(i == 8){
	            		break;
	            	}
	            	else{
	            		continue;
	            	}
	            }
	            else{
	            	break;
	            }
			} catch (Exception e) {
				cardStatusResult = null;
				break;
			}
		 }
		return cardStatusResult;
	}

	/**
	 * Always returns null; the result reaches callers only through the listener, tagged with
	 * requestType.
	 */
	@Override
	protected final String dispatchResult(Object result) {
		if (listener != null) {
			listener.onResult(requestType, result);
		}

		return null;
	}
}
