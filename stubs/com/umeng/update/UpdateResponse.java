// Stand-in for Umeng update's com.umeng.update.UpdateResponse: what an update check found.
package com.umeng.update;

public class UpdateResponse {
    public final boolean hasUpdate;
    public final String version;
    public final String updateLog;
    public final String path;

    public UpdateResponse(boolean hasUpdate, String version, String updateLog, String path) {
        this.hasUpdate = hasUpdate;
        this.version = version;
        this.updateLog = updateLog;
        this.path = path;
    }
}
