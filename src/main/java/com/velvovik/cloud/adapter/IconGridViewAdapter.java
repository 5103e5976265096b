/*
 * Shows a grid of icons loaded from a list of image URLs and marks at most one cell with a check
 * image. getView recycles cells through a ViewHolder kept in each cell's tag, loads the icon for
 * that cell's URL, and shows the check only on the cell whose position equals the stored
 * selection.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.net.ImageLoader;
import com.velvovik.library.data.ImageLoadAble;

import java.util.ArrayList;

public class IconGridViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<String> mLogoUrls;
	private Context mContext;
	/**
	 * -1 means no cell is checked, since positions start at 0.
	 */
	private int selectId = -1;

	public IconGridViewAdapter(Context context, ArrayList<String> logoUrls) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mLogoUrls = logoUrls;
	}
	
	public int getCount() {
		return mLogoUrls.size();
	}

	public Object getItem(int position) {
		return mLogoUrls.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gridview_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.checkImg = (ImageView) convertView.findViewById(R.id.icon_check);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String url = mLogoUrls.get(position);
		ImageLoader.getInstance().loadImageWithUrl(mContext, ImageLoadAble.ImageType.LIBRARY, url, holder.icon);
		// Set on every bind, so a recycled cell loses a check that belonged to its previous
		// position.
		holder.checkImg.setVisibility(selectId == position ? View.VISIBLE : View.GONE);
		
		return convertView;
	}
	
	/**
	 * Only stores the position; the check moves when the grid next calls getView, such as after
	 * notifyDataSetChanged.
	 */
	public void setSelection(int position) {
		selectId = position;
	}

	static class ViewHolder {
		public ImageView icon;
		public ImageView checkImg;
	}
}
