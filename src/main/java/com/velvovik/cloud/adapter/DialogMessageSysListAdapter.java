/*
 * Renders a dialog's system messages in a ListView, reusing each row's views through a ViewHolder
 * kept as the row's tag. Each bind stores the row position on its content layout, and onClick
 * reads that position back to hand the matching DialogMessageData to the item click listener; long
 * clicks go to the inherited longClickListener. Messages whose act is "quit_org" or "join_org"
 * show only a tip line. Other messages show their content, with the link's file path and URL
 * highlighted when the dialog type is "link".
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.DialogMessageData;
import com.velvovik.library.util.Util;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;

public class DialogMessageSysListAdapter extends BaseDialogMessageListAdapter implements View.OnClickListener {
    /**
     * Set once in the constructor and compared with "link" on every bind, so it must not be null.
     */
    private String mDialogType;

    public DialogMessageSysListAdapter(Context context, ArrayList<DialogMessageData> dataList, ChatItemClickListener itemClickListener, String dialogType) {
        super(context, dataList, itemClickListener);
        mDialogType = dialogType;
    }

    /**
     * Caches the row's subviews so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        TextView datelineTv;
        EmojiconTextView contentTv;
        TextView tipTv;//仅在join_org、quit_org时用到
        View contentLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.yk_dialog_message_sys_item, null);
            holder = new ViewHolder();
            holder.datelineTv = (TextView) convertView.findViewById(R.id.dialog_message_sys_item_dateline_tv);
            holder.contentTv = (EmojiconTextView) convertView.findViewById(R.id.dialog_message_sys_item_content_etv);
            holder.tipTv = (TextView) convertView.findViewById(R.id.dialog_message_sys_item_tip_tv);
            holder.contentLayout = convertView.findViewById(R.id.dialog_message_sys_item_ll);
            // Listeners are attached only when a row is inflated; onClick gets the current
            // position from the tag set below.
            holder.contentLayout.setOnClickListener(this);
            holder.contentLayout.setOnLongClickListener(longClickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind because a recycled view still holds the tag of its previous position;
        // onClick casts it back to int.
        holder.contentLayout.setTag(position);
        DialogMessageData messageData = dataList.get(position);
        messageData.setShowDateLine(true);
        // getAct() must be non-null here, or equals throws.
        boolean showTipTextView = messageData.getAct().equals("quit_org") || messageData.getAct().equals("join_org");
        if (showTipTextView) {
            // Both branches set the tip and content visibility explicitly, since a recycled row
            // may still be in the other state.
            holder.contentLayout.setVisibility(View.GONE);
            holder.tipTv.setVisibility(View.VISIBLE);
            holder.tipTv.setText(messageData.getContent());
        } else {
            holder.tipTv.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.contentTv.setTextColor(ContextCompat.getColor(context, R.color.color_2));
            if (mDialogType.equals("link")) {
                // The link's file path and URL are the keywords passed to Util.getHighlightString
                // with the normal and selected colour resources.
                ArrayList<String> keyWordsList = new ArrayList<>();
                keyWordsList.add(messageData.getMetaData().getLinkFileFullPath());
                keyWordsList.add(messageData.getMetaData().getLinkUrl());
                SpannableStringBuilder ss = Util.getHighlightString(context, messageData.getContent(), keyWordsList, R.color.color_2, R.color.normal_text_selected);
                holder.contentTv.setText(ss);
            } else {
                holder.contentTv.setText(messageData.getContent());
            }
        }
        holder.datelineTv.setText(Util.getChatTimeFormat(messageData.getDateline(), context));
        return convertView;
    }


    @Override
    public void onClick(View v) {
        // Position stored by getView for the row that was clicked.
        int position = (int) v.getTag();
        itemClickListener.onChatItemClick(dataList.get(position));
    }
}
