/*
 * Shows mount search results, with the keyword highlighted in each mount name through
 * HighLightWordAdapter's getHighlightString. The keyword is set once in the constructor.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.net.ImageLoader;
import com.velvovik.library.adapter.HighLightWordAdapter;

import java.util.ArrayList;

public class SearchMountAdapter extends HighLightWordAdapter {
	
	private LayoutInflater mInflater;
	
	private Context mContext;
	
	private ArrayList<CompareMount> mList;
	
	private static class ViewHolder {

		private TextView name;
		private ImageView img;
		
	}
	
	public SearchMountAdapter(ArrayList<CompareMount> list, Context context, String keyWord) {
		mContext = context;
		mList = list;
		// Set before any getView call, so the first bind already highlights.
		setKeyWord(keyWord);
		mInflater = LayoutInflater.from(mContext);
	
	}
	@Override
	public int getCount() {
		if (mList != null) {
			return mList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// A null list gives a count of 0 and a null item, rather than throwing.
		if (mList==null) {
			return null;
		}
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_mount_item, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.search_mount_name_tv);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.search_mount_img_iv);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		CompareMount compareMount = mList.get(position);
		String mountName = compareMount.getOrgName();
		// The empty second argument adds no extra highlight beyond the keyword.
		viewHolder.name.setText(getHighlightString(mContext, mountName, ""));
		ImageLoader.getInstance().loadImage(mContext, compareMount, viewHolder.img);
		return convertView;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the view to update.
	 */
	public void setList(ArrayList<CompareMount> list) {
		mList = list;
	}
}
