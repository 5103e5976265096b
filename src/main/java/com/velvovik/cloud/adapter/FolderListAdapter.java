/*
 * Adapts a list of FileData to two row kinds for a folder picker: folder-style rows for the header
 * and directories, and file rows for the rest. setList reorders the caller's list in place and
 * keeps a leading header first. getView reuses views per kind through a ViewHolder, which also
 * records the row position for the shared click handler. A full path set for highlighting is used
 * up by the first row drawn with that path.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Folder picker list: a leading header row (go back), then folders, then files, each group by
 * name. Header and folder rows report their click with the folder_item_ll view; file rows report
 * theirs with the folder_file_item_ll view, and only when files may be picked.
 */
public class FolderListAdapter extends BaseAdapter implements View.OnClickListener {

    private static final int TYPE_FOLDER = 0;
    private static final int TYPE_FILE = 1;
    /**
     * Must equal the number of distinct getItemViewType values, so recycled views are reused only
     * for their own kind.
     */
    private static final int MAX_TYPE_COUNT = 2;

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<FileData> mList;
    private FileListItemListener mListener;
    private boolean mCanSelectFile;
    private String mHighlightItemStr;

    public FolderListAdapter(Context context, ArrayList<FileData> list, FileListItemListener listener,
                             boolean canSelectFile) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mListener = listener;
        mCanSelectFile = canSelectFile;
        setList(list);
    }

    /**
     * Sorts the given list in place, so positions the caller finds in it afterwards match the rows.
     * It does not notify the list.
     */
    public void setList(ArrayList<FileData> list) {
        mList = list;
        // Only a header at index 0 is recognised; it is taken out so sorting cannot move it. For
        // example, [header, b.txt, A dir] becomes [header, A dir, b.txt].
        if (mList != null && mList.size() > 0) {
            boolean hasHeader = mList.get(0).isHeader();
            FileData header = hasHeader ? mList.remove(0) : null;
            Collections.sort(mList, new FolderFirstComparator());
            if (hasHeader) {
                mList.add(0, header);
            }
        }
    }

    /**
     * Drops only the reference; the caller's list is left as it is.
     */
    public void clearList() {
        mList = null;
        notifyDataSetChanged();
    }

    /**
     * The row with this full path flashes once the next time it is drawn.
     */
    public void setHighlightItemString(String fullpath) {
        mHighlightItemStr = fullpath;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        if (mList == null || position < 0 || position >= mList.size()) {
            return null;
        }
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows use the folder layout even though they are not directories.
        FileData data = mList.get(position);
        return data.isHeader() || data.getDir() == 1 ? TYPE_FOLDER : TYPE_FILE;
    }

    @Override
    public int getViewTypeCount() {
        return MAX_TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int type = getItemViewType(position);
        if (convertView == null) {
            convertView = mInflater.inflate(type == TYPE_FOLDER ? R.layout.yk_folder_list_item
                    : R.layout.yk_folder_list_file_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.folder_item_icon_iv);
            holder.name = (TextView) convertView.findViewById(R.id.folder_item_name_tv);
            holder.enter = convertView.findViewById(R.id.folder_item_enter_iv);
            // One listener, the adapter itself, serves all rows; the holder's position tells
            // onClick which row was tapped.
            convertView.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind, since a recycled view may now show another position.
        holder.position = position;

        FileData data = mList.get(position);
        if (data.isHeader()) {
            holder.icon.setImageResource(R.drawable.yk_ic_dir);
            holder.name.setText(R.string.folder_list_back_to_parent);
            holder.enter.setVisibility(View.GONE);
        } else if (data.getDir() == 1) {
            PropertyData propertyData = data.getPermissionPropertyData();
            if (propertyData != null && "private".equals(propertyData.getCollectionType())) {
                holder.icon.setImageResource(R.drawable.yk_ic_collection_folder);
            } else {
                holder.icon.setImageResource(R.drawable.yk_ic_dir);
            }
            holder.name.setText(data.getFilename());
            holder.enter.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setImageResource(data.getExt(mContext));
            holder.name.setText(data.getFilename());
            // File rows look disabled when files cannot be picked.
            convertView.setEnabled(mCanSelectFile);
        }

        // Cleared before the flash starts, so it happens once even if the row is drawn again.
        if (mHighlightItemStr != null && mHighlightItemStr.equals(data.getFullpath())) {
            mHighlightItemStr = null;
            startHighlight(convertView);
        } else {
            // Resets any background a recycled view may still carry from a flash.
            convertView.setBackgroundResource(R.drawable.listview_selector);
        }
        return convertView;
    }

    private void startHighlight(final View view) {
        view.setBackgroundResource(R.color.list_item_selected);
        // After 500 ms the normal selector background comes back.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setBackgroundResource(R.drawable.listview_selector);
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            return;
        }
        ViewHolder holder = (ViewHolder) v.getTag();
        // getItem returns null for a stale position, for example after clearList, which ends the
        // click here.
        FileData data = (FileData) getItem(holder.position);
        if (data == null) {
            return;
        }
        // Files can only be picked in select mode.
        if (!data.isHeader() && data.getDir() != 1 && !mCanSelectFile) {
            return;
        }
        mListener.onItemClick(this, v, holder.position);
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;
        View enter;
        int position;
    }

    public interface FileListItemListener {
        void onItemClick(FolderListAdapter adapter, View view, int position);
    }

    /**
     * Folders before files, then by file name ignoring case.
     */
    private static class FolderFirstComparator implements Comparator<FileData> {
        @Override
        public int compare(FileData fd1, FileData fd2) {
            // A folder (dir 1) sorts before any other dir value; a null name counts as "" and so
            // sorts before named entries.
            if (fd1.getDir() != fd2.getDir()) {
                return fd1.getDir() == 1 ? -1 : 1;
            }
            String name1 = fd1.getFilename() == null ? "" : fd1.getFilename();
            String name2 = fd2.getFilename() == null ? "" : fd2.getFilename();
            return name1.compareToIgnoreCase(name2);
        }
    }
}
