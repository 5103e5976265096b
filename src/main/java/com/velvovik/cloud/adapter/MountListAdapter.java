/*
 * Feeds a pinned-header sectioned list. Each section is an enterprise from mEntDataList, and its
 * rows are the CompareMount entries stored under that enterprise's id in mGroupedMounts. Both the
 * constructor and setList drop enterprises with no mounts and sort the rest by ascending id. After
 * that, section i maps to mEntDataList.get(i) and its rows to mGroupedMounts.get(entId). setList
 * carries the selected mount across a data swap by matching mount ids. The adapter registers as a
 * news-flag listener with ChatDataBaseManager and refreshes on every news event.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.net.ChatDataBaseManager;
import com.velvovik.cloud.net.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class MountListAdapter extends SectionedBaseAdapter implements ChatDataBaseManager.NewsFlagListener {
	
	private LayoutInflater mInflater;
	private SparseArray<ArrayList<CompareMount>> mGroupedMounts;
	private ArrayList<EntData> mEntDataList;
	
	private Context mContext;
	
	/**
	 * Orders by ascending enterprise id, using explicit comparisons, so large ids of opposite sign
	 * cannot overflow as a subtraction would. For example, ids 7 and 3 return 1, so 3 sorts first.
	 * Any non-EntData argument fails the cast. ShareMountListAdapter reuses it.
	 */
	public static class EntIdComparator implements Comparator<Object> {

		@Override
		public int compare(Object o1, Object o2) {
			EntData r1 = (EntData) o1;
			EntData r2 = (EntData) o2;
			if (r1.getEntId() > r2.getEntId()) {
				return 1;
			}
			if (r1.getEntId() < r2.getEntId()) {
				return -1;
			}
			return 0;
		}
	}
	
	static class ViewItemHolder {
		TextView name;
		ImageView pic;
		View selectedView;
	}

	static class ViewHeaderHolder {
		TextView name;
	}
	
	public MountListAdapter(Context ctx, SparseArray<ArrayList<CompareMount>> mGroupedMounts, ArrayList<EntData> entDatas) {
		this.mContext = ctx;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mGroupedMounts = mGroupedMounts;
		mEntDataList = entDatas;
		ChatDataBaseManager.getInstance().addNewsFlagListener(this);
		// Pruning must read mGroupedMounts, so the map has to be assigned before this call. Both
		// calls edit the caller's list in place.
		removeErrorList();
		sortEntList();
	}
	

	/**
	 * Out-of-range indexes yield null instead of throwing, so getCountForSection returns 0 and
	 * getItem returns null for them.
	 */
	private EntData getEntData(int index) {
		try {
			return mEntDataList.get(index);
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
	}
	
	private ArrayList<CompareMount> getMountsFromEntId(int entId) {
		return mGroupedMounts.get(entId);
	}
	
	/**
	 * Must run before the field is replaced, because it reads the old map. 0 stands for "none
	 * selected". The scan breaks only its inner loop, so if several groups hold a selected mount,
	 * the one in the highest-keyed group wins. In the new map, the matching mount is flagged in
	 * every group that holds it.
	 */
	private void reFlagSelectedMount(SparseArray<ArrayList<CompareMount>> newMounts) {
		int selectedMountId = 0;
		//old工作空间中的
		for (int i = 0; i < mGroupedMounts.size(); i++) {
			int entId = mGroupedMounts.keyAt(i);
			ArrayList<CompareMount> compareMounts = mGroupedMounts.get(entId);
			for (CompareMount compareMount : compareMounts) {
				if (compareMount.isSelected()) {
					selectedMountId = compareMount.getMountId();
					break;
				}
			}
		}
		//从old中获取后保存到new中
		for (int i = 0; i < newMounts.size(); i++) {
			int entId = newMounts.keyAt(i);
			ArrayList<CompareMount> compareMounts = newMounts.get(entId);
			for (CompareMount compareMount : compareMounts) {
				if (compareMount.getMountId() == selectedMountId) {
					compareMount.setSelected(true);
					break;
				}
			}
		}
		
		mGroupedMounts = newMounts;
	}
	
	/**
	 * Removes enterprises whose id maps to a null or empty list, so every remaining section has at
	 * least one row.
	 */
	private void removeErrorList() {
		
		Iterator<EntData> iterator = mEntDataList.iterator();
		while (iterator.hasNext()) {
			EntData entData = iterator.next();
			if (mGroupedMounts.get(entData.getEntId()) == null||mGroupedMounts.get(entData.getEntId()).size()==0) {
				iterator.remove();
			}
		}
	}
	private void sortEntList() {
		EntIdComparator c = new EntIdComparator();
		Collections.sort(mEntDataList, c);
	}
	@Override
	public int getCountForSection(int sectionIndex) {
		EntData data = getEntData(sectionIndex);
		if (data == null) {
			return 0;
		}
		int entId = data.getEntId();
		if (getMountsFromEntId(entId)!= null) {
			
			return mGroupedMounts.get(entId).size();
		}
		return 0;
	}

	@Override
	public Object getItem(int section, int position) {
		EntData data = getEntData(section);
		if (data == null) {
			return null;
		}
		ArrayList<CompareMount> mounts = getMountsFromEntId(data.getEntId());
		if (mounts != null) {
			return mounts.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int section, int position) {
		return position;
	}

	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		ViewItemHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mount_item, null);
			holder = new ViewItemHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.team_item_name);
			holder.pic = (ImageView) convertView
					.findViewById(R.id.team_item_pic_iv);
			holder.selectedView = convertView.findViewById(R.id.team_item_selected_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewItemHolder) convertView.getTag();
		}
		// Reads the lists directly, relying on removeErrorList having left a non-empty list for
		// every section.
		int entId = mEntDataList.get(section).getEntId();
		CompareMount data = mGroupedMounts.get(entId).get(position);
		holder.name.setText(data.getOrgName());
		ImageLoader.getInstance().loadImage(mContext, data, holder.pic);
		holder.selectedView.setVisibility(data.isSelected() ? View.VISIBLE : View.GONE);
		return convertView;
	}

	@Override
	public int getSectionCount() {
		return mEntDataList.size();
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		ViewHeaderHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.slidingmenu_header_item, null);
			holder = new ViewHeaderHolder();
			holder.name = (TextView) convertView.findViewById(R.id.sliding_menu_item_header);
			convertView.setTag(holder);
		} else {
			holder = (ViewHeaderHolder) convertView.getTag();
		}
		holder.name.setText(mEntDataList.get(section).getEntName());
		return convertView;
	}
	
	public void setList(SparseArray<ArrayList<CompareMount>> compareMounts, ArrayList<EntData> entDatas) {
		// The lock is the map held on entry, and reFlagSelectedMount replaces the field, so the
		// next call locks the new map. This method does not call notifyDataSetChanged.
		synchronized (mGroupedMounts) {
			reFlagSelectedMount(compareMounts);
			mEntDataList = entDatas;
			removeErrorList();
			sortEntList();
		}
	}


	@Override
	public void onNewsComing() {
		notifyDataSetChanged();
	}

}
