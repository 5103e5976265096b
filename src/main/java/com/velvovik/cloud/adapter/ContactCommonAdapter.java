/*
 * Shows members as rows with an avatar, a name, an email or user id, a super-member label and a
 * state mark. In multi-check mode, rows in state 1 get a checkbox; otherwise they get an arrow.
 * The member list is sorted in place with MemberComparator, both in the constructor and in
 * setList. The row click handler reads the position from the row's tag and calls onCheckOnSelected
 * with the toggled value in check mode, or onItemClick otherwise. The adapter does not store the
 * toggle itself; the listener must update the MemberData and refresh. unSelect clears one member's
 * selection by id.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovik.cloud.Constants;
import com.velvovik.cloud.R;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.net.ImageLoader;
import com.velvovik.cloud.net.MemberDataManager;
import com.velvovik.library.data.ItemDataSelectListener;

import java.util.ArrayList;
import java.util.Collections;

public class ContactCommonAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<MemberData> mCommonMembers;
    private ItemDataSelectListener mListener;
    private EntData mEntData;
    /**
     * Set once in the constructor, when checkModel is in MEMBER_MULTI_CHECK_MODE_ARR.
     */
    private boolean isCheckMode = false;

    public ContactCommonAdapter(Context context, ArrayList<MemberData> memberDatas, int checkModel, ItemDataSelectListener listener, EntData entData) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mCommonMembers = memberDatas;
        mListener = listener;
        mEntData = entData;

        if (Constants.MEMBER_MULTI_CHECK_MODE_ARR.contains(checkModel)) {
            isCheckMode = true;
        }

        // Sorts the caller's list in place, so the caller sees the new order too.
        Collections.sort(mCommonMembers, new MemberDataManager.MemberComparator());
    }


    @Override
    public int getCount() {
        return mCommonMembers.size();
    }

    @Override
    public Object getItem(int position) {
        return mCommonMembers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ArrayList<MemberData> getList() {
        return mCommonMembers;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.yk_contact_group_member_item, null);
            holder = new ViewHolder();
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.yk_contact_group_member_avatar_iv);
            holder.nameText = (TextView) convertView.findViewById(R.id.yk_contact_group_member_name_tv);
            holder.descText = (TextView) convertView.findViewById(R.id.yk_contact_group_member_desc_tv);
            holder.superMemberText = (TextView) convertView.findViewById(R.id.yk_contact_group_member_name_super_member_tv);
            holder.checkImage = (ImageView) convertView.findViewById(R.id.yk_contact_group_member_check_iv);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.yk_contact_group_member_item);
            holder.statusImage = (ImageView) convertView.findViewById(R.id.yk_member_status_iv);

            holder.itemLayout.setOnClickListener(mItemClick);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MemberData data = mCommonMembers.get(position);

        // Enabled and activated are reset on every bind, so a recycled row does not keep the state
        // of the member shown in it before.
        holder.itemLayout.setTag(Integer.valueOf(position));
        holder.itemLayout.setEnabled(true);
        holder.itemLayout.setActivated(false);
        // The label shows only for the member whose id equals the enterprise's super member id.
        // With no EntData, the label's visibility is not touched.
        if (mEntData != null) {
            if (data.getMemberId() == mEntData.getSuperMemberId()) {
                holder.superMemberText.setVisibility(View.VISIBLE);
            } else {
                holder.superMemberText.setVisibility(View.GONE);
            }
        }

        if (isCheckMode) {
            // In check mode, only state 1 rows can be checked. Any other state gets the disabled
            // icon and an activated row.
            if (data.getState() == 1) {
                holder.checkImage.setVisibility(View.VISIBLE);
                holder.statusImage.setVisibility(View.GONE);

                // A member already checked gets a gray box, and its row is disabled so taps do not
                // reach mItemClick.
                if (data.isChecked()) {
                    // 已经选择过后不能再选择
                    holder.checkImage.setBackgroundResource(R.drawable.checkbox_gray);
                    holder.itemLayout.setEnabled(false);
                } else {
                    holder.checkImage.setBackgroundResource(R.drawable.check_box_selector);
                    // Selection state drives the check_box_selector drawable.
                    holder.checkImage.setSelected(data.isSelected());
                }
            } else {
                holder.checkImage.setVisibility(View.GONE);
                holder.statusImage.setVisibility(View.VISIBLE);

                holder.itemLayout.setActivated(true);
                holder.statusImage.setBackgroundResource(R.drawable.yk_member_state_ic_disable);
            }
        } else {
            holder.checkImage.setVisibility(View.GONE);
            holder.statusImage.setVisibility(View.VISIBLE);

            // Outside check mode, state 1 rows get a navigation arrow; other states are marked
            // disabled.
            if (data.getState() == 1) {
                holder.statusImage.setBackgroundResource(R.drawable.ic_right_nav);
            } else {
                holder.itemLayout.setActivated(true);
                holder.statusImage.setBackgroundResource(R.drawable.yk_member_state_ic_disable);
            }
        }

        holder.nameText.setText(data.getName());

        // Falls back to the user id when the email is null or empty.
        holder.descText.setText(TextUtils.isEmpty(data.getEmail()) ? data.getUserId() : data.getEmail());

        ImageLoader.getInstance().loadImage(mContext, data, holder.avatarImage);

        return convertView;
    }

    private View.OnClickListener mItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();

            if (isCheckMode) {
                // Computes the toggled value without storing it: a selected member passes false,
                // an unselected one passes true.
                boolean isSelected = !mCommonMembers.get(position).isSelected();

                // mListener must not be null, since it is called without a check.
                mListener.onCheckOnSelected(isSelected, position);
            } else {
                mListener.onItemClick(position);
            }
        }
    };

    public static class ViewHolder {
        TextView nameText;
        TextView descText;
        TextView superMemberText;
        ImageView avatarImage;
        ImageView checkImage;
        ImageView statusImage;
        LinearLayout itemLayout;
    }

    public void setList(ArrayList<MemberData> list) {
        mCommonMembers = list;
        Collections.sort(mCommonMembers, new MemberDataManager.MemberComparator());
    }

    /**
     * 取消选中
     *
     * @param data
     */
    public void unSelect(MemberData data) {
        // Matches on member id, so an equal copy of the MemberData works. Only the first match is
        // cleared, and the view refreshes only when a match is found.
        for (MemberData memberData : mCommonMembers) {
            if (memberData.getMemberId() == data.getMemberId()) {
                memberData.setSelected(false);
                notifyDataSetChanged();
                break;
            }
        }
    }
}
