// Stand-in for Umeng update's com.umeng.update.UmengUpdateListener: hears how an update check
// ended (UmengUpdateAgent: 0 an update is out, 1 none, 3 the check failed).
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
