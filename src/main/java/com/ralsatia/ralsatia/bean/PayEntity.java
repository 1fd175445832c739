/*
 * Holds payment data: a tn string, the Alipay sign and pay string, and the WeChat pay parameters.
 * getAliPayData builds a fresh AliPayData from the current sign and string on every call.
 * getWxPayData creates and keeps an empty WXPayData when none was sent, so it never returns null.
 */
package com.ralsatia.ralsatia.bean;

import com.google.gson.annotations.SerializedName;
import com.ralsatia.ralsatia.network.BaseEntity;

import java.io.Serializable;

public class PayEntity extends BaseEntity {

    private String tn;
    private String sign;
    private String alipayString;
    private WXPayData payParameters;

    public AliPayData getAliPayData() {
        return new AliPayData(sign, alipayString);
    }

    public WXPayData getWxPayData() {
        if (payParameters == null) {
            payParameters = new WXPayData();
        }
        return payParameters;
    }

    public String getTn() {
        return tn;
    }

    /**
     * 描述：支付宝支付参数.
     */
    public class AliPayData implements Serializable {

        /**
         * 签名
         */
        public String sign;

        /**
         * 支付字符串
         */
        public String alipayString;

        public AliPayData(String sign, String alipayString) {
            this.sign = sign;
            this.alipayString = alipayString;
        }
    }

    /**
     * 描述：微信支付参数.
     */
    public class WXPayData implements Serializable {

        public String appid;
        public String partnerid;
        public String prepayid;
        public String noncestr;
        public String timestamp;
        /**
         * package is a Java keyword, so the Gson annotation maps the JSON key "package" onto the
         * field packages.
         */
        @SerializedName("package")
        public String packages;
        public String paySign;
    }
}
