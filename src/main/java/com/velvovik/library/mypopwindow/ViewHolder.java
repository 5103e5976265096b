/*
 * Caches a list row's child views by id in a SparseArray stored as the row's tag, so each id is
 * searched with findViewById once per row view.
 */
package com.velvovik.library.mypopwindow;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder
{
    @SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id)
    {
        // The tag must be unset or hold this cache, or the cast fails.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null)
        {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null)
        {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
