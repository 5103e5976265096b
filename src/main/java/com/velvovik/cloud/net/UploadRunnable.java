/*
 * Uploads one queued file to the cloud server in ranges and records progress and status in the
 * item's content-provider row. run() registers the file through the engine and returns early or
 * finishes when the server already has it (state 1). Otherwise it opens a session with
 * upload_init, asks upload_req for the resume offset, and sends chunks through upload_part with a
 * CRC32 per chunk. It then polls upload_finish through upload_check until the server stops
 * answering 202. uploadServer and uploadSession are shared state that upload_init and
 * upload_server set and every later request reads, so a session must exist before the part, req,
 * finish or abort calls.
 */
package com.velvovik.cloud.net;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.velvovik.cloud.cache.CacheEncryptHelper;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.FileOperationData;
import com.velvovik.cloud.database.DatabaseColumns;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.net.NetConnection;
import com.velvovik.library.net.NetRunnable;
import com.velvovik.library.net.RequestMethod;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.URLEncoder;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.CRC32;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class UploadRunnable extends NetRunnable{
	
	private static final String LOG_TAG = "UploadRunnable";
	
	private static final String URL_UPLOAD_INIT = "/upload_init";
	private static final String URL_UPLOAD_REQ = "/upload_req";
	private static final String URL_UPLOAD_PART = "/upload_part";
	private static final String URL_UPLOAD_FINISH = "/upload_finish";
	private static final String URL_UPLOAD_ABORT = "/upload_abort";
	
	/**
	 * Chunk sizes are 1,048,576 bytes on Wi-Fi and 512,000 on mobile. run picks one into
	 * mRangeSize, which also sizes the read buffer and the mark limit.
	 */
	private static final int WIFI_RANG_SIZE = 1048576;
	private static final int MOBILE_RANG_SIZE = 512000;
	
	private int mRangeSize;
	
	Context context;
	
	FileSyncDBItemInfo itemInfo;
	/**
	 * Stays empty until run or upload_server stores the server from the engine. uploadSession is
	 * filled only by a 200 from upload_init. errorMessage is reset per run, set only from a 513
	 * finish response, and passed to setItemError.
	 */
	String uploadServer = "";
	String uploadSession = "";
	String errorMessage = "";
	
	public UploadRunnable(Context context, FileSyncDBItemInfo info) {
		this.context = context;
		itemInfo = info;
		DebugFlag.logInfo(LOG_TAG, "info is:" + itemInfo.toString());
	}
	/**
	 * 完成上传确认状态
	 */
	private int upload_check() throws Exception {
		// Calls finish once and returns 200 or 202 so run can keep polling. On 513 the server's
		// error_msg is kept for the error report. On 409 the row's filehash is cleared and its
		// status set to 5, so the next run recomputes the hash because the stored one is empty.
		// Any other code fails the run.
		Bundle bundle = upload_finish();
		int code = bundle.getInt("code");
		if(code != 200){
			if(code == 202){
				
			}else if(code == 513){
				JSONObject jsonObject;
				String val;
				
				jsonObject = new JSONObject(bundle.getString("response"));
				
				val  = jsonObject.optString("error_msg");
				errorMessage = val;
				throw new Exception();	
			}else if(code == 409){
				Uri uri = Uri.parse(DatabaseColumns.NetColumns.CONTENT_URI + "/" + itemInfo.mId);
				ContentValues values = new ContentValues();
				values.put("filehash", "");
				values.put("status", 5);
				CustomApplication.getInstance().getContentResolver().update(uri, values, null, null);
				throw new Exception();	
			}else
				throw new Exception();
		}	
		return code;
	}
	/**
	 * 完成上传
	 */
	private Bundle upload_finish() {
		// The size header comes from itemInfo.mTotalBytes as held in memory, not from the length
		// run measures.
		String sUrl = uploadServer + URL_UPLOAD_FINISH;
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("x-gk-upload-session", uploadSession);
		headers.put("x-gk-upload-filesize", String.valueOf(itemInfo.mTotalBytes));

		return NetConnection.sendRequest(sUrl, RequestMethod.POST,null, headers);
	}
	/**
	 * 上传初始化
	 */
	private int upload_init(String filehash,String filename,String fullname,String filelocalhash,long fileLen, int eid) throws Exception {
		// On 200 the session comes from the JSON field "session". A 202 is returned as is, and run
		// then skips both streaming and finish polling. A code of 500 or above re-registers the
		// file through upload_server to switch servers and retries by recursion until a lower code
		// comes back. Other codes throw.
		String sUrl = uploadServer + URL_UPLOAD_INIT;
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("x-gk-upload-pathhash", filehash);
		headers.put("x-gk-upload-filename", URLEncoder.encodeUTF8(filename));
		headers.put("x-gk-upload-filehash", filelocalhash);
		headers.put("x-gk-upload-filesize", String.valueOf(fileLen));
		headers.put("x-gk-upload-mountid", String.valueOf(eid));
		headers.put("x-gk-token", YKHttpEngine.getInstance().getToken());

		Bundle bundle = NetConnection.sendRequest(sUrl, RequestMethod.POST,null, headers);
		int code = bundle.getInt("code");
		
		if(code == 200){
			uploadSession = new JSONObject(bundle.getString("response")).optString("session");
		}else if(code == 202){
			
		}else if(code >= 500){
			upload_server(fileLen, fullname, filelocalhash);
			return upload_init(filehash, filename, fullname, filelocalhash, fileLen, eid);
		}else 
			throw new Exception();
			
		return code;
	}
	/**
	 * 上传部分文件
	 */
	private Bundle upload_part(String Content_Range, byte[] buffer , int byteOffset , long crc) { // byteOffset是本次上传总长度 crc是本次上传文件内容的CRC校验值
		// Only the first byteOffset bytes of buffer form the PUT body, so a clamped or short final
		// read never sends stale bytes. If any exception occurs, the bundle has no "code", getInt
		// yields 0, and run treats that as an unknown code and throws.
		Bundle bundle = new Bundle();
		String url = uploadServer + URL_UPLOAD_PART;
		try{			
			Headers.Builder headerBuilder = new Headers.Builder();
			headerBuilder.add("Connection", "Keep-Alive");
			headerBuilder.add("x-gk-upload-session", uploadSession);
			headerBuilder.add("x-gk-upload-range", Content_Range);
			headerBuilder.add("x-gk-upload-crc", String.valueOf(crc));
			
			Request.Builder builder = new Request.Builder();
			RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), buffer, 0, byteOffset);
			Request request = builder.url(url).put(body).headers(headerBuilder.build()).build();
				
			Response response = NetConnection.getTransOkHttpClient().newCall(request).execute();
			
			bundle.putInt("code", response.code());
            bundle.putString("response", response.body().string());
			response.body().close();
			
		}catch(Exception e){
			DebugFlag.logNet(LOG_TAG, "upload_part(): Exception is: " + e.toString());
		}	
		return bundle;
	}
	/**
	 * 获取当前已上传断点
	 */
	private Bundle upload_req() {
		// The response body is the server's next expected offset as plain text, which run parses
		// as a long.
		String url = uploadServer + URL_UPLOAD_REQ;
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("x-gk-upload-session", uploadSession);

		return NetConnection.sendRequest(url, RequestMethod.GET, null,headers);
	}
	/**
	 * InputStream.skip may skip fewer bytes than asked, or none. When it returns zero or less, one
	 * byte is read to tell end of stream (IOException) from a stall. For n of 10 and skips
	 * returning 4 then 0, n becomes 6, then 5 after the single read, and so on.
	 */
	private static void skipFully(InputStream in, long n) throws IOException {
		while (n > 0) {
			long skipped = in.skip(n);
			if (skipped <= 0) {
				if (in.read() == -1) {
					throw new IOException();
				}
				skipped = 1;
			}
			n -= skipped;
		}
	}
	/**
	 * Re-registers the file and moves all later requests to the server the engine returns.
	 */
	private void upload_server(long fileLen, String fullname, String filelocalhash) {
		FileOperationData fo = YKHttpEngine.getInstance().addFile(itemInfo.mMountId, fullname, filelocalhash, fileLen,itemInfo.mCreateDateline, itemInfo.mDialogId, itemInfo.mEntId);
		uploadServer = fo.getServer();
	}
	/**
	 * 是否相同
	 */
	@Override
	public boolean equals(Object o) {
		// Equality, hashCode and getRunnableId all go by itemInfo.mId, so two runnables for the
		// same row are equal.
		if(!(o instanceof UploadRunnable)){
			return false;
		}
		
		return itemInfo.mId == ((UploadRunnable)o).itemInfo.mId;
	}
	/**
	 * 获取任务ID标识
	 */
	@Override
	public long getRunnableId() {
		return itemInfo.mId;
	}
	/**
	 * 获取HASH
	 */
	@Override
	public int hashCode() {
		// Casting mId to int drops its high bits, but equal ids still give equal hashes as equals
		// requires.
		return (int)itemInfo.mId;
	}
	/**
	 * NetRunnable类开启线程
	 */
	@Override
	public void run() {
		errorMessage = "";
		String fullname = itemInfo.mServerPath;
		InputStream is = null;
		BufferedInputStream bis = null;
		
		try {
			boolean isWifi = Util.isNetworkWifi(CustomApplication.getInstance());
			mRangeSize = isWifi ? WIFI_RANG_SIZE : MOBILE_RANG_SIZE;//判断是否是wifi网络
			long readLen = 0;//确认内容断点

			String filename = itemInfo.mFileName;
			String url = itemInfo.mUri;
			String filehash = itemInfo.mfilehash;
			// Length is measured from the local path. If it differs from the recorded total or no
			// hash is stored, the hash is recomputed so the server is given current content.
			long fileLen =  UtilFile.getfilesize((Uri.parse(url)).getPath());
			
			if (fileLen != itemInfo.mTotalBytes || TextUtils.isEmpty(filehash)){
				filehash = UtilFile.getfilehash((Uri.parse(url)).getPath());
			}
			
			Uri idUri = Uri.parse(DatabaseColumns.NetColumns.CONTENT_URI + "/" + itemInfo.mId);
			ContentValues contentValues = new ContentValues();//设置数据库中的文件大小
			contentValues.put("total", fileLen);
			CustomApplication.getInstance().getContentResolver().update(idUri, contentValues, null, null);
			
			// A null result fails the run. A result that is not OK fails it too, after a non-blank
			// error message is saved into error_description.
			FileOperationData data = YKHttpEngine.getInstance().addFile(itemInfo.mMountId, fullname, filehash, fileLen,itemInfo.mCreateDateline, itemInfo.mDialogId, itemInfo.mEntId);
			if(data == null)
				throw new Exception();
			if(!data.isOK()){
				if(!TextUtils.isEmpty(data.getErrorMsg().trim())){
					contentValues.put("error_description", data.getErrorMsg());
					CustomApplication.getInstance().getContentResolver().update(idUri, contentValues, null, null);
				}
				throw new Exception();
			}
			int state = data.getState();	
			if(state != 1){//代表服务器没有文件
				uploadServer = data.getServer();
				int result = upload_init(data.getHash(), filename, fullname, filehash, fileLen, itemInfo.mMountId);//上传初始化

				// Streaming happens only when init returns 200.
				if(result == 200){
					contentValues.clear();
					contentValues.put("status", 3);
					contentValues.put("upload_server", uploadServer);//记录上传服务器地址
					contentValues.put("upload_session", uploadSession);//记录会话ID
					CustomApplication.getInstance().getContentResolver().update(idUri, contentValues, null, null);//更新
					
					File file = new File(Uri.parse(itemInfo.mUri).getPath());//设置一个文件
					// If the local file is gone, the server's copy is stored locally unless the
					// lookup reports error code 40402. The queue item is then deleted and run
					// returns without marking success or error.
					if(!file.exists()){
						FileData fileData = YKHttpEngine.getInstance().getFileInfoSync(fullname, itemInfo.mMountId, "");
						if(fileData.getErrorCode() != 40402){
							FileDataBaseManager.getInstance().revertData(fileData);//将数据存到数据库
						}
						NetManager.getInstance().deleteNetItem(context, itemInfo.mId);
						return;
					}
					
					// readLen stays 0 if the request does not return 200 or the body is not a
					// number, so the upload starts from the beginning.
					Bundle reqBundle = upload_req();//获取当前已上传断点
					if(reqBundle.getInt("code") == 200){
						String response = reqBundle.getString("response");
						try{
							readLen = Long.parseLong(response);
						} catch (NumberFormatException e) {
							DebugFlag.logException(LOG_TAG, "req NumberFormatException");
						}
					}

					if(!URLUtil.isFileUrl(itemInfo.mUri)){//判断uri是否是文件
						is = Util.getSysInputStream(context, Uri.parse(itemInfo.mUri));//获取file 输入流
						if(is == null)
							is = context.getContentResolver().openInputStream(Uri.parse(itemInfo.mUri));//获取一个内容提供者的输入流
					}else
						is = new FileInputStream((Uri.parse(itemInfo.mUri)).getPath());//文件输入流
					
					bis = new BufferedInputStream(is);//提高读取效率
					byte[] buffer = new byte[mRangeSize];
					CRC32 crc32 = new CRC32();
					// The mark lets reset() rewind to the start of the current chunk. It is
					// renewed after the initial skip and after each accepted part, so a rewind
					// never goes back more than one chunk.
					bis.mark(mRangeSize);					
					if(readLen > 0){//如果大于0就流向前跳
						skipFully(bis, readLen);
						bis.mark(mRangeSize);
					}		
					int byteOffset;
					// The loop ends when the stream runs out or fileLen bytes have been confirmed.
					while ((byteOffset = bis.read(buffer)) != -1 && readLen < fileLen){
						// While paused, the thread waits on the inherited condition until resumed.
						// An interrupt simply ends the wait.
						mLock.lock();
						try{
							while(mPaused){
								mResumeCondition.await();
							}
						}catch(InterruptedException e){}
						finally{
							mLock.unlock();
						}
						
						// On stop, the session is aborted and the item marked canceled. The catch
						// below skips setItemError because isStop() is true.
						if (isStop()){
							upload_abort();
							throw new Exception();
						}
						
						// With fileLen 2,500,000 on Wi-Fi, the ranges are 0-1048575,
						// 1048576-2097151 and 2097152-2499999, the last read being 402,848 bytes.
						// If the stream is longer than fileLen, a read at 2097152 returning
						// 1,048,576 bytes would give 3145727. That end is clamped to 2499999 and
						// byteOffset cut to 402,848.
						long rangeEnd = readLen + byteOffset - 1;
						if(rangeEnd >= fileLen){
							rangeEnd = fileLen - 1;
							byte[] buffer2 = new byte[(int)(fileLen - readLen)];
							System.arraycopy(buffer, 0, buffer2, 0, (int)(fileLen - readLen));
							crc32.update(buffer2);
							byteOffset = (int)(fileLen - readLen);
						}else{
							crc32.update(buffer, 0, byteOffset);
						}
						String Content_Range = String.valueOf(readLen).concat("-").concat(String.valueOf(rangeEnd));
						long crc = crc32.getValue();
						// Resetting after each read makes every CRC cover only its own chunk.
						crc32.reset();
						Bundle bundle = upload_part(Content_Range, buffer, byteOffset, crc);
						int code = bundle.getInt("code");
						// "current" stores rangeEnd, the last byte index sent, which is one less
						// than the byte count now uploaded.
						if(code == 200){
							bis.mark(mRangeSize);		
							contentValues.clear();
							contentValues.put("current", rangeEnd);
							contentValues.put("status", 3);
							CustomApplication.getInstance().getContentResolver().update(idUri, contentValues, null, null);
							System.gc();
							readLen += byteOffset;
						}else if(code == 202){
							// 202 means the server needs no more data, so the loop goes on to
							// finish polling.
							break;
						}else if (code >= 500){
							throw new Exception();
						}else if (code == 401){
							// Opens a new session and rewinds to resend the same chunk. readLen is
							// left unchanged.
							upload_init(data.getHash(), filename, fullname, filehash, fileLen, itemInfo.mMountId);
							bis.reset();
						}else if(code == 409){
							// The server names the offset it expects in "expect". The stream is
							// rewound to the chunk start and skipped forward by the difference:
							// with readLen 1048576 and expect 2097152, 1,048,576 bytes are
							// skipped.
							String response = bundle.getString("response");
							JSONObject jsonObject;
							String val;
							
							jsonObject = new JSONObject(response);
							
							val  = jsonObject.optString("expect");
							long expect = Long.parseLong(val);
							bis.reset();
							skipFully(bis, expect - readLen);
							bis.mark(mRangeSize);
							readLen = expect;
						}else{
							throw new Exception();
						}
					}
				}

				// After streaming, result is 200, so finish is polled. upload_check either returns
				// 200 or 202 or throws, and each 202 waits 3 seconds before the next poll.
				if(result != 202){
					do{
						result = upload_check();
						if(result != 200){
							Thread.sleep(3000);
						}
					}while(result == 202);
				}
			}
			
			// The stored hash is the server's. The local source is then encrypted into the cache.
			NetManager.getInstance().setItemSuccess(context, itemInfo.mId, fileLen, data.getHash());	
			String cachePath = (Uri.parse(url)).getPath();
			// The source is stored encrypted under a cache path built from the uploaded file hash
			// and file name.
			CacheEncryptHelper.getInstance().encrypt(new File(cachePath), new File(YKUtil.getFileCachePath(filehash, itemInfo.mFileName)));
			
			// Only items with mSync 0 announce completion, and the broadcast requires the given
			// permission.
			if(itemInfo.mSync == 0){//发广播
				Intent intent = UIConstant.createUploadComplete(itemInfo);
				CustomApplication.getInstance().sendBroadcast(intent, "broadcast.permission.yunku3");
			}
		} catch (Exception e) {
			// Any failure marks the item as an error unless it was stopped, since a stop already
			// recorded cancellation through upload_abort.
			if (!isStop()){
				NetManager.getInstance().setItemError(context, itemInfo.mId, this.errorMessage);
			}
		} finally{
			// Both streams are closed, and IOExceptions while closing are ignored.
			if(is != null || bis != null){
				try{
					if(is != null)
						is.close();
					if(bis != null)
						bis.close();
				} catch (IOException ioe) {
					
				}
			}
			System.gc();
		}
	}
	
	/**
	 * Sends abort for the current session and marks the item canceled whatever the server answers.
	 */
	public void upload_abort() {
		String sUrl = uploadServer + URL_UPLOAD_ABORT;
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("x-gk-upload-session", uploadSession);

		NetConnection.sendRequest(sUrl, RequestMethod.POST, null,headers);
		NetManager.getInstance().setItemCanceled(context, itemInfo.mId);
	}
}
