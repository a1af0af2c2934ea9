package com.calmeto.android.plugin.api;

import android.app.Activity;

import com.calmeto.android.plugin.YeepayService;
import com.calmeto.android.plugin.model.OrderDetail;
import com.calmeto.android.plugin.model.message.AccountRequest;
import com.calmeto.android.plugin.model.message.BalanceRequest;
import com.calmeto.android.plugin.model.message.BalanceRequest2;
import com.calmeto.android.plugin.model.message.BankListRequest;
import com.calmeto.android.plugin.model.message.BindBankCardRequest;
import com.calmeto.android.plugin.model.message.BindCardRequest;
import com.calmeto.android.plugin.model.message.BindCardRequest2;
import com.calmeto.android.plugin.model.message.CardInfoRequest;
import com.calmeto.android.plugin.model.message.CardOrderRequest;
import com.calmeto.android.plugin.model.message.CardQueryRequest;
import com.calmeto.android.plugin.model.message.CardStatusRequest;
import com.calmeto.android.plugin.model.message.CardStatusResult;
import com.calmeto.android.plugin.model.FeeQueryRequest;
import com.calmeto.android.plugin.model.message.DeviceCheckResult;
import com.calmeto.android.plugin.model.message.DeviceRegisterRequest;
import com.calmeto.android.plugin.model.message.FastPayBankRequest;
import com.calmeto.android.plugin.model.message.FastPayRequest;
import com.calmeto.android.plugin.model.message.PollRequest;
import com.calmeto.android.plugin.model.message.SmsRequest;
import com.calmeto.android.plugin.crypto.RetryConfig;

/**
 * 支付异步任务
 *
 */
public final class PaymentTask extends AsyncRequestTask {
	protected ResultListener listener = null;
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
	
	public PaymentTask(Activity context, ResultListener listener, int requestType, String prompt,byte apptype)
	{
		super(context, prompt,apptype);
		this.listener = listener;
		this.requestType = requestType;
	}

