/*
 * Renders a pick list of members. Each row shows a highlighted name, the email or user id, an
 * avatar, a super-member flag, and either a check box or a status marker, chosen by the check mode
 * and the member's state. The constructor keeps an unsorted clone in allItems and sorts the
 * caller's list in place with MemberDataManager.MemberComparator. Every row click goes through one
 * shared listener, which reads the row position from a tag and forwards it to
 * ItemDataSelectListener. Selection lives on the MemberData objects themselves, so selectAll and
 * unSelect change those flags and then refresh.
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
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.net.ImageLoader;
import com.velvovik.cloud.net.MemberDataManager;
import com.velvovik.library.data.ItemDataSelectListener;

import java.util.ArrayList;
import java.util.Collections;

public class MemberSelectAdapter extends MemberFilterWordAdapter<MemberData>{
	private Context mContext;
	private LayoutInflater mInflater;
	private ItemDataSelectListener mListener;
	/**
	 * Picks check mode or navigation mode, both in getView and in the click handler; it is fixed
	 * at construction.
	 */
	private boolean isCheck=false;
	/**
	 * When this is null, getView leaves the super-member flag's visibility as the layout or a
	 * recycled row last set it.
	 */
	private EntData mEntData;

	public static class ViewItemHolder {
		ImageView avatar;
		TextView name;
		TextView desc;
		TextView superMemberFlag;
		ImageView statusIcon;
		ImageView checkIcon;
		TextView inactivatedText;
		LinearLayout itemLayout;
	}
	
	public MemberSelectAdapter(Context mContext, ArrayList<MemberData> mList,
							   ItemDataSelectListener l, boolean isCheck,
							   EntData entData) {
		super(true);
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		this.items = mList;
		this.mListener = l;
		this.mEntData=entData;
		if (items!=null) {
			// The clone is taken before sorting, so allItems keeps the caller's order.
			// ArrayList.clone is shallow, so both lists share the same MemberData objects and
			// their selection flags.
			allItems= (ArrayList<MemberData>) items.clone();
			// items is the caller's own list, so the caller sees this sort too.
			Collections.sort(items, new MemberDataManager.MemberComparator());
		}
		this.isCheck=isCheck;
	}

	/**
	 * Sorts only the new batch and appends it after the existing rows. It does nothing when items
	 * is null, and it does not refresh the view.
	 */
	public void addList(ArrayList<MemberData> newList) {
		if (items!=null) {
			Collections.sort(newList, new MemberDataManager.MemberComparator());
			items.addAll(newList);
		}
	}

	@Override
	public int getCount() {
		return (items == null) ? 0 : items.size();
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
	public ArrayList<MemberData> getList() {
		return items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewItemHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.yk_member_select_item, null);
			holder = new ViewItemHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.yk_member_select_avatar_iv);
			holder.name = (TextView) convertView.findViewById(R.id.yk_member_select_name_tv);
			holder.desc = (TextView) convertView.findViewById(R.id.yk_member_select_desc_tv);
			holder.superMemberFlag = (TextView) convertView.findViewById(R.id.yk_member_select_super_member_flag_tv);
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.yk_member_status_iv);
			holder.inactivatedText = (TextView) convertView.findViewById(R.id.yk_member_status_inactivated_tv);
			holder.checkIcon = (ImageView) convertView.findViewById(R.id.yk_member_select_check_iv);
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.yk_member_select_item_ll);
			// The listener is attached once per inflated view. The row it acts on comes from the
			// position tag, which is set again on every bind.
			holder.itemLayout.setOnClickListener(mItemClick);
			convertView.setTag(holder);
		} else {
			holder = (ViewItemHolder) convertView.getTag();
		}
		
		// Recycled views move between positions, so the tag must be refreshed here or a click
		// would report the old row.
		holder.itemLayout.setTag(position);

		MemberData memberData = items.get(position);
		holder.name.setText(getHighlightString(mContext, memberData.getName(), memberData.getMemberLetter()));
		// A non-empty email is shown highlighted; otherwise the raw user id is shown without
		// highlighting.
		CharSequence desc = (!TextUtils.isEmpty(memberData.getEmail()) ? getHighlightString(mContext, memberData.getEmail(), "")
				: memberData.getUserId());
		holder.desc.setText(desc);


		ImageLoader.getInstance().loadImage(mContext, memberData, holder.avatar);

		if (mEntData!=null){
			if (memberData.getMemberId()==mEntData.getSuperMemberId()) {
				holder.superMemberFlag.setVisibility(View.VISIBLE);
			}else{
				holder.superMemberFlag.setVisibility(View.GONE);
			}
		}

		// Resets the recyclable state first, so a disabled or activated look from a previous row
		// does not leak into this one.
		holder.inactivatedText.setVisibility(View.GONE);
		holder.itemLayout.setEnabled(true);
		holder.itemLayout.setActivated(false);
		
		// In check mode, only state 1 gets a check box. Already-checked members get the gray box
		// and a disabled layout, which blocks their clicks. Others use the selector, driven by
		// isSelected. For example, state 1, unchecked and selected gives the selector in its
		// selected state.
		if (isCheck) {//需要Check
			if (memberData.getState() == 1) {
				holder.statusIcon.setVisibility(View.GONE);
				holder.checkIcon.setVisibility(View.VISIBLE);
				if (memberData.isChecked()) {
					holder.checkIcon.setBackgroundResource(R.drawable.checkbox_gray);
					holder.itemLayout.setEnabled(false);
				}else{
					holder.checkIcon.setBackgroundResource(R.drawable.check_box_selector);
					holder.checkIcon.setSelected(memberData.isSelected());
				}
			}else{
				holder.itemLayout.setActivated(true);
				holder.checkIcon.setVisibility(View.GONE);
				if (memberData.getState() == 2) {
					holder.inactivatedText.setVisibility(View.VISIBLE);
					holder.statusIcon.setVisibility(View.GONE);
				}else{
					holder.statusIcon.setVisibility(View.VISIBLE);
					holder.statusIcon.setBackgroundResource(R.drawable.yk_member_state_ic_disable);
				}
			}
		}else {//不需要Check
			holder.checkIcon.setVisibility(View.GONE);
			holder.statusIcon.setVisibility(View.VISIBLE);
			if (memberData.getState() == 1) {
				holder.statusIcon.setBackgroundResource(R.drawable.ic_right_nav);
			}else{
				holder.itemLayout.setActivated(true);
				if (memberData.getState() == 2) {
					holder.inactivatedText.setVisibility(View.VISIBLE);
					holder.statusIcon.setVisibility(View.GONE);
				}else{
					holder.statusIcon.setBackgroundResource(R.drawable.yk_member_state_ic_disable);
				}
			}
		}
		
		return convertView;
	}
	
	private View.OnClickListener mItemClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer)v.getTag();
			if (isCheck) {
				// Sends the inverse of the current selection. The adapter does not flip the flag
				// itself, so the listener decides and must refresh.
				mListener.onCheckOnSelected(!items.get(position).isSelected(), position);
			}else{
				mListener.onItemClick(position);
			}
		}
	};
	
	/**
	 * Sets every member, including checked and disabled ones, then refreshes once.
	 */
	public void selectAll(boolean select){
		if (items == null) {
			return;
		}
		for (MemberData memberData : items) {
			memberData.setSelected(select);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Matches by member id, clears only the first match and refreshes. If nothing matches, nothing
	 * happens.
	 */
	public void unSelect(MemberData memberData){
		for (MemberData data : items) {
			if (data.getMemberId()==memberData.getMemberId()) {
				data.setSelected(false);
				notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * The superclass replaces the list; the replacement is then sorted in place.
	 */
	@Override
	public void setList(ArrayList<MemberData> list) {
		super.setList(list);
		if (items!=null) {
			Collections.sort(items, new MemberDataManager.MemberComparator());
		}
	}
}
