/*
 * Loads file lists for the UI in two stages on background threads. Each request first reports what
 * the local database or offline cache holds. Then, if the network is up, it fetches from the
 * server, writes the result back to local storage and reports either the server list or a fresh
 * read of the stored copy. One shared instance keeps a single listener field and one thread
 * reference per kind of request, so starting a request replaces the previous reference of its
 * kind. The folder-listing requests also post a delayed main-thread notice, which becomes
 * onLongTimeRequest unless the cache read removes it first.
 */
package com.velvovik.cloud.file;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.FileListData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.fragmentitem.FileFragment;
import com.velvovik.cloud.net.FileDataBaseManager;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtilOffline;
import com.velvovik.library.util.Util;

import java.util.ArrayList;

public class FileListManager {
    /**
     * Created lazily by the synchronized getInstance and never reset here.
     */
    private static FileListManager mInstance;
    /**
     * Only the Handler reads this field. The worker threads call the listener they were given
     * directly, so clearing the field in a cancel method silences onLongTimeRequest but not the
     * other callbacks of a running thread.
     */
    private FileDataListener mListener;
    //请求耗时较长时提示用户网络较慢
    private static final int LONG_TIME_REQUEST = 0x1;
    /**
     * Delay for sendEmptyMessageDelayed, in milliseconds. If reading the cache takes longer than
     * 90 ms, the listener gets onLongTimeRequest.
     */
    private static final int LONG_TIME_PERIOD = 90;
    /**
     * Each reference is overwritten when the next request of its kind starts and set to null by
     * its cancel method; a thread that ends on its own stays referenced.
     */
    private Thread mDialogFileTask;
    private Thread mFolderTask;
    private Thread mFileTask;
    private Thread mCollectTask;
    /**
     * Bound to the main looper, so onLongTimeRequest runs on the UI thread while the other
     * listener callbacks run on the worker threads.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LONG_TIME_REQUEST:
                    if (mListener != null) {
                        mListener.onLongTimeRequest();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls do not
     * create two.
     */
    public static synchronized FileListManager getInstance() {
        if (mInstance == null) {
            mInstance = new FileListManager();
        }
        return mInstance;
    }

    /**
     * interrupt() only sets the thread's interrupt flag. The run body has no check of its own, so
     * whether it stops early depends on the calls it makes. This cancel leaves the delayed message
     * alone because the collect request never posts one.
     */
    public void cancelCollectTask() {
        if (mCollectTask != null) {
            mCollectTask.interrupt();
            mCollectTask = null;
        }
        mListener = null;
    }

    /**
     * Also removes any pending slow-request notice so it cannot fire after cancelling. Clearing
     * mListener affects every request kind, since they share the field.
     */
    public void cancelDialogFileTask() {
        if (mDialogFileTask != null) {
            mDialogFileTask.interrupt();
            mDialogFileTask = null;
        }
        removeDelayMessage();
        mListener = null;
    }

    /**
     * Cancels only the FileFragment branch of getFileListData; a running thread from the other
     * branch keeps its reference.
     */
    public void cancelFileTask() {
        if (mFileTask != null) {
            mFileTask.interrupt();
            mFileTask = null;
        }
        removeDelayMessage();
        mListener = null;
    }

    /**
     * Cancels the non-FileFragment branch of getFileListData.
     */
    public void cancelFolderTask() {
        if (mFolderTask != null) {
            mFolderTask.interrupt();
            mFolderTask = null;
        }
        removeDelayMessage();
        mListener = null;
    }

