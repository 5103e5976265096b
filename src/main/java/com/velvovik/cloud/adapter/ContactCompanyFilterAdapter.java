/*
 * Shows one flat list of GroupData and MemberData results, held in the inherited items field.
 * Names, and emails when present, are passed through the inherited getHighlightString. Row layout
 * and state handling follow the sectioned company adapter. The differences: the click tag is a
 * plain position, check mode is chosen by membership in Constants.MEMBER_MULTI_CHECK_MODE_ARR, and
 * the super-member label depends on an optional EntData. In check mode a click on a member goes to
 * onCheckOnSelected; every other click goes to onItemClick with the position.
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

import com.velvovik.cloud.Constants;
import com.velvovik.cloud.R;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.GroupData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.net.ImageLoader;
import com.velvovik.cloud.net.MemberDataManager;
import com.velvovik.library.data.ItemDataSelectListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;

public class ContactCompanyFilterAdapter extends GroupAndMemberFilterWordAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ItemDataSelectListener mListener;
    private boolean isCheckMode = false;
    private EntData mEntData;

    /**
     * Shared by all rows; it reads the Integer position that getView sets as the row's tag on each
     * bind.
     */
    private View.OnClickListener mItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            Object item = getItem(position);
            if (!(item instanceof GroupData)) {
                MemberData memberItem = (MemberData) item;
                if (isCheckMode) {
                    boolean isSelected = !memberItem.isSelected();
                    // The member's flag is left unchanged; only the negated value and the position
                    // go to the listener.
                    mListener.onCheckOnSelected(isSelected, position);
                    return;
                }
            }
            mListener.onItemClick(position);
        }
    };

    public static class ViewItemHolder {
        TextView superMemberText;
        LinearLayout itemLayout;
        ImageView avatarImage;
        TextView nameText;
        TextView descText;
        ImageView checkImage;
        ImageView statusImage;
        TextView inactiveText;
    }

    public ContactCompanyFilterAdapter(Context context, ArrayList<Object> items, int mode, ItemDataSelectListener itemDataSelectListener, EntData entData) {
        super(true);
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // The caller's list object is stored as it is, so addMemberList and unSelect change that
        // same list.
        this.items = items;
        this.mListener = itemDataSelectListener;
        this.mEntData = entData;
        // The int mode is boxed to an Integer for the contains check; any mode not in the array
        // leaves isCheckMode false.
        if (Constants.MEMBER_MULTI_CHECK_MODE_ARR.contains(mode)) {
            isCheckMode = true;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup viewGroup) {
        ViewItemHolder holder;

        if (convertview == null) {
            holder = new ViewItemHolder();
            convertview = mInflater.inflate(R.layout.yk_contact_group_member_item, null);
            holder.avatarImage = (ImageView) convertview.findViewById(R.id.yk_contact_group_member_avatar_iv);
            holder.nameText = (TextView) convertview.findViewById(R.id.yk_contact_group_member_name_tv);
            holder.superMemberText = (TextView)convertview.findViewById(R.id.yk_contact_group_member_name_super_member_tv);
            holder.descText = (TextView) convertview.findViewById(R.id.yk_contact_group_member_desc_tv);
            holder.statusImage = (ImageView) convertview.findViewById(R.id.yk_member_status_iv);
            holder.inactiveText = (TextView) convertview.findViewById(R.id.yk_member_status_inactivated_tv);
            holder.itemLayout = (LinearLayout) convertview.findViewById(R.id.yk_contact_group_member_item);
            holder.itemLayout.setOnClickListener(mItemClick);
            if (isCheckMode) {
                // Outside check mode checkImage stays null, and only the check-mode branch uses
                // it.
                holder.checkImage = (ImageView) convertview.findViewById(R.id.yk_contact_group_member_check_iv);
            }
            convertview.setTag(holder);
        } else {
            holder = (ViewItemHolder) convertview.getTag();
        }

        Object item = items.get(position);

        // This is the tag mItemClick reads back, rewritten on each bind so recycled rows report
        // their current position.
        holder.itemLayout.setTag(position);
        if (isCheckMode){
            holder.itemLayout.setEnabled(true);
            holder.itemLayout.setActivated(false);
            MemberData memberData;
            if (item instanceof GroupData){
                holder.checkImage.setVisibility(View.GONE);
                holder.statusImage.setVisibility(View.VISIBLE);
                holder.inactiveText.setVisibility(View.GONE);
                GroupData groupData = (GroupData) item;
                // getHighlightString receives the group name and the group's letter value.
                holder.nameText.setText(getHighlightString(mContext, groupData.getName(), groupData.getLetter()));
                holder.descText.setText(String.format(mContext.getResources().getString(R.string.library_child_member_count), groupData.getCount()));
                Picasso.get().load(R.drawable.department_head_icon).into(holder.avatarImage);
                holder.superMemberText.setVisibility(View.GONE);
                holder.statusImage.setBackgroundResource(R.drawable.ic_right_nav);
                return convertview;
            }
            memberData = (MemberData) item;
            holder.nameText.setText(getHighlightString(mContext, memberData.getName(), memberData.getMemberLetter()));
            // When the email is null or empty, the user id is shown without highlighting;
            // otherwise the email goes to getHighlightString with an empty second argument.
            holder.descText.setText(TextUtils.isEmpty(memberData.getEmail()) ? memberData.getUserId() : getHighlightString(mContext, memberData.getEmail(), ""));

            ImageLoader.getInstance().loadImage(mContext, memberData, holder.avatarImage);
            // The super-member label is compared against mEntData's super member id; when no
            // EntData was given, this step is skipped.
            if (mEntData != null) {
                if (memberData.getMemberId() == mEntData.getSuperMemberId()) {
                    holder.superMemberText.setVisibility(View.VISIBLE);
                } else {
                    holder.superMemberText.setVisibility(View.GONE);
                }
            }
            // State 1 shows the check box. A member that is already checked gets the grey box and
            // a disabled row; others get the selector, set to the selected flag.
            if (memberData.getState() == 1){
                holder.statusImage.setVisibility(View.GONE);
                holder.inactiveText.setVisibility(View.GONE);
                holder.checkImage.setVisibility(View.VISIBLE);
                if (memberData.isChecked()){
                    holder.checkImage.setBackgroundResource(R.drawable.checkbox_gray);
                    holder.itemLayout.setEnabled(false);
                }else {
                    holder.checkImage.setBackgroundResource(R.drawable.check_box_selector);
                    holder.itemLayout.setEnabled(true);
                    holder.checkImage.setSelected(memberData.isSelected());
                }
                return convertview;
            }
            // Any state other than 1 activates the row and hides the check box; state 2 then shows
            // the inactiveText label.
            holder.itemLayout.setActivated(true);
            holder.checkImage.setVisibility(View.GONE);
            if (memberData.getState() == 2) {
                holder.statusImage.setVisibility(View.GONE);
                holder.inactiveText.setVisibility(View.VISIBLE);
                return convertview;
            }
        }else {
            // Normal mode: groups and state-1 members show the navigation arrow. State 2 shows the
            // inactiveText label, and every other state falls to the disable icon below; both of
            // these activate the row.
            holder.itemLayout.setActivated(false);
            if (item instanceof GroupData) {
                holder.statusImage.setVisibility(View.VISIBLE);
                holder.inactiveText.setVisibility(View.GONE);
                holder.statusImage.setBackgroundResource(R.drawable.ic_right_nav);
                GroupData groupData = (GroupData) item;
                Picasso.get().load(R.drawable.department_head_icon).into(holder.avatarImage);
                holder.nameText.setText(getHighlightString(mContext, groupData.getName(), groupData.getLetter()));
                holder.descText.setText(String.format(mContext.getResources().getString(R.string.library_child_member_count), groupData.getCount()));
                holder.superMemberText.setVisibility(View.GONE);
                return convertview;
            }
            MemberData memberData = (MemberData) item;
            holder.nameText.setText(getHighlightString(mContext, memberData.getName(), memberData.getMemberLetter()));
            holder.descText.setText(TextUtils.isEmpty(memberData.getEmail()) ? memberData.getUserId() : getHighlightString(mContext, memberData.getEmail(), ""));

            ImageLoader.getInstance().loadImage(mContext, memberData, holder.avatarImage);
            if (mEntData != null) {
                if (memberData.getMemberId() == mEntData.getSuperMemberId()) {
                    holder.superMemberText.setVisibility(View.VISIBLE);
                } else {
                    holder.superMemberText.setVisibility(View.GONE);
                }
            }
            if (memberData.getState() == 1) {
                holder.statusImage.setVisibility(View.VISIBLE);
                holder.inactiveText.setVisibility(View.GONE);
                holder.statusImage.setBackgroundResource(R.drawable.ic_right_nav);
                return convertview;
            }
            if (memberData.getState() == 2) {
                holder.inactiveText.setVisibility(View.VISIBLE);
                holder.statusImage.setVisibility(View.GONE);
                holder.itemLayout.setActivated(true);
                return convertview;
            }
            holder.itemLayout.setActivated(true);
        }

        // Reached only for member rows whose state is neither 1 nor 2, in either mode.
        holder.statusImage.setVisibility(View.VISIBLE);
        holder.inactiveText.setVisibility(View.GONE);
        holder.statusImage.setBackgroundResource(R.drawable.yk_member_state_ic_disable);
        return convertview;
    }

    /**
     * Sorts the incoming list in place, then appends it after the existing items. Nothing happens
     * when items is null, and no change notification is sent here.
     */
    public void addMemberList(ArrayList<MemberData> memberList) {
        if (items != null) {
            Collections.sort(memberList, new MemberDataManager.MemberComparator());
            items.addAll(memberList);
        }
    }

    /**
     * A new empty list replaces the field, so the caller's original list keeps its items.
     */
    public void clearList() {
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Clears the selected flag of the first MemberData with the same member id, refreshes the list
     * and stops; other matches stay as they are.
     */
    public void unSelect(MemberData item) {
        for (Object memberItem : items) {
            if (!(memberItem instanceof MemberData)) {
                continue;
            }
            MemberData memberData = (MemberData) memberItem;
            if (memberData.getMemberId() == item.getMemberId()) {
                memberData.setSelected(false);
                notifyDataSetChanged();
                break;
            }
        }
    }
}
