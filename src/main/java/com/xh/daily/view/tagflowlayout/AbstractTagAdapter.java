/*
 * Feeds items to TagFlowLayout, which walks positions 0 to getCount()-1 and calls getItem, getView
 * and setSelected for each.
 */
package com.xh.daily.view.tagflowlayout;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Supplies one tag view per item of the list given at construction (a null list means no tags).
 * The list is read when the adapter is set on a TagFlowLayout.
 */
public abstract class AbstractTagAdapter<T> {

    private final List<T> datas;

    public AbstractTagAdapter(List<T> datas) {
        // The given list is kept as the same object, not copied; null becomes an empty list, so
        // getCount returns 0.
        this.datas = datas == null ? Collections.<T>emptyList() : datas;
    }

    public int getCount() {
        return datas.size();
    }

    public T getItem(int position) {
        // List.get throws for a position outside 0 to getCount()-1.
        return datas.get(position);
    }

    /** The view of item t at position; null shows no tag for it. */
    public abstract View getView(FlowLayout parent, int position, T t);

    /** Whether the tag starts selected; none does unless overridden. */
    public boolean setSelected(int position, T t) {
        return false;
    }
}
