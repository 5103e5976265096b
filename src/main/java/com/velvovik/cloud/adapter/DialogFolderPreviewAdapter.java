/*
 * Adapts a list of FileData into a list view with two row types: an optional header row at
 * position 0 and normal rows for files and folders. The constructor and setList sort the list in
 * place, folders first and then by name keys, while keeping a leading header at the front. getView
 * inflates or reuses a row by its type and binds text, icons and thumbnails. Clicks on both row
 * types go through one onClick, which reads the position stored as the clicked view's tag and
 * passes it to the listener. A full path set with setHighlightItemString flashes the matching row
 * once, on its next bind.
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
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.database.DatabaseColumns;
import com.velvovik.cloud.tansinterface.YKUtilFile;
import com.velvovik.library.imageutils.ImageFetcher;
import com.velvovik.library.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 文件夹预览界面文件列表adapter
 */
public class DialogFolderPreviewAdapter extends BaseAdapter implements View.OnClickListener {

    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_HEADER = 1;
    private static final int MAX_TYPE_COUNT = 2;
    private ArrayList<FileData> fileList;
    private Context mContext;

    private ImageFetcher mImageFetcher;

    private String mHighlightItemStr;

    private LayoutInflater mInflater;
    private FileListItemListener mListener;

    public DialogFolderPreviewAdapter(Context context,
                                      ArrayList<FileData> dataList, ImageFetcher imageFetcher,
                                      FileListItemListener listener) {
        super();
        mContext = context;
        fileList = dataList;
        sortList();
        mInflater = LayoutInflater.from(context);
        mListener = listener;

        mImageFetcher = imageFetcher;
        // Gives the fetcher three fallback drawables; for image files getView tags each image view
        // with 2, 1 or 0 depending on its extension.
        mImageFetcher.setDefaultSourceId(R.drawable.ic_ai, R.drawable.ic_psd,
                R.drawable.ic_image);
    }

    /**
     * Only a header at index 0 is taken out before sorting, and a fresh one from createHeadData is
     * put back at index 0, so the header stays first and the comparator sees only real entries. A
     * null or empty list is left as is.
     */
    private void sortList() {
        if (fileList != null && fileList.size() > 0) {
            boolean hasHeader = false;
            if (fileList.get(0).isHeader()) {
                hasHeader = true;
                fileList.remove(0);
            }
            Collections.sort(fileList, new FileNameComparator());
            if (hasHeader) {
                fileList.add(0, FileData.createHeadData());
            }
        }
    }

    /**
     * With a null list getCount returns 0, so the view empties, and getList returns null until
     * setList is called.
     */
    public void clearList() {
        fileList = null;
        notifyDataSetChanged();
    }

    public int getCount() {

        if (fileList != null) {
            return fileList.size();
        }
        return 0;
    }

    public Object getItem(int position) {
        if (fileList != null) {
            return fileList.get(position);
        }
        return null;
    }

