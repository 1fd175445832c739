// Stand-in for XGPush's com.tencent.android.tpush.XGPushClickedResult: a tapped notification as
// XGPushBaseReceiver hands it to the app, carrying the custom content its sender attached.
package com.tencent.android.tpush;

public class XGPushClickedResult {

    private final String customContent;

    XGPushClickedResult(String customContent) {
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }
}
