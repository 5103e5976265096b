/*
 * Makes sure account settings have been fetched before the caller goes on. When
 * YKUtilFile.DOC_PREVIEW_FILES_TYPE_HASH_MAP is still null, it fetches the settings in a
 * background task behind a loading dialog, shows a toast on failure, and calls the callback either
 * way; otherwise it calls the callback at once. configPreviewFileHashMap fills the preview and
 * cedit type maps from cached settings. The single instance comes from a lazy holder class.
 */
package com.velvovik.cloud.net;

import android.content.Context;
import android.os.AsyncTask;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.SettingListData;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtilFile;
import com.velvovik.cloud.tansinterface.YKUtilOffline;
import com.velvovik.library.callback.CallBack;
import com.velvovik.library.util.UtilDialog;

public class ServerTypeCheckHelper {

    private AsyncTask mCheckTask;

    private ServerTypeCheckHelper() {
    }

    public static ServerTypeCheckHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is loaded, and the instance created, only on the first getInstance call.
     * JVM class initialisation makes this single and thread-safe.
     */
    private static class SingletonHolder {
        private static final ServerTypeCheckHelper INSTANCE = new ServerTypeCheckHelper();
    }


    public void checkServerPreviewType(final Context context, final CallBack callBack) {
        if (YKUtilFile.DOC_PREVIEW_FILES_TYPE_HASH_MAP == null) {
            mCheckTask = new AsyncTask<Void, Void, Object>() {

                @Override
                protected Object doInBackground(Void... args) {
                    return YKHttpEngine.getInstance().getAccountSetting();
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    UtilDialog.dismissLoadingDialog(context);
                    boolean isOk = false;
                    // A null result and a result that is not OK both count as failure.
                    if (o != null && ((SettingListData) o).isOK()) {
                        isOk = true;
                    }
                    if (!isOk) {
                        UtilDialog.showNormalToast(R.string.tip_get_preview_setting_fail);
                    }
                    // Runs on the UI thread after the dialog is dismissed, whether the fetch
                    // worked or not.
                    callBack.call();
                }
            }.execute();
            // The running task is handed to the loading dialog together with the message.
            UtilDialog.showDialogLoading(context, context.getString(R.string.tip_is_handling), mCheckTask);
        } else {
            callBack.call();
        }
    }

    public void configPreviewFileHashMap() {
        SettingListData data = YKUtilOffline.getCacheAccountSettingDataList();
        // With no cached settings, both maps keep their current values, which may be null.
        if (data != null) {
            YKUtilFile.DOC_PREVIEW_FILES_TYPE_HASH_MAP = data.getPreviewArrayMap();
            YKUtilFile.CEDIT_FILES_TYPE_HASH_MAP = data.getCeditArrayMap();
        }
    }

}
