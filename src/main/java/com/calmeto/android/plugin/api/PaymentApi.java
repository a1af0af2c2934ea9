/*
 * Turns each call into a JSON command object holding a "cmd" code and the request fields, sends it
 * through requestServer, and maps the decrypted JSON reply onto a result object. requestServer
 * makes sure SessionManager holds a session and adds a "time" field when none was set. It then
 * encrypts the text with a fresh symmetric key wrapped by the session public key, posts it in up
 * to three attempts, strips the reply prefix and decrypts the rest with that same key. The public
 * methods share one pattern: rCode 0 fills the success fields plus the SMS_VARIFY and
 * TRX_PWD_VARIFY flags, any other code fills errorMsg, and an empty reply or a parse error gives
 * null. Apart from the SessionManager singleton, the only shared state written here is
 * RetryConfig, whose delay and interval queryItem updates from its reply.
 */
package com.calmeto.android.plugin.api;

import android.text.TextUtils;

import com.calmeto.android.plugin.crypto.RetryConfig;
import com.calmeto.android.plugin.crypto.cipher.CipherManager;
import com.calmeto.android.plugin.crypto.cipher.SignatureHelper;
import com.calmeto.android.plugin.crypto.codec.Base64Codec;
import com.calmeto.android.plugin.model.AccountResult;
import com.calmeto.android.plugin.model.AgreementResult;
import com.calmeto.android.plugin.model.BasicResult;
import com.calmeto.android.plugin.model.FeeQueryRequest;
import com.calmeto.android.plugin.model.FeeQueryResult;
import com.calmeto.android.plugin.model.ItemResult;
import com.calmeto.android.plugin.model.OrderDetail;
import com.calmeto.android.plugin.model.message.AccountRequest;
import com.calmeto.android.plugin.model.message.BalanceRequest;
import com.calmeto.android.plugin.model.message.BalanceResult;
import com.calmeto.android.plugin.model.message.BindBankCardRequest;
import com.calmeto.android.plugin.model.message.BindBankCardResult;
import com.calmeto.android.plugin.model.message.BindCardRequest;
import com.calmeto.android.plugin.model.message.BindPhonesRequest;
import com.calmeto.android.plugin.model.message.BindPhonesResult;
import com.calmeto.android.plugin.model.message.CardInfoRequest;
import com.calmeto.android.plugin.model.message.CardOrderRequest;
import com.calmeto.android.plugin.model.message.CardOrderResult;
import com.calmeto.android.plugin.model.message.CardStatusRequest;
import com.calmeto.android.plugin.model.message.CardStatusResult;
import com.calmeto.android.plugin.model.message.CheckMemberResult;
import com.calmeto.android.plugin.model.message.ConfirmPayRequest;
import com.calmeto.android.plugin.model.message.ConfirmPayResult;
import com.calmeto.android.plugin.model.message.DeviceCheckResult;
import com.calmeto.android.plugin.model.message.DeviceQueryResult;
import com.calmeto.android.plugin.model.message.DeviceRegisterRequest;
import com.calmeto.android.plugin.model.message.DeviceRegisterResult;
import com.calmeto.android.plugin.model.message.FastPayBankRequest;
import com.calmeto.android.plugin.model.message.FastPayRequest;
import com.calmeto.android.plugin.model.message.FastPayResult;
import com.calmeto.android.plugin.model.message.PayResult;
import com.calmeto.android.plugin.model.message.ResetPasswordRequest;
import com.calmeto.android.plugin.model.message.ResetPasswordResult;
import com.calmeto.android.plugin.model.message.SignResult;
import com.calmeto.android.plugin.model.message.SvaVerifyRequest;
import com.calmeto.android.plugin.model.message.SvaVerifyResult;
import com.calmeto.android.plugin.model.message.TimeQueryRequest;
import com.calmeto.android.plugin.model.message.TimeQueryResult;
import com.calmeto.android.plugin.model.message.VerifyWayResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口层，根据输入参数进行组包，根据返回结果进行解包，返回结果实体。
 */
public final class PaymentApi {

	/**
	 * 响应数据的前缀长度，解密前需要截掉
	 */
	private static final int RESPONSE_PREFIX_LENGTH = 5;

	/**
	 * 获取服务器时间
	 * 
	 * @param req
	 * @return
	 */
	public static TimeQueryResult queryServerTime(TimeQueryRequest req) {
		// Returns the server time together with the two verification flags. Only JSONException is
		// caught here, so any other exception, such as one from a null req, reaches the caller
		// instead of turning into null.
		TimeQueryResult result = null;
		JSONObject json = new JSONObject();
		try {
			// A request field that is null is not sent at all, because org.json's put removes the
			// key when the value is null; this holds for every payload built in this class.
			json.put("cmd", "5007");
			json.put("customerNumber", req.customerNumber);
			json.put("requestId", req.requestId);
			json.put("phoneNo", req.phoneNo);
			String response = requestServer(json);
			// requestServer returns null for send, session and decryption failures alike, so null
			// here covers all of them without telling them apart.
			if (TextUtils.isEmpty(response)) {
				return null;
			}

			JSONObject respJson = new JSONObject(response);

			result = new TimeQueryResult();
			// getInt also accepts a numeric string, so both "0" and 0 count as success. A missing
			// rCode throws, and the method returns null.
			result.resultCode = respJson.getInt("rCode");
			if (result.resultCode == 0) {
				result.time = respJson.getString("time");
				result.smsVerify = respJson.getBoolean("SMS_VARIFY");
				result.trxPwdVerify = respJson.getBoolean("TRX_PWD_VARIFY");
			} else {
				result.errorMsg = respJson.getString("errorMsg");
			}

		} catch (JSONException e) {
			// A reply that parses but lacks any field read in its branch, for example errorMsg on
			// a failure code, discards the partly filled result and returns null.
			result = null;
		}
		return result;
	}

	/**
	 * 卡交易提交指令
	 * 
	 * @param cor
	 * @return
	 */
	public static CardOrderResult submitCardOrder(CardOrderRequest cor) {
		// Merchant and product fields come from cor.account, while amount and phone number come
		// from cor itself. The card amounts, numbers, passwords and frpId are passed through
		// unchanged.
		CardOrderResult result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "5002");
			json.put("customerNumber", cor.account.customerNumber);
			json.put("amount", cor.amount);
			json.put("productName", cor.account.productName);
			json.put("productDesc", cor.account.productDesc);
			json.put("appID", cor.account.appId);
			json.put("requestId", cor.account.requestId);
			json.put("time", cor.account.time);
			json.put("hmac", cor.account.hmac);
			json.put("phoneNo", cor.phoneNo);

