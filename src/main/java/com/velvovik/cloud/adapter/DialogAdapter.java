/*
 * Shows the conversation list. Each time a list is set, sortList sorts it in place, with pinned
 * conversations first and newer datelines before older ones, then keeps only the first-ranked
 * "notice" entry. Each row shows a name, the last message, a formatted time, an avatar from
 * ImageLoader, an unread badge and a pinned background. Muted conversations use a gray badge with
 * the unread count. Other conversations use a red badge, whose value on the notice row is
 * noticeCount instead of the dialog's unread count.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.DialogData;
import com.velvovik.cloud.net.ImageLoader;
import com.velvovik.library.util.Util;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DialogAdapter extends BaseAdapter {
    private ArrayList<DialogData> mList;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Shown on the notice row's red badge; sortList resets it to 0 each time the list changes.
     */
    private int noticeCount = 0;

    public DialogAdapter(Context mContext, ArrayList<DialogData> mList) {
        mLayoutInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.mList = mList;
        sortList();
    }

    private void sortList() {
        // 先排序
        Collections.sort(mList, new DialogComparator());
        ArrayList<DialogData> tempNoticeList = new ArrayList<>();

        for (DialogData dialog : mList) {
            if (dialog.getType().equals("notice")) {
                tempNoticeList.add(dialog);
            }
        }

        // After sorting, the first notice collected is the highest-ranked one. It is dropped from
        // the temporary list so that removeAll deletes only the other notices. With one or no
        // notices, nothing is removed.
        if (tempNoticeList.size() > 1) {
            tempNoticeList.remove(0);
            mList.removeAll(tempNoticeList);
        }

        noticeCount = 0;
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.message_dialog_single_item, null);

            viewHolder.avatarView = convertView.findViewById(R.id.message_dialog_img_iv);
            viewHolder.titleView = convertView.findViewById(R.id.message_dialog_title_tv);
            viewHolder.lastMessageView = convertView.findViewById(R.id.message_dialog_last_message_tv);
            viewHolder.datelineView = convertView.findViewById(R.id.message_dialog_dateline_tv);
            viewHolder.redCountView = convertView.findViewById(R.id.message_dialog_red_message_count_tv);
            viewHolder.stickyView = convertView.findViewById(R.id.message_dialog_sticky_select_view_rl);
            viewHolder.noDisturbView = convertView.findViewById(R.id.message_dialog_no_disturb_flag_iv);
            viewHolder.grayCountView = convertView.findViewById(R.id.message_dialog_gray_message_count_tv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        DialogData data = mList.get(position);

        viewHolder.titleView.setText(data.getName());
        viewHolder.lastMessageView.setText(data.getLastMessageContent());
        // A dateline of 0 leaves the time empty instead of formatting it.
        viewHolder.datelineView.setText(data.getDateline() == 0 ? "" :
                Util.getChatTimeFormat(data.getDateline(), mContext));

        ImageLoader.getInstance().loadImage(mContext, data, viewHolder.avatarView);

        if (data.getNotDisturb()) {
            viewHolder.noDisturbView.setVisibility(View.VISIBLE);
            viewHolder.redCountView.setVisibility(View.INVISIBLE);

            // Counts above 99 are capped in the text, for example 150 shows "99+" and 5 shows "5";
            // a count of 0 hides the badge.
            viewHolder.grayCountView.setText(data.getUnreadCount() > 99 ? "99+"
                    : "" + data.getUnreadCount());
            viewHolder.grayCountView.setVisibility(data.getUnreadCount() != 0 ?
                    View.VISIBLE : View.GONE);
        } else {
            viewHolder.noDisturbView.setVisibility(View.INVISIBLE);
            viewHolder.grayCountView.setVisibility(View.GONE);

            if (data.getType().equals("notice")) {
                viewHolder.redCountView.setText("" + noticeCount);
                viewHolder.redCountView.setVisibility(noticeCount != 0 ?
                        View.VISIBLE : View.INVISIBLE);
            } else {
                viewHolder.redCountView.setText(data.getUnreadCount() > 99 ? "99+"
                        : "" + data.getUnreadCount());
                viewHolder.redCountView.setVisibility(data.getUnreadCount() != 0 ?
                        View.VISIBLE : View.INVISIBLE);
            }
        }

        // Pinned rows get their own selector background and are marked selected so that the
        // selector's selected state applies.
        viewHolder.stickyView.setBackgroundResource(data.getTop() ?
                R.drawable.sticky_item_selector : R.drawable.listview_selector);
        viewHolder.stickyView.setSelected(data.getTop());

        return convertView;
    }

    private static class ViewHolder {
        TextView titleView;
        EmojiconTextView lastMessageView;
        TextView datelineView;
        TextView redCountView;
        TextView grayCountView;
        View avatarView;
        View stickyView;
        ImageView noDisturbView;
    }

    public void setList(ArrayList<DialogData> list) {
        this.mList = list;
        sortList();
    }

    /**
     * Both arguments are cast to DialogData without a check. A pinned dialog always sorts before
     * an unpinned one. Between two unpinned dialogs with datelines 100 and 200, compare returns 1
     * for (100, 200), so 200 comes first; equal pin state and dateline return 0.
     */
    public static class DialogComparator implements Comparator<Object> {
        @Override
        public int compare(Object object1, Object object2) {
            DialogData entity1 = (DialogData) object1;
            DialogData entity2 = (DialogData) object2;

            // order: top > datetime
            if (!entity1.getTop() && entity2.getTop()) {
                return 1;
            } else if (entity1.getTop() && !entity2.getTop()) {
                return -1;
            } else if (entity1.getDateline() < entity2.getDateline()) {
                return 1;
            } else if (entity1.getDateline() > entity2.getDateline()) {
                return -1;
            } else {
                return 0;
            }
        }
    }


}
