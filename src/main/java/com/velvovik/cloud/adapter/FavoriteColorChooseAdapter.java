/*
 * Lists color choices, one row per entry in mIconItems, with row i showing icon mIconItems[i] and
 * name mColorNameList[i]. It reuses the favorite-row layout and caches its subviews in a
 * ViewHolder tag.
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

import java.util.ArrayList;

public class FavoriteColorChooseAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<Integer> mIconItems;
	private ArrayList<String> mColorNameList;
	private Context context;

	public FavoriteColorChooseAdapter(Context context, ArrayList<Integer> iconItems, ArrayList<String> colorNameList) {
		this.context = context;
		this.mIconItems = iconItems;
		this.mColorNameList = colorNameList;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The count comes from the icon list, so the name list must have at least as many entries.
		return mIconItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mIconItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.collect_dialog_view, null);
			holder = new ViewHolder();
			holder.checkBox = (ImageView) convertView.findViewById(R.id.collect_checkbox);
			holder.textView = (TextView) convertView.findViewById(R.id.collect_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each position pairs the icon and the name at the same index.
		holder.checkBox.setImageResource(mIconItems.get(position));
		holder.textView.setText(mColorNameList.get(position));
		return convertView;
	}

	private static class ViewHolder {
		ImageView checkBox;
		TextView textView;
	}
}
