/*
 * Filters a member list by a typed string while keeping an unfiltered copy. setList stores the
 * shown list in items and a clone in allItems. Each filter pass reads allItems, and publishResults
 * replaces items with the matches and refreshes the view, so allItems stays the source for every
 * later search.
 */
package com.velvovik.cloud.adapter;

import android.widget.Filter;
import android.widget.Filterable;

import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.data.MemberFilterData;
import com.velvovik.cloud.net.MemberDataManager;
import com.velvovik.library.adapter.HighLightWordAdapter;

import java.util.ArrayList;
import java.util.Collections;

public abstract class MemberFilterWordAdapter<T extends MemberFilterData> extends HighLightWordAdapter implements Filterable {

    /**
     * Currently shown list, replaced by every filter result.
     */
    protected ArrayList<T> items;
    /**
     * Unfiltered snapshot that each search runs against.
     */
    protected ArrayList<T> allItems;
    /**
     * When false, email text is not searched.
     */
    protected boolean matchEmail;

    public MemberFilterWordAdapter(boolean matchEmail) {
        this.matchEmail = matchEmail;
    }

    public Filter getFilter() {
        Filter mFilter = new Filter() {
            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                items = (ArrayList<T>) results.values;
                // Only MemberData results are re-sorted, and an empty result skips the sort. For
                // an empty constraint the result is a copy of allItems, so this sort leaves
                // allItems in its order.
                if (items != null && items.size() > 0 && items.get(0) instanceof MemberData) {
                    Collections.sort(items, new MemberDataManager.MemberComparator());
                }
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<T> newValues = new ArrayList<T>();
                // Subclasses that set items directly leave allItems null. The first filter pass
                // then clones items, so whatever is shown at that moment becomes the snapshot.
                if (allItems == null) {
                    allItems = (ArrayList<T>) items.clone();
                }
                if (constraint == null || constraint.length() == 0) {
                    results.values = new ArrayList<T>(allItems);
                    results.count = allItems.size();
                } else {
                    CharSequence prefixString = constraint.toString().toLowerCase();
                    for (int i = 0; i < allItems.size(); i++) {
                        T info = allItems.get(i);
                        // Case-insensitive substring match on name or member letter; because &&
                        // binds tighter than ||, the email test counts only when matchEmail is
                        // true. Example: constraint "Li" is lowered to "li" and matches the name
                        // "Olivia".
                        if (info.getName().toLowerCase().contains(prefixString.toString()) ||
                                info.getMemberLetter().toLowerCase().contains(prefixString.toString()) ||
                                info.getEmail().toLowerCase().contains(prefixString.toString()) && matchEmail) {
                            newValues.add(info);
                        }
                    }
                    results.values = newValues;
                    results.count = (newValues).size();
                }
                return results;
            }
        };
        return mFilter;
    }

    public ArrayList<T> getList() {
        return items;
    }

    public void setList(ArrayList<T> list) {
        this.items = list;
        // A null list gives an empty snapshot so filtering has a list to work on, while items
        // itself stays null.
        allItems = this.items == null ? new ArrayList<T>() : (ArrayList<T>) this.items.clone();
    }
}
