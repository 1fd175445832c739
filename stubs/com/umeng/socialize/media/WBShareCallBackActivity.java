// Stand-in for Umeng share's com.umeng.socialize.media.WBShareCallBackActivity, the activity a
// Sina Weibo client returns a share result to. No Weibo client is ever started here (ShareAction
// reports its result itself), so this activity has nothing to pass on and closes at once.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
