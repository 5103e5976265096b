/*
 * Shows the locally stored conversation list and opens the matching screen for each conversation
 * type. It keeps the list current when ChatDataBaseManager reports new messages. Views are bound
 * through ButterKnife in initView. onActivityCreated first rewrites the stored last-message text
 * if the device language changed, then loads the list and registers this fragment as the news
 * listener. isInDialogMessage suppresses refreshes while a conversation screen is open. Two static
 * helpers broadcast refresh intents, and HTTP results arrive through onReceivedData, which shows
 * toasts.
 */
package com.velvovik.cloud.fragmentitem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvovik.cloud.Constants;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.activitys.AnnouncementActivity;
import com.velvovik.cloud.activitys.DialogMessageActivity;
import com.velvovik.cloud.activitys.FileRemindActivity;
import com.velvovik.cloud.activitys.MainViewActivity;
import com.velvovik.cloud.activitys.SearchActivity;
import com.velvovik.cloud.adapter.DialogAdapter;
import com.velvovik.cloud.data.DialogData;
import com.velvovik.cloud.net.ChatDataBaseManager;
import com.velvovik.cloud.net.UIConstant;
import com.velvovik.cloud.websocket.YKSocketIOManager;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.data.BaseData;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

import java.util.ArrayList;
import java.util.Locale;

