/*
 * Builds the title and text for a chat notification from a dialog message.
 * createChatNotificationData takes the sender name from the message metadata and the dialog name
 * from ChatDataBaseManager, then chooses the text by dialog id prefix: remind dialogs describe the
 * first file, sys dialogs only describe bind_device actions, and others describe an image, a file
 * or folder, or plain text. The bitmap is always null here, and the title stays null when the
 * dialog is not found in the database.
 */
package com.velvovik.cloud.data;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.net.ChatDataBaseManager;

public class ChatNotificationData {
    private String dialogId;
    private Bitmap bitmap;
    private String title;
    private String content;

    public static ChatNotificationData createChatNotificationData(DialogMessageData d){

        ChatNotificationData data = new ChatNotificationData();
        data.setBitmap(null);
        data.setDialogId(d.getDialogId());

        // Stays an empty string when the message has no metadata, so the formatted text simply has
        // no sender.
        String senderName = "";
        DialogMessageMetaData metaData = d.getMetaData();
        if(metaData != null){
            senderName = metaData.getSenderName();
        }

        DialogData dialogData = ChatDataBaseManager.getInstance().getDialogDataById(d.getDialogId());
        if(d.getDialogId().startsWith("remind:")){
            // 助手消息

            if(d.getFileList() == null || d.getFileList().isEmpty())
                return data;

            DialogMessageFileData fileData = d.getFileList().get(0);
            if (dialogData!=null) data.setTitle(dialogData.getName());
            String notifyTemplate = GKApplication.getInstance().getString(R.string.yk_notify_content_remind);
            data.setContent(String.format(notifyTemplate, senderName,
                    fileData.getFileName()));

        }else if(d.getDialogId().startsWith("sys:")){
            if (dialogData!=null) data.setTitle(dialogData.getName());
            // Only the bind_device action produces text for system dialogs; any other act leaves
            // content null.
            if(d.getAct().equals("bind_device") && metaData != null)
                data.setContent(String.format(GKApplication.getInstance().getString(R.string.yk_notify_content_bind_device), metaData.getDeviceName()));
        }else{

            if(d.isImageMessage()){
                if (dialogData!=null) data.setTitle(dialogData.getName());
                String imgContent = "[" + GKApplication.getInstance().getString(R.string.yk_dialog_lastmessage_img) + "]";
                String tempalte = GKApplication.getInstance().getString(R.string.yk_notify_content_file_message);
                data.setContent(String.format(tempalte, senderName, imgContent));
            }else{

                if(d.getFileList() != null && d.getFileList().size() > 0){
                    DialogMessageFileData fileData = d.getFileList().get(0);
                    // The first file sets the label by its dir value, 1 meaning folder; with
                    // sender "A" and a folder named docs, the content is "A", a full-width colon,
                    // the bracketed folder label, a space and "docs", and the colon is dropped
                    // when the sender is empty.
                    String fileMsg = "[" + (fileData.getDir() == 1 ? GKApplication.getInstance().getString(R.string.yk_dialog_lastmessage_folder) : GKApplication.getInstance().getString(R.string.yk_dialog_lastmessage_file)) + "] " + fileData.getFileName();
                    data.setContent((senderName + (TextUtils.isEmpty(senderName) ? "" : "：") + fileMsg));
                }else{

                    String content = String.format(GKApplication.getInstance().getString(R.string.yk_notify_content_file_message), senderName, d.getContent());

                    data.setContent(content);
                }

                if (dialogData!=null) data.setTitle(dialogData.getName());
            }
        }

        return data;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getContent() {
        return content;
    }

    public String getDialogId() {
        return dialogId;
    }

    public String getTitle() {
        return title;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
