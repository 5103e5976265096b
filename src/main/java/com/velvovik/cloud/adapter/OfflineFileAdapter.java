/*
 * Binds a list of files stored on the device to rows that show an icon, the file name, and the
 * size with the modification time. The constructor takes over the list view's scroll listener, so
 * the shared ImageFetcher stops work during flings and resumes it otherwise. For each row, getView
 * either asks that fetcher for a thumbnail of an image file or cancels any pending load and shows
 * an extension icon. The adapter keeps the caller's list itself, so changes to that list appear
 * once the caller notifies the adapter.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.LocalFileData;
import com.velvovik.cloud.tansinterface.YKUtilFile;
import com.velvovik.library.imageutils.ImageFetcher;
import com.velvovik.library.util.Util;

import java.util.ArrayList;

/**
 * Rows of the files kept on the device: icon (or a thumbnail for images), name, size and
 * modification time. Thumbnail loading pauses while the list flings.
 */
public class OfflineFileAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * This is the caller's list, not a copy. getCount, getItem and getView all read it live, so it
     * has to stay in step with the adapter's change notifications.
     */
    private ArrayList<LocalFileData> mFileList;
    private ImageFetcher mImageFetcher;

    public OfflineFileAdapter(Context context, ArrayList<LocalFileData> fileList, ListView listView, ImageFetcher imageFetcher) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mFileList = fileList;
        mImageFetcher = imageFetcher;
        mImageFetcher.setDefaultSourceId(R.drawable.ic_ai, R.drawable.ic_psd, R.drawable.ic_image);
        // A ListView holds a single scroll listener, so this replaces any listener the caller had
        // already set.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a fling pauses loading. Touch scrolling and the idle state both pass false,
                // so queued thumbnails carry on.
                mImageFetcher.setPauseWork(scrollState == SCROLL_STATE_FLING);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public int getCount() {
        return mFileList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they stay stable only while the order of the list does not
        // change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled. A fresh view is inflated and its child views are looked up once;
        // later calls take them from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.offline_file_item, parent, false);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.file_item_pic);
            holder.filename = (TextView) convertView.findViewById(R.id.file_item_name);
            holder.info = (TextView) convertView.findViewById(R.id.file_item_dateline);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LocalFileData data = mFileList.get(position);
        String name = data.getFilename();
        holder.filename.setText(name);
        // The second line shows the size, then two spaces, then the time in yyyy-MM-dd HH:mm form.
        holder.info.setText(Util.formatSize(mContext, data.getFilesize()) + "  "
                + Util.formateTime(data.getDateline(), "yyyy-MM-dd HH:mm", mContext));

        if (YKUtilFile.isImageFile(name)) {
            // Tag 0 picks the plain image placeholder in ImageFetcher.
            holder.img.setTag(0);
            mImageFetcher.loadImage(data.getFullpath(), holder.img, false);
        } else {
            // An empty load cancels a thumbnail still on its way to this recycled row.
            mImageFetcher.loadImage(null, holder.img, false);
            holder.img.setImageResource(YKUtilFile.getExtensionIcon(mContext, name));
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView img;
        TextView filename;
        TextView info;
    }
}
