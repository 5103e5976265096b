/*
 * Backs a sectioned list for choosing a mount to share. An extra leading section of mounts from
 * mCutsDatasMap appears only when that list is non-empty, and it shifts every enterprise section
 * down by one. For example, 2 cut mounts and 3 enterprises give 4 sections: section 0 is the cut
 * list and section 2 maps to mEntDataList.get(1). Enterprise pruning and id sorting match
 * MountListAdapter and reuse its comparator. Row clicks pass through SectionAdapter first, then go
 * to the OnItemClickListener.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.net.ImageLoader;
import com.velvovik.library.pinnedlist.SectionAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class ShareMountListAdapter extends SectionAdapter {

	private LayoutInflater mInflater;
	private SparseArray<ArrayList<CompareMount>> mGroupedMounts;
	private ArrayList<EntData> mEntDataList;
	private ArrayList<CompareMount> mCutsDatasMap;

	private Context mContext;

	static class ViewItemHolder {
		TextView name;
		ImageView pic;
	}

	static class ViewHeaderHolder {
		TextView count;
		TextView name;
	}

	public ShareMountListAdapter(Context context,
								 SparseArray<ArrayList<CompareMount>> groupedMounts,
								 ArrayList<EntData> entDatas,
								 ArrayList<CompareMount> cutsDatasMap,
								 OnItemClickListener listener) {
		mGroupedMounts = groupedMounts;
		mEntDataList = entDatas;
		mCutsDatasMap = cutsDatasMap;
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mListener = listener;
		removeNoUseList();
		sortList();
	}

	private ArrayList<CompareMount> getMountsFromEntId(int entId) {
		return mGroupedMounts.get(entId);
	}

	/**
	 * Edits the caller's lists in place. It drops enterprises without mounts, and cut entries
	 * whose ent id is 0, before any section is counted.
	 */
	private void removeNoUseList() {
		Iterator<EntData> iterator = mEntDataList.iterator();
		while (iterator.hasNext()) {
			EntData entData = iterator.next();
			if (mGroupedMounts.get(entData.getEntId()) == null
					|| mGroupedMounts.get(entData.getEntId()).size() == 0) {
				iterator.remove();
			}
		}

		Iterator<CompareMount> iteratorError = mCutsDatasMap.iterator();
		while (iteratorError.hasNext()) {
			CompareMount compareMount = iteratorError.next();
			if (compareMount.getEntId() == 0) {
				iteratorError.remove();
			}
		}
	}

	private void sortList() {
		MountListAdapter.EntIdComparator c = new MountListAdapter.EntIdComparator();
		Collections.sort(mEntDataList, c);
	}

	@Override
	public Object getRowItem(int section, int row) {

		ArrayList<CompareMount> mounts = null;
		// The same section-to-list mapping appears in getRowView, getSectionHeaderView and
		// numberOfRows; change all four together.
		if (mCutsDatasMap.size() > 0) {
			if (section == 0) {
				mounts = mCutsDatasMap;
			} else {
				int entId = mEntDataList.get(section - 1).getEntId();
				mounts = mGroupedMounts.get(entId);
			}
		} else {
			int entId = mEntDataList.get(section).getEntId();
			mounts = mGroupedMounts.get(entId);
		}
		// For enterprise sections the list is never null, because removeNoUseList dropped every
		// enterprise whose list was missing or empty.
		return mounts.get(row);
	}

	@Override
	public View getRowView(int section, int row, View convertView,
			ViewGroup parent) {
		ViewItemHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.share_mount_item, null);
			holder = new ViewItemHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.team_item_name);
			holder.pic = (ImageView) convertView
					.findViewById(R.id.team_item_pic_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewItemHolder) convertView.getTag();
		}

		ArrayList<CompareMount> mounts = null;
		if (mCutsDatasMap.size() > 0) {
			if (section == 0) {
				mounts = mCutsDatasMap;
			} else {
				int entId = mEntDataList.get(section - 1).getEntId();
				mounts = mGroupedMounts.get(entId);
			}
		} else {
			int entId = mEntDataList.get(section).getEntId();
			mounts = mGroupedMounts.get(entId);
		}
		CompareMount compareMount = mounts.get(row);

		holder.name.setText(compareMount.getOrgName());
		ImageLoader.getInstance().loadImage(mContext, compareMount, holder.pic);
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		ViewHeaderHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.share_mount_header, null);
			holder = new ViewHeaderHolder();
			holder.name = (TextView) convertView.findViewById(R.id.share_mount_ent_item_name);
			holder.count = (TextView) convertView.findViewById(R.id.share_mount_ent_item_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHeaderHolder) convertView.getTag();
		}
		
		int index;
		if (mCutsDatasMap.size() > 0) {
			if (section == 0) {
				// The cut section has no enterprise, so it returns early with a fixed title and
				// its own size as the count.
				holder.name.setText(R.string.lib_setting_to_top);
				holder.count.setText("(" + mCutsDatasMap.size() + ")");
				return convertView;
			} else {
				index = section - 1;
			}
		} else {
			index = section;
		}
		int entId = mEntDataList.get(index).getEntId();
		int count = mGroupedMounts.get(entId).size();
		holder.name.setText(mEntDataList.get(index).getEntName());
		holder.count.setText("(" + count + ")");
		return convertView;
	}

	@Override
	public boolean hasSectionHeaderView(int section) {
		return true;
	}

	@Override
	public int numberOfRows(int section) {
		// A negative section is clamped to 0, which then reads as the cut section or the first
		// enterprise.
		int sec = 0;
		if (section > 0) {
			sec = section;
		}
		if (mCutsDatasMap.size() > 0) {
			if (sec == 0) {
				return mCutsDatasMap.size();
			} else {
				sec = section - 1;
			}
		}
		ArrayList<CompareMount> mounts = getMountsFromEntId(mEntDataList.get(sec).getEntId());
		if (mounts != null) {
			return mounts.size();
		}
		return 0;
	}

	@Override
	public int numberOfSections() {
		int count = mEntDataList.size();
		// The cut section counts only when, after filtering, at least one entry remains.
		if (mCutsDatasMap.size() > 0) {
			count++;
		}
		return count;
	}

	/**
	 * Unlike MountListAdapter.setList, this prunes, sorts and refreshes in one call. It keeps no
	 * selection state.
	 */
	public void setMountList(SparseArray<ArrayList<CompareMount>> groupedMounts,
			ArrayList<EntData> entDatas, ArrayList<CompareMount> cutsDatasMap) {

		mGroupedMounts = groupedMounts;
		mEntDataList = entDatas;
		mCutsDatasMap = cutsDatasMap;
		removeNoUseList();
		sortList();
		notifyDataSetChanged();
	}

	/**
	 * Called on every row click with no null check, so the constructor must be given a non-null
	 * listener.
	 */
	private OnItemClickListener mListener;

	public interface OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int section,
				int row, long id);
	}

	@Override
	public void onRowItemClick(AdapterView<?> parent, View view, int section,
			int row, long id) {
		super.onRowItemClick(parent, view, section, row, id);
		mListener.onItemClick(parent, view, section, row, id);
	}

}
