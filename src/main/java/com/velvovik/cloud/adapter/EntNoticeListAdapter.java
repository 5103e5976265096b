/*
 * Lists a dialog's enterprise notices, sorted by ascending dateline in the constructor and in
 * setList. For each row, getView looks up the enterprise from the dialog creator id and the editor
 * through the inherited getOrCreateMemberData. It then builds the scope from the notice's group
 * ids and fills the title, time, unread marker and attachment summary. A notice whose metadata
 * state is "1" shows its timer line, a modify action and the timer time only to the member whose
 * id matches the sender. Other members see such a notice without the preview area. Notices in any
 * other state show a view-details action.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.DialogData;
import com.velvovik.cloud.data.DialogMemberData;
import com.velvovik.cloud.data.DialogMessageData;
import com.velvovik.cloud.data.DialogMessageFileData;
import com.velvovik.cloud.data.DialogMessageMetaData;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.GroupData;
import com.velvovik.cloud.net.ImageLoader;
import com.velvovik.cloud.net.MemberDataManager;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtilFile;
import com.velvovik.library.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EntNoticeListAdapter extends DialogMemberDatasCacheAdapter {

    /**
     * Upper limit on how many file names getFilesName joins for a notice with several attachments.
     */
    private static final int FILE_NAME_MAX_LENGHT = 20;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Sorted in place, so the caller's list is reordered as well.
     */
    private ArrayList<DialogMessageData> mEntNoticeDatas;
    private DialogData mDialogData;

    public EntNoticeListAdapter(Context ctx, ArrayList<DialogMessageData> entNoticeList, DialogData dialogData) {
        this.mContext = ctx;
        this.mInflater = LayoutInflater.from(ctx);
        this.mEntNoticeDatas = entNoticeList;
        // sortList needs only the notice list, so it can run before mDialogData is set.
        sortList();
        this.mDialogData = dialogData;
    }

    /**
     * Joins up to FILE_NAME_MAX_LENGHT names with a full-width comma and no trailing separator.
     * For example, files a, b and c give "a，b，c", and 25 files keep only the first 20 names; an
     * empty list gives "".
     */
    private String getFilesName(ArrayList<DialogMessageFileData> sceneList) {
        String findedScene = "";
        int length = Math.min(sceneList.size(), FILE_NAME_MAX_LENGHT);
        for (int i = 0; i < length; i++) {
            findedScene += i == length - 1 ? sceneList.get(i).getFileName() : sceneList.get(i).getFileName() + "，";
        }
        return findedScene;
    }

    static class ViewHolder {
        TextView unreadTv;
        TextView titleTv;
        TextView editorTv;
        TextView datelineTv;
        TextView rangeTv;
        ImageView fileImgIv;
        TextView fileNameTv;
        TextView fileSizeTv;
        RelativeLayout fileLayout;
        LinearLayout previewLayout;
        TextView timerTv;
        TextView actionTv;
        LinearLayout itemLayout;
    }

    private void sortList() {
        Collections.sort(mEntNoticeDatas, new DialogMessageComparator());
    }

    /**
     * Replaces and sorts the list but sends no notifyDataSetChanged, so the caller must refresh
     * the view.
     */
    public void setList(ArrayList<DialogMessageData> list) {
        this.mEntNoticeDatas = list;
        sortList();
    }

    @Override
    public int getCount() {
        return mEntNoticeDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mEntNoticeDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.ent_announcement_item, null);
            holder = new ViewHolder();
            holder.unreadTv = (TextView) convertView.findViewById(R.id.ent_notice_unread_tv);
            holder.titleTv = (TextView) convertView.findViewById(R.id.ent_notice_title_tv);
            holder.editorTv = (TextView) convertView.findViewById(R.id.ent_notice_editor_tv);
            holder.datelineTv = (TextView) convertView.findViewById(R.id.ent_notice_dateline_tv);
            holder.rangeTv = (TextView) convertView.findViewById(R.id.ent_notice_range_tv);
            holder.fileImgIv = (ImageView) convertView.findViewById(R.id.ent_notice_file_img_tv);
            holder.fileNameTv = (TextView) convertView.findViewById(R.id.ent_notice_file_name_tv);
            holder.fileSizeTv = (TextView) convertView.findViewById(R.id.ent_notice_filesize_tv);
            holder.fileLayout = (RelativeLayout) convertView.findViewById(R.id.ent_notice_file_rl);
            holder.previewLayout = (LinearLayout) convertView.findViewById(R.id.ent_notice_preview_ll);
            holder.timerTv = (TextView) convertView.findViewById(R.id.ent_notice_timer_tv);
            holder.actionTv = (TextView) convertView.findViewById(R.id.ent_notice_action_tv);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ent_notice_item_ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DialogMessageData entNoticeData = mEntNoticeDatas.get(position);
        // The creator must be a numeric string, or parseInt throws. The value serves both as the
        // enterprise id and as the owner id for the group lookups below.
        int creatorId = Integer.parseInt(mDialogData.getCreator());
        EntData entData = MountDataBaseManager.getInstance().getEntDataFromEntId(creatorId);
        // Supplies the editor name shown in editorTv.
        DialogMemberData memberData = getOrCreateMemberData(mDialogData.getId(), entNoticeData.getSender(), entNoticeData);

        DialogMessageMetaData metaData = entNoticeData.getMetaData();
        // getState() must be non-null here, or equals throws.
        if (metaData.getState().equals("1")) {
            // The sender is matched against the current member id. metaData time is parsed as a
            // long, formatted once, then used for the highlighted timer text and in place of the
            // message dateline.
            if (YKHttpEngine.getInstance().getMemberId() == entNoticeData.getSender()) {
                String time = Util.formateTime(Long.parseLong(metaData.getTime()), "yyyy/MM/dd HH:mm", mContext);
                holder.previewLayout.setVisibility(View.VISIBLE);
                holder.timerTv.setVisibility(View.VISIBLE);

                String timerText = String.format(mContext.getResources().getString(R.string.ent_notice_timer_text), time);
                SpannableStringBuilder ss = Util.getHighlightString(mContext, timerText, time, R.color.color_9, R.color.normal_text_selected);
                holder.timerTv.setText(ss);
                holder.actionTv.setText(mContext.getResources().getString(R.string.ent_notice_modify));
                holder.itemLayout.setBackgroundResource(R.drawable.ent_announcement_timer_item_bg);
                holder.datelineTv.setText(time);
            } else {
                // Other members do not see the preview area, and the date shows the message's own
                // dateline.
                holder.previewLayout.setVisibility(View.GONE);
                holder.itemLayout.setBackgroundResource(R.drawable.yk_dialog_message_sys_item_bg);
                holder.datelineTv.setText(Util.formateTime(entNoticeData.getDateline(), "yyyy/MM/dd HH:mm", mContext));
            }
        } else {
            // Any state other than "1" hides the timer line and shows the view-details action.
            holder.previewLayout.setVisibility(View.VISIBLE);
            holder.timerTv.setVisibility(View.GONE);
            holder.actionTv.setText(mContext.getResources().getString(R.string.ent_notice_view_details));
            holder.itemLayout.setBackgroundResource(R.drawable.yk_dialog_message_sys_item_bg);
            holder.datelineTv.setText(Util.formateTime(entNoticeData.getDateline(), "yyyy/MM/dd HH:mm", mContext));
        }

        // Scope is the in-scope group names joined with a full-width comma, such as "A，B" for two
        // groups. A null or empty id array falls back to the enterprise-wide text built from the
        // enterprise name. Each group lookup must succeed, or getName throws.
        String scopeName = "";
        ArrayList<Integer> groupIdArray = metaData.getScopeArray();
        if (groupIdArray != null) {
            if (groupIdArray.size() > 0) {
                GroupData groupData;
                for (int i = 0; i < groupIdArray.size(); i++) {
                    int groupId = (int) groupIdArray.get(i);
                    groupData = MemberDataManager.getInstance().getGroupFromGroupId(groupId, creatorId);
                    scopeName += i == groupIdArray.size() - 1 ? groupData.getName() : groupData.getName() + "，";
                }
            } else {
                scopeName = String.format(mContext.getString(R.string.ent_notice_scope_name), entData.getEntName());
            }
        } else {
            scopeName = String.format(mContext.getString(R.string.ent_notice_scope_name), entData.getEntName());
        }

        // Status 1 hides the unread marker, and every other status shows it.
        holder.unreadTv.setVisibility(entNoticeData.getStatus() == 1 ? View.GONE : View.VISIBLE);
        holder.titleTv.setText(metaData.getTitle());
        holder.rangeTv.setText(String.format(mContext.getString(R.string.ent_notice_scope_text), scopeName));
        holder.editorTv.setText(memberData.getName());
        if (entNoticeData.getFileList() != null && entNoticeData.getFileList().size() > 0) {
            // A single attachment shows its own name, plus either a folder icon with no size
            // (getDir() == 1) or its loaded image or extension icon with its size. Several
            // attachments show a fixed icon, the joined names and the total file count.
            holder.fileLayout.setVisibility(View.VISIBLE);
            if (entNoticeData.getFileList().size() == 1) {
                DialogMessageFileData fileData = entNoticeData.getFileList().get(0);
                String fileName = fileData.getFileName();
                if (fileData.getDir() == 1) {
                    holder.fileImgIv.setImageResource(R.drawable.yk_ic_dir);
                    holder.fileSizeTv.setText("");
                } else {
                    if (YKUtilFile.isImageFile(fileName)) {
                        ImageLoader.getInstance().loadImage(mContext, fileData, holder.fileImgIv);
                    } else {
                        holder.fileImgIv.setImageResource(YKUtilFile.getExtensionIcon(mContext, fileName));
                    }
                    holder.fileSizeTv.setText(Util.formatFileSize(mContext, fileData.getFileSize()));
                }

                holder.fileNameTv.setText(fileName);
            } else {
                holder.fileImgIv.setImageResource(R.drawable.ic_xls);
                String fileNames = getFilesName(entNoticeData.getFileList());
                holder.fileNameTv.setText(fileNames);
                String countStr = String.format(mContext.getString(R.string.file_count_in_total_format), entNoticeData.getFileList().size());
                holder.fileSizeTv.setText(countStr);
            }
        } else {
            holder.fileLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Orders notices by ascending dateline and returns 0 for equal datelines. Explicit comparisons
     * avoid any overflow from subtraction. The Object arguments are cast, so other types throw
     * ClassCastException.
     */
    public static class DialogMessageComparator implements Comparator<Object> {

        @Override
        public int compare(Object lhs, Object rhs) {
            DialogMessageData lhsMessage = ((DialogMessageData) lhs);
            DialogMessageData rhsMessage = ((DialogMessageData) rhs);
            return lhsMessage.getDateline() < rhsMessage.getDateline() ? -1
                    : lhsMessage.getDateline() > rhsMessage.getDateline() ? 1 : 0;
        }
    }
}
