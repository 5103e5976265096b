/*
 * Keeps one chat connection open to a dialog server over Socket.IO and keeps the local chat
 * database in step with it. A worker thread looks up the server, retrying every 10 s. It then
 * builds a signed URL, registers event listeners and connects. On the "connected" event it pulls
 * the dialogs, read marks and settings changed since the saved datelines over blocking HTTP calls,
 * and later "message", "dialogRead" and "dialogSetting" events update the database one by one.
 * Outgoing requests record a listener per session id so that "response" and "err" events can
 * answer on the main thread. Restarts are posted to a main-looper handler, and mSocketIOStatus
 * moves through phases 0 to 3 for the dialog title.
 */
package com.velvovik.cloud.websocket;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.LruCache;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.data.ChatNotificationData;
import com.velvovik.cloud.data.DialogData;
import com.velvovik.cloud.data.DialogListData;
import com.velvovik.cloud.data.DialogMessageData;
import com.velvovik.cloud.data.DialogMessageListData;
import com.velvovik.cloud.data.DialogReadData;
import com.velvovik.cloud.data.DialogReadListData;
import com.velvovik.cloud.data.DialogSettingData;
import com.velvovik.cloud.data.DialogSettingListData;
import com.velvovik.cloud.data.ServerData;
import com.velvovik.cloud.data.ServerListData;
import com.velvovik.cloud.exception.OauthException;
import com.velvovik.cloud.fragmentitem.DialogFragment;
import com.velvovik.cloud.net.ChatDataBaseManager;
import com.velvovik.cloud.net.DataDifferentialHelper;
import com.velvovik.cloud.notification.NotifyManager;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.cloud.tansinterface.YKUtilDialog;
import com.velvovik.cloud.tansinterface.YKUtilOffline;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.Util;
import com.google.gson.Gson;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that also listens to the chat database. It registers itself there on each "connected"
 * event so stored chat messages become system notifications.
 */
public class YKSocketIOManager implements ChatDataBaseManager.ChatNotificationListener{

	private static final String LOG_TAG = "YKSocketIOManager";
	/**
	 * Page size for the "down" message fetch of prefixed dialogs. A page this full is treated as a
	 * sign that more messages remain.
	 */
	public static final int MESSAGE_DIALOG_PAGE_SIZE = 50;
	/**
	 * Number of recent messages pulled per ordinary dialog on each sync.
	 */
	private static final int MESSAGE_DIALOG_INIT_PAGE_SIZE = 10;
	private static final String URL_DIALOG="/dialog";
	/**
	 * The %s placeholders in these paths take the dialog id through String.format, and each path
	 * is appended to mAddress.
	 */
	private static final String URL_DIALOG_MESSAGE = "/dialog/%s/message";
	private static final String URL_DIALOG_MESSAGES="/dialog/%s/messages";
	private static final String URL_DIALOG_MEMBER="/dialog/%s/member";
	private static final String URL_DIALOGS = "/dialogs2";
	private static final String URL_DIALOGS_READ = "/dialogs/read";
	private static final String URL_DIALOGS_SETTING = "/dialogs/setting";
	private static final String URL_FILE = "/file";
	/**
	 * Pending-send map size. A ninth outstanding session evicts the least recently used one, so
	 * that request's "response" or "err" finds no listener.
	 */
	private static final int CACHE_CAPACITY = 8;

	public static final int MESSAGE_ERROR_CODE_ENT_MEMBER_DISABLE = 40314;
	public static final int MESSAGE_ERROR_CODE_ENT_MEMBER_QUIT = 40315;

	private static final String KEY_ERROR_CODE = "error_code";
	private static final String KEY_SESSION_ID = "session_id";
	private static final String KEY_RESULT = "result";

	/**
	 * Sync marks sent to the server as "changed since". They are restored from YKConfig on connect
	 * and saved back after each pull.
	 */
	private long mDialogMaxDateline;
	private long mReadMessageMaxDateline;
	private long mSettingMaxDateline;

	private ServerData mServerData;

	// 0: thread started, 1: connected, 2: disconnected or connect error, 3: initial sync after connect done
	private int mSocketIOStatus = 0;

	/**
	 * Worker that resolves the server and opens the socket. Null means no worker is owned, which
	 * lets initThread start a new one.
	 */
	private Thread mGetMessageThread;

	/**
	 * 10 s, used both for the server-list retry sleep and for the delayed restart message.
	 */
	private static final int RESTART_DELAY_TIME = 1000 * 10;
	private static final int MSG_RESTART_THREAD = 0;

	private Socket mSocket;
	private String mAddress;
	/**
	 * Maps a session id to the request and listener waiting for its "response" or "err" event.
	 */
	private final LruCache<String, SocketParamData> mSocketSessionMap = new LruCache<>(CACHE_CAPACITY);
	/**
	 * Handler on the main looper, so listener callbacks and restarts run on the UI thread.
	 */
	private final MyHandler mHandler = new MyHandler(this);
	/**
	 * Serialises sendSocket so the connection check, the emit and the map insert happen together.
	 */
	private final Object mLock = new Object();
	/**
	 * Prefixed-dialog messages collected during the initial pull and handed to
	 * DataDifferentialHelper in one batch once the sync ends.
	 */
	private final ArrayList<DialogMessageData> mDataDifferentialDatas = new ArrayList<>();

