/*
 * Gets a document preview URL for one file. It first picks a preview server: the first one
 * returned for type "m-doc", kept per instance. It then opens a Socket.IO connection whose query
 * carries the file extension, file hash, download URL and a sign, and waits for events. A
 * "progress" event at 100 hands over the URL. An "err" event, an encrypted flag other than 1, or
 * repeated connect errors end in onError, and flag 1 leads to onEncrypted. Lookups run on the
 * calling thread, or on a background task when started through getPreviewDownloadUrlAsync.
 */
package com.velvovik.cloud.net;

import android.os.Handler;
import android.os.Looper;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.data.ServerData;
import com.velvovik.cloud.data.ServerListData;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtilFile;
import com.velvovik.library.imageutils.AsyncTask;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.Util;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文档预览帮助类
 */
public class PreviewHelper {

    private static final String TAG = "PreviewHelper";

    private final String PREVIEW_FILE_TYPE = "m-doc";

    /**
     * 错误信息返回key "error_code"
     */
    private static final String KEY_ERRORCODE = "error_code";

    /**
     * 错误信息返回key "error_msg"
     */
    private static final String KEY_ERRORMSG = "error_msg";

    /**
     * 文件下载监听器
     */
    private PreviewUrlListener mListener;

    private String mFileName;

    private String mFileHash;

    private int mMountId;

    private Socket mSocket;

    private HashMap<String, ServerData> mUrlPreviewTypeMap;

    /**
     * Set only by getPreviewDownloadUrlAsync, and never reset, so it stays true for the rest of
     * this instance's life. When true, onError and onEncrypted are posted to the main thread.
     */
    private boolean isAsync;

    public static final int MAX_ATTEMPTS_COUNT = 3;
    /**
     * Counts connect errors across reconnect attempts on the same socket (see mOnConnectError).
     */
    private int mAttemptCounts = 0;

    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whatever thread the
     * socket events come from.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 构造函数
     *
     * @param fileName 文件名
     * @param fileHash 文件hash
     * @param mountId  库id
     */
    public PreviewHelper(String fileName, String fileHash, int mountId) {
        mFileName = fileName;
        mMountId = mountId;
        mFileHash = fileHash;
    }

    private void initPreview() {
        // Only url[0] is used. A null or empty result is reported as a connection failure before
        // any socket is opened.
        String[] url = YKHttpEngine.getInstance().getDownloadFileUrlByFileHash(mMountId, mFileHash, "in");
        if(url == null || url.length <= 0){
            onError(GKApplication.getInstance().getString(R.string.tip_connect_server_failed));
            return;
        }
        HashMap<String, String> prarms = new HashMap<>();
        // Precondition: getPreviewDownLoadUrl must already have put a server under
        // PREVIEW_FILE_TYPE, otherwise data is null here.
        ServerData data = mUrlPreviewTypeMap.get(PREVIEW_FILE_TYPE);
        String connectUrl = data.getConnectUrlWithoutPath();

        prarms.put("ext", YKUtilFile.getExtension(mFileName));
        prarms.put("filehash", mFileHash);
        prarms.put("url", url[0]);
        // The sign is computed while the map still holds only ext, filehash and url. The put
        // happens after the call, so the sign never covers itself.
        prarms.put("sign", YKHttpEngine.getInstance().generateSignOrderByKey(prarms, data.getSign()));
        DebugFlag.logInfo(TAG, "params:" + prarms);
        connectUrl = Util.getUrlFromHashMapParams(connectUrl, prarms);
        try {
            DebugFlag.logInfo(TAG, "connect url:" + connectUrl);
            IO.Options options = new IO.Options();
            // forceNew gives this socket its own connection manager, so closing it does not drop
            // other sockets to the same host.
            options.forceNew = true;
            options.path = data.getSocketIOPath();
            // WebSocket is tried first and HTTP long-polling is the fallback.
            options.transports = new String[]{"websocket", "polling"};
            mSocket = IO.socket(connectUrl, options);
            mSocket.on("progress", mOnNewMessage);
            mSocket.on("err", mOnErrMessage);
            mSocket.on(Socket.EVENT_CONNECT_ERROR, mOnConnectError);
            mSocket.connect();
        } catch (URISyntaxException e) {
            // In this case no socket is created and no listener callback is made.
            e.printStackTrace();
        }
    }

