// Stand-in for Umeng update's com.umeng.update.UmengDialogButtonListener: hears which button of
// the update dialog was pressed (UmengUpdateAgent: 5 update, 6 ignore, 7 not now).
package com.umeng.update;

public interface UmengDialogButtonListener {
    void onClick(int status);
}