			json.put("cardAmounts", cor.cardAmounts);
			json.put("cardNos", cor.cardNos);
			json.put("cardPsds", cor.cardPsds);
			json.put("frpId", cor.frpId);
			String response = requestServer(json);
			if (TextUtils.isEmpty(response)) {
				return null;
			}

			JSONObject respJson = new JSONObject(response);
			result = new CardOrderResult();
			result.resultCode = respJson.getInt("rCode");
			// On success the order identity is echoed back. externalId is required here, whereas
			// queryCardStatus and payByCard fall back to an empty string when it is missing.
			if (result.resultCode == 0) {
				result.customerNumber = respJson.getString("customerNumber");
				result.requestId = respJson.getString("requestId");
				result.amount = respJson.getString("amount");
				result.externalId = respJson.getString("externalId");
				result.appId = respJson.getString("appID");
				result.time = respJson.getString("time");
				result.hmac = respJson.getString("hmac");
				result.smsVerify = respJson.getBoolean("SMS_VARIFY");
				result.trxPwdVerify = respJson.getBoolean("TRX_PWD_VARIFY");
			} else {
				result.errorMsg = respJson.getString("errorMsg");
			}
		} catch (JSONException e) {
			result = null;
		}
		return result;
	}

	/**
	 * 查询卡充值最终结果
	 * 
	 * @param csr
	 * @return
	 */
	public static CardStatusResult queryCardStatus(CardStatusRequest csr) {
		// Every field, errorMsg included, is read whatever rCode says, so a reply must carry all
		// of them. If any key other than externalId is missing, the JSONException path returns
		// null even for a failure code.
		CardStatusResult result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "5004");
			json.put("customerNumber", csr.customerNumber);
			json.put("requestId", csr.requestId);
			String response = requestServer(json);
			if (TextUtils.isEmpty(response)) {
				return null;
			}

			JSONObject respJson = new JSONObject(response);
			result = new CardStatusResult();
			result.resultCode = respJson.getInt("rCode");
			result.cardNo = respJson.getString("cardNo");
			result.frpId = respJson.getString("frpId");
			result.confirmAmount = respJson.getString("confirmAmount");
			result.realAmount = respJson.getString("realAmount");
			result.cardStatus = respJson.getString("cardStatus");
			result.notCompleteCard = respJson.getString("notCompleteCard");
			result.balanceAmt = respJson.getString("balanceAmt");
			result.balanceAct = respJson.getString("balanceAct");

			result.customerNumber = respJson.getString("customerNumber");
			result.requestId = respJson.getString("requestId");
			result.amount = respJson.getString("amount");
			result.appId = respJson.getString("appID");
			result.time = respJson.getString("time");
			result.hmac = respJson.getString("hmac");
			// A missing externalId becomes an empty string, so its absence does not fail the
			// parse.
			if (respJson.has("externalId")) {
				result.externalId = respJson.getString("externalId");
			} else {
				result.externalId = "";
			}
			result.smsVerify = respJson.getBoolean("SMS_VARIFY");
			result.trxPwdVerify = respJson.getBoolean("TRX_PWD_VARIFY");

			result.errorMsg = respJson.getString("errorMsg");
		} catch (JSONException e) {
			result = null;
		}

		return result;
	}

	/**
	 * 卡交易提交确认（卡支付）
	 * 
	 * @param ciq
	 * @return
	 */
	public static PayResult payByCard(CardInfoRequest ciq) {
		// account.amount is sent here, whereas submitCardOrder takes the amount from the request
		// itself. This method catches every Exception, so a null ciq or ciq.account also ends in
		// null.
		PayResult result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "2001");
			json.put("customerNumber", ciq.account.customerNumber);
			json.put("requestId", ciq.account.requestId);
			json.put("amount", ciq.account.amount);
			json.put("productName", ciq.account.productName);
			json.put("productDesc", ciq.account.productDesc);
			json.put("appID", ciq.account.appId);
			json.put("time", ciq.account.time);
			json.put("hmac", ciq.account.hmac);
			json.put("phoneNo", ciq.phoneNo);
			json.put("uid", ciq.uid);
			json.put("trxPsd", ciq.trxPsd);

			String response = requestServer(json);
			if (TextUtils.isEmpty(response)) {
				return null;
			}

			JSONObject respJson = new JSONObject(response);
			result = new PayResult();
			result.resultCode = respJson.getInt("rCode");
			if (result.resultCode == 0) {
				// The echoed order goes into a new OrderDetail, while the verification flags stay
				// on the PayResult itself.
				result.order = new OrderDetail();
				result.order.amount = respJson.getString("amount");
				result.order.appId = respJson.getString("appID");
				result.order.customerNumber = respJson.getString("customerNumber");
				result.order.requestId = respJson.getString("requestId");
				if (respJson.has("externalId")) {
					result.order.externalId = respJson.getString("externalId");
				} else {
					result.order.externalId = "";
				}
				result.order.time = respJson.getString("time");
				result.order.hmac = respJson.getString("hmac");
				result.smsVerify = respJson.getBoolean("SMS_VARIFY");
				result.trxPwdVerify = respJson.getBoolean("TRX_PWD_VARIFY");
			} else {
				result.errorMsg = respJson.getString("errorMsg");
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * 快捷支付
	 * 
	 * @param fpr
	 * @return
	 */
	public static PayResult fastPay(FastPayRequest fpr) {
		// Same payload as payByCard plus fastPayDataId, under command 8001, which
		// fastPayWithBankCard also uses with full card details instead of a stored id.
		PayResult result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "8001");
			json.put("uid", fpr.uid);
			json.put("customerNumber", fpr.account.customerNumber);
			json.put("requestId", fpr.account.requestId);
			json.put("amount", fpr.account.amount);
			json.put("productName", fpr.account.productName);
			json.put("productDesc", fpr.account.productDesc);
			json.put("time", fpr.account.time);
			json.put("hmac", fpr.account.hmac);
			json.put("appID", fpr.account.appId);
			json.put("phoneNo", fpr.phoneNo);
			json.put("fastPayDataId", fpr.fastPayDataId);
			json.put("trxPsd", fpr.trxPsd);

			String response = requestServer(json);
			if (TextUtils.isEmpty(response)) {
				return null;
			}

			JSONObject respJson = new JSONObject(response);
			result = new PayResult();
			result.resultCode = respJson.getInt("rCode");
			if (result.resultCode == 0) {
				// A success reply without customerNumber is treated as having no order.
				// result.order is set to null, and the two verification flags are not read, so
				// they stay unassigned.
				if (respJson.has("customerNumber")) {

					result.order = new OrderDetail();
					result.order.customerNumber = respJson.getString("customerNumber");
					result.order.amount = respJson.getString("amount");
					result.order.appId = respJson.getString("appID");
					result.order.time = respJson.getString("time");
					if (respJson.has("externalId")) {
						result.order.externalId = respJson.getString("externalId");
					} else {
						result.order.externalId = "";
					}
					result.order.hmac = respJson.getString("hmac");
					result.order.requestId = respJson.getString("requestId");
					result.smsVerify = respJson.getBoolean("SMS_VARIFY");
					result.trxPwdVerify = respJson.getBoolean("TRX_PWD_VARIFY");
				} else {
					result.order = null;
				}

			} else {
				result.errorMsg = respJson.getString("errorMsg");
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * 根据手机号重置交易密码
	 * 
	 * @param req
	 * @return
	 */
	public static ResetPasswordResult resetPassword(ResetPasswordRequest req) {
		// Sends phone number, way, new trxPsd and code as received; only rCode, the flags or
		// errorMsg come back.
		ResetPasswordResult result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "1012");
			json.put("phoneNo", req.phoneNo);
			json.put("way", req.way);
			json.put("trxPsd", req.trxPsd);
			json.put("code", req.code);
			String response = requestServer(json);
			if (TextUtils.isEmpty(response)) {
				return null;
			}

			JSONObject respJson = new JSONObject(response);
			result = new ResetPasswordResult();
			result.resultCode = respJson.getInt("rCode");
			if (result.resultCode == 0) {
				result.smsVerify = respJson.getBoolean("SMS_VARIFY");
				result.trxPwdVerify = respJson.getBoolean("TRX_PWD_VARIFY");
			} else {
				result.errorMsg = respJson.getString("errorMsg");
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * 校验设备---1008
	 * 
	 * @param ar
	 * @return
	 */
	public static CheckMemberResult checkMember(AccountRequest ar) {
		// Sends the phone number and the two device identifiers. uid is taken only when isBind and
		// isMember are both true; otherwise it becomes an empty string.
		CheckMemberResult result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", String.valueOf(1008));
			json.put("phoneNo", ar.phoneNo);
			json.put("imei", ar.imei);
			json.put("imsi", ar.imsi);
			String response = requestServer(json);
			if (TextUtils.isEmpty(response)) {
				return null;
			}

			JSONObject respJson = new JSONObject(response);
			result = new CheckMemberResult();
			result.resultCode = respJson.getInt("rCode");
			if (result.resultCode == 0) {
				// getString turns a JSON null into the text "null", which is why that word is
				// checked alongside the empty string before getBoolean runs. For example, isMember
				// null gives false rather than a parse failure.
				String m = respJson.getString("isMember");
				if (TextUtils.isEmpty(m) || m.equals("null")) {
					result.isMember = false;
				} else {
					result.isMember = respJson.getBoolean("isMember");
				}
				String isBind = respJson.getString("isBind");
				if (TextUtils.isEmpty(isBind) || isBind.equals("null")) {
					result.isBind = false;
				} else {
					result.isBind = respJson.getBoolean("isBind");
				}

				if (result.isBind && result.isMember) {
					result.uid = respJson.getString("uid");
				} else {
					result.uid = "";
				}

				result.smsVerify = respJson.getBoolean("SMS_VARIFY");
				result.trxPwdVerify = respJson.getBoolean("TRX_PWD_VARIFY");
			} else {
				result.errorMsg = respJson.getString("errorMsg");
			}
		} catch (Exception e) {
			result = null;
		}

		return result;
	}

	/**
	 * 查询设备---1003
	 * 
	 * @param req
	 * @return
	 */
	public static DeviceQueryResult queryDevice(DeviceRegisterRequest req) {
		// needPsd is sent as the text "true" or "false". On success uid, model and isChecked are
		// read back.
		DeviceQueryResult result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "1003");
			json.put("phoneNo", req.phoneNo);
			json.put("trxPsd", req.trxPsd);
			json.put("imei", req.imei);
			json.put("imsi", req.imsi);
			json.put("channel", req.channel);
			json.put("model", req.model);
			json.put("needPsd", String.valueOf(req.needPsd));
			String response = requestServer(json);
			if (TextUtils.isEmpty(response)) {
				return null;
			}

			JSONObject respJson = new JSONObject(response);
			result = new DeviceQueryResult();
			result.resultCode = respJson.getInt("rCode");
			if (result.resultCode == 0) {
				result.uid = respJson.getString("uid");
				result.model = respJson.getString("model");
				// isNull is true both for a missing key and for JSON null, so either case yields
				// false instead of failing the parse.
				if (respJson.isNull("isChecked")) {
					result.isChecked = false;
				} else {
					result.isChecked = respJson.getBoolean("isChecked");
				}

				result.smsVerify = respJson.getBoolean("SMS_VARIFY");
				result.trxPwdVerify = respJson.getBoolean("TRX_PWD_VARIFY");
			} else {
				result.errorMsg = respJson.getString("errorMsg");
			}
		} catch (Exception e) {
			result = null;
		}

		return result;
	}

	/**
	 * 获取绑定手机列表---1007
	 * 
	 * @param req
	 * @return
	 */
	public static BindPhonesResult queryBindPhones(BindPhonesRequest req) {
		// Fetches the phone numbers bound to uid as one string, removes the fixed prefix, then
		// splits it into an array.
		BindPhonesResult result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "1007");
			json.put("uid", req.uid);
			json.put("phoneNo", req.phoneNo);

			String response = requestServer(json);
			if (TextUtils.isEmpty(response)) {
				return null;
			}

			JSONObject respJson = new JSONObject(response);
			result = new BindPhonesResult();
			result.resultCode = respJson.getInt("rCode");
			if (result.resultCode == 0) {
				String phoneNos = respJson.getString("phoneNos");
				phoneNos = stripHuaweiPrefix(phoneNos);
				// The pattern is an escaped '|', because split takes a regular expression. For
				// example, "a|b" gives [a, b], and an empty string gives a one-element array
				// holding the empty string.
				String[] pNos = phoneNos.split("\\|");
				result.phoneNos = pNos;
				result.smsVerify = respJson.getBoolean("SMS_VARIFY");
				result.trxPwdVerify = respJson.getBoolean("TRX_PWD_VARIFY");
			} else {
				result.errorMsg = respJson.getString("errorMsg");
			}
		} catch (Exception e) {
			result = null;
		}

		return result;
	}

	/**
	 * 注册设备---1002
	 * 
	 * @param req
	 * @return
	 */
	public static DeviceRegisterResult registerDevice(DeviceRegisterRequest req) {
		// Sends the same fields as queryDevice. String concatenation turns needPsd into the same
		// "true" or "false" text that String.valueOf gives.
		DeviceRegisterResult result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "1002");
			json.put("phoneNo", req.phoneNo);
			json.put("trxPsd", req.trxPsd);
			json.put("imei", req.imei);
			json.put("imsi", req.imsi);
			json.put("model", req.model);
			json.put("channel", req.channel);
			json.put("needPsd", "" + req.needPsd);

			String response = requestServer(json);
			if (TextUtils.isEmpty(response)) {
				return null;
			}

			JSONObject respJson = new JSONObject(response);
			result = new DeviceRegisterResult();
			result.resultCode = respJson.getInt("rCode");
			if (result.resultCode == 0) {
				result.uid = respJson.getString("uid");
				result.smsVerify = respJson.getBoolean("SMS_VARIFY");
				result.trxPwdVerify = respJson.getBoolean("TRX_PWD_VARIFY");
			} else {
				result.errorMsg = respJson.getString("errorMsg");
			}
		} catch (Exception e) {
			result = null;
		}

		return result;
	}

	/**
	 * 校验平台支付密码8003
	 * 
	 * @param req
	 * @return
	 */
	public static SvaVerifyResult verifySva(SvaVerifyRequest req) {
		// Sends the phone number and svaPassword and, on success, returns the server time with the
		// flags.
		SvaVerifyResult result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "8003");
			json.put("phoneNo", req.phoneNo);
			json.put("svaPassword", req.svaPassword);
			String response = requestServer(json);
			if (TextUtils.isEmpty(response)) {
				return null;
			}

			JSONObject respJson = new JSONObject(response);
			result = new SvaVerifyResult();
			result.resultCode = respJson.getInt("rCode");
			if (result.resultCode == 0) {
				result.time = respJson.getString("time");
				result.smsVerify = respJson.getBoolean("SMS_VARIFY");
				result.trxPwdVerify = respJson.getBoolean("TRX_PWD_VARIFY");

			} else {
				result.errorMsg = respJson.getString("errorMsg");
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * 快捷支付-银行卡直接支付8001
	 * 
	 * @param fpr
	 * @return
	 */
	public static FastPayResult fastPayWithBankCard(FastPayBankRequest fpr) {
		// On success only requestId and time are read, so the order echo that fastPay maps into
		// OrderDetail is not returned here.
		FastPayResult result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "8001");
			json.put("uid", fpr.uid);
			json.put("phoneNo", fpr.phoneNo);
			json.put("customerNumber", fpr.account.customerNumber);
			json.put("requestId", fpr.account.requestId);
			json.put("amount", fpr.account.amount);
			json.put("productName", fpr.account.productName);
			json.put("productDesc", fpr.account.productDesc);
			json.put("time", fpr.account.time);
			json.put("hmac", fpr.account.hmac);
			json.put("appID", fpr.account.appId);

			// Card expiry goes under expireYear and expireMonth here and in bindCard, while
			// confirmPayment sends it under year and month.
			json.put("bankID", fpr.bankCard.bankId);
			json.put("cardNo", fpr.bankCard.cardNo);
			json.put("name", fpr.bankCard.name);
			json.put("idCardType", fpr.bankCard.idCardType);
			json.put("idCardNo", fpr.bankCard.idCardNo);
			json.put("expireYear", fpr.bankCard.expireYear);
			json.put("expireMonth", fpr.bankCard.expireMonth);
			json.put("cvv2", fpr.bankCard.cvv2);
			json.put("bankPhone", fpr.bankCard.bankPhone);

			String response = requestServer(json);
			if (TextUtils.isEmpty(response)) {
				return null;
			}

			JSONObject respJson = new JSONObject(response);
			result = new FastPayResult();
			result.resultCode = respJson.getInt("rCode");
			if (result.resultCode == 0) {
				// 请求成功
				result.requestId = respJson.getString("requestId");
				result.time = respJson.getString("time");
				result.smsVerify = respJson.getBoolean("SMS_VARIFY");
				result.trxPwdVerify = respJson.getBoolean("TRX_PWD_VARIFY");

				result.smsVerify = respJson.getBoolean("SMS_VARIFY");
				result.trxPwdVerify = respJson.getBoolean("TRX_PWD_VARIFY");
			} else {
				// 返回错误码
				result.errorMsg = respJson.getString("errorMsg");
			}

		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * 确认交易2009
	 * 
	 * @param cpr
	 * @return
	 */
	public static ConfirmPayResult confirmPayment(ConfirmPayRequest cpr) {
		// The phone number always comes from cpr.request.bankCard, so bankCard must be set even
		// for fast pay. Otherwise the NullPointerException is caught and null is returned.
		ConfirmPayResult result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "2009");
			json.put("isFastPay", String.valueOf(cpr.isFastPay));
			json.put("amount", cpr.amount);
			json.put("requestId", cpr.request.account.requestId);
			json.put("phoneNo", cpr.request.bankCard.phoneNo);
			// Fast pay sends only the stored fastPayDataId, while a card payment resends every
			// card field along with verifyCode. In the card branch a null verifyCode is dropped by
			// put, but an empty one is sent as an empty string.
			if (cpr.isFastPay) {
				json.put("fastPayDataId", cpr.fastPayDataId);
				// 快捷支付时短信验证码可以为空，为空则不传
				if (!TextUtils.isEmpty(cpr.verifyCode)) {
					json.put("verifyCode", cpr.verifyCode);
				}

			} else {
				json.put("verifyCode", cpr.verifyCode);

				json.put("bankID", cpr.request.bankCard.bankId);
				json.put("cardNo", cpr.request.bankCard.cardNo);
				json.put("name", cpr.request.bankCard.name);
				json.put("idCardType", cpr.request.bankCard.idCardType);
				json.put("idCardNo", cpr.request.bankCard.idCardNo);
				json.put("bankPhone", cpr.request.bankCard.bankPhone);
				json.put("month", cpr.request.bankCard.expireMonth);
				json.put("year", cpr.request.bankCard.expireYear);
				json.put("cvv2", cpr.request.bankCard.cvv2);

			}
			// The account time is put explicitly, so requestServer adds its own timestamp only
			// when that value is null.
			json.put("time", cpr.request.account.time);
			String response = requestServer(json);
			if (TextUtils.isEmpty(response)) {
				return null;
			}

			JSONObject respJson = new JSONObject(response);
			result = new ConfirmPayResult();
			result.resultCode = respJson.getInt("rCode");
			// errorMsg is required even on success here, so a success reply without it ends in
			// null.
			if (result.resultCode == 0) {
				result.requestId = respJson.getString("requestId");
				result.amount = respJson.getString("amount");
				result.externalId = respJson.getString("externalId");
				result.errorMsg = respJson.getString("errorMsg");
				result.time = respJson.getString("time");
				result.smsVerify = respJson.getBoolean("SMS_VARIFY");
				result.trxPwdVerify = respJson.getBoolean("TRX_PWD_VARIFY");
			} else {
				result.errorMsg = respJson.getString("errorMsg");
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * 绑定银行卡请求支付8002
	 * 
	 * @param bcr
	 * @return
	 */
	public static BindBankCardResult bindBankCard(BindBankCardRequest bcr) {
		// Sends card number, phone numbers and verification code. On success it returns the order
		// echo the same way payByCard does.
		BindBankCardResult result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "8002");
			json.put("cardNo", bcr.cardNo);
			json.put("phoneNo", bcr.phoneNo);
			json.put("bankPhone", bcr.bankPhone);
			json.put("verifyCode", bcr.verifyCode);

			String response = requestServer(json);
			if (TextUtils.isEmpty(response)) {
				return null;
			}

			JSONObject respJson = new JSONObject(response);
			result = new BindBankCardResult();
			result.resultCode = respJson.getInt("rCode");
			if (result.resultCode == 0) {
				result.order = new OrderDetail();
				result.order.customerNumber = respJson.getString("customerNumber");
				result.order.requestId = respJson.getString("requestId");
				result.order.amount = respJson.getString("amount");
				if (respJson.has("externalId")) {
					result.order.externalId = respJson.getString("externalId");
				} else {
					result.order.externalId = "";
				}

				result.order.appId = respJson.getString("appID");
				result.order.hmac = respJson.getString("hmac");
				result.order.time = respJson.getString("time");
				result.smsVerify = respJson.getBoolean("SMS_VARIFY");
				result.trxPwdVerify = respJson.getBoolean("TRX_PWD_VARIFY");
			} else {
				result.errorMsg = respJson.getString("errorMsg");
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * 校验设备--1001
	 * 
	 * @param imei
	 * @param imsi
	 * @return
	 */
	public static DeviceCheckResult checkDevice(String imei, String imsi) {
		// Looks up a device by its two identifiers alone, with no phone number. It returns member
		// state, phone number, uid, model and needPsd.
		DeviceCheckResult result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", String.valueOf(1001));
			json.put("imei", imei);
			json.put("imsi", imsi);
			String response = requestServer(json);
			if (TextUtils.isEmpty(response)) {
				return null;
			}

			JSONObject respJson = new JSONObject(response);
			result = new DeviceCheckResult();
			result.resultCode = respJson.getInt("rCode");
			if (result.resultCode == 0) {
				// 请求成功
				String m = respJson.getString("isMember");
				if (TextUtils.isEmpty(m)) {
					result.isMember = false;
				} else {
					result.isMember = respJson.getBoolean("isMember");
				}

				// isChecked is optional. A missing key leaves the field unassigned, while empty
				// text or "null" gives false.
				if (respJson.has("isChecked")) {
					String isChecked = respJson.getString("isChecked");
					if (TextUtils.isEmpty(isChecked) || isChecked.equals("null")) {
						result.isChecked = false;
					} else {
						result.isChecked = respJson.getBoolean("isChecked");
					}

				}

				String phoneNo = respJson.getString("phoneNo");
				// The phone number goes through the same prefix removal as the bound-phone lists
				// before it is stored.
				phoneNo = stripHuaweiPrefix(phoneNo);
				result.phoneNo = phoneNo;
				result.uid = respJson.getString("uid");
				result.model = respJson.getString("model");
				// needPsd follows the isMember rule: empty text gives false, and anything else
				// must parse as a boolean.
				String needPsd = respJson.getString("needPsd");
				if (TextUtils.isEmpty(needPsd)) {
					result.needPsd = false;
				} else {
					result.needPsd = respJson.getBoolean("needPsd");
				}

				result.smsVerify = respJson.getBoolean("SMS_VARIFY");
				result.trxPwdVerify = respJson.getBoolean("TRX_PWD_VARIFY");
			} else {

				result.errorMsg = respJson.getString("errorMsg");
			}
		} catch (Exception e) {
			result = null;
		}

		return result;
	}

	/**
	 * 查询账户余额 5006
	 * 
	 * @param req
	 * @return
	 */
	public static BalanceResult queryBalance(BalanceRequest req) {
		// A non-zero rCode returns null as well, so callers get no errorMsg and cannot tell a
		// server refusal from a network or parse failure. Only JSONException is caught; other
		// exceptions, such as one from a null req, propagate.
		try {
			JSONObject json = new JSONObject();
			json.put("cmd", "5006");
			json.put("phoneNo", req.phoneNo);
			json.put("customerNumber", req.customerNumber);
			json.put("requestId", req.requestId);
			String response = requestServer(json);
			if (TextUtils.isEmpty(response)) {
				return null;
			}

			JSONObject respJson = new JSONObject(response);

			int resultCode = respJson.getInt("rCode");
			if (resultCode == 0) {
				// 成功
				BalanceResult br = new BalanceResult();
				br.resultCode = resultCode;
				// The raw phone number is read and then replaced by its prefix-stripped form.
				br.phoneNumber = respJson.getString("phoneNumber");
				br.phoneNumber = stripHuaweiPrefix(br.phoneNumber);
				br.balance = respJson.getString("balance");

				br.smsVerify = respJson.getBoolean("SMS_VARIFY");
				br.trxPwdVerify = respJson.getBoolean("TRX_PWD_VARIFY");
				return br;
			} else {
				return null;
			}

		} catch (JSONException e) {
		}

		return null;
	}

	/**
	 * 绑定银行卡8004
	 * 
	 * @param req
	 * @return
	 */
	public static BasicResult bindCard(BindCardRequest req) {
		// Sends full holder and card details. The result carries only rCode, the flags or
		// errorMsg.
		BasicResult result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "8004");
			json.put("bankID", req.bankId);
			json.put("cardNo", req.cardNo);
			json.put("name", req.name);
			json.put("idCardType", req.idCardType);
			json.put("idCardNo", req.idCardNo);
			json.put("expireYear", req.expireYear);
			json.put("expireMonth", req.expireMonth);
			json.put("cvv2", req.cvv2);
			json.put("bankPhone", req.bankPhone);
			json.put("phoneNo", req.phoneNo);
			String response = requestServer(json);
			if (TextUtils.isEmpty(response)) {
				return null;
			}

			JSONObject respJson = new JSONObject(response);

			result = new BasicResult();
			result.resultCode = respJson.getInt("rCode");
			if (result.resultCode == 0) {
				result.smsVerify = respJson.getBoolean("SMS_VARIFY");
				result.trxPwdVerify = respJson.getBoolean("TRX_PWD_VARIFY");
			} else {
				result.errorMsg = respJson.getString("errorMsg");
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * 验证短信码----1004
	 * 
	 * @param code
	 * @return
	 */
	public static BasicResult verifyCode(String code) {
		// Sends only the code, under verifyCode. The branches are ordered the other way round, but
		// the outcome matches the other methods: errorMsg on failure, flags on success.
		BasicResult result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "1004");
			json.put("verifyCode", code);

			String response = requestServer(json);
			if (TextUtils.isEmpty(response)) {
				return null;
			}

			JSONObject respJson = new JSONObject(response);
			result = new BasicResult();
			result.resultCode = respJson.getInt("rCode");
			if (result.resultCode != 0) {
				result.errorMsg = respJson.getString("errorMsg");
			} else {
				result.smsVerify = respJson.getBoolean("SMS_VARIFY");
				result.trxPwdVerify = respJson.getBoolean("TRX_PWD_VARIFY");
			}
		} catch (Exception e) {
			result = null;
		}

		return result;
	}

	/**
	 * 发送验证码--1005
	 * 
	 * @param phoneNo
	 * @param isReSend
	 * @return
	 */
	public static BasicResult sendSmsCode(String phoneNo, boolean isReSend) {
		// isReSend is sent as the text "true" or "false" under the key reSent.
		BasicResult result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "1005");
			json.put("phoneNo", phoneNo);
			json.put("reSent", String.valueOf(isReSend));

			String response = requestServer(json);
			if (TextUtils.isEmpty(response)) {
				return null;
			}

			JSONObject respJson = new JSONObject(response);
			result = new BasicResult();
			result.resultCode = respJson.getInt("rCode");
			if (result.resultCode != 0) {
				result.errorMsg = respJson.getString("errorMsg");
			} else {
				result.smsVerify = respJson.getBoolean("SMS_VARIFY");
				result.trxPwdVerify = respJson.getBoolean("TRX_PWD_VARIFY");
			}
		} catch (Exception e) {
			result = null;
		}

		return result;
	}

	/**
	 * 查询交易费用2005
	 * 
	 * @param cfr
	 * @return
	 */
	public static FeeQueryResult queryOrderFee(FeeQueryRequest cfr) {

		// The four optional lists credit, debit, mobile and game are read only when check is true.
		// Each uses the same three-way flag: empty text gives 1, "all" in any case gives -1, and
		// anything else gives 0 with the values split into a list.
		FeeQueryResult result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "2005");
			json.put("customerNumber", cfr.customerNumber);
			json.put("requestId", cfr.requestId);
			json.put("amount", cfr.amount);
			json.put("productName", cfr.productName);
			json.put("time", cfr.time);
			json.put("hmac", cfr.hmac);
			String response = requestServer(json);
			if (TextUtils.isEmpty(response)) {
				return null;
			}

			JSONObject respJson = new JSONObject(response);
			result = new FeeQueryResult();
			result.resultCode = respJson.getInt("rCode");
			if (result.resultCode == 0) {
				result.check = respJson.getBoolean("check");
				if (result.check) {
					result.setFee(respJson.getString("fee"));
					if (respJson.has("credit")) {

						// The separator is comma plus space. For example, "a, b" gives creditFlag
						// 0 and creditList [a, b], while "a,b" stays one entry. A missing key
						// leaves both the flag and the list unassigned.
						String credit = respJson.getString("credit");
						if (TextUtils.isEmpty(credit)) {
							result.creditFlag = 1;
						} else if (credit.equalsIgnoreCase("all")) {
							result.creditFlag = -1;
						} else {
							result.creditFlag = 0;
							String[] ss = credit.split(", ");
							result.creditList = ss;
						}
					}
					if (respJson.has("debit")) {
						String debit = respJson.getString("debit");
						if (TextUtils.isEmpty(debit)) {
							result.debitFlag = 1;
						} else if (debit.equalsIgnoreCase("all")) {
							result.debitFlag = -1;
						} else {
							result.debitFlag = 0;
							String[] ss = debit.split(", ");
							result.debitList = ss;
						}
					}

					if (respJson.has("mobile")) {
						String mobile = respJson.getString("mobile");
						if (TextUtils.isEmpty(mobile)) {
							result.mobileFlag = 1;
						} else if (mobile.equalsIgnoreCase("all")) {
							result.mobileFlag = -1;
						} else {
							result.mobileFlag = 0;
							String[] ss = mobile.split(", ");
							result.mobileList = ss;
						}
					}

					if (respJson.has("game")) {
						String game = respJson.getString("game");
						if (TextUtils.isEmpty(game)) {
							result.gameFlag = 1;
						} else if (game.equalsIgnoreCase("all")) {
							result.gameFlag = -1;
						} else {
							result.gameFlag = 0;
							String[] ss = game.split(", ");
							result.gameList = ss;
						}
					}
				}

				result.smsVerify = respJson.getBoolean("SMS_VARIFY");
				result.trxPwdVerify = respJson.getBoolean("TRX_PWD_VARIFY");
			} else {
				result.errorMsg = respJson.getString("errorMsg");
			}
		} catch (Exception e) {
			result = null;
		}

		return result;
	}

	/**
	 * Sends only the command code plus the timestamp requestServer adds, and returns the text
	 * found under the reply key xy.
	 */
	public static AgreementResult queryAgreement() {
		AgreementResult result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "8007");

			String response = requestServer(json);
			if (TextUtils.isEmpty(response)) {
				return null;
			}

			JSONObject respJson = new JSONObject(response);
			result = new AgreementResult();
			result.resultCode = respJson.getInt("rCode");
			if (result.resultCode == 0) {
				result.agreement = respJson.getString("xy");

				result.smsVerify = respJson.getBoolean("SMS_VARIFY");
				result.trxPwdVerify = respJson.getBoolean("TRX_PWD_VARIFY");
			} else {
				result.errorMsg = respJson.getString("errorMsg");
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * 服务器交互实现
	 * 
	 * @param json
	 * @return
	 */
	private static String requestServer(JSONObject json) {
		// 检查参数
		if (json == null) {
			return null;
		}

		// Every command first needs a session from SessionManager. If ensureSession fails, nothing
		// is sent, and callers see the same null as for any other failure.
		if (!SessionManager.getInstance().ensureSession()) {
			return null;
		}

		// 加入时间戳信息
		try {
			// A time already put by the caller is kept; otherwise the current time in milliseconds
			// is added as a decimal string. Because it is part of plainText, the same time is
			// reused by every retry.
			if (!json.has("time")) {
				long time = System.currentTimeMillis();
				json.put("time", time + "");
			}
		} catch (Exception e) {
			return null;
		}
		String requestKey = null;
		String plainText = json.toString();
		HttpResponse response = null;
		try {
			// The text is encoded with the default charset and decoded as UTF-8. Every Java
			// platform must support UTF-8, so the catch is never entered.
			plainText = new String(plainText.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		// 最多尝试3次
		int retryTime = 1;
		// There are at most three attempts, with retryTime taking 1, 2 and 3. The loop leaves on
		// the first usable response. A transport failure or the no-negotiation reply uses up one
		// attempt; a session that cannot be renewed ends the call with null.
		while (retryTime < 4) {
			// A fresh symmetric key is made for every attempt. requestKey keeps the key of the
			// last attempt, and that key encrypted the request whose response is decrypted below.
			// Keep the key and the response paired if this loop is reordered.
			requestKey = CipherManager.getInstance().generateKey();
			// The symmetric key is encrypted by SignatureHelper using the Base64 form of the
			// session public key, and travels as the key parameter.
			String key = SignatureHelper.getInstance().encrypt(requestKey,
					Base64Codec.encode(SessionManager.getInstance().getPublicKey()));
			// The request text is encrypted with the symmetric key and then Base64 encoded for
			// transport.
			byte[] cipherText = CipherManager.getInstance().encrypt(requestKey, plainText);
			String cipher = new String(Base64Codec.encode(cipherText));
			StringBuilder body = new StringBuilder();
			// Both values are URL encoded because Base64 output can contain '+', '/' and '='. For
			// example, an unencoded '+' would be read back as a space in a form body.
			body.append("data=").append(URLEncoder.encode(cipher)).append("&key=").append(URLEncoder.encode(key));
			String request = body.toString();
			// Each post carries the session id and the current attempt number, and the server URL
			// comes from AppConfig.
			response = NetAccess.request(AppConfig.getServerUrl(), request, SessionManager.getInstance().getSessionId(), retryTime);
			if (!response.isFailed()) {
				// This plain-text reply means the server holds no negotiated data for the session.
				// The session is renewed, the attempt is counted, and the loop tries again with it.
				if (response.getBody().equalsIgnoreCase("NO CONSULT DATA")) {
					// 服务器无协商数据，重置会话后重试；重新协商失败则不再重试
					if (!SessionManager.getInstance().invalidateSession()) {
						return null;
					}
				} else {
					break;
				}
			}
			retryTime++;
		}
		// After the loop, response holds the last attempt's reply, so a transport failure on the
		// third attempt makes the call return null. If the third attempt also got the
		// no-negotiation reply and renewal worked, the loop still ends, and that reply goes on to
		// decryption below.
		if (response.isFailed()) {
			return null;
		}
		try {
			// requestKey is assigned on every pass, so this check only fails if key generation
			// returned an empty key.
			if (TextUtils.isEmpty(requestKey)) {
				return null;
			}

			// The first RESPONSE_PREFIX_LENGTH characters are dropped before Base64 decoding. A
			// body shorter than that makes substring throw, and that exception, like any
			// decryption error, is caught so the method returns null.
			String dataAfterSubString = response.getBody().substring(RESPONSE_PREFIX_LENGTH);
			byte[] responsePlainText = CipherManager.getInstance()
					.decrypt(requestKey.getBytes(), Base64Codec.decode(dataAfterSubString.getBytes()));
			// The decrypted bytes become a String using the platform default charset.
			String jsonStr = new String(responsePlainText);
			return jsonStr;
		} catch (Exception e) {

		}

		return null;
	}

	/**
	 * 根据key查询value---8006
	 * 
	 * @param points
	 * @return
	 */
	public static ItemResult queryItem(String points) {
		// Sends the key under item and returns the value read from result, with the server time.
		ItemResult result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "8006");
			json.put("item", points);
			String response = requestServer(json);
			if (TextUtils.isEmpty(response)) {
				return null;
			}

			JSONObject respJson = new JSONObject(response);
			result = new ItemResult();
			result.resultCode = respJson.getInt("rCode");
			if (result.resultCode == 0) {
				result.value = respJson.getString("result");
				result.time = respJson.getString("time");

				result.smsVerify = respJson.getBoolean("SMS_VARIFY");
				result.trxPwdVerify = respJson.getBoolean("TRX_PWD_VARIFY");
			} else {
				result.errorMsg = respJson.getString("errorMsg");
			}
			// delay and interval are copied into the static RetryConfig whatever rCode says.
			// Because of the inner catch, a reply without them keeps the previous values without
			// voiding the result; if only interval is missing, delay is still updated.
			try {
				RetryConfig.delay = respJson.getInt("delay");
				RetryConfig.interval = respJson.getInt("interval");

			} catch (Exception e) {
			}

		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * 获取账户信息--2002
	 * 
	 * @param phoneNo
	 * 
	 * @return
	 */
	public static AccountResult queryAccount(String phoneNo, String uid) {
		// Every key listed below is required on success, so missing any one of them gives null.
		AccountResult result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "2002");
			json.put("uid", uid);
			json.put("phoneNo", phoneNo);

			String response = requestServer(json);
			if (TextUtils.isEmpty(response)) {
				return null;
			}

			JSONObject respJson = new JSONObject(response);

			result = new AccountResult();
			result.resultCode = respJson.getInt("rCode");
			if (result.resultCode == 0) {
				result.uid = respJson.getString("uid");
				result.balance = respJson.getString("balance");
				result.limit = respJson.getString("limit");
				result.daySum = respJson.getString("daySum");
				result.aLimit = respJson.getString("aLimit");
				result.bLimit = respJson.getString("bLimit");
				result.uLimit = respJson.getString("uLimit");
				result.needPsd = respJson.getBoolean("needPsd");
				// fastPayData is a '|'-separated list. When it is empty, the array field is left
				// unassigned rather than set to an empty array.
				String fastPays = respJson.getString("fastPayData");
				if (!TextUtils.isEmpty(fastPays)) {
					String[] fasts = fastPays.split("\\|");
					result.fastPayData = fasts;
				}

				String phoneNos = respJson.getString("phoneNos");
				phoneNos = stripHuaweiPrefix(phoneNos);
				String[] pNos = phoneNos.split("\\|");
				result.phoneNos = pNos;
				// The caller's phone number takes precedence; otherwise the first bound number is
				// used. For example, phoneNos "a|b" with an empty phoneNo picks a, and an empty
				// phoneNos yields the empty string.
				if (!TextUtils.isEmpty(phoneNo)) {
					result.phoneNo = phoneNo;
				} else {
					result.phoneNo = result.phoneNos[0];
				}

				result.initial = respJson.getString("initial");

				result.smsVerify = respJson.getBoolean("SMS_VARIFY");
				result.trxPwdVerify = respJson.getBoolean("TRX_PWD_VARIFY");
			} else {
				result.errorMsg = respJson.getString("errorMsg");
			}

		} catch (Exception e) {
			result = null;
		}

		return result;
	}

	/**
	 * Sends content for the server to sign and returns the signature read from the reply key sign.
	 */
	public static SignResult signData(String content) {
		SignResult result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "1010");
			json.put("content", content);
			String response = requestServer(json);
			if (TextUtils.isEmpty(response)) {
				return null;
			}
			JSONObject respJson = new JSONObject(response);
			result = new SignResult();
			result.resultCode = respJson.getInt("rCode");
			if (result.resultCode == 0) {
				result.sign = respJson.getString("sign");

				result.smsVerify = respJson.getBoolean("SMS_VARIFY");
				result.trxPwdVerify = respJson.getBoolean("TRX_PWD_VARIFY");
			} else {
				result.errorMsg = respJson.getString("errorMsg");
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * Sends phoneNo and sends pin under trxPsd; only rCode, the flags or errorMsg come back.
	 */
	public static BasicResult removeFastPay(String phoneNo, String pin) {
		BasicResult result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "8008");
			json.put("phoneNo", phoneNo);
			json.put("trxPsd", pin);
			String response = requestServer(json);
			if (TextUtils.isEmpty(response)) {
				return null;
			}

			JSONObject respJson = new JSONObject(response);
			result = new BasicResult();
			result.resultCode = respJson.getInt("rCode");
			if (result.resultCode == 0) {
				result.smsVerify = respJson.getBoolean("SMS_VARIFY");
				result.trxPwdVerify = respJson.getBoolean("TRX_PWD_VARIFY");
			} else {
				result.errorMsg = respJson.getString("errorMsg");
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * question is read only when way equals "question" or "manual", ignoring case, and is left
	 * unassigned otherwise.
	 */
	public static VerifyWayResult queryVerifyWay(String phoneNo) {
		VerifyWayResult result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "1011");
			json.put("phoneNo", phoneNo);

			String response = requestServer(json);
			if (TextUtils.isEmpty(response)) {
				return null;
			}

			JSONObject respJson = new JSONObject(response);
			result = new VerifyWayResult();
			result.resultCode = respJson.getInt("rCode");
			if (result.resultCode == 0) {
				result.way = respJson.getString("way");

				if (result.way.equalsIgnoreCase("question") || result.way.equalsIgnoreCase("manual")) {
					result.question = respJson.getString("question");
				}

				result.smsVerify = respJson.getBoolean("SMS_VARIFY");
				result.trxPwdVerify = respJson.getBoolean("TRX_PWD_VARIFY");
			} else {
				result.errorMsg = respJson.getString("errorMsg");
			}

		} catch (Exception e) {
			result = null;
		}

		return result;
	}

	/**
	 * Removes every occurrence of the fixed prefix, then trims whitespace at both ends of the
	 * whole string; empty or null input is returned unchanged. For example, a list whose two
	 * entries both start with the prefix comes back as the bare "a|b", but spaces beside an inner
	 * '|' stay.
	 */
	private static String stripHuaweiPrefix(String ph) {
		if (TextUtils.isEmpty(ph)) {
			return ph;
		}

		if (ph.contains("HUAWEI-")) {
			ph = ph.replaceAll("HUAWEI-", "").trim();
		}

		return ph;
	}

}