	private static final int SOCKET_RECONNECT_DELAY_MAX = 1000 * 10;
	private static final int SOCKET_RECONNECT_DELAY = 1000;

	/**
	 * True while a worker's run() is active. It is volatile because resetThread reads it from
	 * another thread to wait for the old worker.
	 */
	private volatile boolean bThreadRun = false;
	/**
	 * Dialog id prefixes that are routed through DataDifferentialHelper instead of the normal
	 * message tables.
	 */
	private static final ArrayList<String> DIFFER_DIALOG_ID_PREFIX_ARR = new ArrayList<>();
	static {
		DIFFER_DIALOG_ID_PREFIX_ARR.add("org:");
		DIFFER_DIALOG_ID_PREFIX_ARR.add("sys_in:");
		DIFFER_DIALOG_ID_PREFIX_ARR.add("ent:");
	}

	/**
	 * Prefix test on the dialog id, which must not be null. For example, "ent:42" returns true and
	 * "private:7" returns false.
	 */
	private boolean checkDifferData(String dialogId){
		for(int i = 0,length = DIFFER_DIALOG_ID_PREFIX_ARR.size(); i<length; i++){
			if(dialogId.startsWith(DIFFER_DIALOG_ID_PREFIX_ARR.get(i))){
				return true;
			}
		}

		return false;
	}

	/**
	 * Holds the manager weakly, so a queued delayed message does not keep a released instance
	 * alive. After the manager is collected, it drops the message.
	 */
	private static class MyHandler extends Handler{

		private final WeakReference<YKSocketIOManager> mManager;

		public MyHandler(YKSocketIOManager manager){
			super(Looper.getMainLooper());
			mManager = new WeakReference<>(manager);
		}

		@Override
		public void handleMessage(Message msg) {
			YKSocketIOManager manager = mManager.get();
			if(manager==null){
				return;
			}

			// A restart only rebuilds the worker while an account is still bound. Otherwise it
			// only closes the socket.
			if(msg.what == MSG_RESTART_THREAD){
				boolean isAccountBind = YKConfig.isAccountBind(GKApplication.getInstance());
				if(isAccountBind){
					manager.resetThread();
				}else {
					manager.socketRelease();
				}
			}
		}

	}

	// Returns true when the chat database does not exist yet, so syncing starts from scratch
	private boolean checkDataNormal(){
		boolean hasDataBase = true;

		String dataBasePath = YKUtilOffline.getUserChatDbPath();
		File file = new File(dataBasePath);
		if(!file.exists()){
			hasDataBase = false;
		}

		return !hasDataBase;
	}

	private void initSocketConnect() {
		mAddress = mServerData.getConnectUrl();

		DebugFlag.logInfo(LOG_TAG,"initSocketConnect");

		// With no database file, all three marks start at 0, so the server sends the full history
		// instead of a delta.
		if(checkDataNormal()){
			mDialogMaxDateline = 0;
			mReadMessageMaxDateline =0;
			mSettingMaxDateline = 0;
		}else {
			mDialogMaxDateline = YKConfig.getDialogDateline(GKApplication.getInstance());
			mReadMessageMaxDateline = YKConfig.getReadMessageDateline(GKApplication.getInstance());
			mSettingMaxDateline = YKConfig.getDialogSettingDateline(GKApplication.getInstance());
		}

		// The login time is part of the signed query. If it was never saved, the current time is
		// used.
		long loginDateline = YKConfig.getLoginDateline(GKApplication.getInstance());
		if(loginDateline == 0){
			loginDateline = System.currentTimeMillis();
		}

		DebugFlag.logInfo(LOG_TAG, "YKSocketIOManager: login dateline" + loginDateline);

		try {
			// forceNew gives this socket its own manager. Automatic reconnects back off from 1 s
			// up to at most 10 s.
			IO.Options options = new IO.Options();
			options.forceNew = true;
			options.reconnection = true;
			options.path = mServerData.getSocketIOPath();
			options.reconnectionDelay = SOCKET_RECONNECT_DELAY;
			options.reconnectionDelayMax = SOCKET_RECONNECT_DELAY_MAX;
			options.transports = new String[]{"websocket", "polling"};
			HashMap<String, String> params = new HashMap<>();
			// The signature is computed over token and dateline and added afterwards, so sign is
			// not part of its own input.
			params.put("token", YKHttpEngine.getInstance().getToken());
			params.put("dateline", "" + loginDateline);
			String sign = YKHttpEngine.getInstance().generateSignOrderByKey(params);
			params.put("sign", sign);
			String url = Util.getUrlFromHashMapParams(mServerData.getConnectUrlWithoutPath() + URL_DIALOG, params);
			DebugFlag.logInfo(LOG_TAG, "connect url:" + mServerData.getConnectUrlWithoutPath() + URL_DIALOG + ",path:" + mServerData.getSocketIOPath());
			// The previous socket is closed and its listeners removed before the new one is
			// created, so two connections never feed the same handlers.
			socketRelease();
			mSocket = IO.socket(url, options);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return;
		}

		// Listeners are attached here, before the worker calls connect(), so the first "connected"
		// event is not missed.
		mSocket.on(Socket.EVENT_DISCONNECT, mOnDisConnected);
		mSocket.on(Socket.EVENT_CONNECT_ERROR, mOnConnectError);
		mSocket.on("connected", mOnConnected);
		mSocket.on("err", mOnErrMessage);
		mSocket.on("dialogRead", mOnDialogRead);
		mSocket.on("dialogSetting", mDialogSetting);
		mSocket.on("message", mOnNewMessage);
		mSocket.on("response", mOnResponse);
	}

