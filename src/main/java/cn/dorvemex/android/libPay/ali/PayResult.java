/*
 * Splits an Alipay result string on ";" and keeps the brace-wrapped values of resultStatus, result
 * and memo. A part that is absent leaves its field null, and toString rebuilds the same
 * key={value} shape.
 */
package cn.dorvemex.android.libPay.ali;

import android.text.TextUtils;

/**
 * The result string that Alipay's PayTask.pay returns, e.g.
 * "resultStatus={9000};memo={...};result={...}": 9000 paid, 8000 being processed, 6001 cancelled
 * by the user, 4000 failed.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        String[] resultParams = rawResult.split(";");
        for (String resultParam : resultParams) {
            // resultStatus is tested before result because "resultStatus=..." also starts with
            // "result"; swapping the tests would store the status under result.
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = gatValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result")) {
                result = gatValue(resultParam, "result");
            } else if (resultParam.startsWith("memo")) {
                memo = gatValue(resultParam, "memo");
            }
        }
    }

    /** The text between the braces of key={...}. */
    private String gatValue(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        // lastIndexOf takes the final brace, so braces inside the value survive: "memo={a{b}}"
        // yields "a{b}".
        int end = content.lastIndexOf("}");
        // A missing prefix or no closing brace after it gives "" rather than null. A value holding
        // ";" is cut by the split, so "memo={a;b}" leaves memo "".
        if (start < 0 || end < start + prefix.length()) {
            return "";
        }
        return content.substring(start + prefix.length(), end);
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
