/*
 * Lists files and folders for picking one file, using two row types: a header row holding a return
 * control, and a file row with icon, name, last editor, time and a check mark. Clicks on the
 * header, the check area and the row body all reach onClick, which reads the row position from the
 * view's tag and hands FileListItemListener the inverse of that item's selected flag. The check
 * shows only on the item that is both flagged selected and at mSelectedId, and binding clears the
 * flag on any other row. A path set with setHighlightItemString makes the matching row flash once.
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
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.database.DatabaseColumns;
import com.velvovik.cloud.tansinterface.YKUtilFile;
import com.velvovik.library.imageutils.ImageFetcher;
import com.velvovik.library.util.Util;

import java.util.ArrayList;

public class LibraryFileSelectAdapter extends BaseAdapter implements View.OnClickListener {

	private Context mContext;
	private LayoutInflater mInflater;
	private FileListItemListener mListener;
	private ImageFetcher mImageFetcher;
	private ArrayList<FileData> mFileList;
	private String mHighlightItemStr;

	private static final int TYPE_NORMAL_CHECK = 0;
	private static final int TYPE_HEADER = 1;
	/**
	 * Type values run from 0 to MAX_TYPE_COUNT minus one, the range ListView expects
	 * getItemViewType to return within getViewTypeCount.
	 */
	private static final int MAX_TYPE_COUNT = TYPE_HEADER + 1;

	/**
	 * Position whose check may show; -1 matches no row.
	 */
	private int mSelectedId = -1;

	public LibraryFileSelectAdapter(Context context, ArrayList<FileData> fileList,
			ImageFetcher mImageFetcher, FileListItemListener mListener) {
		mContext = context;
		this.mFileList = fileList;
		mInflater = LayoutInflater.from(mContext);
		this.mListener = mListener;
		this.mImageFetcher = mImageFetcher;
		// Sets fallback drawables on the fetcher passed in, so the caller's fetcher object is
		// changed as well.
		this.mImageFetcher.setDefaultSourceId(R.drawable.ic_ai, R.drawable.ic_psd, R.drawable.ic_image);
	}

	/**
	 * Afterwards getCount returns 0 and getItem returns null, so the list shows no rows.
	 */
	public void clearList() {
		mFileList = null;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		if (mFileList != null) {
			return mFileList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (mFileList != null) {
			return mFileList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return MAX_TYPE_COUNT;
	}
	
	@Override
	public int getItemViewType(int position) {
		FileData fileData = mFileList.get(position);
		return fileData.isHeader() ? TYPE_HEADER : TYPE_NORMAL_CHECK;
	}

	public ArrayList<FileData> getList() {
		return mFileList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The type picks both the layout a new row inflates and the branch that binds it; ListView
		// recycles views only within a type, so a holder taken from convertView matches the type.
		int type = getItemViewType(position);
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
			case TYPE_HEADER:
				convertView = mInflater.inflate(R.layout.file_item_header, null);
				holder.mHeadView = convertView.findViewById(R.id.file_list_return);
				holder.mReturnText = convertView.findViewById(R.id.file_list_return_text);
				holder.mHeadView.setOnClickListener(this);
				break;
			case TYPE_NORMAL_CHECK:
				convertView = mInflater.inflate(R.layout.yk_library_file_select_item, null);
				holder.img = (ImageView) convertView
						.findViewById(R.id.file_item_pic);
				holder.check = (ImageView) convertView
						.findViewById(R.id.file_item_check);
				holder.filename = (TextView) convertView
						.findViewById(R.id.file_item_name);
				holder.membername = (TextView) convertView
						.findViewById(R.id.file_item_lastmembername);
				holder.time = (TextView) convertView
						.findViewById(R.id.file_item_dateline);
				holder.checkItem_ll = convertView
						.findViewById(R.id.file_item_check_ll);
				holder.viewItem_rl = convertView.findViewById(R.id.file_item_rl);
				holder.checkItem_ll.setOnClickListener(this);
				holder.viewItem_rl.setOnClickListener(this);
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FileData data = mFileList.get(position);
		// The member name is shown unless the mount's property data exists and asks to hide
		// members.
		PropertyData p_data = data.generateMountData().getPropertyData();
		boolean isHideMemberName = p_data != null ? p_data.isHideMember() : false;

		switch (type) {
		case TYPE_HEADER:
			holder.mHeadView.setTag(position);
			break;
		case TYPE_NORMAL_CHECK:
			holder.checkItem_ll.setTag(position);
			holder.viewItem_rl.setTag(position);
			holder.membername.setVisibility(isHideMemberName ? View.GONE : View.VISIBLE);
			holder.filename.setText(data.getFilename());
			holder.membername.setText(data.getLastMemberName());
			holder.time.setText(Util.formateTime(
					data.getDateline() * 1000, "yyyy-MM-dd HH:mm",
					mContext));

			// Single selection is kept here: an item flagged selected at any position other than
			// mSelectedId has its flag cleared as it binds.
			if (data.getSelected() && mSelectedId == position) {
				holder.check.setSelected(true);
			} else {
				data.setSelected(false);
				holder.check.setSelected(false);
			}

			// One-shot highlight: the matching row flashes and the path is cleared, so later binds
			// of that row get the normal selector.
			if (mHighlightItemStr != null
					&& mHighlightItemStr.equals(data.getFullpath())) {
				startAnimation(holder.viewItem_rl);
				mHighlightItemStr = null;
			} else {
				holder.viewItem_rl
						.setBackgroundResource(R.drawable.listview_selector);
			}

			// Clears any background a recycled row left on the icon.
			holder.img.setBackgroundDrawable(null);
			PropertyData permissionData = data.getPermissionPropertyData();

			// Folders finish binding here with a private-collection or plain folder icon; no
			// thumbnail is fetched.
			if (data.getDir() == 1) {
				if (permissionData != null
						&& permissionData.getCollectionType().equals("private")) {
					holder.img.setImageResource(R.drawable.yk_ic_collection_folder);
				} else {
					holder.img.setImageResource(R.drawable.yk_ic_dir);
				}

				return convertView;
			}

			// The type icon is set first and stays when no thumbnail is loaded.
			holder.img.setImageResource(data.getExt(mContext));

			if (YKUtilFile.isImageFile(data.getFilename())) {
				// Stored as the icon's tag: 2 for ai, 1 for psd, 0 for any other image type.
				Integer mode;
				if (YKUtilFile.getExtension(data.getFilename()).equals("ai")) {
					mode = 2;
				} else if (YKUtilFile.getExtension(data.getFilename()).equals("psd")) {
					mode = 1;
				} else {
					mode = 0;
				}

				holder.img.setTag(mode);

				// A thumbnail is fetched only when preview is permitted, the wifi-only setting is
				// off or the device is on wifi, and the file is neither uploading nor queued for
				// upload.
				if (permissionData != null && permissionData.isFilePreview()) {
					if (!YKConfig.getSettingDisplayThumbnailsInWifi(mContext) ||
							Util.isNetworkWifi(mContext)) {
						String strThumbPath = data.getThumbSmall();
						if (data.getState() == DatabaseColumns.SyncStatus.UPLOADING.ordinal()
								|| data.getState() == DatabaseColumns.SyncStatus.ADDED_UPLOAD_QUEUE.ordinal()) {
							return convertView;
						}

						mImageFetcher.loadImage(strThumbPath, holder.img, false);
					}
				}
			}
			break;
		}

		return convertView;
	}

	/**
	 * Only swaps the reference; unlike clearList it doesn't call notifyDataSetChanged.
	 */
	public void setList(ArrayList<FileData> mList) {
		mFileList = mList;
	}

	@Override
	public void onClick(View view) {
		if (mListener != null) {
			int position = (Integer) view.getTag();
			// Passes the state the item would move to, so a click on a selected item reports
			// false.
			mListener.onItemClick(this, view, position,
					!mFileList.get(position).getSelected());
		}
	}

	private static class ViewHolder {
		private ImageView img;
		private ImageView check;
		private View viewItem_rl;
		private View checkItem_ll;
		private TextView filename;
		private TextView membername;
		private TextView time;
		private View mHeadView;
		private View mReturnText;
	}

	public interface FileListItemListener {
		public void onItemClick(LibraryFileSelectAdapter adapter, View view, int position,
				boolean check);
	}

	public void setHighlightItemString(String highlightFilePath) {
		mHighlightItemStr = highlightFilePath;
	}

	public void setSelectedId(int selectId) {
		this.mSelectedId = selectId;
	}

	/**
	 * Shows the selected color for 500 ms, then restores the list selector.
	 */
	public void startAnimation(final View view) {
		view.setBackgroundResource(R.color.list_item_selected);

		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setBackgroundResource(R.drawable.listview_selector);
			}
		},500);
	}
}