    public void getCollectListData(final Context context, final FileDataListener listener,
            final int smartFolderId) {
        // No delayed slow-request message is posted for this request.
        mListener = listener;
        mCollectTask = new Thread() {
            @Override
            public void run() {
                // The offline copy of the smart folder is reported first, from the worker thread.
                ArrayList<FileData> cacheList =
                        YKUtilOffline.getSmartFolder(smartFolderId).getFileList();
                listener.onReceiveCacheData(cacheList);

                // Network availability is checked only after the cache is delivered, so the cache
                // stage runs even when offline.
                boolean networkAble = Util.isNetworkAvailableEx();
                if (networkAble) {
                    FileListData recentListData = null;
                    // -10 表示最近访问的文件
                    if (smartFolderId == -10) {
                        recentListData = YKHttpEngine.getInstance().getLastVisitFile();
                    } else {
                        recentListData = YKHttpEngine.getInstance()
                                .getFavoritesFiles(smartFolderId, "", "");
                    }
                    if (recentListData != null) {
                        if (recentListData.isOK()) {
                            ArrayList<FileData> httpList = recentListData.getFileList();
                            // The server list is delivered as is, with an empty parent path and
                            // mount id -1, and only then saved as the new offline copy.
                            listener.onReceiveHttpData(httpList, "", -1);
                            YKUtilOffline.setSmartFolder(recentListData, smartFolderId);
                        } else {
                            // After the error the listener also gets an empty server list, so a
                            // screen waiting for server data can finish. The folder-listing
                            // requests send only onError.
                            listener.onError(recentListData.getErrorCode(),
                                    recentListData.getErrorMsg());
                            listener.onReceiveHttpData(new ArrayList<FileData>(), "", -1);
                        }
                    } else {
                        // A null result counts as a failed connection. It is reported with code
                        // 40000 and the localized connect-failed text, the same pair every request
                        // here uses.
                        listener.onError(40000,
                                context.getString(R.string.tip_connect_server_failed));
                    }
                } else {
                    listener.onNetUnable();
                }
            }
        };
        mCollectTask.start();
    }

    /**
     * 获取对话文件夹的预览文件列表
     */
    public void getDialogFolderPreviewListData(final Context context, final String path,
            final int mountId, final String sortBy, final String orderBy,
            final FileDataListener listener) {
        mListener = listener;
        // Posted before the thread starts, so it fires 90 ms later unless the thread removes it
        // after the cache read.
        mHandler.sendEmptyMessageDelayed(LONG_TIME_REQUEST, LONG_TIME_PERIOD);
        mDialogFileTask = new Thread() {
            @Override
            public void run() {
                // Read before any network call, so the screen can show stored data first.
                ArrayList<FileData> cacheList = FileDataBaseManager.getInstance()
                        .getDialogFolderPreviewFromPath(path, mountId, true);
                listener.onReceiveCacheData(cacheList);
                // Removing the notice here means onLongTimeRequest fires only when the cache read
                // itself took over 90 ms; a slow server call does not trigger it.
                removeDelayMessage();
                boolean networkAble = Util.isNetworkAvailableEx();
                if (networkAble) {
                    FileListData dialogFileListData =
                            YKHttpEngine.getInstance().getDialogFolderFileListSync(mountId, path,
                                    sortBy, orderBy);
                    if (dialogFileListData != null) {
                        if (dialogFileListData.isOK()) {
                            ArrayList<FileData> httpList = dialogFileListData.getFileList();
                            // The server list is stored first. The listener then receives a fresh
                            // read from the database, so what it shows matches what is stored
                            // rather than the raw server list.
                            FileDataBaseManager.getInstance()
                                    .addFileList(httpList, mountId, dialogFileListData.getParentPath(),
                                            true);
                            listener.onReceiveHttpData(FileDataBaseManager.getInstance()
                                            .getDialogFolderPreviewFromPath(path, mountId, true),
                                    dialogFileListData.getParentPath(),
                                    dialogFileListData.getMountId());
                        } else {
                            listener.onError(dialogFileListData.getErrorCode(),
                                    dialogFileListData.getErrorMsg());
                        }
                    } else {
                        listener.onError(40000,
                                context.getString(R.string.tip_connect_server_failed));
                    }
                } else {
                    listener.onNetUnable();
                }
            }
        };
        mDialogFileTask.start();
    }

