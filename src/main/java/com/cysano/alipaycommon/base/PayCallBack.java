package com.cysano.alipaycommon.base;

/**
 * @Package com.cysano.alipaycommon.base
 * @Description: 支付支付接口及其支付结果的回调
 * 重点：支付需要时间,如果是异步的,需要有一个接口/回调来告诉大家支付结果
 */

public interface PayCallBack {
     void paySuccess();
     void payFailure(String resultStatus);
}
