/*
 * Base for group lists that can be narrowed by typed text. setList stores the groups and a
 * snapshot copy, and the Filter matches the lowercased text as a substring of each group's name or
 * letter, publishing the matches as the visible groups.
 */
package com.velvovik.cloud.adapter;

import android.widget.Filter;
import android.widget.Filterable;

import com.velvovik.cloud.data.GroupData;
import com.velvovik.library.adapter.HighLightWordAdapter;

import java.util.ArrayList;

public abstract class GroupFilterWordAdapter extends HighLightWordAdapter implements Filterable {

    /**
     * The snapshot that every filter pass searches, so results never narrow from a previous
     * filter's output.
     */
    private ArrayList<GroupData> mOriginalValues;

    protected ArrayList<GroupData> groups;

    public ArrayList<GroupData> getList() {
        return groups;
    }

    public void setList(ArrayList<GroupData> list) {
        this.groups = list;
        this.mOriginalValues = (groups == null) ? new ArrayList<GroupData>() : (ArrayList<GroupData>) groups.clone();
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                groups = (ArrayList<GroupData>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();
                ArrayList<GroupData> filteredMembers = new ArrayList<GroupData>();

                // Taken lazily from groups only when setList has not run, in which case groups
                // must be non-null.
                if (mOriginalValues == null) {
                    mOriginalValues = (ArrayList<GroupData>) groups.clone();
                }

                // Null or empty text republishes the whole snapshot.
                if (prefix == null || prefix.length() == 0) {
                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                } else {
                    prefix = prefix.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        GroupData data = mOriginalValues.get(i);
                        // For the text "Dev", a group named "Web Devs" matches, since "web devs"
                        // contains "dev".
                        if (data.getName().toLowerCase().contains(prefix.toString()) || data.getLetter().toLowerCase().contains(prefix.toString())) {
                            filteredMembers.add(data);
                        }
                    }
                    results.count = filteredMembers.size();
                    results.values = filteredMembers;
                }

                return results;
            }
        };

        return filter;

    }
}
