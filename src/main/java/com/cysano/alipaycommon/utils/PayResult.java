/*
 * Copies the resultStatus and result entries out of a raw payment result map. A null map leaves
 * both fields null.
 */
package com.cysano.alipaycommon.utils;

import java.util.Map;

/**
 * @Package com.cysano.alipaycommon.utils
 * @Description: 支付宝同步返回的支付结果
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        // A map without either key also leaves that field null, because only Map.get is used.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
