/*
 * Feeds a sectioned list with pinned headers. Each section is one entry of the EntData list, and
 * its rows are the CompareMount entries stored in the SparseArray under that entry's ent id. The
 * constructor first drops entries whose mount list is missing or empty, so every remaining section
 * has at least one row and the view-building methods can index both collections directly. Header
 * views show the entry name and its row count. Row views show the mount's org name and an icon
 * loaded through ImageLoader, plus a member-count line in one of the two modes.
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
import com.velvovik.cloud.net.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class ContactMemberAdapter extends SectionedBaseAdapter {

    /**
     * Mode values compared in getItemView: 0 hides the description line, and 1 shows the mount's
     * member count in it.
     */
    public static final int MODE_ENT_LIBRARY_LIST = 0;
    public static final int MODE_CONTACT_MEMBER_LIBRARY_LIST = 1;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Keyed by ent id, not by section index; a section index maps to an id through mEntDataList.
     */
    private SparseArray<ArrayList<CompareMount>> mGroupedMounts;
    private ArrayList<EntData> mEntDataList;
    private int mMode;

    public ContactMemberAdapter(Context context, SparseArray<ArrayList<CompareMount>> mountdatas, ArrayList<EntData> entDataArrayList, int mode) {
        this.mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mGroupedMounts = mountdatas;
        mEntDataList = entDataArrayList;
        mMode = mode;
        // Must run before any view is requested, because it removes entries from the caller's own
        // list and so shifts section indices. Example: entries with ids 3 and 7 and mounts {3:
        // [m1, m2], 7: []} leave only id 3, so getSectionCount is 1 and getCountForSection(0) is
        // 2.
        removeErrorList();
    }

    /**
     * Returns null instead of throwing when the index is past the end, which lets
     * getCountForSection and getItem report 0 and null for out-of-range sections.
     */
    private EntData getEntData(int section) {
        try {
            return mEntDataList.get(section);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    private ArrayList<CompareMount> getMountsFromEntId(int entId) {
        return mGroupedMounts.get(entId);
    }

    public static class ViewHeaderHolder {
        TextView nameView;
        TextView countView;
    }

    public static class ViewItemHolder {
        ImageView iconView;
        TextView titleView;
        TextView descView;
    }

    private void removeErrorList() {//去除数据有问题的list
        // Removal goes through the iterator so the list can shrink during the walk without a
        // ConcurrentModificationException.
        for (Iterator<EntData> iterator = mEntDataList.iterator(); iterator.hasNext(); ) {
            EntData entData = iterator.next();
            if (mGroupedMounts.get(entData.getEntId()) == null || mGroupedMounts.get(entData.getEntId()).size() == 0) {
                iterator.remove();
            }
        }
    }

    @Override
    public int getCountForSection(int section) {//底下有多少个item
        EntData entData = getEntData(section);
        if (entData == null) {
            return 0;
        }

        int id = entData.getEntId();
        if (getMountsFromEntId(id) == null) {
            return 0;
        }

        return mGroupedMounts.get(id).size();
    }

    @Override
    public Object getItem(int section, int position) {
        EntData entData = getEntData(section);

        if (entData == null) {
            return null;
        }

        int id = entData.getEntId();
        ArrayList<CompareMount> list = getMountsFromEntId(id);

        if (list != null) {
            return list.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int section, int position) {
        // The id is the position within its section, so ids repeat across sections.
        return position;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        ViewItemHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.yk_contact_member_item, null);
            holder = new ViewItemHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.item_icon_iv);
            holder.titleView = (TextView) convertView.findViewById(R.id.item_title_tv);
            holder.descView = (TextView) convertView.findViewById(R.id.item_desc_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewItemHolder) convertView.getTag();
        }

        // Indexes directly and relies on removeErrorList having left a non-empty mount list for
        // every remaining entry.
        int entId = mEntDataList.get(section).getEntId();
        CompareMount mount = mGroupedMounts.get(entId).get(position);

        holder.titleView.setText(mount.getOrgName());

        if (mMode == MODE_ENT_LIBRARY_LIST) {
            holder.descView.setVisibility(View.GONE);
        } else if (mMode == MODE_CONTACT_MEMBER_LIBRARY_LIST) {
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setText(String.format(mContext.getResources().getString(R.string.library_child_member_count), mount.getMemberCount()));
        }

        ImageLoader.getInstance().loadImage(mContext, mount, holder.iconView);

        return convertView;
    }

    @Override
    public int getSectionCount() {
        return mEntDataList.size();
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        ViewHeaderHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.contact_header_item, null);
            holder = new ViewHeaderHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.contact_header_name);
            holder.countView = (TextView) convertView.findViewById(R.id.contact_header_count);

            convertView.setTag(holder);
        } else {
            holder = (ViewHeaderHolder) convertView.getTag();
        }

        int entId = mEntDataList.get(section).getEntId();
        // Uses the same mount list whose size getCountForSection returns, and shows it in
        // brackets, for example "(2)".
        int count = mGroupedMounts.get(entId).size();

        holder.nameView.setText(mEntDataList.get(section).getEntName());
        holder.countView.setText("(" + count + ")");

        return convertView;
    }

}
