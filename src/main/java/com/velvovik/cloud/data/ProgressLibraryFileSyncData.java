/*
 * Identifies a library file's sync progress by mount id and full path, on top of the hash and sync
 * type stored in ProgressSyncData.
 */
package com.velvovik.cloud.data;

public class ProgressLibraryFileSyncData extends ProgressSyncData {

    private int mountId;
    private String fullPath;

    /**
     * The hash parameter becomes the base class's fileHash.
     */
    public ProgressLibraryFileSyncData(int mountId, String fullPath, String hash, ProgressSyncData.SyncType syncType) {
        super(hash, syncType);
        setMountId(mountId);
        setFullPath(fullPath);
    }

    public String getFullPath() {
        return fullPath;
    }

    public int getMountId() {
        return mountId;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public void setMountId(int mountId) {
        this.mountId = mountId;
    }

}
