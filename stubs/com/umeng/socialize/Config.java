// Stand-in for Umeng share's com.umeng.socialize.Config: global switches of the share library.
package com.umeng.socialize;

public class Config {

    /** Whether the share library shows its own toasts; this stand-in shows none either way. */
    public static boolean IsToastTip = true;
}
