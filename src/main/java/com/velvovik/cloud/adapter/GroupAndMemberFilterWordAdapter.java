/*
 * Base for adapters whose list mixes groups and members and can be narrowed by typed text. setList
 * keeps a snapshot copy of the list. The Filter from getFilter matches against that snapshot on a
 * worker thread, then publishes the result as the visible items on the UI thread. Matching is a
 * case-insensitive substring test on a group's name or letter, or on a member's name, letter and,
 * when matchEmail is set, email.
 */
package com.velvovik.cloud.adapter;

import android.widget.Filter;
import android.widget.Filterable;

import com.velvovik.cloud.data.GroupData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.library.adapter.HighLightWordAdapter;

import java.util.ArrayList;

public abstract class GroupAndMemberFilterWordAdapter extends HighLightWordAdapter implements Filterable {

    /**
     * The unfiltered snapshot; each filter pass starts from it, so typing "ab" after "a" does not
     * search only the earlier result.
     */
    private ArrayList<Object> mOriginalValues;

    protected ArrayList<Object> items;

    /**
     * When true, a member also matches on its email address.
     */
    protected boolean matchEmail;

    public GroupAndMemberFilterWordAdapter(boolean matchEmail){
        this.matchEmail = matchEmail;
    }

    public ArrayList<Object> getList() {
        return items;
    }

    public void setList(ArrayList<Object> list) {
        this.items = list;
        this.mOriginalValues = (items == null) ? new ArrayList<Object>() : (ArrayList<Object>) items.clone();
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                items = (ArrayList<Object>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();
                ArrayList<Object> filteredItems = new ArrayList<Object>();

                // Happens only if filtering starts before setList; the snapshot is then taken from
                // the current items.
                if (mOriginalValues == null) {
                    mOriginalValues = (ArrayList<Object>) items.clone();
                }

                if (prefix == null || prefix.length() == 0) {
                    results.count = mOriginalValues.size();
                    // Null or empty text restores the full snapshot, and the same list object is
                    // published, not a copy.
                    results.values = mOriginalValues;
                } else {
                    // Lowercased once here, while each name, letter and email is lowercased per
                    // check; for "Li", a member named "Alice" matches because "alice" contains
                    // "li".
                    prefix = prefix.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        Object obj = mOriginalValues.get(i);
                        if (obj instanceof GroupData) {
                            GroupData data = (GroupData) obj;
                            if (data.getName().toLowerCase().contains(prefix.toString()) || data.getLetter().toLowerCase().contains(prefix.toString())) {
                                filteredItems.add(data);
                            }
                        } else {
                            // Any entry that is not a GroupData is cast to MemberData.
                            MemberData data = (MemberData) obj;
                            if (data.getName().toLowerCase().contains(prefix.toString()) || data.getMemberLetter().toLowerCase().contains(prefix.toString())
                                    || (data.getEmail().toLowerCase().contains(prefix.toString()) && matchEmail)) {
                                filteredItems.add(data);
                            }
                        }

                    }
                    results.count = filteredItems.size();
                    results.values = filteredItems;
                }

                return results;
            }
        };

        return filter;

    }

}
