/*
 * Tags a sync progress entry with the dialog it belongs to, alongside the file hash and sync type
 * kept by ProgressSyncData.
 */
package com.velvovik.cloud.data;

public class ProgressDialogFileSyncData extends ProgressSyncData {

    private String dialogId;

    public ProgressDialogFileSyncData(String dialogId, String fileHash, ProgressSyncData.SyncType syncType) {
        super(fileHash, syncType);
        setDialogId(dialogId);
    }

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }
}
