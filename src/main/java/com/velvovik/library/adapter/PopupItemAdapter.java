/*
 * Shows rows inflated from popup_item, each with the icon resource and the name at the same index
 * of two parallel arrays given at construction. getCount bounds positions by the shorter array, so
 * getItem and getView are only asked for indices valid in both. A recycled row keeps its
 * ViewHolder in the view tag, so findViewById runs once per inflated row.
 */
package com.velvovik.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.library.R;

/**
 * Grid of function buttons: item i shows icon imageRes[i] above name names[i].
 */
public class PopupItemAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final int[] mImageRes;
    private final String[] mNames;

    public PopupItemAdapter(Context context, int[] imageRes, String[] names) {
        mInflater = LayoutInflater.from(context);
        mImageRes = imageRes;
        mNames = names;
    }

    @Override
    public int getCount() {
        // With 5 icons and 4 names the adapter reports 4 rows, so the fifth icon is not shown.
        return Math.min(mImageRes.length, mNames.length);
    }

    @Override
    public Object getItem(int position) {
        return mNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // With no recycled row, one is inflated with attachToRoot false so the parent's layout
        // params apply while the AdapterView adds the view itself.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.popup_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.popup_item_icon_iv);
            holder.name = (TextView) convertView.findViewById(R.id.popup_item_name_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both views are set on every call because a recycled row still shows the icon and name of
        // its previous position.
        holder.icon.setImageResource(mImageRes[position]);
        holder.name.setText(mNames[position]);
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;
    }
}
