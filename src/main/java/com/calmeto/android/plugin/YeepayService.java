/*
 * Runs one payment inside an Activity. onCreate reads the order and channel from the intent and
 * builds the layout, then either sends the handler message -1 for an update prompt or starts
 * checkUser. Every server call is a PaymentTask that reports to listener with its request type.
 * 1007 goes to onMemberChecked, which passes the outcome to the handler as message 2, 3 or 4.
 * onUserChecked then builds the wallet or card inputs. The wallet path runs 1008; the card path
 * runs 5007 and then 5004, and both end in finishPaid.
 */
package com.calmeto.android.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmeto.android.plugin.api.AppConfig;
import com.calmeto.android.plugin.api.PaymentTask;
import com.calmeto.android.plugin.api.ResultListener;
import com.calmeto.android.plugin.api.SessionManager;
import com.calmeto.android.plugin.api.UpgradeTask;
import com.calmeto.android.plugin.cardlist.CardListAdapter;
import com.calmeto.android.plugin.crypto.AppUtils;
import com.calmeto.android.plugin.error.PluginError;
import com.calmeto.android.plugin.model.BasicResult;
import com.calmeto.android.plugin.model.OrderDetail;
import com.calmeto.android.plugin.model.message.AccountRequest;
import com.calmeto.android.plugin.model.message.CardInfoRequest;
import com.calmeto.android.plugin.model.message.CardOrderRequest;
import com.calmeto.android.plugin.model.message.CardOrderResult;
import com.calmeto.android.plugin.model.message.CardStatusRequest;
import com.calmeto.android.plugin.model.message.CardStatusResult;
import com.calmeto.android.plugin.model.message.CheckMemberResult;
import com.calmeto.android.plugin.model.message.OrderInfo;
import com.calmeto.android.plugin.model.message.PayResult;
import com.calmeto.android.plugin.util.display.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Title: 支付插件入口</p>
 * 由支付方式页面以 startActivityForResult 启动，extras 带订单各字段和支付渠道 channel
 * （WALLET、CH_BANK、CH_MOBILE、CH_GAME）。支付完成后以 RESULT_OK 返回结果，返回键或错误提示的按钮以 RESULT_CANCELED 返回。
 */
public final class YeepayService extends Activity {

	/** 插件自身的版本号，缓存的服务版本比它新时提示更新 */
	static final int SERVICE_VERSION = 1;

	/** 控件id */
	static final int ID_CARD_LIST = 1001;
	static final int ID_CARD_NO = 1002;
	/**
	 * addField masks the input of any field created with this id; both the wallet and the card
	 * screens use it.
	 */
	static final int ID_PASSWORD = 1003;
	static final int ID_PAY = 1004;

	/** 强制更新（由 ServiceHandler 在提示更新前设置） */
	boolean forceUpdate = false;

	/**
	 * Created in onCreate; it receives message -1 from onCreate and messages 2, 3 and 4 from
	 * onMemberChecked.
	 */
	private ServiceHandler handler;
	/**
	 * True from checkUser until onUserChecked runs; exposed through isCheckingUser.
	 */
	private boolean checkingUser = false;
	/**
	 * Built once in onCreate and sent as the account of both the wallet request and the card
	 * request.
	 */
	private OrderInfo order;
	private String channel;
	private OrderDetail orderDetail;
	/**
	 * Set only when the member check returns resultCode 0; the wallet request sends it.
	 */
	private String uid;
	/**
	 * Card type picked in the list; it stays null until a child row is clicked, and the card pay
	 * button will not submit while it is null.
	 */
	private String cardId;
	/**
	 * Set in the update dialog before UpgradeTask starts, because upgradeHandler builds the APK
	 * path from it.
	 */
	private int upgradeVersion;
	/**
	 * Area under the order text; onUserChecked appends the fields and buttons here in call order.
	 */
	private LinearLayout content;

