/*
 * Shows a list with pinned headers. Each section is one EntData, and its rows are the objects
 * stored in mEntGroups under that entry's ent id, a mix of GroupData and MemberData. Header and
 * row views are reused through view holders. getItemView stores the section and position as tags
 * on each row, and one shared click listener reads them back. In check mode, a click on a member
 * goes to onCheckOnSelected with the toggled selection; every other click goes to onItemClick.
 * addMemberList, getCheckList and unSelect work only on the row list of the first section, the one
 * keyed by the first EntData's ent id.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.GroupData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.net.ImageLoader;
import com.velvovik.cloud.net.MemberDataManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class ContactCompanyAdapter extends SectionedBaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<EntData> mEntDataList;
    /**
     * Keyed by ent id, not by section index. Each value is the row list for that entry, holding
     * GroupData or MemberData objects, and addMemberList and unSelect change these lists in place.
     */
    private SparseArray<ArrayList<Object>> mEntGroups;
    /**
     * Set once in the constructor. It decides whether new rows look up the check image and which
     * branch getItemView takes.
     */
    private boolean isCheckMode = false;

    private ContactCompanyListItemListener mListener;
    /**
     * One instance serves every row. Because the tags are rewritten on each bind, a recycled row
     * always reports the section and position it currently shows.
     */
    private View.OnClickListener mItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag(R.id.tag_position);
            int section = (Integer) view.getTag(R.id.tag_section);
            Object item = getItem(section, position);
            if (!(item instanceof GroupData)) {
                MemberData memberItem = (MemberData) item;
                if (isCheckMode) {
                    // The member's flag is not changed here; only the negated value goes to the
                    // listener, together with the position inside the section but not the section.
                    boolean isSelected = !memberItem.isSelected();
                    mListener.onCheckOnSelected(isSelected, position);
                    return;
                }
            }
            mListener.onItemClick(ContactCompanyAdapter.this, view, position, section);
        }
    };

    /**
     * @param mEntDataList      the data of entList
     * @param mEntGroups        contain every entitem`s members of group
     * @param mCheckMode        check mode for single or multipule
     * @param mListener         item click callback
     * */
    public ContactCompanyAdapter(Context context, ArrayList<EntData> mEntDataList, SparseArray<ArrayList<Object>> mEntGroups, int mCheckMode, ContactCompanyListItemListener mListener) {
        this.mContext = context;
        // The inflater comes from the application instance, while mContext is still used for
        // resources and image loading.
        mInflater = LayoutInflater.from(GKApplication.getInstance());
        this.mEntDataList = mEntDataList;
        this.mEntGroups = mEntGroups;
        this.mListener = mListener;
        // modes 1, 3 and 2 show check boxes for members
        if (mCheckMode == 1 || mCheckMode == 3
                || mCheckMode == 2) {
            isCheckMode = true;
        }
    }

    /**
     * A section outside the list gives null instead of an exception, so getCountForSection reports
     * 0 and getItem reports null for it.
     */
    private EntData getEntData(int section){
        try {
            return mEntDataList.get(section);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * SparseArray.get returns null when no list is stored for this id.
     */
    private ArrayList<Object> getGroupsFromEntId(int entId){
        return mEntGroups.get(entId);
    }

    @Override
    public int getCountForSection(int section) {
        EntData entData = getEntData(section);
        if (entData == null){
            return 0;
        }
        ArrayList<Object> itemList = getGroupsFromEntId(entData.getEntId());
        if (itemList != null){
            return itemList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int section, int position) {
        EntData entData = getEntData(section);
        if (entData == null){
            return null;
        }
        ArrayList<Object> itemlist = getGroupsFromEntId(entData.getEntId());
        if (itemlist != null){
            // The position is not range-checked here, so it must lie within the list or List.get
            // throws.
            return itemlist.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int paramInt1, int paramInt2) {
        return paramInt2;
    }

    @Override
    public int getSectionCount() {
        if (mEntDataList == null){
            return 0;
        }
        return mEntDataList.size();
    }

    @Override
    public View getSectionHeaderView(int position, View convertview, ViewGroup viewGroup) {
        ViewHeaderHolder holder;
        if (convertview == null){
            convertview = mInflater.inflate(R.layout.contact_header_item, null);
            holder = new ViewHeaderHolder();
            holder.nameText = (TextView) convertview.findViewById(R.id.contact_header_name);
            holder.countText = (TextView) convertview.findViewById(R.id.contact_header_count);
            convertview.setTag(holder);
        }else{
            holder = (ViewHeaderHolder) convertview.getTag();
        }
        if (mEntDataList != null){
            EntData entData = mEntDataList.get(position);
            if (entData != null){
                holder.nameText.setText(entData.getEntName());
                holder.countText.setText("(" + entData.getMemberCount() +")");
            }
        }
       return convertview;
    }

    @Override
    public View getItemView(int section, int position, View convertview, ViewGroup viewGroup) {
        final int entId;
        final int superMemberId;
        ViewItemHolder holder ;
        if (convertview == null){
            holder = new ViewItemHolder();
            convertview = mInflater.inflate(R.layout.yk_contact_group_member_item, null);
            holder.avatarImage = (ImageView) convertview.findViewById(R.id.yk_contact_group_member_avatar_iv);
            holder.nameText = (TextView) convertview.findViewById(R.id.yk_contact_group_member_name_tv);
            holder.descText = (TextView) convertview.findViewById(R.id.yk_contact_group_member_desc_tv);
            holder.statusImage = (ImageView) convertview.findViewById(R.id.yk_member_status_iv);
            holder.inactiveText = (TextView) convertview.findViewById(R.id.yk_member_status_inactivated_tv);
            holder.itemLayout = (LinearLayout) convertview.findViewById(R.id.yk_contact_group_member_item);
            holder.superMemberText = (TextView)convertview.findViewById(R.id.yk_contact_group_member_name_super_member_tv);
            // The listener is attached only when the view is inflated; the tags set below are what
            // change on each bind.
            holder.itemLayout.setOnClickListener(mItemClick);
            if (isCheckMode) {
                // Outside check mode checkImage stays null, and the non-check branch never touches
                // it.
                holder.checkImage = (ImageView) convertview.findViewById(R.id.yk_contact_group_member_check_iv);
            }
            convertview.setTag(holder);
        }else{
            holder = (ViewItemHolder) convertview.getTag();
        }
        // The ent id and super member id come from this section's EntData, and the row object is
        // looked up by that ent id.
        entId = mEntDataList.get(section).getEntId();
        superMemberId = mEntDataList.get(section).getSuperMemberId();
        Object item = mEntGroups.get(entId).get(position);
        holder.itemLayout.setTag(R.id.tag_position, position);
        holder.itemLayout.setTag(R.id.tag_section, section);
        holder.itemLayout.setEnabled(true);
        holder.itemLayout.setActivated(false);

        MemberData memberItem;
        if (isCheckMode){
             // A group row shows no check box. It shows the navigation arrow and the member-count
             // text and returns early.
             if (item instanceof GroupData){
                 holder.checkImage.setVisibility(View.GONE);
                 holder.statusImage.setVisibility(View.VISIBLE);
                 holder.inactiveText.setVisibility(View.GONE);
                 GroupData data = (GroupData) item;
                 holder.superMemberText.setVisibility(View.GONE);
                 holder.nameText.setText(data.getName());
                 holder.descText.setText(String.format(mContext.getResources().getString(R.string.library_child_member_count), data.getCount()));
                 Picasso.get().load(R.drawable.department_head_icon).into(holder.avatarImage);
                 holder.statusImage.setBackgroundResource(R.drawable.ic_right_nav);
                 return convertview;
             }
             memberItem = (MemberData) item;
             // The super-member label is shown only for the member whose id equals the section's
             // super member id.
             if (memberItem.getMemberId() == superMemberId){
                 holder.superMemberText.setVisibility(View.VISIBLE);
             }else {
                 holder.superMemberText.setVisibility(View.GONE);
             }

             holder.nameText.setText(memberItem.getName());
             // TextUtils.isEmpty is true for null or "", so in that case the user id is shown
             // instead of the email.
             holder.descText.setText(TextUtils.isEmpty(memberItem.getEmail()) ? memberItem.getUserId() : memberItem.getEmail());

             ImageLoader.getInstance().loadImage(mContext, memberItem, holder.avatarImage);
             // State 1 shows the check box. A member that is already checked gets the grey box and
             // a disabled row, and a disabled view does not react to taps.
             if (memberItem.getState() == 1) {
                 holder.statusImage.setVisibility(View.GONE);
                 holder.inactiveText.setVisibility(View.GONE);
                 holder.checkImage.setVisibility(View.VISIBLE);
                 if (memberItem.isChecked()) {
                     holder.checkImage.setBackgroundResource(R.drawable.checkbox_gray);
                     holder.itemLayout.setEnabled(false);
                 } else {
                     holder.checkImage.setBackgroundResource(R.drawable.check_box_selector);
                     // The selector drawable follows the selected flag through setSelected.
                     holder.checkImage.setSelected(memberItem.isSelected());
                 }
                 return convertview;
             }
             // Every state other than 1 marks the row activated and hides the check box.
             holder.itemLayout.setActivated(true);
             holder.checkImage.setVisibility(View.GONE);
             // State 2 swaps the status image for the inactiveText label.
             if (memberItem.getState() == 2){
                 holder.statusImage.setVisibility(View.GONE);
                 holder.inactiveText.setVisibility(View.VISIBLE);
                 return convertview;
             }
             // Other states fall through to the disable icon set at the end of the method.
             holder.statusImage.setVisibility(View.VISIBLE);
             holder.inactiveText.setVisibility(View.GONE);
        }else {
            holder.statusImage.setVisibility(View.VISIBLE);
            holder.inactiveText.setVisibility(View.GONE);
            holder.statusImage.setBackgroundResource(R.drawable.ic_right_nav);
            if (item instanceof GroupData) {
                GroupData groupData = (GroupData) item;
                holder.nameText.setText(groupData.getName());
                holder.superMemberText.setVisibility(View.GONE);
                holder.descText.setText(String.format(mContext.getResources().getString(R.string.library_child_member_count), groupData.getCount()));
                Picasso.get().load(R.drawable.department_head_icon).into(holder.avatarImage);
                return convertview;
            }
            memberItem = (MemberData) item;
            if (memberItem.getMemberId() == superMemberId) {
                holder.superMemberText.setVisibility(View.VISIBLE);
            } else {
                holder.superMemberText.setVisibility(View.GONE);
            }
            holder.nameText.setText(memberItem.getName());
            holder.descText.setText(TextUtils.isEmpty(memberItem.getEmail()) ? memberItem.getUserId() : memberItem.getEmail());
            ImageLoader.getInstance().loadImage(mContext, memberItem, holder.avatarImage);

            // In normal mode, state 1 keeps the navigation arrow set above.
            if (memberItem.getState() == 1) {
                return convertview;
            }
            holder.itemLayout.setActivated(true);
            if (memberItem.getState() == 2) {
                holder.statusImage.setVisibility(View.GONE);
                holder.inactiveText.setVisibility(View.VISIBLE);
                return convertview;
            }
        }
        // This is reached only for member rows whose state is neither 1 nor 2, in either mode.
        holder.statusImage.setBackgroundResource(R.drawable.yk_member_state_ic_disable);
        return convertview;
    }

    public static class ViewHeaderHolder{
        TextView nameText;
        TextView countText;
    }

    public static class ViewItemHolder{
        TextView superMemberText;
        LinearLayout itemLayout;
        ImageView avatarImage;
        TextView nameText;
        TextView descText;
        ImageView checkImage;
        ImageView statusImage;
        TextView inactiveText;
    }

    public interface ContactCompanyListItemListener{
        void onItemClick(ContactCompanyAdapter adapter, View view, int position, int section);
        void onCheckOnSelected(boolean isSelected, int position);
    }

    /**
     * Sorts the incoming list in place with MemberComparator, then appends it after the first
     * section's rows. Nothing is added when there are no sections or the first section has no
     * list, and this method sends no change notification.
     */
    public void addMemberList(ArrayList<MemberData> memberList) {
        Collections.sort(memberList, new MemberDataManager.MemberComparator());
        if (mEntDataList.size() > 0) {
            int entId = mEntDataList.get(0).getEntId();
            ArrayList<Object> memberItems = mEntGroups.get(entId);
            if (memberItems != null) {
                memberItems.addAll(memberList);
                mEntGroups.put(entId, memberItems);
            }
        }
    }

    /**
     * New empty containers replace the fields, so the lists given to the constructor keep their
     * contents.
     */
    public void clearList() {
        mEntDataList = new ArrayList<>();
        mEntGroups = new SparseArray<>();
        notifyDataSetChanged();
    }

    /**
     * Returns the first section's live row list itself, not a copy, or null when there is no
     * usable first entry.
     */
    public ArrayList<Object> getCheckList() {
        if (mEntDataList == null || mEntGroups == null || mEntDataList.isEmpty() || mEntDataList.get(0) == null) {
            return null;
        }
        return mEntGroups.get(mEntDataList.get(0).getEntId());
    }

    /**
     * Searches only the first section. It clears the selected flag of the first MemberData with
     * the same member id, refreshes the list and stops; with no match nothing changes.
     */
    public void unSelect(MemberData item) {
        if (mEntDataList.isEmpty()) {
            return;
        }
        int entId = mEntDataList.get(0).getEntId();
        ArrayList<Object> members = mEntGroups.get(entId);
        if (members == null) {
            return;
        }
        for (Object memberItem : members) {
            if (!(memberItem instanceof MemberData)){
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
