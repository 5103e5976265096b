/*
 * Shows a department's contents in one ListView, where items mixes GroupData and MemberData
 * entries and getView picks the row layout by each entry's runtime type. Names are highlighted
 * through the inherited getHighlightString, the enterprise's super member is labelled, and a
 * member's state selects the status icon or an inactivated label. A click on a row's item layout
 * passes the position stored as its tag to the EntDepartmentListItemListener. addMemberList
 * appends sorted members to the current list, and clearList swaps in an empty list and refreshes
 * the view.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.GroupData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.net.ImageLoader;
import com.velvovik.cloud.net.MemberDataManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;

public class EntDepartmentAdapter extends GroupAndMemberFilterWordAdapter
                                    implements View.OnClickListener {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Used only to label the super member; when null, that check is skipped.
     */
    private EntData mEntData;

    private EntDepartmentListItemListener mListener;

    /**
     * Receives the adapter, the clicked view and the row position from onClick.
     */
    public interface EntDepartmentListItemListener{
        void onItemClick(EntDepartmentAdapter adapter, View v, int position);
    }

    public static class ViewItemHolder {
        ImageView avatarIv;
        ImageView statusIv;
        TextView nameTv;
        TextView descTv;
        TextView superMemberTv;
        TextView inactivatedTv;
        LinearLayout itemLayout;
    }

    public EntDepartmentAdapter(Context context, ArrayList<Object> list,
                                EntDepartmentListItemListener listener, EntData entData){
        super(true);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        // The caller's list is assigned to the inherited items field as is, so later changes to
        // that list show up in this adapter.
        this.items = list;
        this.mListener = listener;
        this.mEntData = entData;
    }

    /**
     * Sorts the incoming list in place with MemberComparator and appends it after the existing
     * entries; does nothing when items is null. No notifyDataSetChanged is sent, so the caller has
     * to refresh the view.
     */
    public void addMemberList(ArrayList<MemberData> memberDataList) {
        if (items != null) {
            Collections.sort(memberDataList, new MemberDataManager.MemberComparator());
            items.addAll(memberDataList);
        }
    }

    public void clearList() {
        // Assigns a new list instead of clearing the old one, so the list given to the constructor
        // keeps its contents.
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    @Override
    public Object getItem(int position) {
        try {
            return items.get(position);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Collects only the MemberData entries, in list order, skipping groups.
     */
    public ArrayList<MemberData> getMemberList(){
        ArrayList<MemberData> list = new ArrayList<>();
        for(Object obj : items){
            if(obj instanceof MemberData){
                list.add((MemberData)obj);
            }
        }
        return list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewItemHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.yk_contact_group_member_item, null);

            holder = new ViewItemHolder();
            holder.avatarIv = (ImageView) convertView.findViewById(R.id.yk_contact_group_member_avatar_iv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.yk_contact_group_member_name_tv);
            holder.descTv = (TextView) convertView.findViewById(R.id.yk_contact_group_member_desc_tv);
            holder.superMemberTv = (TextView) convertView.findViewById(R.id.yk_contact_group_member_name_super_member_tv);
            holder.statusIv = (ImageView) convertView.findViewById(R.id.yk_member_status_iv);
            holder.inactivatedTv = (TextView) convertView.findViewById(R.id.yk_member_status_inactivated_tv);

            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.yk_contact_group_member_item);
            holder.itemLayout.setOnClickListener(this);
            convertView.setTag(holder);

        } else {
            holder = (ViewItemHolder) convertView.getTag();
        }

        // Unlike getItem, this get throws for a position outside the list.
        Object data = items.get(position);

        // Recycled rows may carry a member's state, so the tag, status icon, inactivated label,
        // activated flag and arrow background are reset before binding.
        holder.itemLayout.setTag(position);
        holder.statusIv.setVisibility(View.VISIBLE);
        holder.inactivatedTv.setVisibility(View.GONE);
        holder.itemLayout.setActivated(false);
        holder.statusIv.setBackgroundResource(R.drawable.ic_right_nav);

        // Group rows get the fixed department icon, a name highlighted by its letter and a
        // formatted child-member count, then return early.
        if(data instanceof GroupData){
            GroupData group = (GroupData) data;
            holder.superMemberTv.setVisibility(View.GONE);

            Picasso.get().load(R.drawable.department_head_icon).into(holder.avatarIv);

            holder.nameTv.setText(getHighlightString(mContext, group.getName(), group.getLetter()));
            holder.descTv.setText(String.format(mContext.getResources().getString(R.string.library_child_member_count), group.getCount()));

            holder.superMemberTv.setVisibility(View.GONE);

            return convertView;
        }

        MemberData member = (MemberData) data;

        if(mEntData != null){
            // Member ids are compared with ==, so getSuperMemberId and getMemberId must both
            // return primitive numbers for this to match.
            if(mEntData.getSuperMemberId() == member.getMemberId()){
                holder.superMemberTv.setVisibility(View.VISIBLE);
            }else{
                holder.superMemberTv.setVisibility(View.GONE);
            }
        }

        holder.nameTv.setText(getHighlightString(mContext, member.getName(), member.getMemberLetter()));
        // Falls back to the user id when the email is empty; the email is passed with an empty
        // keyword.
        holder.descTv.setText(TextUtils.isEmpty(member.getEmail()) ? member.getUserId() : getHighlightString(mContext, member.getEmail(), ""));
        ImageLoader.getInstance().loadImage(mContext, member, holder.avatarIv);

        //状态
        if(member.getState() != 1) {
            // Reached for any state other than 1: the row is marked activated. State 2 swaps the
            // status icon for the inactivated label and returns, and every other state shows the
            // disabled status drawable.
            holder.itemLayout.setActivated(true);
            if (member.getState() == 2) {
                holder.statusIv.setVisibility(View.GONE);
                holder.inactivatedTv.setVisibility(View.VISIBLE);
                return convertView;
            }

            holder.statusIv.setBackgroundResource(R.drawable.yk_member_state_ic_disable);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Position stored as the tag by getView.
        int pos = (int) v.getTag();
        mListener.onItemClick(this, v, pos);
    }
}
