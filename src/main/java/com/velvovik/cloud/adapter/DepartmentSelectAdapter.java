/*
 * Lists department groups for picking, with two tap areas per row. The checkbox area reports a
 * toggle request and the arrow area reports a request to open the group's children. Both go
 * through DepartmentSelectListener with the row position. The adapter does not change selection on
 * a tap; the next bind reads isSelected and isChecked from the GroupData objects. Checked groups
 * are shown locked, with a gray box and both areas disabled.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.GroupData;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DepartmentSelectAdapter extends GroupFilterWordAdapter {

    private LayoutInflater mInflater;
    private DepartmentSelectListener mListener;
    //多选 或者单选 用到的id
    private int singleSelectId = -1;
    private Context mContext;
    /**
     * In search mode the arrow is hidden and disabled on every unchecked row, so children cannot
     * be opened from search results.
     */
    private boolean mIsSearch;

    public DepartmentSelectAdapter(Context context, ArrayList<GroupData> list, DepartmentSelectListener l, boolean isSearch) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.groups = list;
        mListener = l;
        mIsSearch = isSearch;
    }

    public void clearList(){
        // Replaces the list with a new empty one instead of clearing it, so the list passed in
        // earlier is left as it was; then redraws.
        groups = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ArrayList<GroupData> getList() {
        return groups;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewItemHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.department_select_item, null);
            holder = new ViewItemHolder();
            holder.avatarView = convertView.findViewById(R.id.department_select_item_avatar_iv);
            holder.nameView = (TextView) convertView.findViewById(R.id.department_select_item_name_tv);
            holder.countView = (TextView) convertView.findViewById(R.id.department_select_item_count_tv);

            // checkbox
            holder.checkView = convertView.findViewById(R.id.department_select_item_check_iv);
            holder.checkLayout = convertView.findViewById(R.id.department_select_item_check_ll);

            // right arrow
            holder.enterArrowView = convertView.findViewById(R.id.department_select_item_enter_img_iv);
            holder.enterLayout = convertView.findViewById(R.id.department_select_item_enter_ll);

            // Listeners are attached once per inflated view, while the position tags are rewritten
            // on every bind because recycled views move between positions.
            holder.enterLayout.setOnClickListener(mItemClick);
            holder.checkLayout.setOnClickListener(mItemClick);

            convertView.setTag(holder);
        } else {
            holder = (ViewItemHolder) convertView.getTag();
        }

        holder.checkLayout.setTag(position);
        holder.enterLayout.setTag(position);

        GroupData group = groups.get(position);

        Picasso.get().load(R.drawable.department_head_icon).into(holder.avatarView);

        holder.nameView.setText(getHighlightString(mContext, group.getName(), group.getLetter()));
        holder.countView.setText(String.format(mContext.getResources().getString(R.string.library_child_member_count), group.getCount()));

        if (group.isChecked()) {
            holder.checkView.setBackgroundResource(R.drawable.checkbox_gray);
            holder.enterArrowView.setVisibility(View.GONE);
            holder.enterLayout.setEnabled(false);
            holder.checkLayout.setEnabled(false);
        } else {
            holder.checkView.setBackgroundResource(R.drawable.check_box_selector);
            holder.checkLayout.setEnabled(true);
            if (mIsSearch) {
                holder.enterArrowView.setVisibility(View.GONE);
                holder.enterLayout.setEnabled(false);
            } else {
                holder.enterArrowView.setVisibility(group.isHasChild() ? View.VISIBLE : View.GONE);
                holder.enterLayout.setEnabled(group.isHasChild());
            }

            if (singleSelectId == -1) {
                holder.checkView.setSelected(group.isSelected());
            } else {
                // Example with singleSelectId 5: a selected group with id 5 shows checked. A
                // selected group with id 8 shows unchecked, and its selected flag is cleared on
                // the data itself.
                if (singleSelectId == group.getId() && group.isSelected()) {
                    holder.checkView.setSelected(true);
                } else {
                    group.setSelected(false);
                    holder.checkView.setSelected(false);
                }
            }
        }

        return convertView;
    }

    @Override
    public void setList(ArrayList<GroupData> objects) {
        // Unlike clearList, this does not call notifyDataSetChanged, so the rows change only after
        // a later notify.
        groups = objects;
    }

    public void setsingleSelection(int groupId) {
        singleSelectId = groupId;
    }

    public void unSelect(GroupData groupData) {
        // Matches by id, not by object identity, and stops at the first match; when no group
        // matches, nothing is redrawn.
        for (GroupData data : groups) {
            if (data.getId() == groupData.getId()) {
                data.setSelected(false);
                notifyDataSetChanged();
                break;
            }
        }
    }

    //箭头进入子部门 或 改变部门选中状态
    private View.OnClickListener mItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = (int) v.getTag();
            //箭头点击 次级成员
            if (v.getId() == R.id.department_select_item_enter_ll) {
                mListener.onItemClick(tag);
            } else if (v.getId() == R.id.department_select_item_check_ll) {
                //勾选点击
                GroupData item = groups.get(tag);
                // Passes the inverse of the current flag, so an unselected row asks to become
                // selected; the data itself is not changed here.
                mListener.onCheckOnSelected(!item.isSelected(), tag);
            }
        }
    };

    public static class ViewItemHolder {
        ImageView avatarView;
        TextView nameView;
        TextView countView;

        // checkbox
        ImageView checkView;
        View checkLayout;

        // right arrow
        LinearLayout enterLayout;
        View enterArrowView;
    }

    public interface DepartmentSelectListener {
        void onCheckOnSelected(boolean swipe, int position);

        void onItemClick(int position);

    }

}