    /**
     * 获取文件列表数据（不包含查询条件）
     */
    public void getFileListData(final Context context, final String path, final int mountId,
            final int type, final FileDataListener listener) {
        mListener = listener;
        mHandler.sendEmptyMessageDelayed(LONG_TIME_REQUEST, LONG_TIME_PERIOD);
        // A FileFragment listener gets a thread stored in mFileTask, and any other listener gets
        // one stored in mFolderTask. The type argument is honoured only in the second branch.
        if (listener instanceof FileFragment) {
            mFileTask = new Thread() {
                @Override
                public void run() {
                    // onlyFragmentUpload decides both which local rows are read and what the
                    // server is asked for. At the mount root (empty path) it comes from the
                    // mount's properties. Inside a folder it comes from the locally stored folder
                    // record's permission properties. It stays false when neither record is found.
                    FileData currentFolder = null;
                    boolean onlyFragmentUpload = false;
                    if (TextUtils.isEmpty(path)) {
                        CompareMount compareMount =
                                MountDataBaseManager.getInstance().getMountByMountId(mountId);
                        if (compareMount != null) {
                            PropertyData propertyData = compareMount.getPropertyData();
                            if (propertyData != null && propertyData.isOnlyFileList()) {
                                onlyFragmentUpload = true;
                            }
                        }
                    } else {
                        currentFolder =
                                FileDataBaseManager.getInstance().getFileByPath(path, mountId);
                        if (currentFolder != null) {
                            PropertyData propertyData = currentFolder.getPermissionPropertyData();
                            if (propertyData != null && propertyData.isOnlyFileList()) {
                                onlyFragmentUpload = true;
                            }
                        }
                    }
                    ArrayList<FileData> cacheList = FileDataBaseManager.getInstance()
                            .getFilesFromPath(path, mountId, true, onlyFragmentUpload);
                    listener.onReceiveCacheData(cacheList);
                    removeDelayMessage();
                    boolean networkAble = Util.isNetworkAvailableEx();
                    if (networkAble) {
                        // When the folder is not in the local database, its info is fetched from
                        // the server to settle the flag before listing. The flag can therefore
                        // turn true after the cache was read with false, so the cache and server
                        // lists may be filtered differently.
                        if (!TextUtils.isEmpty(path) && currentFolder == null) {
                            FileData fileData =
                                    YKHttpEngine.getInstance().getFileInfoSync(path, mountId, "");
                            if (fileData != null) {
                                PropertyData propertyData = fileData.getPermissionPropertyData();
                                if (propertyData != null && propertyData.isOnlyFileList()) {
                                    onlyFragmentUpload = true;
                                }
                            }
                        }
                        FileListData fileListData =
                                YKHttpEngine.getInstance().getFileListSync(mountId, path,
                                        onlyFragmentUpload);
                        if (fileListData != null) {
                            // With the flag set, only entries whose permission properties report
                            // isFileList are kept, and entries without property data are dropped.
                            // For example, if 5 server entries arrive and 2 pass, 2 are stored.
                            if (fileListData.isOK()) {
                                ArrayList<FileData> httpList = new ArrayList<>();
                                if (onlyFragmentUpload) {
                                    ArrayList<FileData> tmpList = fileListData.getFileList();
                                    for (int i = 0; i < tmpList.size(); i++) {
                                        FileData fileData = tmpList.get(i);
                                        PropertyData propertyData =
                                                fileData.getPermissionPropertyData();
                                        if (propertyData != null && propertyData.isFileList()) {
                                            httpList.add(fileData);
                                        }
                                    }
                                } else {
                                    httpList = fileListData.getFileList();
                                }
                                // Stored with the last argument false, unlike the dialog preview
                                // request, then re-read from the database with the same filter
                                // flag used for the server request.
                                FileDataBaseManager.getInstance()
                                        .addFileList(httpList, mountId, fileListData.getParentPath(),
                                                false);
                                listener.onReceiveHttpData(FileDataBaseManager.getInstance()
                                                .getFilesFromPath(path, mountId, true,
                                                        onlyFragmentUpload),
                                        fileListData.getParentPath(), fileListData.getMountId());
                            } else {
                                listener.onError(fileListData.getErrorCode(),
                                        fileListData.getErrorMsg());
                            }
                        } else {
                            listener.onError(40000,
                                    context.getString(R.string.tip_connect_server_failed));
                        }
                    } else {
                        // Offline: the listener has only the cached list already delivered.
                        listener.onNetUnable();
                    }
                }
            };
            mFileTask.start();
        } else {
            // Same two-stage flow as the FileFragment thread, except that type 1 reads only
            // folders, both for the cache and for the final re-read.
            mFolderTask = new Thread() {
                @Override
                public void run() {
                    FileData currentFolder = null;
                    boolean onlyFragmentUpload = false;
                    if (TextUtils.isEmpty(path)) {
                        CompareMount compareMount =
                                MountDataBaseManager.getInstance().getMountByMountId(mountId);
                        if (compareMount != null) {
                            PropertyData propertyData = compareMount.getPropertyData();
                            if (propertyData != null && propertyData.isOnlyFileList()) {
                                onlyFragmentUpload = true;
                            }
                        }
                    } else {
                        currentFolder =
                                FileDataBaseManager.getInstance().getFileByPath(path, mountId);
                        if (currentFolder != null) {
                            PropertyData propertyData = currentFolder.getPermissionPropertyData();
                            if (propertyData != null && propertyData.isOnlyFileList()) {
                                onlyFragmentUpload = true;
                            }
                        }
                    }
                    // type 为 1 时只取文件夹
                    ArrayList<FileData> cacheList = type == 1 ?
                            FileDataBaseManager.getInstance().getFolderFromPath(path, mountId) :
                            FileDataBaseManager.getInstance()
                                    .getFilesFromPath(path, mountId, true, onlyFragmentUpload);
                    listener.onReceiveCacheData(cacheList);
                    removeDelayMessage();
                    boolean networkAble = Util.isNetworkAvailableEx();
                    if (networkAble) {
                        if (!TextUtils.isEmpty(path) && currentFolder == null) {
                            FileData fileData =
                                    YKHttpEngine.getInstance().getFileInfoSync(path, mountId, "");
                            if (fileData != null) {
                                PropertyData propertyData = fileData.getPermissionPropertyData();
                                if (propertyData != null && propertyData.isOnlyFileList()) {
                                    onlyFragmentUpload = true;
                                }
                            }
                        }
                        FileListData fileListData =
                                YKHttpEngine.getInstance().getFileListSync(mountId, path,
                                        onlyFragmentUpload);
                        if (fileListData != null) {
                            if (fileListData.isOK()) {
                                ArrayList<FileData> httpList = new ArrayList<>();
                                if (onlyFragmentUpload) {
                                    ArrayList<FileData> tmpList = fileListData.getFileList();
                                    for (int i = 0; i < tmpList.size(); i++) {
                                        FileData fileData = tmpList.get(i);
                                        PropertyData propertyData =
                                                fileData.getPermissionPropertyData();
                                        if (propertyData != null && propertyData.isFileList()) {
                                            httpList.add(fileData);
                                        }
                                    }
                                } else {
                                    httpList = fileListData.getFileList();
                                }
                                FileDataBaseManager.getInstance()
                                        .addFileList(httpList, mountId, fileListData.getParentPath(),
                                                false);
                                // type chooses the re-read again so that the server-stage list
                                // matches the cache-stage list in kind. The stored rows are the
                                // full filtered list either way.
                                listener.onReceiveHttpData(type == 1 ?
                                                FileDataBaseManager.getInstance()
                                                        .getFolderFromPath(path, mountId) :
                                                FileDataBaseManager.getInstance()
                                                        .getFilesFromPath(path, mountId,
                                                                true, onlyFragmentUpload),
                                        fileListData.getParentPath(), fileListData.getMountId());
                            } else {
                                listener.onError(fileListData.getErrorCode(),
                                        fileListData.getErrorMsg());
                            }
                        } else {
                            listener.onError(40000,
                                    context.getString(R.string.tip_connect_server_failed));
                        }
                    } else {
                        listener.onNetUnable();
                    }
                }
            };
            mFolderTask.start();
        }
    }

    /**
     * Removes any pending slow-request notice. It is called from worker threads after the cache
     * read and from the cancel methods.
     */
    public void removeDelayMessage() {
        mHandler.removeMessages(LONG_TIME_REQUEST);
    }

    /**
     * A request calls onReceiveCacheData once, then, depending on the network and the server
     * result, one of onReceiveHttpData, onError or onNetUnable; in the favourites request onError
     * is followed by an empty onReceiveHttpData. onLongTimeRequest may arrive in between on the
     * main thread. All the other callbacks are called on the request's worker thread.
     */
    public interface FileDataListener {
        void onReceiveCacheData(ArrayList<FileData> cacheData);

        void onReceiveHttpData(ArrayList<FileData> httpData, String parentPath, int mountId);

        void onLongTimeRequest();

        void onError(int code, String error);

        void onNetUnable();
    }
}
