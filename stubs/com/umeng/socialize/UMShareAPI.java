// Stand-in for Umeng share's com.umeng.socialize.UMShareAPI. Activities hand it their
// onActivityResult so a platform client's answer reaches the share; this stand-in starts no
// platform client (ShareAction reports its result itself), so no answer is ever waited for.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
