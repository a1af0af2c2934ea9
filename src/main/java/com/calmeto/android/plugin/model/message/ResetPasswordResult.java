package com.calmeto.android.plugin.model.message;

import com.calmeto.android.plugin.model.BasicResult;

/**
 * 重置交易密码结果
 */
public class ResetPasswordResult extends BasicResult {
}
