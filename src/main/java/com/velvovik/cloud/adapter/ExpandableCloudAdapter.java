/*
 * Feeds an IphoneTreeView a two-level list in which each group is an EntData and its children are
 * the CompareMount list stored under its entity id. When the cuts list is non-empty, an extra
 * group goes in at position 0, titled from mTopName, with the cuts entries as its children, and
 * every EntData group shifts down by one. getGroup, getChildrenCount, getChild, the view builders
 * and the pinned-header methods all repeat this position mapping, so they must change together.
 * Groups without mounts are pruned on construction and in setList, and pinned-header open state is
 * kept per entity id.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.FavoritesItemData;
import com.velvovik.cloud.net.ImageLoader;
import com.velvovik.cloud.views.IphoneTreeView;
import com.velvovik.library.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ExpandableCloudAdapter extends BaseExpandableListAdapter implements IphoneTreeView.IphoneTreeHeaderAdapter {
    private static final String TAG = "ExpandableCloudAdapter";
    private Context mContext;
    private IphoneTreeView mExpandableListView;
    private ArrayList<EntData> mEntDataList;
    /**
     * Maps an entity id to its mounts. After removeErrorList, every EntData left in mEntDataList
     * has a non-empty entry here.
     */
    private SparseArray<ArrayList<CompareMount>> mChildGroupedMounts;
    /**
     * Header open/closed status keyed by entity id, not by position. The extra top group is stored
     * under -1.
     */
    private HashMap<Integer, Integer> mGroupStatusMap;
    /**
     * Entries for the extra top group: CompareMount rows, or Integer labels that getChildView
     * turns into favorite or shortcut rows. It must not be null, because size() is called on it
     * throughout.
     */
    private ArrayList<Object> mCutsDatasArray;
    private ArrayList<FavoritesItemData> favoritesList;
    /**
     * Localized color names in the same order as circleIconIds, so a favorite's stored color name
     * maps to an icon by its index.
     */
    private ArrayList<String> colorList;
    /**
     * Holds a single title, used only for the extra top group at position 0.
     */
    private ArrayList<String> mTopName;

    /**
     * Indexed by the position of a color name in colorList, so the two must stay the same length
     * and order.
     */
    final int circleIconIds[] = new int[]{
            R.drawable.circle_red,
            R.drawable.circle_orange,
            R.drawable.circle_yellow,
            R.drawable.circle_green,
            R.drawable.circle_blue,
            R.drawable.circle_purple
    };

    public static final int GROUP_STICKY_ID = -1;
    public static final int GROUP_STATUE_CLOSE = 0;
    public static final int GROUP_STATUE_OPEN = 1;

    public ExpandableCloudAdapter(Context mContext, IphoneTreeView mExpandableListView, SparseArray<ArrayList<CompareMount>> mMountsMap, ArrayList<EntData> mEntDataList, ArrayList<Object> mCutsDatas, ArrayList<FavoritesItemData> favoritesList) {
        this.mContext = mContext;
        this.mExpandableListView = mExpandableListView;
        this.mChildGroupedMounts = mMountsMap;
        this.mEntDataList = mEntDataList;
        this.mCutsDatasArray = mCutsDatas;
        mGroupStatusMap = new HashMap<>();
        this.favoritesList = favoritesList;
        mTopName = new ArrayList<>();
        mTopName.add(mContext.getResources().getString(R.string.lib_setting_to_top));
        colorList = new ArrayList<String>();
        colorList.add(mContext.getResources().getString(R.string.fav_color_red));
        colorList.add(mContext.getResources().getString(R.string.fav_color_orange));
        colorList.add(mContext.getResources().getString(R.string.fav_color_yellow));
        colorList.add(mContext.getResources().getString(R.string.fav_color_green));
        colorList.add(mContext.getResources().getString(R.string.fav_color_blue));
        colorList.add(mContext.getResources().getString(R.string.fav_color_purple));
        // Runs only after both maps are assigned, because it reads mChildGroupedMounts for each
        // EntData.
        removeErrorList();
    }

    /**
     * Removes, in place, every EntData whose id has no list or an empty list in the mount map. The
     * list removed from is the caller's own list. For example, ids 5 and 7 with mounts {5: [a], 7:
     * []} leave only id 5, so no group shows with zero children.
     */
    private void removeErrorList() {
        Iterator<EntData> it = mEntDataList.iterator();
        while (it.hasNext()) {
            EntData item = it.next();
            if (mChildGroupedMounts.get(item.getEntId()) == null) {
                it.remove();
                continue;
            }
            if (mChildGroupedMounts.get(item.getEntId()).size() == 0) {
                it.remove();
            }
        }
    }

    /**
     * Returns null instead of throwing when the position is outside the list, so getChild and
     * getChildrenCount return null or 0 for such a position.
     */
    private EntData getEntData(int groupPosition) {
        try {
            return mEntDataList.get(groupPosition);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    private ArrayList<CompareMount> getMountsFromEntId(int groupId) {
        return mChildGroupedMounts.get(groupId);
    }

    /**
     * With cuts present, group 0 returns the raw cuts entry, either a CompareMount or an Integer
     * label, and group g returns a mount of EntData g-1. Otherwise group g maps directly to
     * EntData g.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (mCutsDatasArray.size() == 0) {
            EntData ed = getEntData(groupPosition);
            if (ed == null) return null;
            ArrayList<CompareMount> mountList = getMountsFromEntId(ed.getEntId());
            return mountList != null ? mountList.get(childPosition) : null;
        } else {
            if (groupPosition == 0) {
                return mCutsDatasArray.get(childPosition);
            } else {
                EntData ed = getEntData(groupPosition - 1);
                if (ed == null) return null;
                ArrayList<CompareMount> mountList = getMountsFromEntId(ed.getEntId());
                return mountList != null ? mountList.get(childPosition) : null;
            }
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Counts follow the same mapping as getChild. For example, with 2 cuts entries and EntData [A,
     * B], group 0 has 2 children and group 2 has as many as B's mount list.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (mCutsDatasArray.size() == 0) {
            EntData ed = getEntData(groupPosition);
            if (ed == null) return 0;
            int entID = ed.getEntId();
            if (getMountsFromEntId(entID) == null) return 0;
            return mChildGroupedMounts.get(entID).size();
        } else {
            if (groupPosition == 0) {
                return mCutsDatasArray.size();
            } else {
                EntData ed = getEntData(groupPosition - 1);
                if (ed == null) return 0;
                int entID = ed.getEntId();
                if (getMountsFromEntId(entID) == null) return 0;
                return mChildGroupedMounts.get(entID).size();
            }
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (mCutsDatasArray.size() == 0) {
            return mEntDataList.get(groupPosition);
        } else {
            if (groupPosition == 0) {
                return mTopName.get(groupPosition);
            } else {
                return mEntDataList.get(groupPosition - 1);
            }
        }
    }

    @Override
    public int getGroupCount() {
        // One more group than there are EntData items whenever cuts exist. For example, 3 EntData
        // plus any cuts gives 4 groups.
        return mCutsDatasArray.size() != 0 ? mEntDataList.size() + 1 : mEntDataList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public static class GroupHolder {
        TextView nameView;
        TextView countView;
        ImageView indicatorView;
    }

    public static class ChildHolder {
        ImageView iconView;
        TextView titleView;
        TextView descView;
        TextView capacityView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            holder = new GroupHolder();
            // Views are built once and their subviews cached in a GroupHolder tag. Recycled views
            // skip the inflate and the lookups.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cloud_fragment_group, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.group_name);
            holder.countView = (TextView) convertView.findViewById(R.id.group_count);
            holder.indicatorView = (ImageView) convertView.findViewById(R.id.group_indicator);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        if (mCutsDatasArray.size() == 0) {
            holder.nameView.setText(mEntDataList.get(groupPosition).getEntName());
            // The count is shown in parentheses, for example "(3)", and comes from
            // getChildrenCount, so it uses the same group mapping.
            holder.countView.setText("(" + getChildrenCount(groupPosition) + ")");
            if (isExpanded) {
                // The arrow shows item_down when the group is expanded and item_right when it is
                // collapsed.
                holder.indicatorView.setImageResource(R.drawable.item_down);
            } else {
                holder.indicatorView.setImageResource(R.drawable.item_right);
            }
        } else {
            if (groupPosition == 0) {
                holder.nameView.setText(mTopName.get(groupPosition));
                holder.countView.setText("(" + getChildrenCount(groupPosition) + ")");
                if (isExpanded) {
                    holder.indicatorView.setImageResource(R.drawable.item_down);
                } else {
                    holder.indicatorView.setImageResource(R.drawable.item_right);
                }
            } else {
                holder.nameView.setText(mEntDataList.get(groupPosition - 1).getEntName());
                holder.countView.setText("(" + getChildrenCount(groupPosition) + ")");
                if (isExpanded) {
                    holder.indicatorView.setImageResource(R.drawable.item_down);
                } else {
                    holder.indicatorView.setImageResource(R.drawable.item_right);
                }
            }
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        CompareMount mount = null;
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cloud_fragment_child, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.item_icon_iv);
            holder.titleView = (TextView) convertView.findViewById(R.id.item_title_tv);
            holder.capacityView = (TextView) convertView.findViewById(R.id.tv_child_item_capacity);
            holder.descView = (TextView) convertView.findViewById(R.id.item_desc_tv);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        int entID;
        // Without cuts there are no label rows, so every child is a mount of the EntData at this
        // position.
        if (mCutsDatasArray.size() == 0) {
            entID = mEntDataList.get(groupPosition).getEntId();
            mount = mChildGroupedMounts.get(entID).get(childPosition);
            holder.titleView.setText(mount.getOrgName());
            holder.capacityView.setText(Util.formatFileSize(mContext, mount.getUse()));
            holder.descView.setText(String.format(mContext.getResources().getString(R.string.library_child_member_count), mount.getMemberCount()));
        } else {
            // Label rows hide these two views. A recycled view may still have them hidden, so they
            // are made visible again before any cuts-mode binding.
            holder.capacityView.setVisibility(View.VISIBLE);
            holder.descView.setVisibility(View.VISIBLE);
            if (groupPosition == 0) {
                Object obj = mCutsDatasArray.get(childPosition);
                if (obj instanceof CompareMount) {
                    mount = (CompareMount) obj;
                    holder.titleView.setText(mount.getOrgName());
                    holder.capacityView.setText(Util.formatFileSize(mContext, mount.getUse()));
                    holder.descView.setText(String.format(mContext.getResources().getString(R.string.library_child_member_count), mount.getMemberCount()));
                } else {
                    // Any cuts entry that is not a CompareMount is unboxed as an Integer label.
                    // Positive values are favorite ids, and values of zero or below are fixed
                    // shortcuts.
                    int label = (int) obj;
                    if (label > 0) {
                        // The title and icon are cleared first, so a label that matches no
                        // favorite shows a blank row instead of stale content from a recycled
                        // view.
                        holder.titleView.setText("");
                        holder.iconView.setImageDrawable(null);
                        holder.capacityView.setVisibility(View.GONE);
                        holder.descView.setVisibility(View.GONE);
                        if (favoritesList != null) {
                            for (int i = 0, j = favoritesList.size(); i < j; i++) {
                                FavoritesItemData favoritesData = favoritesList.get(i);
                                if (label == favoritesData.getId()) {
                                    holder.titleView.setText(favoritesData.getName());
                                    String color = favoritesData.getColor();
                                    // A color name not found in colorList gives -1, which falls
                                    // back to the first circle icon. For example, the third name
                                    // in colorList maps to circleIconIds[2].
                                    int icon = colorList.indexOf(color);
                                    if (icon == -1) {
                                        holder.iconView.setImageResource(circleIconIds[0]);
                                    } else {
                                        holder.iconView.setImageResource(circleIconIds[icon]);
                                    }
                                }
                                holder.capacityView.setVisibility(View.GONE);
                                holder.descView.setVisibility(View.GONE);
                            }
                        }
                        // Label rows return here, before the ImageLoader call at the end, so their
                        // icon comes only from the resource set above.
                        return convertView;
                    } else {
                        // -1: starred files, -10: last visited files
                        switch (label) {
                            case -1:
                                holder.iconView.setImageResource(R.drawable.ic_my_favorites);
                                holder.titleView.setText(mContext.getResources().getString(R.string.star_file));
                                break;
                            case -10:
                                holder.iconView.setImageResource(R.drawable.ic_file_lastvisit);
                                holder.titleView.setText(mContext.getResources().getString(R.string.file_last_visit));
                                break;
                            default:
                                // Labels of zero or below other than -1 and -10 return the view as
                                // it was bound before.
                                return convertView;
                        }
                        holder.capacityView.setVisibility(View.GONE);
                        holder.descView.setVisibility(View.GONE);
                    }
                    return convertView;
                }
            } else {
                entID = mEntDataList.get(groupPosition - 1).getEntId();
                mount = mChildGroupedMounts.get(entID).get(childPosition);
                holder.titleView.setText(mount.getOrgName());
                holder.capacityView.setText(Util.formatFileSize(mContext, mount.getUse()));
                holder.descView.setText(String.format(mContext.getResources().getString(R.string.library_child_member_count), mount.getMemberCount()));
            }
        }
        // Only mount rows reach this point, so mount is set and its icon is loaded into the cached
        // ImageView.
        ImageLoader.getInstance().loadImage(mContext, mount, holder.iconView);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getTreeHeaderState(int groupPosition, int childPosition) {
        // 2: header pushed up, 0: header gone, 1: header visible
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            // Also matches a group with no children when childPosition is -1, since 0 - 1 equals
            // -1. That case returns 2 before the collapsed check.
            return 2;
        } else if (childPosition == -1
                && !mExpandableListView.isGroupExpanded(groupPosition)) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Fills the pinned header with the same name and "(count)" text as getGroupView, using the
     * same position mapping.
     */
    @Override
    public void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha) {
        if (mCutsDatasArray.size() == 0) {
            ((TextView) header.findViewById(R.id.head_group_name)).setText(mEntDataList.get(groupPosition).getEntName());
            ((TextView) header.findViewById(R.id.head_group_count)).setText("(" + getChildrenCount(groupPosition) + ")");
        } else {
            if (groupPosition == 0) {
                ((TextView) header.findViewById(R.id.head_group_name)).setText(mTopName.get(groupPosition));
                ((TextView) header.findViewById(R.id.head_group_count)).setText("(" + getChildrenCount(groupPosition) + ")");
            } else {
                ((TextView) header.findViewById(R.id.head_group_name)).setText(mEntDataList.get(groupPosition - 1).getEntName());
                ((TextView) header.findViewById(R.id.head_group_count)).setText("(" + getChildrenCount(groupPosition) + ")");
            }
        }
    }

    /**
     * Looks up the group's entity id, or -1 for the top cuts group. Groups never clicked report
     * GROUP_STATUE_CLOSE.
     */
    @Override
    public int getHeadViewClickStatus(int groupPosition) {
        int entID;
        Object obj = getGroup(groupPosition);
        if (obj instanceof EntData)
            entID = ((EntData) obj).getEntId();
        else
            entID = -1;
        if (mGroupStatusMap.containsKey(entID)) {
            return mGroupStatusMap.get(entID);
        } else
            return GROUP_STATUE_CLOSE;

    }

    /**
     * Stores the status under the entity id, so a group keeps its state when its position changes
     * after setList.
     */
    @Override
    public void onHeadViewClick(int groupPosition, int status) {
        int entID;
        Object obj = getGroup(groupPosition);
        if (obj instanceof EntData)
            entID = ((EntData) obj).getEntId();
        else
            entID = -1;
        mGroupStatusMap.put(entID, status);
    }

    /**
     * Returns the live map, so changes to it affect the adapter directly.
     */
    public HashMap<Integer, Integer> getGroupStatusMap() {
        return mGroupStatusMap;
    }

    public void setGroupStatusMap(HashMap<Integer, Integer> mGroupStatusMap) {
        this.mGroupStatusMap = mGroupStatusMap;
    }

    /**
     * Replaces all data sources and prunes empty groups. It does not notify observers itself.
     */
    public void setList(SparseArray<ArrayList<CompareMount>> mountsMap, ArrayList<EntData> mountList, ArrayList<Object> cuts, ArrayList<FavoritesItemData> list) {
        this.mChildGroupedMounts = mountsMap;
        this.mEntDataList = mountList;
        this.mCutsDatasArray = cuts;
        this.favoritesList = list;
        removeErrorList();
    }

}
