/*
 * Base record for sync progress, holding a file hash and the kind of sync. The shown subclasses
 * add what locates the file: a dialog id, or a mount id and path.
 */
package com.velvovik.cloud.data;

public abstract class ProgressSyncData {

    private String fileHash;
    private SyncType type;

    public ProgressSyncData(String fileHash, SyncType type) {
        setFileHash(fileHash);
        setType(type);
    }

    public String getFileHash() {
        return fileHash;
    }

    public SyncType getType() {
        return type;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public void setType(SyncType type) {
        this.type = type;
    }

    /**
     * Kinds of sync work a progress entry can report.
     */
    public enum SyncType{
        UPLOAD_FILE_LIST,
        UPLOAD_DIALOG_MESSAGE,
        CACHE_FILE_LIST,
        CACHE_SINGLE_PREVIEW_FILE_WITH_DIALOG
    }

}
