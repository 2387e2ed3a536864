/*
 * Caches child views of list rows to avoid repeated findViewById.
 */
package com.sk.weichat.util;

import android.util.SparseArray;
import android.view.View;

public class ViewUtil {

    /**
     * Finds a child of a recycled row once and keeps it in a SparseArray on the row's tag.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T getView(View row, int id) {
        // The row's tag must be empty or this SparseArray; any other tag object makes the cast
        // throw.
        SparseArray<View> holder = (SparseArray<View>) row.getTag();
        if (holder == null) {
            holder = new SparseArray<>();
            row.setTag(holder);
        }
        View child = holder.get(id);
        if (child == null) {
            // An id not found stays cached as null, so it is searched again on every later call.
            child = row.findViewById(id);
            holder.put(id, child);
        }
        // The caller's T is not checked here; a wrong type fails where the result is assigned.
        return (T) child;
    }
}