	@Override
	protected final Object executeRequest(Object... params) {
		Object result = null;
		switch (requestType) {
		case 1007:
			AccountRequest request = (AccountRequest) params[0];
			PaymentApi paymentApi = new PaymentApi();
			result = PaymentApi.checkMember(request);	
			break;
		case 1002:
			DeviceRegisterRequest request2 = (DeviceRegisterRequest) params[0];
			
			PaymentApi paymentApi2 = new PaymentApi();
			result = PaymentApi.registerDevice(request2);
			break;
		case 1008:
			CardInfoRequest request3 = (CardInfoRequest) params[0];
			
			PaymentApi paymentApi3 = new PaymentApi();
			result = PaymentApi.payByCard(request3);
			break;
			
		case 1003:
			DeviceRegisterRequest request4 = (DeviceRegisterRequest) params[0];
			
			PaymentApi paymentApi4 = new PaymentApi();
			result = PaymentApi.queryDevice(request4);
			break;
			
		case 5004:
			CardStatusRequest request5 = (CardStatusRequest) params[0];
			result = submitWithRetry(request5);
			break;
			
		case 1004:
			String request6 = (String) params[0];
			
			PaymentApi paymentApi5 = new PaymentApi();
			result = PaymentApi.verifyCode(request6);
			break;
			
		case 1005:
			CardQueryRequest request7 = (CardQueryRequest) params[0];
			
			PaymentApi paymentApi6 = new PaymentApi();
			result = PaymentApi.checkDevice(request7.memberId, request7.deviceId);
			break;
			
		case 1012:
			BindBankCardRequest request1 = (BindBankCardRequest) params[0];
			PaymentApi paymentApi7 = new PaymentApi();
			result = PaymentApi.bindBankCard(request1);
			break;			
			
		case 8001:
			String type = (String) params[1];
			if(type.equals("fastpay"))
			{
				FastPayRequest request1_1 = (FastPayRequest) params[0];
				PaymentApi paymentApi8 = new PaymentApi();
				result = PaymentApi.fastPay(request1_1);
			}
			else
			{
				FastPayBankRequest request1_2 = (FastPayBankRequest) params[0];
				PaymentApi paymentApi9 = new PaymentApi();
				result = PaymentApi.fastPayWithBankCard(request1_2);
			}
			break;
			
		case 1010:
			String request1_3 = (String) params[0];
			PaymentApi paymentApi10 = new PaymentApi();
			result = PaymentApi.queryVerifyWay(request1_3);
			break;

		case 1011:
			String request1_4 = (String) params[0];
			PaymentApi paymentApi11 = new PaymentApi();
			result = PaymentApi.signData(request1_4);
			break;
		
		case 2001:
			BalanceRequest request1_5 = (BalanceRequest) params[0];
			PaymentApi paymentApi12 = new PaymentApi();
			result = PaymentApi.resetPassword(request1_5);
			break;
			
		case 2009:
			BankListRequest request1_6 = (BankListRequest) params[0];
			PaymentApi paymentApi13 = new PaymentApi();
			result = PaymentApi.queryBindPhones(request1_6);
			break;
			
		case 8007:
			PaymentApi paymentApi14 = new PaymentApi();
			result = PaymentApi.queryAgreement();
			break;
		
		case 8008:
			String request2_1 = String.valueOf(params[0]);
			String request2_2 = String.valueOf(params[1]);
			PaymentApi paymentApi15 = new PaymentApi();
			result = PaymentApi.removeFastPay(request2_1,request2_2);
			break;
			
		case 5002:
			BalanceRequest2 request1_7 = (BalanceRequest2) params[0];
			PaymentApi paymentApi16 = new PaymentApi();
			result = PaymentApi.queryBalance(request1_7);
			break;	
			
		case 5006:
			FeeQueryRequest request2_3 = (FeeQueryRequest) params[0];
			PaymentApi paymentApi17 = new PaymentApi();
			result = PaymentApi.queryOrderFee(request2_3);
			break;				
			
		case 5007:
			CardOrderRequest request2_4 = (CardOrderRequest) params[0];
			PaymentApi paymentApi18 = new PaymentApi();
			result = PaymentApi.submitCardOrder(request2_4);
			break;
		//绑卡结果查询
		case 8002:
			BindCardRequest request2_5 = (BindCardRequest) params[0];
			PaymentApi paymentApi19 = new PaymentApi();
			result = PaymentApi.bindCard(request2_5);
			break;
		//绑卡确认
		case 8003:
			BindCardRequest2 request2_6 = (BindCardRequest2) params[0];
			PaymentApi paymentApi20 = new PaymentApi();
			result = PaymentApi.confirmPayment(request2_6);
			break;
			
		case 8004:
			SmsRequest request2_7 = (SmsRequest) params[0];
			PaymentApi paymentApi21 = new PaymentApi();
			result = PaymentApi.queryServerTime(request2_7);
			break;			
			
		case 1001:
			result = queryWithRetry((PollRequest) params[0]);
			break;			

		default:
			break;
		}

		return result;
	}
	
	private Object queryWithRetry(PollRequest request5) {
		// 首次等待10秒后查询，之后每5秒查询一次，共查询9次
		int[] times = {10,5,5,5,5,5,5,5,5};
		
		try {
			int tempTime = 1000;
			for(int i=0;i<times.length;i++) {
				for(int j=0;j<times[i];j++) {
					if (isCancelled()) {
						return null;
					}
					
					Thread.sleep(tempTime);
				}
				
				PaymentApi paymentApi22 = new PaymentApi();
				DeviceCheckResult deviceCheckResult =  PaymentApi.checkDevice(request5.memberId, request5.deviceId);
				if(deviceCheckResult.resultCode==0) {
					return deviceCheckResult;
				}
				
			}
		} catch (Exception e) {
			e.toString();
		}
		
		return null;
	}

	
	private Object submitWithRetry(CardStatusRequest request5) {
		CardStatusResult cardStatusResult = null;
		 for(int i=1;i<=10;i++){							
			try {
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
				PaymentApi paymentApi23 = new PaymentApi();
	            cardStatusResult = PaymentApi.queryCardStatus(request5);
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
	            ((YeepayService)Context).setOrderDetail(orderDetail);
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
				e.toString();
				cardStatusResult = null;
				break;
			}
		 }
		return cardStatusResult;
	}

	@Override
	protected final String dispatchResult(Object result) {
		if (listener != null) {
			listener.onResult(requestType, result);
		}

		return null;
	}
}
