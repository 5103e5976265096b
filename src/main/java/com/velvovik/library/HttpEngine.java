package com.velvovik.library;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.velvovik.library.net.NetConnection;
import com.velvovik.library.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Base of the API engines: holds the session tokens, signs request parameters with a client
 * secret (HMAC-SHA1 over the values ordered by key) and downloads plain files.
 */
public abstract class HttpEngine {

    public static final int API_ID_UPDATE_LIB_INFO = 95;//更新云库信息

    /**
     * Passed as errorCode when the request was not sent because the network is unavailable.
     */
    private static final int ERRORID_NETDISCONNECT = 1;

    private static final int ERRORID_NONE = 0;

    protected String mToken;
    protected String mRefreshToken;
    protected String mOldToken;
    protected long mDateline;

    public interface DataListener {
        void onReceivedData(int requestType, Object result, int errorCode);
    }

    /**
     * Download callbacks, both on the main thread. onProgress gets a percentage from 0 to 100.
     */
    public interface DownloadListener {
        void onFileDownload(boolean isSuccess, int errorCode);

        void onProgress(int progress);
    }

    public abstract String getToken();

    public abstract boolean refreshToken();

    public boolean isTokenAvailable() {
        return !TextUtils.isEmpty(mToken);
    }

    public String generateSignOrderByKey(HashMap<String, String> params, String secret) {
        return generateSignWithIgnoreKeys(params, secret, null);
    }

    /**
     * Joins the values of params, ordered by key, with "\n" and signs the result with secret.
     * Keys in ignoreKeys and null values are left out.
     */
    protected String generateSignWithIgnoreKeys(HashMap<String, String> params, String secret, ArrayList<String> ignoreKeys) {
        ArrayList<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        StringBuilder stringToSign = new StringBuilder();
        for (String key : keys) {
            if (ignoreKeys != null && ignoreKeys.contains(key)) {
                continue;
            }
            String value = params.get(key);
            if (value == null) {
                continue;
            }
            if (stringToSign.length() > 0) {
                stringToSign.append("\n");
            }
            stringToSign.append(value);
        }
        return getHmacSha1(stringToSign.toString(), secret);
    }

    /**
     * Puts the current token into params and replaces the old sign with a new one.
     */
    protected void reSignWithIgnoreKeys(HashMap<String, String> params, String secret, ArrayList<String> ignoreKeys) {
        params.remove("sign");
        if (params.containsKey("token")) {
            params.put("token", getToken());
        }
        params.put("sign", generateSignWithIgnoreKeys(params, secret, ignoreKeys));
    }

    private static String getHmacSha1(String data, String secret) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1"));
            byte[] result = mac.doFinal(data.getBytes("UTF-8"));
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | InvalidKeyException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Downloads url into filePath in the background. fileSize is used for the progress when the
     * server sends no length. Offline the listener gets ERRORID_NETDISCONNECT at once and null is
     * returned. A failed download leaves no partial file behind.
     */
    public AsyncTask downloadFileAsync(final String url, final String filePath, final DownloadListener listener, final long fileSize) {
        if (!Util.isNetworkAvailableEx()) {
            if (listener != null) {
                listener.onFileDownload(false, ERRORID_NETDISCONNECT);
            }
            return null;
        }
        return new AsyncTask<Void, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                File file = new File(filePath);
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                Request request = new Request.Builder()
                        .url(url)
                        .header("User-Agent", NetConnection.USER_AGENT)
                        .get()
                        .build();
                boolean success = false;
                Response response = null;
                try {
                    response = NetConnection.getTransOkHttpClient().newCall(request).execute();
                    ResponseBody body = response.body();
                    if (response.isSuccessful() && body != null) {
                        long total = body.contentLength() > 0 ? body.contentLength() : fileSize;
                        InputStream in = body.byteStream();
                        OutputStream out = new FileOutputStream(file);
                        try {
                            byte[] buffer = new byte[8192];
                            long received = 0;
                            int read;
                            while ((read = in.read(buffer)) != -1 && !isCancelled()) {
                                out.write(buffer, 0, read);
                                received += read;
                                if (total > 0) {
                                    publishProgress((int) (received * 100 / total));
                                }
                            }
                            success = !isCancelled();
                        } finally {
                            out.close();
                            in.close();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (response != null) {
                        response.close();
                    }
                }
                if (!success) {
                    file.delete();
                }
                return success;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                if (listener != null) {
                    listener.onProgress(values[0]);
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (listener != null) {
                    listener.onFileDownload(result, ERRORID_NONE);
                }
            }
        }.execute();
    }
}
