/*
 * Shows messages that point to files, each row with the sender's avatar and name, the time, the
 * message text, and the first attached file's icon, name, size and library name. Rows are bound
 * through a ViewHolder cached in the view tag. The row layout and its action view both report
 * clicks to the FileRemindListItemListener, using the position stored on the action view. The list
 * is kept by reference and sorted oldest first by dateline in setList and addListTop, while
 * addItem and updateItemFileInfo replace entries in place.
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
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.DialogMemberData;
import com.velvovik.cloud.data.DialogMessageData;
import com.velvovik.cloud.data.DialogMessageFileData;
import com.velvovik.cloud.net.ImageLoader;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.tansinterface.YKUtilFile;
import com.velvovik.library.imageutils.ImageFetcher;
import com.velvovik.library.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileRemindAdapter extends DialogMemberDatasCacheAdapter implements View.OnClickListener {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<DialogMessageData> mList;
    /**
     * Optional; when null, no click listeners are attached to rows and onClick does nothing.
     */
    private FileRemindListItemListener mListener;

    private ImageFetcher mImageFetcher;

    public interface FileRemindListItemListener {
        void onItemClick(FileRemindAdapter adapter, View view, int position);
    }

    public FileRemindAdapter(Context context, final ArrayList<DialogMessageData> list, ImageFetcher fetcher, FileRemindListItemListener listener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = list;
        mListener = listener;

        // The fetcher passed in is configured here, so the three default drawables are set on that
        // instance before any row loads an image through it.
        mImageFetcher = fetcher;
        mImageFetcher.setDefaultSourceId(R.drawable.ic_ai, R.drawable.ic_psd, R.drawable.ic_image);
    }


    /**
     * Ascending by dateline, the same rule as the remark list: the smaller dateline sorts first,
     * and ties keep their order under the stable Collections.sort.
     */
    public static class RemindComparator implements Comparator<Object> {
        @Override
        public int compare(Object o1, Object o2) {
            DialogMessageData data1 = (DialogMessageData) o1;
            DialogMessageData data2 = (DialogMessageData) o2;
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
        if (mList != null)
            Collections.sort(mList, new RemindComparator());
    }


    /**
     * Dateline serves as the identity here: the first entry with an equal dateline is replaced,
     * otherwise the message is appended. With datelines 100 and 200, adding 200 replaces the
     * second entry, while adding 150 gives 100, 200, 150, since nothing is re-sorted or notified.
     */
    public void addItem(DialogMessageData data) {
        if (mList != null) {
            boolean isAdd = false;
            for (int i = 0; i < mList.size(); i++) {
                if (data.getDateline() == mList.get(i).getDateline()) {
                    isAdd = true;
                    mList.set(i, data);
                    break;
                }
            }
            if (!isAdd) {
                mList.add(data);
            }
        }
    }


    /**
     * Prepends a batch, re-sorts the whole list by dateline and refreshes; does nothing when no
     * list is set.
     */
    public void addListTop(ArrayList<DialogMessageData> list) {
        if (mList != null) {
            mList.addAll(0, list);
            sortList();
            notifyDataSetChanged();
        }
    }


    /**
     * The file string is set on the given object even when no entry matches; the first entry with
     * an equal id is then replaced by that object. data.getId() must not be null, since equals is
     * called on it, and no refresh is triggered.
     */
    public void updateItemFileInfo(DialogMessageData data, String fileString) {
        if (mList != null) {
            data.setFileString(fileString);
            for (int i = 0; i < mList.size(); i++) {
                if (data.getId().equals(mList.get(i).getId())) {
                    mList.set(i, data);
                    break;
                }
            }
        }
    }


    @Override
    public int getCount() {
        return (mList != null) ? mList.size() : 0;
    }


    @Override
    public Object getItem(int position) {
        return (mList != null) ? mList.get(position) : null;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    public ArrayList<DialogMessageData> getList() {
        return mList;
    }


    /**
     * Replaces the list reference and sorts it; no notifyDataSetChanged is called here.
     */
    public void setList(ArrayList<DialogMessageData> list) {
        mList = list;
        sortList();
    }

    private static class ViewHolder {

        View layout;
        View actionView;
        ImageView personPic;
        TextView atMemberName;
        TextView dateline;
        TextView content;

        ImageView fileImage;
        TextView fileName;
        TextView fileSize;
        TextView libraryName;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.yk_list_item_file_remind, null);
            holder = new ViewHolder();
            holder.personPic = (ImageView) convertView.findViewById(R.id.remind_message_person_pic_iv);
            holder.atMemberName = (TextView) convertView.findViewById(R.id.remind_message_at_member_tv);
            holder.dateline = (TextView) convertView.findViewById(R.id.remind_message_dateline_tv);
            holder.content = (TextView) convertView.findViewById(R.id.remind_message_content_tv);
            holder.fileImage = (ImageView) convertView.findViewById(R.id.remind_message_file_img_iv);
            holder.fileName = (TextView) convertView.findViewById(R.id.remind_message_file_name_tv);
            holder.fileSize = (TextView) convertView.findViewById(R.id.remind_message_file_size_tv);
            holder.libraryName = (TextView) convertView.findViewById(R.id.remind_message_library_name_tv);
            holder.layout = convertView.findViewById(R.id.remind_message_ll);
            holder.actionView = convertView.findViewById(R.id.remind_message_action_iv);

            // Listeners are attached once, at inflation, so they stay with the recycled view; the
            // position they report comes from the tags set on each bind.
            if (mListener != null) {
                final ViewHolder clickHolder = holder;
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click anywhere on the row is forwarded as a click on the action view,
                        // so the listener receives the same view and position in both cases.
                        FileRemindAdapter.this.onClick(clickHolder.actionView);
                    }
                });

                holder.actionView.setOnClickListener(this);
            }


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.layout.setTag(position);
        // Both tags are reset on every bind, and onClick reads the position from the action view's
        // tag.
        holder.actionView.setTag(position);

        DialogMessageData data = mList.get(position);

        if (data.getFileList() != null && data.getFileList().size() > 0) {

            ArrayList<DialogMessageFileData> fileDatas = data.getFileList();
            // Only the first attached file is shown, even when the message carries several.
            DialogMessageFileData fileData = fileDatas.get(0);
            // Clears any background left from a recycled row before the icon is set.
            holder.fileImage.setBackgroundResource(0);
            // Dir 1 shows the folder icon and hides the size; any other value shows the extension
            // icon, and image files also get a thumbnail loaded over it.
            if (fileData.getDir() == 1) {
                holder.fileImage.setImageResource(R.drawable.yk_ic_dir);
            } else {
                holder.fileImage.setImageResource(YKUtilFile.getExtensionIcon(mContext, fileData.getFileName()));
                if (YKUtilFile.isImageFile(fileData.getFileName())) {
                    // The tag is chosen by extension before the thumbnail load: ai gives 2, psd
                    // gives 1, and any other image gives 0.
                    if (YKUtilFile.getExtension(fileData.getFileName()).equals("ai")) {
                        holder.fileImage.setTag(2);
                    } else if (YKUtilFile.getExtension(fileData.getFileName()).equals("psd")) {
                        holder.fileImage.setTag(1);
                    } else {
                        holder.fileImage.setTag(0);
                    }
                    String url = fileData.getThumbSmall();
                    mImageFetcher.loadImage(url, holder.fileImage, false);
                }
            }
            holder.fileSize.setVisibility(fileData.getDir() == 1 ? View.GONE : View.VISIBLE);
            holder.fileSize.setText(fileData.getDir() == 1 ? "" : Util.formatFileSize(mContext, fileData.getFileSize()));
            holder.fileName.setText(fileData.getFileName());
            // The library name comes from the locally stored mount that has the file's mount id.
            CompareMount mount = MountDataBaseManager.getInstance().getMountByMountId(fileData.getMountId());
            holder.libraryName.setText(mount.getOrgName());

        } else {
            // Without files, the file fields are cleared so a recycled row does not show the
            // previous message's file.
            holder.fileImage.setImageDrawable(null);
            holder.fileName.setText("");
            holder.fileSize.setText("");
            holder.libraryName.setText("");
        }

        // A DialogMemberData is built from the sender fields so the avatar loads through the same
        // ImageLoader call used for members.
        DialogMemberData memberData = new DialogMemberData();
        memberData.setMemberId(data.getSender());
        memberData.setName(data.getMetaData().getSenderName());
        memberData.setEntId(data.getMetaData().getEntId());
        ImageLoader.getInstance().loadImage(mContext, memberData, holder.personPic);
        holder.atMemberName.setText(data.getMetaData().getSenderName());
        holder.dateline.setText(Util.formateTime(data.getDateline(), "yyyy-MM-dd HH:mm", mContext));

        ArrayList<String> highlightArr = data.getHighlightArr();
        // Highlighting follows the same rule as the remark list, applied to the content text.
        if (highlightArr.size() > 0) {
            SpannableStringBuilder spannableStringBuilder = Util.getHighlightString(mContext, data.getContent(), highlightArr, R.color.color_2, R.color.color_blue);
            holder.content.setText(spannableStringBuilder);
        } else {
            holder.content.setText(data.getContent());
        }

        return convertView;
    }

    /**
     * Handles clicks on the action view and, through the row listener, on the row; the view's tag
     * must hold the Integer position set in getView.
     */
    @Override
    public void onClick(View v) {
        if (mListener != null) {
            int position = (Integer) v.getTag();
            mListener.onItemClick(this, v, position);
        }
    }
}