	private Emitter.Listener mOnDisConnected = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			if (args.length > 0) {
				DebugFlag.logInfo(LOG_TAG, "disconnect:" + args[0].toString());

				// Phase 2 covers both disconnects and connect errors. It is only set when the
				// event carries an argument.
				setSocketIOStatus(2);
			}
		}
	};

	private Emitter.Listener mOnConnectError = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			if (args.length > 0) {
				DebugFlag.logInfo(LOG_TAG, "connect error:" + args[0].toString());
				setSocketIOStatus(2);
			}
		}
	};

	private Emitter.Listener mOnConnected = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			if (args.length > 0) {
				DebugFlag.logInfo(LOG_TAG, "mOnConnected:" + args[0].toString());
				// Re-registering on every connect relies on the database manager tolerating a
				// listener that is already present.
				ChatDataBaseManager.getInstance().addChatNotificationListener(YKSocketIOManager.this);
				setSocketIOStatus(1);
				try {
					// Order matters here. Dialogs come first because getMessagesInDialog fills
					// mDataDifferentialDatas. Then read marks and settings are applied, the UI is
					// refreshed, and the buffer is flushed last.
					getDialogs();
					getDialogsRead();
					getDialogsSettings();
					DialogFragment.notifyMessageFragment(GKApplication.getInstance());
					dealDataDifferentialDatasDelay();
				} catch (OauthException e) {
					// Code 101 is what the three pull methods throw for error codes 40101, 40102
					// and 40310. A restart is only scheduled if refreshing the token succeeded,
					// and any pending restart is replaced, so at most one is queued.
					if(e.getErrorCode()== 101
							&& YKUtil.isAccountBinded(GKApplication.getInstance())){
						boolean result = YKHttpEngine.getInstance().refreshToken();
						if(result){
							mHandler.removeMessages(MSG_RESTART_THREAD);
							mHandler.sendEmptyMessageDelayed(MSG_RESTART_THREAD, RESTART_DELAY_TIME);
						}
					}

					DebugFlag.logException(LOG_TAG, "getAllDialogs:" + e.getErrorDescription());
				}
				// Phase 3 is set even after an OauthException, so it marks the end of the sync
				// attempt rather than its success.
				setSocketIOStatus(3);
			}
		}
	};

	private Emitter.Listener mOnErrMessage = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			if (args.length > 0) {
				DebugFlag.logInfo(LOG_TAG, "err:" + args[0].toString());
				try {
					JSONObject jsonObject = new JSONObject(args[0].toString());
					final int errorCode = jsonObject.optInt(KEY_ERROR_CODE);
					final String sessionId = jsonObject.optString(KEY_SESSION_ID);

					// Unlike the connected handler, these codes schedule a restart whether or not
					// the token refresh succeeds.
					if (errorCode == 40101 ||
							errorCode == 40102 ||
							errorCode == 40310 ) {
						YKHttpEngine.getInstance().refreshToken();
						mHandler.removeMessages(MSG_RESTART_THREAD);
						mHandler.sendEmptyMessageDelayed(MSG_RESTART_THREAD, RESTART_DELAY_TIME);
					}
					// An error tied to a pending session is reported to its listener on the main
					// thread as isError true, with the server's code.
					if(!TextUtils.isEmpty(sessionId)){
						final SocketParamData paramData = mSocketSessionMap.get(sessionId);
						if(paramData != null){

							Runnable runnable = new Runnable() {
								@Override
								public void run() {
									if(paramData.listener != null){
										paramData.listener.onSendListener(paramData.requestType,paramData.requestData, true, errorCode );
									}
								}
							};
							mHandler.post(runnable);
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
					DebugFlag.logException(LOG_TAG, "json excption: value:" + args[0].toString());
				}
			}
		}
	};

	private Emitter.Listener mOnDialogRead = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			if (args.length > 0) {
				DebugFlag.logInfo(LOG_TAG, "read:" + args[0].toString());
				String value = args[0].toString();
				try {
					JSONObject jsonObject = new JSONObject(value);
					String dialogId = jsonObject.optString("dialog_id");
					// A read mark only clears the unread count for that dialog. A missing
					// dialog_id is ignored.
					if(!TextUtils.isEmpty(dialogId)){
						ChatDataBaseManager.getInstance().resetNewMessageCount(dialogId);
						ChatDataBaseManager.getInstance().sendUpdateUI();
					}
				} catch (JSONException e) {
					DebugFlag.logException(LOG_TAG, "json excption: value:" + args[0].toString());
				}
			}
		}
	};

	private Emitter.Listener mDialogSetting = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			if (args.length > 0) {
				DebugFlag.logInfo(LOG_TAG, "setting:" + args[0].toString());
				String value = args[0].toString();
				try {
					JSONObject jsonObject = new JSONObject(value);
					String dialogId = jsonObject.optString("dialog_id");
					// The setting arrives as a JSON string inside the payload, so it is parsed a
					// second time. An empty or unparsable string ends the handler.
					String settingStr = jsonObject.optString("setting");
					if(settingStr == null || settingStr.isEmpty()){
						return;
					}

					JSONObject settingObj = null;
					try {
						settingObj = new JSONObject(settingStr);
					} catch (JSONException e) {
					}

					if(settingObj == null){
						return;
					}

					// -1 marks an absent field, which leaves that flag unchanged. For example,
					// {"top":1} sets top to true and keeps not_disturb as it was.
					int top = settingObj.optInt("top",-1);
					int notDisturb = settingObj.optInt("not_disturb",-1);

					DialogData dialogData = ChatDataBaseManager.getInstance().getDialogDataById(dialogId);
					// Settings for dialogs not yet in the database are dropped. They arrive later
					// through the settings pull.
					if(dialogData == null){
						return;
					}

					DialogSettingData settingData = dialogData.getSettingData();

					if(settingData == null){
						settingData = new DialogSettingData();
					}

					if(top >= 0){
						settingData.setTop(top > 0);
					}

					if(notDisturb >= 0){
						settingData.setNotDisturb(notDisturb > 0);
					}

					settingData.setDialogId(dialogId);
					settingData.resetSetting();

					ChatDataBaseManager.getInstance().insertDialogsSetting(settingData);
					ChatDataBaseManager.getInstance().sendUpdateUI();
				} catch (JSONException e) {
					DebugFlag.logException(LOG_TAG, "json excption: value:" + args[0].toString());
				}
			}
		}
	};

	private Emitter.Listener mOnNewMessage = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			if (args.length > 0) {
				DebugFlag.logInfo(LOG_TAG, "message:" + args[0].toString());
				try {
					JSONObject jsonObject = new JSONObject(args[0].toString());

					// Payloads without an "act" field are ignored.
					if(jsonObject.has("act")){
						DialogMessageData data = DialogMessageData.create(jsonObject);

						String act = data.getAct();
						if(DialogMessageData.isDisplayAct(act) || checkDifferData(data.getDialogId())){
							// Dialogs with the org:, sys_in: or ent: prefix take the differential
							// path, whether or not the act is displayed. There, only acts in
							// ALL_ACT_ARR are processed and the dialog dateline is not advanced.
							if(checkDifferData(data.getDialogId())

									){
								if(DialogMessageData.ALL_ACT_ARR.contains(data.getAct())){
									if(!ChatDataBaseManager.getInstance().checkDialogIdExist(data.getDialogId())){
										getDialogInfoFromNet(data);
									}else {
										ChatDataBaseManager.getInstance().insertLastMessageDateline(data.getDialogId(), data.getDateline());
									}

									DataDifferentialHelper.getInstance().dealDataDifferentialData(data, true);
								}
							}else {
								// For an unknown dialog, the dialog is fetched first, and the
								// callback in getDialogInfoFromNet then handles the message. For a
								// known one, the message is stored and the dialog mark advances to
								// this message's dateline.
								if(!ChatDataBaseManager.getInstance().checkDialogIdExist(data.getDialogId())){
									getDialogInfoFromNet(data);
								}else {
									handleDialogNewMessageBySocketIO(data);
									mDialogMaxDateline = data.getDateline();
									YKConfig.saveDialogDateline(GKApplication.getInstance(), mDialogMaxDateline);
								}
							}
						}

						if(DialogMessageData.isOperateAct(act)){

						}
					}
				} catch (JSONException e) {
					DebugFlag.logException(LOG_TAG, "json excption: value:" + args[0].toString());
				}
			}
		}
	};

	private Emitter.Listener mOnResponse = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			if (args.length > 0) {
				DebugFlag.logInfo(LOG_TAG, "response:" + args[0].toString());
				try {
					final JSONObject jsonObject = new JSONObject(args[0].toString());
					// getJSONObject throws when "result" is missing, and the catch below then
					// drops the event without calling any listener.
					JSONObject resultObj = jsonObject.getJSONObject(KEY_RESULT);

					final DialogMessageData resultData = DialogMessageData.create(resultObj);
					if(resultData != null){
						final String sessionId = jsonObject.optString(KEY_SESSION_ID);
						final SocketParamData paramData = mSocketSessionMap.get(sessionId);
						if(paramData != null){
							final SocketSendListener listener = paramData.listener;
							// The reply is stamped with the request's dialog id and session id, so
							// the listener can match it to the message it sent.
							if(paramData.requestData instanceof DialogMessageData){
								resultData.setDialogId(((DialogMessageData) paramData.requestData).getDialogId());
								resultData.setSessionId(sessionId);
							}

							Runnable runnable = new Runnable() {
								@Override
								public void run() {
									if(listener != null){
										listener.onSendListener(paramData.requestType,resultData, false, 0 );
									}
								}
							};
							mHandler.post(runnable);
						}
					}

				} catch (JSONException e) {
					DebugFlag.logException(LOG_TAG, "json excption: value:" + args[0].toString());
				}
			}
		}
	};

	private YKSocketIOManager() {
	}

	/**
	 * Messages the current member sends in "private:" or "remind:" dialogs do not raise the unread
	 * count. Every message is still stored through dealNewDialogMessageData.
	 */
	private void handleDialogNewMessageBySocketIO(DialogMessageData data) {
		if( (data.getDialogId().startsWith("private:") ||
				data.getDialogId().startsWith("remind:"))
				&& data.getSender() == YKHttpEngine.getInstance().getMemberId() ){

		}else {
			ChatDataBaseManager.getInstance().updateDialogUnreadCountByNewMessage(data.getDialogId());
		}

		ChatDataBaseManager.getInstance().dealNewDialogMessageData(data, true);
	}

	/**
	 * Volatile together with the double check in getInstance, so other threads never see a partly
	 * built instance.
	 */
	private static volatile YKSocketIOManager instance;

	public static YKSocketIOManager getInstance() {
		if (instance == null) {
			synchronized (YKSocketIOManager.class) {
				if (instance == null) {
					instance = new YKSocketIOManager();
				}
			}
		}

		return instance;
	}

	public boolean isConnected(){
		return mSocket !=null && mSocket.connected();
	}

	/**
	 * Listeners are removed before disconnect(), so the closing socket's own disconnect event
	 * cannot change the status.
	 */
	private void socketRelease(){
		if(mSocket != null){
			mSocket.off("message", mOnNewMessage);
			mSocket.off("err", mOnErrMessage);
			mSocket.off("dialogRead", mOnDialogRead);
			mSocket.off("dialogSetting", mDialogSetting);
			mSocket.off("connected", mOnConnected);
			mSocket.off(Socket.EVENT_DISCONNECT, mOnDisConnected);
			mSocket.off(Socket.EVENT_CONNECT_ERROR, mOnConnectError);
			mSocket.off("response", mOnResponse);
			mSocket.disconnect();
			mSocket.close();
			mSocket = null;

		}
	}

	/**
	 * Drops the singleton after closing its socket. The next getInstance call builds a fresh
	 * manager with empty state.
	 */
	public static void release(){
		if(instance != null){
			instance.socketRelease();
			instance = null;
		}
	}

	/**
	 * Does nothing while no account is bound.
	 */
	public synchronized void checkForReStart(Context context){
		boolean isAccountBind = YKConfig.isAccountBind(context);
		if(isAccountBind){
			if(YKHttpEngine.getInstance().isTokenAvailable()){
				// A valid token only needs an existing socket reconnected; without one a worker
				// that has ended is started again. An expired one rebuilds the whole worker so a
				// fresh signed URL is used.
				if(mSocket !=null ){
					mSocket.connect();
				}else if (!bThreadRun) {
					resetThread();
				}
			}else {
				resetThread();
			}
		}
	}

	/**
	 * A socket that exists but is not connected still causes a full worker restart, not just a
	 * reconnect.
	 */
	public void connect() {
		DebugFlag.logInfo(LOG_TAG, "try connect");
		if(mSocket !=null && mSocket.connected()){
			DebugFlag.logInfo(LOG_TAG, "is already connect");
			return;
		}

		resetThread();
	}

	private void resetThread(){
		if(mGetMessageThread!=null){
			mGetMessageThread.interrupt();
			// The main thread does not wait for a worker still in a network call: it tries again
			// in a second, through the restart message.
			if (bThreadRun && Looper.myLooper() == Looper.getMainLooper()) {
				mHandler.removeMessages(MSG_RESTART_THREAD);
				mHandler.sendEmptyMessageDelayed(MSG_RESTART_THREAD, 1000);
				return;
			}
			// Only reached off the main thread, or when the old worker has already finished.
			mGetMessageThread=null;
			int count = 0;
			// Off the main thread, waits at most 30 s, polling once per second, for the old
			// worker to clear bThreadRun before a new one is started.
			while (bThreadRun && count<30){
				try {
					Thread.sleep(1000);
					count++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Clearing the server makes the new worker fetch the server list again instead of reusing
		// the old address.
		mServerData = null;
		initThread();
	}

	/**
	 * Synchronized with the null check, so concurrent callers start at most one worker. Status 0
	 * is shown as soon as the worker starts.
	 */
	private synchronized void initThread() {
		if (mGetMessageThread == null) {
			mGetMessageThread = createThread();
			mGetMessageThread.start();
			setSocketIOStatus(0);
		}
	}

	private Thread createThread() {
		return new Thread() {
			@Override
			public void run() {
				bThreadRun = true;
				// Without network, the worker ends immediately without connecting. A later
				// checkForReStart or connect call has to start it again.
				boolean isNetWorkOn = Util.isNetworkAvailableEx();
				if (isNetWorkOn){
					while (mServerData == null){
						ServerListData serverListData = YKHttpEngine.getInstance().
								getDialogServerSite();
						// An OK list uses its first server. An empty OK list leaves mServerData
						// null and ends the worker below. A failed reply with no bound account
						// stops the loop. A null reply, or a failure while still bound, waits 10 s
						// and retries.
						if(serverListData != null && serverListData.isOK()){
							ArrayList<ServerData> serverArr = serverListData.getServerList();
							if(serverArr.size() > 0){
								mServerData = serverArr.get(0);
							}
							break;
						}else if(serverListData != null && !YKConfig.isAccountBind(GKApplication.getInstance())) {
							break;
						}

						try {
							Thread.sleep(RESTART_DELAY_TIME);
						} catch (InterruptedException e) {
							bThreadRun = false;
							e.printStackTrace();
							return;
						}
					}

					if(mServerData==null){
						DebugFlag.logInfo(LOG_TAG, "socket io host is empty");
						bThreadRun = false;
						return;
					}

					initSocketConnect();

					if (mSocket != null) {
						// connect() returns immediately. The sync itself happens later, on the
						// socket's "connected" event.
						mSocket.connect();
					}
				}
				bThreadRun = false;
			}
		};
	}

	/**
	 * Sends the buffered prefixed-dialog messages in one batch and then empties the buffer, so the
	 * next sync does not send them again.
	 */
	private void dealDataDifferentialDatasDelay(){
		if(mDataDifferentialDatas.size() > 0){
			DataDifferentialHelper.getInstance().dealDataDifferentialListData(mDataDifferentialDatas);
			mDataDifferentialDatas.clear();
		}
	}

	/**
	 * Only acts listed in ALL_ACT_ARR are kept. Others are dropped, matching the live-message
	 * path.
	 */
	private void doBeforeDealDataDifferentialData(ArrayList<DialogMessageData> arrayList){
		for(DialogMessageData data:arrayList){
			String act = data.getAct();
			if(DialogMessageData.ALL_ACT_ARR.contains(act)){
				mDataDifferentialDatas.add(data);
			}
		}
	}

	/**
	 * Blocking call, run from the socket event thread. A null reply is ignored. Error codes 40101,
	 * 40102 and 40310 surface as OauthException(101), which mOnConnected handles.
	 */
	private void getDialogs() throws OauthException {
		final String url = mAddress + URL_DIALOGS;
		DialogListData dialogListData = YKHttpEngine.getInstance().getDialogs(url, mDialogMaxDateline );
		if(dialogListData == null){
			return;
		}
		if (dialogListData.isOK()) {
			ArrayList<DialogData> arrayList = dialogListData.getList();
			if (arrayList != null && arrayList.size() > 0) {
				ChatDataBaseManager.getInstance().insertDialogs(dialogListData.getList());
				// Messages for each dialog are pulled before the mark is saved. If one fetch
				// throws, the mark stays unchanged and the next connect pulls the same dialogs
				// again.
				for(DialogData data : arrayList){
					getMessagesInDialog(data);
				}

				// The new mark is the first entry's dateline, so the list's order decides how far
				// the next pull skips.
				mDialogMaxDateline = arrayList.get(0).getDateline();
				YKConfig.saveDialogDateline(GKApplication.getInstance(), mDialogMaxDateline);
			}

		}else {
			if(dialogListData.getErrorCode() == 40101 ||
					dialogListData.getErrorCode()==40102 ||
					dialogListData.getErrorCode()==40310){
				throw new OauthException(101);
			}
		}
	}

	/**
	 * Same pattern as getDialogs for read marks. The read mark advances to the first entry's
	 * dateline.
	 */
	private void getDialogsRead() throws OauthException {
		final String url = mAddress + URL_DIALOGS_READ;
		DialogReadListData dialogReadListData = YKHttpEngine.getInstance().getDialogsRead(url, mReadMessageMaxDateline);
		DebugFlag.logInfo(LOG_TAG, "getDialogsRead:" + url);
		if(dialogReadListData == null){
			return;
		}
		if (dialogReadListData.isOK()) {
			ArrayList<DialogReadData> arrayList = dialogReadListData.getList();
			if (arrayList != null && arrayList.size() > 0) {
				ChatDataBaseManager.getInstance().insertDialogsRead(dialogReadListData.getList());
				mReadMessageMaxDateline = arrayList.get(0).getDateline();
				YKConfig.saveReadMessageDateline(GKApplication.getInstance(), mReadMessageMaxDateline);
			}

		}else {
			if(dialogReadListData.getErrorCode() == 40101 ||
					dialogReadListData.getErrorCode()==40102 ||
					dialogReadListData.getErrorCode()==40310){
				throw new OauthException(101);
			}
		}
	}

	/**
	 * Same pattern for dialog settings, each stored through insertDialogsSetting.
	 */
	private void getDialogsSettings() throws OauthException{
		final String url = mAddress + URL_DIALOGS_SETTING;
		DialogSettingListData dialogSettingListData = YKHttpEngine.getInstance().getDialogsSetting(url,mSettingMaxDateline );
		DebugFlag.logInfo(LOG_TAG, "getDialogsSettings:" + url);
		if(dialogSettingListData == null){
			return;
		}
		if (dialogSettingListData.isOK()) {
			ArrayList<DialogSettingData> arrayList = dialogSettingListData.getList();
			if (arrayList != null && arrayList.size() > 0) {
				ChatDataBaseManager.getInstance().insertDialogsSetting(dialogSettingListData.getList());
				mSettingMaxDateline = arrayList.get(0).getDateline();
				YKConfig.saveDialogSettingDateline(GKApplication.getInstance(), mSettingMaxDateline);
			}

		}else {
			if(dialogSettingListData.getErrorCode() == 40101 ||
					dialogSettingListData.getErrorCode()==40102 ||
					dialogSettingListData.getErrorCode()==40310){
				throw new OauthException(101);
			}
		}
	}

	/**
	 * Asynchronous. The message is only applied after the dialog row exists. Here the dialog mark
	 * advances even for prefixed dialogs, which the live socket path does not do.
	 */
	private void getDialogInfoFromNet(final DialogMessageData message){
		HttpEngine.DataListener listener = new HttpEngine.DataListener() {
			@Override
			public void onReceivedData(int requestType, Object result, int errorCode) {
				if(result!=null){
					DialogData data = (DialogData) result;
					if(data.isOK()){
						ChatDataBaseManager.getInstance().insertDialog(data);
						if(checkDifferData(message.getDialogId())){
							ChatDataBaseManager.getInstance().insertLastMessageDateline(message.getDialogId(), message.getDateline());
						}else {
							handleDialogNewMessageBySocketIO(message);
						}
						mDialogMaxDateline = message.getDateline();
						YKConfig.saveDialogDateline(GKApplication.getInstance(), mDialogMaxDateline);
					}else {
						DebugFlag.logInfo(LOG_TAG, "error:" + data.getErrorMsg());
					}

				}
			}
		};

		getDialogInfo(message.getDialogId(), listener);
	}

	/**
	 * A dialog with no stored last dateline gets no history. Its current dateline is recorded as
	 * the starting point, so only later messages are fetched on the next sync.
	 */
	private void getMessagesInDialog(DialogData dialogData) throws OauthException {
		String dialogId = dialogData.getId();
		long lastDateline = ChatDataBaseManager.getInstance().getLastMessageDateline(dialogId);

		DebugFlag.logInfo(LOG_TAG, "getMessagesInDialog:" + dialogId);

		DialogMessageListData messageListData = null;
		if(lastDateline > 0){
			if(checkDifferData(dialogId)

					){
				final String url = mAddress + String.format(URL_DIALOG_MESSAGE, dialogId);
				// Prefixed dialogs page "down" from the last stored dateline, 50 at a time.
				messageListData = YKHttpEngine.getInstance().getMessageInDialog(url, dialogId, lastDateline, MESSAGE_DIALOG_PAGE_SIZE, "down", false);
			}else {
				final String url = mAddress + String.format(URL_DIALOG_MESSAGES, dialogId);
				messageListData = YKHttpEngine.getInstance().getMessagesInDialog(url, dialogId, lastDateline, MESSAGE_DIALOG_INIT_PAGE_SIZE);
			}

		}else {
			ChatDataBaseManager.getInstance().insertLastMessageDateline(dialogId, dialogData.getDateline());
			return;
		}

		if(messageListData == null){
			return;
		}

		if (messageListData.isOK()) {
			if(messageListData.getList() == null){
				return;
			}
			int count = messageListData.getList().size();
			if(count > 0){
				ArrayList<DialogMessageData> arrayList = messageListData.getList();
				// Sorting makes the first and last entries the bounds of the fetched range, which
				// are used for the stored dateline and the piece merge.
				ChatDataBaseManager.getInstance().sortDialogMessageList(arrayList);

				if(checkDifferData(dialogId)
						){
					doBeforeDealDataDifferentialData(arrayList);
					ChatDataBaseManager.getInstance().insertLastMessageDateline(dialogId, messageListData.getList().get(count - 1).getDateline());
					// The recursive call reads the dateline just stored, so it continues from
					// there. For example, 120 new messages are fetched as 50, 50 and then 20, and
					// the recursion stops at 20.
					if(count >= MESSAGE_DIALOG_PAGE_SIZE){
						getMessagesInDialog(dialogData);
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}else {
					// Ordinary dialogs store at most 10 recent messages. combineDialogPieces then
					// joins that range with what is already stored, between the first and last
					// datelines.
					ChatDataBaseManager.getInstance().insertPulledDialogMessageData(arrayList);
					ChatDataBaseManager.getInstance().insertLastMessageDateline(dialogId, arrayList.get(count - 1).getDateline());
					if(!ChatDataBaseManager.getInstance().isDialogDynamicDatelineTableEmpty(dialogId)){
						ChatDataBaseManager.getInstance().combineAndClearDialogDynamicDateline(dialogId);
					}
					ChatDataBaseManager.getInstance().combineDialogPieces(dialogId, arrayList.get(0).getDateline(), arrayList.get(count - 1).getDateline() );

				}
			}

		}else {
			if(messageListData.getErrorCode() == 40101 ||
					messageListData.getErrorCode()==40102 ||
					messageListData.getErrorCode()==40310){
				throw new OauthException(101);
			}
		}
	}

	/**
	 * When the socket is down or there is no network, nothing is queued. The listener gets isError
	 * true with code 0 on the main thread and receives the original data.
	 */
	private void sendSocket(String methodName,HashMap<String, Object> param,@NotNull DialogMessageData data,SocketSendListener listener,int requestType){
		synchronized (mLock) {

			if(!isConnected() || !Util.isNetworkAvailableEx()){
				final SocketSendListener paramListener = listener;
				final int paramRequestType = requestType;
				final DialogMessageData paramData = data;

				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						if (paramListener != null) {
							paramListener.onSendListener(paramRequestType,paramData, true, 0);
						}
					}
				};
				mHandler.post(runnable);

				return;

			}

			HashMap<String, Object> params = new HashMap<>();
			String sessionId = data.getSessionId();
			params.put(KEY_SESSION_ID, sessionId);
			// param is added after session_id, so a session_id key inside param would replace the
			// generated one.
			params.putAll(param);
			Gson gson = new Gson();
			String message = gson.toJson(params);
			DebugFlag.logInfo(LOG_TAG, methodName + ":" + message);

			mSocket.emit(methodName, message);

			if(listener!=null){
				// Only sends with a listener are tracked. The session id must be set on data
				// beforehand, because it keys the reply.
				mSocketSessionMap.put(sessionId, new SocketParamData(requestType,data,listener));
			}
		}
	}

	/**
	 * Fire-and-forget. A fresh session id is generated, but no listener is stored, so the server's
	 * reply is ignored.
	 */
	public void setDialogRead(String dialogId){
		HashMap<String, Object> params = new HashMap<>();
		params.put("dialog_id", dialogId);
		DialogMessageData data = new DialogMessageData();
		data.generateSessionId();
		sendSocket("setDialogRead", params, data, null, 0);
	}

	public void sendMessage(DialogMessageData data,SocketSendListener listener,DialogData dialogData ) {

		// Request type 2 is returned to the listener so it can tell message sends apart.
		sendSocket("sendMessage", data.getMaps(), data, listener, 2);
	}

	public AsyncTask getDialogInfo(String dialogId, HttpEngine.DataListener listener) {
		final String url = mAddress + URL_DIALOG;
		return YKHttpEngine.getInstance().getDialogInfo(url, dialogId, listener);
	}

	/**
	 * Returns null and shows a toast until initSocketConnect has set mAddress.
	 */
	public AsyncTask getPreviousMessageInDialog(String dialogId, int count, long dateLine, HttpEngine.DataListener listener) {
		if (TextUtils.isEmpty(mAddress)) {
			YKUtilDialog.showNormalToast(R.string.tip_is_connecting_chat_service);
			return null;
		}
		final String url = mAddress + String.format(URL_DIALOG_MESSAGE, dialogId);
		return YKHttpEngine.getInstance().getMessageInDialog(url, dialogId, dateLine, count, "up", true, listener);
	}

	/**
	 * Same address guard as above. The upload goes to the file endpoint on the chat server.
	 */
	public AsyncTask sendFileWithContent(int type, ArrayList<Integer> arrayList, String content, String labelNames, String permissionStr, String dialogId, HttpEngine.DataListener listener) {
		if (TextUtils.isEmpty(mAddress)) {
			YKUtilDialog.showNormalToast(R.string.tip_is_connecting_chat_service);
			return null;
		}
		final String attachedUrl = mAddress + URL_FILE;
		return YKHttpEngine.getInstance().sendFileWithContent(type, attachedUrl, arrayList, content, labelNames, permissionStr, dialogId, listener);

	}

	/**
	 * Same address guard. The change is sent to the dialog's member endpoint over HTTP, not the
	 * socket.
	 */
	public AsyncTask setDialogSetting(String dialogId,int type,int action,HttpEngine.DataListener listener){
		DebugFlag.logInfo(LOG_TAG, "setDialogSetting");
		if (TextUtils.isEmpty(mAddress)) {
			YKUtilDialog.showNormalToast(R.string.tip_is_connecting_chat_service);
			return null;
		}
		final String url = mAddress + String.format(URL_DIALOG_MEMBER,dialogId);

		return YKHttpEngine.getInstance().setDialogSetting(url, type,action, listener);
	}

	/**
	 * Phase is 0 when the worker starts, 1 when connected, 2 after a disconnect or connect error,
	 * and 3 after the initial sync.
	 */
	public int getSocketIOStatus() {
		return mSocketIOStatus;
	}

	/**
	 * Each change also asks the dialog screen to refresh its title.
	 */
	private void setSocketIOStatus(int socketIOStatus) {
		this.mSocketIOStatus = socketIOStatus;
		DialogFragment.notifyUpdateDialogTitleAboutSocketIOStatus(GKApplication.getInstance());
	}

	public interface SocketSendListener{
		/**
		 * isError is true for local failures (code 0) and for server "err" events (the server's
		 * code). Successful replies pass the parsed result with code 0.
		 */
		void onSendListener(int requestType, Object object, boolean isError, int errorCode);
	}

	/**
	 * What sendSocket remembers per session: the request type, the original data and the listener
	 * to answer.
	 */
	private class SocketParamData{
		int requestType;
		Object requestData;
		SocketSendListener listener;

		private SocketParamData(int requestType,Object requestData,SocketSendListener listener){
			this.requestType = requestType;
			this.requestData = requestData;
			this.listener = listener;
		}
	}

	@Override
	public void onReceiveChatMessage(ChatNotificationData data) {
		NotifyManager.getInstance().addNotificationChat(data);
		NotifyManager.getInstance().updateNotification();
	}
}
