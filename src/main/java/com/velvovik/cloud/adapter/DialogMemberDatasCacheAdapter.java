/*
 * Base list adapter that keeps one DialogMemberData per sender id, built from a message's metadata
 * and its dialog's enterprise id.
 */
package com.velvovik.cloud.adapter;

import android.util.SparseArray;
import android.widget.BaseAdapter;

import com.velvovik.cloud.data.DialogData;
import com.velvovik.cloud.data.DialogMemberData;
import com.velvovik.cloud.data.DialogMessageData;
import com.velvovik.cloud.data.DialogMessageMetaData;
import com.velvovik.cloud.net.ChatDataBaseManager;

public abstract class DialogMemberDatasCacheAdapter extends BaseAdapter {
    private SparseArray<DialogMemberData> memberDatas = new SparseArray<DialogMemberData>();

    /**
     * On a miss, the name comes from the message metadata, or is empty without it, and the
     * enterprise id comes from the dialog looked up by cmd. Later calls for the same sender return
     * the cached entry, whatever cmd or message is passed.
     */
    protected DialogMemberData getOrCreateMemberData(String cmd,int senderId,DialogMessageData messageData){
        DialogMemberData memberData = memberDatas.get(senderId);
        if(memberData == null){
            DialogMessageMetaData messageMetaData = messageData.getMetaData();
            String senderName = messageMetaData != null ? messageMetaData.getSenderName() : "";
            DialogData dialogData = ChatDataBaseManager.getInstance().getDialogDataById(cmd);
            memberData = new DialogMemberData();
            memberData.setMemberId(senderId);
            memberData.setName(senderName);
            memberData.setEntId(dialogData.getEntId());
            memberDatas.put(senderId, memberData);
        }
        return memberDatas.get(senderId);
    }
}
