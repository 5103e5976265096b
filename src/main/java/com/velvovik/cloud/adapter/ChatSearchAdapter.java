/*
 * Lists chat messages found by a keyword search. Each row shows its dialog's avatar and name, the
 * message text with the keyword highlighted, and the message time. The constructor looks up each
 * message's DialogData once through ChatDataBaseManager and caches it by dialog id, so getView
 * only reads the map. The keyword is handed to the HighLightWordAdapter base with setKeyWord, and
 * getView reads it back as keyWord.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.DialogData;
import com.velvovik.cloud.data.DialogMessageData;
import com.velvovik.cloud.net.ChatDataBaseManager;
import com.velvovik.cloud.net.ImageLoader;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.library.adapter.HighLightWordAdapter;
import com.velvovik.library.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索聊天记录得适配器
 */
public class ChatSearchAdapter extends HighLightWordAdapter {
    private ArrayList<DialogMessageData> mList;
    private LayoutInflater mInflater;
    private HashMap<String, DialogData> mDialogMap;
    private Context mContext;

    public ChatSearchAdapter(ArrayList<DialogMessageData> list, Context context, String keyword) {
        mList = list;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        setKeyWord(keyword);
        // The map is built only from the constructor's list. Several messages in the same dialog
        // share one entry, and a failed lookup is stored as null.
        mDialogMap = new HashMap<>();
        for (DialogMessageData data : list) {
            DialogData dialogData = ChatDataBaseManager.getInstance().getDialogDataById(data.getDialogId());
            mDialogMap.put(data.getDialogId(), dialogData);
        }
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (mList == null) {
            return null;
        }
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.search_chat_item, null);
            holder.img = convertView.findViewById(R.id.search_chat_img_iv);
            holder.dateline = (TextView) convertView.findViewById(R.id.search_chat_dateline_tv);
            holder.name = (TextView) convertView.findViewById(R.id.search_chat_title_tv);
            holder.content = (TextView) convertView.findViewById(R.id.search_chat_last_message_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DialogMessageData messageData = mList.get(position);
        // The text is first trimmed by YKUtil against the keyword, then passed to the base class,
        // which highlights the keyword.
        String messageContent = YKUtil.getKeyContentFromSearch(keyWord, messageData.getContent());
        holder.content.setText(getHighlightString(mContext, messageContent, ""));
        // A message whose dialog is not in the map, including one added later by setList, shows an
        // empty name instead of a recycled row's old name.
        String nameStr = "";
        DialogData data = mDialogMap.get(messageData.getDialogId());
        if (data != null) {
            nameStr = data.getName();
            ImageLoader.getInstance().loadImage(mContext, data, holder.img);
        }
        holder.name.setText(nameStr);
        holder.dateline.setText(Util.getChatTimeFormat(messageData.getDateline(), mContext));
        return convertView;
    }

    /**
     * Neither the dialog map nor the view is refreshed here.
     */
    public void setList(ArrayList<DialogMessageData> list) {
        mList = list;
    }


    private static class ViewHolder {
        private View img;
        private TextView name;
        private TextView dateline;
        private TextView content;
    }
}
