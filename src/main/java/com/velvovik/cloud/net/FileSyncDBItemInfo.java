/*
 * Holds one row of the file sync database as public fields filled by a single constructor;
 * equality and hashing depend on the database id alone.
 */
package com.velvovik.cloud.net;

public class FileSyncDBItemInfo {

    //数据库ID
    public long mId;
    //文件哈希
    public String mfilehash;
    //文件总大小
    public long mTotalBytes;
    //文件当前大小
    public long mCurrentBytes;
    //文件最后一次修改时间
    public long mLastModify;
    //文件类型
    public int mType;
    //文件同步状态
    public int mStatus;
    public int mDataType;
    // 文件显示名称
    public String mTitle;
    //文件本地路径
    public String mUri;
    //文件类型
    public String mMimeType;
    //显示的文件名
    public String mFileName;
    //服务器文件路径
    public String mServerPath;
    //文件同步行为
    public int mOperation;
    //库标识
    public int mMountId;
    //是否同步
    public int mSync;
    //文件下载的hid
    public String mHid;
    public long mCreateDateline;

    public int mEntId;

    public String mDialogId;

    /**
     * The parameter order differs from the field order, and many neighbours share a type (uri,
     * fileName, mimeType and title are all Strings; currentBytes and totalBytes are both longs). A
     * swapped argument still compiles and lands in the wrong field.
     */
    public FileSyncDBItemInfo(long id, String uri,
                              String fileName, String mimeType, String title,
                              int status, int type, long lastModify,
                              String fileHash, long currentBytes,
                              long totalBytes, int operation,
                              String serverPath, int mountId,
                              int sync, String hid, long createDateline, int dataType, String dialogId,int entId) {
        mId = id;
        mfilehash = fileHash;
        mTotalBytes = totalBytes;
        mCurrentBytes = currentBytes;

        mLastModify = lastModify;
        mType = type;
        mStatus = status;
        mTitle = title;

        mUri = uri;
        mMimeType = mimeType;
        mFileName = fileName;
        mOperation = operation;
        mServerPath = serverPath;
        mMountId = mountId;
        mSync = sync;
        mHid = hid;
        mCreateDateline = createDateline;
        mDataType = dataType;
        mDialogId = dialogId;
        mEntId = entId;
    }

    /**
     * Two items are equal exactly when their mId values match, whatever the other fields hold.
     * Sets and maps therefore keep one entry per database row even when its progress or status
     * differs.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FileSyncDBItemInfo)) {
            return false;
        }

        return (((FileSyncDBItemInfo)o).mId == mId) ? true : false;
    }

    @Override
    public int hashCode() {
        // Hashes only mId, which keeps it consistent with equals.
        return new Long(mId).hashCode();
    }

    @Override
    public String toString() {

        // The text lists most fields one per line but leaves out mOperation, mSync,
        // mCreateDateline and mDataType.
        String toString = "mId is:" + mId + "\n";
        toString += "mFilehash is:" + mfilehash + "\n";
        toString += "mTotalBytes is:" + mTotalBytes + "\n";
        toString += "mCurrentBytes is:" + mCurrentBytes + "\n";
        toString += "mLastModify is:" + mLastModify + "\n";
        toString += "mType is:" + mType + "\n";
        toString += "mStatus is:" + mStatus + "\n";
        toString += "mTitle is:" + mTitle + "\n";
        toString += "mUri is:" + mUri + "\n";
        toString += "mMimeType is:" + mMimeType + "\n";
        toString += "mFileName is:" + mFileName + "\n";
        toString += "mServerPath is:" + mServerPath + "\n";
        toString += "mMountId is:" + mMountId + "\n";
        toString += "mHid is:" + mHid + "\n";
        toString += "mDialogId is:" + mDialogId + "\n";
        toString += "mEntId is:" + mEntId + "\n";

        return toString;
    }
}
