/*
 * Shows a list of names as a path. Every entry but the last keeps the text view's original colours
 * and gets " > " appended, and the last entry is drawn in normal_text_selected. For example, ["A",
 * "B", "C"] shows "A > ", "B > " and a highlighted "C".
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvovik.cloud.R;

import java.util.ArrayList;

public class ContactGroupHeadControlAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<String> mHeadList;

    public ContactGroupHeadControlAdapter(Context contact, ArrayList<String> headList) {
        this.mContext = contact;
        mInflater = LayoutInflater.from(mContext);
        this.mHeadList = headList;
    }

    private static class ViewHolder {
        TextView nameText;
        /**
         * Captured once when the view is inflated, before any colour change, so a recycled row can
         * restore it when it no longer shows the last entry.
         */
        ColorStateList defaultColors;
        View layout;
    }

    @Override
    public int getCount() {
        return mHeadList.size();
    }

    @Override
    public Object getItem(int position) {
        return mHeadList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertview == null){
            convertview = mInflater.inflate(R.layout.group_head_control_item, null);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertview.findViewById(R.id.head_control_name_tv);
            holder.defaultColors = holder.nameText.getTextColors();
            holder.layout = convertview.findViewById(R.id.head_control_name_ll);
            holder.layout.setOnClickListener(this);
            convertview.setTag(holder);
        }else {
            holder = (ViewHolder) convertview.getTag();
        }

        String department = mHeadList.get(position);
        // Only the last position gets the selected colour; the rest reset to the saved defaults,
        // because recycled views may carry that colour.
        if (position == mHeadList.size() - 1) {
            holder.nameText.setTextColor(mContext.getResources().getColor(R.color.normal_text_selected));
            holder.nameText.setText(department);
        } else {
            holder.nameText.setTextColor(holder.defaultColors);
            department += " > ";
            holder.nameText.setText(department);
        }
        return convertview;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Swaps the backing list; from then on getCount and getView read from the new list.
     */
    public void setList(ArrayList<String> headLists){
        this.mHeadList = headLists;
    }
}