    private Emitter.Listener mOnErrMessage = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            int err_code = 0;
            String err_msg = "";
            // Expects the server to send a JSON object as the first argument.
            JSONObject data = (JSONObject) args[0];
            try {
                // If either key is missing, the defaults stay: 0 and "". If only error_msg is
                // missing, the code is logged but the listener gets an empty message.
                err_code = data.getInt(KEY_ERRORCODE);
                err_msg = data.getString(KEY_ERRORMSG);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DebugFlag.logInfo(TAG, "err code:" + err_code + "\t errorMessage:" + err_msg);
            onError(err_msg);
        }
    };

    /**
     * In async mode the listener is called later on the main thread, while the socket is released
     * right away. In sync mode the listener runs on the current thread before the release.
     */
    private void onError(final String errorMessage) {
        if (mListener != null) {
            if (isAsync) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onError(errorMessage);
                    }
                });
            } else {
                mListener.onError(errorMessage);
            }
        }
        socketRelease();
    }

    private Emitter.Listener mOnConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            DebugFlag.logInfo(TAG, "connect_error:" + args[0]);
            // With MAX_ATTEMPTS_COUNT = 3, the first three errors raise the count to 1, 2 and 3,
            // and the fourth reports a timeout. Clearing the map makes the next
            // getPreviewDownLoadUrl pick a server again.
            if (mAttemptCounts < MAX_ATTEMPTS_COUNT) {
                mAttemptCounts += 1;
            } else {
                mUrlPreviewTypeMap = null;
                onError( GKApplication.getInstance().getString(R.string.tip_connect_out_time));
            }
        }
    };

    private Emitter.Listener mOnNewMessage = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            JSONObject data = (JSONObject) args[0];
            // optInt gives 0 when the key is absent, so plain progress events fall through to the
            // progress check.
            int isEncrypted = data.optInt("isencrypted");
            DebugFlag.logInfo(TAG, "isencrypted: " + isEncrypted);
            if (isEncrypted > 0) {
                // Any positive value other than 1 becomes a password error. A value of 1 triggers
                // onEncrypted only in async mode; in sync mode nothing is reported and the socket
                // stays open.
                if(isEncrypted != 1){
                    onError(GKApplication.getInstance().getString(R.string.yk_preview_file_psw_tip));
                }else if(mListener != null && isAsync){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onEncrypted();
                        }
                    });
                }
            } else if(data.optInt("progress") == 100){
                String url = data.optString("url");
                onGetUrl(url);
            }
        }
    };

    private void onGetUrl(String url){
        if(mListener != null){
            // Unlike onError, this is never posted: it runs directly on the thread that delivered
            // the socket event.
            mListener.onGetUrlInThread(url);
        }
        socketRelease();
    }

    /**
     * 获取预览地址
     *
     * @param listener 监听
     */
    public void getPreviewDownLoadUrl(PreviewUrlListener listener) {
        mListener = listener;
        // The listener must not be null. Returning false from onPrepareInThread cancels the
        // request before any network work.
        if (!mListener.onPrepareInThread()) {
            return;
        }

        // A server chosen by an earlier call on this instance is reused, which skips the network
        // check and the server lookup.
        if (mUrlPreviewTypeMap == null || mUrlPreviewTypeMap.get(PREVIEW_FILE_TYPE) == null) {
            if (!Util.isNetworkAvailableEx()) {
                onError(GKApplication.getInstance().getString(R.string.tip_net_is_not_available));
                return;
            }

            // The mount's storage point decides which server site list is requested.
            String uri = MountDataBaseManager.getInstance().getMountByMountId(mMountId).getStoragePoint();
            ServerListData serverList = YKHttpEngine.getInstance().getServerSite(PREVIEW_FILE_TYPE, uri);
            if (!serverList.isOK()) {
                onError(serverList.getErrorMsg());
                return;
            }
            ArrayList<ServerData> arrayList = serverList.getServerList();
            if (arrayList.size() <= 0) {
                onError(GKApplication.getInstance().getString(R.string.tip_no_preview_server_available));
                return;
            }
            if (mUrlPreviewTypeMap == null) {
                mUrlPreviewTypeMap = new HashMap<>();
            }

            // Only the first server in the list is ever used; the others are not tried on failure.
            ServerData data = arrayList.get(0);
            mUrlPreviewTypeMap.put(PREVIEW_FILE_TYPE, data);
        }

        initPreview();
    }

    public AsyncTask getPreviewDownloadUrlAsync(final PreviewUrlListener listener) {
        // Set before execute, so the callbacks from this run already see async mode.
        isAsync = true;
        return new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... args) {
                // Runs the whole synchronous flow on the background thread. The result is
                // delivered only through the listener.
                getPreviewDownLoadUrl(listener);
                return null;
            }
        }.execute();
    }

    /**
     * 获取SocketIO实例
     * 在打开预览页面加载预览地址之后如不马上断开需将该值传入预览页面再进行断开
     */
    public Socket getSocketObject() {
        return mSocket;
    }

    /**
     * Disconnects and closes the current socket if there is one. mSocket is not cleared, so
     * getSocketObject still returns the closed instance afterwards.
     */
    public void socketRelease() {
        if (mSocket != null) {
            mSocket.disconnect();
            mSocket.off("message", mOnNewMessage);
            mSocket.close();
        }
    }

    /**
     * 预览链接监听
     */
    public interface PreviewUrlListener {

        /**
         * 任务开始前监听方法, 在线程中被触发
         *
         * @return 是否进行此次预览链接获取
         */
        boolean onPrepareInThread();

        /**
         * 预览发生错误监听
         *
         * @param message 错误
         */
        void onError(String message);

        /**
         * 获取到预览地址后回掉
         * @param url 预览地址链接
         */
        void onGetUrlInThread(String url);

        /**
         * 需要输入对应的预览密码的listener
         */
        void onEncrypted();

    }

}
