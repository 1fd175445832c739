// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelpay.PayReq: a payment request, filled
// from the server's signed order and handed to IWXAPI.sendReq.
package com.tencent.mm.sdk.modelpay;

public class PayReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