public class DialogFragment extends TabFragment implements AdapterView.OnItemClickListener,
        ChatDataBaseManager.NewsFlagListener, HttpEngine.DataListener {

    private DialogAdapter mDialogAdapter;
    /**
     * Set to true on every item click. It is cleared by an OK result from the notice screen or by
     * setDialogMessageStatus.
     */
    private boolean isInDialogMessage;
    @BindView(R.id.list)
    ListView mListView;
    @BindView(R.id.empty)
    TextView mEmptyView;

    private void initView(View view) {

        ButterKnife.bind(this,view);
        mListView.setOnItemClickListener(this);
        mListView.setEmptyView(mEmptyView);
        // The loading text is shown only when the network is up but the socket is not yet
        // connected; otherwise the empty view keeps its layout text.
        if(Util.isNetworkAvailableEx() && !YKSocketIOManager.getInstance().isConnected()){
            mEmptyView.setText(R.string.tip_is_loading);
        }
        registerForContextMenu(mListView);

    }

    public static void notifyMessageFragment(Context context) {
        Intent i = new Intent(UIConstant.ACTION_REFRESH_DIALOG);
        // Passing a receiver permission means only receivers that hold this permission string get
        // the broadcast.
        context.sendBroadcast(i, "broadcast.permission.yunku3");
    }

    public static void notifyUpdateDialogTitleAboutSocketIOStatus(Context context){
        Intent i = new Intent(UIConstant.ACTION_REFRESH_DIALOG_TITLE);
        context.sendBroadcast(i, "broadcast.permission.yunku3");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_dialog_fragment, container, false);
        // Without this call, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
        initView(view);
        return view;
    }

    @Override
    public void bindView() {
        if (!dataLoaded) {
            // Reads the database on the calling thread, which here is the UI thread.
            ArrayList<DialogData> datas = ChatDataBaseManager.getInstance().getAllDialogs();
            mDialogAdapter = new DialogAdapter(getActivity(), datas);
            mListView.setAdapter(mDialogAdapter);
            dataLoaded = true;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no saved language, only the current one is saved. If the saved value is "en" and
        // the current one is "zh", the last-message texts are rewritten and "zh" is saved. If they
        // match, nothing happens.
        if (YKConfig.getDeviceLanguage(getActivity()) != null) {
            if (!YKConfig.getDeviceLanguage(getActivity()).equals(Locale.getDefault().getLanguage())) {
                ChatDataBaseManager.getInstance().updateLastMessageContent();
                YKConfig.saveDeviceLanguage(getActivity(), Locale.getDefault().getLanguage());
            }
        }else{
            YKConfig.saveDeviceLanguage(getActivity(), Locale.getDefault().getLanguage());
        }
        bindView();
        // The listener is added on every onActivityCreated and removed in onDestroyView.
        ChatDataBaseManager.getInstance().addNewsFlagListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is removed only if this instance is still the registered one, so a newer
        // fragment's registration is not cleared.
        if (ChatDataBaseManager.getInstance().mNewsFlagListener == this) {
            ChatDataBaseManager.getInstance().removeNewsFlagListener();
        }
    }

    @Override
    public void reBindView() {
        if (dataLoaded) {
            dataLoaded = false;
        }
        bindView();
    }

    @Override
    public void refreshView() {

        if (mDialogAdapter != null) {
            ArrayList<DialogData> datas = ChatDataBaseManager.getInstance()
                    .getAllDialogs();
            // When the store returns no dialogs, the adapter keeps its current list and text.
            if (datas.size() > 0) {
                mDialogAdapter.setList(datas);
                mDialogAdapter.notifyDataSetChanged();
                mEmptyView.setText("");
            }
        } else {
            // Without an adapter, a full rebind builds one.
            reBindView();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_message, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.btn_menu_search:
                Intent i = new Intent(getActivity(), SearchActivity.class);
                i.putExtra("search_limits", 2);
                startActivity(i);
                break;

        }
        // Returns the superclass result, so the search item is not reported as consumed here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        DialogData data = (DialogData) parent
                .getItemAtPosition(position);
        Intent intent = null;
        // Only "notice" uses REQUESTCODE_REFRESH_DIALOG, whose OK result clears isInDialogMessage.
        // Other types return no result here, so the host must call setDialogMessageStatus(false).
        if (data.getType().equals("notice")) {
            intent = new Intent(getActivity(), AnnouncementActivity.class);
            startActivityForResult(intent, Constants.REQUESTCODE_REFRESH_DIALOG);
        } else {
            // "remind" opens FileRemindActivity and any other type opens DialogMessageActivity;
            // both receive the dialog data.
            if (data.getType().equals("remind")) {
                intent = new Intent(getActivity(), FileRemindActivity.class);
            } else {
                intent = new Intent(getActivity(),
                        DialogMessageActivity.class);
            }
            intent.putExtra("dialog_data", data);
            startActivity(intent);
        }
        isInDialogMessage = true;
    }


    @Override
    public void onNewsComing() {
        //新消息来了时需要更新对话列表
        if (isInDialogMessage) {
            // Skipped while a conversation screen is open, so the list refreshes only after
            // isInDialogMessage is cleared.
            return;
        }

        refreshView();
        // The host activity must be a MainViewActivity, or the cast fails.
        if (getActivity() != null) {
            ((MainViewActivity) getActivity()).refreshUnReadStatus();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Constants.REQUESTCODE_REFRESH_DIALOG:
                if (resultCode == Activity.RESULT_OK) {
                    refreshView();
                    ((MainViewActivity) getActivity()).refreshUnReadStatus();
                    isInDialogMessage = false;
                }
                break;
        }
    }

    public void setDialogMessageStatus(boolean isInDialogMessage) {
        this.isInDialogMessage = isInDialogMessage;
    }

    @Override
    public void onReceivedData(int requestCode, Object data, int errorCode) {

        // An errorCode of 1 shows the network-unavailable toast and skips any request-specific
        // handling.
        if (errorCode == 1) {
            UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
            return;
        }

        switch (requestCode) {
            // Only request 167 is handled. A null result shows a connection-failed toast, and a
            // BaseData code other than 200 shows the server's error message.
            case 167:
                if (data != null) {
                    BaseData baseData = (BaseData) data;
                    if (baseData.getCode() != 200) {
                        UtilDialog.showNormalToast(baseData.getErrorMsg());
                    }
                } else {
                    UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                }
                break;
        }
    }
}
