/*
 * Lists enterprise roles by name and description, and shows an icon on the one row whose position
 * equals the stored selection.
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
import com.velvovik.cloud.data.EntRoleData;

import java.util.ArrayList;

public class RoleSelectAdapter extends BaseAdapter {
	
	private ArrayList<EntRoleData> mItems;
	
	private LayoutInflater mLayoutInflater;
	
	/**
	 * -1 matches no position, so no row shows the icon until setSelection is called.
	 */
	private int selectId=-1;
	
	private static class ViewHolder {
		TextView name;
		TextView desc;
		ImageView icon;
	}
	
	public RoleSelectAdapter(Context ctx,ArrayList<EntRoleData>entRoleDatas) {
		this.mItems=entRoleDatas;
		this.mLayoutInflater=LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		if (mItems != null) {
			return mItems.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.role_select_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.select_role_item_role_name_tv);
			holder.desc = (TextView) convertView.findViewById(R.id.select_role_item_role_desc_tv);
			holder.icon = (ImageView) convertView.findViewById(R.id.select_role_item_role_name_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		EntRoleData entRoleData = mItems.get(position);
		
		holder.name.setText(entRoleData.getName());
		holder.desc.setText(entRoleData.getDescription());
		if (selectId==position) {
			holder.icon.setVisibility(View.VISIBLE);
		}else{
			holder.icon.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Stores a row position, not a role id. For example, setSelection(2) marks only position 2.
	 * There is no refresh here, so the icon shows on the next bind.
	 */
	public void setSelection(int selectId) {
		this.selectId=selectId;
	}
	
}
