package com.huawei.cloudplus.pay;

/**
 * 选择支付方式dialog中的控件id
 */
public class Constant {
    /** 支付方式列表 */
    public static final int MYDIALOGLISTVIEW = 0x00110001;
    /** 取消按钮 */
    public static final int CANCEL_BUTTON = 0x00110002;
}
