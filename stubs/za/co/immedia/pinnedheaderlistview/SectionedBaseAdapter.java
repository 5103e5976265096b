// Stands in for za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter (JimiSmith/PinnedHeaderListView),
// which is not on Maven Central.
package za.co.immedia.pinnedheaderlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list adapter made of sections. Each section is one header row followed by its items, and the
 * flat list positions are mapped to (section, position in section); a header has position -1.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {
    private static final int ITEM_VIEW_TYPE = 0;
    private static final int HEADER_VIEW_TYPE = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public final int getCount() {
        int count = 0;
        int sectionCount = getSectionCount();
        for (int i = 0; i < sectionCount; i++) {
            count += getCountForSection(i) + 1;
        }
        return count;
    }

    @Override
    public final Object getItem(int position) {
        int positionInSection = getPositionInSectionForPosition(position);
        if (positionInSection == -1) {
            return null;
        }
        return getItem(getSectionForPosition(position), positionInSection);
    }

    @Override
    public final long getItemId(int position) {
        int positionInSection = getPositionInSectionForPosition(position);
        if (positionInSection == -1) {
            return -1;
        }
        return getItemId(getSectionForPosition(position), positionInSection);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        int positionInSection = getPositionInSectionForPosition(position);
        if (positionInSection == -1) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, positionInSection, convertView, parent);
    }

    /**
     * Every row gets one of two fixed view types here, items 0 and headers 1, and getViewTypeCount
     * is always 2. The library's adapter is different: it asks the subclass for view types through
     * getItemViewType(section, position) and getSectionHeaderViewType, and its count is
     * getItemViewTypeCount() plus getSectionHeaderViewTypeCount().
     */
    @Override
    public final int getItemViewType(int position) {
        return isSectionHeader(position) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    public final int getSectionForPosition(int position) {
        int sectionStart = 0;
        int sectionCount = getSectionCount();
        for (int i = 0; i < sectionCount; i++) {
            int sectionEnd = sectionStart + getCountForSection(i) + 1;
            if (position < sectionEnd) {
                return i;
            }
            sectionStart = sectionEnd;
        }
        return 0;
    }

    /**
     * The item's index inside its section, or -1 when the position is the section's header.
     */
    public final int getPositionInSectionForPosition(int position) {
        int sectionStart = 0;
        int sectionCount = getSectionCount();
        for (int i = 0; i < sectionCount; i++) {
            int sectionEnd = sectionStart + getCountForSection(i) + 1;
            if (position < sectionEnd) {
                return position - sectionStart - 1;
            }
            sectionStart = sectionEnd;
        }
        return -1;
    }

    public final boolean isSectionHeader(int position) {
        return getPositionInSectionForPosition(position) == -1;
    }
}
