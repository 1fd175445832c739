package com.ralsatia.ralsatia.util;

import java.util.Map;

/**
 * The result map of Alipay's PayTask.payV2; its "resultStatus" is "9000" when paid, "8000" when
 * pending, and another code when failed or cancelled.
 */
public class PayResult {
    private Map<String, String> rawResult;
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
    }

    public void parseResult() {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