	/** 升级下载结果：1 成功则安装，0 失败则提示 */
	private final Handler upgradeHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The handler is bound to the main looper, so this runs on the UI thread, where
			// dialogs can be shown. what 1 installs the download; for example, version 3 gives
			// sdcard/.temp/.upgrade/3.apk. Any other value shows an error with a close button.
			if (msg.what == 1) {
				AppUtils.installApk(YeepayService.this, "sdcard/.temp/.upgrade/" + upgradeVersion + ".apk");
			} else {
				showError(new PluginError(-1001, 1, null, "插件更新下载失败，请稍后再试", "关闭"));
			}
		}
	};

	/** 各请求的结果 */
	private final ResultListener listener = new ResultListener() {
		@Override
		public void onResult(int requestType, Object result) {
			// Dispatches on the request type given to PaymentTask, so each cast must match the
			// type used when the task was started; unknown types are ignored.
			switch (requestType) {
			case 1007:
				onMemberChecked((CheckMemberResult) result);
				break;
			// Card order accepted; onCardOrderSubmitted goes on to query the card's status.
			case 5007:
				onCardOrderSubmitted((CardOrderResult) result);
				break;
			case 5004:
				CardStatusResult status = (CardStatusResult) result;
				// Only a non-null status with resultCode 0 continues, and that status then
				// supplies every field returned to the caller.
				if (!failed(status, 5004, "查询支付结果失败，请稍后再试")) {
					finishPaid(status.customerNumber, status.requestId, status.amount, status.appId, status.errorMsg,
							status.time, status.hmac, status.externalId);
				}
				break;
			case 1008:
				PayResult pay = (PayResult) result;
				// For the wallet, the returned fields come from the nested order, but the message
				// comes from the result itself.
				if (!failed(pay, 1008, "支付失败，请稍后再试")) {
					finishPaid(pay.order.customerNumber, pay.order.requestId, pay.order.amount, pay.order.appId,
							pay.errorMsg, pay.order.time, pay.order.hmac, pay.order.externalId);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// AppUtils and PluginCache are prepared before any request is made or any card list is
		// read.
		AppUtils.setAppContext(getApplicationContext());
		PluginCache.init(this);
		// If the cache lacks some versions, the bundled config is loaded instead.
		if (!PluginCache.hasAllVersions()) {
			PluginCache.getInstance().loadBundledConfig();
		}
		// Every request uses this base URL, which comes from the system property or its default.
		SessionManager.getInstance().setBaseUrl(AppConfig.getServerUrl());
		handler = new ServiceHandler(this);

		// An extra that is missing comes back as null and is stored as null in the order.
		Intent intent = getIntent();
		order = new OrderInfo();
		order.customerNumber = intent.getStringExtra("customerNumber");
		order.requestId = intent.getStringExtra("requestId");
		order.amount = intent.getStringExtra("amount");
		order.productName = intent.getStringExtra("productName");
		order.productDesc = intent.getStringExtra("productDesc");
		order.appId = intent.getStringExtra("appId");
		order.time = intent.getStringExtra("time");
		order.hmac = intent.getStringExtra("hmac");
		channel = intent.getStringExtra("channel");

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		int padding = DisplayUtil.getInstance().withPixel(10);
		root.setPadding(padding, padding, padding, padding);
		TextView info = new TextView(this);
		info.setTextSize(16.0F);
		info.setText("商品：" + order.productName + "\n金额：" + order.amount + "元");
		root.addView(info);
		content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		// Height 0 with weight 1 makes content take all the height left under the order text.
		root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
		setContentView(root);

		// 缓存的服务版本比插件新时先提示更新
		HashMap serviceInfo = PluginCache.getInstance().getServiceInfo();
		// version and size must be decimal strings for Integer.parseInt. For example, a cached
		// version 2 exceeds SERVICE_VERSION 1 and leads to the prompt, while version 1 goes
		// straight to checkUser.
		if (serviceInfo != null && Integer.parseInt((String) serviceInfo.get("version")) > SERVICE_VERSION) {
			// Message -1 carries ver, name, size and force. checkUser is not called on this
			// branch, so the member check waits on the dialog.
			Message msg = handler.obtainMessage(-1);
			Bundle data = new Bundle();
			data.putInt("ver", Integer.parseInt((String) serviceInfo.get("version")));
			data.putString("name", (String) serviceInfo.get("name"));
			data.putInt("size", Integer.parseInt((String) serviceInfo.get("size")));
			data.putBoolean("force", Boolean.parseBoolean((String) serviceInfo.get("force")));
			msg.setData(data);
			handler.sendMessage(msg);
		} else {
			checkUser();
		}
	}

	/**
	 * 验证用户：设备是否为会员、是否绑定账户
	 */
	private void checkUser() {
		// Set before the request starts, so isCheckingUser reports true while the request runs.
		checkingUser = true;
		AccountRequest request = new AccountRequest();
		// phoneNo is sent empty; the request carries the imei and imsi values read from AppUtils.
		request.phoneNo = "";
		request.imei = AppUtils.getDeviceId();
		request.imsi = AppUtils.getSubscriberId();
		// Type 1007 brings the reply back through listener to onMemberChecked.
		new PaymentTask(this, listener, 1007, "正在验证用户信息...").execute(request);
	}

	private void onMemberChecked(CheckMemberResult result) {
		Message msg;
		// A null result gives message 3. A server error gives message 4 with errorMsg. Success
		// gives message 2 with the two member flags.
		if (result == null) {
			msg = handler.obtainMessage(3);
		} else if (result.resultCode != 0) {
			msg = handler.obtainMessage(4);
			msg.getData().putString("msg", result.errorMsg);
		} else {
			uid = result.uid;
			msg = handler.obtainMessage(2);
			msg.getData().putBoolean("isMember", result.isMember);
			msg.getData().putBoolean("isBind", result.isBind);
		}
		handler.sendMessage(msg);
	}

	public final boolean isCheckingUser() {
		return checkingUser;
	}

	/**
	 * 用户验证完成：钱包渠道输入支付密码，卡渠道选择卡种并输入卡号和密码
	 */
	public final void onUserChecked(boolean isMember, boolean isBind) {
		// Cleared first, so the flag is already false when the error path returns early.
		checkingUser = false;
		if ("WALLET".equals(channel)) {
			// The wallet needs both flags. A member with no bound account (true, false) gets the
			// error and no input fields.
			if (!(isMember && isBind)) {
				showError(new PluginError(-1004, 1007, null, "您还不是钱包会员或未绑定账户，请选择其他支付方式", "关闭"));
				return;
			}
			final EditText password = addField(ID_PASSWORD, "请输入支付密码");
			// Each click reads the password as it stands at that moment and starts a type 1008
			// request.
			addPayButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CardInfoRequest request = new CardInfoRequest();
					request.account = order;
					request.phoneNo = "";
					request.uid = uid;
					request.trxPsd = password.getText().toString();
					new PaymentTask(YeepayService.this, listener, 1008, "正在支付...").execute(request);
				}
			});
			return;
		}

		// Any channel other than WALLET, CH_BANK and CH_MOBILE, including null, falls through to
		// game cards.
		String[] groups;
		String[][][] cards;
		if ("CH_BANK".equals(channel)) {
			groups = new String[] { "信用卡", "借记卡" };
			cards = new String[][][] { PluginCache.getCreditCards(), PluginCache.getDebitCards() };
		} else if ("CH_MOBILE".equals(channel)) {
			groups = new String[] { "手机充值卡" };
			cards = new String[][][] { PluginCache.getMobileCards() };
		} else {
			groups = new String[] { "游戏点卡" };
			cards = new String[][][] { PluginCache.getGameCards() };
		}
		// Builds one child list per group, in the same order as groups. Each card row is [id,
		// name], and a null card array gives an empty group.
		final List childItems = new ArrayList();
		for (int i = 0; i < cards.length; i++) {
			List children = new ArrayList();
			for (int j = 0; cards[i] != null && j < cards[i].length; j++) {
				Map child = new HashMap();
				child.put("card_id", cards[i][j][0]);
				child.put("card_name", cards[i][j][1]);
				children.add(child);
			}
			childItems.add(children);
		}

		final TextView chosen = new TextView(this);
		chosen.setText("请选择卡种");
		ExpandableListView list = new ExpandableListView(this);
		list.setId(ID_CARD_LIST);
		list.setGroupIndicator(null);
		list.setAdapter(new CardListAdapter(this, groups, childItems));
		// All groups start expanded, so the cards show without a tap.
		for (int i = 0; i < groups.length; i++) {
			list.expandGroup(i);
		}
		list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Reads the row from childItems, the same list the adapter was given, so the group
				// and child positions line up.
				Map child = (Map) ((List) childItems.get(groupPosition)).get(childPosition);
				cardId = (String) child.get("card_id");
				chosen.setText("已选择：" + child.get("card_name"));
				// Returning true marks the click as handled.
				return true;
			}
		});
		content.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
		content.addView(chosen);
		final EditText cardNo = addField(ID_CARD_NO, "请输入卡号");
		cardNo.setInputType(InputType.TYPE_CLASS_NUMBER);
		final EditText password = addField(ID_PASSWORD, "请输入卡密码");
		addPayButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A card type must be chosen first; if none is, only a toast appears.
				if (cardId == null) {
					AppUtils.showToast("请选择卡种");
					return;
				}
				CardOrderRequest request = new CardOrderRequest();
				request.account = order;
				request.amount = order.amount;
				request.phoneNo = "";
				// The card carries the full order amount, so an order of 50 sends 50 as both
				// amount and cardAmounts.
				request.cardAmounts = order.amount;
				request.cardNos = cardNo.getText().toString();
				request.cardPsds = password.getText().toString();
				request.frpId = cardId;
				// Type 5007 leads to onCardOrderSubmitted.
				new PaymentTask(YeepayService.this, listener, 5007, "正在提交订单...").execute(request);
			}
		});
	}

	private EditText addField(int id, String hint) {
		EditText field = new EditText(this);
		field.setId(id);
		field.setHint(hint);
		field.setSingleLine(true);
		if (id == ID_PASSWORD) {
			field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		// Fields are appended in call order, so the screen order follows the order of the addField
		// and addPayButton calls.
		content.addView(field);
		return field;
	}

	private void addPayButton(View.OnClickListener onClick) {
		Button pay = new Button(this);
		pay.setId(ID_PAY);
		pay.setText("确认支付");
		pay.setOnClickListener(onClick);
		content.addView(pay);
	}

	/**
	 * 卡订单已提交，查询支付结果
	 */
	private void onCardOrderSubmitted(CardOrderResult result) {
		// The status query uses the customerNumber and requestId the server returned, not the ones
		// from the intent.
		if (!failed(result, 5007, "提交订单失败，请稍后再试")) {
			CardStatusRequest request = new CardStatusRequest();
			request.customerNumber = result.customerNumber;
			request.requestId = result.requestId;
			new PaymentTask(this, listener, 5004, "正在查询支付结果...").execute(request);
		}
	}

	/**
	 * 请求没有结果时提示 noAnswer，服务器返回错误时提示其 errorMsg；两种情况都返回 true
	 */
	private boolean failed(BasicResult result, int step, String noAnswer) {
		// Success means a non-null result with resultCode exactly 0; any other code, such as 2,
		// counts as an error. step records which request failed, and every failure uses code
		// -1003.
		if (result != null && result.resultCode == 0) {
			return false;
		}
		showError(new PluginError(-1003, step, null, result == null ? noAnswer : result.errorMsg, "关闭"));
		return true;
	}

	/**
	 * 保存订单结果（查询支付结果时由 PaymentTask 在后台线程调用）
	 */
	public final void setOrderDetail(OrderDetail orderDetail) {
		this.orderDetail = orderDetail;
	}

	/**
	 * 支付完成，带结果返回支付方式页面
	 */
	private void finishPaid(String customerNumber, String requestId, String amount, String appId, String errMsg,
			String time, String hmac, String externalId) {
		Bundle bundle = new Bundle();
		// returnCode is always "0" here. errMsg passes on whatever message the server sent with a
		// successful result.
		bundle.putString("returnCode", "0");
		bundle.putString("customerNumber", customerNumber);
		bundle.putString("requestId", requestId);
		bundle.putString("amount", amount);
		bundle.putString("appId", appId);
		bundle.putString("errMsg", errMsg);
		bundle.putString("time", time);
		bundle.putString("hmac", hmac);
		bundle.putString("externalId", externalId);
		Intent data = new Intent();
		data.putExtras(bundle);
		// The result is set before finish, so it reaches the launching page.
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 提示插件更新，确定后下载并安装
	 */
	public final void showServiceUpdate(final int ver, final String name, final int size) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("插件更新");
		builder.setMessage(forceUpdate ? "支付插件有新版本，需要更新后才能使用" : "支付插件有新版本，是否现在更新？");
		// Not cancelable, so the back key does not dismiss the dialog and a button must be chosen.
		builder.setCancelable(false);
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The version is stored for upgradeHandler, and name is prefixed with "/".
				// checkUser is not called on this branch.
				upgradeVersion = ver;
				new UpgradeTask(upgradeHandler, ver, "/" + name, size).execute();
			}
		});
		// When forceUpdate is set there is no skip button, so only the update button remains.
		if (!forceUpdate) {
			builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Skipping the update carries on with the normal member check.
					checkUser();
				}
			});
		}
		builder.show();
	}

	/**
	 * 提示错误，按钮结束插件
	 */
	public final void showError(PluginError error) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(error.getMessage());
		// Not cancelable, and its single button always sets RESULT_CANCELED and closes the
		// activity, so every error ends the payment.
		builder.setCancelable(false);
		builder.setPositiveButton(error.getButton(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		builder.show();
	}
}
