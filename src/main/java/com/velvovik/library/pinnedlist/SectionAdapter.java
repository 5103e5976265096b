/*
 * Maps the flat positions a ListView uses onto (section, row) pairs. A section with a header takes
 * one extra position before its rows, and row -1 stands for that header. Every position-based
 * method goes through locate, which walks the sections from the first one on each call. getCount
 * and locate therefore rely on numberOfRows and hasSectionHeaderView giving the same answers
 * between calls.
 */
package com.velvovik.library.pinnedlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * List adapter made of sections, each an optional header row followed by its rows. Subclasses
 * give the sections and rows; the flat list positions ListView works with are mapped here.
 */
public abstract class SectionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * Values returned by getItemViewType; each must stay below getViewTypeCount, which is 2.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ROW = 1;

    public abstract int numberOfSections();

    public abstract int numberOfRows(int section);

    public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

    public abstract Object getRowItem(int section, int row);

    /**
     * Decides whether the section takes a header position; when true, getSectionHeaderView must
     * return a view for it.
     */
    public boolean hasSectionHeaderView(int section) {
        return false;
    }

    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * Called when a row (not a header) is tapped.
     */
    public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0; section < numberOfSections(); section++) {
            count += numberOfRows(section) + (hasSectionHeaderView(section) ? 1 : 0);
        }
        return count;
    }

    /**
     * The section holding the flat position.
     */
    public int getSection(int position) {
        return locate(position)[0];
    }

    /**
     * The row of the flat position inside its section, -1 for the section's header.
     */
    public int getRowInSection(int position) {
        return locate(position)[1];
    }

    public boolean isSectionHeader(int position) {
        return locate(position)[1] == -1;
    }

    /**
     * Returns {section, row}. Example: section 0 has a header and 2 rows, so it covers positions 0
     * to 2; position 0 gives {0, -1} and position 2 gives {0, 1}. A headerless section 1 then
     * starts at 3, so position 3 gives {1, 0}.
     */
    private int[] locate(int position) {
        int start = 0;
        int sections = numberOfSections();
        for (int section = 0; section < sections; section++) {
            boolean header = hasSectionHeaderView(section);
            int size = numberOfRows(section) + (header ? 1 : 0);
            if (position < start + size) {
                int offset = position - start;
                return new int[]{section, header ? offset - 1 : offset};
            }
            start += size;
        }
        // A position at or past getCount() gives the last section with row -1. With no sections
        // this is {-1, -1}.
        return new int[]{sections - 1, -1};
    }

    @Override
    public Object getItem(int position) {
        int[] place = locate(position);
        // Header positions have no item, so null is returned for them.
        return place[1] == -1 ? null : getRowItem(place[0], place[1]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? TYPE_HEADER : TYPE_ROW;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False, so ListView asks isEnabled for each position; header positions are then disabled
        // and give no item clicks.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isSectionHeader(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] place = locate(position);
        if (place[1] == -1) {
            return getSectionHeaderView(place[0], convertView, parent);
        }
        return getRowView(place[0], place[1], convertView, parent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int[] place = locate(position);
        // Header positions are skipped, so onRowItemClick only gets row indexes of 0 or more.
        if (place[1] != -1) {
            onRowItemClick(parent, view, place[0], place[1], id);
        }
    }
}
