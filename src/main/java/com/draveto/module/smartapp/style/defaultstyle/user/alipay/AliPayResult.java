/*
 * Copies the three known keys out of the raw result map. A null map leaves all fields null, and
 * toString() joins all three into one string.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.alipay;

import java.util.Map;

/**
 * The map PayTask.payV2 returns: resultStatus ("9000" = paid), result and memo.
 */
public class AliPayResult {

    private String resultStatus;
    private String result;
    private String memo;

    /**
     * Keys missing from the map also leave their fields null.
     */
    public AliPayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
