package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.DialogData;
import com.velvovik.cloud.fragmentitem.DialogMessageFragment;
import com.velvovik.cloud.net.ChatDataBaseManager;
import com.velvovik.cloud.notification.NotifyManager;
import com.velvovik.cloud.websocket.YKSocketIOManager;
import com.velvovik.library.activitys.BaseActionBarActivity;

import java.util.ArrayList;

/**
 * Hosts DialogMessageFragment for the dialog in "dialog_data". "is_redirect" with "dateline" jumps
 * to that message. A new intent carrying "dialog_message_upload_localpaths" uploads those files
 * into the open dialog. On finish the dialog is marked read and, unless "need_clear_when_finish"
 * is false, the main view's message page is brought back.
 */
public class DialogMessageActivity extends BaseActionBarActivity {

    private DialogMessageFragment mFragment;
    private DialogData mDialogData;
    private boolean needClearTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filelist_activity);
        NotifyManager.getInstance().deleteAllNotification();

        Intent intent = getIntent();
        mDialogData = intent.getParcelableExtra("dialog_data");
        needClearTop = intent.getBooleanExtra("need_clear_when_finish", true);

        mFragment = new DialogMessageFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("dialog_data", mDialogData);
        mFragment.setArguments(arguments);
        redirect(intent);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, mFragment).commit();
    }

    private void redirect(Intent intent) {
        if (intent.getBooleanExtra("is_redirect", false)) {
            long dateline = intent.getLongExtra("dateline", 0);
            if (dateline > 0) {
                mFragment.redirectChatItem(dateline);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ArrayList<String> paths = intent.getStringArrayListExtra("dialog_message_upload_localpaths");
        if (paths != null && paths.size() > 0) {
            mFragment.uploadFiles(paths, mDialogData.getEntId());
            return;
        }
        DialogData dialogData = intent.getParcelableExtra("dialog_data");
        if (dialogData != null && dialogData.getId().equals(mDialogData.getId())) {
            redirect(intent);
            mFragment.bindView();
        } else if (dialogData != null) {
            // Another dialog: show it in a fresh screen.
            finish();
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first closes an open emoji or function panel.
        if (keyCode == KeyEvent.KEYCODE_BACK && mFragment.onBackEvent()) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void finish() {
        if (mDialogData != null) {
            if (ChatDataBaseManager.getInstance().getDialogUnReadCountById(mDialogData.getId()) > 0) {
                YKSocketIOManager.getInstance().setDialogRead(mDialogData.getId());
            }
            if (ChatDataBaseManager.getInstance().resetNewMessageCount(mDialogData.getId()) && needClearTop) {
                Intent intent = new Intent(this, MainViewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("back_message_view", true);
                startActivity(intent);
            }
        }
        super.finish();
    }
}