    /**
     * The id is the position, so ids change whenever the list is re-sorted.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads fileList without a null check, so this is only valid for positions below getCount
        // on a non-null list.
        FileData fd = fileList.get(position);
        if (fd.isHeader()) {
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;
    }

    public ArrayList<FileData> getList() {
        return fileList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The type is taken first so a new row is inflated with the matching layout; because
        // getViewTypeCount reports two types, a recycled convertView always has the same layout.
        final int type = getItemViewType(position);
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_NORMAL:
                    convertView = mInflater.inflate(R.layout.yk_dialog_folder_preview_list_item, null);
                    holder.img = (ImageView) convertView.findViewById(R.id.file_item_pic);
                    holder.filesize = (TextView) convertView.findViewById(R.id.file_item_size);
                    holder.filename = (TextView) convertView.findViewById(R.id.file_item_name);
                    holder.membername = (TextView) convertView.findViewById(R.id.file_item_lastmembername);
                    holder.time = (TextView) convertView.findViewById(R.id.file_item_dateline);
                    holder.enter_iv = convertView.findViewById(R.id.item_enter_iv);
                    holder.item_rl = convertView.findViewById(R.id.file_item_rl);
                    // The click listener is attached once, when the row is inflated; the position
                    // tag is refreshed on every bind so a recycled row reports its current
                    // position.
                    holder.item_rl.setOnClickListener(this);
                    break;
                case TYPE_HEADER:
                    convertView = mInflater.inflate(R.layout.file_item_header, null);
                    holder.mHeadView = convertView.findViewById(R.id.file_list_return);
                    holder.mReturnText = convertView.findViewById(R.id.file_list_return_text);
                    holder.mHeadView.setOnClickListener(this);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FileData fd = fileList.get(position);

        switch (type) {
            case TYPE_NORMAL:
                holder.item_rl.setTag(position);
                holder.filename.setText(fd.getFilename());
                holder.membername.setText(fd.getLastMemberName());
                // Dateline is in seconds; multiplying by the long 1000L gives milliseconds without
                // int overflow, for example 1500000000 becomes 1500000000000.
                String time = Util.formateTime(fd.getDateline() * 1000L, "yyyy-MM-dd HH:mm", mContext);
                holder.time.setText(time);

                // Folders (dir 1) show no size; files show the formatted size followed by a comma.
                holder.filesize.setText(fd.getDir() == 1 ? "" : Util.formatFileSize(mContext,
                        fd.getFilesize()) + ",");

                holder.enter_iv.setVisibility(fd.getDir() == 1 ? View.VISIBLE : View.GONE);
                // Clears any background left on a recycled image view before the new icon is set.
                holder.img.setBackgroundDrawable(null);


                if (fd.getDir() == 1) {

                    PropertyData pData = fd.getPermissionPropertyData();

                    // A "private" collection type selects the collection folder icon; a folder
                    // with no property data gets the plain folder icon.
                    if (pData != null && pData.getCollectionType().equals("private")) {
                        holder.img.setImageResource(R.drawable.yk_ic_collection_folder);
                    } else {
                        holder.img.setImageResource(R.drawable.yk_ic_dir);
                    }
                } else {

                    // The type icon is set first, so it stays visible until a thumbnail loads, or
                    // for good when loading is skipped.
                    holder.img.setImageResource(fd.getExt(mContext));
                    if (YKUtilFile.isImageFile(fd.getFilename())) {

                        if (YKUtilFile.getExtension(fd.getFilename()).equals("ai"))
                            holder.img.setTag(2);
                        else if (YKUtilFile.getExtension(fd.getFilename()).equals("psd"))
                            holder.img.setTag(1);
                        else
                            holder.img.setTag(0);
                        String smallThumb = fd.getThumbSmall();
                        // Thumbnails are not loaded while the file is uploading or queued for
                        // upload, so those rows keep the type icon.
                        if (fd.getState()
                                != DatabaseColumns.SyncStatus.UPLOADING.ordinal()
                                && fd.getState()
                                != DatabaseColumns.SyncStatus.ADDED_UPLOAD_QUEUE
                                .ordinal())
                            mImageFetcher
                                    .loadImage(smallThumb, holder.img, false);
                    }
                }


                // The highlight is one-shot: it is cleared after the first match, so later binds
                // of that row get the normal selector.
                if (mHighlightItemStr != null && mHighlightItemStr.equals(fd.getFullpath())) {
                    startAnimation(holder.item_rl);
                    mHighlightItemStr = null;
                } else {
                    holder.item_rl.setBackgroundResource(R.drawable.listview_selector);
                }

                break;
            case TYPE_HEADER:
                holder.mHeadView.setTag(position);
                break;
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return MAX_TYPE_COUNT;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // The tag is the Integer position that getView sets on both the item row and the
            // header view.
            int pos = (Integer) v.getTag();
            mListener.onItemClick(this, v, pos);
        }
    }

    public void setHighlightItemString(String highlightItem) {
        mHighlightItemStr = highlightItem;
    }

    /**
     * Unlike clearList, this does not call notifyDataSetChanged, so the view updates only when the
     * caller notifies.
     */
    public void setList(ArrayList<FileData> dataList) {
        fileList = dataList;
        sortList();
    }

    /**
     * Shows the selected color at once, then restores the selector 500 ms later through a runnable
     * posted to the view.
     */
    public void startAnimation(final View view) {
        view.setBackgroundResource(R.color.list_item_selected);

        view.postDelayed(new Runnable() {

            @Override
            public void run() {
                view.setBackgroundResource(R.drawable.listview_selector);
            }
        }, 500);
    }

    // 定义一个ViewHolder，用于存储list_item的View
    private static class ViewHolder {
        private ImageView img;
        private TextView filesize;
        private TextView filename;
        private View enter_iv;
        private View item_rl;
        private TextView membername;
        private TextView time;

        private View mHeadView;
        private View mReturnText;
    }

    public interface FileListItemListener {
        public void onItemClick(DialogFolderPreviewAdapter adapter, View view,
                                int position);
    }

    /**
     * 比较器
     */
    private class FileNameComparator implements Comparator<Object> {

        public int compare(Object o1, Object o2) {
            FileData fd1 = (FileData) o1;
            FileData fd2 = (FileData) o2;

            // A higher dir value sorts first, so a folder (1) comes before a file (0) and the pair
            // returns -1.
            if (fd1.getDir() > fd2.getDir()) {
                return -1;
            } else if (fd1.getDir() < fd2.getDir()) {
                return 1;
            } else {

                // When both names start with a digit, that digit decides first; for example a name
                // starting with 2 sorts before one starting with 7. Equal digits fall through to
                // the checks below.
                if (fd1.isFirstDigitCharacter() && fd2.isFirstDigitCharacter()) {
                    if (fd1.getFirstDigitCharacter() < fd2
                            .getFirstDigitCharacter()) {
                        return -1;
                    } else if (fd1.getFirstDigitCharacter() > fd2
                            .getFirstDigitCharacter()) {
                        return 1;
                    }
                }

                // Next the first-character type decides, and if that is equal too, a plain string
                // comparison of the first letters.
                if (fd1.getFirstCharacterType() < fd2.getFirstCharacterType()) {
                    return -1;
                } else if (fd1.getFirstCharacterType() > fd2
                        .getFirstCharacterType()) {
                    return 1;
                }
                return fd1.getFirstLetters().compareTo(fd2.getFirstLetters());
            }
        }
    }


}
