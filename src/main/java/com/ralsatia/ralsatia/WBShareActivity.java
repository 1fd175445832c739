/*
 * Activity that adds nothing to WBShareCallBackActivity and keeps all of its behavior.
 */
package com.ralsatia.ralsatia;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
