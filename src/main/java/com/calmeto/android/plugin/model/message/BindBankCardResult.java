/*
 * Adds an OrderDetail to the common result fields of a bind-and-pay reply.
 */
package com.calmeto.android.plugin.model.message;

import com.calmeto.android.plugin.model.BasicResult;
import com.calmeto.android.plugin.model.OrderDetail;

/**
 * 绑定银行卡并支付结果
 */
public class BindBankCardResult extends BasicResult {
	public OrderDetail order;
}
