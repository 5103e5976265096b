/*
 * Shows file remarks in a list, each row with the author's avatar, name, formatted time, message
 * text and a reply control. The list handed in is kept by reference and sorted oldest first by
 * dateline on construction, in setList and in addItemsTop. getView binds the row at a position
 * through a ViewHolder cached in the recycled view's tag.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.FileRemarkData;
import com.velvovik.cloud.net.ImageLoader;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.library.util.Util;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileRemarkAdapter extends DialogMemberDatasCacheAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied, so sorting reorders the caller's list; may be null, in which
     * case getCount returns 0.
     */
    private ArrayList<FileRemarkData> mListData;


    public FileRemarkAdapter(Context context, final ArrayList<FileRemarkData> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mListData = list;
        sortList();
    }


    /**
     * Orders remarks by dateline ascending, so datelines 300, 100, 200 become 100, 200, 300; equal
     * datelines return 0, and since Collections.sort is stable they keep their existing order.
     */
    public static class RemarkComparator implements Comparator<Object> {
        @Override
        public int compare(Object o1, Object o2) {
            FileRemarkData data1 = (FileRemarkData) o1;
            FileRemarkData data2 = (FileRemarkData) o2;
            if (data1.getDateline() < data2.getDateline()) {
                return -1;
            } else if (data1.getDateline() > data2.getDateline()) {
                return 1;
            } else {
                return 0;
            }
        }
    }


    private void sortList() {
        if (mListData != null)
            Collections.sort(mListData, new RemarkComparator());
    }


    /**
     * Appends at the end without re-sorting or calling notifyDataSetChanged; when no list is set,
     * the item is ignored.
     */
    public void addItem(FileRemarkData data) {
        if (mListData != null) {
            mListData.add(data);
        }
    }


    /**
     * Inserts older remarks at the front, then re-sorts so the whole list is in dateline order
     * before the view refreshes.
     */
    public void addItemsTop(ArrayList<FileRemarkData> list) {
        mListData.addAll(0, list);
        sortList();
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return (mListData != null) ? mListData.size() : 0;
    }


    @Override
    public Object getItem(int position) {
        return (mListData != null) ? mListData.get(position) : null;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Replaces the backing list and sorts it, but does not call notifyDataSetChanged.
     */
    public void setList(ArrayList<FileRemarkData> list) {
        mListData = list;
        sortList();
    }


    private static class ViewHolder {
        View layout;
        ImageView personPic;
        TextView memberName;
        TextView dateline;
        EmojiconTextView content;
        TextView replyView;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.yk_file_remark_item, null);
            holder = new ViewHolder();
            holder.memberName = (TextView) convertView.findViewById(R.id.remark_member_name_tv);
            holder.dateline = (TextView) convertView.findViewById(R.id.remark_dateline_tv);
            holder.content = (EmojiconTextView) convertView.findViewById(R.id.remark_content_text_tv);
            holder.personPic = (ImageView) convertView.findViewById(R.id.remark_person_pic);
            holder.replyView = (TextView) convertView.findViewById(R.id.remark_reply_tv);
            holder.layout = convertView.findViewById(R.id.remark_ll);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The position is stored on the row layout on every bind, so a recycled row carries its
        // current position, not the one it was inflated for.
        holder.layout.setTag(position);

        FileRemarkData data = mListData.get(position);
        ImageLoader.getInstance().loadImage(mContext, data, holder.personPic);
        holder.memberName.setText(data.getName());
        holder.dateline.setText(Util.formateTime(data.getDateline(), "yyyy-MM-dd HH:mm", mContext));
        // The reply control is hidden only on remarks whose member id equals the member id held by
        // YKHttpEngine.
        holder.replyView.setVisibility(data.getMemberId() == YKHttpEngine.getInstance().getMemberId() ? View.GONE : View.VISIBLE);

        ArrayList<String> highlightArr = data.getHighlightArr();
        // Non-empty highlight words produce a styled SpannableStringBuilder using the two color
        // resources; otherwise the plain message is set, which also replaces any styled text left
        // from a recycled row.
        if (highlightArr.size() > 0) {
            SpannableStringBuilder spannableStringBuilder = Util.getHighlightString(mContext, data.getMessage(), highlightArr, R.color.color_2, R.color.color_blue);
            holder.content.setText(spannableStringBuilder);
        } else {
            holder.content.setText(data.getMessage());
        }

        return convertView;
    }


}
