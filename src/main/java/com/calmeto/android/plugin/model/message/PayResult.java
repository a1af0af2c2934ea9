/*
 * Reply to type 1008; its nested order supplies the fields returned to the launching page.
 */
package com.calmeto.android.plugin.model.message;

import com.calmeto.android.plugin.model.BasicResult;
import com.calmeto.android.plugin.model.OrderDetail;

/**
 * 支付结果
 */
public class PayResult extends BasicResult {
	public OrderDetail order;
}
